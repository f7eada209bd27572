package com.zenvolix.lib.rule.common;

import java.util.Objects;

/** A package rule on one process (its name) with a ProcessRuleAction value. */
public class PackageProcessRule {
    private final String name;
    private final int action;

    public PackageProcessRule(String name, int action) {
        this.name = name;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public int getAction() {
        return action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PackageProcessRule that = (PackageProcessRule) o;
        return action == that.action && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, action);
    }
}
