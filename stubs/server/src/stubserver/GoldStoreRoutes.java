// Stand-in server's routes for the gold store part (see StubServer): the store page with its
// JavaScript bridge calls, the user card, delivery address, task list and task submit, the user's
// gifts, gift detail and exchange, and the award notices. State: one account per sign-in (access token)
// (gold balance, orders, done tasks, address), the gifts' stock and each user's notices to send
// (the poll names its user by the Q login cookie); seeded from data/goldstore.json. The daily
// invite task counts the invites that the user sent (SocialRoutes) and is done at its total.
// Signed requests and encrypted replies go through CommonRoutes.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

final class GoldStoreRoutes {

    /** One user's gold-store state. */
    static final class Account {
        long gold;
        String qid;
        final List<Map<String, Object>> orders = new ArrayList<>();
        final Set<String> doneTasks = new HashSet<>();
        String address = "", name = "", phone = "";
    }

    /**
     * Balances, orders, done tasks, gift stock and pending notices live only in these maps, so
     * unlike a persistent store they all go back to the seed of goldstore.json whenever the server
     * process restarts.
     */
    static final Map<String, Account> ACCOUNTS = new HashMap<>();
    static final Map<String, Map<String, Object>> GIFTS = new LinkedHashMap<>();
    static final Map<String, List<String>> NOTICES = new HashMap<>();
    static Map<String, Object> data;
    private static int nextOrder = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    @SuppressWarnings("unchecked")
    static void register() throws Exception {
        data = (Map<String, Object>) Json.read(StubServer.data("goldstore.json"));
        for (Object g : (List<Object>) data.get("gifts")) {
            Map<String, Object> gift = (Map<String, Object>) g;
            GIFTS.put((String) gift.get("giftid"), gift);
        }
        StubServer.route("api.store.example/10/ucenter/store", req -> storePage());
        StubServer.route("api.store.example/10/ucenter/userinfo", signed((req, p, a) -> Json.obj("errno", 0, "data",
                Json.obj("icon", "http://img.example/avatar.png", "name", "玩家" + tail(p.get("access_token")),
                        "coins", String.valueOf(a.gold), "message", ""))));
        StubServer.route("service.example/10/ucenter/addressinfo", signed((req, p, a) -> Json.obj("errno", 0, "data",
                Json.obj("address", a.address, "name", a.name, "phone", a.phone))));
        StubServer.route("api.gamebox.example/10/ucenter/task", signed((req, p, a) -> taskList(a)));
        StubServer.route("api.example/10/ucenter/event", signed((req, p, a) -> submitTask(a, p.get("taskid"))));
        StubServer.route("api.gamebox.example/10/ucenter/mygift", signed((req, p, a) -> myGifts(a,
                Integer.parseInt(p.getOrDefault("start", "0")), Integer.parseInt(p.getOrDefault("count", "10")))));
        StubServer.route("api.store.example/10/ucenter/giftdetail", signed((req, p, a) -> giftDetail(a, p.get("giftid"))));
        StubServer.route("api.store.example/10/ucenter/exchange", signed((req, p, a) -> exchange(a, p)));
        StubServer.route("profile.example/task/notifytime", req -> StubServer.Reply.json(Json.obj("errno", 0, "data", data.get("notifytime"))));
        StubServer.route("profile.example/task/awardnotify", req -> {
            synchronized (NOTICES) {
                List<String> sent = NOTICES.remove(CommonRoutes.qidOfCookies(req.cookies.get("Q")));
                return StubServer.Reply.json(Json.obj("errno", 0, "data", sent == null ? new ArrayList<>() : sent));
            }
        });
        for (Object icon : (List<Object>) data.get("icons")) {
            URI uri = URI.create((String) icon);
            // Unlike a real image host, these addresses never serve a stored picture: each one
            // gets a generated single-colour PNG whose colour comes from the hash of the URL path,
            // so the same path always shows the same colour.
            byte[] png = png(uri.getPath().hashCode());
            StubServer.route(uri.getHost() + uri.getPath(), req -> StubServer.Reply.bytes("image/png", png));
        }
    }

    /** The store page: each gift's name opens its detail, its button exchanges it (GoldStore bridge). */
    private static StubServer.Reply storePage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        synchronized (GIFTS) {
            for (Map<String, Object> g : GIFTS.values()) {
                String json = Json.write(Json.obj("giftid", g.get("giftid"), "name", g.get("name"), "type", g.get("type"),
                        "icon", g.get("icon"))).replace("'", "\\'").replace("\"", "&quot;");
                html.append("<div><img src=\"").append(g.get("icon")).append("\" width=\"48\">")
                        .append("<a onclick=\"GoldStore.clickGiftCallback('").append(json).append("')\">").append(g.get("name"))
                        .append("</a> ").append(g.get("cost")).append("金币 ")
                        .append("<button onclick=\"GoldStore.tradeGiftCallback('").append(json).append("')\">兑换</button></div>");
            }
        }
        return StubServer.Reply.text("text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> taskList(Account a) {
        long earned = 0;
        Map<String, Object> out = Json.obj("errno", 0);
        Map<String, Object> d = new LinkedHashMap<>();
        for (String section : new String[] {"dailytask", "gametask"}) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) data.get(section)) {
                Map<String, Object> t = new LinkedHashMap<>((Map<String, Object>) o);
                boolean done = a.doneTasks.contains(t.get("id"));
                long total = t.containsKey("total") ? (Long) t.remove("total") : "online".equals(t.get("type")) ? Long.parseLong((String) t.get("cond")) : 0;
                long current = done ? total : 0;
                if (!done && "invite_daily".equals(t.get("type"))) {
                    current = Math.min(total, a.qid == null ? 0 : SocialRoutes.invites(a.qid).size());
                    if (current == total) {
                        submitTask(a, (String) t.get("id"));
                        done = true;
                    }
                }
                t.put("process", Json.obj("accomplished", done ? 1 : 0, "current", current, "total", total));
                t.put("award", String.valueOf(t.get("award")));
                earned += done ? Long.parseLong((String) t.get("award")) : 0;
                list.add(t);
            }
            d.put(section, list);
        }
        d.put("award", earned > 0 ? "今天已通过任务获得" + earned + "金币" : "");
        out.put("data", d);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> task(String id) {
        for (String section : new String[] {"dailytask", "gametask"}) {
            for (Object o : (List<Object>) data.get(section)) {
                if (((Map<String, Object>) o).get("id").equals(id)) {
                    return (Map<String, Object>) o;
                }
            }
        }
        return null;
    }

    /** 4004: no such task; 4005: already done; else the award is added to the balance and noticed. */
    private static Map<String, Object> submitTask(Account a, String taskId) {
        Map<String, Object> t = task(taskId);
        if (t == null) {
            return Json.obj("errno", 4004, "errmsg", "no such task");
        }
        if (!a.doneTasks.add(taskId)) {
            return Json.obj("errno", 4005, "errmsg", "task already done");
        }
        long award = (Long) t.get("award");
        a.gold += award;
        synchronized (NOTICES) {
            NOTICES.computeIfAbsent(a.qid, k -> new ArrayList<>()).add("完成任务「" + t.get("title") + "」，获得" + award + "金币");
        }
        return Json.obj("errno", 0, "data", Json.obj("award", "恭喜获得" + award + "金币"));
    }

    /** The account's orders, newest first, from start. */
    private static Map<String, Object> myGifts(Account a, int start, int count) {
        List<Object> list = new ArrayList<>();
        int n = a.orders.size();
        for (int i = n - 1 - start; i >= 0 && i > n - 1 - start - count; i--) {
            Map<String, Object> gift = GIFTS.get(a.orders.get(i).get("giftid"));
            list.add(Json.obj("giftid", gift.get("giftid"), "name", gift.get("name"), "icon", gift.get("icon")));
        }
        return Json.obj("errno", 0, "data", Json.obj("hasmore", start + count < n ? 1 : 0, "list", list));
    }

    private static Map<String, Object> giftDetail(Account a, String giftId) {
        Map<String, Object> g = GIFTS.get(giftId);
        if (g == null) {
            return Json.obj("errno", 4004, "errmsg", "no such gift");
        }
        Map<String, Object> gift = new LinkedHashMap<>();
        for (String k : new String[] {"name", "icon", "cost", "intro", "howtouse", "type", "available", "occupied", "lefttime", "deadline"}) {
            gift.put(k, String.valueOf(g.get(k)));
        }
        Map<String, Object> d = Json.obj("gift", gift);
        for (Map<String, Object> o : a.orders) {
            if (giftId.equals(o.get("giftid"))) {
                d.put("order", o);
            }
        }
        return Json.obj("errno", 0, "data", d);
    }

    /**
     * 4004: no such gift; 4006: a real gift without a full address; 4002: not enough gold; 4003:
     * none left. Else the gold is spent and an order made (a code for a digital gift).
     */
    private static Map<String, Object> exchange(Account a, Map<String, String> p) {
        Map<String, Object> g = GIFTS.get(p.get("giftid"));
        if (g == null) {
            return Json.obj("errno", 4004, "errmsg", "no such gift");
        }
        boolean real = "real".equals(g.get("type"));
        if (real && (empty(p.get("address")) || empty(p.get("name")) || empty(p.get("phone")))) {
            return Json.obj("errno", 4006, "errmsg", "address needed");
        }
        long cost = (Long) g.get("cost");
        synchronized (GIFTS) {
            if (a.gold < cost) {
                return Json.obj("errno", 4002, "errmsg", "not enough gold");
            }
            if ((Long) g.get("available") <= 0) {
                return Json.obj("errno", 4003, "errmsg", "none left");
            }
            a.gold -= cost;
            g.put("available", (Long) g.get("available") - 1);
            g.put("occupied", (Long) g.get("occupied") + 1);
        }
        if (real) {
            a.address = p.get("address");
            a.name = p.get("name");
            a.phone = p.get("phone");
        }
        Map<String, Object> order = order(a, (String) g.get("giftid"));
        return Json.obj("errno", 0, "data", Json.obj("orderid", order.get("id"), "code", order.get("code")));
    }

    private static synchronized Map<String, Object> order(Account a, String giftId) {
        String type = (String) GIFTS.get(giftId).get("type");
        boolean real = "real".equals(type);
        Map<String, Object> o = Json.obj("id", String.valueOf(nextOrder++), "giftid", giftId,
                "code", "digital".equals(type) ? Long.toString(Math.abs(RANDOM.nextLong()), 36).toUpperCase() : "",
                "status", real ? "待发货" : "已发放", "name", real ? a.name : "", "phone", real ? a.phone : "",
                "address", real ? a.address : "");
        a.orders.add(o);
        return o;
    }

    /** The account of a sign-in, made with the seeded balance and orders on first use. */
    @SuppressWarnings("unchecked")
    static synchronized Account account(String token) {
        Account a = ACCOUNTS.get(token);
        if (a == null) {
            a = new Account();
            a.gold = (Long) data.get("gold");
            a.qid = CommonRoutes.qidOfToken(token);
            ACCOUNTS.put(token, a);
            for (Object giftId : (List<Object>) data.get("orders")) {
                order(a, (String) giftId);
            }
        }
        return a;
    }

    interface SignedRoute {
        Map<String, Object> handle(StubServer.Req req, Map<String, String> params, Account account) throws Exception;
    }

    /**
     * A signed request (CommonRoutes): 403 when the signature is wrong, errno 4001 without an
     * access token; the reply is encrypted with the request's key. Each sign-in (access token) has
     * its own gold-store account, so every session starts from the seed.
     */
    static StubServer.Route signed(SignedRoute route) {
        return req -> {
            Map<String, String> params = CommonRoutes.signedParams(req);
            if (params == null) {
                return StubServer.Reply.status(403, "bad signature");
            }
            String token = params.get("access_token");
            return CommonRoutes.encrypted(req, empty(token) ? Json.obj("errno", 4001, "errmsg", "login expired")
                    : route.handle(req, params, account(token)));
        };
    }

    /** A 48x48 icon of one colour taken from the seed. */
    private static byte[] png(int seed) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, 0x404040 | (seed & 0x7f7f7f) | 0x303030);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String tail(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }
}
