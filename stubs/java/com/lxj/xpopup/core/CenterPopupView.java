// Stand-in for XPopup (com.github.li-xiaojun:XPopup): not the real library; only the members the app calls.
package com.lxj.xpopup.core;

import android.content.Context;

public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
