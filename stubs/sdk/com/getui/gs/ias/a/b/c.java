// Stand-in for the Getui GS SDK's key-exchange request c (not served by any registry): toString() is the
// JSON body sent to the key-exchange URL.
package com.getui.gs.ias.a.b;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private String a;

    public void a(String appId) {
        a = appId;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("appid", a).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
