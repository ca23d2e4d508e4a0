/*
 * Binds chat records to list rows. getLayoutId picks a sent or received layout from each record's
 * media type and from isSend, and convert fills that row. convert shows the time header, wires the
 * popup menu, clicks and the avatar, and then renders the body for text, image, audio, video, text
 * or big emoji, location, file or news content, which it parses from the record's JSON message
 * with Gson. User actions go to a MessageClickListener set by the host, or open PhotoShowActivity,
 * WorkSheetServiceActivity or ChatActivity directly. The host can look up the percent TextViews
 * that convert registers for file rows through getTextView, to update upload or download progress.
 */
package com.mobile.pro.prokf.adpter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.PhotoShowActivity;
import com.mobile.pro.prokf.activity.WorkSheetServiceActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.AudioBean;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.FileBean;
import com.mobile.pro.prokf.bean.ImageBean;
import com.mobile.pro.prokf.bean.LocationBean;
import com.mobile.pro.prokf.bean.NewsBean;
import com.mobile.pro.prokf.bean.TextBean;
import com.mobile.pro.prokf.bean.VideoBean;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.PopupList;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.HtmlUtil;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.Util;
import com.mobile.pro.prokf.utils.VoiicePlayer;
import com.garrotix.biz.service.bean.Customer;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.wcy.htmltext.HtmlImageLoader;
import me.wcy.htmltext.HtmlText;
import me.wcy.htmltext.OnTagClickListener;

/**
 * Row views are recycled by the list, so convert sets each visibility, listener and image it
 * relies on every time it runs. It never assumes a fresh layout.
 */
public class MessageAdapter extends EasyLVAdapter<ChatRecord> {
    /**
     * Avatar source for the other party in one-to-one chats. An empty value or the literal text
     * "null" makes sender types 1 and 4 fall back to the visitor icons.
     */
    private String headImg = "";
    private MessageClickListener messageClickListener;
    /**
     * Maps fileId concatenated with the row position to that row's progress TextView. Case 6 of
     * convert fills it and getTextView reads it.
     */
    private HashMap<String, TextView> hashMap = new HashMap<>();
    /**
     * Menu labels picked in convert: the copy-and-delete pair for media types 0 and 4, and delete
     * only for the rest.
     */
    private List<String> menus;
    private String[] menuAll = new String[2];
    private String[] menuOne = new String[1];
    /**
     * Switches isSend between matching the current agent id (group) and not matching toUserId
     * (one-to-one). In a group it also turns on the sender name and per-sender avatar URLs.
     */
    private boolean isgroup;
    private String toUserId;
    /**
     * When false, convert attaches no long-press popup menu to any row.
     */
    private boolean showPopu = true;

    /**
     * Labels are read from string resources once. The popup handler later compares the chosen
     * label with the same resources, so both sides must use the copy and delete strings.
     */
    public MessageAdapter(Context context, List<ChatRecord> datas, boolean isgroup, String toUserId) {
        super(context, datas);
        this.isgroup = isgroup;
        this.toUserId = toUserId;
        menuAll[0] = mContext.getResources().getString(R.string.copy);
        menuAll[1] = mContext.getResources().getString(R.string.delete);
        menuOne[0] = mContext.getResources().getString(R.string.delete);
        // Worked example with sys_width 1080 and density 3: with = 540 - 159 = 381 and fullWidth =
        // 1080 - 318 = 762. fullWidth is about twice with.
        with = (int) (DrawInfo.sys_width / 2 - 53 * DrawInfo.density);
        fullWidth = (int) (DrawInfo.sys_width - 106 * DrawInfo.density);
    }

    @Override
    public int getLayoutId(int viewType, ChatRecord bean) {
        // Each media type maps to a receive or send layout pair chosen by isSend. Type 4 also
        // depends on the parsed TextBean.
        if (bean.getMediaType() == 0) {
            if (!isSend(bean)) {
                return R.layout.message_item_txt_recive;
            } else {
                return R.layout.message_item_txt_send;
            }
        } else if (bean.getMediaType() == 1) {
            if (!isSend(bean)) {
                return R.layout.message_item_image_recive;
            } else {
                return R.layout.message_item_image_send;
            }
        } else if (bean.getMediaType() == 2) {
            if (!isSend(bean)) {
                return R.layout.message_item_audio_recive;
            } else {
                return R.layout.message_item_audio_send;
            }
        } else if (bean.getMediaType() == 3) {
            if (!isSend(bean)) {
                return R.layout.message_item_video_recive;
            } else {
                return R.layout.message_item_video_send;
            }
        } else if (bean.getMediaType() == 4) {
            // Type 4 is JSON. If it fails to parse or yields null, the row falls back to the plain
            // text layouts, so malformed content still gets a layout with tv_msg_content.
            TextBean tb = null;
            try {
                tb = new Gson().fromJson(bean.getMessage(), TextBean.class);
            } catch (Exception e) {
            }

            if (tb != null) {
                if (tb.isgif()) {
                    if (!isSend(bean)) {
                        return R.layout.message_item_bigemoji_recive;
                    } else {
                        return R.layout.message_item_bigemoji_send;
                    }
                } else {
                    if (!isSend(bean)) {
                        return R.layout.message_item_txt_recive;
                    } else {
                        return R.layout.message_item_txt_send;
                    }
                }
            } else {
                if (!isSend(bean)) {
                    return R.layout.message_item_txt_recive;
                } else {
                    return R.layout.message_item_txt_send;
                }
            }
        } else if (bean.getMediaType() == 5) {
            if (!isSend(bean)) {
                return R.layout.message_item_location_recive;
            } else {
                return R.layout.message_item_location_send;
            }
        } else if (bean.getMediaType() == 6) {
            if (!isSend(bean)) {
                return R.layout.message_item_file_recive;
            } else {
                return R.layout.message_item_file_send;
            }
        } else if (bean.getMediaType() == 10) {//图文
            if (!isSend(bean)) {
                return R.layout.message_item_news_recive;
            } else {
                return R.layout.message_item_news_send;
            }
        }
        // Unknown media types return -1 and no layout is chosen for them here.
        return -1;
    }

    @Override
    public void convert(final EasyLVHolder easyLVHolder, final int position, final ChatRecord chatRecord) {
        Date curDate = new Date();
        // The time header shows only when this record is more than 60000 ms (one minute) after the
        // previous one. For example, a gap of 59 s hides it and a gap of 61 s shows it. The first
        // row always shows it.
        if (position - 1 >= 0) {
            ChatRecord lastRecord = getData(position - 1);
            long duration = chatRecord.getCreateTime().getTime() - lastRecord.getCreateTime().getTime();
            if (duration > 60000) {
                easyLVHolder.setText(R.id.tv_mesage_time, DateUtil.getTimestampString(chatRecord.getCreateTime()));
                easyLVHolder.setVisible(R.id.tv_mesage_time, true);
            } else {
                easyLVHolder.setVisible(R.id.tv_mesage_time, false);
            }
        } else {
            easyLVHolder.setText(R.id.tv_mesage_time, DateUtil.getTimestampString(chatRecord.getCreateTime()));
            easyLVHolder.setVisible(R.id.tv_mesage_time, true);
        }
        FrameLayout fl_content = easyLVHolder.getView(R.id.fl_mesg_content);
        // Audio rows get their click listener in case 2 instead. That listener also hides the
        // unplayed marker.
        if (chatRecord.getMediaType() != 2) {
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageClickListener != null)
                        messageClickListener.msgItemClick(chatRecord, v, position);
                }
            });
        }

        // Layouts without tv_msg_content (image, audio, video, location, file, news) anchor the
        // popup menu on the content frame.
        View ltv = easyLVHolder.getView(R.id.tv_msg_content);
        if (null == ltv) {
            ltv = fl_content;
        }
        if (ltv != null && showPopu) {
            if (chatRecord.getMediaType() == 4 || chatRecord.getMediaType() == 0) {
                menus = Arrays.asList(menuAll);
            } else
                menus = Arrays.asList(menuOne);
            // PopupList gets two callbacks. The first handles a chosen menu entry and the second
            // forwards a plain click to msgItemClick, so tapping still works once the popup is
            // attached.
            PopupList.addPopWindow(mContext, ltv, position, menus, new PopupList.OnPopupListClickListener() {
                @Override
                public void onPopupListClick(View v, int position1, int index) {
                    // An index past the current menu list is ignored rather than risking an
                    // out-of-range get.
                    if (index >= menus.size())
                        return;
                    String str = menus.get(index);
                    // The entry is identified by its label text, not its index, so the same
                    // handler works for both the one-entry and the two-entry menus.
                    if (str.equals(mContext.getString(R.string.copy))) {
                        String mMsgContent = null;
                        if (chatRecord.getMediaType() == 0) {
                            // Text messages are HTML, so only the extracted plain text is copied.
                            // Type 4 copies the TextBean content. Nothing is copied when parsing
                            // fails and mMsgContent stays null.
                            mMsgContent = HtmlUtil.getTextFromHtml(chatRecord.getMessage());
                        } else if (chatRecord.getMediaType() == 4) {
                            try {
                                TextBean copyBean = new Gson().fromJson(chatRecord.getMessage(), TextBean.class);
                                if (copyBean != null)
                                    mMsgContent = copyBean.getContent();
                            } catch (Exception e) {
                            }
                        }
                        if (mMsgContent != null) {
                            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("text", mMsgContent));
                        }
                    } else if (str.equals(mContext.getString(R.string.delete))) {
                        if (messageClickListener != null)
                            messageClickListener.msgDelete(chatRecord);
                    }
                }
            }, new PopupList.OnClickListener() {
                @Override
                public void onClick(View v, int popupPosition) {
                    if (messageClickListener != null)
                        messageClickListener.msgItemClick(chatRecord, v, position);
                }
            });
        }
        // The head click goes to the listener for every row, sent or received, with the record and
        // position.
        easyLVHolder.setOnClickListener(R.id.iv_message_head_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageClickListener != null)
                    messageClickListener.headClick(chatRecord, v, position);
            }
        });
        final ImageView iv_head = easyLVHolder.getView(R.id.iv_message_head);
        // Only sent rows have a resend button and progress bar, and they show the current agent's
        // avatar.
        if (isSend(chatRecord)) {
            easyLVHolder.setOnClickListener(R.id.resendbutton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageClickListener != null)
                        messageClickListener.resendClick(chatRecord, easyLVHolder);
                }
            });
            // A record still marked sending shows the spinner only while it is younger than 20
            // minutes (1,200,000 ms). After that it is treated as stalled.
            if (chatRecord.isSending() && (curDate.getTime() - chatRecord.getCreateTime().getTime()) < 20 * 60 * 1000) {
                easyLVHolder.setVisible(R.id.progress_bar, true);
                easyLVHolder.setVisible(R.id.resendbutton, false);
            } else {
                easyLVHolder.setVisible(R.id.progress_bar, false);
                // Resend appears for a failed send, or for a record still sending after more than
                // 1,200,000 ms. At exactly 1,200,000 ms neither comparison holds, so both the
                // spinner and the resend button stay hidden.
                if (chatRecord.isSendErr() || (chatRecord.isSending() && (curDate.getTime() - chatRecord.getCreateTime().getTime()) > 20 * 60 * 1000)) {
                    easyLVHolder.setVisible(R.id.resendbutton, true);
                } else
                    easyLVHolder.setVisible(R.id.resendbutton, false);
            }

            // The agent avatar URL is httpAdd, a slash, then headImg. Without a current agent the
            // default head is drawn.
            if (SysConfig.curAgent != null) {
                Glide.with(mContext).load(SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg()).asBitmap()
                        .transform(new CycleTransform(mContext)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(iv_head);
            } else {
                Glide.with(mContext).load(R.drawable.default_head).asBitmap()
                        .transform(new CycleTransform(mContext)).into(iv_head);
            }

        } else {
            // In group chats each received message shows its creator's name, and its avatar comes
            // from the sender's server getHeadIcon endpoint keyed by creatorId.
            if (isgroup) {
                easyLVHolder.setVisible(R.id.tv_name, true).setText(R.id.tv_name, chatRecord.getCreatorName());
                Glide.with(mContext).load(chatRecord.getSenderServerAddress() + "/getHeadIcon?userId=" + chatRecord.getCreatorId()).asBitmap()
                        .transform(new CycleTransform(mContext)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(iv_head);
            } else {
                // Sender types 1 and 4 use headImg when set. Otherwise the visitor icon shows, in
                // its online or offline version according to customerOnline.
                if (chatRecord.getSenderType() == 1 || chatRecord.getSenderType() == 4) {
                    easyLVHolder.setVisible(R.id.tv_name, false);
                    if (TextUtils.isEmpty(headImg) || headImg.equals("null")) {
                        if (customerOnline)
                            Glide.with(mContext).load(R.drawable.visitor).asBitmap()
                                    .transform(new CycleTransform(mContext)).placeholder(R.drawable.visitor).error(R.drawable.visitor).into(iv_head);
                        else
                            Glide.with(mContext).load(R.drawable.visitor_offline).asBitmap()
                                    .transform(new CycleTransform(mContext)).placeholder(R.drawable.visitor_offline).error(R.drawable.visitor_offline).into(iv_head);
                    } else
                        Glide.with(mContext).load(headImg).asBitmap()
                                .transform(new CycleTransform(mContext)).placeholder(R.drawable.visitor).error(R.drawable.visitor).into(iv_head);
                } else {
                    easyLVHolder.setVisible(R.id.tv_name, false);
                    // All other sender types load headImg with the default head as placeholder and
                    // error image.
                    Glide.with(mContext).load(headImg).asBitmap()
                            .transform(new CycleTransform(mContext)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(iv_head);
                }
            }
        }
        // Each case finds only the views of the layout getLayoutId chose for the same media type.
        // The two methods must stay in step, or getView returns views from the wrong layout.
        switch (chatRecord.getMediaType()) {
            case 0:
                final TextView tv_msg_content = easyLVHolder.getView(R.id.tv_msg_content);

                final TextView tv_trans_msg_content = easyLVHolder.getView(R.id.tv_trans_msg_content);
                tv_msg_content.setMovementMethod(LinkMovementMethod.getInstance());
                tv_trans_msg_content.setMovementMethod(LinkMovementMethod.getInstance());
                // The raw message is set first, and HtmlText then renders the parsed HTML into the
                // same view.
                tv_msg_content.setText(chatRecord.getMessage());
                // Inline images are fetched through Glide as bitmaps and handed to the HtmlText
                // callback on success or failure. With no default or error drawable, a max width
                // of 0 and fitWidth false, the loader leaves sizing to HtmlText.
                HtmlText.from(chatRecord.getMessage()).setImageLoader(new HtmlImageLoader() {
                    @Override
                    public void loadImage(String url, final Callback callback) {
                        Glide.with(mContext)
                                .load(url)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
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
                        return null;
                    }

                    @Override
                    public Drawable getErrorDrawable() {
                        return null;
                    }

                    @Override
                    public int getMaxWidth() {
                        return 0;
                    }

                    @Override
                    public boolean fitWidth() {
                        return false;
                    }
                }).setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onImageClick(Context context, List<String> urlList, int position) {
                        Intent intent = new Intent(mContext, PhotoShowActivity.class);
                        ArrayList<String> mImgUrls = new ArrayList<>();
                        for (String str : urlList) {
                            mImgUrls.add(str);
                        }
                        intent.putStringArrayListExtra("imsgurls", mImgUrls);
                        intent.putExtra("currentImgIndex", position);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onLinkClick(Context context, String url) {
                        Intent intent = new Intent(mContext, WorkSheetServiceActivity.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                }).into(tv_msg_content);
                // The rendered text is run through the emoticon filter after HtmlText, so emoticon
                // handling works on the final spans.
                StringUtil.spannableEmoticonFilter(tv_msg_content, tv_msg_content.getText());

                // The translation is rendered the same way as the message. When the translation is
                // empty the view is hidden explicitly, because a recycled row may still show an
                // earlier translation.
                if (!TextUtils.isEmpty(chatRecord.getTranslateText())) {
                    tv_trans_msg_content.setVisibility(View.VISIBLE);
                    HtmlText.from(chatRecord.getTranslateText()).setImageLoader(new HtmlImageLoader() {
                        @Override
                        public void loadImage(String url, final Callback callback) {
                            Glide.with(mContext)
                                    .load(url)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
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
                            return null;
                        }

                        @Override
                        public Drawable getErrorDrawable() {
                            return null;
                        }

                        @Override
                        public int getMaxWidth() {
                            return 0;
                        }

                        @Override
                        public boolean fitWidth() {
                            return false;
                        }
                    }).setOnTagClickListener(new OnTagClickListener() {
                        @Override
                        public void onImageClick(Context context, List<String> urlList, int position) {
                            Intent intent = new Intent(mContext, PhotoShowActivity.class);
                            ArrayList<String> mImgUrls = new ArrayList<>();
                            for (String str : urlList) {
                                mImgUrls.add(str);
                            }
                            intent.putStringArrayListExtra("imsgurls", mImgUrls);
                            intent.putExtra("currentImgIndex", position);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onLinkClick(Context context, String url) {
                            Intent intent = new Intent(mContext, WorkSheetServiceActivity.class);
                            intent.putExtra("url", url);
                            mContext.startActivity(intent);
                        }
                    }).into(tv_trans_msg_content);
                    StringUtil.spannableEmoticonFilter(tv_trans_msg_content, tv_trans_msg_content.getText());
                } else {
                    tv_trans_msg_content.setVisibility(View.GONE);
                }
                break;
            case 1:
                final ImageView iv_image_content = easyLVHolder.getView(R.id.iv_image_content);
                // Image dimensions come from the JSON. Missing or non-positive sizes default to
                // with, and each side is capped at 800 before scaling.
                try {
                    ImageBean gson = new Gson().fromJson(chatRecord.getMessage(), ImageBean.class);
                    int height = gson.getHeight();
                    int width = gson.getWidth();
                    if (height <= 0)
                        height = with;
                    if (width <= 0)
                        width = with;
                    if (height > 800)
                        height = 800;
                    if (width > 800)
                        width = 800;
                    // The longer side is shrunk to with, keeping the aspect ratio. For example,
                    // with = 381 and an 800×400 image gives 381×190. An image no larger than with
                    // on its long side keeps its own size.
                    if (width > height) {
                        if (width > with) {
                            // The same size goes to the view's layout params and to Glide
                            // override, so the bitmap is decoded at display size and
                            // center-cropped to fill the view.
                            iv_image_content.setLayoutParams(new FrameLayout.LayoutParams(with, with * height / width));
                            Glide.with(mContext).load(gson.getUrl()).asBitmap()
                                    .placeholder(R.drawable.round_place_holder).override(with, with * height / width).centerCrop().into(iv_image_content);
                        } else {
                            iv_image_content.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                            Glide.with(mContext).load(gson.getUrl()).asBitmap()
                                    .placeholder(R.drawable.round_place_holder).override(width, height).centerCrop().into(iv_image_content);
                        }
                    } else {
                        if (height > with) {
                            iv_image_content.setLayoutParams(new FrameLayout.LayoutParams(with * width / height, with));
                            Glide.with(mContext).load(gson.getUrl()).asBitmap()
                                    .placeholder(R.drawable.round_place_holder).override(with * width / height, with).centerCrop().into(iv_image_content);
                        } else {
                            iv_image_content.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                            Glide.with(mContext).load(gson.getUrl()).asBitmap()
                                    .placeholder(R.drawable.round_place_holder).override(width, height).centerCrop().into(iv_image_content);
                        }
                    }
                } catch (Exception e) {
                    // On a parse failure the row still takes a with × with square with the
                    // placeholder background, so the list keeps a stable height.
                    e.printStackTrace();
                    iv_image_content.setLayoutParams(new FrameLayout.LayoutParams(with, with));
                    iv_image_content.setBackgroundResource(R.drawable.round_place_holder);
                }
                break;
            case 2:
                ImageView iv_image_audio = easyLVHolder.getView(R.id.iv_image_audio);
                final ImageView audioIcon = iv_image_audio;

                final View playstatusicon = easyLVHolder.getView(R.id.playstatusicon);
                // The unplayed marker shows only on received clips whose played flag is not "1".
                // The comparison ignores case.
                playstatusicon.setVisibility((!isSend(chatRecord) && !chatRecord.getPlayed().equalsIgnoreCase("1")) ? View.VISIBLE : View.GONE);
                // The click hides the marker immediately and only when a listener is set. The
                // persisted played state is left to the listener.
                fl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageClickListener != null) {
                            messageClickListener.msgAudioClick(chatRecord, audioIcon);
                            playstatusicon.setVisibility(View.GONE);
                        }
                    }
                });
                try {
                    AudioBean gson = new Gson().fromJson(chatRecord.getMessage(), AudioBean.class);
                    // Bubble width grows with clip length: (seconds - 1 + 64) × density. For
                    // example, 10 s at density 2 gives (9 + 64) × 2 = 146 px. The result is capped
                    // at with.
                    int length = (int) (((gson.getLegnth() - 1) + 64) * DrawInfo.density);
                    if (length >= with)
                        fl_content.setLayoutParams(new LinearLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT));
                    else
                        fl_content.setLayoutParams(new LinearLayout.LayoutParams(length, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Duration text is hidden while the clip is still sending. Otherwise it shows
                    // as seconds followed by a double-quote mark, for example 10".
                    if (chatRecord.isSending())
                        easyLVHolder.setVisible(R.id.tv_audio_length, false);
                    else {
                        easyLVHolder.setText(R.id.tv_audio_length, gson.getLegnth() + "\"" + "");
                        easyLVHolder.setVisible(R.id.tv_audio_length, true);
                    }

                    VoiicePlayer soundmgr = VoiicePlayer.getInstance(mContext);
                    // If VoiicePlayer is playing this record's id, the animated drawable is set
                    // and started, so a redrawn or recycled row keeps animating. Any other state
                    // gets the static icon. A failed cast or parse lands in the catch below.
                    if (soundmgr.getMsgId() != null && soundmgr.getMsgId().equals(chatRecord.getId()) && soundmgr.isPlaying()) {
                        if (isSend(chatRecord))
                            audioIcon.setImageResource(R.drawable.rc_an_voice_sent);
                        else
                            audioIcon.setImageResource(R.drawable.rc_an_voice_receive);
                        AnimationDrawable drawable = (AnimationDrawable) audioIcon.getDrawable();
                        drawable.start();
                    } else {
                        if (isSend(chatRecord))
                            audioIcon.setImageResource(R.drawable.rc_ic_voice_sent);
                        else
                            audioIcon.setImageResource(R.drawable.rc_ic_voice_receive);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                JZVideoPlayerStandard jzVideoPlayerStandard = easyLVHolder.getView(R.id.video_player);
                // The player is full width and half the screen width tall. For example, sys_width
                // 1080 gives a 540 px high player.
                jzVideoPlayerStandard.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawInfo.sys_width / 2));
                try {
                    VideoBean gson = new Gson().fromJson(chatRecord.getMessage(), VideoBean.class);
                    // A local file is used when its path is non-empty and the file exists,
                    // otherwise the remote path. Glide loads the thumbnail from the same source,
                    // sized sys_width × sys_width/2.
                    if (!TextUtils.isEmpty(gson.getLocalpath()) && new File(gson.getLocalpath()).exists()) {
                        jzVideoPlayerStandard.setUp(gson.getLocalpath(), 1);
                        Glide.with(mContext).load(gson.getLocalpath()).asBitmap().override(DrawInfo.sys_width, DrawInfo.sys_width / 2).into(jzVideoPlayerStandard.thumbImageView);
                    } else {
                        jzVideoPlayerStandard.setUp(gson.getRemotepath(), 1);
                        Glide.with(mContext).load(gson.getRemotepath()).asBitmap().override(DrawInfo.sys_width, DrawInfo.sys_width / 2).into(jzVideoPlayerStandard.thumbImageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                String emojicontext;
                try {
                    TextBean textBean = new Gson().fromJson(chatRecord.getMessage(), TextBean.class);
                    String translateText = textBean.getTranslateContent();
                    if (textBean.isgif()) {
                        final ImageView iv_image_content1 = easyLVHolder.getView(R.id.iv_image_content);
                        // Big emoji are drawn in a square one third of the screen width, for
                        // example 360 px when sys_width is 1080.
                        iv_image_content1.setLayoutParams(new FrameLayout.LayoutParams(DrawInfo.sys_width / 3, DrawInfo.sys_width / 3));
                        emojicontext = textBean.getContent();
                        EmojiIcon emojiIcon = EmojiDataUtils.getInstance(mContext).getBigIcon(emojicontext);
                        if (emojiIcon != null)
                            Glide.with(mContext).load(emojiIcon.getBig_icon_id()).asGif().placeholder(R.mipmap.default_bigemoji).into(iv_image_content1);
                        else {
                            // An unknown emoji name clears any pending Glide load and the
                            // drawable, so a recycled row does not show a previous emoji.
                            Glide.clear(iv_image_content1);
                            iv_image_content1.setImageDrawable(null);
                        }
                    } else {
                        final TextView tv_msg_content2 = easyLVHolder.getView(R.id.tv_msg_content);
                        final TextView tv_trade_content = easyLVHolder.getView(R.id.tv_trans_msg_content);
                        emojicontext = textBean.getContent();
                        // Content that starts with this fixed prefix is shown as a notice. Its
                        // translation view is hidden, and no emoticon or link handling runs on it.
                        if (emojicontext.startsWith("我为您转接")) {
                            tv_trade_content.setVisibility(View.GONE);
                            // Worked example: for content P,name:Bob followed by the marker and
                            // 42, s[0] is P,name:Bob. After the commas are removed it is shown as
                            // Pname:Bob, clientId becomes 42 and cname becomes Bob. Without the
                            // marker, clientId stays empty and no link is added.
                            String[] s = emojicontext.split("客户ID:");
                            if (s.length > 0) {
                                emojicontext = s[0].replace(",", "");
                                tv_msg_content2.setText(emojicontext);
                                if (!isSend(chatRecord)) {
                                    String clientId = "";
                                    String cname = "";
                                    if (s.length > 1) {
                                        clientId = s[1];
                                    }
                                    // The name is taken only when the comma-stripped text holds
                                    // exactly one colon. Otherwise cname stays empty.
                                    String[] cnames = emojicontext.split(":");
                                    if (cnames.length == 2)
                                        cname = cnames[1];
                                    SpannableStringBuilder builder = new SpannableStringBuilder(emojicontext);
                                    if (!clientId.isEmpty()) {
                                        final String cid = clientId;
                                        final String name = cname;
                                        builder.append("点击查看");
                                        // The span covers builder.length() - 4 to the end, which
                                        // is exactly the four characters appended just before.
                                        builder.setSpan(new ClickableSpan() {
                                            @Override
                                            public void onClick(View view) {
                                                // The click casts mContext to BaseActivity, finishes
                                                // it, and opens ChatActivity with a CustomerItem
                                                // holding the client id and name. This path needs
                                                // the adapter to be built with a BaseActivity
                                                // context.
                                                CustomerItem customerItem = new CustomerItem();
                                                customerItem.setClientId(cid);
                                                Customer customer = new Customer();
                                                customer.setCustomerName(name);
                                                customerItem.setCustomer(customer);
                                                ((BaseActivity) mContext).finish();
                                                Intent intent = new Intent(mContext, ChatActivity.class);
                                                intent.putExtra("key_chat_object", (Serializable) customerItem);
                                                ((BaseActivity) mContext).goActivity(intent);
                                            }
                                        }, builder.length() - 4, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    }
                                    tv_msg_content2.setText(builder);
                                    tv_msg_content2.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                            }
                        } else {
                            // Ordinary type-4 text gets emoticon spans first. interceptHyperLink
                            // then reads the spans that result and reroutes http and https links.
                            StringUtil.spannableEmoticonFilter(tv_msg_content2, emojicontext);
                            interceptHyperLink(mContext, tv_msg_content2);
                            if (!TextUtils.isEmpty(translateText)) {
                                tv_trade_content.setVisibility(View.VISIBLE);
                                StringUtil.spannableEmoticonFilter(tv_trade_content, translateText);
                            } else {
                                tv_trade_content.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // The location card uses fixed raw-pixel sizes: a 600 px wide frame and a 600×300
                // map image. This matches the size requested in the static map URL and the Glide
                // override.
                fl_content.setLayoutParams(new LinearLayout.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
                final ImageView imageView = easyLVHolder.getView(R.id.iv_image_content);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(600, 300));
                try {
                    LocationBean gson = new Gson().fromJson(chatRecord.getMessage(), LocationBean.class);
                    easyLVHolder.setText(R.id.tv_location_name, gson.getName());
                    easyLVHolder.setText(R.id.tv_location_address, gson.getAddress());
                    // The map is requested only when both latitude and longitude are non-zero. If
                    // either is 0, the placeholder shows.
                    if (gson.getLat() != 0 && gson.getLng() != 0) {
                        String url = "http://apis.map.qq.com/ws/staticmap/v2/?center=" + gson.getLat() + "," + gson.getLng() + "&zoom=14&scale=2&size=600*300&maptype=roadmap&key=YOUR_MAP_KEY";
                        Glide.with(mContext).load(url).asBitmap().placeholder(R.drawable.round_place_holder).override(600, 300).into(imageView);
                    } else
                        imageView.setImageResource(R.drawable.round_place_holder);
                } catch (Exception e) {
                    e.printStackTrace();
                    imageView.setImageResource(R.drawable.round_place_holder);
                }
                break;
            case 6:
                FileBean fileBean = null;
                try {
                    fileBean = new Gson().fromJson(chatRecord.getMessage(), FileBean.class);

                    easyLVHolder.setText(R.id.tv_file_name, fileBean.getFileName());
                    // The length arrives as a string. If it parses as a long it is shown through
                    // Util.getFileSizeString; otherwise the raw string is kept.
                    String fileLength = fileBean.getFileLength();
                    try {
                        fileLength = Util.getFileSizeString(Long.parseLong(fileLength));
                    } catch (Exception e) {
                    }
                    easyLVHolder.setText(R.id.tv_file_size, fileLength);
                    final TextView tv_percent = easyLVHolder.getView(R.id.tv_percent);
                    // The percent view is tagged with the record id so code holding the view can
                    // tell which record it belongs to.
                    tv_percent.setTag(chatRecord.getId());
                    // The key is plain string concatenation. For example, file id f1 at position 3
                    // becomes f13, and getTextView must be called with the same id and position.
                    hashMap.put(fileBean.getId() + position, tv_percent);
                    if (isSend(chatRecord)) {
                        // A percentage shows only strictly between 0 and 100. At 0, at 100 or
                        // outside that range the text is cleared.
                        if (chatRecord.getUpProgress() > 0 && chatRecord.getUpProgress() < 100)
                            tv_percent.setText(chatRecord.getUpProgress() + "%");
                        else
                            tv_percent.setText("");
                    } else {
                        if (chatRecord.getDownProgress() > 0 && chatRecord.getDownProgress() < 100)
                            tv_percent.setText(chatRecord.getDownProgress() + "%");
                        else
                            tv_percent.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    NewsBean newsBean = new GsonBuilder().create().fromJson(chatRecord.getMessage(), NewsBean.class);
                    TextView tv_title = easyLVHolder.getView(R.id.tv_title);
                    tv_title.setText(newsBean.getTitle());
                    ImageView ivpic = easyLVHolder.getView(R.id.iv_pic);
                    TextView tv_price = easyLVHolder.getView(R.id.tv_Price);
                    if (!TextUtils.isEmpty(newsBean.getPicurl())) {
                        ivpic.setVisibility(View.VISIBLE);
                        // The news picture is 16:9 of fullWidth. For example, 762 × 9 / 16 = 428
                        // with integer division.
                        ivpic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fullWidth * 9 / 16));
                        Glide.with(mContext).load(newsBean.getPicurl()).asBitmap().placeholder(R.drawable.round_place_holder).centerCrop().into(ivpic);
                    } else
                        ivpic.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(newsBean.getPrice())) {
                        tv_price.setVisibility(View.VISIBLE);
                        tv_price.setText(newsBean.getPrice());
                    } else
                        tv_price.setVisibility(View.GONE);

                    TextView tv_content = easyLVHolder.getView(R.id.tv_content);
                    tv_content.setText(newsBean.getDescription());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Makes http and https links in the view's current text open WorkSheetServiceActivity instead
     * of their default handler. Other link schemes keep their original URLSpan, and text that is
     * not Spannable is left as it is.
     */
    private void interceptHyperLink(Context context, TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable s = (Spannable) textView.getText();
            // An empty span array returns early, so text without links is not re-set.
            URLSpan[] spans = s.getSpans(0, end, URLSpan.class);

            if (spans.length == 0) return;

            SpannableStringBuilder ssc = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : spans) {
                String url = urlSpan.getURL();
                if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                    CustomUrlSpan clickURLSpan = new CustomUrlSpan(context, url);
                    ssc.removeSpan(urlSpan);
                    // Start and end are read from the original Spannable s, because ssc is a
                    // separate copy whose span was just removed.
                    ssc.setSpan(clickURLSpan, s.getSpanStart(urlSpan), s.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(ssc);
        }
    }

    /**
     * In groups a record is sent when its creatorId equals the current agent id, compared with
     * case. One-to-one, any record whose creatorId is not toUserId, ignoring case, counts as sent.
     */
    private boolean isSend(ChatRecord imChatMessage) {
        if (isgroup) {
            return imChatMessage.getCreatorId().equals(SysConfig.curAgent.getAgentId());
        } else
            return !imChatMessage.getCreatorId().equalsIgnoreCase(this.toUserId);
    }

    public void setMessageClickListener(MessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * Only used for sender types 1 and 4 when headImg is empty, to pick the online or offline
     * visitor icon. The list must be redrawn for a change to show.
     */
    private boolean customerOnline = false;

    public void setCustomerOnline(boolean onLine) {
        this.customerOnline = onLine;
    }

    /**
     * Returns the progress view registered by case 6 of convert for this file id and position, or
     * null if that row has not been bound.
     */
    public TextView getTextView(String fileId, int position) {
        return hashMap.get(fileId + position);
    }

    public void setShowPopu(boolean showPopu) {
        this.showPopu = showPopu;
    }

    /**
     * Replaces http and https URLSpans in interceptHyperLink. A tap opens WorkSheetServiceActivity
     * with the URL as extra url, using the context it was built with.
     */
    public class CustomUrlSpan extends ClickableSpan {
        private String url;
        private Context context;

        public CustomUrlSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, WorkSheetServiceActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Set in the constructor. It is the maximum image side, the default size for images without
     * dimensions, the cap on audio bubble width and the size of the fallback image square.
     */
    private int with;
    private int fullWidth;

    /**
     * Callbacks the host implements. convert checks that the listener is non-null before each call
     * and passes the record, plus the view or holder that raised the event.
     */
    public interface MessageClickListener {
        void headClick(ChatRecord chatRecord, View v, int position);

        void resendClick(ChatRecord chatRecord, EasyLVHolder holder);

        void msgDelete(ChatRecord chatRecord);

        void msgAudioClick(ChatRecord chatRecord, View v);

        boolean msgItemLongClick(ChatRecord chatRecord, View v, int position);

        void msgItemClick(ChatRecord chatRecord, View v, int position);
    }
}
