// Stand-in for HtmlText's HtmlImageLoader (me.wcy.htmltext): fetches the images of <img> tags and
// says how to size them.
package me.wcy.htmltext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface HtmlImageLoader {

    void loadImage(String url, Callback callback);

    /** Shown until the image arrives; may be null. */
    Drawable getDefaultDrawable();

    /** Shown when loading fails; may be null. */
    Drawable getErrorDrawable();

    /** Widest an image may be drawn, in pixels; 0 for the text view's width. */
    int getMaxWidth();

    /** Whether every image is stretched to that width. */
    boolean fitWidth();

    interface Callback {

        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed();
    }
}
