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
    private final StubServer s;

    HomeRoutes(final StubServer server) {
        s = server;
        s.route("home/config", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                return s.seed.get("config");
            }
        });
        s.route("home/cats", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                return s.ok(s.seed.get("cats"));
            }
        });
        s.route("home/spread", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<JsonObject> ads = new ArrayList<>();
                for (JsonObject ad : s.list("banners")) {
                    if (StubServer.str(ad, "key").equals(q.s("key"))) {
                        ads.add(StubServer.pick(ad, "pictUrl", "activityType", "activityId"));
                    }
                }
                return s.ok(ads);
            }
        });
        s.route("home/adDetail", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject ad = s.find("banners", "activityId", q.s("activityId"));
                return ad == null ? StubServer.status(0) : s.ok(StubServer.pick(ad, "activityLink", "activityThirdLink", "activityTitle"));
            }
        });
        s.route("goods/search", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                String type = code(q.s("type"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : matching(q.s("keyword"))) {
                    if ((type.isEmpty() || type.equals(StubServer.str(g, "productType")))
                            && (q.s("cat").isEmpty() || q.s("cat").equals(StubServer.str(g, "catId")) || q.s("cat").equals(catTitle(g)))
                            && (!"true".equals(q.s("hasCoupon")) || g.get("quanPrice").getAsDouble() > 0)
                            && (q.i("isMall") != 1 || g.get("isMall").getAsInt() == 1)) {
                        rows.add(g);
                    }
                }
                return sorted(rows, q, q.i("pageNo"));
            }
        });
        s.route("goods/*", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : matching(q.s("keyword"))) {
                    if (q.last.equals("live") || q.last.equals("hot") && g.get("soldQuantity").getAsInt() >= 5000
                            || q.last.equals("coupons") && g.get("quanPrice").getAsDouble() >= 100) {
                        rows.add(g);
                    }
                }
                return sorted(rows, q, q.i("pageNo"));
            }
        });
        s.route("goods/top", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<JsonObject> rows = s.list("goods");
                StubServer.sort(rows, "soldQuantity", "desc");
                return s.ok(StubServer.page(rows, q.i("pageNo")));
            }
        });
        s.route("goods/linked", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject item = s.find("goods", "itemId", q.s("itemId"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : s.list("goods")) {
                    if (item != null && g != item && StubServer.str(g, "catId").equals(StubServer.str(item, "catId"))) {
                        rows.add(g);
                    }
                }
                return item == null ? StubServer.status(0) : s.ok(rows);
            }
        });
        s.route("goods/detail", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject item = s.find("goods", "itemId", q.s("itemId"));
                return item == null ? StubServer.status(0) : s.ok(item);
            }
        });
        s.route("goods/soldout", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : s.list("soldout")) {
                    if (g.get("type").getAsInt() == q.i("type") && ("0".equals(q.s("catId")) || q.s("catId").equals(StubServer.str(g, "catId")))) {
                        rows.add(g);
                    }
                }
                StubServer.sort(rows, "soldOutTime", "desc");
                return s.ok(StubServer.page(rows, q.i("page")));
            }
        });
        s.route("search/keywords", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonArray words = new JsonArray();
                for (JsonElement word : s.seed.getAsJsonArray("keywords")) {
                    if (word.getAsJsonArray().get(0).getAsString().contains(q.s("keyword"))) {
                        words.add(word);
                    }
                }
                return s.ok(words);
            }
        });
        s.route("share/*", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject g = s.find("goods", "itemId", q.s("itemId"));
                JsonObject user = s.user(q.s("uid"));
                if (g == null || user == null || q.last.equals("collection") && !user.getAsJsonArray("favs").toString().contains("\"" + q.s("itemId") + "\"")) {
                    return StubServer.status(0);
                }
                JsonObject detail = new JsonObject();
                JsonArray pics = new JsonArray();
                pics.add(g.get("pictUrl"));
                pics.add(s.baseUrl() + "img/share/" + q.s("itemId") + "_2.png");
                detail.add("pics", pics);
                detail.addProperty("content", StubServer.str(g, "itemTitle") + "\n【原价】¥" + g.get("discountPrice").getAsDouble()
                        + "\n【券后价】¥" + g.get("afterQuan").getAsDouble() + "\n邀请码：" + StubServer.str(user, "inviteCode"));
                return s.ok(detail);
            }
        });
    }

    /** Goods whose title, category or sub-category has the keyword (all goods for no keyword). */
    private List<JsonObject> matching(String keyword) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : s.list("goods")) {
            if (StubServer.str(g, "itemTitle").contains(keyword) || keyword.equals(catTitle(g)) || keyword.equals(StubServer.str(g, "subCat"))) {
                rows.add(g);
            }
        }
        return rows;
    }

    private String catTitle(JsonObject g) {
        return StubServer.str(s.find("cats", "catId", StubServer.str(g, "catId")), "title");
    }

    /** The platform code of a type given as code or name; "" for all. */
    private static String code(String type) {
        int i = PLATFORM_NAMES.indexOf(type);
        return i >= 0 ? PLATFORM_CODES.get(i) : PLATFORM_CODES.contains(type) ? type : "";
    }

    private Object sorted(List<JsonObject> rows, StubServer.Req q, int page) {
        StubServer.sort(rows, q.s("sidx").isEmpty() ? "updateTime" : q.s("sidx"), q.s("sord"));
        return s.ok(StubServer.page(rows, page));
    }
}
