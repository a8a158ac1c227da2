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
    private final StubServer s;
    private final Random random = new Random();

    MineRoutes(final StubServer server) {
        s = server;
        s.route("user/info", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                return user == null ? StubServer.status(0) : s.ok(StubServer.pick(user, "phone", "userName", "userGender", "wx", "qq"));
            }
        });
        s.route("user/pattern", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                return user == null ? StubServer.status(0) : s.ok(StubServer.pick(user, "dataOfManager", "managerUp", "proxyUp"));
            }
        });
        s.route("user/remain", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                return user == null ? StubServer.status(0) : s.ok(StubServer.pick(user, "groupName", "pid"));
            }
        });
        s.route("user/update", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (user == null) {
                    return StubServer.status(0);
                }
                user.addProperty("userGender", q.i("gender"));
                if (!q.s("wx").isEmpty()) {
                    user.addProperty("wx", q.s("wx"));
                }
                JsonObject o = StubServer.status(1);
                o.addProperty("result", 1);
                return o;
            }
        });
        s.route("user/push", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (user == null) {
                    return StubServer.status(0);
                }
                user.addProperty("push", q.i("check"));
                user.addProperty("cid", q.s("cid"));
                return StubServer.status(1);
            }
        });
        s.route("user/messages", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : s.list("messages")) {
                    if (StubServer.str(m, "type").equals(q.s("type")) && (!m.has("uid") || StubServer.str(m, "uid").equals(q.s("uid")))) {
                        rows.add(StubServer.pick(m, "title", "content", "time"));
                    }
                }
                return s.ok(rows);
            }
        });
        s.route("user/bindWx", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (user == null || q.s("openid").isEmpty()) {
                    return StubServer.status(0);
                }
                user.addProperty("openid", q.s("openid"));
                user.addProperty("unionid", q.s("unionid"));
                return StubServer.status(1);
            }
        });
        s.route("user/unbindWx", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (user == null || !q.s("openid").equals(StubServer.str(user, "openid"))) {
                    return StubServer.status(0);
                }
                user.remove("openid");
                user.remove("unionid");
                return StubServer.status(1);
            }
        });
        s.route("user/contact", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (user == null || q.s("userName").isEmpty()) {
                    return StubServer.status(0);
                }
                for (String key : new String[]{"userName", "wx", "qq"}) {
                    user.addProperty(key, q.s(key));
                }
                return StubServer.status(1);
            }
        });
        s.route("user/feedback", new StubServer.Route() {
            public Object handle(StubServer.Req q) throws Exception {
                String content = URLDecoder.decode(q.raw.containsKey("content") ? q.raw.get("content") : "", "GBK");
                if (content.isEmpty()) {
                    return StubServer.status(0);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("phone", q.s("phone"));
                entry.addProperty("content", content);
                entry.addProperty("flag", q.i("flag"));
                s.feedback.add(entry);
                return StubServer.status(1);
            }
        });
        s.route("sms/send", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                if (!q.s("phone").matches("1\\d{10}")) {
                    return StubServer.status(0);
                }
                s.codes.put(q.s("phone"), String.format("%06d", random.nextInt(1000000)));
                return StubServer.status(1);
            }
        });
        s.route("user/checkOldPhone", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                return StubServer.status(codeOk(q) && s.find("users", "phone", q.s("phone")) != null ? 1 : 0);
            }
        });
        s.route("user/bindPhone", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (user == null || !codeOk(q) || s.find("users", "phone", q.s("phone")) != null) {
                    return StubServer.status(0);
                }
                user.addProperty("phone", q.s("phone"));
                s.codes.remove(q.s("phone"));
                return StubServer.status(1);
            }
        });
        s.route("user/bindAlipay", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (!codeOk(q)) {
                    return StubServer.status(-1);
                }
                if (user == null || !q.s("phone").equals(StubServer.str(user, "phone")) || q.s("realName").isEmpty() || q.s("alipay").isEmpty()) {
                    return StubServer.status(0);
                }
                user.addProperty("alipay", q.s("alipay"));
                user.addProperty("realName", q.s("realName"));
                s.codes.remove(q.s("phone"));
                return StubServer.status(1);
            }
        });
        s.route("fav/list", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                return user == null ? StubServer.status(0) : s.ok(StubServer.page(favs(user, null), q.i("page")));
            }
        });
        s.route("fav/delete", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                boolean removed = false;
                for (JsonElement id : StubServer.array(q.s("itemIds"))) {
                    removed |= user != null && user.getAsJsonArray("favs").remove(id);
                }
                return StubServer.status(removed ? 1 : 0);
            }
        });
        s.route("fav/sharePics", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                List<String> pics = new ArrayList<>();
                for (JsonObject g : user == null ? new ArrayList<JsonObject>() : favs(user, StubServer.array(q.s("itemIds")))) {
                    pics.add(StubServer.str(g, "pictUrl"));
                }
                return pics.isEmpty() ? StubServer.status(0) : s.ok(pics);
            }
        });
        s.route("fav/sharePage", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                int n = user == null ? 0 : favs(user, StubServer.array(q.s("itemIds"))).size();
                return n == 0 ? StubServer.status(0) : s.ok(s.baseUrl() + "img/collection/" + q.s("uid") + "_" + n + ".png");
            }
        });
        s.route("income/all", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonObject user = s.user(q.s("uid"));
                if (user == null) {
                    return StubServer.status(0);
                }
                double total = 0, unsettled = 0;
                for (JsonObject r : records("income", q.s("uid"))) {
                    total += r.get("amount").getAsDouble();
                    unsettled += r.get("settled").getAsBoolean() ? 0 : r.get("amount").getAsDouble();
                }
                double exchanged = user.get("exchanged").getAsDouble();
                JsonObject o = new JsonObject();
                o.addProperty("balance", StubServer.round(total - unsettled - exchanged));
                o.addProperty("totalIncome", StubServer.round(total));
                o.addProperty("totalExchange", exchanged);
                o.addProperty("unsettled", StubServer.round(unsettled));
                return s.ok(o);
            }
        });
        s.route("income/week", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                return s.ok(week(records("income", q.s("uid")), "count"));
            }
        });
        s.route("income/detail", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                double[] byLevel = new double[3];
                for (JsonObject r : records("income", q.s("uid"))) {
                    if (r.get("platform").getAsInt() == q.i("orderType") && inRange(r.get("days").getAsInt(), q.i("dateType"))) {
                        byLevel[r.get("level").getAsInt()] += r.get("amount").getAsDouble();
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("myIncome", StubServer.round(byLevel[0] + byLevel[1] + byLevel[2]));
                o.addProperty("myLevelOneIncome", StubServer.round(byLevel[1]));
                o.addProperty("myLevelTwoIncome", StubServer.round(byLevel[2]));
                o.addProperty("myBuyer", StubServer.round(byLevel[0]));
                return s.ok(o);
            }
        });
        s.route("order/week", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonArray days = week(records("orders", q.s("uid")), "amount");
                JsonObject o = s.ok(days);
                o.add("todayamount", days.get(0).getAsJsonObject().get("amount"));
                return o;
            }
        });
        s.route("order/list", new StubServer.Route() {
            public Object handle(StubServer.Req q) {
                JsonArray rows = new JsonArray();
                for (JsonObject r : records("orders", q.s("uid"))) {
                    if (valid(r) == (q.i("valid") == 1)) {
                        JsonObject o = StubServer.pick(r, "platform", "amount");
                        o.addProperty("date", LocalDate.now().minusDays(r.get("days").getAsInt()).toString());
                        rows.add(o);
                    }
                }
                return s.ok(rows);
            }
        });
    }

    private boolean codeOk(StubServer.Req q) {
        return !q.s("code").isEmpty() && q.s("code").equals(s.codes.get(q.s("phone")));
    }

    /** The user's favourite goods, or those of them named in ids. */
    private List<JsonObject> favs(JsonObject user, JsonArray ids) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("favs")) {
            if (ids == null || ids.contains(id)) {
                rows.add(s.find("goods", "itemId", id.getAsString()));
            }
        }
        return rows;
    }

    private List<JsonObject> records(String name, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : s.list(name)) {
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
