package com.zenvolix.lib.rule.common.action;

/** What a package component rule does with its component. */
public enum BaseRuleAction {
    /**
     * Rules store value(), not the constant, so BLACK is kept as 1.
     */
    BLACK(1);

    private final int value;

    BaseRuleAction(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
