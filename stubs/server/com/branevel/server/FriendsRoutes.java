package com.branevel.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's 每日发圈 calls: time line, material, share counts, composite and QR
 * pictures, 淘口令.
 */
class FriendsRoutes {
    private final StubServer s;

    FriendsRoutes(final StubServer server) {
        s = server;
        s.route("friends/timeline", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<JsonObject> rows = s.list("timeline");
                StubServer.sort(rows, "sendID", "desc");
                return s.ok(StubServer.page(rows, q.i("pageNo")));
            }
        });
        s.route("friends/material", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : s.list("material")) {
                    if (m.get("source").getAsInt() == q.i("source") && m.get("materialType").getAsInt() == q.i("materialType")
                            && ("3".equals(q.s("materialType2")) || q.s("materialType2").isEmpty() || q.s("materialType2").equals(StubServer.str(m, "materialType2")))) {
                        rows.add(m);
                    }
                }
                StubServer.sort(rows, "updateTime", "desc");
                return s.ok(StubServer.page(rows, q.i("pageNo")));
            }
        });
        s.route("friends/shareCount", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                if (s.user(q.s("uid")) == null) {
                    return StubServer.status(0);
                }
                s.shareCounts.put(q.s("uid") + "/" + q.i("clickType"), s.shareCount(q.s("uid"), q.i("clickType")) + 1);
                return StubServer.status(1);
            }
        });
        s.route("friends/composite", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject post = s.find("timeline", "sendID", q.s("sendID"));
                JsonObject user = s.user(q.s("uid"));
                if (post == null || user == null) {
                    return StubServer.status(0);
                }
                List<String> pics = new ArrayList<>();
                for (int i = 0; i < post.getAsJsonArray("picts").size(); i++) {
                    pics.add(s.baseUrl() + "img/composite/" + q.s("sendID") + "_" + i + "_" + StubServer.str(user, "inviteCode") + ".png");
                }
                return s.ok(pics);
            }
        });
        s.route("friends/tkl", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject post = s.find("timeline", "sendID", q.s("sendID"));
                if (post == null || s.user(q.s("uid")) == null) {
                    return StubServer.status(0);
                }
                String itemId = post.getAsJsonArray("commodityDetail").get(0).getAsJsonObject().get("itemId").getAsString();
                String token = Integer.toString((itemId + q.s("uid")).hashCode() & 0x7fffffff, 36).toUpperCase();
                return s.ok(StubServer.str(post, "content").replace("￥此处自动生成淘口令￥", "￥" + token + "￥"));
            }
        });
        s.route("friends/qrPic", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<String> pics = new ArrayList<>();
                for (JsonElement e : StubServer.array(q.s("pics"))) {
                    JsonObject pic = e.getAsJsonObject();
                    String key = StubServer.str(pic, "mainPic") + StubServer.str(pic, "qRCode");
                    pics.add(s.baseUrl() + "img/qr/" + Integer.toHexString(key.hashCode()) + ".png");
                }
                return s.ok(pics);
            }
        });
    }
}
