/*
 * Shows a focusable popup, 160 wide scaled by DrawInfo.density, that holds edit and delete buttons
 * from the volunteerpopuwindown layout. A click on either button is forwarded to the listener set
 * through setPopuwindownListener, and then the popup is dismissed. Only the single-Context
 * constructor inflates the layout and wires the buttons; the other two constructors build an empty
 * PopupWindow.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.utils.DrawInfo;

public class VolunteerPopuWindow extends PopupWindow implements View.OnClickListener {
    public VolunteerPopuWindow() {
        super();
    }
    public VolunteerPopuWindow(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
    }
    public VolunteerPopuWindow(Context context){
        // The view is inflated with no parent, so the popup's own width and height settings govern
        // its size.
        View view = View.inflate(context, R.layout.volunteerpopuwindown,null);
        setWidth((int)(DrawInfo.density*160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        update();
        // The click listener is attached after setContentView, using the already inflated view.
        view.findViewById(R.id.editmenubutton).setOnClickListener(this);
        view.findViewById(R.id.deletemenubutton).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
         int id = view.getId();
         // When no listener is set, a click does nothing and the popup stays open.
         if (id == R.id.deletemenubutton) {
             if (popuwindownListener!=null){
                 popuwindownListener.deleteButtonClick();
                 dismiss();
             }
         } else if (id == R.id.editmenubutton) {
             if (popuwindownListener!=null){
                 popuwindownListener.editButtonClick();
                 dismiss();
             }
         }
    }

    public interface PopuwindownListener{
        void editButtonClick();
        void deleteButtonClick();
    }

    /**
     * This is null until setPopuwindownListener is called.
     */
    private PopuwindownListener popuwindownListener;

    public void setPopuwindownListener(PopuwindownListener popuwindownListener) {
        this.popuwindownListener = popuwindownListener;
    }
}
