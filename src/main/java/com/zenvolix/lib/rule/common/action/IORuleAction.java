package com.zenvolix.lib.rule.common.action;

/** What an IO rule does with its path: hide it, redirect it, or keep it read-only. */
public enum IORuleAction {
    /**
     * IORule stores value(): 1 hides, 2 redirects, 3 keeps read-only.
     */
    BLACK(1),
    REDIRECT(2),
    READ_ONLY(3);

    private final int value;

    IORuleAction(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
