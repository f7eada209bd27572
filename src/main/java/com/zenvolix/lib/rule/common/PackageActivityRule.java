package com.zenvolix.lib.rule.common;

/** A package rule on one activity (its class name) with a BaseRuleAction value. */
public class PackageActivityRule extends PackageComponentRule {
    public PackageActivityRule(String name, int action) {
        // Equality includes the class, so this never equals a service or receiver rule with the
        // same name and action.
        super(name, action);
    }
}
