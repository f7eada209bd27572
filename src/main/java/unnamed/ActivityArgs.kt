package unnamed

/**
 * Positions of the arguments of IActivityManager.startActivity(caller, callingPackage, intent,
 * resolvedType, resultTo, resultWho, requestCode, flags, profilerInfo, options), the same on every
 * release the engine runs on.
 */
object ActivityArgs {
    const val INTENT_INDEX = 2
    const val RESOLVED_TYPE_INDEX = 3
    const val RESULT_TO_INDEX = 4
    const val RESULT_WHO_INDEX = 5
    const val REQUEST_CODE_INDEX = 6
    const val FLAGS_INDEX = 7
    const val OPTIONS_INDEX = 9

    @JvmStatic
    fun getResolvedType(args: Array<Any?>?): String? = args?.getOrNull(RESOLVED_TYPE_INDEX) as? String
}
