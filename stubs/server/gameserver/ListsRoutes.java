// Stand-in of the game's server, for local runs and tests: the routes of the lists part (list screens and settings).
//
// State kept here, in memory, for other parts' routes to share:
//   server.state("social.follows")  follower mid -> (followed mid -> since, ms)
//   server.state("social.blocks")   mid -> blocked mids
//   server.state("social.visits")   host mid -> visits {mid, type, actiondate}; add with visit(...)
//   server.state("social.bbs") / ("social.mybbs")  board threads by tno, each with its comments
//   server.state("lists.presents")  every gift sent {seq, from, to, itemkind, itemno, ...}
//   server.state("shops.catalog")   kind (U, R, P, I) -> itemno -> {itemname, itemtype, price, pngchksum}
//   user.data "items.<kind>" (itemno -> count), "gacha.tickets" ({ticketseq, ticketid, ticketname, expiretime,
//   ticketType G, SG or COLLABO}), "gacha.ticketuse" ({createtime, ticketseq, gachano, gachaname, itemno, itemtype,
//   itemname, itemkind}, newest first),
//   "fbgacha.tickets", "medals" (owned medal ids), "lists.*" (settings).
package gameserver;

import static gameserver.NetRoutes.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ListsRoutes {
    /** ecode of a request about a member, item or post that does not exist. */
    public static final int ECODE_NOT_FOUND = 7001;
    /** ecode of a purchase or gift the member has too little dona for. */
    public static final int ECODE_NO_DONA = 7002;
    /** ecode of an event code that is unknown or already used. */
    public static final int ECODE_BAD_CODE = 7003;
    /** ecode of a request the member may not make (not the writer, not a friend ...). */
    public static final int ECODE_DENIED = 7004;

    static final long DAY = 24L * 60 * 60 * 1000;

    private ListsRoutes() {
    }

    static void register(GameServer server) {
        settings(server);
        friends(server);
        social(server);
        boards(server);
        gifts(server);
        tickets(server);
        info(server);
    }

    // ------------------------------------------------------------ shared helpers

    @SuppressWarnings("unchecked")
    static <T> T data(User u, String key, java.util.function.Supplier<T> init) {
        return (T) u.data.computeIfAbsent(key, k -> init.get());
    }

    static Map<Integer, Map<Integer, Long>> follows(GameServer s) {
        return s.state("social.follows", HashMap::new);
    }

    static Map<Integer, Long> following(GameServer s, int mid) {
        return follows(s).computeIfAbsent(mid, k -> new LinkedHashMap<>());
    }

    static boolean isFollowing(GameServer s, int from, int to) {
        return following(s, from).containsKey(to);
    }

    static Set<Integer> blocked(GameServer s, int mid) {
        Map<Integer, Set<Integer>> blocks = s.state("social.blocks", HashMap::new);
        return blocks.computeIfAbsent(mid, k -> new LinkedHashSet<>());
    }

    static User other(GameServer.Call call, String key) {
        User u = call.server.user(call.integer(key));
        if (u == null)
            throw new GameServer.RpcError(ECODE_NOT_FOUND, "This member does not exist.");
        return u;
    }

    /** One page of rows from rowno on; "rowno" of the answer starts the next page, or end when none is left. */
    static Map<String, Object> page(String listKey, List<?> all, GameServer.Call call, long end) {
        // a page asked for past the end (rowno -1, what the last page answered) is empty
        int from = call.lng("rowno") < 0 ? all.size() : (int) call.lng("rowno");
        int cnt = call.integer("rowcnt") > 0 ? call.integer("rowcnt") : 20;
        int to = Math.min(all.size(), from + cnt);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(listKey, new ArrayList<>(all.subList(Math.min(from, to), to)));
        m.put("rowno", to < all.size() ? to : end);
        m.put("rowcnt", cnt);
        m.put("order", call.str("order"));
        return m;
    }

    /** A member as the friend rows read it, seen by me. */
    static Map<String, Object> friendItem(GameServer s, User me, User u) {
        boolean iFollow = isFollowing(s, me.mid, u.mid), followsMe = isFollowing(s, u.mid, me.mid);
        String status = blocked(s, me.mid).contains(u.mid) ? "block" : iFollow && followsMe ? "friend" : iFollow ? "follow" : followsMe ? "follower" : "none";
        Long since = following(s, me.mid).get(u.mid);
        // the message of the request that stands between the two (sender>receiver, as /rpc/friend/request stores it)
        Map<String, String> messages = s.state("social.requestmessages", HashMap::new);
        String request = followsMe && !iFollow ? u.mid + ">" + me.mid : iFollow && !followsMe ? me.mid + ">" + u.mid : "";
        return map("fno", u.mid, "mid", u.mid, "nickname", u.nickname, "lv", u.level, "friend", iFollow && followsMe,
                "profile", profile(u).get("profile"), "starsignid", u.starsignid, "starsignname", "", "cantodaywater", true,
                "cantodaytouch", true, "deletable", true, "reqmessage", messages.getOrDefault(request, ""), "friendstatus", status,
                "logintime", 0, "updatetime", since == null ? 0 : since, "time", since == null ? 0 : since,
                "fbid", "FB".equals(u.idsrc) ? u.loginid : "", "fbname", "", "fbfriend", false, "treefood", false);
    }

    static Map<String, Object> profile(User u) {
        return data(u, "lists.profile", () -> map("profile", "", "recommendyn", "Y"));
    }

    /**
     * Adds a line to the member's dona history (amount > 0 in, < 0 out): kind "saved" (dona earned) or "spent".
     * The lines go to the billing ledger (BillingRoutes serves the history routes), as kind "dona" and "spent".
     */
    public static void donaLog(User u, String kind, int itemno, double amount, String desc, boolean payed) {
        BillingRoutes.bill(u).history.add(map("kind", "saved".equals(kind) ? "dona" : kind, "time", System.currentTimeMillis(),
                "itemno", itemno, "donaamt", amount, "desc", desc, "payed", payed));
    }

    /** Records a visit of visitor on host's planet (type indexes the client's a_visitor_action). */
    public static void visit(GameServer s, User visitor, User host, int type) {
        Map<Integer, List<Map<String, Object>>> visits = s.state("social.visits", HashMap::new);
        visits.computeIfAbsent(host.mid, k -> new ArrayList<>()).add(0, map("mid", visitor.mid, "type", type, "actiondate", System.currentTimeMillis()));
    }

    // ------------------------------------------------------------ settings

    private static void settings(GameServer server) {
        server.route("/rpc/setting/myprofile", call -> {
            User me = call.me();
            return map("mid", me.mid, "nickname", me.nickname, "profile", profile(me).get("profile"), "starsignid", me.starsignid,
                    "starsignname", "", "recommendyn", profile(me).get("recommendyn"));
        });
        server.route("/rpc/setting/updateProfileInfo", call -> {
            User me = call.me();
            String nickname = call.str("nickname") == null ? "" : call.str("nickname").trim();
            if (!nickname.equals(me.nickname))
                NetRoutes.checkNickname(call.server, nickname);
            me.nickname = nickname;
            profile(me).put("profile", call.str("profile") == null ? "" : call.str("profile"));
            profile(me).put("recommendyn", "N".equals(call.str("recommendyn")) ? "N" : "Y");
            return null;
        });
        server.route("/rpc/setting/visitmessage", call -> map("message", data(call.me(), "lists.visitmessage", () -> "")));
        server.route("/rpc/setting/updatevisitmessage", call -> {
            call.me().data.put("lists.visitmessage", call.str("message") == null ? "" : call.str("message"));
            return null;
        });
        server.route("/rpc/setting/getaccountsetting", call -> account(call.me()));
        server.route("/rpc/setting/setaccountinfo", call -> {
            User me = call.me();
            String email = call.str("email");
            if (call.bool("ischangemail") || !"PC".equals(me.idsrc)) {
                for (User u : call.server.users.values())
                    if (u != me && "PC".equals(u.idsrc) && u.loginid.equalsIgnoreCase(email))
                        throw new GameServer.RpcError(ECODE_DENIED, "This mail address is already used.");
                me.loginid = email;
            }
            if (call.str("passwd") != null && !call.str("passwd").isEmpty())
                me.pw = call.str("passwd");
            me.idsrc = "PC";
            return account(me);
        });
        server.route("/rpc/setting/changetogoogleaccount", call -> {
            User me = call.me();
            me.idsrc = "GL";
            me.loginid = call.str("email");
            return account(me);
        });
        server.route("/rpc/setting/exitgoogleaccount", call -> {
            User me = call.me();
            me.idsrc = "NR";
            me.loginid = "";
            return account(me);
        });
        server.route("/rpc/setting/pushnotice", call -> map("data", push(call.me())));
        server.route("/rpc/setting/updatepushnotice", call -> {
            Map<String, Object> push = push(call.me());
            for (String k : push.keySet())
                if (call.cmd.containsKey(k))
                    push.put(k, k.startsWith("pushng") ? (call.str(k) == null ? "" : call.str(k)) : call.bool(k));
            return map("data", push);
        });
        server.route("/rpc/setting/pingpong/get", call -> map("data", pingpong(call.me())));
        server.route("/rpc/setting/pingpong/save", call -> {
            Map<String, Object> p = pingpong(call.me());
            for (String k : p.keySet()) {
                String sent = k.startsWith("is") ? Character.toLowerCase(k.charAt(2)) + k.substring(3) : k;
                if (call.cmd.containsKey(sent))
                    p.put(k, k.endsWith("Option") ? call.str(sent) : call.bool(sent));
            }
            return map("data", p);
        });
        server.route("/rpc/setting/fboptionsinfo", call -> map("fpopen", data(call.me(), "lists.fpopen", () -> false), "idsource", call.me().idsrc));
        server.route("/rpc/setting/updatefboptions", call -> {
            call.me().data.put("lists.fpopen", call.bool("fpopen"));
            return null;
        });
        server.route("/rpc/setting/pocketTv/save", call -> {
            call.me().data.put("lists.pocketTv", call.bool("pocketTv"));
            return map("isPocketTv", call.bool("pocketTv"));
        });
        server.route("/rpc/promotion/coderedemption", ListsRoutes::redeem);
        server.route("/rpc/event/invitation/mycode", call -> map("mycode", call.me().mycode));
        server.route("/rpc/usr/checkLoginIdExistAuth", call -> {
            User owner = NetRoutes.findLogin(call.server, "FB", call.str("loginid"));
            boolean taken = owner != null && owner != call.me();
            return map("existLoginidFlag", taken ? "Y" : "N", "existflag", taken ? "Y" : "N", "existnickname", taken ? owner.nickname : "");
        });
        // sent without the session (the client adds only its mid and device id): the member is the form's mid
        server.noAuth("/rpc/setting/connectionFacebook", call -> {
            User me = call.server.user((int) Long.parseLong(call.form.getOrDefault("mid", "0")));
            if (me == null)
                throw new GameServer.RpcError(GameServer.ECODE_SESSION, "This member is not registered.");
            User owner = NetRoutes.findLogin(call.server, "FB", call.str("fbid"));
            if (owner != null && owner != me)
                throw new GameServer.RpcError(ECODE_DENIED, "This Facebook account is already linked to another colony.");
            me.idsrc = "FB";
            me.loginid = call.str("fbid");
            return null;
        });
        server.route("/rpc/facebook/friend/addList", call -> {
            call.me().data.put("lists.fbfriends", call.list("fbfriendslist"));
            return null;
        });
    }

    static Map<String, Object> account(User me) {
        return map("mid", me.mid, "idsource", me.idsrc, "loginid", me.loginid, "rtoken", "", "changeaccount", !"NR".equals(me.idsrc));
    }

    static Map<String, Object> push(User me) {
        return data(me, "lists.push", () -> {
            Map<String, Object> m = map("pushngstart", "", "pushngend", "");
            for (int i = 1; i <= 14; i++)
                m.put(String.format("p%02d", i), true);
            return m;
        });
    }

    static Map<String, Object> pingpong(User me) {
        return data(me, "lists.pingpong", () -> map("isPingPong", false, "isFollowPush", true, "isCommentPush", true,
                "commentOption", "A", "isRepingPush", true, "repingOption", "A"));
    }

    /** Event codes: each one once per member; the codes and their rewards are the server's own table. */
    static Object redeem(GameServer.Call call) {
        User me = call.me();
        Map<String, Integer> codes = call.server.state("lists.eventcodes", () -> {
            Map<String, Integer> m = new HashMap<>();
            m.put("WELCOME2POCKETCO", 100);
            m.put("SPRINGEVENT00001", 50);
            return m;
        });
        String code = call.str("code") == null ? "" : call.str("code").trim().toUpperCase();
        Set<String> used = data(me, "lists.usedcodes", LinkedHashSet::new);
        Integer dona = codes.get(code);
        if (dona == null || used.contains(code))
            throw new GameServer.RpcError(ECODE_BAD_CODE, "This code is not valid or has already been used.");
        used.add(code);
        me.donaFree += dona;
        donaLog(me, "saved", 0, dona, "Event code", false);
        return map("rewardSuccess", true, "dona", dona, "rewardType", List.of("D"), "message", "", "items", new ArrayList<>(), "limitsecs", 0);
    }

    // ------------------------------------------------------------ friends and blocks

    private static void friends(GameServer server) {
        server.route("/rpc/friend/follow", call -> {
            User me = call.me(), u = other(call, "frienduserid");
            if (u == me || blocked(call.server, u.mid).contains(me.mid))
                throw new GameServer.RpcError(ECODE_DENIED, "You can't follow this member.");
            following(call.server, me.mid).putIfAbsent(u.mid, System.currentTimeMillis());
            return null;
        });
        server.route("/rpc/friend/unfollow", call -> {
            User me = call.me();
            if (call.cmd.get("frienduserid") != null)
                following(call.server, me.mid).remove(call.integer("frienduserid"));
            for (Object id : call.list("frienduseridlist"))
                following(call.server, me.mid).remove(Integer.valueOf(String.valueOf(id)));
            return null;
        });
        // rejects a request: the other member no longer follows me
        server.route("/rpc/friend/suspend", call -> {
            following(call.server, call.integer("frienduserid")).remove(call.me().mid);
            return null;
        });
        server.route("/rpc/friend/friendlist", call -> {
            User me = call.me();
            GameServer s = call.server;
            List<User> requests = new ArrayList<>(), fresh = new ArrayList<>(), friends = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (User u : s.users.values()) {
                if (u == me || blocked(s, me.mid).contains(u.mid))
                    continue;
                boolean iFollow = isFollowing(s, me.mid, u.mid), followsMe = isFollowing(s, u.mid, me.mid);
                if (followsMe && !iFollow)
                    requests.add(u);
                else if (iFollow && followsMe && now - Math.max(following(s, me.mid).get(u.mid), following(s, u.mid).get(me.mid)) < DAY)
                    fresh.add(u);
                else if (iFollow)
                    friends.add(u);
            }
            friends.sort(order(s, me, call.str("orderby"), call.str("order")));
            Map<String, Object> m = page("friendList", items(s, me, friends), call, 0);
            m.put("totalcnt", friends.size());
            m.put("requestList", items(s, me, requests));
            m.put("newFriendList", items(s, me, fresh));
            return m;
        });
        server.route("/rpc/friend/searchuser", call -> search(call, false));
        server.route("/rpc/friend/searchfriend", call -> search(call, true));
        server.route("/rpc/block/add", call -> {
            User me = call.me(), u = other(call, "blockuserid");
            blocked(call.server, me.mid).add(u.mid);
            following(call.server, me.mid).remove(u.mid);
            following(call.server, u.mid).remove(me.mid);
            return null;
        });
        server.route("/rpc/block/delete", call -> {
            blocked(call.server, call.me().mid).remove(call.integer("blockuserid"));
            return null;
        });
        server.route("/rpc/block/list", call -> {
            User me = call.me();
            List<User> list = new ArrayList<>();
            for (int mid : blocked(call.server, me.mid))
                if (call.server.user(mid) != null)
                    list.add(call.server.user(mid));
            Map<String, Object> m = page("blockList", items(call.server, me, list), call, 0);
            m.put("totalcnt", list.size());
            return m;
        });
    }

    static List<Map<String, Object>> items(GameServer s, User me, List<User> users) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : users)
            out.add(friendItem(s, me, u));
        return out;
    }

    /** FriendThread.ORDER_CRITERIA: colonianName, harvest, visited, updatetime, starSignid, level, logintime. */
    static Comparator<User> order(GameServer s, User me, String by, String order) {
        Comparator<User> c;
        if ("updatetime".equals(by))
            c = Comparator.comparingLong(u -> following(s, me.mid).getOrDefault(u.mid, 0L));
        else if ("starSignid".equals(by))
            c = Comparator.comparingInt(u -> u.starsignid);
        else if ("level".equals(by))
            c = Comparator.comparingInt(u -> u.level);
        else if ("visited".equals(by))
            c = Comparator.comparingInt(u -> visitsOf(s, me.mid, u.mid));
        else
            c = Comparator.comparing(u -> u.nickname.toLowerCase());
        return "desc".equals(order) ? c.reversed() : c;
    }

    static int visitsOf(GameServer s, int host, int visitor) {
        Map<Integer, List<Map<String, Object>>> visits = s.state("social.visits", HashMap::new);
        int n = 0;
        for (Map<String, Object> v : visits.getOrDefault(host, new ArrayList<>()))
            if (((Integer) v.get("mid")) == visitor)
                n++;
        return n;
    }

    /** Members whose nickname contains the word, or whose code is it; only the ones I follow when friendsOnly. */
    static Object search(GameServer.Call call, boolean friendsOnly) {
        User me = call.me();
        GameServer s = call.server;
        String word = call.str("search_word") == null ? "" : call.str("search_word").trim().toLowerCase();
        boolean byCode = "mycode".equals(call.str("search_type"));
        List<User> found = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u == me || (friendsOnly && !isFollowing(s, me.mid, u.mid)))
                continue;
            if (byCode ? u.mycode.equalsIgnoreCase(word) : u.nickname.toLowerCase().contains(word))
                found.add(u);
        }
        found.sort(order(s, me, call.str("orderby"), call.str("order")));
        Map<String, Object> m = page("friendList", items(s, me, found), call, 0);
        m.put("totalcnt", found.size());
        return m;
    }

    // ------------------------------------------------------------ visitors, news, helpers, medals

    @SuppressWarnings("unchecked")
    private static void social(GameServer server) {
        server.route("/rpc/social/visitorlist", call -> {
            User me = call.me();
            GameServer s = call.server;
            int host = call.integer("omid") > 0 ? call.integer("omid") : me.mid;
            Map<Integer, List<Map<String, Object>>> visits = s.state("social.visits", HashMap::new);
            List<Map<String, Object>> rows = new ArrayList<>();
            int today = 0;
            long start = System.currentTimeMillis() - DAY;
            for (Map<String, Object> v : visits.getOrDefault(host, new ArrayList<>())) {
                User u = s.user((Integer) v.get("mid"));
                if (u == null)
                    continue;
                if ((Long) v.get("actiondate") > start)
                    today++;
                rows.add(map("mid", u.mid, "targetNickname", u.nickname, "targetStarSignid", u.starsignid, "type", v.get("type"),
                        "fbid", "", "actiondate", v.get("actiondate"), "status", "", "treefood", false,
                        "fpopen", false, "targetMid", u.mid));
            }
            Map<String, Object> m = page("visitorList", rows, call, 0);
            m.put("todayVisitorCount", today);
            return m;
        });
        server.route("/rpc/social/helperlist", call -> {
            User me = call.me();
            List<User> helpers = new ArrayList<>();
            Map<Integer, List<Map<String, Object>>> visits = call.server.state("social.visits", HashMap::new);
            for (Map<String, Object> v : visits.getOrDefault(me.mid, new ArrayList<>())) {
                User u = call.server.user((Integer) v.get("mid"));
                if (u != null && !helpers.contains(u) && ((Integer) v.get("type")) == 1)
                    helpers.add(u);
            }
            Map<String, Object> m = page("helperList", items(call.server, me, helpers), call, 0);
            m.put("totalcnt", helpers.size());
            return m;
        });
        server.route("/rpc/social/timeline", call -> page("timelineList", timeline(call.server, call.me()), call, 0));
        server.route("/rpc/medal/v3/medallist", call -> map("data", medals(call.server, null)));
        server.route("/rpc/medal/medallist", call -> map("data", medals(call.server, call.integer("medalGroupid"))));
    }

    /** The medals of the game and how many members own each; a member's own ones are user.data "medals". */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> medals(GameServer s, Integer group) {
        List<Map<String, Object>> catalog = s.state("lists.medals", () -> List.of(
                map("medalid", 1, "name", "First steps", "tp", "Q", "group", 1),
                map("medalid", 2, "name", "Good neighbour", "tp", "Q", "group", 1),
                map("medalid", 3, "name", "Gardener", "tp", "Q", "group", 2)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> md : catalog) {
            if (group != null && !group.equals(md.get("group")))
                continue;
            int owners = 0;
            for (User u : s.users.values())
                if (((Set<Integer>) u.data.getOrDefault("medals", Set.of())).contains(md.get("medalid")))
                    owners++;
            out.add(map("medalid", md.get("medalid"), "name", md.get("name"), "tp", md.get("tp"), "userCnt", owners));
        }
        return out;
    }

    /** News for me: posts and comments on my own board by others, and board posts of the members I follow. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> timeline(GameServer s, User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : threads(s, "social.mybbs").values()) {
            int omid = (Integer) t.get("omid"), tno = (Integer) t.get("tno");
            if (omid == me.mid && (Integer) t.get("mid") != me.mid)
                rows.add(news(s, t, "MP", List.of(0, tno, 0, omid, 0), "wrote on your board"));
            if (omid == me.mid || (Integer) t.get("mid") == me.mid)
                for (Map<String, Object> c : (List<Map<String, Object>>) t.get("comments"))
                    if ((Integer) c.get("mid") != me.mid)
                        rows.add(news(s, c, "MC", List.of(0, tno, (Integer) c.get("cno"), omid, 0), "commented"));
        }
        for (Map<String, Object> t : threads(s, "social.bbs").values())
            if (isFollowing(s, me.mid, (Integer) t.get("mid")))
                rows.add(news(s, t, "BP", List.of(0, (Integer) t.get("tno"), 0, 0, (Integer) t.get("catid")), "posted on a board"));
        rows.sort((a, b) -> Long.compare((Long) b.get("ct"), (Long) a.get("ct")));
        return rows;
    }

    static Map<String, Object> news(GameServer s, Map<String, Object> post, String type, List<Integer> keys, String text) {
        User u = s.user((Integer) post.get("mid"));
        String body = String.valueOf(post.containsKey("btx") ? post.get("btx") : post.get("ctx"));
        return map("mid", u == null ? 0 : u.mid, "friend", false, "nickname", u == null ? "" : u.nickname, "starsignid", u == null ? 0 : u.starsignid,
                "tno", post.get("tno"), "ct", post.get("ct"), "messageText", text, "type", type, "title", body,
                "keyList", keys, "messageId", 0, "styleGradeFrameInfo", map("frameNo", 0, "useFrame", false, "frameImageName", ""));
    }

    // ------------------------------------------------------------ boards: public threads and my board

    static Map<Integer, Map<String, Object>> threads(GameServer s, String board) {
        return s.state(board, LinkedHashMap::new);
    }

    static int next(GameServer s, String counter) {
        Map<String, Integer> seqs = s.state("lists.seq", HashMap::new);
        return seqs.merge(counter, 1, Integer::sum);
    }

    static Map<String, Object> thread(GameServer.Call call, String board) {
        Map<String, Object> t = threads(call.server, board).get(call.integer("tno"));
        if (t == null)
            throw new GameServer.RpcError(ECODE_NOT_FOUND, "This post was deleted.");
        return t;
    }

    static Map<String, Object> writer(GameServer s, User me, Map<String, Object> post) {
        User u = s.user((Integer) post.get("mid"));
        Map<String, Object> m = new LinkedHashMap<>(post);
        m.remove("comments");
        m.put("nickname", u == null ? "" : u.nickname);
        m.put("starsignid", u == null ? 0 : u.starsignid);
        m.put("invitationcode", u == null ? "" : u.mycode);
        m.put("friend", u != null && isFollowing(s, me.mid, u.mid) && isFollowing(s, u.mid, me.mid));
        m.put("styleGradeFrameInfo", map("frameNo", 0, "useFrame", false, "frameImageName", ""));
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> comments(GameServer s, User me, Map<String, Object> t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) t.get("comments"))
            out.add(writer(s, me, c));
        return out;
    }

    static Map<String, Object> threadRow(GameServer s, User me, Map<String, Object> t) {
        Map<String, Object> m = writer(s, me, t);
        m.put("commentCnt", ((List<?>) t.get("comments")).size());
        return m;
    }

    @SuppressWarnings("unchecked")
    private static void boards(GameServer server) {
        for (String kind : new String[] {"bbs", "mybbs"}) {
            final String board = "social." + kind;
            final String prefix = "/rpc/social/" + kind;
            final boolean mine = kind.equals("mybbs");
            server.route(prefix + "/thread/list", call -> {
                User me = call.me();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> t : threads(call.server, board).values())
                    if (mine ? t.get("omid").equals(call.integer("omid")) : t.get("catid").equals(call.integer("catid")))
                        rows.add(0, threadRow(call.server, me, t));
                return page("threadList", rows, call, 0);
            });
            server.route(prefix + "/thread/add", call -> {
                User me = call.me();
                int tno = next(call.server, board);
                Map<String, Object> t = map("tno", tno, "mid", me.mid, "btx", call.str("text"), "ct", System.currentTimeMillis(),
                        "comments", new ArrayList<>());
                if (mine)
                    t.put("omid", call.integer("omid") > 0 ? call.integer("omid") : me.mid);
                else
                    t.put("catid", call.integer("catid"));
                threads(call.server, board).put(tno, t);
                return null;
            });
            server.route(prefix + "/thread/detail", call -> {
                User me = call.me();
                Map<String, Object> t = thread(call, board);
                Map<String, Object> m = map("thread", threadRow(call.server, me, t), "commentList", comments(call.server, me, t),
                        "rowno", 0, "rowcnt", 0, "order", "asc");
                if (mine) {
                    User owner = call.server.user((Integer) t.get("omid"));
                    m.put("onickname", owner == null ? "" : owner.nickname);
                } else {
                    m.put("catName", "");
                    m.put("styleGradeFrameInfo", map("frameNo", 0, "useFrame", false, "frameImageName", ""));
                }
                return m;
            });
            server.route(prefix + "/thread/exist", call -> {
                thread(call, board);
                return null;
            });
            server.route(prefix + "/thread/delete", call -> {
                Map<String, Object> t = thread(call, board);
                int me = call.me().mid;
                if ((Integer) t.get("mid") != me && !(mine && (Integer) t.get("omid") == me))
                    throw new GameServer.RpcError(ECODE_DENIED, "Only the writer can delete this post.");
                threads(call.server, board).remove(t.get("tno"));
                return null;
            });
            server.route(prefix + "/comment/list", call -> page("commentList", comments(call.server, call.me(), thread(call, board)), call, 0));
            server.route(prefix + "/comment/add", call -> {
                Map<String, Object> t = thread(call, board);
                ((List<Map<String, Object>>) t.get("comments")).add(map("cno", next(call.server, board + ".c"), "tno", t.get("tno"),
                        "mid", call.me().mid, "ctx", call.str("text"), "ct", System.currentTimeMillis()));
                return null;
            });
            server.route(prefix + "/comment/delete", call -> {
                Map<String, Object> t = thread(call, board);
                int me = call.me().mid;
                boolean gone = ((List<Map<String, Object>>) t.get("comments")).removeIf(c -> c.get("cno").equals(call.integer("cno"))
                        && ((Integer) c.get("mid") == me || (Integer) t.get("mid") == me || (mine && (Integer) t.get("omid") == me)));
                if (!gone)
                    throw new GameServer.RpcError(ECODE_DENIED, "This comment can't be deleted.");
                return null;
            });
        }
        server.route("/rpc/social/notify/reason", call -> map("reason", List.of(
                map("id", 1, "name", "Spam", "message", ""), map("id", 2, "name", "Rude words", "message", ""),
                map("id", 3, "name", "Personal information", "message", ""), map("id", 4, "name", "Other", "message", ""))));
        // a report is kept for the operators to review
        server.route("/rpc/social/notify", call -> {
            List<Map<String, Object>> reports = call.server.state("lists.reports", ArrayList::new);
            Map<String, Object> r = new LinkedHashMap<>(call.cmd);
            r.put("reporter", call.me().mid);
            reports.add(r);
            return null;
        });
    }

    // ------------------------------------------------------------ shopping list, gifts and the gift box

    static Map<String, Object> catalogItem(GameServer s, String kind, int itemno) {
        Map<String, Map<Integer, Map<String, Object>>> catalog = s.state("shops.catalog", HashMap::new);
        Map<String, Object> item = catalog.getOrDefault(kind, Map.of()).get(itemno);
        if (item == null)
            throw new GameServer.RpcError(ECODE_NOT_FOUND, "This item is not sold.");
        return item;
    }

    static Map<Integer, Integer> inventory(User u, String kind) {
        return data(u, "items." + kind, LinkedHashMap::new);
    }

    static List<Integer> ints(GameServer.Call call, String key) {
        List<Integer> out = new ArrayList<>();
        for (Object o : call.list(key))
            out.add(o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o)));
        return out;
    }

    /** Buys the listed items of one kind with dona: all or nothing. */
    static Object buy(GameServer.Call call, String kind) {
        User me = call.me();
        List<Integer> nos = ints(call, "itemnolist");
        int total = 0;
        for (int no : nos)
            total += ((Number) catalogItem(call.server, kind, no).get("price")).intValue();
        if (nos.isEmpty() || !me.spendDona(total))
            throw new GameServer.RpcError(ECODE_NO_DONA, "You do not have enough donuts.");
        for (int no : nos) {
            inventory(me, kind).merge(no, 1, Integer::sum);
            donaLog(me, "spent", no, -((Number) catalogItem(call.server, kind, no).get("price")).doubleValue(),
                    String.valueOf(catalogItem(call.server, kind, no).get("itemname")), false);
        }
        return null;
    }

    static Object chkHaving(GameServer.Call call, String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int no : ints(call, "itemnolist")) {
            Map<String, Object> item = catalogItem(call.server, kind, no);
            list.add(map("itemno", no, "itemtype", item.get("itemtype"), "cnt", inventory(call.me(), kind).getOrDefault(no, 0)));
        }
        return map("itemlist", list);
    }

    static List<Map<String, Object>> presents(GameServer s) {
        return s.state("lists.presents", ArrayList::new);
    }

    static Map<String, Object> presentRow(GameServer s, Map<String, Object> p, boolean received) {
        User other = s.user((Integer) p.get(received ? "from" : "to"));
        Map<String, Object> m = new LinkedHashMap<>(p);
        m.put("nickname", other == null ? "" : other.nickname);
        m.put("mid", other == null ? 0 : other.mid);
        m.put("starsignid", other == null ? 0 : other.starsignid);
        return m;
    }

    private static void gifts(GameServer server) {
        for (String[] k : new String[][] {{"/rpc/useritem/shop/", "U"}, {"/rpc/room/shop/", "R"}, {"/rpc/planet/shop/", "P"}}) {
            server.route(k[0] + "buy", call -> buy(call, k[1]));
            server.route(k[0] + "chkhaving", call -> chkHaving(call, k[1]));
        }
        server.route("/rpc/food/shop/buy", call -> buy(call, "I"));
        // what a gift of these items would be: the items as the catalog has them and the fee per gift
        server.route("/rpc/present/info", call -> {
            String kind = call.str("itemkind") == null ? "U" : call.str("itemkind");
            List<Map<String, Object>> datas = new ArrayList<>();
            List<Integer> nos = ints(call, "itemnolist");
            for (Object o : call.list("itemlist"))
                nos.add(((Number) ((Map<?, ?>) o).get("itemno")).intValue());
            for (int no : nos) {
                Map<String, Object> item = catalogItem(call.server, kind, no);
                datas.add(map("itemno", no, "itemtype", item.get("itemtype"), "itemname", item.get("itemname"), "itemkind", kind,
                        "count", inventory(call.me(), kind).getOrDefault(no, 0), "pngchksum", item.getOrDefault("pngchksum", 0),
                        "presentyn", "Y", "deliveryfee", fee(call.server)));
            }
            return map("deliveryfee", fee(call.server), "datas", datas);
        });
        server.route("/rpc/present/dopresent", ListsRoutes::doPresent);
        server.route("/rpc/present/list", call -> {
            User me = call.me();
            boolean received = !"S".equals(call.str("listtype"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : presents(call.server))
                if ((Integer) p.get(received ? "to" : "from") == me.mid)
                    rows.add(0, presentRow(call.server, p, received));
            Map<String, Object> m = page("presentlist", rows, call, 0);
            m.put("listtype", received ? "R" : "S");
            return m;
        });
        // opening a received gift marks it as seen
        server.route("/rpc/present/detail", call -> {
            User me = call.me();
            boolean received = !"S".equals(call.str("listtype"));
            for (Map<String, Object> p : presents(call.server))
                if (p.get("seq").equals(call.integer("seq")) && (Integer) p.get(received ? "to" : "from") == me.mid) {
                    if (received)
                        p.put("checked", true);
                    return map("listtype", received ? "R" : "S", "data", presentRow(call.server, p, received));
                }
            throw new GameServer.RpcError(ECODE_NOT_FOUND, "This gift does not exist.");
        });
    }

    /** The dona every gift costs on top of the items (startup activityparams.dona_cost.present_fee). */
    static int fee(GameServer s) {
        Object params = NetRoutes.noAuthInfo(s).get("activityparams");
        Object cost = params instanceof Map ? ((Map<?, ?>) params).get("dona_cost") : null;
        Object fee = cost instanceof Map ? ((Map<?, ?>) cost).get("present_fee") : null;
        return fee instanceof Number ? ((Number) fee).intValue() : 0;
    }

    /** Sends items to a member: my own ones (M) or bought now (B), plus the gift fee. */
    static Object doPresent(GameServer.Call call) {
        User me = call.me(), to = other(call, "targetmid");
        String type = call.str("presenttype"), kind = call.str("itemkind") == null ? "U" : call.str("itemkind");
        if (to == me || blocked(call.server, to.mid).contains(me.mid))
            throw new GameServer.RpcError(ECODE_DENIED, "You can't send a gift to this member.");
        List<Integer> nos = ints(call, "itemnolist");
        for (Object o : call.list("itemlist"))
            nos.add(((Number) ((Map<?, ?>) o).get("itemno")).intValue());
        if (!"M".equals(type) && !"B".equals(type))
            throw new GameServer.RpcError(ECODE_DENIED, "This kind of gift can't be sent here.");
        int cost = fee(call.server);
        for (int no : nos) {
            Map<String, Object> item = catalogItem(call.server, kind, no);
            if ("B".equals(type))
                cost += ((Number) item.get("price")).intValue();
            else if (inventory(me, kind).getOrDefault(no, 0) < 1)
                throw new GameServer.RpcError(ECODE_DENIED, "You don't have " + item.get("itemname") + ".");
        }
        if (nos.isEmpty() || !me.spendDona(cost))
            throw new GameServer.RpcError(ECODE_NO_DONA, "You do not have enough donuts.");
        if (cost > 0)
            donaLog(me, "spent", 0, -cost, "Gift to " + to.nickname, false);
        for (int no : nos) {
            Map<String, Object> item = catalogItem(call.server, kind, no);
            if ("M".equals(type))
                inventory(me, kind).merge(no, -1, Integer::sum);
            inventory(to, kind).merge(no, 1, Integer::sum);
            presents(call.server).add(map("seq", next(call.server, "present"), "from", me.mid, "to", to.mid, "create_time", System.currentTimeMillis(),
                    "itemkind", kind, "itemname", item.get("itemname"), "itemtype", item.get("itemtype"), "itemno", no, "checked", false,
                    "pngchksum", item.getOrDefault("pngchksum", 0), "message", call.str("message") == null ? "" : call.str("message"), "itemseq", 0));
        }
        return map("canwater", false, "canharvest", false);
    }

    // ------------------------------------------------------------ tickets and dona history

    @SuppressWarnings("unchecked")
    private static void tickets(GameServer server) {
        // tickets the member holds, by the kind the client asks for: "G" gacha (the default), "SG"
        // special, "COLLABO" collaboration. Listed ones ("gacha.tickets", a ticketType of N/G, S/SG
        // or C/COLLABO) come first, then one row for each ticket bought in the billing part.
        server.route("/rpc/gacha/ticketlist", call -> {
            User me = call.me();
            String kind = ticketKind(call.str("ticketType"));
            List<Map<String, Object>> own = new ArrayList<>(), all = data(me, "gacha.tickets", ArrayList::new);
            for (Map<String, Object> t : all)
                if (kind.equals(ticketKind((String) t.get("ticketType"))))
                    own.add(t);
            BillingRoutes.Bill bill = BillingRoutes.bill(me);
            int bought = kind.equals("G") ? bill.gachaTickets : kind.equals("COLLABO") ? bill.collaboTickets : 0;
            for (int i = 0; i < bought; i++)
                own.add(map("ticketseq", 900000 + i, "ticketid", kind.equals("G") ? 1 : 3, "ticketname",
                        kind.equals("G") ? "Gacha ticket" : "Collabo ticket", "expiretime", System.currentTimeMillis() + 30 * DAY, "ticketType", kind));
            Map<String, Object> m = page("items", own, call, -1);
            m.put("ticketCount", own.size());
            return m;
        });
        server.route("/rpc/gacha/ticketuselist", call -> {
            List<Map<String, Object>> used = data(call.me(), "gacha.ticketuse", ArrayList::new);
            Map<String, Object> m = page("items", used, call, -1);
            m.put("ticketCount", used.size());
            return m;
        });
        server.route("/rpc/fbgacha/ticketlist", call -> {
            List<Map<String, Object>> own = data(call.me(), "fbgacha.tickets", ArrayList::new);
            Map<String, Object> m = page("items", own, call, -1);
            m.put("cnt", own.size());
            return m;
        });
    }

    /** A ticket kind as the client names it: "G" (also null, "", "N"), "SG" (also "S"), "COLLABO" (also "C"). */
    static String ticketKind(String type) {
        if ("S".equals(type) || "SG".equals(type))
            return "SG";
        if ("C".equals(type) || "COLLABO".equals(type))
            return "COLLABO";
        return "G";
    }

    // ------------------------------------------------------------ notices and FAQ

    private static void info(GameServer server) {
        server.route("/rpc/info/info/list", call -> map("fbbanner", "", "infolist", call.server.state("lists.notices", () -> List.of(
                map("infoseq", 2, "title", "Spring event", "detail", "Plant flowers on your planet this spring and get a medal.",
                        "starttime", System.currentTimeMillis() - DAY, "endtime", System.currentTimeMillis() + 30 * DAY, "appid", 0,
                        "popupyn", "N", "npcid", 0, "npcname", "", "is_new", true),
                map("infoseq", 1, "title", "Welcome to Pocket Colony", "detail", "Make friends, visit their planets and send them gifts.",
                        "starttime", System.currentTimeMillis() - 7 * DAY, "endtime", System.currentTimeMillis() + 365 * DAY, "appid", 0,
                        "popupyn", "N", "npcid", 1, "npcname", "", "is_new", false)))));
        server.route("/rpc/info/faq/list", call -> map("faqlist", call.server.state("lists.faq", () -> List.of(
                map("faqseq", 1, "faqorder", 1, "faqsuborder", 1, "title", "How do I get donuts?",
                        "detail", "Donuts come from the donut shop, event codes and invitations.", "createtime", 0, "updatetime", 0, "useyn", "Y", "appid", 0),
                map("faqseq", 2, "faqorder", 2, "faqsuborder", 1, "title", "How do I play on another phone?",
                        "detail", "Register a mail address and password under Settings > Account, then sign in with them.", "createtime", 0,
                        "updatetime", 0, "useyn", "Y", "appid", 0)))));
    }
}
