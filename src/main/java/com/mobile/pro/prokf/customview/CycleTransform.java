/*
 * Crops a bitmap to a centered circle for Glide: transform takes the largest centered square of
 * the source, paints it through a clamped shader as a filled anti-aliased circle onto a square
 * ARGB_8888 bitmap, and wraps the result so the same pool can recycle it. The pool is either given
 * directly or taken from the Glide instance of a context.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * 图片圆形裁剪处理
 */
public class CycleTransform implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;

    public CycleTransform(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CycleTransform(BitmapPool pool) {
        this.mBitmapPool = pool;
    }


    /**
     * For a 300x200 source, size is 200, x is 50 and y is 0, so the shader shifts the image 50
     * pixels left and the circle covers columns 50 to 249.
     */
    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        //获取bitmap
        Bitmap source = resource.get();
        //取小值做出正方形图片
        int size = Math.min(source.getWidth(), source.getHeight());
        //居中裁剪的偏移
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        //通过Glide获取缓存的bitmap
        Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        // The pool may have no free bitmap of this size and config, so a new one is allocated
        // instead.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // A square source needs no offset, so the shader keeps its identity matrix.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle centered at (size/2, size/2) with radius size/2 touches all four edges; pixels
        // outside it stay as the target bitmap held them.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    /**
     * Glide uses this key to tell results of this transformation apart in its cache.
     */
    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
