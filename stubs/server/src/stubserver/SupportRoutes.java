// Stand-in server's routes for the support part (see StubServer): the start-up bulletin and its
// pictures, the share switches, the user profile, system messages, customer service (questions,
// their posts, new posts) and the web pages of the support screens. The platform requests are
// signed and their replies encrypted (CommonRoutes). State: the data files bulletin.json,
// share_switch.json and messages.json, and in memory the questions and posts of each user.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Questions are kept in memory per user, and each question has its own list of posts. Ids come
 * from one synchronized counter shared by questions and posts across all users. A new question is
 * also the first post of its own list. The user is the one of the Q cookie, or else the user_id
 * parameter.
 */
final class SupportRoutes {

    private static final int PAGE = 10;
    private static final Map<String, List<Map<String, Object>>> QUESTIONS = new ConcurrentHashMap<>();
    private static final Map<Integer, List<Map<String, Object>>> POSTS = new ConcurrentHashMap<>();
    private static int nextId = 1;

    static void register() {
        StubServer.route("api.gamehub.example/10/popup/activity", req -> {
            Map<String, String> p = CommonRoutes.signedParams(req);
            if (p == null) {
                return bad(req);
            }
            return CommonRoutes.encrypted(req, Json.obj("errno", 0, "data", Json.obj("activity",
                    Json.read(StubServer.data("bulletin.json")))));
        });
        StubServer.route("api.gamehub.example/10/user/profile", req -> {
            Map<String, String> p = CommonRoutes.signedParams(req);
            if (p == null) {
                return bad(req);
            }
            String qid = CommonRoutes.qidOfToken(p.get("access_token"));
            return CommonRoutes.encrypted(req, qid == null ? Json.obj("errno", 4001, "errmsg", "not logged in")
                    : Json.obj("errno", 0, "data", Json.obj("qid", qid)));
        });
        StubServer.route("share-api.example/10/user/getsharewayswitch", req -> {
            Map<String, String> p = CommonRoutes.signedParams(req);
            if (p == null) {
                return bad(req);
            }
            return CommonRoutes.encrypted(req, Json.obj("errno", 0, "data",
                    Json.read(StubServer.data("share_switch.json"))));
        });
        StubServer.route("api.gamehub.example/10/message/list", req -> {
            Map<String, String> p = CommonRoutes.signedParams(req);
            if (p == null) {
                return bad(req);
            }
            List<?> all = (List<?>) Json.read(StubServer.data("messages.json"));
            int page = Integer.parseInt(p.getOrDefault("page", "0"));
            // Pages count from 0. With 25 messages, page 2 gives messages 20 to 24 and more 0.
            int from = Math.min(page * PAGE, all.size());
            int to = Math.min(from + PAGE, all.size());
            return CommonRoutes.encrypted(req, Json.obj("errno", 0, "data", Json.obj(
                    "messages", new ArrayList<>(all.subList(from, to)), "more", to < all.size() ? 1 : 0)));
        });
        StubServer.route("img.example/bulletin/background.png", req -> png("bulletin_background.png"));
        StubServer.route("img.example/bulletin/button.png", req -> png("bulletin_button.png"));
        StubServer.route("img.example/bulletin/button_pressed.png", req -> png("bulletin_button_pressed.png"));
        StubServer.route("img.example/bulletin/margin.png", req -> png("bulletin_button.png"));

        // Customer service: a user's questions, the posts of a question, a new question, a new post.
        StubServer.route("mgame.example/feedback/new.json", req -> {
            String user = user(req);
            String content = req.param("content");
            if (user == null || content == null || content.trim().isEmpty()) {
                return StubServer.Reply.json(Json.obj("content", "", "error_msg",
                        user == null ? "not logged in" : "empty question"));
            }
            Map<String, Object> question = post(content, 0, req.param("attach"));
            QUESTIONS.computeIfAbsent(user, u -> new ArrayList<>()).add(question);
            POSTS.computeIfAbsent((Integer) question.get("id"), q -> new ArrayList<>()).add(question);
            return StubServer.Reply.json(Json.obj("content", Json.write(Json.obj("error_code", 0, "error", "",
                    "is_ok", "1")), "error_msg", ""));
        });
        StubServer.route("mgame.example/feedback/list.json", req -> {
            String user = user(req);
            if (user == null) {
                return StubServer.Reply.json(Json.obj("error_code", 4001, "content", Json.obj()));
            }
            return StubServer.Reply.json(Json.obj("error_code", 0, "content", Json.obj("questions",
                    QUESTIONS.getOrDefault(user, new ArrayList<>()))));
        });
        StubServer.route("mgame.example/feedback/replies.json", req -> {
            List<Map<String, Object>> posts = ownPosts(req, req.param("tid"));
            if (posts == null) {
                return StubServer.Reply.json(Json.obj("error_code", 1, "content", Json.obj()));
            }
            int lastId = Integer.parseInt(req.param("last_id"));
            boolean older = "1".equals(req.param("more"));
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> post : posts) {
                int id = (Integer) post.get("id");
                if (older ? id < lastId : id > lastId) {
                    page.add(post);
                }
            }
            boolean newest = !older && lastId == 0;
            // With no last_id position (first load) or when asking for older posts, the ten newest
            // of the filtered posts are taken. When asking for newer posts, the first ten after
            // last_id are taken. For example, posts 1 to 25 with last_id 0 give 16 to 25, last_id
            // 16 and more 1. A following request with more=1 and last_id 16 gives posts 6 to 15.
            int from = older || newest ? Math.max(0, page.size() - PAGE) : 0;
            int to = older || newest ? page.size() : Math.min(page.size(), PAGE);
            List<Map<String, Object>> result = new ArrayList<>(page.subList(from, to));
            int first = result.isEmpty() ? lastId : (Integer) result.get(0).get("id");
            return StubServer.Reply.json(Json.obj("error_code", 0, "content", Json.obj("posts", result,
                    "last_id", first, "more", first > (Integer) posts.get(0).get("id") ? 1 : 0)));
        });
        StubServer.route("mgame.example/feedback/add.json", req -> {
            List<Map<String, Object>> posts = ownPosts(req, req.param("tid"));
            String text = req.param("question");
            if (posts == null) {
                return StubServer.Reply.json(Json.obj("error_code", 0, "content", Json.obj("error_code", 1,
                        "error", "no such question", "is_ok", 0)));
            }
            if (text == null || text.trim().isEmpty()) {
                return StubServer.Reply.json(Json.obj("error_code", 0, "content", Json.obj("error_code", 0,
                        "error", "", "is_ok", 0)));
            }
            posts.add(post(text, 0, ""));
            return StubServer.Reply.json(Json.obj("error_code", 0, "content", Json.obj("error_code", 0,
                    "error", "", "is_ok", 1)));
        });

        // The web pages of the support screens.
        for (String page : new String[] {"index", "faq", "settings", "help", "bulletin"}) {
            StubServer.route("service.m.game.example/" + page + ".html", req -> StubServer.Reply.text(
                    "text/html; charset=utf-8", "<html><body><h1>" + page + "</h1><p>gkey=" + req.param("gkey")
                            + "</p></body></html>"));
        }
    }

    private static StubServer.Reply bad(StubServer.Req req) {
        return StubServer.Reply.status(400, "bad signature");
    }

    private static StubServer.Reply png(String name) throws Exception {
        return StubServer.Reply.bytes("image/png", java.nio.file.Files.readAllBytes(StubServer.dataDir.resolve(name)));
    }

    /** The user of the request: the user of its Q login cookie, else its user_id parameter. */
    private static String user(StubServer.Req req) {
        String qid = CommonRoutes.qidOfCookies(req.cookies.get("Q"));
        String userId = req.param("user_id");
        return qid != null ? qid : userId == null || userId.isEmpty() ? null : userId;
    }

    /** The posts of the user's question tid, or null when the user has no such question. */
    private static List<Map<String, Object>> ownPosts(StubServer.Req req, String tid) {
        String user = user(req);
        if (user == null || tid == null) {
            return null;
        }
        for (Map<String, Object> q : QUESTIONS.getOrDefault(user, new ArrayList<>())) {
            if (String.valueOf(q.get("id")).equals(tid)) {
                return POSTS.get((Integer) q.get("id"));
            }
        }
        return null;
    }

    private static synchronized Map<String, Object> post(String text, int type, String attach) {
        return Json.obj("id", nextId++, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "content", text, "type", type, "atta_url", attach == null ? "" : attach);
    }
}
