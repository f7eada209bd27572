/*
 * Captures a view's pixels into a JPEG in the external cache's page folder, and can also locate or
 * delete those files by page index. captureView uses PixelCopy on API 26 and above and the view
 * drawing cache below that. Both paths end in saveBitmap on the IO dispatcher, which shrinks only
 * the index -1 capture before writing. runCatching swallows failures instead of reporting them.
 */
package com.velnotro.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BitmapCompressor
import unnamed.ContextHolder

object CaptureUtil {
    fun compressBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        // Scales both sides to 40% with filtering, so 1000×2000 becomes 400×800.
        matrix.postScale(0.4f, 0.4f)
        val newBitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
        // The scaled copy then goes through BitmapCompressor at quality 55.
        return BitmapCompressor.with(ContextHolder.get())
            .quality(55)
            .from(newBitmap)
            .bitmap()
    }

    /**
     * userID is used as the page index, so the default -1 writes page/-1.jpg and goes through
     * compressBitmap.
     */
    fun captureView(window: Window, view: View, userID: Int = -1) {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888, false)
                requestPixelCopy(window, view, bitmap) { copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        // The copy listener runs on the main looper, so the file work is moved to
                        // IO.
                        GlobalScope.launch(Dispatchers.IO) {
                            saveBitmap(bitmap, userID)
                        }
                    }
                }
            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    view.isDrawingCacheEnabled = true
                    view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
                    val cache =
                        withContext(Dispatchers.Main) {
                            // The drawing cache is read on the main thread, while the flags around
                            // it are set from the IO coroutine.
                            view.drawingCache
                        }
                    if (cache != null && !cache.isRecycled) {
                        saveBitmap(cache, userID)
                    }
                    view.destroyDrawingCache()
                    view.isDrawingCacheEnabled = false
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun requestPixelCopy(window: Window, view: View, bitmap: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener) {
        val location = IntArray(2)
        // The view's position in the window offsets the copy rectangle, so a 1080×1800 view at
        // (0,120) copies Rect(0,120,1080,1920).
        view.getLocationInWindow(location)
        PixelCopy.request(
            window,
            Rect(location[0], location[1], location[0] + view.width, location[1] + view.height),
            bitmap,
            listener,
            Handler(Looper.getMainLooper())
        )
    }

    fun deletePage(pageIndex: Int) {
        runCatching {
            getPageFile(pageIndex).delete()
        }
    }

    fun getPageFile(pageIndex: Int) = File(ContextHolder.get().externalCacheDir, "page/$pageIndex.jpg")

    private fun saveBitmap(bitmap: Bitmap?, pageIndex: Int) {
        if (bitmap == null || bitmap.isRecycled) {
            return
        }
        runCatching {
            // Only index -1 is downscaled; other pages keep their full size, and both are written
            // at JPEG quality 50.
            val compressBitmap = if (pageIndex == -1) compressBitmap(bitmap) else bitmap
            val file: File = getPageFile(pageIndex)
            // Writing to a .tmp file first means the final path never holds a partly written
            // image; the file is only briefly absent between the delete and the rename.
            val tmpFile = File(file.toString() + ".tmp")
            if (tmpFile.parentFile?.exists() == false) {
                tmpFile.parentFile?.mkdir()
            }
            val out: OutputStream = FileOutputStream(tmpFile)
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.close()
            file.delete()
            tmpFile.renameTo(file)
            // The input bitmap is recycled after writing, so callers must not use it again.
            bitmap.recycle()
            compressBitmap.recycle()
        }
    }
}
