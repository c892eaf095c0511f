// Stand-in for the Alipay SDK helper: parses "k1=v1<sep>k2=v2" result strings into JSON.
package com.alipay;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {
    public static JSONObject string2JSON(String src, String split) {
        JSONObject json = new JSONObject();
        try {
            for (String pair : src.split(split)) {
                int i = pair.indexOf('=');
                if (i > 0)
                    json.put(pair.substring(0, i), pair.substring(i + 1));
            }
        } catch (JSONException e) {
        }
        return json;
    }
}
