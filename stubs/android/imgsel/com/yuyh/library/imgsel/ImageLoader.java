// Stand-in for ImageSelector's ImageLoader (com.yuyh.library.imgsel): the app's way of drawing an
// image file into the picker's cells.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
