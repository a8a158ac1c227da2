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
    private final StubServer server;

    FriendsRoutes(final StubServer server) {
        this.server = server;
        server.route("friends/timeline", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<JsonObject> rows = server.list("timeline");
                StubServer.sort(rows, "sendID", "desc");
                return server.ok(StubServer.page(rows, req.intParam("pageNo")));
            }
        });
        server.route("friends/material", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : server.list("material")) {
                    if (m.get("source").getAsInt() == req.intParam("source") && m.get("materialType").getAsInt() == req.intParam("materialType")
                            && ("3".equals(req.param("materialType2")) || req.param("materialType2").isEmpty() || req.param("materialType2").equals(StubServer.str(m, "materialType2")))) {
                        rows.add(m);
                    }
                }
                StubServer.sort(rows, "updateTime", "desc");
                return server.ok(StubServer.page(rows, req.intParam("pageNo")));
            }
        });
        server.route("friends/shareCount", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                if (server.user(req.param("uid")) == null) {
                    return StubServer.status(0);
                }
                server.shareCounts.put(req.param("uid") + "/" + req.intParam("clickType"), server.shareCount(req.param("uid"), req.intParam("clickType")) + 1);
                return StubServer.status(1);
            }
        });
        server.route("friends/composite", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject post = server.find("timeline", "sendID", req.param("sendID"));
                JsonObject user = server.user(req.param("uid"));
                if (post == null || user == null) {
                    return StubServer.status(0);
                }
                List<String> pics = new ArrayList<>();
                for (int i = 0; i < post.getAsJsonArray("picts").size(); i++) {
                    pics.add(server.baseUrl() + "img/composite/" + req.param("sendID") + "_" + i + "_" + StubServer.str(user, "inviteCode") + ".png");
                }
                return server.ok(pics);
            }
        });
        server.route("friends/tkl", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject post = server.find("timeline", "sendID", req.param("sendID"));
                if (post == null || server.user(req.param("uid")) == null) {
                    return StubServer.status(0);
                }
                String itemId = post.getAsJsonArray("commodityDetail").get(0).getAsJsonObject().get("itemId").getAsString();
                String token = Integer.toString((itemId + req.param("uid")).hashCode() & 0x7fffffff, 36).toUpperCase();
                return server.ok(StubServer.str(post, "content").replace("￥此处自动生成淘口令￥", "￥" + token + "￥"));
            }
        });
        server.route("friends/qrPic", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<String> pics = new ArrayList<>();
                for (JsonElement e : StubServer.array(req.param("pics"))) {
                    JsonObject pic = e.getAsJsonObject();
                    String key = StubServer.str(pic, "mainPic") + StubServer.str(pic, "qRCode");
                    pics.add(server.baseUrl() + "img/qr/" + Integer.toHexString(key.hashCode()) + ".png");
                }
                return server.ok(pics);
            }
        });
    }
}
