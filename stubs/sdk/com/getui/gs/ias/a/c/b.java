// Stand-in for the Getui GS SDK's key-exchange response b (not served by any registry): parses the JSON
// reply {"sid", "key", "etype", "expire"}; null when it is not such a reply.
package com.getui.gs.ias.a.c;

import org.json.JSONObject;

public class b {
    private String sid;
    private long expire;
    private String etype;
    private String key;

    public static b a(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            b r = new b();
            r.sid = json.getString("sid");
            r.expire = json.getLong("expire");
            r.etype = json.getString("etype");
            r.key = json.getString("key");
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    public String a() {
        return sid;
    }

    public long b() {
        return expire;
    }

    public String c() {
        return etype;
    }

    public String d() {
        return key;
    }
}
