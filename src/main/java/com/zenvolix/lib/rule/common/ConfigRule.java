package com.zenvolix.lib.rule.common;

/** The switches and settings of a package rule (PackageRule.Builder sets them). */
public class ConfigRule {
    /**
     * Every switch starts false and every string null until set. Only hideSim, hideVpn,
     * allowSystemInteraction and taskDescriptionPrefix can be read back from this class.
     */
    private boolean visibleExternalApp;
    private boolean hidePath;
    private boolean hideRoot;
    private boolean hideSim;
    private boolean hideVpn;
    private boolean stablePattern;
    private boolean disableNetwork;
    private boolean disableKill;
    private boolean allowSystemInteraction;
    private String language;
    private String timeZone;
    private String region;
    private String taskDescriptionPrefix;

    public void setVisibleExternalApp(boolean visibleExternalApp) {
        this.visibleExternalApp = visibleExternalApp;
    }

    public void setHidePath(boolean hidePath) {
        this.hidePath = hidePath;
    }

    public void setHideRoot(boolean hideRoot) {
        this.hideRoot = hideRoot;
    }

    public boolean isHideSim() {
        return hideSim;
    }

    public void setHideSim(boolean hideSim) {
        this.hideSim = hideSim;
    }

    public boolean isHideVpn() {
        return hideVpn;
    }

    public void setHideVpn(boolean hideVpn) {
        this.hideVpn = hideVpn;
    }

    public void setStablePattern(boolean stablePattern) {
        this.stablePattern = stablePattern;
    }

    public void setDisableNetwork(boolean disableNetwork) {
        this.disableNetwork = disableNetwork;
    }

    public void setDisableKill(boolean disableKill) {
        this.disableKill = disableKill;
    }

    /**
     * A boolean getter without the "is" prefix, unlike isHideSim and isHideVpn.
     */
    public boolean allowSystemInteraction() {
        return allowSystemInteraction;
    }

    public void setAllowSystemInteraction(boolean allowSystemInteraction) {
        this.allowSystemInteraction = allowSystemInteraction;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTaskDescriptionPrefix() {
        return taskDescriptionPrefix;
    }

    public void setTaskDescriptionPrefix(String taskDescriptionPrefix) {
        this.taskDescriptionPrefix = taskDescriptionPrefix;
    }
}
