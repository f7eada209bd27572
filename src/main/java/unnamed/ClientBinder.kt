/*
 * Wraps a remote IBinder so that transactions into it can be intercepted by an invocation handler.
 * A dynamic proxy of the AIDL interface dispatches to callerHandler, which wraps the delegate's
 * own typed interface. When possible, the proxy is passed to a generated stub binder through
 * setRealInterface, and onTransact then routes calls through that stub; otherwise calls go
 * straight to the delegate. A throwable during a transaction becomes a normal reply: a
 * ProxyException yields a default return value in stub format, and anything else yields a
 * SecurityException. Dump, death links, ping and the descriptor all forward to the delegate.
 */
package unnamed

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.mirror.android.content.pm.ParceledListSliceStatic
import top.niunaijun.blackreflection.BlackReflection
import java.io.FileDescriptor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.lang.reflect.UndeclaredThrowableException

open class ClientBinder(
    private val delegate: IBinder,
    private val interfaceName: String? = delegate.interfaceDescriptor,
    private val stubDescriptor: String? = delegate.interfaceDescriptor,
    private val handler: FInvocationHandler? = null
) : UserSpaceHolder() {

    /**
     * True once the generated stub took the proxy. Where generated dex can't load (a JVM host)
     * there is no stub, and in-process callers get the proxy from queryLocalInterface instead.
     */
    private var stubReady = false

    /**
     * Built by UserSpaceHolder.createBinder from the interface name, and first forced while
     * proxyInterface is being built.
     */
    private val realBinder by lazy {
        createBinder(interfaceName)
    }

    /**
     * The proxy dispatches through callerHandler and is handed to the generated binder via
     * setRealInterface. Any exception building the proxy yields null, which routes transactions
     * straight to the delegate.
     */
    private val proxyInterface by lazy {
        try {
            if (interfaceName != null && stubDescriptor != null) {
                // This throws when the interface class can't be loaded, and the catch below then
                // leaves the proxy null.
                Class.forName(interfaceName).let { clazz ->
                    (Proxy.newProxyInstance(
                        clazz.classLoader, arrayOf(clazz), callerHandler
                    ) as IInterface).also { value ->
                        stubReady = runCatching {
                            // stubReady becomes true only if the stub has a setRealInterface
                            // method for this interface type and the reflective call succeeds.
                            realBinder.javaClass
                                .getDeclaredMethod("setRealInterface", clazz)
                                .invoke(realBinder, value)
                        }.isSuccess
                    }
                }
            } else null
        } catch (e: Exception) {
            null
        }
    }

    private val callerHandler by lazy {
        toInterface(delegate, stubDescriptor)?.let {
            // A supplied handler takes priority over DefaultCallerHandler, and whichever is chosen
            // gets the delegate's interface attached. If no typed interface can be made,
            // callerHandler is null, and onTransact then bypasses the stub.
            handler?.apply { attachCaller(it) } ?: DefaultCallerHandler().apply { attachCaller(it) }
        }
    }

    init {
        // Calling getInterface here forces proxyInterface, realBinder and callerHandler during
        // construction, so stubReady is settled before any transaction arrives. If building
        // failed, a null interface is attached.
        attachInterface(getInterface(), delegate.interfaceDescriptor)
    }

    /**
     * Null while the generated stub runs, so in-process callers cannot skip transact and must go
     * through onTransact. Without the stub, the proxy itself is the local interface.
     */
    override fun queryLocalInterface(descriptor: String): IInterface? {
        return if (!stubReady && descriptor == delegate.interfaceDescriptor) proxyInterface else null
    }

    override fun dump(fd: FileDescriptor, args: Array<out String>?) {
        delegate.dump(fd, args)
    }

    override fun dumpAsync(fd: FileDescriptor, args: Array<out String>?) {
        delegate.dumpAsync(fd, args)
    }

    override fun getInterfaceDescriptor(): String? {
        return delegate.interfaceDescriptor
    }

    override fun isBinderAlive(): Boolean {
        return delegate.isBinderAlive
    }

    override fun linkToDeath(recipient: IBinder.DeathRecipient, flags: Int) {

        delegate.linkToDeath(recipient, flags)
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        return try {
            // Both conditions must hold, so a stub without a handler still falls back to the raw
            // delegate.
            if (stubReady && callerHandler != null) {
                realBinder.transact(code, data, reply, flags)
            } else {
                delegate.transact(code, data, reply, flags)
            }
        } catch (e: Throwable) {
            error("FClientBinder", "Client onTransact Exception")
            e.report()
            // The handler's exception usually arrives wrapped, so the loop unwraps reflection
            // wrappers from e.cause until it reaches it.
            e.cause?.run {
                var thr = this as Exception
                while (thr is InvocationTargetException || thr is UndeclaredThrowableException) {
                    thr = thr.cause as Exception
                }
                // A ProxyException is reported as success: writeNoException comes first, then a
                // value matching thr.type. For example, a boolean method gets false from
                // defaultReturnValue, which the else branch writes as int 0.
                if (thr is ProxyException) {
                    reply?.writeNoException()
                    if (thr.type == Void.TYPE) {
                        info("FClientBinder", "Auto handle void")
                    } else {
                        val value = defaultReturnValue(thr.type)
                        if (value == null) {
                            info("FClientBinder", "Auto handle null value")
                            // Object types with no default, anything except ParceledListSlice, get
                            // a single int 0 written after the no-exception header.
                            reply?.writeInt(0)
                        } else {
                            info("FClientBinder", "Auto handle value $value")
                            // Only a Parcelable is preceded by 1; primitives and arrays are written
                            // bare, as generated stubs read them.
                            when (value) {
                                is Parcelable -> {
                                    reply?.writeInt(1)
                                    value.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
                                }
                                is Long -> reply?.writeLong(value)
                                is Float -> reply?.writeFloat(value)
                                is Double -> reply?.writeDouble(value)
                                // Every other default (0, false, a zero char, an empty array's
                                // length) is read as one int 0.
                                else -> reply?.writeInt(0)
                            }
                        }
                    }
                } else {
                    // Any other unwrapped exception is sent back as a SecurityException wrapping
                    // it, and the transaction still counts as handled.
                    reply?.writeException(SecurityException(thr))
                }
                true
            } ?: run {
                true.also {
                    reply?.writeException(SecurityException(e.cause))
                }
            }
        }
    }

    override fun pingBinder(): Boolean {
        return delegate.pingBinder()
    }

    override fun unlinkToDeath(recipient: IBinder.DeathRecipient, flags: Int): Boolean {
        return delegate.unlinkToDeath(recipient, flags)
    }

    private fun getInterface() = proxyInterface

    /**
     * Maps a method return type to the value written on a ProxyException. For example, a long
     * method gets 0L, which is written with writeLong. Float and double return NaN, not zero.
     */
    private fun defaultReturnValue(clazz: Class<*>): Any? {
        return when {
            clazz == Int::class.javaPrimitiveType -> 0
            clazz == Byte::class.javaPrimitiveType -> 0
            clazz == Short::class.javaPrimitiveType -> 0
            clazz == Long::class.javaPrimitiveType -> 0L
            clazz == Float::class.javaPrimitiveType -> Float.NaN
            clazz == Double::class.javaPrimitiveType -> Double.NaN
            clazz == Boolean::class.javaPrimitiveType -> false
            clazz == Char::class.javaPrimitiveType -> 0.toChar()
            clazz == IntArray::class.java -> IntArray(0)
            clazz == ByteArray::class.java -> ByteArray(0)
            clazz == ShortArray::class.java -> ShortArray(0)
            clazz == LongArray::class.java -> LongArray(0)
            clazz == FloatArray::class.java -> FloatArray(0)
            clazz == DoubleArray::class.java -> DoubleArray(0)
            clazz == BooleanArray::class.java -> BooleanArray(0)
            clazz == CharArray::class.java -> CharArray(0)
            clazz.name == "android.content.pm.ParceledListSlice" -> {
                val arrayList = arrayListOf<Any?>()
                // This tries the list constructor with an empty list first. Only when that returns
                // null is the no-arg constructor used, and that slice is then marked as the last
                // one; the append loop runs over an empty list and adds nothing.
                BlackReflection.create(ParceledListSliceStatic::class.java, null, false)._new(arrayList)
                    ?: BlackReflection.create(ParceledListSliceStatic::class.java, null, false)._new()
                    .also { v ->
                        arrayList.forEach {
                            asSlice(v).append(it)
                        }
                        asSlice(v).setLastSlice(true)
                    }
            }
            else -> null
        }
    }
}
