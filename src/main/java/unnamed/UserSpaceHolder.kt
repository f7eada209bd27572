/*
 * Base Binder for service wrappers: it records the pid that created it and offers reflective
 * helpers. createBinder asks ServiceStubGenerator for a generated binder for an AIDL interface.
 * toInterface turns an IBinder into its typed interface by trying three asInterface sources in a
 * fixed order. The companion builds a UserSpace describing a process. In a client it is filled
 * from ActivityThreadHook state; elsewhere it comes from the ProcessManagerService record for the
 * given pid.
 */
package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace

/**
 * The default comes from Binder.getCallingPid when the object is built, so it is the caller of the
 * current binder call, or this process's own pid outside a call.
 */
open class UserSpaceHolder(val ownerPid: Int = Binder.getCallingPid()) : Binder() {

    private val onTransactMethod by lazy {
        Binder::class.java.getDeclaredMethod(
            "onTransact",
            Int::class.javaPrimitiveType,
            Parcel::class.java,
            Parcel::class.java,
            Int::class.javaPrimitiveType
        ).apply { isAccessible = true }
    }

    fun resolvePid(): Int {
        // A pid of 0 falls back to the pid recorded at construction.
        val pid = getCallingPid()
        return if (pid == 0) ownerPid else pid
    }

    fun createBinder(interfaceName: String?): Binder {
        // This throws for a null or unknown name. ClientBinder calls it only from inside its
        // guarded proxy construction.
        val clazz = Class.forName(interfaceName)
        val proxyClass: Class<*> = ServiceStubGenerator.getProxyClass(clazz)
        val binder: Binder = ServiceStubGenerator.getHookHelper().create(proxyClass) as Binder
        runCatching {
            // For the window manager interface only, this probes for a vendor extension class. If
            // that class loads, the descriptor fields are switched to its name. If anything fails,
            // runCatching swallows it and the binder keeps its generated descriptor.
            if (clazz.name == "android.view.IWindowManager") {
                Class.forName("com.lge.view.IWindowManagerEx")
                Reflector.on(Binder::class.java).field("mDescriptor")
                    .set(binder, "com.lge.view.IWindowManagerEx")
                val stubReflector = try {
                    Reflector.on(
                        Class.forName(
                            "android.view.IWindowManager\$Stub",
                            true,
                            Reflector::class.java.classLoader
                        )
                    )
                } catch (e: Throwable) {
                    throw Exception("Oops!", e)
                }
                stubReflector.field("DESCRIPTOR")
                    .set(binder, "com.lge.view.IWindowManagerEx")
            }
        }
        return binder
    }

    fun toInterface(target: IBinder, interfaceName: String?): IInterface? {
        interfaceName ?: return null

        // Tried in order: the nested Stub's asInterface, then a static asInterface on the
        // interface itself, then ActivityManagerNative for IActivityManager. The first success
        // wins and later attempts are skipped.
        runCatching {
            Class.forName("$interfaceName\$Stub")
                .getDeclaredMethod("asInterface", IBinder::class.java)
                .invoke(null, target) as IInterface
        }.onSuccess {
            return it
        }

        runCatching {
            Class.forName(interfaceName)
                .getDeclaredMethod("asInterface", IBinder::class.java)
                .invoke(null, target) as IInterface
        }.onSuccess {
            return it
        }

        if (interfaceName == "android.app.IActivityManager") {
            runCatching {
                Class.forName("android.app.ActivityManagerNative")
                    .getDeclaredMethod("asInterface", IBinder::class.java)
                    .invoke(null, target) as IInterface
            }.onSuccess {
                return it
            }.onFailure {
                it.printStackTrace()
            }
        }
        return null
    }

    companion object UserSpaceFactory {
        @JvmStatic
        fun createUserSpace(pid: Int): UserSpace {
            var userSpace = UserSpace()

            // In a client the pid argument is ignored and pid is never set. The identity fields
            // are filled only once the app config is initialized; before that a blank UserSpace is
            // returned.
            if (FCore.isClient()) {
                val helper = ActivityThreadHook
                userSpace = UserSpace().apply {
                    val hook = ActivityThreadHook.getInstance()
                    if (hook.isAppConfigInitialized()) {
                        packageName = helper.packageName
                        processName = helper.processName
                        userId = helper.userId
                        fpid = hook.mAppConfig.fpid
                        uid = hook.mAppConfig.uid
                        fuid = hook.uid
                    }
                }
            } else {
                val processManagerService = ProcessManagerService.getInstance()
                processManagerService.getProcessRecordByPid(pid)?.let {
                    userSpace.apply {
                        packageName = it.packageName
                        processName = it.processName
                        userId = it.userId
                        fpid = it.fpid
                        uid = it.uid
                        fuid = it.fuid
                        activityThread = it.fActivityThread
                    }
                } ?: run {
                    // no process record for this pid
                    userSpace.apply {
                        // A pid with no process record gets user id -1 and the host uid, but it
                        // still has its pid recorded below.
                        userId = -1
                        fuid = FCore.getHostUid()
                    }
                }
                userSpace.pid = pid
            }
            return userSpace
        }
    }
}
