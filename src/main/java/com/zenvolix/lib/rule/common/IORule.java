package com.zenvolix.lib.rule.common;

import java.util.Objects;

/** A package rule on a path: hidden, redirected to another path, or read-only (IORuleAction value). */
public class IORule {
    private final String originPath;
    private final String targetPath;
    private final int action;

    public IORule(String originPath, String targetPath, int action) {
        this.originPath = originPath;
        this.targetPath = targetPath;
        this.action = action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IORule that = (IORule) o;
        // Equal only when action, origin path and target path all match; a null path equals only a
        // null path. Duplicate rules therefore collapse in hash sets.
        return action == that.action && Objects.equals(originPath, that.originPath) && Objects.equals(targetPath, that.targetPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(originPath, targetPath, action);
    }
}
