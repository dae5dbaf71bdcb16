// Stand-in of the game's server, for local runs and tests: the routes of the talk part (one-to-one talk and fam chat).
// One-to-one talks are kept per pair of members; each member sees the messages he has not deleted
// and reads his unread count from his own read mark. A fam keeps its members, its chat and the
// pinned notice.
package gameserver;

import static gameserver.NetRoutes.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TalkRoutes {
    private TalkRoutes() {
    }

    /** One message of a one-to-one talk. */
    public static class Message {
        long mno;
        int mid;
        String text;
        long ct;
        /** Members who deleted it from their own view. */
        final Set<Integer> deletedBy = new HashSet<>();
    }

    /** The talk between two members. */
    static class Talk {
        long msgno;
        final int[] mids;
        final List<Message> messages = new ArrayList<>();
        /** Each member's last read mno. */
        final Map<Integer, Long> readMark = new HashMap<>();

        Talk(long msgno, int a, int b) {
            this.msgno = msgno;
            this.mids = new int[] {a, b};
        }

        boolean has(int mid) {
            return mids[0] == mid || mids[1] == mid;
        }

        int partner(int mid) {
            return mids[0] == mid ? mids[1] : mids[0];
        }

        List<Message> visible(int mid) {
            List<Message> list = new ArrayList<>();
            for (Message m : messages)
                if (!m.deletedBy.contains(mid))
                    list.add(m);
            return list;
        }
    }

    /** A fam: its members (leader first), its chat and the pinned notice. */
    public static class Fam {
        public final int famid;
        public String faname;
        public String famdetail = "";
        public String markimg = "";
        public int leadermid;
        public final List<Integer> members = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        Map<String, Object> notice;

        Fam(int famid, String faname, int leadermid) {
            this.famid = famid;
            this.faname = faname;
            this.leadermid = leadermid;
            members.add(leadermid);
        }
    }

    static class State {
        final List<Talk> talks = new ArrayList<>();
        final Map<Integer, Fam> fams = new HashMap<>();
        long nextNo = 1;
    }

    static State state(GameServer server) {
        return server.state("talk", State::new);
    }

    /** A new fam led by leader (the shops part's fam create answer uses it too). */
    public static Fam createFam(GameServer server, User leader, String faname) {
        State st = state(server);
        Fam fam = new Fam((int) st.nextNo++, faname, leader.mid);
        st.fams.put(fam.famid, fam);
        return fam;
    }

    /** The fam the member belongs to, or null. */
    public static Fam famOf(GameServer server, User user) {
        for (Fam fam : state(server).fams.values())
            if (fam.members.contains(user.mid))
                return fam;
        return null;
    }

    /** A message from one member to another, in their talk (a new talk for their first). */
    public static Message send(GameServer server, User from, User to, String text) {
        State st = state(server);
        Talk talk = talk(st, from.mid, to.mid, true);
        Message m = new Message();
        m.mno = st.nextNo++;
        m.mid = from.mid;
        m.text = text;
        // strictly later than the talk's last message, so that a page sorts the same every time
        m.ct = Math.max(System.currentTimeMillis(), talk.messages.isEmpty() ? 0 : talk.messages.get(talk.messages.size() - 1).ct + 1);
        talk.messages.add(m);
        talk.readMark.put(from.mid, m.mno);
        return m;
    }

    /** A message of a member in his fam's chat. */
    public static Map<String, Object> say(GameServer server, Fam fam, User from, String text) {
        long last = fam.messages.isEmpty() ? 0 : (Long) fam.messages.get(fam.messages.size() - 1).get("ctime") + 1;
        Map<String, Object> m = map("mid", from.mid, "msgid", state(server).nextNo++, "msg", text, "msgtype", "text",
                "ctime", Math.max(System.currentTimeMillis(), last));
        fam.messages.add(m);
        return m;
    }

    static void register(GameServer server) {
        server.route("/rpc/onetoonetalk/talklist", call -> talkList(call));
        server.route("/rpc/onetoonetalk/messagelist", call -> messageList(call));
        server.route("/rpc/onetoonetalk/sendmessage", call -> {
            User me = call.me();
            User partner = call.server.user(call.integer("mid"));
            Map<String, Object> info = friendInfo(call.server, me, call.integer("mid"));
            if (partner == null || "N".equals(info.get("isfriend")) || "Y".equals(info.get("isblock")))
                throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You can only send messages to your poketomo.");
            Message m = send(call.server, me, partner, call.str("content"));
            return map("issent", "Y", "mno", m.mno, "ct", m.ct, "dt", m.text);
        });
        server.route("/rpc/onetoonetalk/deltalk", call -> {
            User me = call.me();
            for (Talk talk : state(call.server).talks)
                if (talk.msgno == call.lng("msgno") && talk.has(me.mid))
                    for (Message m : talk.messages)
                        m.deletedBy.add(me.mid);
            return map("isdel", "Y");
        });
        server.route("/rpc/onetoonetalk/delmessage", call -> {
            User me = call.me();
            for (Talk talk : state(call.server).talks)
                for (Message m : talk.messages)
                    if (m.mno == call.lng("mno") && talk.has(me.mid)) {
                        m.deletedBy.add(me.mid);
                        List<Message> left = talk.visible(me.mid);
                        Message last = left.isEmpty() ? null : left.get(left.size() - 1);
                        return map("isdel", "Y", "msgno", talk.msgno, "ut", last == null ? m.ct : last.ct, "lmd", last == null ? "" : last.text);
                    }
            return map("isdel", "N", "msgno", 0);
        });

        server.route("/rpc/fam/chat/enterchat", call -> {
            Fam fam = myFam(call);
            List<Object> members = new ArrayList<>();
            for (int mid : fam.members) {
                User u = call.server.user(mid);
                members.add(map("mid", mid, "nickname", u == null ? "" : u.nickname, "starsignid", u == null ? 0 : u.starsignid,
                        "fbfriend", false, "fbname", "", "fpopen", false, "fbid", ""));
            }
            return map("famname", fam.faname, "leadermid", fam.leadermid, "members", members);
        });
        server.route("/rpc/fam/chat/getmessage", call -> {
            Fam fam = myFam(call);
            long before = call.lng("msgid");
            List<Map<String, Object>> older = new ArrayList<>();
            for (Map<String, Object> m : fam.messages)
                if (before == 0 || (Long) m.get("msgid") < before)
                    older.add(m);
            int from = Math.max(0, older.size() - Math.max(1, call.integer("rowcnt")));
            return map("messages", new ArrayList<>(older.subList(from, older.size())), "notify", fam.notice);
        });
        server.route("/rpc/fam/chat/sendmessage", call -> {
            return say(call.server, myFam(call), call.me(), call.str("msg"));
        });
        server.route("/rpc/fam/chat/setnotimessage", call -> {
            Fam fam = myFam(call);
            if (fam.leadermid != call.me().mid)
                throw new GameServer.RpcError(GameServer.ECODE_FAIL, "Only the fam leader can pin a notice.");
            for (Map<String, Object> m : fam.messages)
                if ((Long) m.get("msgid") == call.lng("msgid"))
                    fam.notice = m;
            return map("msgid", call.lng("msgid"), "notify", fam.notice);
        });
        server.route("/rpc/fam/chat/unsetnotimessage", call -> {
            Fam fam = myFam(call);
            if (fam.leadermid != call.me().mid)
                throw new GameServer.RpcError(GameServer.ECODE_FAIL, "Only the fam leader can remove the notice.");
            fam.notice = null;
            return map();
        });
        server.route("/rpc/fam/chat/delmessage", call -> {
            Fam fam = myFam(call);
            fam.messages.removeIf(m -> (Long) m.get("msgid") == call.lng("msgid"));
            if (fam.notice != null && (Long) fam.notice.get("msgid") == call.lng("msgid"))
                fam.notice = null;
            return map("msgid", call.lng("msgid"));
        });
    }

    private static Fam myFam(GameServer.Call call) {
        Fam fam = famOf(call.server, call.me());
        if (fam == null)
            throw new GameServer.RpcError(GameServer.ECODE_FAIL, "You are not in a fam.");
        return fam;
    }

    /** The talk between a and b; a new one (with the next talk number) when create is set. */
    static Talk talk(State st, int a, int b, boolean create) {
        for (Talk talk : st.talks)
            if (talk.has(a) && talk.partner(a) == b)
                return talk;
        if (!create)
            return null;
        Talk talk = new Talk(st.nextNo++, a, b);
        st.talks.add(talk);
        return talk;
    }

    /** The member's talks changed after ut (ms), with his unread count and the last message. */
    private static Object talkList(GameServer.Call call) {
        User me = call.me();
        List<Object> list = new ArrayList<>();
        for (Talk talk : state(call.server).talks) {
            if (!talk.has(me.mid))
                continue;
            List<Message> visible = talk.visible(me.mid);
            if (visible.isEmpty())
                continue;
            Message last = visible.get(visible.size() - 1);
            if (last.ct <= call.lng("ut"))
                continue;
            long read = talk.readMark.getOrDefault(me.mid, 0L);
            int unread = 0;
            for (Message m : visible)
                if (m.mid != me.mid && m.mno > read)
                    unread++;
            list.add(map("nmc", unread, "lmd", last.text, "ut", last.ct, "msgno", talk.msgno,
                    "friendinfo", friendInfo(call.server, me, talk.partner(me.mid)), "du", false, "eu", false));
        }
        return map("usermsglist", list);
    }

    /**
     * A page of the talk with mid, oldest first: after rowno when islst, else before rowno (the
     * newest page for 0). Reading marks the partner's messages read.
     */
    private static Object messageList(GameServer.Call call) {
        User me = call.me();
        int partner = call.integer("mid");
        int rowcnt = Math.max(1, call.integer("rowcnt"));
        long rowno = call.lng("rowno");
        boolean after = call.bool("islst");
        Talk talk = talk(state(call.server), me.mid, partner, false);
        List<Object> page = new ArrayList<>();
        if (talk != null) {
            List<Message> matching = new ArrayList<>();
            for (Message m : talk.visible(me.mid))
                if (after ? m.mno > rowno : rowno == 0 || m.mno < rowno)
                    matching.add(m);
            List<Message> slice = after ? matching.subList(0, Math.min(rowcnt, matching.size()))
                    : matching.subList(Math.max(0, matching.size() - rowcnt), matching.size());
            for (Message m : slice)
                page.add(map("mno", m.mno, "mid", m.mid, "ln", "", "ct", m.ct, "dt", m.text, "du", false, "eu", false));
            if (!talk.messages.isEmpty())
                talk.readMark.put(me.mid, talk.messages.get(talk.messages.size() - 1).mno);
        }
        return map("rowcnt", rowcnt, "order", call.str("order"), "rowno", rowno, "usermaillist", page,
                "friendinfo", friendInfo(call.server, me, partner));
    }

    /** The partner as a talk shows him: poketomo when each follows the other, blocked either way. */
    private static Map<String, Object> friendInfo(GameServer s, User me, int mid) {
        User u = s.user(mid);
        boolean friend = u != null && ListsRoutes.isFollowing(s, me.mid, mid) && ListsRoutes.isFollowing(s, mid, me.mid);
        boolean block = ListsRoutes.blocked(s, me.mid).contains(mid) || ListsRoutes.blocked(s, mid).contains(me.mid);
        return map("mid", mid, "nickname", u == null ? "" : u.nickname, "starsignid", u == null ? 0 : u.starsignid,
                "isfriend", friend ? "Y" : "N", "isretired", u == null ? "Y" : "N", "isblock", block ? "Y" : "N",
                "fbfriend", "0", "fbid", "", "fbname", "");
    }
}
