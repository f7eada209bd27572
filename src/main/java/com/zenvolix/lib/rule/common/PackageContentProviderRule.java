package com.zenvolix.lib.rule.common;

/** A package rule on one content provider (its class name) with a BaseRuleAction value. */
public class PackageContentProviderRule extends PackageComponentRule {
    public PackageContentProviderRule(String name, int action) {
        // Equality includes the class, so this never equals a service rule with the same name and
        // action.
        super(name, action);
    }
}
