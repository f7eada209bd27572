package com.zenvolix.lib.rule.common;

/** A package rule on one service (its class name) with a BaseRuleAction value. */
public class PackageServiceRule extends PackageComponentRule {
    public PackageServiceRule(String name, int action) {
        // Equality includes the class, so this never equals an activity rule with the same name
        // and action.
        super(name, action);
    }
}
