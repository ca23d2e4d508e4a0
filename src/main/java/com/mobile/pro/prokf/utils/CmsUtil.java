/*
 * Turns community content markup into Android views, parses that markup, checks praise lists,
 * sends content notifications and supplies per-catalog form settings. analyzeCms splits a content
 * string into an ordered list of maps typed text, image or video: it cuts out image tags first,
 * then video tags in the gaps between them, then text segments. showCmsContent and
 * showCmsDicussContent clear a LinearLayout and add one view per item in that order. Images and
 * video thumbnails load asynchronously through Glide, and tapping an image opens PhotoShowActivity
 * with its URL list. getCmsCatalogInfo builds the settings for a catalog key on first request and
 * caches them in a static map that every caller shares.
 */
package com.mobile.pro.prokf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.PhotoShowActivity;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.garrotix.biz.service.bean.PraiseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wcy.htmltext.HtmlImageLoader;
import me.wcy.htmltext.HtmlText;
import me.wcy.htmltext.OnTagClickListener;

/**
 * Stateless helpers apart from the static catalog cache; every method is static and the class
 * keeps no per-instance data.
 */
public class CmsUtil {
    /**
     * 公用的发送社区通知
     *
     * @param cmsMsg 社区内容
     */
    public static void sendCmsNotifyMsg(CmsMsg cmsMsg, String publishTerminalId,
                                        String publishPointId, String hostId) {
        // The content object travels as a JSON string inside the notification, serialized with the
        // shared Gson from Util, so the receiver must parse msg back into the content type. Each
        // call gets a fresh generated message id and the current time.
        NotifiyMsg cmsNoticeMsg = new NotifiyMsg();
        cmsNoticeMsg.setMsgId(new UUIDGenerator().generate());
        cmsNoticeMsg.setMsg(Util.getGson().toJson(cmsMsg));
        cmsNoticeMsg.setCreateTime(new Date());
        // Note type 6, the save flag "1" and msgType "cms_msg" are fixed for every community
        // notice built here; only the content and addressing vary between calls.
        cmsNoticeMsg.setNoteMsgType(6);
        cmsNoticeMsg.setIsSaveNote("1");
        cmsNoticeMsg.setMsgType("cms_msg");

        // The recipient is addressed by the publishing terminal, publish point and host ids
        // exactly as passed in; nothing here checks them, so null ids go into the message
        // unchanged.
        AcceptUserInfo acceptUserInfo = new AcceptUserInfo();
        acceptUserInfo.setClientId(publishTerminalId);
        acceptUserInfo.setHostId(hostId);
        acceptUserInfo.setPublishPointId(publishPointId);
        cmsNoticeMsg.setAcceptUserInfo(acceptUserInfo);
        // Sending goes through the static ServiceClient.serviceClient instance, which must already
        // be set up before this method is called.
        ServiceClient.serviceClient.sendNotifyMsg(cmsNoticeMsg);
    }

    /**
     * Shortest overload: images are shown (sl true) and text is 14 sp, the same as calling the
     * four-argument form with true and 14.
     */
    public static void showCmsContent(Context context, LinearLayout linearLayout, String content) {
        showCmsContent(context, linearLayout, content, true);
    }

    /**
     * Keeps the caller's image flag and fixes the text size at 14 sp.
     */
    public static void showCmsContent(Context context, LinearLayout linearLayout, String content, boolean sl) {
        showCmsContent(context, linearLayout, content, sl, 14);
    }

    /**
     * Renders each parsed item as its own child view, in document order. Text items become
     * selectable HTML TextViews, image items become tappable ImageViews only when sl is true, and
     * video items become 200 dp video players. Existing children are removed first, so a repeated
     * call replaces the content instead of appending to it.
     */
    public static void showCmsContent(Context context, LinearLayout linearLayout, String content, boolean sl, int textSize) {
        linearLayout.removeAllViews();
        List<Map<String, String>> cmsList = analyzeCms(content);
        // An empty or tag-free empty string parses to an empty list, which leaves the layout with
        // no children.
        if (cmsList.size() > 0) {
            // n counts every item, shown or not, so the zero-padding rule below applies only when
            // the very first parsed item is text.
            int n = 0;
            for (final Map<String, String> map : cmsList) {
                Log.e("map===", map.toString());
                if (map.get("type").equalsIgnoreCase("text")) {
                    TextView textView = new TextView(context);
                    // Line spacing grows with the text size through integer division: 14 sp gives
                    // 7 dp of extra spacing, and 15 sp also gives 7 dp.
                    textView.setLineSpacing(DrawInfo.dip2px(context, textSize / 2), 1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    textView.setTextIsSelectable(true);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    int px5 = DrawInfo.dip2px(context, 5);
                    // The first item sits flush at the top; every later text block gets 5 dp above
                    // and below to separate it from the neighbouring image or video.
                    if (n == 0) {
                        textView.setPadding(0, 0, 0, 0);
                    } else {
                        textView.setPadding(0, px5, 0, px5);
                    }
                    linearLayout.addView(textView);
                    String s = map.get("result");
                    // plain text without any tags gets its line breaks and spaces kept as HTML
                    Matcher matcher_find = Pattern.compile(
                            "<[^>]+>",
                            Pattern.CASE_INSENSITIVE).matcher(s);
                    // Only a segment with no tag at all is converted, because HTML rendering
                    // collapses whitespace: "a b\nc" becomes "a&nbsp;b<br>c". A segment containing
                    // any tag is passed through unchanged, so its own spaces and newlines are
                    // collapsed.
                    if (!matcher_find.find()) {
                        s = s
                                .replaceAll("\n", "<br>")
                                .replaceAll(" ", "&nbsp;");
                    }
                    // HtmlText renders the markup into the TextView and calls the loader below for
                    // each inline image it finds.
                    HtmlText
                            .from(s)
                            .setImageLoader(new HtmlImageLoader() {
                                @Override
                                public void loadImage(String url, final Callback callback) {
                                    // Glide decodes the image to a Bitmap and hands it back
                                    // through the HtmlText callback, either as a loaded bitmap or
                                    // as a failure.
                                    Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            callback.onLoadComplete(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            callback.onLoadFailed();
                                        }
                                    });
                                }

                                @Override
                                public Drawable getDefaultDrawable() {
                                    // No placeholder drawable is supplied while an inline image is
                                    // loading.
                                    return null;
                                }

                                @Override
                                public Drawable getErrorDrawable() {
                                    return null;
                                }

                                @Override
                                public int getMaxWidth() {
                                    // Inline images are limited to a maximum width of 300, and
                                    // fitWidth false keeps them from being stretched to the full
                                    // TextView width.
                                    return 300;
                                }

                                @Override
                                public boolean fitWidth() {
                                    return false;
                                }
                            })
                            .setOnTagClickListener(new OnTagClickListener() {
                                // The context used here is the one HtmlText passes in, which
                                // shadows the method parameter; nothing opens unless it is an
                                // Activity.
                                @Override
                                public void onImageClick(Context context, List<String> imageList, int position) {
                                    if (context instanceof Activity) {
                                        Activity activity = (Activity) context;
                                        Intent intent = new Intent(activity, PhotoShowActivity.class);
                                        // putStringArrayListExtra needs an ArrayList, so the given
                                        // List is copied into one. Position selects the tapped
                                        // image within that list.
                                        ArrayList<String> imsgurls = new ArrayList<>();
                                        for (String url : imageList) {
                                            imsgurls.add(url);
                                        }
                                        intent.putStringArrayListExtra("imsgurls", imsgurls);
                                        intent.putExtra("currentImgIndex", position);
                                        activity.startActivity(intent);
                                    }
                                }

                                // Link taps are handled here with an empty body, so a tapped link
                                // does nothing.
                                @Override
                                public void onLinkClick(Context context, String url) {
                                }
                            })
                            .into(textView);
                } else if (sl && map.get("type").equalsIgnoreCase("image")) {
                    // When sl is false this branch is skipped and the image item produces no view,
                    // though n still advances.
                    final ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    int px5 = DrawInfo.dip2px(context, 5);
                    imageView.setPadding(px5, px5, px5, px5);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(imageView);
                    // A tap shows only this one image in the viewer, as a one-item list starting
                    // at index 0.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                Intent intent = new Intent(activity, PhotoShowActivity.class);
                                ArrayList<String> templist = new ArrayList<String>();
                                templist.add(map.get("src"));
                                intent.putStringArrayListExtra("imsgurls", templist);
                                intent.putExtra("currentImgIndex", 0);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    try {
                        // While loading, the view shows imgloading; if the load fails it shows
                        // imagefailed. Once a bitmap arrives, the custom target also resizes the
                        // view.
                        Glide.with(context).load(map.get("src")).asBitmap().placeholder(R.drawable.imgloading).error(R.drawable.imagefailed).into(new BitmapImageViewTarget(imageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                // scale the view height to keep the bitmap's aspect ratio at the view's width
                                int height = resource.getHeight();
                                int width = resource.getWidth();
                                // Both widths are multiplied by 0.1, so the factor cancels out and
                                // the scale is just view width over bitmap width. Example: a
                                // 1080-pixel-wide view and a 540 by 300 bitmap give scale 2 and a
                                // view height of 600.
                                float viewWidth = (float) (imageView.getWidth() * 0.1);
                                float bitmapWidth = (float) (width * 0.1);
                                float scale = viewWidth / bitmapWidth;
                                height = (int) (height * scale);
                                int screenHeigh = height;
                                // Setting the layout params again triggers a new layout with the
                                // computed height. The width stays MATCH_PARENT, and FIT_XY fills
                                // that box.
                                ViewGroup.LayoutParams parm = imageView.getLayoutParams();
                                parm.height = screenHeigh;
                                imageView.setLayoutParams(parm);
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown while starting the load is only printed, so the
                        // ImageView stays in the layout without a picture.
                        e.printStackTrace();
                    }
                } else if (map.get("type").equalsIgnoreCase("video")) {
                    JZVideoPlayerStandard imageView = new JZVideoPlayerStandard(context);
                    // dip2px of 0 gives no padding, and the height is fixed at 200 dp however
                    // large the video is.
                    int px5 = DrawInfo.dip2px(context, 0);
                    imageView.setPadding(px5, px5, px5, px5);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DrawInfo.dip2px(context,200)));
                    linearLayout.addView(imageView);
                    // The player is set up in normal window mode with an empty title; playback
                    // starts only when the user acts on the player.
                    imageView.setUp(map.get("src"), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
                    // the thumbnail is expected next to the video with a .jpg extension
                    Glide.with(context).load(map.get("src").replace(".mp4", ".jpg").replace(".3gp", ".jpg")).asBitmap().into(imageView.thumbImageView);
                }
                n++;
            }
        }
    }

    /**
     * A lighter version of showCmsContent. Text goes through StringUtil.spannableEmoticonFilter
     * instead of HTML rendering, images are always shown, and video items get no view at all
     * because there is no branch for them.
     */
    public static void showCmsDicussContent(final Context context, LinearLayout linearLayout, String content) {
        linearLayout.removeAllViews();
        List<Map<String, String>> cmsList = analyzeCms(content);
        if (cmsList.size() > 0) {
            for (final Map<String, String> map : cmsList) {
                if (map.get("type").equalsIgnoreCase("text")) {
                    TextView textView = new TextView(context);
                    // Spacing and padding are fixed (6 dp and 5 dp on every side) instead of
                    // depending on a text size or the item's position.
                    textView.setLineSpacing(DrawInfo.dip2px(context, 6), 1);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    int px5 = DrawInfo.dip2px(context, 5);
                    textView.setPadding(px5, px5, px5, px5);
                    linearLayout.addView(textView);

                    StringUtil.spannableEmoticonFilter(textView, map.get("result"));
                } else if (map.get("type").equalsIgnoreCase("image")) {
                    ImageView imageView = new ImageView(context);
                    // CENTER_INSIDE with WRAP_CONTENT lets the view size itself to the drawable,
                    // so no resize callback is needed here, unlike the FIT_XY path above.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    int px5 = DrawInfo.dip2px(context, 5);
                    imageView.setPadding(px5, px5, px5, px5);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                Intent intent = new Intent(activity, PhotoShowActivity.class);
                                ArrayList<String> templist = new ArrayList<String>();
                                templist.add(map.get("src"));
                                intent.putStringArrayListExtra("imsgurls", templist);
                                intent.putExtra("currentImgIndex", 0);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    try {
                        // The error drawable here is imgloadingfail, unlike imagefailed in
                        // showCmsContent. Load errors thrown at start are printed and the view
                        // stays empty.
                        Glide.with(context)
                                .load(map.get("src"))
                                .asBitmap()
                                .placeholder(R.drawable.imgloading)
                                .error(R.drawable.imgloadingfail)
                                .into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Splits content into ordered item maps, each with a "type" key and a "result" key. Image and
     * video items also carry "src" (the quoted src attribute) and "saveFileName" (taken from that
     * URL by FileUtil). Example: "hi<commonFileImage src='a.png'>bye" yields text "hi", then image
     * a.png, then text "bye". The content must not be null, because Pattern.matcher rejects null
     * input.
     */
    public static List<Map<String, String>> analyzeCms(String content) {
        // The tag name matches case-insensitively. The src value may use single or double quotes
        // but cannot itself contain a quote. The pattern needs at least one character between the
        // tag name and src, normally the separating space.
        String imgRegex = "<commonFileImage[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        Pattern p_image = Pattern.compile(imgRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p_image.matcher(content);
        List<Map<String, String>> cmsList = new ArrayList<Map<String, String>>();
        int lastPosition = 0;
        boolean isExist = false;
        while (matcher.find()) {
            // The text before each image tag, from the end of the previous match, is handed down
            // for video and text splitting so that items keep their order.
            String text = content.substring(lastPosition, matcher.start());
            if (text.length() > 0) {
                analyzeCmsVideo(cmsList, text);
            }
            Map<String, String> cmsItem = new HashMap<String, String>();
            cmsItem.put("type", "image");
            // "result" keeps the whole matched tag, not just the URL.
            cmsItem.put("result", matcher.group());
            cmsItem.put("src", matcher.group(1));
            cmsItem.put("saveFileName", FileUtil.getFileName(cmsItem.get("src")));
            cmsList.add(cmsItem);
            lastPosition = matcher.end();
            isExist = true;
        }
        // After the last image, the remaining tail is parsed too. With no image tag at all, the
        // whole content goes to the video pass, and an empty string there ends up as no items.
        if (isExist) {
            String text = content.substring(lastPosition, content.length());
            if (text.length() > 0) {
                analyzeCmsVideo(cmsList, text);
            }
        } else {
            analyzeCmsVideo(cmsList, content);
        }
        return cmsList;
    }

    /**
     * Second pass of the same cut-and-recurse pattern for video tags within a segment that holds
     * no image tags. Items are appended to the shared list in place, and the same list is
     * returned; the callers ignore the return value.
     */
    private static List<Map<String, String>> analyzeCmsVideo(List<Map<String, String>> cmsList, String content) {
        String imgRegex = "<commonFileVideo[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        Pattern p_image = Pattern.compile(imgRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p_image.matcher(content);
        int lastPosition = 0;
        boolean isExist = false;
        while (matcher.find()) {
            // Text between video tags, and the tail after the last one, are split further into
            // text items by analyzeText.
            String text = content.substring(lastPosition, matcher.start());
            if (text.length() > 0) {
                analyzeText(cmsList, text);
            }
            Map<String, String> cmsItem = new HashMap<String, String>();
            cmsItem.put("type", "video");
            cmsItem.put("result", matcher.group());
            cmsItem.put("src", matcher.group(1));
            cmsItem.put("saveFileName", FileUtil.getFileName(cmsItem.get("src")));
            cmsList.add(cmsItem);
            lastPosition = matcher.end();
            isExist = true;
        }
        if (isExist) {
            String text = content.substring(lastPosition, content.length());
            if (text.length() > 0) {
                analyzeText(cmsList, text);
            }
        } else {
            analyzeText(cmsList, content);
        }
        return cmsList;
    }

    /**
     * The split on <commontext> is a literal, case-sensitive match because the string has no regex
     * metacharacters. Empty pieces, as between two adjacent markers, are dropped. Example:
     * "a<commontext><commontext>b" adds text items "a" and "b" only.
     */
    private static void analyzeText(List<Map<String, String>> cmsList, String text) {
        String[] textLines = text.split("<commontext>");
        for (String line : textLines) {
            if (!line.equalsIgnoreCase("")) {
                Map<String, String> cmsItem = new HashMap<String, String>();
                cmsItem.put("type", "text");
                cmsItem.put("result", line);
                cmsList.add(cmsItem);
            }
        }
    }

    /**
     * Returns true when any praise entry's creator id equals clientId, ignoring case. A null or
     * empty list, or a null clientId, gives false. Each entry's creator id is read directly, so an
     * entry without one cannot be compared.
     */
    public static boolean isPraise(List<PraiseUser> users, String clientId) {
        if (users != null && users.size() != 0)
            for (PraiseUser praiseUser : users) {
                if (praiseUser.getCreaterId().equalsIgnoreCase(clientId))
                    return true;
            }
        return false;
    }

    /**
     * Plain settings holder for one content catalog, with public mutable fields. The defaults
     * below apply to any field a catalog branch leaves unset; for example, relationType stays 0
     * and tiptext stays null.
     */
    public static class CmsCatalogInfo {
        public String windowTitle;
        public String cmsTitle;
        public String cmsTypeName;
        public int relationType;
        public String cmsKeyTypeName;
        public String cmsContentName;
        public String cmsTypeServerAddress;
        public String cmsTopKeyTypeId;
        /**
         * Starting text for new content, in the same markup that analyzeCms parses. Several
         * catalogs begin it with a noimage.png image tag, which parses into an image item followed
         * by a text item.
         */
        public String preContents = "";
        public boolean isSingleSelectType;
        //是否显示分类选择框
        public boolean showSelectType = true;
        //是否显示发布按钮
        public boolean showPublish = true;
        //是否显示编辑按钮
        public boolean showEditButton = true;
        //是否显示顶部编辑按钮
        public boolean showTopEditButton = true;
        //是否必须由图片
        public boolean mustImg = false;
        /**
         * Defaults to the chatrobot drawable for catalogs that set no icon of their own.
         */
        public int icon = R.drawable.chatrobot;
        public String tiptext;
        public boolean showSelectGis = false;
        public boolean showPrice = false;
        public boolean showTitle = true;
        public boolean showContent = true;
        public CmsCatalogInfo() {
        }
    }

    /**
     * Cache keyed by the exact catalog string the caller passes. Entries are created on demand and
     * never removed, so every caller for a given key gets the same CmsCatalogInfo instance.
     */
    private static Map<String, CmsCatalogInfo> cmsCatalogInfoMap = new HashMap<String, CmsCatalogInfo>();

    /**
     * Returns cached settings when present; otherwise it builds them for a known key, caches them
     * and returns them. Keys match case-insensitively but are cached under the caller's exact
     * spelling, so "Food" and "food" produce two separate, equal instances. An unknown key returns
     * null and is not cached. The catalog must not be null, because a cache miss goes on to call
     * equalsIgnoreCase on it.
     */
    public static CmsCatalogInfo getCmsCatalogInfo(String catalog) {
        CmsCatalogInfo cmsCatalogInfo = cmsCatalogInfoMap.get(catalog);
        // The instance is shared and mutable, so changing a field on it changes what later lookups
        // of the same key return.
        if (cmsCatalogInfo != null) {
            return cmsCatalogInfo;
        }
        if (catalog.equalsIgnoreCase("food")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "发布食谱";
            catalogInfo.cmsTitle = "食谱名称";
            catalogInfo.cmsTypeName = "食谱类型";
            catalogInfo.cmsKeyTypeName = "食谱类型";
            catalogInfo.cmsContentName = "制作步骤";
            // Food uses a different type server address from SysConfig than all the other
            // catalogs, which use mainServerAddress.
            catalogInfo.cmsTypeServerAddress = SysConfig.goodFoodWebAddress;
            catalogInfo.cmsTopKeyTypeId = "food_keyword_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 1;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("business")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "创建店铺";
            catalogInfo.cmsTitle = "店铺名称";
            catalogInfo.cmsTypeName = "店铺类型";
            catalogInfo.cmsKeyTypeName = "店铺类型";
            catalogInfo.cmsContentName = "店铺描述";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "seller_keyword_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 3;
            catalogInfo.icon = R.drawable.sellericon;
            catalogInfo.showSelectGis = true;
            catalogInfo.tiptext = "所有社区成员均可以创建社区店铺，可以是实体店，也可以是虚拟店，范围包括便利店、药店、餐厅、菜场、快递、家教、家政、维修等。";
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("product")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "商品发布";
            catalogInfo.cmsTitle = "商品名称";
            catalogInfo.cmsTypeName = "商品类型";
            catalogInfo.cmsKeyTypeName = "商品类型";
            catalogInfo.cmsContentName = "商品描述";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "seller_product_keyword_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 4;
            catalogInfo.showPrice = true;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("forum")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "发表话题";
            catalogInfo.cmsTitle = "标题";
            catalogInfo.cmsTypeName = "话题类型";
            catalogInfo.cmsKeyTypeName = "话题类型";
            catalogInfo.cmsContentName = "话题内容";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "forum_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 1;
            catalogInfo.showPublish = false;
            catalogInfo.showSelectType = false;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("relellion")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "发布社区新闻";
            catalogInfo.cmsTitle = "标题";
            catalogInfo.cmsTypeName = "类型";
            catalogInfo.cmsKeyTypeName = "类型";
            catalogInfo.cmsContentName = "新闻详情";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "rebellion_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 5;
            catalogInfo.showPublish = false;
            catalogInfo.showSelectType = false;
            catalogInfo.icon = R.drawable.communitynews;
            catalogInfo.tiptext = "您可以畅所欲言在社区中看到的一切";
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("album")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "社区圈";
            catalogInfo.cmsTitle = "名称";
            catalogInfo.cmsTypeName = "类型";
            catalogInfo.cmsKeyTypeName = "类型";
            catalogInfo.cmsContentName = "简介";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "rebellion_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 6;
            // With showTitle and showContent false, and preContents starting with an image tag,
            // this catalog's preset content is a placeholder image followed by a short prompt
            // text.
            catalogInfo.preContents = "<commonFileImage src=\"noimage.png\">说点什么吧";
            catalogInfo.showSelectType = false;
            catalogInfo.showEditButton = true;
            catalogInfo.showTopEditButton = false;
            catalogInfo.icon = R.drawable.albumicon;
            catalogInfo.showTitle = false;
            catalogInfo.showContent = false;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("album_photo")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "上传照片";
            catalogInfo.cmsTitle = "照片名称";
            catalogInfo.cmsTypeName = "照片类型";
            catalogInfo.cmsKeyTypeName = "照片类型";
            catalogInfo.cmsContentName = "照片描述";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "rebellion_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 6;
            catalogInfo.preContents = "<commonFileImage src=\"noimage.png\">照片描述";
            catalogInfo.showSelectType = false;
            catalogInfo.showEditButton = true;
            // This is the only catalog that sets mustImg to true; every other branch leaves it
            // false.
            catalogInfo.mustImg = true;
            catalogInfo.icon = R.drawable.albumicon;

            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("notice")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "发布通知";
            catalogInfo.cmsTitle = "标题";
            catalogInfo.cmsTypeName = "通知类型";
            catalogInfo.cmsKeyTypeName = "通知类型";
            catalogInfo.cmsContentName = "通知内容";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "rebellion_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 7;
            catalogInfo.preContents = "<commonFileImage src=\"noimage.png\">通知内容";
            catalogInfo.showSelectType = false;
            catalogInfo.showEditButton = true;
            catalogInfo.mustImg = false;
            catalogInfo.showPublish = false;
            catalogInfo.icon = R.drawable.noticeicon;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("repair")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "我的报修";
            catalogInfo.cmsTitle = "标题";
            catalogInfo.cmsTypeName = "报修类型";
            catalogInfo.cmsKeyTypeName = "报修类型";
            catalogInfo.cmsContentName = "情况描述";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "repair_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 10;
            catalogInfo.preContents = "<commonFileImage src=\"noimage.png\">情况描述";
            catalogInfo.showSelectType = false;
            catalogInfo.showEditButton = true;
            catalogInfo.mustImg = false;
            catalogInfo.showPublish = true;
            catalogInfo.icon = R.drawable.repairicon;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("donate")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "我的捐赠";
            catalogInfo.cmsTitle = "标题";
            catalogInfo.cmsTypeName = "捐赠类型";
            catalogInfo.cmsKeyTypeName = "捐赠类型";
            catalogInfo.cmsContentName = "捐赠描述";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "rebellion_type";
            catalogInfo.isSingleSelectType = false;
            // Donate shares relationType 7 with notice and volunteer, so that number alone does
            // not tell these catalogs apart.
            catalogInfo.relationType = 7;
            catalogInfo.preContents = "<commonFileImage src=\"noimage.png\">捐赠描述";
            catalogInfo.showSelectType = false;
            catalogInfo.showEditButton = true;
            catalogInfo.mustImg = false;
            catalogInfo.showPublish = false;
            catalogInfo.tiptext = "您可以将不再使用的物品捐赠给小区中的其它人，送人玫瑰，手有余香";
            catalogInfo.icon = R.drawable.repairicon;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("volunteer")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "成为志愿者";
            catalogInfo.cmsTitle = "姓名";
            catalogInfo.cmsTypeName = "志愿者类型";
            catalogInfo.cmsKeyTypeName = "志愿者类型";
            catalogInfo.cmsContentName = "提供帮助范围描述";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "rebellion_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 7;
            // Volunteer's preset content is plain text with no image tag, so it parses into a
            // single text item.
            catalogInfo.preContents = "请填写您可以为社区居民提供哪些帮助：如专业技能，专业设备等";
            catalogInfo.showSelectType = false;
            catalogInfo.showEditButton = false;
            catalogInfo.mustImg = false;
            catalogInfo.showPublish = false;
            catalogInfo.tiptext = "社区志愿者是免费为社区居民提供某种帮助的人群，本着人人为我，我为人人的理念，发扬助人为乐的光荣传统。成为志愿者后你的姓名和电话将会公开，以便需要帮助的居民能联系到您";
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("communityAd")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "社区广告管理";
            catalogInfo.cmsTitle = "广告标题";
            catalogInfo.cmsTypeName = "广告类型";
            catalogInfo.cmsKeyTypeName = "广告类型";
            catalogInfo.cmsContentName = "广告正文";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "community_ad_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 9;
            catalogInfo.preContents = "<commonFileImage src=\"noimage.png\">广告内容";
            catalogInfo.showSelectType = false;
            catalogInfo.showEditButton = true;
            catalogInfo.mustImg = false;
            catalogInfo.showPublish = true;
            catalogInfo.tiptext = "社区广告是ProKF为合作物业公司提供的一项增值服务，物业公司可承接广告业务，并发布到ProKFAPP中赚取利润；" +
                    "社区广告的投放范围为您所在的所有社区居民，由物业管理人进行发布。";
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("ershou")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "发布二手物品";
            catalogInfo.cmsTitle = "物品名称";
            catalogInfo.cmsTypeName = "类型";
            catalogInfo.cmsKeyTypeName = "物品类型";
            catalogInfo.cmsContentName = "物品描述";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "seller_product_keyword_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 12;
            catalogInfo.preContents = "<commonFileImage src=\"noimage.png\">物品描述";
            // Second-hand items combine a type selector, a map selector and a price field, which
            // no other catalog here turns on all together.
            catalogInfo.showSelectType = true;
            catalogInfo.showEditButton = true;
            catalogInfo.showSelectGis = true;
            catalogInfo.mustImg = false;
            catalogInfo.showPublish = true;
            catalogInfo.showPrice = true;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        } else if (catalog.equalsIgnoreCase("news")) {
            CmsCatalogInfo catalogInfo = new CmsCatalogInfo();
            catalogInfo.windowTitle = "发布新闻";
            catalogInfo.cmsTitle = "标题";
            catalogInfo.cmsTypeName = "类型";
            catalogInfo.cmsKeyTypeName = "类型";
            catalogInfo.cmsContentName = "新闻详情";
            catalogInfo.cmsTypeServerAddress = SysConfig.mainServerAddress;
            catalogInfo.cmsTopKeyTypeId = "rebellion_type";
            catalogInfo.isSingleSelectType = false;
            catalogInfo.relationType = 5;
            catalogInfo.showPublish = false;
            catalogInfo.showSelectType = false;
            catalogInfo.icon = R.drawable.newsicon;
            cmsCatalogInfoMap.put(catalog, catalogInfo);
            return catalogInfo;
        }
        // Reached only for keys that match none of the branches; nothing is cached for them, so
        // each later call checks every branch again.
        return null;
    }
}
