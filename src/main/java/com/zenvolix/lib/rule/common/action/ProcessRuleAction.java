package com.zenvolix.lib.rule.common.action;

/** What a package process rule does with its process. */
public enum ProcessRuleAction {
    /**
     * PackageProcessRule stores value(): 1 for BLACK, 2 for PRELOAD.
     */
    BLACK(1),
    PRELOAD(2);

    private final int value;

    ProcessRuleAction(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
