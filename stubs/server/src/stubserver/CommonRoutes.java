// Stand-in server's routes and helpers for the SDK's shared request layer (see StubServer).
//
// Signed, encrypted requests, the same scheme as the client's login.plugin.util.NetworkChecker:
// the query has the plain parameters, "desk" (the request's 8-character key), "parad" =
// Base64(DES/ECB/PKCS5Padding(key, "name=value&..." URL-encoded)) and "sig" = MD5 hex of all
// parameters but desk/parad/sig plus the decrypted ones, sorted by name, as "name=value" joined by
// "&", followed by the key. A reply is Base64(DES/ECB/PKCS5Padding(key, JSON text)).
// Other parts' routes use signedParams(req) and encrypted(req, json).
//
// Logins: issueToken/qidOfToken and loginCookies/qidOfCookies keep the access tokens and the Q/T
// cookies that the sign-in routes hand out. An SMS code sent by /sms/send is the passport's own
// (PassportRoutes.SMS, written to the log), so that registration checks it.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CommonRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> Q_COOKIES = new ConcurrentHashMap<>();

    static void register() {
        // An SMS code to a mobile number (registration).
        StubServer.route("/sms/send", req -> {
            String phone = req.param("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                return StubServer.Reply.json(Json.obj("errno", 1, "errmsg", "invalid phone number"));
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            PassportRoutes.SMS.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return StubServer.Reply.json(Json.obj("errno", 0, "errmsg", ""));
        });
        // A new access token for the user of the login cookies.
        StubServer.route("/relogin", req -> {
            String qid = qidOfCookies(req.cookies.get("Q"));
            if (qid == null) {
                return StubServer.Reply.json(Json.obj("errno", 4001, "errmsg", "not logged in"));
            }
            return StubServer.Reply.json(Json.obj("errno", 0, "access_token", issueToken(qid)));
        });
    }

    /**
     * The parameters of a signed request: the plain ones and the decrypted "parad" ones; null when
     * the request is not signed or the signature does not match.
     */
    public static Map<String, String> signedParams(StubServer.Req req) {
        String key = req.param("desk");
        String parad = req.param("parad");
        String sig = req.param("sig");
        if (key == null || key.length() < 8 || parad == null || sig == null) {
            return null;
        }
        Map<String, String> all = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!e.getKey().equals("desk") && !e.getKey().equals("parad") && !e.getKey().equals("sig")) {
                all.put(e.getKey(), e.getValue());
            }
        }
        try {
            StubServer.parseForm(new String(des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(parad)),
                    StandardCharsets.UTF_8), all);
        } catch (Exception e) {
            return null;
        }
        return sig.equals(sign(all, key)) ? all : null;
    }

    /** True when the request is signed with its key. */
    public static boolean checkSignature(StubServer.Req req) {
        return signedParams(req) != null;
    }

    /** The reply of a signed request: the JSON encrypted with the request's key. */
    public static StubServer.Reply encrypted(StubServer.Req req, Object json) throws Exception {
        byte[] data = des(Cipher.ENCRYPT_MODE, req.param("desk"), Json.write(json).getBytes(StandardCharsets.UTF_8));
        return StubServer.Reply.text("text/plain; charset=utf-8", Base64.getEncoder().encodeToString(data));
    }

    /** MD5 hex of the parameters sorted by name, "name=value" joined by "&", then the key. */
    static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] des(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
        return cipher.doFinal(data);
    }

    /** A new access token for the user. */
    public static String issueToken(String qid) {
        String token = String.format("%032x", new java.math.BigInteger(128, RANDOM));
        TOKENS.put(token, qid);
        return token;
    }

    /** The user of the access token, or null when the token is unknown. */
    public static String qidOfToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** New login cookies for the user: "Q=...; T=...". */
    public static String loginCookies(String qid) {
        String q = String.format("%024x", new java.math.BigInteger(96, RANDOM));
        Q_COOKIES.put(q, qid);
        return "Q=" + q + "; T=" + String.format("%024x", new java.math.BigInteger(96, RANDOM));
    }

    /** The user of a Q cookie value, or null. */
    public static String qidOfCookies(String q) {
        return q == null ? null : Q_COOKIES.get(q);
    }
}
