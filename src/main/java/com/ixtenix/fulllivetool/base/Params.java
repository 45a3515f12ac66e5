/*
 * Collects key-value pairs in insertion order through chained add calls, then hands the map and
 * url string to StringUtils.getAesEncodeStr for a string map.
 */
package com.ixtenix.fulllivetool.base;

import com.ixtenix.fulllivetool.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Params<V> {
    public Map<String,V> value = new LinkedHashMap<>();
    public String url = "";
    public Params(){

    }
    public Params<V> add(String key ,V item){
        value.put(key,item);
        return this;
    }

    public Map<String,String> getParam(){
        return StringUtils.getAesEncodeStr(this.value,this.url);
    }

}
