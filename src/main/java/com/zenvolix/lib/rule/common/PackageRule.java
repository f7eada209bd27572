/*
 * Holds the rule settings for one package: its name, an enabled flag, user ids, process names, a
 * ConfigRule of switches and strings, and sets of activity, service, broadcast, content provider,
 * process, hook and IO rules. The nested Builder writes straight into a single PackageRule and
 * build() hands back that same object. The getters return the live mutable sets, so anything a
 * caller adds to them changes the rule itself. The Builder has no method for hook rules, so those
 * are filled in through getHookRules().
 */
package com.zenvolix.lib.rule.common;

import com.zenvolix.lib.rule.common.action.BaseRuleAction;
import com.zenvolix.lib.rule.common.action.IORuleAction;
import com.zenvolix.lib.rule.common.action.ProcessRuleAction;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.ArrayUtils;

public class PackageRule {


    private String packageName;

    /**
     * Stays false for an instance made directly, while Builder sets it to true.
     */
    private boolean enable;


    /**
     * A HashSet, so adding the same user id twice keeps a single entry; it stays empty unless
     * addUserId is called.
     */
    private final Set<Integer> userId = new HashSet<>();

    public Set<Integer> getUserId() {
        return userId;
    }

    private final Set<String> processNames = new HashSet<>();

    public Set<String> getProcessNames() {
        return processNames;
    }


    private final ConfigRule configRule = new ConfigRule();

    public ConfigRule getConfigRule() {
        return configRule;
    }


    /**
     * Like the other rule sets, a HashSet: whether a repeated rule is stored once depends on the
     * rule class's equals and hashCode.
     */
    private final Set<PackageActivityRule> activityRules = new HashSet<>();

    public Set<PackageActivityRule> getActivityRules() {
        return activityRules;
    }


    private final Set<PackageServiceRule> serviceRules = new HashSet<>();

    public Set<PackageServiceRule> getServiceRules() {
        return serviceRules;
    }


    private final Set<PackageBroadcastRule> broadcastRules = new HashSet<>();

    public Set<PackageBroadcastRule> getBroadcastRules() {
        return broadcastRules;
    }


    private final Set<PackageContentProviderRule> contentProviderRules = new HashSet<>();

    public Set<PackageContentProviderRule> getContentProviderRules() {
        return contentProviderRules;
    }


    private final Set<PackageProcessRule> processRules = new HashSet<>();

    public Set<PackageProcessRule> getProcessRules() {
        return processRules;
    }


    private final Set<HookRule> hookRules = new HashSet<>();

    public Set<HookRule> getHookRules() {
        return hookRules;
    }


    private final Set<IORule> ioRules = new HashSet<>();

    public Set<IORule> getIoRules() {
        return ioRules;
    }


    /**
     * Not a copying builder: every call mutates the one PackageRule it owns, so calls made after
     * build() still change the rule already returned, and calling build() twice yields the same
     * instance.
     */
    public static class Builder {

        private final PackageRule packageRule;

        /**
         * Process names are added only when ArrayUtils.isNotEmpty accepts the varargs array; the
         * enabled flag starts true here.
         */
        public Builder(String packageName, String... processNames) {
            packageRule = new PackageRule();
            packageRule.enable = true;
            packageRule.packageName = packageName;
            if (ArrayUtils.isNotEmpty(processNames)) {
                packageRule.getProcessNames().addAll(Arrays.asList(processNames));
            }
        }


        /**
         * Each config setter forwards to the shared ConfigRule, and when a setter is called more
         * than once the last value wins.
         */
        public Builder isVisibleExternalApp(boolean isVisibleExternalApp) {
            packageRule.getConfigRule().setVisibleExternalApp(isVisibleExternalApp);
            return this;
        }

        public Builder isHidePath(boolean isHidePath) {
            packageRule.getConfigRule().setHidePath(isHidePath);
            return this;
        }

        public Builder isHideRoot(boolean isHideRoot) {
            packageRule.getConfigRule().setHideRoot(isHideRoot);
            return this;
        }

        public Builder isHideSim(boolean isHideSim) {
            packageRule.getConfigRule().setHideSim(isHideSim);
            return this;
        }

        public Builder isHideVpn(boolean isHideVpn) {
            packageRule.getConfigRule().setHideVpn(isHideVpn);
            return this;
        }

        public Builder isStablePattern(boolean isStablePattern) {
            packageRule.getConfigRule().setStablePattern(isStablePattern);
            return this;
        }

        public Builder isDisableNetwork(boolean isDisableNetwork) {
            packageRule.getConfigRule().setDisableNetwork(isDisableNetwork);
            return this;
        }

        public Builder isDisableKill(boolean isDisableKill) {
            packageRule.getConfigRule().setDisableKill(isDisableKill);
            return this;
        }

        /**
         * Overrides the true default set by the constructor.
         */
        public Builder isEnable(boolean isEnable) {
            packageRule.enable = isEnable;
            return this;
        }

        public Builder setAllowSystemInteraction(boolean allowSystemInteraction) {
            packageRule.getConfigRule().setAllowSystemInteraction(allowSystemInteraction);
            return this;
        }

        public Builder setLanguage(String language) {
            packageRule.getConfigRule().setLanguage(language);
            return this;
        }

        public Builder setTimeZone(String timeZone) {
            packageRule.getConfigRule().setTimeZone(timeZone);
            return this;
        }

        public Builder setRegion(String region) {
            packageRule.getConfigRule().setRegion(region);
            return this;
        }

        public Builder setTaskDescriptionPrefix(String taskDescriptionPrefix) {
            packageRule.getConfigRule().setTaskDescriptionPrefix(taskDescriptionPrefix);
            return this;
        }

        /**
         * Goes into the same live set that getUserId exposes.
         */
        public Builder addUserId(int userId) {
            packageRule.getUserId().add(userId);
            return this;
        }

        /**
         * Process rules store the action as the int from ProcessRuleAction.value(); a preload and
         * a black rule for the same name are separate entries unless PackageProcessRule equality
         * treats them as equal.
         */
        public Builder addPreloadProcessName(String processName) {
            packageRule.getProcessRules().add(new PackageProcessRule(processName, ProcessRuleAction.PRELOAD.value()));
            return this;
        }

        public Builder addBlackProcessName(String processName) {
            packageRule.getProcessRules().add(new PackageProcessRule(processName, ProcessRuleAction.BLACK.value()));
            return this;
        }

        /**
         * Component blacklists use BaseRuleAction, unlike process rules, which use
         * ProcessRuleAction.
         */
        public Builder addBlackActivity(String activityName) {
            packageRule.getActivityRules().add(new PackageActivityRule(activityName, BaseRuleAction.BLACK.value()));
            return this;
        }

        public Builder addBlackService(String serviceName) {
            packageRule.getServiceRules().add(new PackageServiceRule(serviceName, BaseRuleAction.BLACK.value()));
            return this;
        }

        public Builder addBlackBroadcast(String broadcastName) {
            packageRule.getBroadcastRules().add(new PackageBroadcastRule(broadcastName, BaseRuleAction.BLACK.value()));
            return this;
        }

        public Builder addBlackContentProvider(String contentProviderName) {
            packageRule.getContentProviderRules().add(new PackageContentProviderRule(contentProviderName, BaseRuleAction.BLACK.value()));
            return this;
        }

        /**
         * The target path is the four-character string "null", not a null reference, so code that
         * tests the target for null will not match it.
         */
        public Builder addBlackIO(String ioDirPath) {
            packageRule.getIoRules().add(new IORule(ioDirPath, "null", IORuleAction.BLACK.value()));
            return this;
        }

        /**
         * The two paths go into IORule in the order given, as source then target; read-only rules
         * below take the same argument order.
         */
        public Builder addRedirectIO(String macIODirPath, String vaIODirPath) {
            packageRule.getIoRules().add(new IORule(macIODirPath, vaIODirPath, IORuleAction.REDIRECT.value()));
            return this;
        }

        public Builder addReadOnlyIO(String macIODirPath, String vaIODirPath) {
            packageRule.getIoRules().add(new IORule(macIODirPath, vaIODirPath, IORuleAction.READ_ONLY.value()));
            return this;
        }


        /**
         * Returns the builder's own instance rather than a copy.
         */
        public PackageRule build() {
            return packageRule;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Lets the enabled state change after build(), independent of the Builder.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
