package unnamed

/** Authorities of system providers a clone reaches directly, besides the "com.android" ones. */
object SystemProviderWhitelist {
    /**
     * Holds exact authority strings, checked by set membership.
     */
    @JvmField
    val systemAuths: Set<String> = setOf(
        "settings",
        "media",
        "telephony",
        "sms",
        "mms",
        "mms-sms",
        "call_log",
        "contacts",
        "com.android.contacts",
        "user_dictionary",
        "downloads",
        "icc",
    )
}
