package unnamed

/** The outcome of installing one package into one box user; [msg] carries the engine's message. */
data class AppInstallResult(
    val packageName: String,
    val success: Boolean,
    val msg: String,
)
