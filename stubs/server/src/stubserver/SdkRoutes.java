// Stand-in server's routes for the SDK start part (Matrix, login, account) (see StubServer).
// Real-name registration: it checks the name and the ID card number (18 characters, the last one
// the ISO 7064 MOD 11-2 check character) and records them for the user of the access token.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;

final class SdkRoutes {
    /** qid -> recorded real name. */
    static final Map<String, String> REAL_NAMES = new ConcurrentHashMap<>();

    static void register() {
        StubServer.route("/10/user/realname", req -> {
            String qid = CommonRoutes.qidOfToken(req.param("access_token"));
            String name = req.param("realname");
            String id = req.param("idcard");
            if (qid == null) {
                return Reply.json(Json.obj("errno", 4010201, "errmsg", "请先登录"));
            }
            if (name == null || name.length() < 2 || !name.matches("\\D+")) {
                return Reply.json(Json.obj("errno", 1, "errmsg", "姓名不合法"));
            }
            if (!validId(id)) {
                return Reply.json(Json.obj("errno", 2, "errmsg", "身份证号码不合法"));
            }
            REAL_NAMES.put(qid, name);
            return Reply.json(Json.obj("errno", 0, "errmsg", "", "data", Json.obj("qid", qid, "realname_status", 1)));
        });
    }

    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
