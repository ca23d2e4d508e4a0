/*
 * Provides an editable list of rich-content items, each either a text box or an image slot, built
 * from a tagged content string and written back to one. initData parses the starting string into
 * items and holders. onClick inserts, deletes and picks images for items, and onActivityResult
 * records the picked file on the holder chosen in onClick. saveCmsImage uploads pending images one
 * at a time through the remote file service, using mHandler to move each result back to the
 * fragment's thread. getEditerContents rebuilds the string from the children of the layout in
 * their current order, so uploads should finish before it is called.
 */
package com.mobile.pro.prokf.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.interfaces.UploadListener;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.CommonFile;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.yuyh.library.imgsel.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CmsEditerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read in initView and initData, so this and showTopEditButton must be set before the view is
     * built; false hides the top buttons and each parsed item's rightbutton.
     */
    private boolean showEditButton = true;
    private boolean showTopEditButton = true;
    /**
     * When true, mHandler discards upload results and stops the chain; saveCmsImage resets it to
     * false on every call.
     */
    private boolean exitUpload = false;
    private LinearLayout cmscontent;
    /**
     * One holder per item view; createCmscontentItimView adds to it and the delete case removes
     * from it, keeping it matched to the children of cmscontent so findHolder can resolve each
     * child.
     */
    private List<Holder> holderList = new ArrayList<Holder>();
    /**
     * Passed to the image picker and checked in onActivityResult so only that picker's result is
     * handled.
     */
    private static final int HEADIMG_REQUEST_CODE = 1081;
    private String relationId;
    private int relationType;
    private String cmsContents;
    /**
     * Holder whose image was last tapped; onActivityResult writes the picked file into it.
     */
    private Holder curHolder;
    private View topAddTextButton;
    private View topAddImageButton;
    private View topbuttoncontainer;
    private UploadListener uploadListener;

    /**
     * Guards against starting a second upload chain while one is in progress; cleared when the
     * chain completes, fails or is abandoned.
     */
    private boolean isUploading = false;
    private String serverAddress;
    
    public boolean isShowEditButton() {
        return showEditButton;
    }
    
    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }
    
    public boolean isShowTopEditButton() {
        return showTopEditButton;
    }
    
    public void setShowTopEditButton(boolean showTopEditButton) {
        this.showTopEditButton = showTopEditButton;
    }
    
    public boolean isExitUpload() {
        return exitUpload;
    }
    
    public void setExitUpload(boolean exitUpload) {
        this.exitUpload = exitUpload;
    }
    
    public String getRelationId() {
        return this.relationId;
    }
    
    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }
    
    public int getRelationType() {
        return this.relationType;
    }
    
    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }
    
    public String getCmsContents() {
        return cmsContents;
    }
    
    public void setCmsContents(String cmsContents) {
        this.cmsContents = cmsContents;
        
    }
    
    public UploadListener getUploadListener() {
        return this.uploadListener;
    }
    
    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }
    
    public String getServerAddress() {
        return this.serverAddress;
    }
    
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }
    
    @Override protected void initView(View view) {
        cmscontent = (LinearLayout)view.findViewById(R.id.cmscontent);
        topAddTextButton = view.findViewById(R.id.topAddTextButton);
        topAddImageButton = view.findViewById(R.id.topAddImageButton);
        
        topbuttoncontainer = view.findViewById(R.id.topbuttoncontainer);
        // The top container is hidden if either flag is false, so both must be true for the top
        // add buttons to show.
        if (!showEditButton || !showTopEditButton) {
            topbuttoncontainer.setVisibility(View.GONE);
        }
    }
    
    @Override protected void initListener() {
        topAddTextButton.setOnClickListener(this);
        topAddImageButton.setOnClickListener(this);
    }
    
    @Override protected void initData(Bundle savedInstanceState) {
        Holder holder;
        // Null or empty content gives a fresh editor with one empty text item followed by one
        // empty image item; a non-empty string that parses to no items gives no items at all.
        if (cmsContents != null && !cmsContents.equalsIgnoreCase("")) {
            List<Map<String, String>> contentsList = CmsUtil.analyzeCms(cmsContents);
            if (contentsList.size() > 0) {
                // Each parsed map is read by the keys "type", "result", "saveFileName" and "src";
                // a type that is neither text nor image adds nothing.
                for (Map<String, String> item : contentsList) {
                    if (item.get("type").equalsIgnoreCase("text")) {
                        holder = createCmscontentItimView(0);
                        StringUtil.spannableEmoticonFilter(holder.itemtext, item.get("result"));
                        cmscontent.addView(holder.itemContainer);
                        if (!showEditButton) {
                            holder.rightbutton.setVisibility(View.GONE);
                        }
                    } else if (item.get("type").equalsIgnoreCase("image")) {
                        holder = createCmscontentItimView(1);
                        cmscontent.addView(holder.itemContainer);
                        // Only a real saved name becomes imageSaveName and is loaded from its src;
                        // for "noimage.png" the slot keeps no save name, so it is dropped from
                        // output and from validate.
                        if (!item.get("saveFileName").equalsIgnoreCase("noimage.png")) {
                            holder.imageSaveName = item.get("saveFileName");
                            Glide.with(getActivity())
                                .load(item.get("src"))
                                .asBitmap()
                                .placeholder(R.drawable.roominfo_add_btn)
                                .error(R.drawable.roominfo_add_btn)
                                .into(holder.itemimage);
                        }
                        if (!showEditButton) {
                            holder.rightbutton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            holder = createCmscontentItimView(0);
            cmscontent.addView(holder.itemContainer);
            holder = createCmscontentItimView(1);
            cmscontent.addView(holder.itemContainer);
        }
    }
    
    /**
     * Returns true as soon as any text item has at least one character (untrimmed, so spaces
     * count) or any image item has a saved or pending file; an empty holder list returns false.
     */
    public boolean validate() {
        for (Holder holder : holderList) {
            if (holder.type == 0) {
                if (holder.itemtext.getText().toString().length() > 0) {
                    return true;
                }
            } else {
                if (holder.imageSaveName != null || holder.imageFileName != null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Walks the layout's children in on-screen order. Example: text "hi", image saved as "x.png",
     * text "bye" gives "hi<commontext><commonFileImage src=\"ADDR/getCommonFile/x.png\">bye",
     * where ADDR is serverAddress.
     */
    public String getEditerContents() {
        int childcount = cmscontent.getChildCount();
        View chilrenItemView;
        String result = "";
        String lineSeparator = "";
        for (int i = 0; i < childcount; i++) {
            chilrenItemView = cmscontent.getChildAt(i);
            lineSeparator = "";
            if (i < childcount - 1) {
                cmscontent.getChildAt(i + 1);
                // every text item except the last one is followed by a separator
                if (findHolder(chilrenItemView).type == 0) {
                    lineSeparator = "<commontext>";
                }
            }
            Holder holder = findHolder(chilrenItemView);
            if (holder.type == 0) {
                result = result + holder.itemtext.getText().toString().trim() + lineSeparator;
            } else {
                // An image that is picked but not yet uploaded has no save name and adds nothing;
                // a re-picked image still emits its old save name until the upload replaces it.
                if (holder.imageSaveName != null) {
                    result = result + "<commonFileImage src=\"" + serverAddress + "/getCommonFile/" + holder.imageSaveName + "\">";
                }
            }
        }
        return result.trim();
    }
    
    /**
     * Matches by view identity, not equality; returns null for a view that has no holder.
     */
    private Holder findHolder(View v) {
        for (Holder h : holderList) {
            if (h.itemContainer == v) {
                return h;
            }
        }
        return null;
    }
    
    public void saveCmsImage() {
        // If a chain is already running, clearing exitUpload only lets it carry on rather than
        // starting a second one.
        if (isUploading) {
            exitUpload = false;
        } else {
            isUploading = true;
            exitUpload = false;
            uploadImg();
        }
    }
    
    /**
     * Save names of server images the user deleted or replaced, without duplicates; passed to both
     * listener callbacks.
     */
    private List<String> deleteImages = new ArrayList<String>();
    
    /**
     * Uploads one pending image per call. mHandler calls it again after each success, so pending
     * holders are handled in holderList order. Example: with A and B pending, A uploads, A's file
     * name is cleared, the next call picks B, and the call after that finds none and reports
     * completion.
     */
    private void uploadImg() {
        
        Holder holder = null;
        for (Holder h : holderList) {
            if (h.imageFileName != null) {
                holder = h;
                break;
            }
        }
        if (holder == null) {
            isUploading = false;
            if (uploadListener != null) {
                // The listener runs on a new thread, so it must not touch views directly.
                new Thread() {
                    public void run() {
                        uploadListener.onUploadCompleted(CmsEditerFragment.this, deleteImages);
                    }
                }.start();
            }
        } else {
            
            byte[] imgBytes = FileUtils.getFileOutputBytes(holder.imageFilePath);
            
            final Holder cHolder = holder;
            // Sends the file name, raw bytes and the relation id and type to the remote
            // "commonFileManager.saveCommonFile"; both callbacks only post messages, so holders
            // are changed on the handler's thread.
            JavaRemoteUtils.getFriendRemoteObject(serverAddress)
                .callRemoteMethod("commonFileManager",
                    "saveCommonFile",
                    new ICallRemoteJavaResponder() {
                        @Override public void onResult(Object result) {
                            CommonFile cf = (CommonFile)result;
                            Map map = new HashMap();
                            map.put("commonFile", cf);
                            map.put("holder", cHolder);
                            Message msg = Message.obtain();
                            msg.what = 10;
                            msg.obj = map;
                            mHandler.sendMessage(msg);
                        }
    
                        // Any status callback is treated as failure (message 11).
                        @Override public void onStatus(Object result) {
                            Message msg = Message.obtain();
                            msg.what = 11;
                            msg.obj = cHolder;
                            mHandler.sendMessage(msg);
                        }
                    },
                    holder.imageFileName,
                    imgBytes,
                    relationId,
                    relationType);
        }
    }
    
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment; message 10 carries a success map and 11 an upload failure.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // While exitUpload is set, every result is dropped, so the upload chain stops and
            // neither listener callback fires. isUploading is cleared so a later saveCmsImage can
            // start again.
            if (exitUpload) {
                isUploading = false;
                return;
            }
            switch (msg.what) {
                case 10:
                    Map map = (Map)msg.obj;
                    Holder holder = (Holder)map.get("holder");
                    
                    CommonFile cf = (CommonFile)map.get("commonFile");
                    // Storing the server name and clearing the local file name marks the holder as
                    // uploaded, so the next uploadImg call skips it.
                    holder.imageSaveName = cf.getSaveFileName();
                    holder.imageFileName = null;
                    uploadImg();
                    break;
                case 11:
                    isUploading = false;
                    if (uploadListener != null) {
                        new Thread() {
                            public void run() {
                                uploadListener.onUploadError(CmsEditerFragment.this, deleteImages);
                            }
                        }.start();
                    }
                    break;
            }
        }
    };
    
    
    /**
     * Adapter the image picker uses to draw its thumbnails, delegating to Glide.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
    
    /**
     * Every item button shares this listener; the case is chosen by view id, and the matching
     * holder is then found by comparing view references.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topAddTextButton:
                Holder holder = createCmscontentItimView(0);
                // The top buttons always insert at position 0.
                cmscontent.addView(holder.itemContainer, 0);
                break;
            case R.id.topAddImageButton:
                holder = createCmscontentItimView(1);
                cmscontent.addView(holder.itemContainer, 0);
                break;
            case R.id.additemtextbutton:
                for (Holder h : holderList) {
                    if (h.additemtextbutton == v) {
                        // The item's current position is read from its parent so the new item
                        // lands directly after it, even after earlier inserts or deletes.
                        int index = ((ViewGroup)h.itemContainer.getParent()).indexOfChild(h.itemContainer);
                        holder = createCmscontentItimView(0);
                        cmscontent.addView(holder.itemContainer, index + 1);
                        break;
                    }
                }
                break;
            case R.id.additemimagebutton:
                for (Holder h : holderList) {
                    if (h.additemimagebutton == v) {
                        int index = ((ViewGroup)h.itemContainer.getParent()).indexOfChild(h.itemContainer);
                        holder = createCmscontentItimView(1);
                        cmscontent.addView(holder.itemContainer, index + 1);
                        break;
                    }
                }
                break;
            case R.id.deleteitembutton:
                for (Holder h : holderList) {
                    if (h.deleteitembutton == v) {
                        // The loop breaks right after the removal; continuing to iterate the list
                        // it is changing would throw ConcurrentModificationException.
                        holderList.remove(h);
                        ((ViewGroup)h.itemContainer.getParent()).removeView(h.itemContainer);
                        // Only images already on the server are recorded for deletion; a picked
                        // but unuploaded image leaves no trace.
                        if (h.imageSaveName != null && !deleteImages.contains(h.imageSaveName)) {
                            deleteImages.add(h.imageSaveName);
                        }
                        break;
                    }
                }
                break;
            case R.id.itemimage:
                ImgSelConfig config = new ImgSelConfig.Builder(loader).multiSelect(false)
                    .btnBgColor(Color.WHITE)
                    .btnTextColor(ContextCompat.getColor(getContext(), R.color.title_color))
                    .statusBarColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg))
                    .backResId(R.drawable.back_selector)
                    .title("选择图片")
                    .titleColor(Color.WHITE).titleBgColor(ContextCompat.getColor(getContext(),
                        R.color.title_bar_bg)).needCrop(true)
                    // 第一个是否显示相机
                    .needCamera(true).maxNum(1)
                    .build();
                
                
                // curHolder must be set before the picker opens, because onActivityResult relies
                // on it to know which slot receives the file.
                for (Holder h : holderList) {
                    if (h.itemimage == v) {
                        curHolder = h;
                        break;
                    }
                }
                ImgSelActivity.startActivity(CmsEditerFragment.this, config, HEADIMG_REQUEST_CODE);
                break;
        }
    }
    
    /**
     * Inflates an item with no parent and registers its holder, but does not attach the view;
     * callers must add holder.itemContainer to cmscontent themselves. Type 0 shows the text box
     * and any other type shows the image slot.
     */
    private Holder createCmscontentItimView(int type) {
        Holder holder = new Holder();
        holder.type = type;
        ViewGroup view = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.cms_content_item, null);
        holder.itemContainer = view;
        holder.rightbutton = view.findViewById(R.id.rightbutton);
        
        holder.deleteitembutton = view.findViewById(R.id.deleteitembutton);
        holder.deleteitembutton.setOnClickListener(this);
        holder.additemtextbutton = view.findViewById(R.id.additemtextbutton);
        holder.additemtextbutton.setOnClickListener(this);
        holder.additemimagebutton = view.findViewById(R.id.additemimagebutton);
        holder.additemimagebutton.setOnClickListener(this);
        
        holder.itemtext = (EditText)view.findViewById(R.id.itemtext);
        holder.itemimage = (ImageView)view.findViewById(R.id.itemimage);
        holder.itemimage.setOnClickListener(this);
        
        if (type == 0) {
            
            holder.itemtext.setVisibility(View.VISIBLE);
            holder.itemimage.setVisibility(View.GONE);
        } else {
            holder.itemimage.setVisibility(View.VISIBLE);
            holder.itemtext.setVisibility(View.GONE);
        }
        
        holderList.add(holder);
        return holder;
    }
    
    /**
     * Only the first returned path is used, since the picker allows a single selection.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HEADIMG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("result");
            if (pathList != null && pathList.size() > 0) {
                String path = pathList.get(0);
                File imageFile = new File(path);
                // A non-null imageFileName marks the image as pending for the next upload; the old
                // save name stays until that upload replaces it.
                curHolder.imageFileName = imageFile.getName();
                curHolder.imageFilePath = path;
                // The replaced server image is queued for deletion, once only.
                if (curHolder.imageSaveName != null) {
                    if (!deleteImages.contains(curHolder.imageSaveName)) {
                        deleteImages.add(curHolder.imageSaveName);
                    }
                }
                Glide.with(getActivity())
                    .load(path)
                    .asBitmap()
                    .placeholder(R.drawable.roominfo_add_btn)
                    .error(R.drawable.roominfo_add_btn)
                    .into(curHolder.itemimage);
            }
        }
    }
    
    @Override protected int setView() {
        return R.layout.cms_editer_fragment;
    }
    
    /**
     * Per-item state: type 0 is text and 1 is image; imageSaveName is the server-side name and
     * imageFileName with imageFilePath describe a locally picked file waiting to upload.
     */
    private class Holder {
        int type;
        ViewGroup itemContainer;
        View rightbutton;
        View deleteitembutton;
        View additemtextbutton;
        View additemimagebutton;
        EditText itemtext;
        ImageView itemimage;
        String imageSaveName;
        String imageFileName;
        String imageFilePath;
    }
}
