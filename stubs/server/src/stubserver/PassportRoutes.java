// Stand-in server's routes for the sign-in (passport) part (see StubServer):
// https://passport.sdk.example/api.php, one "method" per call of com.zentero.framework.login.UserConnection.
//
// Scheme (the same as src/main/c/qcoinsign.c): "parad" = Base64(XTEA-ECB(key "qcoinsign-xtea-k",
// 64 rounds, big-endian words, PKCS#5 padding)) of the form "k=v&k=v"; its "sig" = MD5 hex of the
// other pairs sorted by key as "k=v" with no separator, followed by "qcoinsign-secret".
// CommonAccount.loginToBrowser's form carries its values URL-encoded; its sig is over the plain values.
// Accounts come from data/passport-accounts.txt, registrations and bindings are kept in memory.
// An SMS code "sent" to a number is written to the server's log (the phone's inbox).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class PassportRoutes {

    /** account -> {password, qid, mobile}. */
    static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** rd handed out at a login -> qid (CommonAccount.loginToBrowser signs the user in by it). */
    static final Map<String, String> RDS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextQid = 200001;

    static void register() throws Exception {
        for (String line : StubServer.data("passport-accounts.txt").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !line.startsWith("#")) {
                ACCOUNTS.put(f[0], new String[] {md5(f[1]), f[2], f[3].equals("-") ? null : f[3]});
            }
        }
        StubServer.route("passport.sdk.example/api.php", PassportRoutes::api);
    }

    private static StubServer.Reply api(StubServer.Req req) throws Exception {
        Map<String, String> p = decode(req.param("parad"));
        if (p == null) {
            return err(5001, "bad parad or sig");
        }
        String method = String.valueOf(p.get("method"));
        String account = p.get("account");
        switch (method) {
            case "UserIntf.login": {
                String[] a = ACCOUNTS.get(String.valueOf(p.get("username")));
                if (a == null || !a[0].equals(p.get("password"))) {
                    return err(5010, "帐号或密码错误");
                }
                return loggedIn(StubServer.Reply.json(Json.obj("errno", 0, "errmsg", "",
                        "user", Json.obj("qid", a[1], "rd", rd(a[1])))), a[1]);
            }
            case "CommonAccount.getUserInfo": {
                String qid = CommonRoutes.qidOfCookies(req.cookies.get("Q"));
                if (qid == null) {
                    return err(1008, "invalid user");
                }
                return loggedIn(StubServer.Reply.json(Json.obj("errno", 0, "errmsg", "",
                        "data", Json.obj("qid", qid, "rd", rd(qid)))), qid);
            }
            case "CommonAccount.checkAccountExist":
                if (!isMobile(account)) {
                    return err(1020, "手机号格式错误");
                }
                return boundTo(account) != null ? err(1037, "该手机号已被绑定") : err(0, "");
            case "CommonAccount.sendSmsCode": {
                if (!isMobile(account)) {
                    return err(1020, "手机号格式错误");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                SMS.put(account, code);
                System.out.println("SMS to " + account + ": " + code);
                return err(0, "");
            }
            case "CommonAccount.register": {
                if (!isMobile(account) || boundTo(account) != null || ACCOUNTS.containsKey(account)) {
                    return err(1037, "该手机号已注册");
                }
                if (!checkSms(account, p.get("smscode"))) {
                    return err(1350, "短信验证码错误");
                }
                String qid = String.valueOf(nextQid++);
                ACCOUNTS.put(account, new String[] {p.get("password"), qid, account});
                return loggedIn(StubServer.Reply.json(Json.obj("errno", 0, "errmsg", "",
                        "data", Json.obj("qid", qid))), qid);
            }
            case "CommonAccount.accountBind": {
                String qid = CommonRoutes.qidOfCookies(req.cookies.get("Q"));
                if (qid == null || !qid.equals(p.get("qid"))) {
                    return err(1008, "invalid user");
                }
                if (boundTo(account) != null) {
                    return err(1037, "该手机号已被绑定");
                }
                if (!checkSms(account, p.get("smscode"))) {
                    return err(1350, "短信验证码错误");
                }
                for (String[] a : ACCOUNTS.values()) {
                    if (a[1].equals(qid)) {
                        a[2] = account;
                    }
                }
                return err(0, "");
            }
            case "CommonAccount.loginToBrowser": {
                String qid = RDS.get(String.valueOf(p.get("rd")));
                if (qid == null || p.get("destUrl") == null) {
                    return err(1008, "invalid user");
                }
                return loggedIn(StubServer.Reply.status(302, "").header("Location", p.get("destUrl")), qid);
            }
            default:
                return err(5002, "unknown method " + method);
        }
    }

    /** The decrypted form of "parad" when its sig matches, else null. */
    static Map<String, String> decode(String parad) {
        if (parad == null) {
            return null;
        }
        Map<String, String> form = new LinkedHashMap<>();
        try {
            byte[] plain = xteaDecrypt(Base64.getDecoder().decode(parad));
            for (String pair : new String(plain, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                form.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        } catch (Exception e) {
            return null;
        }
        String sig = form.remove("sig");
        if ("CommonAccount.loginToBrowser".equals(form.get("method"))) {
            form.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + "qcoinsign-secret").equals(sig) ? form : null;
    }

    static byte[] xteaDecrypt(byte[] data) {
        byte[] key = "qcoinsign-xtea-k".getBytes(StandardCharsets.US_ASCII);
        int[] k = new int[4];
        for (int i = 0; i < 4; i++) {
            k[i] = word(key, 4 * i);
        }
        byte[] out = data.clone();
        for (int off = 0; off < out.length; off += 8) {
            int v0 = word(out, off), v1 = word(out, off + 4), delta = 0x9E3779B9, sum = delta * 32;
            for (int i = 0; i < 32; i++) {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                sum -= delta;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            }
            for (int i = 0; i < 4; i++) {
                out[off + i] = (byte) (v0 >>> (24 - 8 * i));
                out[off + 4 + i] = (byte) (v1 >>> (24 - 8 * i));
            }
        }
        // Only the last byte is checked as the pad length; PKCS#5 also requires every pad byte to
        // hold that same value, and that is not checked here.
        int pad = out[out.length - 1];
        if (pad < 1 || pad > 8) {
            throw new IllegalArgumentException("bad padding");
        }
        return java.util.Arrays.copyOf(out, out.length - pad);
    }

    private static int word(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    /** Adds the Set-Cookie headers Q= and T= of a new login of the user. */
    private static StubServer.Reply loggedIn(StubServer.Reply reply, String qid) {
        for (String cookie : CommonRoutes.loginCookies(qid).split("; ")) {
            reply.header("Set-Cookie", cookie + "; path=/; domain=.sdk.example");
        }
        return reply;
    }

    private static String rd(String qid) {
        String rd = md5(qid + RANDOM.nextInt()).substring(0, 16);
        RDS.put(rd, qid);
        return rd;
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** The qid that the mobile number is bound to, or null. */
    static String boundTo(String mobile) {
        for (String[] a : ACCOUNTS.values()) {
            if (mobile.equals(a[2])) {
                return a[1];
            }
        }
        return null;
    }

    /** True when the code is the last one sent to the number; a code is used once. */
    static boolean checkSms(String mobile, String code) {
        return code != null && SMS.remove(mobile, code);
    }

    private static StubServer.Reply err(int errno, String errmsg) {
        return StubServer.Reply.json(Json.obj("errno", errno, "errmsg", errmsg));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
