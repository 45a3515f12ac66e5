// Stand-in for XUpdate (com.github.xuexiangjys:XUpdate): not the real library; only the members the app calls.
package com.xuexiang.xupdate.entity;

public class UpdateError extends Exception {
    private static final long serialVersionUID = 1L;
    /** The check request failed. */
    public static final int CHECK_NET_REQUEST = 2000;
    /** Already the newest version. */
    public static final int CHECK_NO_NEW_VERSION = 2004;
    /** The answer could not be parsed into an UpdateEntity. */
    public static final int CHECK_PARSE = 2006;

    private final int code;

    public UpdateError(int code, String detailMsg) {
        super(detailMsg);
        this.code = code;
    }

    public int getCode() { return code; }

    public String getDetailMsg() { return getMessage(); }
}
