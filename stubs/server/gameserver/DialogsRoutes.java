// Stand-in of the game's server, for local runs and tests: the routes of the dialogs part.
// VIP points: each member's points earned ("C") and used ("U"), newest first, read a page at a
// time; points earned before this month and not used lapse at the end of this month.
package gameserver;

import static gameserver.NetRoutes.map;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DialogsRoutes {
    private DialogsRoutes() {
    }

    /** The member's point entries (type "C" or "U", count, createtime, hdesc), oldest first. */
    public static List<Map<String, Object>> vipPoints(GameServer server, User u) {
        return server.<Map<Integer, List<Map<String, Object>>>>state("dialogs.vippoints", HashMap::new)
                .computeIfAbsent(u.mid, k -> new ArrayList<>());
    }

    static void register(GameServer server) {
        server.route("/rpc/vipShop/history", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> e : vipPoints(call.server, call.me()))
                if (e.get("type").equals(call.str("historyType")))
                    rows.add(0, map("count", e.get("count"), "createtime", e.get("createtime"), "hdesc", e.get("hdesc")));
            int from = Math.min(call.integer("rowno"), rows.size());
            int to = Math.min(rows.size(), from + call.integer("rowcnt"));
            return map("items", rows.subList(from, to), "rowno", to < rows.size() ? to : -1);
        });
        server.route("/rpc/vipShop/extinctPoint", call -> {
            Calendar month = Calendar.getInstance();
            month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
            int lapsing = 0;
            for (Map<String, Object> e : vipPoints(call.server, call.me())) {
                int count = (Integer) e.get("count");
                if (e.get("type").equals("U"))
                    lapsing -= count;
                else if ((Long) e.get("createtime") < month.getTimeInMillis())
                    lapsing += count;
            }
            lapsing = Math.max(lapsing, 0);
            return map("extinctPoint", lapsing, "extinctDisplay", lapsing > 0, "isExtinctDisplay", lapsing > 0);
        });
    }
}
