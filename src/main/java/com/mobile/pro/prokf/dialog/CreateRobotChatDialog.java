/*
 * Bottom dialog where the user writes an answer to a robot question, with an emoji panel that
 * types into the answer field. The caller sets the question and, optionally, an existing answer
 * message before showing it. onCreateView shows the question text and wires the buttons and the
 * emoji panel. On submit, a non-empty trimmed answer is passed to the hosting ChatRobootActivity's
 * saveXtRobot together with the question text and the answer message id, or null when no answer
 * message is set.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.ChatRobootActivity;
import com.mobile.pro.prokf.customview.EmojiFilter;
import com.mobile.pro.prokf.customview.EmojiView;
import com.mobile.pro.prokf.customview.EmoticonsEditText;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.model.RobotMsg;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.EmojiGroupEntityUtils;
import com.mobile.pro.prokf.utils.StringUtil;

public class CreateRobotChatDialog extends DialogFragment implements View.OnClickListener{


    private DialogListener dialogListener;
    private Button button_submit;
    private Button button_canel;

    /**
     * questionRobotMsg must be set before submit because its text is read there without a null
     * check; answerRobotMsg may be null.
     */
    private RobotMsg questionRobotMsg;
    private RobotMsg answerRobotMsg;
    private TextView question;
    private EmoticonsEditText chatanswer;

    private EmojiView emojiView;

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    public RobotMsg getQuestionRobotMsg() {
        return questionRobotMsg;
    }

    public void setQuestionRobotMsg(RobotMsg questionRobotMsg) {
        this.questionRobotMsg = questionRobotMsg;
    }

    public RobotMsg getAnswerRobotMsg() {
        return answerRobotMsg;
    }

    public void setAnswerRobotMsg(RobotMsg answerRobotMsg) {
        this.answerRobotMsg = answerRobotMsg;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Reached on back press or a touch outside, not from the cancel button, which calls dismiss().
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.onCancel(this);
        }
    }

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
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        View view = inflater.inflate(R.layout.dialog_create_robot_chat, container);

        emojiView = view.findViewById(R.id.emoji_view);
        // Emoji groups are loaded from the host activity before the item listener is registered
        // below.
        emojiView.initData(EmojiGroupEntityUtils.getEmojiGroupEntities(getActivity()));

        button_submit = view.findViewById(R.id.button_submit);
        button_submit.setOnClickListener(this);
        button_canel = view.findViewById(R.id.button_canel);
        button_canel.setOnClickListener(this);
        chatanswer = view.findViewById(R.id.chatanswer);
        // Focus is requested so the answer field is the active input when the dialog opens.
        chatanswer.addEmoticonFilter(new EmojiFilter());
        chatanswer.setFocusable(true);
        chatanswer.setFocusableInTouchMode(true);
        chatanswer.requestFocus();
        question = view.findViewById(R.id.question);
        // The question text is shown only when a question message was set, and it is rendered
        // through StringUtil.spannableEmoticonFilter rather than plain setText.
        if(questionRobotMsg != null){
            StringUtil.spannableEmoticonFilter(question,questionRobotMsg.getMsg());
        }

        emojiView.setOnEmojiItemListener(new EmojiView.OnEmojiItemListener() {
            @Override
            public void itemClick(EmojiIcon bean) {
                if (null == bean) {return;}
                if(bean.getType() == EmojiIcon.Type.NORMAL){
                    // The delete icon becomes a synthetic DEL key press, so the field removes the
                    // character before the cursor as a keyboard backspace would.
                    if (bean.getIconText().equals(EmojiDataUtils.DELETE_ICON)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        chatanswer.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else {
                        String emojiText = bean.getIconText();
                        if(TextUtils.isEmpty(emojiText)){
                            return;
                        }
                        // Emoji text is inserted at the selection start. With a range selected, it
                        // goes before the selection and does not replace it.
                        int index = chatanswer.getSelectionStart();
                        Editable edit = chatanswer.getText();
                        edit.insert(index, emojiText);
                    }
                }else if(bean.getType() == EmojiIcon.Type.GIF){
                    bean.getIconText();
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.button_submit:
                // The cast assumes the host activity is a ChatRobootActivity.
                ChatRobootActivity activity = (ChatRobootActivity)getActivity();
                String answer = chatanswer.getText().toString().trim();
                // Whitespace-only input trims to empty, which keeps the dialog open and shows the
                // notnull string as a toast.
                if (answer.equalsIgnoreCase("")) {
                    activity.showToast(getResources().getString(R.string.notnull));
                    return;
                }else{
                    // The dialog closes before the save call; an absent answer message passes a
                    // null id.
                    dismiss();
                    activity.saveXtRobot(answerRobotMsg != null ?answerRobotMsg.getMsgId():null,questionRobotMsg.getMsg(),answer);
                }
                break;
            case R.id.button_canel:
                dismiss();
                break;
        }
    }

}
