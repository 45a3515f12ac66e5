// Stand-in for XUpdate (com.github.xuexiangjys:XUpdate): not the real library; only the members the app calls.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdateParseCallback {
    void onParseResult(UpdateEntity updateEntity);
}
