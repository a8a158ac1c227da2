// Stand-in for the Getui GS SDK's store d (not served by any registry): keeps the statistics session
// (expiry, key, sid, etype) in memory.
package com.getui.gs.ias.b.a.a;

public class d {
    private static final d INSTANCE = new d();
    long expire;
    String key;
    String sid;
    String etype;

    public static d d() {
        return INSTANCE;
    }

    public void a(long expire) {
        this.expire = expire;
    }

    public void a(String key) {
        this.key = key;
    }

    public void b(String sid) {
        this.sid = sid;
    }

    public void c(String etype) {
        this.etype = etype;
    }
}
