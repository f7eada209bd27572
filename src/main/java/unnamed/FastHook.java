/*
 * Intercepts binder interface calls by matching the called method against a static rule table that
 * the constructor fills. A rule key is either the declaring interface's name or that name joined
 * to the method name with "#". isHooked decides whether a method is covered. handleCall then looks
 * up the rule, may rewrite package and uid arguments through FInvocationHandler, and either
 * returns a canned value or forwards the call through the callback, cast to ServerBinderHandler.
 * Because the rule table is static, every instance shares it, and constructing FastHook again
 * rewrites the same entries.
 */
package unnamed;

import android.os.RemoteException;

import com.zenvolix.lib.system.binder.FInvocationHandler;
import com.zenvolix.lib.utils.compat.BuildCompat;
import com.zenvolix.mirror.android.content.pm.ParceledListSliceStatic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import top.niunaijun.blackreflection.BlackReflection;

public final class FastHook extends BaseMethodProxy {

    /**
     * Passed to every addRule and addClientRule call, though both methods write into the static
     * rules map rather than into this object.
     */
    public static final RuleRegistry registry = new RuleRegistry();

    /**
     * A bare interface name matches every method of that interface, while "interface#method"
     * matches one method, and handleCall tries the method key first. A put with an existing key
     * replaces the earlier rule.
     */
    public static final Map<String, HookInfo> rules = new LinkedHashMap<>();

    /**
     * Order of registration matters only when a key repeats, since the later put replaces the
     * earlier rule; lookups are otherwise independent of order.
     */
    public FastHook() {
        // Mask 12 leaves replace true and forces isNullValue false, and addRule stores a null
        // returnValue whatever is passed, so every method of these interfaces is forwarded to the
        // client binder after package and uid rewriting.
        RuleRegistry.addRule(registry, "android.hardware.ICameraService", true, null,false,
                12);
        RuleRegistry.addRule(registry, "android.location.ILocationManager",true,null,
                false, 12);
        RuleRegistry.addRule(registry, "android.view.IGraphicsStats", true, null,false,
                12);
        RuleRegistry.addRule(registry, "com.android.internal.view.IInputMethodManager",
                true, null,false, 12);
        RuleRegistry.addRule(registry, "android.media.IAudioService", true, null, false,
                12);
        RuleRegistry.addRule(registry, "android.media.session.ISessionManager",
                true,null, false, 12);

        // Mask 10 sets bits 2 and 8, so replace becomes true, isNullValue false and the given
        // returnValue is kept; for example acquireWakeLock then returns 0 from handleCall without
        // reaching any service.
        RuleRegistry.addClientRule(registry,
                "android.os.IPowerManager#updateWakeLockWorkSource",
                false, 0, false, 10);
        RuleRegistry.addClientRule(registry, "android.os.IPowerManager#acquireWakeLock",
                false, 0,false, 10);
        // Mask 14 also sets bit 4, which clears returnValue, so this interface-wide rule defers to
        // ServerBinderHandler.getResult; acquireWakeLock and updateWakeLockWorkSource still use
        // their own keys above because handleCall checks method keys first.
        RuleRegistry.addClientRule(registry, "android.os.IPowerManager", false, null, false,
                14);
        RuleRegistry.addClientRule(registry, "android.net.INetworkStatsService", false,
                null,false, 14);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.telephony.ITelephonyRegistry",
                false,null, false, 14);
        RuleRegistry.addClientRule(registry, "com.android.internal.telephony.IPhoneSubInfo",
                false, null,false, 14);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.telephony.ISub#getActiveSubscriptionInfo",
                false,null, false, 14);
        RuleRegistry.addClientRule(registry,
                "android.net.wifi.IWifiManager#startScan", false, null,false,
                14);
        RuleRegistry.addClientRule(registry, "android.app.IAlarmManager", false, null,false,
                14);
        RuleRegistry.addClientRule(registry,
                "android.hardware.fingerprint.IFingerprintService#hasEnrolledFingerprints", false,
                null,false,
                14);
        RuleRegistry.addClientRule(registry, "android.os.IDeviceIdentifiersPolicyService",
                false, null,false, 14);
        RuleRegistry.addClientRule(registry,
                "android.app.IUriGrantsManager#getUriPermissions",
                false, null,false, 14);
        RuleRegistry.addClientRule(registry, "com.android.internal.telephony.ITelephony",
                false, null,false, 14);
        RuleRegistry.addClientRule(registry,
                "android.app.usage.IUsageStatsManager#queryUsageStats",
                false, null,false, 14);
        RuleRegistry.addClientRule(registry, "android.os.IVibratorService", false, null,false,
                14);
        RuleRegistry.addClientRule(registry,
                "android.hardware.location.IContextHubService#registerCallback",
                false, 0,false, 10);
        // An empty int array is the canned result here, so callers see zero handles rather than
        // null.
        RuleRegistry.addClientRule(registry,
                "android.hardware.location.IContextHubService#getContextHubHandles",
                false, new int[0], false,10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#updateAppWidgetProvider",
                false, 0,false, 10);

        // Result for startListening: an empty int array by default, replaced on Android N and
        // later by an empty ParceledListSlice built below.
        Object startListening = new int[0];
        if (BuildCompat.isN()) {
            List list = CollectionsKt.emptyList();
            Intrinsics.checkNotNullParameter(list, "list");
            // Tries the list-taking ParceledListSlice constructor through the mirror first; a null
            // result sends the code to build the slice by hand instead.
            Object slice = BlackReflection.create(ParceledListSliceStatic.class,null,false)._new(list);
            if (slice == null) {
                slice = BlackReflection.create(ParceledListSliceStatic.class,null,false)._new();
                // The list is empty, so this loop appends nothing and the slice ends up empty,
                // marked as the last slice.
                for (Object item : list) {
                    MirrorAccess.parceledListSlice(slice).append(item);
                }
                MirrorAccess.parceledListSlice(slice).setLastSlice(true);
                Intrinsics.checkNotNullExpressionValue(slice, "slice");
            }
            startListening = slice;
        }
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#startListening",
                false, startListening,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#stopListening",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#allocateAppWidgetId",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#deleteAppWidgetId",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#deleteHost",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#deleteAllHosts",
                false, 0,false, 10);
        // Mask 6 sets bits 2 and 4 but not 8, so replace is true, returnValue null and isNullValue
        // stays true; handleCall then returns null for this method without calling getResult.
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#getAppWidgetViews",
                false, null, true, 6);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#getAppWidgetIdsForHost",
                false, null, true, 6);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#createAppWidgetConfigIntentSender",
                false, null, true, 6);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#updateAppWidgetIds",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#getAppWidgetOptions",
                false, null, true, 6);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#partiallyUpdateAppWidgetIds",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#notifyAppWidgetViewDataChanged",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#getInstalledProvidersForProfile",
                false, null, true, 6);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#getAppWidgetInfo",
                false, null, true, 6);
        // Boolean false is stored through the Object parameter and returned as the canned answer.
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#hasBindAppWidgetPermission",
                false, false,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#setBindAppWidgetPermission",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#bindAppWidgetId",
                false, false,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#bindRemoteViewsService",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#unbindRemoteViewsService",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#getAppWidgetIds",
                false, new int[0], false,10);
        RuleRegistry.addClientRule(registry,
                "com.android.internal.appwidget.IAppWidgetService#isBoundWidgetPackage",
                false, false,false, 10);
        RuleRegistry.addClientRule(registry, "miui.telephony.IMiuiTelephony",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry, "android.app.IWallpaperManager", false, null,
                false, 14);
        RuleRegistry.addClientRule(registry, "android.content.IClipboard", false, null,false,
                14);
        RuleRegistry.addClientRule(registry, "android.net.IConnectivityManager", false, null,
                false, 14);
        RuleRegistry.addClientRule(registry, "android.net.wifi.IWifiManager", false,
                null, false, 14);
        // An empty string is the canned answer for this method.
        RuleRegistry.addClientRule(registry,
                "android.content.integrity.IAppIntegrityManager#getCurrentRuleSetProvider",
                false, "", false, 10);
        RuleRegistry.addClientRule(registry,
                "android.os.IUserManager#getApplicationRestrictions",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry,
                "android.os.IUserManager#isUserUnlockingOrUnlocked",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry, "android.os.INetworkManagementService",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry,
                "android.hardware.fingerprint.IFingerprintService#hasEnrolledFingerprintsDeprecated",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry,
                "android.media.IMediaRouterService#registerClientAsUser", false, null, false, 14);
        RuleRegistry.addClientRule(registry, "android.os.IVibratorManagerService", false, null,
                false, 14);
        RuleRegistry.addClientRule(registry,
                "android.app.IActivityManager#isBackgroundRestricted",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry,
                "android.app.role.IRoleManager#isRoleHeld",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry,
                "android.app.usage.IStorageStatsManager#queryStatsForPackage", false, null, false,
                14);
        RuleRegistry.addClientRule(registry,
                "android.content.IRestrictionsManager#getApplicationRestrictions", false, null,
                false, 14);
        RuleRegistry.addClientRule(registry,
                "android.media.IMediaRouterService#registerRouter2",
                false, null, false, 14);
        // write answers -1 and read answers an empty byte array, while wipe, with a null
        // returnValue and isNullValue forced false by mask 10, still falls through to getResult.
        RuleRegistry.addClientRule(registry,
                "android.service.persistentdata.IPersistentDataBlockService#write",
                false, -1, false, 10);
        RuleRegistry.addClientRule(registry,
                "android.service.persistentdata.IPersistentDataBlockService#read",
                false, new byte[0], false, 10);
        RuleRegistry.addClientRule(registry,
                "android.service.persistentdata.IPersistentDataBlockService#wipe",
                false, null, false, 10);
        RuleRegistry.addClientRule(registry,
                "android.service.persistentdata.IPersistentDataBlockService#getDataBlockSize",
                false, 0, false, 10);
        RuleRegistry.addClientRule(registry,
                "android.service.persistentdata.IPersistentDataBlockService#getMaximumDataBlockSize",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "android.service.persistentdata.IPersistentDataBlockService#setOemUnlockEnabled",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "android.service.persistentdata.IPersistentDataBlockService#getOemUnlockEnabled",
                false, false,false, 10);
        RuleRegistry.addClientRule(registry,
                "android.app.slice.ISliceManager",
                false, null, false, 14);
        RuleRegistry.addClientRule(registry,
                "android.app.IUriGrantsManager#takePersistableUriPermission",
                false, 0,false, 10);
        RuleRegistry.addClientRule(registry,
                "android.cameracovered.IMiuiCameraCoveredManager",
                false, null, false, 14);
    }

    /**
     * True when either the "interface#method" key or the bare interface name has a rule;
     * handleCall depends on this check, because it throws when neither key is present.
     */
    @Override
    public boolean isHooked(Method method) {
        Intrinsics.checkNotNullParameter(method, "method");
        String key = method.getDeclaringClass().getName() + "#" + method.getName();
        String className = method.getDeclaringClass().getName();
        Intrinsics.checkNotNullExpressionValue(className, "method.declaringClass.name");
        return rules.containsKey(key) || rules.containsKey(className);
    }

    /**
     * Example: IPowerManager#acquireWakeLock has clientCall false and returnValue 0, so 0 comes
     * back at once. Any other IPowerManager method falls to the interface rule, which has a null
     * returnValue and isNullValue false, so the call goes to getResult.
     */
    @Override
    public Object handleCall(FInvocationHandler.UserSpace userSpace, Method method, Object[] args, HookCallback callBack) throws RemoteException, IllegalAccessException, InvocationTargetException {
        Object result = null;
        Intrinsics.checkNotNullParameter(userSpace, "userSpace");
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        HookInfo hookInfo = rules.get(method.getDeclaringClass().getName() + "#" + method.getName());
        // No method-specific rule, so the interface-wide rule is used.
        if (hookInfo == null) {
            String className = method.getDeclaringClass().getName();
            Intrinsics.checkNotNullExpressionValue(className, "method.declaringClass.name");
            Object value = rules.get(className);
            // Throws when the interface has no rule either, which happens only when handleCall is
            // reached for a method that isHooked rejects.
            Intrinsics.checkNotNull(value);
            hookInfo = (HookInfo) value;
        }

        // Every rule registered in the constructor ends up with replace true, so arguments are
        // rewritten here before either branch runs.
        if (hookInfo.replace) {
            FInvocationHandler.replaceAppPkg(userSpace, args);
            FInvocationHandler.replaceUid(userSpace, args);
        }

        // Set only by addRule, whose entries carry a null returnValue and isNullValue false, so
        // this branch forwards the call.
        if (hookInfo.clientCall) {
            result = hookInfo.returnValue;
            if (result == null && !hookInfo.isNullValue) {
                // The cast assumes the callback is a ServerBinderHandler; any other HookCallback
                // causes a ClassCastException.
                ServerBinderHandler handler = (ServerBinderHandler) callBack;
                handler.replaceHostPkg(args);
                FInvocationHandler.replaceAppPkg(userSpace, args);
                FInvocationHandler.replaceUid(userSpace, args);
                // Host package names in args were replaced and package and uid rewriting reapplied
                // before this direct reflective call on the client binder; failures surface as
                // InvocationTargetException or IllegalAccessException.
                result = method.invoke(handler.clientBinder, args);
            }
        } else {
            // For addClientRule entries, a non-null returnValue is returned unchanged, and a null
            // one with isNullValue true is returned as null. Only a null one with isNullValue
            // false reaches getResult.
            result = hookInfo.returnValue;
            if (result == null && !hookInfo.isNullValue) {
                ServerBinderHandler handler = (ServerBinderHandler) callBack;
                result = handler.getResult(userSpace, method, args);
            }
        }

        return result;
    }

    /**
     * Both methods adjust selected arguments according to bits of mask before storing a HookInfo
     * in the static rules map; bit 2 forces replace in opposite directions in the two methods, and
     * bit 4 exists only in addClientRule.
     */
    public static final class RuleRegistry {

        // Set bits in mask mean the matching argument takes its default value.
        public static void addRule(RuleRegistry registry, String rule, boolean replace, Object returnValue, boolean isNullValue, int mask) {
            // Here bit 2 forces replace to false; the mask used with addRule, 12, does not set it,
            // so replace stays as passed.
            if ((mask & 2) != 0) {
                replace = false;
            }

            if ((mask & 8) != 0) {
                isNullValue = false;
            }

            // The entry is stored with clientCall true and a null returnValue whatever returnValue
            // was passed, which sends handleCall down the forwarding branch.
            Intrinsics.checkNotNullParameter(rule, "rule");
            rules.put(rule, new HookInfo(rule, replace, true, null, isNullValue));
        }

        public static void addClientRule(RuleRegistry registry, String rule, boolean replace, Object returnValue, boolean isNullValue, int mask) {
            if ((mask & 2) != 0) {
                replace = true;
            }

            // Bit 4 drops the given returnValue, so entries with masks 14 and 6 store null; only
            // masks without it, such as 10, keep a canned result.
            if ((mask & 4) != 0) {
                returnValue = null;
            }

            // Bit 8 clears isNullValue, so a null returnValue then means "ask getResult". Mask 6
            // lacks this bit and leaves isNullValue as passed, which lets a null be returned
            // directly.
            if ((mask & 8) != 0) {
                isNullValue = false;
            }


            Intrinsics.checkNotNullParameter(rule, "rule");
            // clientCall false routes these entries to the canned-value-or-getResult branch of
            // handleCall.
            rules.put(rule, new HookInfo(rule, replace, false, returnValue, isNullValue));
        }
    }

    /**
     * One rule entry, holding the key it was stored under, whether to rewrite package and uid
     * arguments, which branch handleCall takes, the canned result, and whether a null canned
     * result is itself the answer.
     */
    public static final class HookInfo {
        public String rule;
        public boolean replace;
        public boolean clientCall;
        /**
         * When non-null, the same object is returned to every call that hits this rule.
         */
        public Object returnValue;
        /**
         * Separates a deliberate null answer from having no canned value; it matters only when
         * returnValue is null.
         */
        public boolean isNullValue;

        public HookInfo(String rule, boolean replace, boolean clientCall, Object returnValue, boolean isNullValue) {
            Intrinsics.checkNotNullParameter(rule, "rule");
            this.rule = rule;
            this.replace = replace;
            this.clientCall = clientCall;
            this.returnValue = returnValue;
            this.isNullValue = isNullValue;
        }

        /**
         * Compares all five fields, with returnValue compared by its own equals, so two array
         * results match only when they are the same array.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof HookInfo)) {
                return false;
            }
            HookInfo other = (HookInfo) o;
            if (!Intrinsics.areEqual(rule, other.rule)) {
                return false;
            }
            if (replace != other.replace) {
                return false;
            }
            if (clientCall != other.clientCall) {
                return false;
            }
            if (!Intrinsics.areEqual(returnValue, other.returnValue)) {
                return false;
            }
            return isNullValue == other.isNullValue;
        }

        @Override
        public int hashCode() {
            // Folds the fields with multiplier 31, counting booleans as 1 or 0 and a null
            // returnValue as 0, in line with equals.
            int result = rule.hashCode() * 31;
            result = (result + (replace ? 1 : 0)) * 31;
            result = (result + (clientCall ? 1 : 0)) * 31;
            result = (result + (returnValue == null ? 0 : returnValue.hashCode())) * 31;
            return result + (isNullValue ? 1 : 0);
        }

        @Override
        public String toString() {
            return "FastMethod(rule=" + rule + ", replace=" + replace + ", clientCall=" + clientCall + ", returnValue=" + returnValue
                    + ", isNullValue=" + isNullValue + ")";
        }
    }
}
