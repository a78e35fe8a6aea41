// Stand-in server's routes for the pay part (see StubServer), on host pay.example: the user's
// cards, balance, coupons and mobile pay password, orders, their result query and the promotion.
// It is a billing stand-in: an order is placed and can be confirmed, but it is never paid, so the
// result query answers state 1 ("unpaid"). Users and the promotion are seeded from data/pay.json
// (a user by qid, so a sign-in account's login token finds it; or by its own token); any other
// user starts empty. The SMS code of a bank order is written to the log, as the sign-in's are.
// Requests are the SDK's signed, encrypted requests (CommonRoutes.signedParams) and replies are
// encrypted with the request's key.
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PayRoutes {

    private static final String HOST = "pay.example/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SEEDED_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    /** Q-coin orders by their token: the order's key ("seckey"), user, amount and product. */
    static final Map<String, Map<String, Object>> QCOIN_ORDERS = new ConcurrentHashMap<>();
    private static Map<String, Object> activity;

    private interface UserRoute {
        Object handle(Map<String, String> p, Map<String, Object> user) throws Exception;
    }

    @SuppressWarnings("unchecked")
    static void register() throws Exception {
        Map<String, Object> data = (Map<String, Object>) Json.read(StubServer.data("pay.json"));
        for (Object o : (List<Object>) data.get("users")) {
            Map<String, Object> user = (Map<String, Object>) o;
            USERS.put((String) user.get("qid"), user);
            if (user.get("token") != null) {
                SEEDED_TOKENS.put((String) user.get("token"), (String) user.get("qid"));
            }
        }
        activity = (Map<String, Object>) data.get("activity");

        route("cards", (p, u) -> ok("cards", u.get("cards")));
        route("balance", (p, u) -> ok("balance", u.get("balance")));
        route("coupons", (p, u) -> ok("coupons", u.get("coupons")));
        route("pwd/check", (p, u) -> ok("pay_pwd", u.get("pay_pwd") != null, "qcoin_pwd", Boolean.TRUE.equals(u.get("qcoin_pwd"))));
        route("pwd/verify", PayRoutes::verifyPwd);
        route("pwd/limit", (p, u) -> {
            if (p.get("pay_pwd") == null || !p.get("pay_pwd").equals(u.get("pwd_token"))) {
                return Json.obj("errno", 2545, "errmsg", "mobile pay password not verified");
            }
            u.put("limit_open", "Y".equals(p.get("open")));
            u.put("limit", p.get("amount"));
            return ok();
        });
        route("order/create", (p, u) -> ok("order_id", newOrder(u, p, "recharge").get("order_id")));
        route("order/bank", PayRoutes::bankOrder);
        route("order/confirm", PayRoutes::confirm);
        route("order/card", (p, u) -> {
            String no = p.getOrDefault("card_no", "");
            String pwd = p.getOrDefault("card_pwd", "");
            // Unlike a real prepaid-card service, no card is looked up: any number and password of
            // 8 to 20 letters or digits with a positive amount is accepted, and the card's value
            // is never checked or used up.
            if (!no.matches("[0-9A-Za-z]{8,20}") || !pwd.matches("[0-9A-Za-z]{8,20}") || amount(p) <= 0) {
                return Json.obj("errno", 400, "errmsg", "card refused");
            }
            return ok("order_id", newOrder(u, p, "JCARD").get("order_id"));
        });
        route("order/zfb", (p, u) -> {
            Map<String, Object> order = newOrder(u, p, "zfb");
            return ok("order_id", order.get("order_id"), "pay_url", "https://payment.example/zfb?order_id=" + order.get("order_id"));
        });
        route("order/qcoin", (p, u) -> {
            if (amount(p) <= 0) {
                return Json.obj("errno", 400, "errmsg", "no amount");
            }
            Map<String, Object> order = newOrder(u, p, "360bi");
            String token = hex(16);
            QCOIN_ORDERS.put(token, Json.obj("seckey", hex(4), "qid", u.get("qid"), "order_id", order.get("order_id"),
                    "amount", p.get("amount"), "product_name", p.get("product_name")));
            return ok("token", token, "seckey", QCOIN_ORDERS.get(token).get("seckey"), "order_id", order.get("order_id"));
        });
        route("order/query", (p, u) -> {
            Map<String, Object> order = ORDERS.get(p.getOrDefault("order_id", ""));
            if (order == null || !order.get("qid").equals(u.get("qid"))) {
                return Json.obj("errno", 0, "state", 1, "errmsg", "no such order");
            }
            Map<String, Object> reply = Json.obj("errno", 0, "state", 1, "errmsg", "order not paid");
            reply.putAll(order);
            return reply;
        });
        route("sms/send", (p, u) -> {
            Map<String, Object> order = ORDERS.get(p.getOrDefault("order_id", ""));
            if (order == null || !order.get("qid").equals(u.get("qid"))) {
                return Json.obj("errno", 1, "errmsg", "no such order");
            }
            sendSms(order);
            return ok("interval", 60);
        });
        StubServer.route(HOST + "activity/info", req -> {
            Map<String, String> p = CommonRoutes.signedParams(req);
            if (p == null) {
                return StubServer.Reply.status(403, "bad signature");
            }
            Map<String, Object> reply = Json.obj("errno", 0, "now", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            reply.putAll(activity);
            return CommonRoutes.encrypted(req, reply);
        });
        // The Alipay page an Alipay order opens: a billing stand-in, so the order stays unpaid.
        StubServer.route("payment.example/zfb", req -> StubServer.Reply.text("text/html; charset=utf-8",
                "<html><body><p>Alipay stand-in: order " + req.param("order_id") + " is not paid.</p></body></html>"));
        StubServer.route("rules.example/newucenter/goldrule", req -> StubServer.Reply.text("text/html; charset=utf-8",
                "<html><body><h3>Coupon rules</h3><p>A coupon applies to an order of at least its limit, once.</p></body></html>"));
    }

    /** A route for a signed user request: the user of the access token, or errno 4010201. */
    private static void route(String path, UserRoute route) {
        StubServer.route(HOST + path, req -> {
            Map<String, String> p = CommonRoutes.signedParams(req);
            if (p == null) {
                return StubServer.Reply.status(403, "bad signature");
            }
            Map<String, Object> user = user(p.get("access_token"));
            Object reply = user == null ? Json.obj("errno", 4010201, "errmsg", "access token invalid") : route.handle(p, user);
            return CommonRoutes.encrypted(req, reply);
        });
    }

    private static Map<String, Object> user(String token) {
        String qid = CommonRoutes.qidOfToken(token);
        if (qid == null) {
            qid = token == null ? null : SEEDED_TOKENS.get(token);
        }
        if (qid == null) {
            return null;
        }
        return USERS.computeIfAbsent(qid, q -> Json.obj("qid", q, "balance", 0, "cards", Json.arr(), "coupons", Json.arr()));
    }

    private static Object verifyPwd(Map<String, String> p, Map<String, Object> u) {
        int failures = u.get("pwd_failures") == null ? 0 : (Integer) u.get("pwd_failures");
        if (u.get("pay_pwd") == null) {
            return Json.obj("errno", 2545, "errmsg", "no mobile pay password set");
        }
        if (failures >= 5) {
            return Json.obj("errno", 2544, "errmsg", "mobile pay password locked");
        }
        if (!u.get("pay_pwd").equals(p.get("pay_pwd"))) {
            u.put("pwd_failures", failures + 1);
            return Json.obj("errno", failures + 1 >= 5 ? 2544 : 2545, "errmsg", "wrong mobile pay password");
        }
        u.put("pwd_failures", 0);
        u.put("pwd_token", hex(16));
        return ok("pwd_token", u.get("pwd_token"));
    }

    @SuppressWarnings("unchecked")
    private static Object bankOrder(Map<String, String> p, Map<String, Object> u) {
        Object mobile = null;
        for (Object c : (List<Object>) u.get("cards")) {
            Map<String, Object> card = (Map<String, Object>) c;
            if (card.get("bind_id").equals(p.get("bind_id")) && Boolean.TRUE.equals(card.get("bound"))) {
                mobile = card.get("mobile");
            }
        }
        if (mobile == null || amount(p) <= 0) {
            return Json.obj("errno", 400, "errmsg", mobile != null ? "no amount" : "card not bound");
        }
        if (!p.getOrDefault("coupon_id", "").isEmpty() && !couponFits(u, p.get("coupon_id"), amount(p))) {
            return Json.obj("errno", 400, "errmsg", "coupon not usable");
        }
        Map<String, Object> order = newOrder(u, p, "BANK_QUICKPAY");
        order.put("mobile", mobile);
        sendSms(order);
        return ok("order_id", order.get("order_id"), "need_pay_pwd", u.get("pay_pwd") != null, "need_sms_code", true,
                "need_confirm", true, "sms_sent", true, "channel_type", "quick", "interval", 60, "sms_code_len", 6);
    }

    /** True when the user holds the coupon and the amount reaches its limit (the rules page's rule). */
    @SuppressWarnings("unchecked")
    private static boolean couponFits(Map<String, Object> u, String couponId, long amount) {
        for (Object c : (List<Object>) u.get("coupons")) {
            Map<String, Object> coupon = (Map<String, Object>) c;
            if (coupon.get("coupon_id").equals(couponId)) {
                return amount >= Long.parseLong((String) coupon.get("coupon_limit"));
            }
        }
        return false;
    }

    /** A new SMS code for a bank order, "sent" to its card's mobile: written to the log (the phone's inbox). */
    private static void sendSms(Map<String, Object> order) {
        order.put("sms_code", String.format("%06d", RANDOM.nextInt(1000000)));
        System.out.println("SMS to " + order.get("mobile") + ": " + order.get("sms_code"));
    }

    /**
     * Unlike a real billing service, a correct SMS code and password only earn errno 0 here. The
     * order map, the user's balance and any coupon stay as they were, so order/query keeps
     * answering state 1 for this order afterwards.
     */
    private static Object confirm(Map<String, String> p, Map<String, Object> u) {
        Map<String, Object> order = ORDERS.get(p.getOrDefault("order_id", ""));
        if (order == null || !order.get("qid").equals(u.get("qid"))) {
            return Json.obj("errno", 1, "errmsg", "no such order");
        }
        boolean smsOk = String.valueOf(order.get("sms_code")).equals(p.get("sms_code"));
        boolean pwdOk = u.get("pay_pwd") == null || u.get("pay_pwd").equals(p.get("pay_pwd"));
        if (!smsOk || !pwdOk) {
            return Json.obj("errno", 1, "verify_incorrect", true, "order_id", order.get("order_id"),
                    "errmsg", smsOk ? "wrong mobile pay password" : "wrong SMS code");
        }
        return ok("order_id", order.get("order_id"));
    }

    private static Map<String, Object> newOrder(Map<String, Object> u, Map<String, String> p, String payType) {
        String id = String.valueOf(System.currentTimeMillis()) + RANDOM.nextInt(1000);
        Map<String, Object> order = Json.obj("order_id", id, "qid", u.get("qid"), "amount", p.get("amount"),
                "product_name", p.get("product_name"), "pay_type", payType, "coupon_id", p.get("coupon_id"),
                "coupon_amount", p.get("coupon_amount"),
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ORDERS.put(id, order);
        return order;
    }

    private static long amount(Map<String, String> p) {
        try {
            return Long.parseLong(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> reply = Json.obj(kv);
        reply.put("errno", 0);
        return reply;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
