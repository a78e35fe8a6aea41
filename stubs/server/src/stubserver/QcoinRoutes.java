// Stand-in server's routes for the Q-coin pay part (see StubServer); a billing stand-in: a Q-coin
// payment is never completed (it answers unpaid, result_code 8810).
//
// Pay requests (https://api.orders.example/securePay/...), the scheme of the client's ProgressUtil:
// "secure_url_paras" = Base64(DES/ECB/PKCS5Padding(first 8 bytes of the order's secret key,
// "k=v&k=v")) holds token, ts and the fields; "sign" = MD5 hex of the other parameters sorted by
// key as "k=v" joined by "&", followed by the secret key. getOrder's record is signed the same way.
// Answers: {"result_code": "0000" or an error, "result_msg", "err_show_type", "record"}.
//
// Payment-API requests (payment.example / pay.example /YaMobi/...) know the user by the passport's
// Q cookie and answer {"errno", "errmsg", "errtitle", "data"}. SMS codes are written to the log.
// Users and orders come from data/qcoin-users.txt and data/qcoin-orders.txt; the orders that the
// pay server (PayRoutes, order/qcoin) places are known too.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class QcoinRoutes {

    /** qid -> {balance, pay password, mobile password, question, answer, failed SMS tries}. */
    private static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    /** token -> {secret key, qid, amount, pay types, product}. */
    private static final Map<String, String[]> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** one-time tokens of a proved identity -> qid */
    private static final Map<String, String> VERIFIED = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() throws Exception {
        for (String line : StubServer.data("qcoin-users.txt").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !line.startsWith("#")) {
                USERS.put(f[0], new String[] {f[1], none(f[2]), none(f[3]), null, null, "0"});
            }
        }
        for (String line : StubServer.data("qcoin-orders.txt").split("\n")) {
            String[] f = line.trim().split("\\s+", 6);
            if (f.length == 6 && !line.startsWith("#")) {
                ORDERS.put(f[0], new String[] {f[1], f[2], f[3], f[4], f[5]});
            }
        }
        StubServer.route("api.orders.example/securePay/getOrder", req -> secure(req, (o, u, p) -> {
            Map<String, String> record = new LinkedHashMap<>();
            record.put("order_id", req.param("token"));
            record.put("product_name", o[4]);
            record.put("amount", o[2]);
            record.put("qcoin_balance", u[0]);
            record.put("support_pay_type", o[3]);
            String phone = boundPhone(o[1]);
            record.put("bind_phone", phone == null ? "" : phone);
            record.put("has_paypwd", u[1] == null ? "N" : "Y");
            record.put("mobile_pwd_flag", u[2] == null ? "N" : "Y");
            record.put("user_question", u[3] == null ? "" : u[3]);
            record.put("sign", sign(record, o[0]));
            return result("0000", "", "", Json.obj("record", record));
        }));
        StubServer.route("api.orders.example/securePay/qcoinPay", req -> secure(req, (o, u, p) -> {
            if (u[1] != null && !u[1].equals(p.get("paypwd"))) {
                return result("8805", "支付密码错误", "2", null);
            }
            // Past the pay-password check, the reply is always 8810. The Q-coin balance in u[0] is
            // never reduced, unlike a real Q-coin payment, which would spend it and then report
            // success.
            return result("8810", "Q币支付未完成", "3", null);
        }));
        StubServer.route("api.orders.example/securePay/setPayPwd", req -> secure(req, (o, u, p) -> {
            if (u[1] != null) {
                return result("600111", "已设置支付密码", "2", null);
            }
            String error = checkNewPwd(p.get("paypwd"), p.get("re_paypwd"));
            if (error == null && (!String.valueOf(p.get("question_id")).matches("[123]")
                    || p.get("answer") == null || p.get("answer").isEmpty())) {
                error = "请选择密保问题并填写答案";
            }
            if (error != null) {
                return result("600110", error, "1", null);
            }
            u[1] = p.get("paypwd");
            u[3] = p.get("question_id");
            u[4] = p.get("answer");
            return result("0000", "", "", null);
        }));
        StubServer.route("api.orders.example/securePay/sendSmsCode", req -> secure(req, (o, u, p) -> {
            String phone = boundPhone(o[1]);
            if (phone == null || !phone.equals(p.get("mobile"))) {
                return result("600120", "手机号与绑定手机不符", "1", null);
            }
            sendSms(phone);
            return result("0000", "", "", Json.obj("smscodelen", 6));
        }));
        StubServer.route("api.orders.example/securePay/resetPayPwd", req -> secure(req, (o, u, p) -> {
            String phone = boundPhone(o[1]);
            if (phone == null || !SMS.remove(phone, String.valueOf(p.get("smscode")))) {
                int tries = Integer.parseInt(u[5]) + 1;
                u[5] = String.valueOf(tries);
                return tries >= 3 ? result("600124", "验证码错误次数过多", "3", null)
                        : result("600116", "验证码错误", "1", null);
            }
            u[5] = "0";
            if (p.containsKey("paypwd")) {
                String error = checkNewPwd(p.get("paypwd"), p.get("re_paypwd"));
                if (error != null) {
                    return result("600117", error, "1", null);
                }
                u[1] = p.get("paypwd");
            }
            return result("0000", "", "", null);
        }));
        StubServer.route("payment.example/YaMobi/sendCaptcha", req -> user(req, (qid, u) -> {
            String phone = boundPhone(qid);
            String mobile = req.param("mobile");
            if (phone == null || (mobile != null && !mobile.isEmpty() && !mobile.equals(phone))) {
                return error(2001, "mobile not bound", "手机号与绑定手机不符");
            }
            sendSms(phone);
            return ok(Json.obj("captcha_len", 6));
        }));
        StubServer.route("payment.example/YaMobi/verifyCaptcha", req -> user(req, (qid, u) -> {
            String phone = boundPhone(qid);
            if (phone == null || !SMS.remove(phone, String.valueOf(req.param("captcha_code")))) {
                return error(2002, "wrong captcha", "验证码错误");
            }
            return ok(Json.obj("token", verified(qid)));
        }));
        StubServer.route("pay.example/YaMobi/verifyPhonePwd", req -> user(req, (qid, u) -> {
            if (!qid.equals(req.param("qid"))) {
                return error(1008, "invalid user", "登录已失效");
            }
            if (u[2] == null) {
                return error(2544, "no mobile password", "未设置手机密码");
            }
            if (!u[2].equals(req.param("phonepwd"))) {
                return error(2545, "wrong mobile password", "手机密码错误");
            }
            return ok(Json.obj("token", verified(qid)));
        }));
        StubServer.route("pay.example/YaMobi/doSetPhonePwd", req -> user(req, (qid, u) -> {
            String error = checkNewPwd(req.param("phonepwd"), req.param("re_phonepwd"));
            if (error != null) {
                return error(2546, "bad password", error);
            }
            String token = req.param("token");
            boolean proved = token != null && VERIFIED.remove(token, qid);
            if (u[2] != null && !proved) {
                return error(2544, "identity not verified", "请先验证身份");
            }
            if (!proved && boundPhone(qid) == null) {
                return error(2547, "no bound mobile", "请先绑定手机");
            }
            u[2] = req.param("phonepwd");
            return ok(Json.obj());
        }));
    }

    interface PayHandler {
        StubServer.Reply handle(String[] order, String[] user, Map<String, String> fields) throws Exception;
    }

    interface UserHandler {
        StubServer.Reply handle(String qid, String[] user) throws Exception;
    }

    /** A pay request: its order by token, checked sign and decrypted fields. */
    private static StubServer.Reply secure(StubServer.Req req, PayHandler handler) throws Exception {
        String[] order = ORDERS.get(String.valueOf(req.param("token")));
        Map<String, Object> sdkOrder = PayRoutes.QCOIN_ORDERS.get(String.valueOf(req.param("token")));
        if (order == null && sdkOrder != null) { // a Q-coin order that the SDK's pay server placed
            order = new String[] {(String) sdkOrder.get("seckey"), String.valueOf(sdkOrder.get("qid")),
                    String.valueOf(sdkOrder.get("amount")), "MOBILE_QCOIN", String.valueOf(sdkOrder.get("product_name"))};
        }
        if (order == null) {
            return result("4001", "订单不存在", "3", null);
        }
        Map<String, String> plain = new LinkedHashMap<>(req.params);
        if (!sign(plain, order[0]).equals(req.param("sign"))) {
            return result("4002", "签名错误", "3", null);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(order[0].getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
            String form = new String(cipher.doFinal(Base64.getDecoder().decode(req.param("secure_url_paras"))),
                    StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        } catch (Exception e) {
            return result("4003", "参数错误", "3", null);
        }
        if (!req.param("token").equals(fields.get("token")) || !String.valueOf(req.param("ts")).equals(fields.get("ts"))) {
            return result("4003", "参数错误", "3", null);
        }
        return handler.handle(order, USERS.computeIfAbsent(order[1], k -> new String[] {"0", null, null, null, null, "0"}),
                fields);
    }

    /** A payment-API request of the user of the Q cookie. */
    private static StubServer.Reply user(StubServer.Req req, UserHandler handler) throws Exception {
        String qid = CommonRoutes.qidOfCookies(req.cookies.get("Q"));
        if (qid == null) {
            return error(1008, "invalid user", "登录已失效");
        }
        return handler.handle(qid, USERS.computeIfAbsent(qid, k -> new String[] {"0", null, null, null, null, "0"}));
    }

    /** MD5 hex of the pairs but "sign" sorted by key, "k=v" joined by "&", then the key. */
    static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return PassportRoutes.md5(sb + key);
    }

    private static String checkNewPwd(String pwd, String again) {
        if (pwd == null || !pwd.matches("\\d{6}")) {
            return "密码须为6位数字";
        }
        return pwd.equals(again) ? null : "两次输入的密码不一致";
    }

    private static String boundPhone(String qid) {
        for (String[] a : PassportRoutes.ACCOUNTS.values()) {
            if (a[1].equals(qid)) {
                return a[2];
            }
        }
        return null;
    }

    private static void sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private static String verified(String qid) {
        String token = String.format("%032x", new java.math.BigInteger(128, RANDOM));
        VERIFIED.put(token, qid);
        return token;
    }

    private static String none(String s) {
        return s.equals("-") ? null : s;
    }

    private static StubServer.Reply result(String code, String msg, String showType, Map<String, Object> extra) {
        Map<String, Object> json = Json.obj("result_code", code, "result_msg", msg, "err_show_type", showType);
        if (extra != null) {
            json.putAll(extra);
        }
        return StubServer.Reply.json(json);
    }

    private static StubServer.Reply ok(Object data) {
        return StubServer.Reply.json(Json.obj("errno", 0, "errmsg", "", "errtitle", "", "data", data));
    }

    private static StubServer.Reply error(int errno, String errmsg, String errtitle) {
        return StubServer.Reply.json(Json.obj("errno", errno, "errmsg", errmsg, "errtitle", errtitle));
    }
}
