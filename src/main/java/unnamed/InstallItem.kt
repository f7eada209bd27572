package unnamed

/** One row of the install progress list. */
sealed class InstallItem {
    /** The app whose rows follow. */
    class Header(val text: String) : InstallItem()

    /** An install running for one user; [progress] below 0 means indeterminate. */
    class Progress(val title: String, val progress: Int = -1) : InstallItem()

    /** The finished install for one user. */
    class Status(val title: String, val result: AppInstallResult) : InstallItem()
}
