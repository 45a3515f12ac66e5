// Stand-in for XPopup (com.github.li-xiaojun:XPopup): not the real library; only the members the app calls.
// A popup is this FrameLayout shown as the content of an android.app.Dialog. On the first show() the
// getImplLayoutId() layout (if any) is inflated into it, then initPopupContent() and onCreate() run.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    /** Set by XPopup.Builder.dismissOnTouchOutside; true by default. */
    public boolean dismissOnTouchOutside = true;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Window gravity of the dialog: centred here, bottom for BottomPopupView. */
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    protected void initPopupContent() {
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (dialog == null) {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            initPopupContent();
            onCreate();
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(getPopupGravity());
                if (getPopupGravity() == Gravity.BOTTOM) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}
