/*
 * Builds a horizontal input bar in code: an emoji icon, an EmoticonsEditText that takes the
 * remaining width, a hidden add icon and a send label. The bar only sends text after initClick
 * registers this view as the send label's click listener. onClick then passes the text to the
 * InputListener and clears the box. Callers reach the icons and the edit box through the getters
 * to attach their own behaviour.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 机器人聊天、评论用的文字输入栏：表情按钮、输入框、更多按钮（默认隐藏）和发送按钮。
 */
public class RobotChatInputView extends LinearLayout implements View.OnClickListener {

    private ImageView iv_emoji;
    private EmoticonsEditText et_input;
    private ImageView iv_input_more;
    private TextView tv_send_msg;
    private InputListener inputListener;
    private Handler handler;

    public RobotChatInputView(Context context) {
        super(context);
        initView(context);
    }

    public RobotChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RobotChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = DrawInfo.dip2px(context, 6);
        setPadding(padding, padding, padding, padding);
        int iconSize = DrawInfo.dip2px(context, 32);

        iv_emoji = new ImageView(context);
        iv_emoji.setImageResource(R.mipmap.emoji_0x1f604);
        addView(iv_emoji, new LayoutParams(iconSize, iconSize));

        et_input = new EmoticonsEditText(context);
        // A fixed resource id, so other code can find the box with findViewById.
        et_input.setId(R.id.et_input);
        et_input.setMaxLines(4);
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 对文本框中输入的进行过滤
        et_input.addEmoticonFilter(new EmojiFilter());
        // Zero width with weight 1 lets the input take all the width left after the fixed-size
        // icons and the send label.
        LayoutParams inputParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        inputParams.setMargins(padding, 0, padding, 0);
        addView(et_input, inputParams);

        iv_input_more = new ImageView(context);
        iv_input_more.setImageResource(R.drawable.addicon);
        // Hidden by default; callers can show it through getIv_input_more.
        iv_input_more.setVisibility(View.GONE);
        LayoutParams moreParams = new LayoutParams(iconSize, iconSize);
        moreParams.setMargins(0, 0, padding, 0);
        addView(iv_input_more, moreParams);

        tv_send_msg = new TextView(context);
        tv_send_msg.setText(R.string.send);
        tv_send_msg.setTextColor(Color.WHITE);
        tv_send_msg.setGravity(Gravity.CENTER);
        tv_send_msg.setBackgroundResource(R.color.title_bar_bg);
        tv_send_msg.setPadding(padding * 2, padding, padding * 2, padding);
        addView(tv_send_msg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public ImageView getIv_emoji() {
        return iv_emoji;
    }

    public ImageView getIv_input_more() {
        return iv_input_more;
    }

    public EditText getEt_input() {
        return et_input;
    }

    /**
     * 设置发送按钮的点击事件
     */
    public void initClick() {
        // Until this is called, tapping the send label does nothing.
        tv_send_msg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 发送后清空输入框，内容是否为空由监听者判断
        if (inputListener != null) {
            // Without a listener the click does nothing and the typed text is kept. With one, the
            // text is cleared right after it is handed over.
            inputListener.sendTxtMsg(et_input.getText().toString());
            et_input.setText("");
        }
    }

    /**
     * Receives the raw text of the input box each time send is tapped.
     */
    public interface InputListener {
        void sendTxtMsg(String str);
    }
}
