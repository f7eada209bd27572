package unnamed;

/** The state of an engine user. */
public enum UserStatus {
    /**
     * Only one state exists, so every user reported here is ENABLE.
     */
    ENABLE
}
