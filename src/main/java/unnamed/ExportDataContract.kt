package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks the system file picker for a file to export a clone's data to; the result carries the
 * picked uri (null when the user backs out) with the clone's package and user.
 */
class ExportDataContract : ActivityResultContract<AppBean, ExportDataContract.Result>() {
    class Result(val uri: Uri?, val packageName: String, val userId: Int)

    /**
     * Kept from createIntent so parseResult can name the clone. The single field holds only the
     * latest request.
     */
    private var bean: AppBean? = null

    override fun createIntent(context: Context, input: AppBean): Intent {
        bean = input
        return Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/zip")
            .putExtra(Intent.EXTRA_TITLE, "${input.packageName}_${input.userId}.zip")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Result {
        val uri = if (resultCode == Activity.RESULT_OK) intent?.data else null
        // Before any createIntent, the result has an empty package and user 0.
        return Result(uri, bean?.packageName.orEmpty(), bean?.userId ?: 0)
    }
}
