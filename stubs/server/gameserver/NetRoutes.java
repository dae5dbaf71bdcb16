// Stand-in of the game's server, for local runs and tests: the network part's routes (issue 3),
// the start-up answers (no-auth info with a versioninfo that points every URL at this server,
// session header, auth info, download list) and membership (offer list, name check, sign-up,
// login, password reset, withdrawal, tutorial end, ad showings).
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class NetRoutes {
    /** ecode of a nickname that is taken or not allowed. */
    public static final int ECODE_BAD_NICKNAME = 6205;
    /** ecode of an invitation code that belongs to nobody. */
    public static final int ECODE_BAD_INVITATION = 6206;
    /** ecode of a login id / password that match no member. */
    public static final int ECODE_BAD_LOGIN = 6110;

    private NetRoutes() {
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static void register(GameServer server) {
        server.noAuth("/rpc/startup/noauth/info", call -> noAuthInfo(call.server));
        server.noAuth("/rpc/startup/etc/downloadlist", call -> map("data_size", 0, "downloadDate", "", "downloadlist", new ArrayList<>()));
        server.noAuth("/rpc/secure/reqheader", NetRoutes::reqHeader);
        server.route("/rpc/startup/auth/info", call -> authInfo(call.me()));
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
    }

    /** The no-auth start-up info: every host is this server; the client's version is current. */
    static Map<String, Object> noAuthInfo(GameServer server) {
        String base = server.base();
        Map<String, Object> version = map(
                "rpcUrl", base, "rpcSslUrl", base, "billUrl", base, "billSslUrl", base,
                "websocketActive", false, "websocketUrl", "",
                "imageUrl", base + "/", "resourceUrl", base, "uploadUrl", base + "/upload", "downloadUrl", base,
                "marketUrl", "market://details?id=kr.elbeza.minime", "updateUrl", "market://details?id=kr.elbeza.minime",
                "web_url", base + "/web", "forceUpdate", false, "version", "1.0",
                "versionCode", 1, "minVersionCode", 1, "reviewVersionCode", 0, "versionFr", "");
        Map<String, Object> timeout = map("socket", 10, "send", 20);
        return map("banFlag", "N", "versioninfo", version,
                "networktimeout", map("defaults", timeout, "wifi", timeout, "high", timeout, "low", timeout),
                "menusetting", map(), "activityparams", map(), "fbdonasetting", map(),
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

    static Map<String, Object> authInfo(User me) {
        return map("banFlag", "N", "isQuestRenewal", false, "istutorialfinish", me.tutorialFinished, "fam", false,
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
    static Object login(GameServer.Call call) {
        User user = findLogin(call.server, call.str("idsrc"), call.str("loginid"));
        if (user == null || ("PC".equals(user.idsrc) && !user.pw.equals(call.str("pw"))))
            throw new GameServer.RpcError(ECODE_BAD_LOGIN, "The login ID or password is not correct.");
        return map("mid", user.mid);
    }
}
