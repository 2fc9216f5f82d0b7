/*
 * Holds shared request constants and helpers that turn field edits into JSON and wrap a JSON
 * string under one parameter key for HTTP calls. getParamter and patientParamter refill the single
 * static map before serializing it, while getMapParam and getPatamterMap serialize whatever that
 * map last held, so their output depends on which of the first two ran last.
 */
package com.galnolia.utils.net;

import com.galnolia.data.DataManger;
import com.tandong.sa.json.Gson;
import com.tandong.sa.loopj.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class Constant {

    public static final String RESPONSE = "errcode";

    public static final int  ALBUM_BACK_DATA = 4;

    /**
     * One shared Gson instance, used by every serializer in this class.
     */
    public static Gson GSON = new Gson();
    public static final int TAKE_VIDEO = 3;
    public static final int SELECT_VIDEO = 5;
    public static final int CROP_IMAGE = 6;
    public static final String APPID = "YOUR_WECHAT_APP_ID";
    public static final String MerchantNumber = "YOUR_MERCHANT_ID";

    public static final String EXTRA_MEDIA_OBJECT = "extra_media_object";

    /**
     * Shared and mutable: each builder clears it first, so a second call discards the entries from
     * the first.
     */
    public static  Map<String,String> map =new HashMap <>();

    /**
     * The result has three keys; with field "x" and edit "y" it is JSON holding userid from
     * DataManger.doctor, field x and value y, in HashMap iteration order.
     */
    public static String getParamter(String field,String edit){
        map.clear();
        map.put("userid", DataManger.doctor.getUserid());
        map.put("field", field);
        map.put("value", edit);
        return GSON.toJson(map);
    }

    //编辑字段
    public static String patientParamter(String editid,String field,String edit){
        map.clear();
        map.put("editid", editid);
        map.put("field", field);
        map.put("value", edit);
        return GSON.toJson(map);
    }

    /**
     * The value is sent under the single key PARAMTER.
     */
    public static RequestParams getRequest(String value) {
        RequestParams queryParams = new RequestParams();
        queryParams.put("Noitacilppa", value);
        return queryParams;
    }


    /**
     * getRequest, getRequestParam and getMapParam write this same literal inline instead of
     * referring to the constant.
     */
    public static final String PARAMTER="Noitacilppa";

    /**
     * Builds a fresh map on each call, so unlike getMapParam it never reads or changes the shared
     * map.
     */
    public static Map<String,String> getRequestParam(String value) {
        Map<String, String> queryParams = new HashMap <>();
        queryParams.put("Noitacilppa", value);
        return queryParams;
    }

    //直接传对象
    public static Map<String,String> getMapParam() {
        Map<String, String> queryParams = new HashMap <>();
        queryParams.put("Noitacilppa", GSON.toJson(map));
        return queryParams;
    }

    public static RequestParams getPatamterMap() {
        return getRequest(GSON.toJson(map));
    }


    public static final String APP_SECRTE = "YOUR_APP_SECRET";


    public static final float MIN_ITEM_WITH = 0.20f;
    public static final float MAX_ITEM_WITH =  0.35f;

    public static final String HEADER ="ewogICAgImNhbGxiYWNrVXJsIjogInRlc3QuZ2VuZXFpYW8uY29tL2NsaWVudF9iL3YxLjQvdXBsb2FkZWQ/dG9rZW49NDE4YjRmNDE1MzZmYmIwYzgwZjZkMjk5MjBiZmM3ZjkiLAogICAgImNhbGxiYWNrSG9zdCI6ICJ0ZXN0LmdlbmVxaWFvLmNvbSIsCiAgICAiY2FsbGJhY2tCb2R5IjogIntidWNrZXQ6JHtidWNrZXR9LCBvc3NrZXk6JHtvYmplY3R9LG1kNTogJHtldGFnfSxzaXplOiR7c2l6ZX0sbWltZToke21pbWVUeXBlfSxoZWlnaHQ6JyR7aW1hZ2VJbmZvLmhlaWdodH0nLHdpZHRoOicke2ltYWdlSW5mby53aWR0aH0nLHBlcmZpeDonJHtpbWFnZUluZm8uZm9ybWF0fSd9IiwKICAgICJjYWxsYmFja0JvZHlUeXBlIjogImFwcGxpY2F0aW9uL2pzb24iCn0=";



}
