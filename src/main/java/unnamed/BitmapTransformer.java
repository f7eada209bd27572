package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes the transformed copy of a bitmap: scaled to the size the options give.
 */
public final class BitmapTransformer
{
    public static Bitmap transform(Context context, Bitmap bitmap, TransformOptions options)
    {
        // A width or height of zero or less keeps the source's size. For example, options of 0×200
        // on a 300×100 bitmap give 300×200.
        int width = options.width > 0 ? options.width : bitmap.getWidth();
        int height = options.height > 0 ? options.height : bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
