package com.branevel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the backend's home, goods, sold-out, search and share calls.
 */
class HomeRoutes {
    private static final List<String> PLATFORM_CODES = Arrays.asList("tb", "jd", "pdd", "mgj", "sn");
    private static final List<String> PLATFORM_NAMES = Arrays.asList("淘宝", "京东", "拼多多", "蘑菇街", "苏宁");
    private final StubServer server;

    HomeRoutes(final StubServer server) {
        this.server = server;
        server.route("home/config", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                return server.seed.get("config");
            }
        });
        server.route("home/cats", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                return server.ok(server.seed.get("cats"));
            }
        });
        server.route("home/spread", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<JsonObject> ads = new ArrayList<>();
                for (JsonObject ad : server.list("banners")) {
                    if (StubServer.str(ad, "key").equals(req.param("key"))) {
                        ads.add(StubServer.pick(ad, "pictUrl", "activityType", "activityId"));
                    }
                }
                return server.ok(ads);
            }
        });
        server.route("home/adDetail", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject ad = server.find("banners", "activityId", req.param("activityId"));
                return ad == null ? StubServer.status(0) : server.ok(StubServer.pick(ad, "activityLink", "activityThirdLink", "activityTitle"));
            }
        });
        server.route("goods/search", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                String type = code(req.param("type"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : matching(req.param("keyword"))) {
                    if ((type.isEmpty() || type.equals(StubServer.str(g, "productType")))
                            && (req.param("cat").isEmpty() || req.param("cat").equals(StubServer.str(g, "catId")) || req.param("cat").equals(catTitle(g)))
                            && (!"true".equals(req.param("hasCoupon")) || g.get("quanPrice").getAsDouble() > 0)
                            && (req.intParam("isMall") != 1 || g.get("isMall").getAsInt() == 1)) {
                        rows.add(g);
                    }
                }
                return sorted(rows, req, req.intParam("pageNo"));
            }
        });
        server.route("goods/*", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : matching(req.param("keyword"))) {
                    if (req.last.equals("live") || req.last.equals("hot") && g.get("soldQuantity").getAsInt() >= 5000
                            || req.last.equals("coupons") && g.get("quanPrice").getAsDouble() >= 100) {
                        rows.add(g);
                    }
                }
                return sorted(rows, req, req.intParam("pageNo"));
            }
        });
        server.route("goods/top", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<JsonObject> rows = server.list("goods");
                StubServer.sort(rows, "soldQuantity", "desc");
                return server.ok(StubServer.page(rows, req.intParam("pageNo")));
            }
        });
        server.route("goods/linked", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject item = server.find("goods", "itemId", req.param("itemId"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : server.list("goods")) {
                    if (item != null && g != item && StubServer.str(g, "catId").equals(StubServer.str(item, "catId"))) {
                        rows.add(g);
                    }
                }
                return item == null ? StubServer.status(0) : server.ok(rows);
            }
        });
        server.route("goods/detail", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject item = server.find("goods", "itemId", req.param("itemId"));
                return item == null ? StubServer.status(0) : server.ok(item);
            }
        });
        server.route("goods/soldout", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : server.list("soldout")) {
                    if (g.get("type").getAsInt() == req.intParam("type") && ("0".equals(req.param("catId")) || req.param("catId").equals(StubServer.str(g, "catId")))) {
                        rows.add(g);
                    }
                }
                StubServer.sort(rows, "soldOutTime", "desc");
                return server.ok(StubServer.page(rows, req.intParam("page")));
            }
        });
        server.route("search/keywords", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonArray words = new JsonArray();
                for (JsonElement word : server.seed.getAsJsonArray("keywords")) {
                    if (word.getAsJsonArray().get(0).getAsString().contains(req.param("keyword"))) {
                        words.add(word);
                    }
                }
                return server.ok(words);
            }
        });
        server.route("share/*", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject g = server.find("goods", "itemId", req.param("itemId"));
                JsonObject user = server.user(req.param("uid"));
                if (g == null || user == null || req.last.equals("collection") && !user.getAsJsonArray("favs").toString().contains("\"" + req.param("itemId") + "\"")) {
                    return StubServer.status(0);
                }
                JsonObject detail = new JsonObject();
                JsonArray pics = new JsonArray();
                pics.add(g.get("pictUrl"));
                pics.add(server.baseUrl() + "img/share/" + req.param("itemId") + "_2.png");
                detail.add("pics", pics);
                detail.addProperty("content", StubServer.str(g, "itemTitle") + "\n【原价】¥" + g.get("discountPrice").getAsDouble()
                        + "\n【券后价】¥" + g.get("afterQuan").getAsDouble() + "\n邀请码：" + StubServer.str(user, "inviteCode"));
                return server.ok(detail);
            }
        });
    }

    /** Goods whose title, category or sub-category has the keyword (all goods for no keyword). */
    private List<JsonObject> matching(String keyword) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : server.list("goods")) {
            if (StubServer.str(g, "itemTitle").contains(keyword) || keyword.equals(catTitle(g)) || keyword.equals(StubServer.str(g, "subCat"))) {
                rows.add(g);
            }
        }
        return rows;
    }

    private String catTitle(JsonObject g) {
        return StubServer.str(server.find("cats", "catId", StubServer.str(g, "catId")), "title");
    }

    /** The platform code of a type given as code or name; "" for all. */
    private static String code(String type) {
        int i = PLATFORM_NAMES.indexOf(type);
        return i >= 0 ? PLATFORM_CODES.get(i) : PLATFORM_CODES.contains(type) ? type : "";
    }

    private Object sorted(List<JsonObject> rows, StubServer.Req req, int page) {
        StubServer.sort(rows, req.param("sidx").isEmpty() ? "updateTime" : req.param("sidx"), req.param("sord"));
        return server.ok(StubServer.page(rows, page));
    }
}
