// Stand-in of the game's server, for local runs and tests: the network part's routes:
// the start-up answers (no-auth info with a versioninfo that points every URL at this server,
// session header, auth info, the resources to download), membership (offer list, name check,
// sign-up, login, password reset, withdrawal, tutorial end, ad showings) and what the loading
// screen fetches for the game screen: a member's colony (planet, room, plants, colonian) and
// profile.
//
// State kept here, in memory, for other parts' routes to share:
//   colony(user)  the member's colony (Colony: worn items, tree, waterings, planet, room and plant items)
//   ACTIVITY_PARAMS  the rules of the colonian's actions (waits, stomach and dona costs)
//   FESTA  the event running, listed in each planet answer
package gameserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class NetRoutes {
    /** ecode of a nickname that is taken or not allowed. */
    public static final int ECODE_BAD_NICKNAME = 6205;
    /** ecode of an invitation code that belongs to nobody. */
    public static final int ECODE_BAD_INVITATION = 6206;
    /** ecode of a login id / password that match no member. */
    public static final int ECODE_BAD_LOGIN = 6110;

    /**
     * The rules of the colonian's actions (start-up activityparams): waits in seconds, the stomach
     * each action costs (on one's own colony: _mine, on another's: _to) and dona costs.
     */
    static final Map<String, Object> ACTIVITY_PARAMS = map("act_limit_by_status", true, "point_stomach_recovery", 100,
            "time_of_term", map("toilet", 3600, "bath", 3600, "sleep", 3600, "login_bonus_term", 86400, "bbs_resubmit", 60,
                    "stomach_recovery", 60, "stomach_auto_recover", 60, "sleep_continual_play", 0),
            "stomach_cost", map("room_toilet_to", 5, "room_toilet_mine", 5, "room_bath_to", 5, "room_bath_mine", 5,
                    "room_sleep_to", 5, "room_sleep_mine", 5, "room_touch_to", 2, "tree_watering_to", 3, "tree_watering_mine", 3,
                    "tree_crop_to", 5, "tree_crop_mine", 5, "plant_seed_mine", 3, "plant_crop_mine", 3, "plant_grow_power_mine", 3),
            "dona_cost", map("stomach_recovery", 5, "present_fee", 0));
    /** The event running for a month from the server's start (PlanetM.EventInfos): the festa, whose shop its button opens. */
    static final Map<String, Object> FESTA = map("type", 1, "linkurl", "event://shop/festa", "eventid", "FESTA", "iconpath", "",
            "effectCheck", false, "starttime", System.currentTimeMillis() / 1000, "endtime", System.currentTimeMillis() / 1000 + 30 * 86400);

    private NetRoutes() {
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static void register(GameServer server) {
        server.noAuth("/rpc/startup/noauth/info", call -> {
            Map<String, Object> info = noAuthInfo(call.server);
            info.put("need_download", !newResources(call.server, call.integer("svnno")).isEmpty());
            return info;
        });
        server.noAuth("/rpc/startup/etc/downloadlist", call -> {
            int size = 0;
            List<Map<String, Object>> list = newResources(call.server, call.integer("svnno"));
            for (Map<String, Object> info : list)
                size += call.server.files.get(info.get("uripath") + "/" + info.get("clientversion") + "/" + info.get("filename")).length;
            return map("data_size", size, "downloadDate", String.valueOf(System.currentTimeMillis()), "downloadlist", list);
        });
        server.noAuth("/rpc/secure/reqheader", NetRoutes::reqHeader);
        server.route("/rpc/startup/auth/info", call -> authInfo(call.server, call.me()));
        server.route("/rpc/secure/dtoken", call -> {
            call.me().deviceToken = call.str("deviceToken");
            return null;
        });

        server.noAuth("/rpc/usr/offerlist", call -> map("useritemlist", List.of(map("setno", 1), map("setno", 2), map("setno", 3))));
        server.noAuth("/rpc/usr/validname", call -> {
            checkNickname(call.server, call.str("nickname"));
            return null;
        });
        server.noAuth("/rpc/usr/validinvitation", call -> {
            if (inviter(call.server, call.str("invitationcode")) == null)
                throw new GameServer.RpcError(ECODE_BAD_INVITATION, "This invitation code is not valid.");
            return null;
        });
        server.noAuth("/rpc/usr/registuser", NetRoutes::registUser);
        server.noAuth("/rpc/usr/login", NetRoutes::login);
        server.noAuth("/rpc/usr/resetpassword", call -> {
            for (User u : call.server.users.values())
                if ("PC".equals(u.idsrc) && u.loginid.equals(call.str("loginid")))
                    return map("displaymsg", "A new password has been sent to " + u.loginid + ".");
            throw new GameServer.RpcError(ECODE_BAD_LOGIN, "No account uses this address.");
        });
        server.route("/rpc/usr/unregistuser", call -> {
            User me = call.me();
            call.server.users.remove(me.mid);
            call.server.sessions.values().removeIf(mid -> mid == me.mid);
            return null;
        });
        server.route("/rpc/usr/tutorial/finish", call -> {
            call.me().tutorialFinished = true;
            return null;
        });
        server.route("/rpc/ad/show", call -> {
            User me = call.me();
            int seq = (Integer) me.data.getOrDefault("net.adShowSeq", 0) + 1;
            me.data.put("net.adShowSeq", seq);
            return map("showSeq", seq);
        });

        server.route("/rpc/planet/v2/home", call -> planet(call, owner(call)));
        server.route("/rpc/planet/v2/globalrandom", call -> planet(call, random(call, call.server.users.values())));
        // a member who watered my tree
        server.route("/rpc/planet/v2/helperrandom", call -> {
            Set<User> helpers = new HashSet<>();
            for (Map<String, Object> v : visits(call.server, call.me()))
                if ((Integer) v.get("type") == 1 && call.server.user((Integer) v.get("mid")) != null)
                    helpers.add(call.server.user((Integer) v.get("mid")));
            return planet(call, random(call, helpers));
        });
        server.route("/rpc/room/setinfo", NetRoutes::room);
        server.route("/rpc/plant/settingInfo", call -> map("items", colony(owner(call)).plants));
        server.route("/rpc/userinfo/avatar", call -> avatar(owner(call)));
        server.route("/rpc/userinfo/profile", NetRoutes::profile);
        server.route("/rpc/card/profileInfo", NetRoutes::profile);
    }

    // ------------------------------------------------------------ resources

    static List<Map<String, Object>> resources(GameServer server) {
        return server.state("net.resources", ArrayList::new);
    }

    /** The resources published after the client's svnno (the number of the last one it has). */
    static List<Map<String, Object>> newResources(GameServer server, int svnno) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (resources(server)) {
            for (Map<String, Object> info : resources(server))
                if ((Integer) info.get("svnno") > svnno)
                    list.add(info);
        }
        return list;
    }

    /**
     * Publishes a zip of resources under the next number: the clients download it (from
     * versioninfo.resourceUrl/uripath/clientversion/filename) on their next loading.
     */
    public static void publishResource(GameServer server, String filename, byte[] zip) throws Exception {
        List<Map<String, Object>> list = resources(server);
        synchronized (list) {
            server.files.put("rsc/1.0/" + filename, zip);
            list.add(map("uripath", "rsc", "filename", filename, "fileType", "zip", "cud", "C", "clientversion", "1.0",
                    "language", "all", "checksum", GameServer.md5(zip), "retinaFlag", "N", "allFlag", "Y",
                    "createTime", String.valueOf(System.currentTimeMillis()), "svnno", list.size() + 1));
        }
    }

    /** The no-auth start-up info: every host is this server; the client's version is current. */
    static Map<String, Object> noAuthInfo(GameServer server) {
        String base = server.base();
        Map<String, Object> version = map(
                "rpcUrl", base, "rpcSslUrl", base, "billUrl", base, "billSslUrl", base,
                "websocketActive", server.webSocketUrl() != null, "websocketUrl", server.webSocketUrl() == null ? "" : server.webSocketUrl(),
                "imageUrl", base + "/", "resourceUrl", base, "uploadUrl", base + "/upload", "downloadUrl", base,
                "marketUrl", "market://details?id=kr.elbeza.minime", "updateUrl", "market://details?id=kr.elbeza.minime",
                "web_url", base + "/web", "forceUpdate", false, "version", "1.0",
                "versionCode", 1, "minVersionCode", server.minVersionCode, "reviewVersionCode", 0, "versionFr", "");
        Map<String, Object> timeout = map("socket", 10, "send", 20);
        // every menu the client's MenuSetting names is open
        Map<String, Object> menus = map();
        for (String menu : ("planethome planetrandom planetvisitor medal quest shop sceneinventory face fashion food gachalist bbs"
                + " timeline onetoonetalk visitorlist friend fleamarket friendlyranking presentlist plantinventory newcsform eventcode"
                + " fbcamera adv1 fbgachalist visitorranking coordievent stylebook stylebookplanet coordieventplanet afflink buynow"
                + " skyfront underwear dailystamp").split(" "))
            menus.put(menu, true);
        return map("banFlag", "N", "versioninfo", version,
                "networktimeout", map("defaults", timeout, "wifi", timeout, "high", timeout, "low", timeout),
                "menusetting", menus, "activityparams", ACTIVITY_PARAMS, "fbdonasetting", map(),
                "need_download", false);
    }

    /** Opens a session for the member the request names; the header's userkey signs later requests. */
    static Object reqHeader(GameServer.Call call) {
        User user = call.server.user((int) Long.parseLong(call.form.getOrDefault("mid", "0")));
        if (user == null)
            throw new GameServer.RpcError(GameServer.ECODE_SESSION, "This member is not registered. Please sign up again.");
        String userkey = UUID.randomUUID().toString().replace("-", "");
        call.server.sessions.put(userkey, user.mid);
        call.put("header", map("userkey", userkey, "encryptMid", UUID.randomUUID().toString(),
                "encryptKtime", String.valueOf(System.currentTimeMillis()), "encryptCheader", UUID.randomUUID().toString()));
        return null;
    }

    static Map<String, Object> authInfo(GameServer server, User me) {
        return map("banFlag", me.banned ? "A" : "N", "isQuestRenewal", false, "istutorialfinish", me.tutorialFinished, "fam", TalkRoutes.famOf(server, me) != null,
                "gticket", false, "premiumtime", 0, "pocketTvSet", map("isPocketTv", false),
                "notiSettings", map("p07", true, "p13", true, "pushngstart", "", "pushngend", ""));
    }

    static void checkNickname(GameServer server, String nickname) {
        if (nickname == null || nickname.trim().isEmpty() || nickname.length() > 12)
            throw new GameServer.RpcError(ECODE_BAD_NICKNAME, "Please choose a name of 1 to 12 characters.");
        for (User u : server.users.values())
            if (u.nickname.equalsIgnoreCase(nickname.trim()))
                throw new GameServer.RpcError(ECODE_BAD_NICKNAME, "This name is already taken. Please choose another one.");
    }

    static User inviter(GameServer server, String code) {
        for (User u : server.users.values())
            if (u.mycode.equals(code))
                return u;
        return null;
    }

    static Object registUser(GameServer.Call call) {
        GameServer server = call.server;
        checkNickname(server, call.str("nickname"));
        String code = call.str("invitationcode");
        if (code != null && !code.isEmpty() && inviter(server, code) == null)
            throw new GameServer.RpcError(ECODE_BAD_INVITATION, "This invitation code is not valid.");
        String idsrc = call.str("idsrc");
        if (!"NR".equals(idsrc) && findLogin(server, idsrc, call.str("openid")) != null)
            throw new GameServer.RpcError(ECODE_BAD_LOGIN, "This account is already registered.");
        User user = server.newUser();
        user.nickname = call.str("nickname").trim();
        user.starsignid = call.integer("starsignid");
        user.birthday = call.str("birthday") == null ? "" : call.str("birthday");
        user.deviceToken = call.str("deviceToken") == null ? "" : call.str("deviceToken");
        user.setno = call.integer("setno");
        user.idsrc = idsrc == null ? "NR" : idsrc;
        if (!"NR".equals(user.idsrc)) {
            user.loginid = call.str("openid");
            user.pw = call.str("pw") == null ? "" : call.str("pw");
        }
        return map("mid", user.mid);
    }

    static User findLogin(GameServer server, String idsrc, String loginid) {
        for (User u : server.users.values())
            if (u.idsrc.equals(idsrc) && u.loginid.equals(loginid))
                return u;
        return null;
    }

    /** PC accounts sign in with their password; FB and GL ones with the provider's id alone. */
    static Object login(GameServer.Call call) throws Exception {
        User user = findLogin(call.server, call.str("idsrc"), call.str("loginid"));
        String pw = call.str("pw") == null ? "" : call.str("pw");
        if (user == null || ("PC".equals(user.idsrc) && !user.pw.equals(GameServer.md5(pw.getBytes(StandardCharsets.UTF_8)))))
            throw new GameServer.RpcError(ECODE_BAD_LOGIN, "The login ID or password is not correct.");
        return map("mid", user.mid);
    }

    // ------------------------------------------------------------ the colony

    /**
     * A member's colony as the game screens read it; other parts' routes change it. The lists
     * hold maps in the shape of the client's model named beside them.
     */
    public static class Colony {
        /** AvatarM.Face and AvatarM.Item: the colonian's face and what it wears. */
        public final List<Map<String, Object>> face = new ArrayList<>(), wear = new ArrayList<>();
        /** AvatarM: when the colonian last bathed, slept, ate and went to the toilet (ms). */
        public long updatebath, updatesleep, updatestomach, updatetoilet;
        /** PlanetM.TreeInfo: the planet's tree (canwater and canharvest are worked out per answer). */
        public final Map<String, Object> tree = map("treeitemno", 1, "treeitemseq", 1, "treepngchksum", 0,
                "treeitemname", "Coconut tree", "lastchecktime", "", "harvestdonacost", 0, "wateringdonacost", 0, "fooditemno", 1,
                "exp", 0, "lv", 1, "expmin", 0, "expmax", 100, "expmaxlv", 0, "maxlv", 10, "fooditemtype", "food",
                "foodcnt", 0, "fooditemname", "Coconut", "foodlimit", 10);
        /** Who watered the tree (the owner too), mid to when (ms). */
        public final Map<Integer, Long> waterings = new HashMap<>();
        /** PlanetM.PlanetItem, RoomM.Item and PlantM.Item: what stands on the planet, in the room, in the field. */
        public final List<Map<String, Object>> planetItems = new ArrayList<>(), roomItems = new ArrayList<>(), plants = new ArrayList<>();

        /** A new colonian dressed in the starter set it chose at sign-up (offerlist setno). */
        Colony(int setno) {
            String[] faces = {"eye", "mouth"}, wears = {"hair", "top", "bottom", "shoes"};
            for (int i = 0; i < faces.length; i++)
                face.add(map("coloridx", 0, "itemname", "Starter " + faces[i], "itemno", setno * 100 + i + 1, "itemtype", faces[i]));
            for (int i = 0; i < wears.length; i++) {
                int no = setno * 100 + 11 + i;
                wear.add(map("itemno", no, "itemtype", wears[i], "itemname", "Starter " + wears[i], "fname", no + "_" + wears[i],
                        "cbfchksum", 0, "pngchksum", 0, "weatherTag", ""));
            }
        }

        /** False once the member watered this tree today. */
        public boolean canWater(User who) {
            Long last = waterings.get(who.mid);
            return last == null || last / ListsRoutes.DAY != System.currentTimeMillis() / ListsRoutes.DAY;
        }

        public boolean canHarvest() {
            return ((Number) tree.get("foodcnt")).intValue() > 0;
        }
    }

    public static Colony colony(User user) {
        return (Colony) user.data.computeIfAbsent("colony", k -> new Colony(user.setno));
    }

    /** The member the request names by ownermid, or the caller when it names none. */
    static User owner(GameServer.Call call) {
        User owner = call.integer("ownermid") == 0 ? call.me() : call.server.user(call.integer("ownermid"));
        if (owner == null)
            throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This colony does not exist.");
        return owner;
    }

    static User random(GameServer.Call call, java.util.Collection<User> candidates) {
        List<User> others = new ArrayList<>(candidates);
        others.remove(call.me());
        if (others.isEmpty())
            throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "No colony to visit was found.");
        return others.get(new Random().nextInt(others.size()));
    }

    static List<Map<String, Object>> visits(GameServer server, User host) {
        Map<Integer, List<Map<String, Object>>> visits = server.state("social.visits", HashMap::new);
        return visits.getOrDefault(host.mid, new ArrayList<>());
    }

    static boolean giftWaiting(GameServer server, User me) {
        for (Map<String, Object> p : ListsRoutes.presents(server))
            if ((Integer) p.get("to") == me.mid && !Boolean.TRUE.equals(p.get("checked")))
                return true;
        return false;
    }

    static Map<String, Object> avatar(User user) {
        Colony c = colony(user);
        return map("mid", user.mid, "facepartslist", c.face, "useritemlist", c.wear, "updatebath", c.updatebath,
                "updatesleep", c.updatesleep, "updatestomach", c.updatestomach, "updatetoilet", c.updatetoilet);
    }

    /** A planet as the visitor (the caller) sees it (PlanetM); a visit to another's planet is recorded. */
    static Object planet(GameServer.Call call, User owner) {
        GameServer s = call.server;
        User me = call.me();
        Colony c = colony(owner);
        Map<String, Object> myTrial = ShopsRoutes.freeTrial(s, me), trial = ShopsRoutes.trial(owner);
        if (owner != me)
            ListsRoutes.visit(s, me, owner, 0);
        long since = System.currentTimeMillis() - ListsRoutes.DAY;
        int today = 0;
        for (Map<String, Object> v : visits(s, owner))
            if ((Long) v.get("actiondate") > since)
                today++;
        Map<String, Object> tree = new LinkedHashMap<>(c.tree);
        tree.put("canwater", c.canWater(me));
        tree.put("canharvest", c.canHarvest());
        boolean friends = ListsRoutes.isFollowing(s, me.mid, owner.mid) && ListsRoutes.isFollowing(s, owner.mid, me.mid);
        Map<String, Object> info = map("nickname", owner.nickname, "profile", ListsRoutes.profile(owner).get("profile"),
                "friendyn", friends ? "Y" : "N", "starsignid", owner.starsignid, "starsignname", "", "invitecode", owner.mycode,
                "usertype", "U", "level", owner.level, "mid", owner.mid, "useyn", "Y", "exp", owner.exp, "treeinfo", tree,
                "planetsetlist", c.planetItems, "planetFilterFlag", false, "freetrial", trial.get("freetrial"), "leftsec", trial.get("leftsec"),
                "epochtime", System.currentTimeMillis() / 1000, "leftwatercnt", c.canWater(me) ? 1 : 0, "canwater", c.canWater(me),
                "canharvest", c.canHarvest(), "vipPoint", owner.vipPoint, "vipPointExtinctTime", 0, "isMyColony", owner == me);
        BillingRoutes.Bill bill = BillingRoutes.bill(me);
        return map("badge", map("postboxFlag", giftWaiting(s, me), "shopinfo", new ArrayList<>(), "versionList", new ArrayList<>()),
                "myAvatar", avatar(me), "targetAvatar", avatar(owner), "targetPlanetInfo", info,
                "targetPlanetImage", map("planetsetlist", c.planetItems), "todayVisitorCount", today, "targetMid", owner.mid,
                "targetFbid", "FB".equals(owner.idsrc) ? owner.loginid : "",
                "dailyRouletteStatus", map("isDailyRoulette", false, "cbfFileName", ""), "donaPremium", map("premiumtime", 0, "banneron", false),
                "vipstage", BillingRoutes.vipStage(bill, false, true), "eventinfos", List.of(FESTA),
                "freetrialinfo", myTrial, "activityParams", ACTIVITY_PARAMS,
                "packageInfo", BillingRoutes.packageInfo(bill));
    }

    /** A room (RoomM); a visit to another's room is recorded; a visitor touches the colonian once a day. */
    static Object room(GameServer.Call call) {
        User me = call.me(), owner = owner(call);
        boolean touched = false;
        for (Map<String, Object> v : visits(call.server, owner))
            touched |= (Integer) v.get("mid") == me.mid && (Integer) v.get("type") == 2
                    && (Long) v.get("actiondate") / ListsRoutes.DAY == System.currentTimeMillis() / ListsRoutes.DAY;
        if (owner != me)
            ListsRoutes.visit(call.server, me, owner, 5);
        return map("items", colony(owner).roomItems, "badge", map("presentcount", giftWaiting(call.server, me)),
                "isMyColony", owner == me, "canTouch", owner != me && !touched, "wishList", false, "level", owner.level,
                "dailyRouletteStatus", map("isDailyRoulette", false, "cbfFileName", ""));
    }

    /** A member's profile as the caller sees it (ProfileM; the card profile too). */
    static Object profile(GameServer.Call call) {
        GameServer s = call.server;
        User me = call.me(), u = owner(call);
        Map<String, Object> tree = colony(u).tree;
        int followers = 0;
        for (User other : s.users.values())
            if (ListsRoutes.isFollowing(s, other.mid, u.mid))
                followers++;
        boolean follow = ListsRoutes.isFollowing(s, me.mid, u.mid);
        TalkRoutes.Fam fam = TalkRoutes.famOf(s, u);
        return map("mid", u.mid, "nickname", u.nickname, "profile", ListsRoutes.profile(u).get("profile"), "lv", u.level, "exp", u.exp,
                "starsignid", u.starsignid, "starsignname", "", "invitecode", u.mycode, "usertype", "U", "useyn", "Y",
                "fbid", "FB".equals(u.idsrc) ? u.loginid : "", "block", ListsRoutes.blocked(s, me.mid).contains(u.mid) ? "Y" : "N",
                "friendstatus", ListsRoutes.friendItem(s, me, u).get("friendstatus"), "treeitemno", tree.get("treeitemno"),
                "treeitemname", tree.get("treeitemname"), "treepngchksum", tree.get("treepngchksum"),
                "vipPoint", u.vipPoint, "vipPointExtinctTime", 0,
                "pingPongInfo", map("myMid", me.mid, "ownerMid", u.mid, "followStatus", follow ? "Y" : "N",
                        "followingCount", ListsRoutes.following(s, u.mid).size(), "followerCount", followers, "isMyProfile", me == u, "isFollow", follow),
                "freetrialinfo", ShopsRoutes.trial(u), "styleGradeFrameInfo", map("frameNo", 0, "frameImageName", "", "useFrame", false),
                "fam", fam == null ? null : map("famid", fam.famid, "faname", fam.faname, "leadermid", fam.leadermid,
                        "famdetail", fam.famdetail, "membercnt", fam.members.size(), "markimg", fam.markimg));
    }
}
