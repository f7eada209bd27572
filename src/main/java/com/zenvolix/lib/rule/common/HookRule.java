package com.zenvolix.lib.rule.common;

/** A package rule on one hooked method (nothing in the engine adds one yet). */
public class HookRule {
}
