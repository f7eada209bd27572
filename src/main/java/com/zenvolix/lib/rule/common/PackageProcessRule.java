package com.zenvolix.lib.rule.common;

/** A package rule on one process (its name) with a ProcessRuleAction value. */
public class PackageProcessRule extends PackageComponentRule {
    public PackageProcessRule(String name, int action) {
        // The action here is a ProcessRuleAction value, unlike the other component rules.
        super(name, action);
    }
}
