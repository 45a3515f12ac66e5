/*
 * Narrows Params to string values and adds url constructors, a chaining setter and clear, so one
 * instance can be refilled and reused.
 */
package com.ixtenix.fulllivetool.base;

public class ParamsString extends  Params<String> {
    public ParamsString(){

    }

    public ParamsString(String url) {
        this.url = url;
    }

    public ParamsString setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns ParamsString so that add(...).setUrl(...) chains compile.
     */
    @Override
    public ParamsString add(String key, String item) {
        this.value.put(key,item);
        return this;
    }

    public void clear(){
        value.clear();
    }
}
