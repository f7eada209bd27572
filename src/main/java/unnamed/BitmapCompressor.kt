package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * Recompresses a bitmap as JPEG at [quality] and decodes it back, so the result carries the
 * compression's loss of detail: `BitmapCompressor.with(ctx).quality(55).from(bmp).bitmap()`.
 */
class BitmapCompressor private constructor() {
    /**
     * The default of 100 still re-encodes as JPEG, so alpha and some detail are lost even then.
     */
    private var quality = 100
    private var source: Bitmap? = null

    fun quality(quality: Int) = apply { this.quality = quality }

    fun from(bitmap: Bitmap) = apply { source = bitmap }

    fun bitmap(): Bitmap {
        val out = ByteArrayOutputStream()
        // Throws NullPointerException when from() was never called.
        source!!.compress(Bitmap.CompressFormat.JPEG, quality, out)
        val bytes = out.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = BitmapCompressor()
    }
}
