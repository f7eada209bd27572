/*
 * Builds the host-package names that stand in for guest components: provider authorities, the
 * receiver name, process names, and the class names of stub activities and services. Both activity
 * methods follow the same steps. They read the record's stack top, choose a numeric label from the
 * launch mode, the intent flags and the stack's index helpers, and then encode orientation, mode,
 * process index and label into a nested class name of a stub activity. These calls can change the
 * stack's rotation counter or take new indices from it, so each call has side effects on the
 * ActivityStack passed in.
 */
package com.zenvolix.lib.client.proxy

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.LAUNCH_MULTIPLE
import android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE
import android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
import android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import com.zenvolix.lib.FCore
import unnamed.ActivityRecord
import unnamed.ActivityStack
import unnamed.ArrayUtils
import java.util.Locale

/**
 * Holds no state of its own. Every value comes from FCore's host package name or from the
 * ActivityStack reached through the record argument.
 */
object FManifest {

    // Proxy slots ":sc0" to ":sc2" declared in the host manifest.
    const val FREE_COUNT = 3

    fun getSystemProviderAuth(): String {
        return "${FCore.get().hostPackageName}.SystemManagerProvider"
    }

    fun getSystemProvider(): String {
        return "content://${FCore.get().hostPackageName}.SystemManagerProvider"
    }

    // 获取代理的AuthorityID
    fun getProxyAuthorities(index: Int): String {
        // With index 1 this gives "<hostPkg>.proxy_content_provider_1". The index is not checked
        // against any range here.
        return String.format(
            Locale.CHINA, "%s.proxy_content_provider_%d", FCore.hostPkg, index
        )
    }

    fun isProxy(msg: String): Boolean {
        // Returns true on an exact match with the system provider URI, or for any string that
        // contains the proxy provider marker anywhere. The host package inside the string is not
        // compared.
        return getSystemProvider() == msg || msg.contains("proxy_content_provider_")
    }

    val proxyFileProvider: String
        get() = FCore.hostPkg + ".fv.FileProvider"

    // 获取代理Receiver
    fun getProxyReceiver(): String {
        return FCore.hostPkg + ".stub_receiver"
    }

    // 获取进程Name
    fun getProcessName(index: Int): String {
        // Index 0 gives "<hostPkg>:sc0". Nothing here limits the index to the FREE_COUNT slots.
        return FCore.hostPkg + ":sc" + index
    }

    // 指定显示的Activity
    fun getProxyActivity(
        intent: Intent,
        activityInfo: ActivityInfo,
        index: Int,
        activityRecord: ActivityRecord
    ): String {
        // The stack comes from the record itself, so label lookups and rotation updates act on the
        // record's own stack.
        val actStack: ActivityStack = activityRecord.stack
        val top = actStack.topRecord
        // 是否是横屏模式
        val landscape =
            activityInfo.screenOrientation == SCREEN_ORIENTATION_LANDSCAPE || activityInfo.screenOrientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Label 0 stays in these cases: the stack has no top, the launched component equals the
        // top, or the chosen mode branch finds nothing to change.
        var label = 0
        // 判断是不是同一个 UserTask
        var sameUserTask = false
        if (top != null) {
            val sourceRecordCN = activityRecord.intent.component
            val targetRecordCN = top.component
            if (sourceRecordCN != null && targetRecordCN != null) {
                // Both package and class must match the top's component. When they do, no index
                // selection runs and the label keeps its default.
                sameUserTask = sourceRecordCN.packageName == targetRecordCN.packageName &&
                        sourceRecordCN.className == targetRecordCN.className
            }
            if (!sameUserTask) {
                when (activityInfo.launchMode) {
                    // This branch is empty because the singleInstance label is forced to -1
                    // further down in any case.
                    ActivityInfo.LAUNCH_SINGLE_INSTANCE -> {
                    }
                    ActivityInfo.LAUNCH_SINGLE_TASK -> {
                        // When a task is found, its component's class name is returned unchanged,
                        // so the naming and landscape fallback below are skipped. A null component
                        // on the found record throws.
                        val find = actStack.findSingleTask(activityRecord.intent)
                        if (find != null) {
                            // 找到指定名称的 UserTask 则直接返回
                            return find.component!!.className
                        }
                        // 没有找到指定名称的 userTask 则需要创建新的
                        label = actStack.newTaskIndex()
                    }
                    // singleTop 栈顶单例
                    ActivityInfo.LAUNCH_SINGLE_TOP -> {
                        var find = false
                        // 查找指定名称的一个 userTask
                        labelCheck@ for (i in 0..3) {
                            // Scans labels 0 to 3 inclusive and keeps the first one reported as
                            // used. If labels 1 and 2 are both used, label becomes 1.
                            if (actStack.isIndexUsed(activityInfo, i)) {
                                label = i
                                find = true
                                break@labelCheck
                            }
                        }
                        // 如果已经使用则在现有 UserTask（perform）中启动该 activity
                        if (!find) {
                            // 如果没有找到任何 UserTask 则创建
                            if (top.info.launchMode == activityInfo.launchMode) {
                                // 按 1、2、3、0 循环分配索引
                                if (actStack.rotation == 3) {
                                    // Trace of the cycle: rotation 0 gives label 1 and stores 1,
                                    // rotation 1 gives 2, rotation 2 gives 3, and rotation 3
                                    // resets to 0 while the label stays 0. If the top's launch
                                    // mode differs, neither the label nor the rotation changes.
                                    actStack.rotation = 0
                                } else {
                                    label = actStack.rotation + 1
                                    actStack.rotation = label
                                }
                            }
                        }
                    }
                    // standard：带 FLAG_ACTIVITY_SINGLE_TOP 时，已存在 userTask 则在其中启动，否则创建新的 userTask
                    ActivityInfo.LAUNCH_MULTIPLE -> {
                        // With the flag set, the first label from 0 to 3 that hasIndex reports is
                        // reused. Only if none is found, and the top shares this launch mode, is a
                        // new index taken. Otherwise the label stays 0.
                        if ((intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                            // 查看指定名称的 userTask 是否已经存在
                            var find = false
                            // 查找指定名称的一个 userTask
                            labelCheck@ for (i in 0..3) {
                                if (actStack.hasIndex(activityInfo, i)) {
                                    label = i
                                    find = true
                                    break@labelCheck
                                }
                            }
                            if (!find) {
                                // 如果没有找到任何 UserTask 则创建
                                if (top.info.launchMode == activityInfo.launchMode) {
                                    label = actStack.newIndex()
                                }
                            }
                        } else {
                            // Without FLAG_ACTIVITY_SINGLE_TOP, every standard launch asks the
                            // stack for a new index.
                            label = actStack.newIndex()
                        }
                    }
                }
            }
        }

        // singleInstance 及其它模式不带索引
        var modeName = when (activityInfo.launchMode) {
            // Modes outside the four known ones are named "Standard" but get label -1, so their
            // names carry no label suffix, unlike real standard launches.
            LAUNCH_MULTIPLE -> "Standard"
            LAUNCH_SINGLE_TASK -> "SingleTask"
            LAUNCH_SINGLE_TOP -> "SingleTop"
            LAUNCH_SINGLE_INSTANCE -> {
                label = -1
                "SingleInstance"
            }
            else -> {
                label = -1
                "Standard"
            }
        }
        // The landscape tag is a plain prefix so the fallback below can strip it with a text
        // replace.
        if (landscape) {
            modeName = "LS_$modeName"
        }

        // Example: index 2, label 1, singleTop, landscape gives
        // "com.zenvolix.lib.client.proxy.ProxyActivity$LS_SingleTopP2_1"; with label -1 the suffix is
        // dropped, giving "...$LS_SingleInstanceP2". The "$" makes the name a nested class of
        // ProxyActivity.
        var className =
            if (label == -1) {
                String.format(
                    Locale.CHINA,
                    "com.zenvolix.lib.client.proxy.ProxyActivity\$${modeName}P%d",
                    index
                )
            } else {
                String.format(
                    Locale.CHINA,
                    "com.zenvolix.lib.client.proxy.ProxyActivity\$${modeName}P%d_%d",
                    index,
                    label
                )
            }

        if (landscape) {
            val resolveIntent = Intent()
            // Resolves the stub against the host package with no flags. If the host does not
            // declare that landscape stub, every "LS_" is removed. For example,
            // "...$LS_SingleTopP2_1" becomes "...$SingleTopP2_1".
            resolveIntent.component = ComponentName(FCore.hostPkg, className)
            if (FCore.get().packageManager.resolveActivity(resolveIntent, 0) == null) {
                className = className.replace("LS_", "")
            }
        }
        return className
    }

    fun isProxyActivity(activityName: String): Boolean {
        // This is a substring test, so ProxyPendingActivity and ProxyTransparentActivity names in
        // this package also match, as does any other name in the package containing "Activity".
        return activityName.contains("com.zenvolix.lib.client.proxy.") && activityName.contains("Activity")
    }

    // 指定显示的pending Activity
    fun getProxyPendingActivity(index: Int): String {
        // Index 0 gives "com.zenvolix.lib.client.proxy.ProxyPendingActivity$P0". No launch mode or
        // label is encoded.
        return String.format(
            Locale.CHINA,
            "com.zenvolix.lib.client.proxy.ProxyPendingActivity\$P%d",
            index
        )
    }

    fun isProxyPendingActivity(activityName: String): Boolean {
        // This also matches by substring, so any name in the package that contains this class name
        // passes.
        return activityName.contains("com.zenvolix.lib.client.proxy.") && activityName.contains("ProxyPendingActivity")
    }

    fun getProxyPendingService(): String {
        // The pattern has no format specifiers, so the call returns the string unchanged.
        return String.format(
            Locale.CHINA,
            "com.zenvolix.lib.client.proxy.ProxyPendingService"
        )
    }

    fun getProxyJobService(): String {
        return "com.zenvolix.lib.client.proxy.ProxyJobService"
    }

    // 指定显示的Activity
    fun getProxyTransparentActivity(
        intent: Intent,
        activityInfo: ActivityInfo,
        index: Int,
        activityRecord: ActivityRecord
    ): String {
        // Label selection and its side effects on the stack mirror getProxyActivity exactly; only
        // the stub class differs. A change to one method's logic needs the same change in the
        // other to keep the two in step.
        val actStack: ActivityStack = activityRecord.stack
        val top = actStack.topRecord
        // 是否是横屏模式
        val landscape =
            activityInfo.screenOrientation == SCREEN_ORIENTATION_LANDSCAPE || activityInfo.screenOrientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Label 0 is the default whenever no branch below assigns one.
        var label = 0
        // 判断是不是同一个 UserTask
        var sameUserTask = false
        if (top != null) {
            val sourceRecordCN = activityRecord.intent.component
            val targetRecordCN = top.component
            if (sourceRecordCN != null && targetRecordCN != null) {
                sameUserTask = sourceRecordCN.packageName == targetRecordCN.packageName &&
                        sourceRecordCN.className == targetRecordCN.className
            }
            if (!sameUserTask) {
                when (activityInfo.launchMode) {
                    ActivityInfo.LAUNCH_SINGLE_INSTANCE -> {
                    }
                    ActivityInfo.LAUNCH_SINGLE_TASK -> {
                        val find = actStack.findSingleTask(activityRecord.intent)
                        if (find != null) {
                            // 找到指定名称的 UserTask 则直接返回
                            return find.component!!.className
                        }
                        // 没有找到指定名称的 userTask 则需要创建新的
                        label = actStack.newTaskIndex()
                    }
                    // singleTop 栈顶单例
                    ActivityInfo.LAUNCH_SINGLE_TOP -> {
                        var find = false
                        // 查找指定名称的一个 userTask
                        labelCheck@ for (i in 0..3) {
                            if (actStack.isIndexUsed(activityInfo, i)) {
                                label = i
                                find = true
                                break@labelCheck
                            }
                        }
                        // 如果已经使用则在现有 UserTask（perform）中启动该 activity
                        if (!find) {
                            // 如果没有找到任何 UserTask 则创建
                            if (top.info.launchMode == activityInfo.launchMode) {
                                // 按 1、2、3、0 循环分配索引
                                if (actStack.rotation == 3) {
                                    actStack.rotation = 0
                                } else {
                                    label = actStack.rotation + 1
                                    actStack.rotation = label
                                }
                            }
                        }
                    }
                    // standard：带 FLAG_ACTIVITY_SINGLE_TOP 时，已存在 userTask 则在其中启动，否则创建新的 userTask
                    ActivityInfo.LAUNCH_MULTIPLE -> {
                        if ((intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                            // 查看指定名称的 userTask 是否已经存在
                            var find = false
                            // 查找指定名称的一个 userTask
                            labelCheck@ for (i in 0..3) {
                                if (actStack.hasIndex(activityInfo, i)) {
                                    label = i
                                    find = true
                                    break@labelCheck
                                }
                            }
                            if (!find) {
                                // 如果没有找到任何 UserTask 则创建
                                if (top.info.launchMode == activityInfo.launchMode) {
                                    label = actStack.newIndex()
                                }
                            }
                        } else {
                            label = actStack.newIndex()
                        }
                    }
                }
            }
        }

        // singleInstance 及其它模式不带索引
        var modeName = when (activityInfo.launchMode) {
            LAUNCH_MULTIPLE -> "Standard"
            LAUNCH_SINGLE_TASK -> "SingleTask"
            LAUNCH_SINGLE_TOP -> "SingleTop"
            LAUNCH_SINGLE_INSTANCE -> {
                label = -1
                "SingleInstance"
            }
            else -> {
                label = -1
                "Standard"
            }
        }
        if (landscape) {
            modeName = "LS_$modeName"
        }

        // Index 1, standard mode, label 2, portrait gives
        // "com.zenvolix.lib.client.proxy.ProxyTransparentActivity$StandardP1_2". Label -1 drops
        // the "_2".
        var className =
            if (label == -1) {
                String.format(
                    Locale.CHINA,
                    "com.zenvolix.lib.client.proxy.ProxyTransparentActivity\$${modeName}P%d",
                    index
                )
            } else {
                String.format(
                    Locale.CHINA,
                    "com.zenvolix.lib.client.proxy.ProxyTransparentActivity\$${modeName}P%d_%d",
                    index,
                    label
                )
            }

        if (landscape) {
            val resolveIntent = Intent()
            resolveIntent.component = ComponentName(FCore.hostPkg, className)
            // The landscape fallback works as in getProxyActivity, but it checks the transparent
            // stub name.
            if (FCore.get().packageManager.resolveActivity(resolveIntent, 0) == null) {
                className = className.replace("LS_", "")
            }
        }
        return className
    }

    /**
     * Reflects over Intent's declared fields and keeps the primitive int fields named
     * FLAG_ACTIVITY*. It logs each one whose bits overlap the given flags. This is diagnostic
     * only: nothing is returned and no state changes.
     */
    fun checkFlags(flags: Int) {
        val intentClass = Intent::class.java
        for (field in intentClass.declaredFields) {
            val fieldName = field.name
            if (fieldName.startsWith("FLAG_ACTIVITY") && field.type == Int::class.javaPrimitiveType) {
                field.isAccessible = true
                // Passing null reads the value of a static field. A constant that shares any
                // single bit with flags is logged, not only exact matches.
                val value = field[null] as Int
                if ((value and flags) != 0) {
                    ArrayUtils.log("ActivityStack", "has ${field.name}")
                }
            }
        }
    }
}
