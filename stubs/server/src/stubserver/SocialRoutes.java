// Stand-in server's routes for the social and suspend part (see StubServer): the invite screen's
// recommended friends, invites, invite text, contacts friends and user profiles (relation.example),
// and the personal centre's welfare list (profile.example). Signed, encrypted requests as in
// CommonRoutes; the user is the one of the request's access token (errno 4001 when there is none).
// Platform users, their friends, the contact book and the welfare list come from
// data/social.json; the invites each user sends (to a platform user or a phone number) are this
// process's state: an invite is a request to the other side, which makes no friend by itself,
// and the recommended list tells which users have one.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each relation and profile path goes through signed(). It checks the signature with CommonRoutes,
 * finds the user from the access token and encrypts whatever the handler returns. Handlers read
 * social.json once through list(). Each user's friend set (seeded lazily from the file's friends
 * map) and invite set stay in memory. Friend sets are never added to, so an invite changes only
 * the sender's invite set and the recommend entry's desc text, never friend counts.
 */
final class SocialRoutes {

    private static final Map<String, Set<String>> FRIENDS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> INVITES = new ConcurrentHashMap<>();
    private static Map<String, Object> data;

    interface Handler {
        Object handle(Map<String, String> p, String qid) throws Exception;
    }

    static void register() {
        signed("relation.example/11/friend/recommend", (p, qid) -> {
            int start = Integer.parseInt(p.getOrDefault("start", "0"));
            int count = Integer.parseInt(p.getOrDefault("count", "15"));
            List<Object> others = new ArrayList<>();
            for (Object o : list("users")) {
                Map<?, ?> u = (Map<?, ?>) o;
                if (!u.get("qid").equals(qid) && !friends(qid).contains(u.get("qid"))) {
                    boolean invited = invites(qid).contains(u.get("qid"));
                    others.add(Json.obj("qid", u.get("qid"), "avatar", avatar(u), "nick", u.get("nick"),
                            "phone", u.get("phone"), "desc", invited ? "已邀请，等待TA回应" : u.get("desc")));
                }
            }
            // Both ends are clamped to the list size. For example, start 10 and count 15 over 12
            // other users gives entries 10 and 11, with end_state 1.
            List<Object> page = others.subList(Math.min(start, others.size()), Math.min(start + count, others.size()));
            return ok(Json.obj("recommusers", page, "fetched_user_count", page.size(),
                    "end_state", start + count >= others.size() ? 1 : 0,
                    "friendnum", friends(qid).size(), "maxfriendnum", data.get("max_friends")));
        });
        signed("relation.example/11/friend/invite", (p, qid) -> {
            String phone = p.getOrDefault("phone", "");
            // A phone that matches no platform user still passes on to the limit checks, so it can
            // get status 1 and be recorded as the phone string rather than a qid.
            Map<?, ?> user = user(phone.isEmpty() ? "qid" : "phone", phone.isEmpty() ? p.get("qid") : phone);
            String other = user == null ? null : (String) user.get("qid");
            int max = ((Number) data.get("max_friends")).intValue();
            int status;
            if (phone.isEmpty() && other == null) {
                status = 0;
            } else if (other != null && friends(qid).contains(other)) {
                status = 4;
            } else if (friends(qid).size() >= max) {
                status = 2;
            } else if (other != null && friends(other).size() >= max) {
                status = 3;
            } else {
                status = 1;
                invites(qid).add(phone.isEmpty() ? other : phone);
            }
            return ok(Json.obj("status", status, "msg", status == 1 ? "邀请已发出" : "邀请失败"));
        });
        signed("relation.example/11/friend/invitemsg", (p, qid) -> {
            List<Object> users = new ArrayList<>();
            for (String f : friends(qid)) {
                users.add(Json.obj("nick", user("qid", f).get("nick")));
            }
            return ok(Json.obj("content", "邀请你一起来玩游戏，输入我的邀请码即可成为好友", "downurl",
                    "http://www.game.example/d/" + p.get("appid"), "users", users));
        });
        signed("relation.example/11/friend/contacts", (p, qid) -> {
            String like = p.getOrDefault("nick_like", "%%");
            String kw = like.length() >= 2 ? like.substring(1, like.length() - 1).replace("/%", "%") : "";
            List<Object> out = new ArrayList<>();
            for (Object o : list("contacts")) {
                Map<?, ?> c = (Map<?, ?>) o;
                if (((String) c.get("nick")).contains(kw)) {
                    Map<?, ?> u = user("phone", c.get("phone"));
                    out.add(Json.obj("type", "contacts", "avatar", u == null ? "" : avatar(u), "nick", c.get("nick"),
                            "phone", c.get("phone"), "qid", u == null ? "" : u.get("qid")));
                }
            }
            return Json.obj("errno", 0, "data", out);
        });
        signed("relation.example/11/user/profile", (p, qid) -> {
            Map<?, ?> u = user("qid", p.get("qid"));
            if (u == null) {
                return Json.obj("errno", 1, "errmsg", "no such user");
            }
            return ok(Json.obj("nick", u.get("nick"), "area", u.get("area"), "sign", u.get("sign"),
                    "games", u.get("desc")));
        });
        signed("profile.example/11/personal/welfare", (p, qid) -> ok(Json.obj("list", list("welfare"))));
        StubServer.route("relation.example/avatar", req -> StubServer.Reply.bytes("image/png", png(0x3b6fb6)));
        StubServer.route("img.example/welfare/1.png", req -> StubServer.Reply.bytes("image/png", png(0xe67e22)));
        StubServer.route("img.example/welfare/2.png", req -> StubServer.Reply.bytes("image/png", png(0x27ae60)));
    }

    private static void signed(String path, Handler handler) {
        StubServer.route(path, req -> {
            Map<String, String> p = CommonRoutes.signedParams(req);
            if (p == null) {
                return StubServer.Reply.status(403, "bad signature");
            }
            String qid = CommonRoutes.qidOfToken(p.get("access_token"));
            Object reply = qid == null ? Json.obj("errno", 4001, "errmsg", "login expired") : handler.handle(p, qid);
            return CommonRoutes.encrypted(req, reply);
        });
    }

    private static Map<String, Object> ok(Object d) {
        return Json.obj("errno", 0, "errmsg", "", "data", d);
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<Object> list(String name) throws Exception {
        if (data == null) {
            data = (Map<String, Object>) Json.read(StubServer.data("social.json"));
        }
        return (List<Object>) data.get(name);
    }

    private static Map<?, ?> user(String key, Object value) throws Exception {
        for (Object o : list("users")) {
            if (((Map<?, ?>) o).get(key).equals(value)) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }

    static Set<String> invites(String qid) {
        return INVITES.computeIfAbsent(qid, k -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    private static Set<String> friends(String qid) throws Exception {
        // The call loads data, if it is not loaded yet, before the lambda reads data's friends
        // map.
        list("users");
        return FRIENDS.computeIfAbsent(qid, k -> {
            Set<String> set = ConcurrentHashMap.newKeySet();
            Object seeded = ((Map<String, Object>) data.get("friends")).get(k);
            if (seeded != null) {
                for (Object f : (List<Object>) seeded) {
                    set.add((String) f);
                }
            }
            return set;
        });
    }

    private static String avatar(Map<?, ?> u) {
        return "http://relation.example/avatar?qid=" + u.get("qid");
    }

    /** A 48x48 PNG in one colour (a stand-in picture). */
    private static byte[] png(int rgb) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
