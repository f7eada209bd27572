package com.zenvolix.lib.rule.common;

/** A package rule on one broadcast receiver (its class name) with a BaseRuleAction value. */
public class PackageBroadcastRule extends PackageComponentRule {
    public PackageBroadcastRule(String name, int action) {
        // Equality includes the class, so this never equals an activity rule with the same name
        // and action.
        super(name, action);
    }
}
