/*
 * Gives a fluent entry point for bitmap transforms. with() makes a Builder holding a context and a
 * fresh TransformOptions, setPlaceholder records a resource id on those options, and load() wraps
 * a bitmap into a TransformRequest. transform() writes the bitmap's size into the options and
 * passes everything to BitmapTransformer. All requests loaded from one builder share the same
 * options object.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class ImageRequests {


    public static final String TAG_KEY = "\u0756";

    public static Builder with(Context context){
        return new Builder(context);
    }

    public static String getTagKey() {
        return TAG_KEY;
    }

    public static class Builder{
        public final Context context;
        public final View view;
        public final TransformOptions options;

        public Builder(Context context) {
            this.context = context;
            this.view = new View(context);
            view.setTag(getTagKey());

            this.options = new TransformOptions();
        }

        public TransformRequest load(Bitmap bitmap){
            // The request receives the builder's options object itself, so placeholder changes
            // made later through the builder reach requests already created.
            return new TransformRequest(context, bitmap, options);
        }

        public Builder setPlaceholder(int placeholderResId){
            options.placeholder = placeholderResId;
            return this;
        }
    }

    public static class TransformRequest{
        public final Context context;
        public final Bitmap bitmap;
        public final TransformOptions options;

        public TransformRequest(Context context, Bitmap bitmap, TransformOptions options) {
            this.context = context;
            this.bitmap = bitmap;
            this.options = options;
        }

        public Bitmap transform(){
            // Width and height are overwritten from the bitmap on every call, replacing values
            // left on the shared options by earlier requests.
            options.width = bitmap.getWidth();
            options.height = bitmap.getHeight();
            return BitmapTransformer.transform(context, bitmap, options);
        }
    }

}
