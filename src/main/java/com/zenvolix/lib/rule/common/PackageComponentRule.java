package com.zenvolix.lib.rule.common;

import java.util.Objects;

/** A package rule on one named part of the package with a rule action value; each kind of part has its subclass. */
public abstract class PackageComponentRule {
    private final String name;
    private final int action;

    protected PackageComponentRule(String name, int action) {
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
        // getClass rather than instanceof: rules of different subclasses with the same name and
        // action stay unequal.
        if (o == null || getClass() != o.getClass()) return false;
        PackageComponentRule that = (PackageComponentRule) o;
        return action == that.action && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, action);
    }
}
