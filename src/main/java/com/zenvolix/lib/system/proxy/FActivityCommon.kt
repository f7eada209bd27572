/*
 * Intercepts activity-related calls made by an app running inside a user space, and handles each
 * one in one of three ways: forwarding it, rewriting its arguments first, or answering it through
 * ActivityManagerProvider instead. Each nested MethodProxy receives the raw argument array and a
 * HookCallback. Calling callBack.getResult passes the call on, possibly edited, while returning 0
 * or a provider result ends it there. StartActivity is the main path. It finds the Intent,
 * rewrites package names and file Uris to ones the host can serve, and resolves the target through
 * the package manager provider. It then shows a chooser, forwards the call, or starts the resolved
 * component through the provider. The lifecycle hooks report the activity token to the provider
 * before forwarding, and SetTaskDescription fills in a missing label or icon.
 */
package com.zenvolix.lib.system.proxy

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore

import com.zenvolix.lib.FCore
import com.zenvolix.lib.client.ChooseActivity
import com.zenvolix.lib.client.proxy.FManifest
import com.zenvolix.lib.system.binder.FInvocationHandler
import com.zenvolix.lib.system.binder.FInvocationHandler.UserSpace
import com.zenvolix.lib.system.proxy.hook.ProxyMethod
import com.zenvolix.lib.utils.compat.BuildCompat

import java.io.File
import java.lang.reflect.Method
import java.util.Locale

import unnamed.ActivityArgs.FLAGS_INDEX
import unnamed.ActivityArgs.INTENT_INDEX
import unnamed.ActivityArgs.OPTIONS_INDEX
import unnamed.ActivityArgs.REQUEST_CODE_INDEX
import unnamed.ActivityArgs.RESULT_TO_INDEX
import unnamed.ActivityArgs.RESULT_WHO_INDEX
import unnamed.ActivityArgs.getResolvedType
import unnamed.ActivityManagerProvider
import unnamed.FLogger
import unnamed.FieldReflector
import unnamed.HookCallback
import unnamed.HookSettings
import unnamed.MethodProxy
import unnamed.PermissionChecker
import unnamed.ResolveHelper

/**
 * Groups the hooks as nested classes and holds no state of its own.
 */
class FActivityCommon {

    @ProxyMethod("startActivity")
    class StartActivity : MethodProxy() {

        /**
         * Finds the Intent argument. On R and later it is expected at index 3, and before that at
         * index 2, so on R os[3] is checked first. If that slot holds something else, the first
         * Intent anywhere in the array is used. A null array gives null.
         */
        private fun getIntent(os: Array<Any?>?): Intent? {
            if (os == null) {
                return null
            }
            var index = 2
            if (BuildCompat.isR()) {
                index++
            }
            return if (os[index] is Intent) {
                os[index] as Intent?
            } else {
                os.find { it is Intent } as? Intent
            }
        }

        private fun handleIntent(intent: Intent, space: UserSpace) {
            if (intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                kotlin.runCatching {
                    // 将拍照输出路径替换为代理 FileProvider 的 Uri
                    val uri = intent.getParcelableExtra<Uri?>(MediaStore.EXTRA_OUTPUT)
                    // When getType returns null, EXTRA_OUTPUT keeps the app's own Uri.
                    val destType = space.activityThread.getType(uri)
                    val destUri = if (destType == null) {
                        uri
                    } else if (BuildCompat.isN()) {
                        com.zenvolix.lib.system.proxy.provider.FileProvider.getInstance(
                            FCore.get().context,
                            FManifest.proxyFileProvider
                        ).getUriForFile(File(destType))
                    } else {
                        Uri.fromFile(File(destType))
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri)

                    // The ClipData items get the same mapping. ClipData.Item has no setter for its
                    // Uri, so the mUri field is written by reflection. Items whose getType result
                    // is null keep their Uri.
                    intent.clipData?.also {
                        val count = it.itemCount
                        for (index in 0 until count) {
                            val itemUri = it.getItemAt(index).uri
                            val type = space.activityThread.getType(itemUri)
                            type?.also { path ->
                                val field = FieldReflector.of(it.getItemAt(index)).forField("mUri")
                                val itemFileUri = if (BuildCompat.isN()) {
                                    com.zenvolix.lib.system.proxy.provider.FileProvider.getInstance(
                                        FCore.get().context,
                                        FManifest.proxyFileProvider
                                    ).getUriForFile(File(path))
                                } else {
                                    Uri.fromFile(File(path))
                                }
                                field[field.field] = itemFileUri
                            }
                        }
                    }
                }
            }
        }

        /**
         * Order matters here. Package names in the arguments are replaced and camera Uris are
         * rewritten before resolving, so the package manager query sees the edited intent.
         */
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            val intent = getIntent(os)

            FLogger.d("FActivityCommon", "Hook in : $intent")

            intent!!
            FInvocationHandler.replaceAppPkg(userSpace, os)
            handleIntent(intent, userSpace)

            val pm = HookSettings.packageManagerProvider.get()
            // ACTION_INSTALL_PACKAGE uri not package:xxx
            val uri =
                userSpace.activityThread?.let { info ->
                    info.getType(intent.data).also {
                        // APK install intents end here. With no path the hook returns 0. Otherwise
                        // the data becomes a Uri for that file and the original call is forwarded.
                        // The return inside the inline let exits hook itself.
                        if (intent.type == "application/vnd.android.package-archive") {
                            if (it.isNullOrEmpty()) {
                                return 0
                            } else {
                                try {
                                    val apkUri = if (BuildCompat.isN()) {
                                        com.zenvolix.lib.system.proxy.provider.FileProvider.getInstance(
                                            FCore.get().context,
                                            FManifest.proxyFileProvider
                                        ).getUriForFile(File(it))
                                    } else {
                                        Uri.fromFile(File(it))
                                    } ?: return 0
                                    intent.data = apkUri
                                    return callBack.getResult(userSpace, method, os)
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    return 0
                                }
                            }
                        }
                    }
                }
            // For other content: Uris that getType maps to a path, the data is switched to a Uri
            // for that file. A null Uri from the conversion ends the call with 0.
            if (intent.dataString?.startsWith("content") == true && uri != null) {
                val fileUri = if (BuildCompat.isN()) {
                    com.zenvolix.lib.system.proxy.provider.FileProvider.getInstance(
                        FCore.get().context,
                        FManifest.proxyFileProvider
                    ).getUriForFile(File(uri))
                } else {
                    Uri.fromFile(File(uri))
                } ?: return 0
                intent.data = fileUri
            }
            // A data string of exactly package: plus the app's package name is changed to name the
            // host package. Any other package: Uri is left alone.
            if (intent.dataString == "package:${userSpace.packageName}") {
                intent.setData(Uri.parse("package:${FCore.hostPkg}"))
            }

            val resolveInfos =
                pm.queryIntentActivities(
                    intent, PackageManager.GET_META_DATA, getResolvedType(os), userSpace.userId
                )

            // More than one match, for example two apps handling the same action, opens
            // ChooseActivity in a new task. The original intent, user id and resolved type are
            // passed as extras, and this call returns 0 without reaching the system.
            if (resolveInfos?.size ?: 0 > 1) {
                val userId = userSpace.userId
                val resolvedType = getResolvedType(os)
                Intent().apply {
                    setClass(FCore.context, ChooseActivity::class.java)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("intent_origin", intent)
                    putExtra("intent_user_id", userId)
                    putExtra("intent_resolve_type", resolvedType)
                }.also {
                    FCore.context.startActivity(it)
                    return 0
                }
            }

            /**
             * 选出最佳匹配
             */
            val resolveInfo = resolveInfos?.let {
                // At this point the list holds at most one entry, so pickBest only has that one or
                // none to choose from.
                ResolveHelper.pickBest(it)
            }
            // When nothing matches inside the space, the call goes to the system only in two
            // cases. Either the system cannot resolve the intent and allowSystemInteraction
            // permits it, or PermissionChecker allows the target package. Otherwise the hook
            // returns 0.
            if (resolveInfo == null) {
                var packageName = intent.`package`

                // An intent with neither package nor component is tied to the app's own package
                // for the system lookup. packageName stays null in that case, so the later
                // setPackage(packageName) before forwarding clears it again, and PermissionChecker
                // is asked with null.
                if (intent.`package` == null && intent.component == null) {
                    intent.setPackage(userSpace.packageName)
                } else {
                    packageName = intent.`package` ?: intent.component?.packageName
                }

                val isAppRequest = if (pm.resolveActivity(
                        intent,
                        PackageManager.GET_META_DATA,
                        getResolvedType(os),
                        userSpace.userId
                    ) == null
                ) {
                    FCore.get().allowSystemInteraction(
                        userSpace.userId, userSpace.packageName, userSpace.processName
                    )
                } else {
                    false
                }
                val isAllowed = PermissionChecker.isAllowed(
                    userSpace.userId, packageName
                )
                if (isAppRequest || isAllowed) {
                    intent.setPackage(packageName)
                    return callBack.getResult(userSpace, method, os)
                }

                return 0
            }

            // =================分解找到的插件 start
            // 替换loader
            intent.setExtrasClassLoader(resolveInfo.javaClass.classLoader)
            // The resolved activity becomes the explicit component, so the provider start below
            // targets exactly that class.
            resolveInfo.activityInfo?.also {
                intent.component = ComponentName(it.packageName, it.name)
            }
            // =================分解找到的插件 end

            kotlin.runCatching {
                // The start goes through ActivityManagerProvider, not the system. Each argument is
                // read at its ActivityArgs index only when the array is long enough; otherwise it
                // defaults to null, or to -1 for request code and flags. If the intent slot is
                // missing, the !! throws and runCatching logs it. Either way the hook returns 0,
                // and the original call is never forwarded on this path.
                ActivityManagerProvider.instance.get().startActivity(
                    userSpace.userId, (if (os?.size ?: 0 > INTENT_INDEX) {
                        os?.get(INTENT_INDEX) as Intent?
                    } else null)!!, getResolvedType(os),
                    if (os?.size ?: 0 > RESULT_TO_INDEX) {
                        os?.get(RESULT_TO_INDEX) as IBinder?
                    } else null,
                    if (os?.size ?: 0 > RESULT_WHO_INDEX) {
                        os?.get(RESULT_WHO_INDEX) as String?
                    } else null,
                    if (os?.size ?: 0 > REQUEST_CODE_INDEX) {
                        os?.get(REQUEST_CODE_INDEX) as Int
                    } else -1,
                    if (os?.size ?: 0 > FLAGS_INDEX) {
                        os?.get(FLAGS_INDEX) as Int
                    } else -1,
                    if (os?.size ?: 0 > OPTIONS_INDEX) {
                        os?.get(OPTIONS_INDEX) as Bundle?
                    } else null,
                )
                return 0
            }.onFailure {
                FLogger.e("FActivityCommon", "startActivityAms error.", it)
            }
            return 0
        }
    }

    @ProxyMethod("startActivities")
    class StartActivities : MethodProxy() {

        /**
         * Uses the same offset rule as StartActivity.getIntent: the intents array sits at index 3
         * on R and later, otherwise at index 2.
         */
        fun getIntentsIndex(): Int {
            var index = 2
            if (BuildCompat.isR()) {
                index++
            }
            return index
        }

        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // Four consecutive arguments are read in order: intents, resolved types, result token
            // and options. index advances after each read, so on R they come from indices 3 to 6.
            // The result comes from the provider, and the original call is not made.
            var index = getIntentsIndex()
            return ActivityManagerProvider.instance.get().startActivities(
                userSpace.userId, os!![index++] as Array<Intent>?, os[index++] as Array<String>?,
                os[index++] as IBinder?,
                os[index++] as Bundle?
            )
        }
    }

    @ProxyMethod("activityResumed")
    class ActivityResumed : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // When the first argument is an activity token, the provider is told first, and the
            // system call is then made as usual.
            os?.also {
                if (it[0] is IBinder) {
                    ActivityManagerProvider.instance.get().activityResumed(it[0] as IBinder)
                }
            }
            return callBack.getResult(userSpace, method, os)
        }
    }

    @ProxyMethod("activityDestroyed")
    class ActivityDestroyed : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // A destroyed activity is reported to the provider as finished, the same call
            // FinishActivity uses.
            os?.also {
                if (it[0] is IBinder) {
                    ActivityManagerProvider.instance.get().finishActivity(it[0] as IBinder)
                }
            }
            return callBack.getResult(userSpace, method, os)
        }
    }

    @ProxyMethod("activityPaused")
    class ActivityPaused : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // A pause is reported to the provider as activityIdle before the system call proceeds.
            os?.also {
                if (it[0] is IBinder) {
                    ActivityManagerProvider.instance.get().activityIdle(it[0] as IBinder)
                }
            }
            return callBack.getResult(userSpace, method, os)
        }
    }

    @ProxyMethod("finishActivity")
    class FinishActivity : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // The finish is recorded with the provider before the system processes it.
            os?.also {
                if (it[0] is IBinder) {
                    ActivityManagerProvider.instance.get().finishActivity(it[0] as IBinder)
                }
            }
            return callBack.getResult(userSpace, method, os)
        }
    }

    @ProxyMethod("overridePendingTransition")
    class OverridePendingTransition : MethodProxy() {

        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // The package name is the second argument. When FCore.isSamePkg is set and that name
            // equals the host package, the call is dropped and 0 is returned.
            val packageName = os!![1] as String
            if (FCore.get().isSamePkg && FLogger.isEqual(FCore.hostPkg, packageName)) {
                return 0
            }
            return callBack.getResult(userSpace, method, os)
        }
    }

    @ProxyMethod("getAppTasks")
    class GetAppTasks : MethodProxy() {

        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // No argument editing happens here; all handling is left to getResultAndReplace.
            return callBack.getResultAndReplace(userSpace, method, os)
        }
    }

    @ProxyMethod("getTaskForActivity")
    class GetTaskForActivity : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // The clone's activity runs in a host stub, so the system knows its task.
            return callBack.getResult(userSpace, method, os)
        }
    }

    @ProxyMethod("getTasks")
    class GetTasks : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // os[0] is taken as the maximum task count. The list comes from the provider for this
            // app and user, and the system is not asked.
            val maxNum = os!![0] as Int
            return ActivityManagerProvider.instance.get().getRunningTasks(
                maxNum, userSpace.packageName, userSpace.userId
            )
        }
    }

    @ProxyMethod("getCallingPackage")
    class GetCallingPackage : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // The caller is looked up by activity token within the space's user, and the system
            // call is skipped.
            val token = os!![0] as IBinder
            return ActivityManagerProvider.instance.get().getCallingPackageName(
                token, userSpace.userId
            )
        }
    }

    @ProxyMethod("getCallingActivity")
    class GetCallingActivity : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // This does the same token lookup as GetCallingPackage but returns the provider's
            // getActivityForToken result.
            val token = os!![0] as IBinder
            return ActivityManagerProvider.instance.get().getActivityForToken(
                token, userSpace.userId
            )
        }
    }

    @ProxyMethod("setTaskDescription")
    class SetTaskDescription : MethodProxy() {
        override fun hook(
            userSpace: UserSpace,
            method: Method,
            os: Array<Any?>?,
            callBack: HookCallback
        ): Any? {
            // A null description is forwarded untouched.
            var taskDescription =
                (os!![1] ?: return callBack.getResult(userSpace, method, os))
                        as android.app.ActivityManager.TaskDescription
            val defaultLabel = taskDescription.label
            val defaultIcon = taskDescription.icon
            val newDescription =
                if (defaultLabel == null || defaultIcon == null) {
                    val packageName = userSpace.packageName
                    val userId = userSpace.userId
                    var packageLabel: CharSequence? = null
                    try {
                        // The label is read from the device package manager first. If the package
                        // is not found there, it falls back to the package info FCore keeps for
                        // this user. Any failure in the fallback leaves the label null.
                        val applicationInfo = FCore.get().context.packageManager.getApplicationInfo(
                            packageName, 0
                        )
                        applicationInfo.let {
                            packageLabel =
                                FCore.get().context.packageManager.getApplicationLabel(it)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        packageLabel = kotlin.runCatching {
                            val packageInfo = FCore.get().getPackageInfo(packageName, 0, userId)
                            assert(packageInfo != null)
                            packageInfo!!.applicationInfo.loadLabel(FCore.get().context.packageManager)
                        }.getOrNull()
                    }
                    // The shown label is the space prefix from getSpaceTaskDescriptionPrefix
                    // followed directly by the app label.
                    val label = String.format(
                        Locale.CHINA, "%s%s",
                        FCore.get().getSpaceTaskDescriptionPrefix(
                            userId,
                            packageName,
                            null
                        ),
                        packageLabel,
                    )
                    // The icon uses the same two-step lookup as the label, ending as null on
                    // failure.
                    val icon = try {
                        FCore.get().context.packageManager.getApplicationIcon(packageName)
                    } catch (e: PackageManager.NameNotFoundException) {
                        kotlin.runCatching {
                            val packageInfo = FCore.get().getPackageInfo(packageName, 0, userId)
                            assert(packageInfo != null)
                            packageInfo!!.applicationInfo.loadIcon(FCore.get().context.packageManager)
                        }.getOrNull()
                    }
                    // Without an icon nothing is replaced, even if only the label was missing.
                    icon?.let {
                        val am = FCore.get().context.getSystemService(Context.ACTIVITY_SERVICE)
                                as android.app.ActivityManager
                        val iconSize = am.launcherLargeIconSize
                        // TaskDescription takes a Bitmap, so a non-bitmap drawable is drawn onto a
                        // square canvas sized by launcherLargeIconSize. ARGB_8888 keeps
                        // transparency when the drawable is not opaque; otherwise RGB_565 is used.
                        val bitmap = if (it is BitmapDrawable) {
                            it.bitmap
                        } else {
                            Bitmap.createBitmap(
                                iconSize, iconSize,
                                if (it.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888
                                else Bitmap.Config.RGB_565
                            ).apply {
                                val canvas = Canvas(this)
                                it.setBounds(0, 0, iconSize, iconSize)
                                it.draw(canvas)
                            }
                        }
                        // The rebuilt description keeps the original primary color.
                        @Suppress("DEPRECATION")
                        taskDescription = android.app.ActivityManager.TaskDescription(
                            label, bitmap, taskDescription.primaryColor
                        )
                    }
                    taskDescription
                } else {
                    taskDescription
                }
            // The description, rebuilt or not, is written back as the second argument before the
            // call is forwarded.
            os[1] = newDescription
            return callBack.getResult(userSpace, method, os)
        }
    }

}
