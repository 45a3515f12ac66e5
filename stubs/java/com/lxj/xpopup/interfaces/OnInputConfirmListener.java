// Stand-in for XPopup (com.github.li-xiaojun:XPopup): not the real library; only the members the app calls.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
