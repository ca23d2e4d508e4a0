// Stand-in for HtmlText's OnTagClickListener (me.wcy.htmltext): taps on images (with all image
// urls of the text and the tapped one's index) and on links.
package me.wcy.htmltext;

import android.content.Context;

import java.util.List;

public interface OnTagClickListener {

    void onImageClick(Context context, List<String> imageUrls, int position);

    void onLinkClick(Context context, String url);
}
