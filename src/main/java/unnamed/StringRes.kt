package unnamed

import androidx.annotation.StringRes

/**
 * The app's string [res], formatted with [args] when there are any.
 */
fun getStringRes(@StringRes res: Int, vararg args: Any?): String =
    if (args.isEmpty()) App.getContext().getString(res) else App.getContext().getString(res, *args)
