/*
 * Builds the chat input bar from a layout and switches it between a text field and a
 * hold-to-record button. Typing changes which side buttons show. The translate button replaces the
 * text with a translation while a dots animation runs. The send button and record touches are
 * forwarded to an InputListener. The constructors only find the child views, so initClick must be
 * called afterwards to attach the listeners. The listener may be set before or after that, because
 * each use checks it for null.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.TranslateUtil;

/**
 * 聊天窗口文字输入 自定义输入框
 *
 */

public class ChatInputView extends LinearLayout implements View.OnClickListener {

    private ImageView iv_input_audio;
    private RelativeLayout rl_input;
    private EmoticonsEditText et_input;
    private ImageView iv_extend;
    private ImageView iv_trans;
    private ImageView iv_emoji;
    private TextView tv_send_msg;
    private Context mcontext;
    private TextView tv_record;
    private InputListener inputListener;
    private TranslatingDotsView dotsView;
    /**
     * True while a translation request is pending, so a second tap during that time is ignored;
     * both callbacks clear it.
     */
    private boolean isTranslate = false;
    private Handler handler;

    public ChatInputView(Context context) {
        super(context);
        initView(context);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }


    /**
     * Shared by all three constructors, so the child references exist however the view is created.
     */
    private void initView(Context context) {

        this.mcontext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.input_menu_layout, this, true);
        iv_input_audio = (ImageView) view.findViewById(R.id.iv_input_audio);
        dotsView = (TranslatingDotsView) view.findViewById(R.id.anim_dots);
        iv_trans = (ImageView) view.findViewById(R.id.iv_input_trans);
        iv_extend = (ImageView) view.findViewById(R.id.iv_extend);
        iv_emoji = (ImageView) view.findViewById(R.id.iv_emoji);
        rl_input = (RelativeLayout) view.findViewById(R.id.rl_input);
        tv_send_msg = (TextView) view.findViewById(R.id.tv_send_msg);
        tv_record = (TextView) view.findViewById(R.id.tv_record);
        et_input = (EmoticonsEditText) view.findViewById(R.id.et_input);
        // 对文本框中输入的进行过滤
        et_input.addEmoticonFilter(new EmojiFilter());
        et_input.setFocusable(true); // 设置获得焦点
        et_input.setFocusableInTouchMode(true);
        et_input.requestFocus(); // 输入框获取焦点
    }

    public ImageView getIv_emoji() {
        return iv_emoji;
    }

    public ImageView getIv_extend() {
        return iv_extend;
    }

    public EditText getEt_input() {
        return et_input;
    }


    /**
     * Each call adds another TextWatcher, while the click and touch listeners are replaced.
     * Calling it twice therefore runs the visibility logic twice per edit.
     */
    public void initClick() {
        tv_send_msg.setOnClickListener(this);
        iv_input_audio.setOnClickListener(this);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the extend and audio buttons and hides send. Translate becomes
                // INVISIBLE rather than GONE, so it keeps its layout space. Typing one character
                // reverses all four.
                if (TextUtils.isEmpty(s.toString())) {
                    iv_extend.setVisibility(View.VISIBLE);
                    tv_send_msg.setVisibility(View.GONE);
                    iv_trans.setVisibility(View.INVISIBLE);
                    iv_input_audio.setVisibility(View.VISIBLE);
                } else {
                    iv_extend.setVisibility(View.GONE);
                    tv_send_msg.setVisibility(View.VISIBLE);
                    iv_trans.setVisibility(View.VISIBLE);
                    iv_input_audio.setVisibility(View.INVISIBLE);
                }

            }
        });

        tv_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("tv_record", "tv_record");
            }
        });
        tv_record.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Logs every touch event, not only presses.
                Log.e("tv_record", "tv_record");
                // Sets the pressed background on ACTION_DOWN and the normal one on ACTION_UP;
                // other actions leave it unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_record.setBackgroundResource(R.drawable.send_msg_shape1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_record.setBackgroundResource(R.drawable.send_msg_shape);
                }
                if (inputListener != null) {
                    inputListener.recordTouch(view, event);
                }
                // Returning false leaves the event unconsumed, so the view's own handling,
                // including the click listener above, still runs.
                return false;
            }
        });

        iv_trans.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTranslate) return;
                isTranslate = true;
                dotsView.setVisibility(View.VISIBLE);
                dotsView.start();

                // Passes the current text together with SysConfig.sendTransLng. Both callbacks
                // post their UI work through et_input, so it runs on the view's UI thread whatever
                // thread the callback arrives on.
                TranslateUtil.getInstance()
                        .checkAndTranslate(et_input.getText().toString(), SysConfig.sendTransLng, new TranslateUtil.ITranslateCallback() {
                            @Override
                            public void onSuccess(final String result) {
                                // The flag is cleared before the posted UI update runs, so a new
                                // request may start before the dots stop.
                                isTranslate = false;
                                et_input.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 停止动效
                                        dotsView.stop();
                                        dotsView.setVisibility(View.GONE);
                                        et_input.setText(result);
                                        // Moves the cursor to the end; for a five-character result
                                        // it lands at index 5.
                                        et_input.setSelection(result.length());
                                    }
                                });
                            }

                            @Override
                            public void onError(final String error) {
                                isTranslate = false;
                                et_input.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dotsView.stop();
                                        dotsView.setVisibility(View.GONE);
                                        // The typed text is left unchanged and the error string is
                                        // shown as a short toast.
                                        ToastUtils.showShort(error);
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_audio:
                /*语音和文字输入切换*/
                if (rl_input.getVisibility() == View.VISIBLE) {
                    rl_input.setVisibility(View.GONE);
                    iv_input_audio.setImageResource(R.drawable.change_editext_selc);
                    tv_record.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(et_input.getText())) {
                        tv_send_msg.setVisibility(View.GONE);
                        iv_extend.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_record.setVisibility(View.GONE);
                    rl_input.setVisibility(View.VISIBLE);
                    iv_input_audio.setImageResource(R.drawable.change_audio_selc);
                    if (!TextUtils.isEmpty(et_input.getText())) {
                        tv_send_msg.setVisibility(View.VISIBLE);
                        iv_extend.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_send_msg://文字输入
                if (inputListener != null) {
                    // Passes the current text unchanged and does not clear the field.
                    inputListener.sendTxtMsg(et_input.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public void showInput() {
        // Forces text mode without changing the send or extend buttons.
        tv_record.setVisibility(View.GONE);
        rl_input.setVisibility(View.VISIBLE);
        iv_input_audio.setImageResource(R.drawable.change_audio_selc);
    }

    /**
     * Callbacks from the bar: sendTxtMsg receives the typed text on send, and recordTouch receives
     * each touch on the record button.
     */
    public interface InputListener {
        void sendTxtMsg(String str);
        boolean recordTouch(View view, MotionEvent event);
    }
}
