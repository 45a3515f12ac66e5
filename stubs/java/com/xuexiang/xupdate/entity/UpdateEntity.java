// Stand-in for XUpdate (com.github.xuexiangjys:XUpdate): not the real library; only the members the app calls.
package com.xuexiang.xupdate.entity;

public class UpdateEntity {
    private boolean hasUpdate, force;
    private int versionCode;
    private String versionName, updateContent, downloadUrl;

    public boolean isHasUpdate() { return hasUpdate; }
    public UpdateEntity setHasUpdate(boolean hasUpdate) { this.hasUpdate = hasUpdate; return this; }
    public boolean isForce() { return force; }
    public UpdateEntity setForce(boolean force) { this.force = force; return this; }
    public int getVersionCode() { return versionCode; }
    public UpdateEntity setVersionCode(int versionCode) { this.versionCode = versionCode; return this; }
    public String getVersionName() { return versionName; }
    public UpdateEntity setVersionName(String versionName) { this.versionName = versionName; return this; }
    public String getUpdateContent() { return updateContent; }
    public UpdateEntity setUpdateContent(String updateContent) { this.updateContent = updateContent; return this; }
    public String getDownloadUrl() { return downloadUrl; }
    public UpdateEntity setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; return this; }
}
