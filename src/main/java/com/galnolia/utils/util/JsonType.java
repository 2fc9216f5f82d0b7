package com.galnolia.utils.util;

public class JsonType {
    public final static String resultCode = "\"errcode\":0";
    private final static String resultCode1 = "\"errcode\":1";
    /**
     * Reset to -1 at each call, so input matching no rule below (another errcode) returns -1.
     */
    private static Integer resultInt = -1;

    public static Boolean verifJson(String result){
        return result.indexOf(resultCode) != -1;
    }

    /**
     * Returns -1 for markup or another errcode, 1 for empty results or errcode 1, and 0 for
     * success. The second block runs after the first and overrides it, except for a markup page.
     */
    public static Integer verifJsonGetResult(String result){
        resultInt = -1;

        if((result.indexOf("<") != -1) ||(result.indexOf(">") != -1) ){
            resultInt = -1;
        }else if(result.equals("[]")||result.equals("{}")){
            resultInt = 1;
        }else if(result.indexOf(resultCode1) != -1) {
            resultInt = 1;
        }

        // A body with no errcode that is not "[]", "{}" or a markup page counts as success.
        if((result.indexOf("errcode") == -1)&&(result.equals("[]") == false)&&(result.equals("{}") == false)&&!result.trim().startsWith("<")){
             resultInt = 0;
        }else if(result.indexOf(resultCode) != -1){
            resultInt = 0; //成功
        }
        return resultInt;
    }
}
