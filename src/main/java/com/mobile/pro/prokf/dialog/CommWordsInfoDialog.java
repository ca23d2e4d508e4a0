/*
 * Collects input for inserting a link, image, video or color and hands it back through callbacks.
 * The caller sets the title and a type from 1 to 4 before the view is built. onCreateView then
 * inflates the layout, shows only the rows that type needs, and wires a text watcher that previews
 * the typed color as the user edits it; the preset swatches write into the same color field. On
 * submit, handleSubmit validates the fields for the current type, dismisses the dialog and passes
 * title, URL and color to the LinkInfoListener, then notifies the DialogListener.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;

public class CommWordsInfoDialog extends DialogFragment implements
        View.OnClickListener{

    private TextView tv_title;
    private Button button_submit;
    private Button button_canel;
    /**
     * Used as the title when setDialogTitle is not called before the view is built.
     */
    private String dialogTitle = "\u63d2\u5165\u94fe\u63a5";
    private DialogListener dialogListener;

    // 链接信息监听器
    private LinkInfoListener linkInfoListener;
    // 视图组件
    private View layout_link_title;
    private View divider_title;
    private View layout_link_url;
    private View divider_url;
    private View layout_color;
    private View divider_color;
    private EditText et_link_title;
    private EditText et_link_url;
    private EditText et_color_value;
    private View color_preview;
    private TextView tv_link_url_label;

    // 当前选中的颜色值
    private String currentColorValue = "#000000"; // 默认黑色

    // 1 链接，2 图片，3 视频，4 颜色
    private int dialogType = 1;

    /**
     * Preset swatches; each click goes through onClick to setColorValue with a fixed hex value.
     */
    private View color_black, color_red, color_blue, color_green,
            color_yellow, color_purple, color_orange;


    /**
     * The title is read only in onCreateView, so this must be called before the dialog is shown to
     * take effect.
     */
    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }

    /**
     * Chooses which rows setupViewsByType shows and which fields handleSubmit checks. The layout
     * only follows it if it is set before onCreateView, but handleSubmit reads it at submit time.
     */
    public void setDialogType(int type) {
        dialogType = type;
    }

    // 设置链接信息监听器
    public void setLinkInfoListener(LinkInfoListener listener) {
        this.linkInfoListener = listener;
    }

    public LinkInfoListener getLinkInfoListener(){
        return linkInfoListener;
    }

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the BottomDialog theme without a title bar; setStyle must run before the dialog
        // is created, hence onCreate.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to the full screen width, with a height that wraps the content.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Reached only when the dialog is cancelled by back press or a touch outside. The cancel
     * button calls dismiss(), which does not pass through here, so LinkInfoListener.onCancel is
     * not called in that case.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.onCancel(this);
        }
        // 通知链接信息监听器取消
        if (linkInfoListener != null) {
            linkInfoListener.onCancel();
        }
    }

    /**
     * Runs on every way the dialog closes, including submit, the cancel button and a cancellation,
     * so onClose is reported in each of them.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onClose(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // requestWindowFeature must run before the dialog's content is set, which is why it
        // happens here before the view is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchors the window to the bottom of the screen at full width.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        View view = inflater.inflate(R.layout.dialog_link_info, container);
        // initViews must run before the two setup calls below, which read the fields it assigns.
        initViews(view);

        if(tv_title != null){
            tv_title.setText(dialogTitle);
        }

        // 设置可见性
        setupViewsByType();
        // 设置颜色值输入框的监听
        setupColorValueListener();
        return view;
    }

    /**
     * Looks up every view and registers this fragment as the click listener for both buttons and
     * all seven swatches; onClick tells them apart by id.
     */
    private void initViews(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        tv_link_url_label = view.findViewById(R.id.tv_link_url_label);
        button_submit = view.findViewById(R.id.button_submit);
        button_submit.setOnClickListener(this);
        button_canel = view.findViewById(R.id.button_canel);
        button_canel.setOnClickListener(this);

        // 初始化视图组件
        layout_link_title = view.findViewById(R.id.layout_link_title);
        divider_title = view.findViewById(R.id.divider_title);
        layout_link_url = view.findViewById(R.id.layout_link_url);
        divider_url = view.findViewById(R.id.divider_url);
        layout_color = view.findViewById(R.id.layout_color);
        divider_color = view.findViewById(R.id.divider_color);
        et_link_title = view.findViewById(R.id.et_link_title);
        et_link_url = view.findViewById(R.id.et_link_url);
        et_color_value = view.findViewById(R.id.et_color_value);
        color_preview = view.findViewById(R.id.color_preview);
        color_black = view.findViewById(R.id.color_black);
        color_black.setOnClickListener(this);
        color_red = view.findViewById(R.id.color_red);
        color_red.setOnClickListener(this);
        color_blue = view.findViewById(R.id.color_blue);
        color_blue.setOnClickListener(this);
        color_green = view.findViewById(R.id.color_green);
        color_green.setOnClickListener(this);
        color_yellow = view.findViewById(R.id.color_yellow);
        color_yellow.setOnClickListener(this);
        color_purple = view.findViewById(R.id.color_purple);
        color_purple.setOnClickListener(this);
        color_orange = view.findViewById(R.id.color_orange);
        color_orange.setOnClickListener(this);
    }

    // 根据对话框类型设置视图可见性
    private void setupViewsByType() {
        // 默认隐藏所有非共用视图
        if (layout_link_title != null) layout_link_title.setVisibility(View.GONE);
        if (divider_title != null) divider_title.setVisibility(View.GONE);
        if (layout_link_url != null) layout_link_url.setVisibility(View.GONE);
        if (divider_url != null) divider_url.setVisibility(View.GONE);
        if (layout_color != null) layout_color.setVisibility(View.GONE);
        if (divider_color != null) divider_color.setVisibility(View.GONE);

        // 根据类型显示/隐藏相应的视图
        switch (dialogType) {
            // Type 1 keeps the URL label from the layout and only sets the hint, while types 2 and
            // 3 also replace the label text. A type outside 1 to 4 matches no case, so every row
            // stays hidden after the reset above.
            case 1:
                // 插入链接：显示链接标题和链接URL
                if (layout_link_title != null) layout_link_title.setVisibility(View.VISIBLE);
                if (divider_title != null) divider_title.setVisibility(View.VISIBLE);
                if (layout_link_url != null) {
                    layout_link_url.setVisibility(View.VISIBLE);
                    if (et_link_url != null) {
                        et_link_url.setHint("\u8bf7\u8f93\u5165\u94fe\u63a5\u5730\u5740");
                    }
                }
                if (divider_url != null) divider_url.setVisibility(View.VISIBLE);
                break;

            case 2:
                // 插入图片：只显示链接URL
                if (layout_link_url != null) {
                    layout_link_url.setVisibility(View.VISIBLE);
                    if (tv_link_url_label != null) {
                        tv_link_url_label.setText("\u56fe\u7247\u5730\u5740");
                    }
                    if (et_link_url != null) {
                        et_link_url.setHint("\u8bf7\u8f93\u5165\u56fe\u7247\u94fe\u63a5\u5730\u5740");
                    }
                }
                if (divider_url != null) divider_url.setVisibility(View.VISIBLE);
                break;

            case 3:
                // 插入视频：只显示链接URL
                if (layout_link_url != null) {
                    layout_link_url.setVisibility(View.VISIBLE);
                    if (tv_link_url_label != null) {
                        tv_link_url_label.setText("\u89c6\u9891\u5730\u5740");
                    }
                    if (et_link_url != null) {
                        et_link_url.setHint("\u8bf7\u8f93\u5165\u89c6\u9891\u94fe\u63a5\u5730\u5740");
                    }
                }
                if (divider_url != null) divider_url.setVisibility(View.VISIBLE);
                break;

            case 4:
                // 插入颜色：只显示颜色值输入
                if (layout_color != null) layout_color.setVisibility(View.VISIBLE);
                if (divider_color != null) divider_color.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 设置颜色值输入框监听
    private void setupColorValueListener() {
        // The watcher runs on every edit, including the setText calls made by setColorValue.
        et_color_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed first. An empty field previews black but leaves
                // currentColorValue unchanged.
                String colorValue = s.toString().trim();
                if (colorValue.isEmpty()) {
                    // 空值，预览显示为黑色
                    updateColorPreview("#000000");
                } else {
                    // Both branches rely on Color.parseColor throwing IllegalArgumentException for
                    // bad input. A value without '#' is prefixed, so typing FF0000 previews and
                    // stores #FF0000 while the field still shows FF0000.
                    try {
                        // 如果已经以 # 开头，直接使用
                        if (colorValue.startsWith("#")) {
                            // 验证颜色值格式
                            Color.parseColor(colorValue);
                            // 颜色有效，更新预览和 currentColorValue
                            currentColorValue = colorValue;
                            updateColorPreview(colorValue);
                        } else {
                            // 没有 # 号，尝试添加 # 号后解析
                            String test = "#" + colorValue;
                            Color.parseColor(test);
                            // 颜色有效，更新预览和 currentColorValue
                            currentColorValue = test;
                            updateColorPreview(test);
                            // 注意：这里不修改输入框内容，留给用户自己输入
                        }
                    } catch (IllegalArgumentException e) {
                        // 颜色值格式错误，不更新预览，也不更新 currentColorValue
                        // 保持上一个有效的颜色值
                    }
                }
            }
        });
    }

    /**
     * 验证颜色值是否有效
     */
    private boolean isValidColor(String colorValue) {
        // Null or empty input fails at once. This check needs the leading '#': for example FF0000
        // fails here, while #FF0000 passes if parseColor also accepts it.
        if (colorValue == null || colorValue.isEmpty()) {
            return false;
        }

        // 检查是否以#开头
        if (!colorValue.startsWith("#")) {
            return false;
        }

        // 检查长度是否正确 (#RRGGBB 或 #RGB)
        String hex = colorValue.substring(1);
        // Checks the length of the part after '#'. For #FF0000 it is 6 and the check continues,
        // while an eight-character #AARRGGBB value is rejected here before parsing.
        if (hex.length() != 6 && hex.length() != 3) {
            return false;
        }

        // 尝试解析颜色值
        try {
            Color.parseColor(colorValue);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }


    // 更新颜色预览
    private void updateColorPreview(String colorValue) {
        // Parse errors are swallowed, so an invalid value leaves the last preview color in place.
        try {
            int color = Color.parseColor(colorValue);
            color_preview.setBackgroundColor(color);
        } catch (IllegalArgumentException e) {
            // 颜色值格式错误，不更新预览
        }
    }

    // 设置颜色为预设值
    private void setColorValue(String colorValue) {
        // setText below also fires the text watcher, which parses the value again and sets the
        // same currentColorValue and preview.
        currentColorValue = colorValue;
        et_color_value.setText(colorValue);
        updateColorPreview(colorValue);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. The two buttons close or submit, and each swatch writes its fixed
        // hex value into the color field, e.g. the orange swatch sets #FFA500.
        switch (view.getId()) {
            case R.id.button_canel:
                // dismiss() closes without a cancellation, so only onDismiss and
                // DialogListener.onClose run.
                dismiss();
                break;
            case R.id.button_submit:
                handleSubmit();
                break;
            // 处理颜色选择点击事件
            case R.id.color_black:
                setColorValue("#000000");
                break;
            case R.id.color_red:
                setColorValue("#FF0000");
                break;
            case R.id.color_blue:
                setColorValue("#0000FF");
                break;
            case R.id.color_green:
                setColorValue("#00FF00");
                break;
            case R.id.color_yellow:
                setColorValue("#FFFF00");
                break;
            case R.id.color_purple:
                setColorValue("#FF00FF");
                break;
            case R.id.color_orange:
                setColorValue("#FFA500");
                break;
        }
    }

    /**
     * Returns early when a field the current type needs is empty or invalid, leaving the dialog
     * open with a toast.
     */
    private void handleSubmit() {
        String linkTitle = "";
        String linkUrl = "";
        // Defaults sent to the listener for fields the chosen type does not use: an empty title
        // and URL, and black for the color except in the default branch, which clears it.
        String colorValue = "#000000";

        // 根据类型获取相应的值
        switch (dialogType) {
            // Links need both a title and a URL. The title is checked first, so with both empty
            // only its toast is shown.
            case 1:
                // 插入链接
                linkTitle = et_link_title != null ? et_link_title.getText().toString().trim() : "";
                linkUrl = et_link_url != null ? et_link_url.getText().toString().trim() : "";

                if (linkTitle.isEmpty()) {
                    showToast("\u8bf7\u8f93\u5165\u94fe\u63a5\u6807\u9898");
                    return;
                }
                if (linkUrl.isEmpty()) {
                    showToast("\u8bf7\u8f93\u5165\u94fe\u63a5\u5730\u5740");
                    return;
                }
                break;

            // Images and videos need only the URL; the title is sent empty.
            case 2:
                // 插入图片
                linkUrl = et_link_url != null ? et_link_url.getText().toString().trim() : "";
                if (linkUrl.isEmpty()) {
                    showToast("\u8bf7\u8f93\u5165\u56fe\u7247\u94fe\u63a5\u5730\u5740");
                    return;
                }
                linkTitle = "";
                break;

            case 3:
                // 插入视频
                linkUrl = et_link_url != null ? et_link_url.getText().toString().trim() : "";
                if (linkUrl.isEmpty()) {
                    showToast("\u8bf7\u8f93\u5165\u89c6\u9891\u94fe\u63a5\u5730\u5740");
                    return;
                }
                linkTitle = "";
                break;

            // The submitted color comes from the field text and must pass isValidColor, so typing
            // #FF0000 sends #FF0000 and typing FF0000 shows the toast.
            case 4:
                // 直接从输入框获取
                colorValue = et_color_value != null ? et_color_value.getText().toString().trim() : "";
                // 验证颜色值格式
                if (!isValidColor(colorValue)) {
                    showToast("\u8bf7\u8f93\u5165\u6709\u6548\u7684\u989c\u8272\u503c\uff08\u683c\u5f0f\uff1a#RRGGBB\uff09");
                    return;
                }
                // 确保颜色值以 # 开头
                if (!colorValue.startsWith("#")) {
                    colorValue = "#" + colorValue;
                }
                linkTitle = "";
                linkUrl = "";
                break;

            // Any other type sends empty strings for all three values.
            default:
                colorValue = "";
                break;
        }

        // The dialog closes before the callbacks run; validation failures above return before
        // reaching this point.
        dismiss();

        // 触发回调
        if (linkInfoListener != null) {
            // LinkInfoListener receives the values first, then DialogListener gets the fragment
            // itself.
            linkInfoListener.onConfirm(linkTitle, linkUrl, colorValue);
        }
        if (dialogListener != null) {
            dialogListener.onConfirm(this);
        }
    }

    // 显示 Toast
    private void showToast(String message) {
        // getActivity() is null once the fragment is detached, and the toast is then
        // dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
