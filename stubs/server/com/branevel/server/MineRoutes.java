package com.branevel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stands in for the backend's account calls (user info, SMS codes, phone, Alipay, feedback, push),
 * favourites, income and orders.
 */
class MineRoutes {
    private final StubServer server;
    private final Random random = new Random();

    MineRoutes(final StubServer server) {
        this.server = server;
        server.route("user/info", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                return user == null ? StubServer.status(0) : server.ok(StubServer.pick(user, "phone", "userName", "userGender", "wx", "qq"));
            }
        });
        server.route("user/pattern", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                return user == null ? StubServer.status(0) : server.ok(StubServer.pick(user, "dataOfManager", "managerUp", "proxyUp"));
            }
        });
        server.route("user/remain", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                return user == null ? StubServer.status(0) : server.ok(StubServer.pick(user, "groupName", "pid"));
            }
        });
        server.route("user/update", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (user == null) {
                    return StubServer.status(0);
                }
                user.addProperty("userGender", req.intParam("gender"));
                if (!req.param("wx").isEmpty()) {
                    user.addProperty("wx", req.param("wx"));
                }
                JsonObject o = StubServer.status(1);
                o.addProperty("result", 1);
                return o;
            }
        });
        server.route("user/push", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (user == null) {
                    return StubServer.status(0);
                }
                user.addProperty("push", req.intParam("check"));
                user.addProperty("cid", req.param("cid"));
                return StubServer.status(1);
            }
        });
        server.route("user/messages", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : server.list("messages")) {
                    if (StubServer.str(m, "type").equals(req.param("type")) && (!m.has("uid") || StubServer.str(m, "uid").equals(req.param("uid")))) {
                        rows.add(StubServer.pick(m, "title", "content", "time"));
                    }
                }
                return server.ok(rows);
            }
        });
        server.route("user/bindWx", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (user == null || req.param("openid").isEmpty()) {
                    return StubServer.status(0);
                }
                user.addProperty("openid", req.param("openid"));
                user.addProperty("unionid", req.param("unionid"));
                return StubServer.status(1);
            }
        });
        server.route("user/unbindWx", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (user == null || !req.param("openid").equals(StubServer.str(user, "openid"))) {
                    return StubServer.status(0);
                }
                user.remove("openid");
                user.remove("unionid");
                return StubServer.status(1);
            }
        });
        server.route("user/contact", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (user == null || req.param("userName").isEmpty()) {
                    return StubServer.status(0);
                }
                for (String key : new String[]{"userName", "wx", "qq"}) {
                    user.addProperty(key, req.param(key));
                }
                return StubServer.status(1);
            }
        });
        server.route("user/feedback", new StubServer.Route() {
            public Object handle(StubServer.Req req) throws Exception {
                String content = URLDecoder.decode(req.raw.containsKey("content") ? req.raw.get("content") : "", "GBK");
                if (content.isEmpty()) {
                    return StubServer.status(0);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("phone", req.param("phone"));
                entry.addProperty("content", content);
                entry.addProperty("flag", req.intParam("flag"));
                server.feedback.add(entry);
                return StubServer.status(1);
            }
        });
        server.route("sms/send", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                if (!req.param("phone").matches("1\\d{10}")) {
                    return StubServer.status(0);
                }
                server.codes.put(req.param("phone"), String.format("%06d", random.nextInt(1000000)));
                return StubServer.status(1);
            }
        });
        server.route("user/checkOldPhone", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                return StubServer.status(codeOk(req) && server.find("users", "phone", req.param("phone")) != null ? 1 : 0);
            }
        });
        server.route("user/bindPhone", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (user == null || !codeOk(req) || server.find("users", "phone", req.param("phone")) != null) {
                    return StubServer.status(0);
                }
                user.addProperty("phone", req.param("phone"));
                server.codes.remove(req.param("phone"));
                return StubServer.status(1);
            }
        });
        server.route("user/bindAlipay", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (!codeOk(req)) {
                    return StubServer.status(-1);
                }
                if (user == null || !req.param("phone").equals(StubServer.str(user, "phone")) || req.param("realName").isEmpty() || req.param("alipay").isEmpty()) {
                    return StubServer.status(0);
                }
                user.addProperty("alipay", req.param("alipay"));
                user.addProperty("realName", req.param("realName"));
                server.codes.remove(req.param("phone"));
                return StubServer.status(1);
            }
        });
        server.route("fav/list", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                return user == null ? StubServer.status(0) : server.ok(StubServer.page(favs(user, null), req.intParam("page")));
            }
        });
        server.route("fav/delete", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                boolean removed = false;
                for (JsonElement id : StubServer.array(req.param("itemIds"))) {
                    removed |= user != null && user.getAsJsonArray("favs").remove(id);
                }
                return StubServer.status(removed ? 1 : 0);
            }
        });
        server.route("fav/sharePics", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                List<String> pics = new ArrayList<>();
                for (JsonObject g : user == null ? new ArrayList<JsonObject>() : favs(user, StubServer.array(req.param("itemIds")))) {
                    pics.add(StubServer.str(g, "pictUrl"));
                }
                return pics.isEmpty() ? StubServer.status(0) : server.ok(pics);
            }
        });
        server.route("fav/sharePage", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                int n = user == null ? 0 : favs(user, StubServer.array(req.param("itemIds"))).size();
                return n == 0 ? StubServer.status(0) : server.ok(server.baseUrl() + "img/collection/" + req.param("uid") + "_" + n + ".png");
            }
        });
        server.route("income/all", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonObject user = server.user(req.param("uid"));
                if (user == null) {
                    return StubServer.status(0);
                }
                double total = 0, unsettled = 0;
                for (JsonObject r : records("income", req.param("uid"))) {
                    total += r.get("amount").getAsDouble();
                    unsettled += r.get("settled").getAsBoolean() ? 0 : r.get("amount").getAsDouble();
                }
                double exchanged = user.get("exchanged").getAsDouble();
                JsonObject o = new JsonObject();
                o.addProperty("balance", StubServer.round(total - unsettled - exchanged));
                o.addProperty("totalIncome", StubServer.round(total));
                o.addProperty("totalExchange", exchanged);
                o.addProperty("unsettled", StubServer.round(unsettled));
                return server.ok(o);
            }
        });
        server.route("income/week", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                return server.ok(week(records("income", req.param("uid")), "count"));
            }
        });
        server.route("income/detail", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                double[] byLevel = new double[3];
                for (JsonObject r : records("income", req.param("uid"))) {
                    if (r.get("platform").getAsInt() == req.intParam("orderType") && inRange(r.get("days").getAsInt(), req.intParam("dateType"))) {
                        byLevel[r.get("level").getAsInt()] += r.get("amount").getAsDouble();
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("myIncome", StubServer.round(byLevel[0] + byLevel[1] + byLevel[2]));
                o.addProperty("myLevelOneIncome", StubServer.round(byLevel[1]));
                o.addProperty("myLevelTwoIncome", StubServer.round(byLevel[2]));
                o.addProperty("myBuyer", StubServer.round(byLevel[0]));
                return server.ok(o);
            }
        });
        server.route("order/week", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonArray days = week(records("orders", req.param("uid")), "amount");
                JsonObject o = server.ok(days);
                o.add("todayamount", days.get(0).getAsJsonObject().get("amount"));
                return o;
            }
        });
        server.route("order/list", new StubServer.Route() {
            public Object handle(StubServer.Req req) {
                JsonArray rows = new JsonArray();
                for (JsonObject r : records("orders", req.param("uid"))) {
                    if (valid(r) == (req.intParam("valid") == 1)) {
                        JsonObject o = StubServer.pick(r, "platform", "amount");
                        o.addProperty("date", LocalDate.now().minusDays(r.get("days").getAsInt()).toString());
                        rows.add(o);
                    }
                }
                return server.ok(rows);
            }
        });
    }

    private boolean codeOk(StubServer.Req req) {
        return !req.param("code").isEmpty() && req.param("code").equals(server.codes.get(req.param("phone")));
    }

    /** The user's favourite goods, or those of them named in ids. */
    private List<JsonObject> favs(JsonObject user, JsonArray ids) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("favs")) {
            if (ids == null || ids.contains(id)) {
                rows.add(server.find("goods", "itemId", id.getAsString()));
            }
        }
        return rows;
    }

    private List<JsonObject> records(String name, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : server.list(name)) {
            if (StubServer.str(r, "uid").equals(uid)) {
                rows.add(r);
            }
        }
        return rows;
    }

    /** Seven {key: amount} sums, today first. */
    private static JsonArray week(List<JsonObject> rows, String key) {
        double[] sums = new double[7];
        for (JsonObject r : rows) {
            int days = r.get("days").getAsInt();
            if (days < 7 && valid(r)) {
                sums[days] += r.get("amount").getAsDouble();
            }
        }
        JsonArray week = new JsonArray();
        for (double sum : sums) {
            JsonObject day = new JsonObject();
            day.addProperty(key, StubServer.round(sum));
            week.add(day);
        }
        return week;
    }

    /** False for a charged-back order. */
    private static boolean valid(JsonObject r) {
        return !r.has("valid") || r.get("valid").getAsBoolean();
    }

    /** dateType: 0 today, 1 yesterday, 2 the last 7 days, 3 this month, 4 last month. */
    private static boolean inRange(int days, int dateType) {
        YearMonth month = YearMonth.from(LocalDate.now().minusDays(days));
        switch (dateType) {
            case 0:
                return days == 0;
            case 1:
                return days == 1;
            case 2:
                return days < 7;
            case 3:
                return month.equals(YearMonth.now());
            default:
                return month.equals(YearMonth.now().minusMonths(1));
        }
    }
}
