/*
 * Lets the user build a rich-text snippet from spans and return it as HTML. initData parses the
 * incoming HTML into the editor, and each toolbar button goes through openInfoDialog to
 * CommWordsInfoDialog. The dialog calls onConfirm back, which adds a link, image, video link or
 * colour span at the current selection. insertType is the only state shared between the click and
 * that callback, so the callback always acts on the type of the dialog opened last. Saving turns
 * the spans back into HTML with Html.toHtml and returns it as the activity result.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CommWordsInfoDialog;
import com.mobile.pro.prokf.dialog.LinkInfoListener;
import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 编辑常用语的富文本：可插入链接、图片、视频地址和设置文字颜色。
 * 传入的 extra "content" 为原有 HTML（新建时没有），保存时以 HTML 放在 extra "content" 中返回。
 */
public class RichEditActivity extends BaseActivity implements LinkInfoListener {

    private EditText et_content;
    /** 正在插入的内容类型，同 CommWordsInfoDialog：1 链接，2 图片，3 视频，4 颜色 */
    private int insertType;

    /** 图片在编辑框中用占位图显示，保存时仍输出原地址 */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The source string is ignored, so every image in loaded HTML shows the same 48dp
            // placeholder, while fromHtml keeps the src on the ImageSpan for toHtml to write back.
            return getImagePlaceholder();
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_rich_edit);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.me4));
        tv_right.setText(getResources().getString(R.string.save));
        String content = getIntent().getStringExtra("content");
        // Without the extra the editor starts empty. fromHtml gets no tag handler, so tags Html
        // does not handle keep only their text.
        if (content != null) {
            et_content.setText(Html.fromHtml(content, imageGetter, null));
        }
    }

    @Override
    public void initListener() {
        // Each toolbar button routes to onClick, which maps the view id to a dialog type.
        findViewById(R.id.tv_link).setOnClickListener(this);
        findViewById(R.id.tv_image).setOnClickListener(this);
        findViewById(R.id.tv_video).setOnClickListener(this);
        findViewById(R.id.tv_color).setOnClickListener(this);
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_right:
                // trim only removes characters up to U+0020, so a snippet holding just an inserted
                // image (U+FFFC) still counts as non-empty and can be saved.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    showToast(getResources().getString(R.string.notnull));
                    return;
                }
                Intent data = new Intent();
                data.putExtra("content", Html.toHtml(et_content.getText()));
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_link:
                openInfoDialog(1, "插入链接");
                break;
            case R.id.tv_image:
                openInfoDialog(2, "插入图片");
                break;
            case R.id.tv_video:
                openInfoDialog(3, "插入视频");
                break;
            case R.id.tv_color:
                // A bare cursor has nothing to colour, so the dialog is not opened and insertType
                // keeps its old value.
                if (et_content.getSelectionStart() == et_content.getSelectionEnd()) {
                    showToast("请先选中文字");
                    return;
                }
                openInfoDialog(4, "文字颜色");
                break;
            default:
                break;
        }
    }

    private void openInfoDialog(int type, String title) {
        // Stored for onConfirm, which runs later from the dialog and receives no type argument.
        insertType = type;
        CommWordsInfoDialog dialog = new CommWordsInfoDialog();
        dialog.setDialogType(type);
        dialog.setDialogTitle(title);
        dialog.setLinkInfoListener(this);
        dialog.show(getSupportFragmentManager(), "commWordsInfoDialog");
    }

    /**
     * 链接、图片、视频插入到光标处（替换选中文字），颜色用于选中的文字
     */
    @Override
    public void onConfirm(String linkTitle, String linkUrl, String colorValue) {
        Editable text = et_content.getText();
        // getSelectionStart and getSelectionEnd can return -1 and can come in either order. For
        // example, a backward drag from 8 to 3 gives start 3 and end 8, and -1 is clamped to 0.
        int start = Math.max(0, Math.min(et_content.getSelectionStart(), et_content.getSelectionEnd()));
        int end = Math.max(0, Math.max(et_content.getSelectionStart(), et_content.getSelectionEnd()));
        switch (insertType) {
            case 1:
                insert(text, start, end, linkTitle, new URLSpan(linkUrl));
                break;
            case 2:
                // U+FFFC is the object replacement character that Html writes out as <img>.
                insert(text, start, end, "\uFFFC", new ImageSpan(getImagePlaceholder(), linkUrl));
                break;
            case 3:
                // The video is stored as a link whose visible text is a fixed label, so it saves
                // as an ordinary anchor.
                insert(text, start, end, "[视频]", new URLSpan(linkUrl));
                break;
            case 4:
                // colorValue must be a string that Color.parseColor accepts, such as "#FF0000".
                // The span is exclusive at both ends, so text typed at its edges is not coloured.
                text.setSpan(new ForegroundColorSpan(Color.parseColor(colorValue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling leaves the text and insertType unchanged.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Replaces the selection, spans the new text and puts the cursor after it. With start 3, end 7
     * and "[视频]" (4 chars), the span covers 3..7 and the cursor lands at 7. With an empty
     * selection, start equals end and nothing is removed.
     */
    private void insert(Editable text, int start, int end, String insertText, Object span) {
        text.replace(start, end, insertText);
        text.setSpan(span, start, start + insertText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_content.setSelection(start + insertText.length());
    }

    private Drawable getImagePlaceholder() {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_photo);
        // Bounds must be set because an ImageSpan measures and draws its drawable by its bounds;
        // without them the image would take no space.
        int size = DrawInfo.dip2px(this, 48);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
