// Stand-in for HtmlText (me.wcy.htmltext): renders HTML into a TextView with android.text.Html.
// <img> images come from the HtmlImageLoader (without one, Html's own placeholder is shown);
// with an OnTagClickListener, taps on images and links go to it.
package me.wcy.htmltext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HtmlText {

    private final String mSource;
    private HtmlImageLoader mImageLoader;
    private OnTagClickListener mOnTagClickListener;

    private HtmlText(String source) {
        mSource = source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source);
    }

    public HtmlText setImageLoader(HtmlImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public HtmlText setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
        return this;
    }

    public void into(final TextView textView) {
        Html.ImageGetter imageGetter = null;
        if (mImageLoader != null) {
            imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return loadImage(textView, source);
                }
            };
        }
        SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(mSource == null ? "" : mSource, imageGetter, null));
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        if (mOnTagClickListener != null) {
            final Context context = textView.getContext();
            ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
            final List<String> imageUrls = new ArrayList<>();
            for (ImageSpan image : images) {
                imageUrls.add(image.getSource());
            }
            for (int i = 0; i < images.length; i++) {
                final int position = i;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mOnTagClickListener.onImageClick(context, imageUrls, position);
                    }
                }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(link);
                int end = text.getSpanEnd(link);
                text.removeSpan(link);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mOnTagClickListener.onLinkClick(context, link.getURL());
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }

    /** A drawable showing the default image (level 0), then the loaded one (1) or the error one (2). */
    private Drawable loadImage(final TextView textView, String url) {
        final LevelListDrawable drawable = new LevelListDrawable();
        Drawable defaultDrawable = mImageLoader.getDefaultDrawable();
        if (defaultDrawable != null) {
            show(textView, drawable, defaultDrawable, 0);
        }
        mImageLoader.loadImage(url, new HtmlImageLoader.Callback() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                show(textView, drawable, new BitmapDrawable(textView.getResources(), bitmap), 1);
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadFailed() {
                Drawable errorDrawable = mImageLoader.getErrorDrawable();
                if (errorDrawable != null) {
                    show(textView, drawable, errorDrawable, 2);
                    textView.setText(textView.getText());
                }
            }
        });
        return drawable;
    }

    private void show(TextView textView, LevelListDrawable drawable, Drawable image, int level) {
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        int maxWidth = mImageLoader.getMaxWidth() > 0 ? mImageLoader.getMaxWidth()
                : textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (maxWidth > 0 && width > 0 && (mImageLoader.fitWidth() || width > maxWidth)) {
            height = height * maxWidth / width;
            width = maxWidth;
        }
        image.setBounds(0, 0, width, height);
        drawable.addLevel(level, level, image);
        drawable.setBounds(0, 0, width, height);
        drawable.setLevel(level);
    }
}
