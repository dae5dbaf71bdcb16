// Stand-in of the game's server, for local runs and tests: the routes of the other part (the remaining activities).
//
// What it keeps, in memory: the public board categories and each member's favourites, the donut
// gifts between friends (a week's quota, received and accepted), friend requests with their
// message, help requests of the Facebook gacha, shared photos, and the recipes and cooking skills
// each member has learned. The food a member owns is the lists part's inventory: kind "I"
// ingredients, kind "F" dishes; cookers are room items, kind "R".
package gameserver;

import static gameserver.ListsRoutes.data;
import static gameserver.ListsRoutes.following;
import static gameserver.ListsRoutes.inventory;
import static gameserver.ListsRoutes.isFollowing;
import static gameserver.ListsRoutes.page;
import static gameserver.NetRoutes.map;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OtherRoutes {
    /** Donuts a member may give to friends in one week. */
    static final int GIFTS_PER_WEEK = 5;
    /** Members one may follow at most (ecode 9002 beyond, as the follow screen reads it). */
    static final int FOLLOW_MAX = 100;
    static final int ECODE_OVER = 9002;

    private OtherRoutes() {
    }

    static void register(GameServer server) {
        boards(server);
        donaGifts(server);
        rankings(server);
        cooking(server);
        invitations(server);
        facebook(server);
    }

    // ------------------------------------------------------------ time: the ranking week and day

    static long startOfDay(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The Monday that starts the week weeksAgo weeks back, in ms. */
    static long startOfWeek(int weeksAgo) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(weeksAgo);
        return monday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static boolean friends(GameServer s, int a, int b) {
        return isFollowing(s, a, b) && isFollowing(s, b, a);
    }

    static List<User> friendsOf(GameServer s, User me) {
        List<User> out = new ArrayList<>();
        for (int mid : following(s, me.mid).keySet())
            if (friends(s, me.mid, mid) && s.user(mid) != null)
                out.add(s.user(mid));
        return out;
    }

    // ------------------------------------------------------------ public board categories

    static List<Map<String, Object>> categories(GameServer s) {
        return s.state("other.bbs.categories", () -> List.of(
                category(1, 0, "Chat", 2), category(2, 1, "Free talk", 0), category(3, 1, "Looking for friends", 0),
                category(4, 0, "Fashion", 2), category(5, 4, "Show your style", 0), category(6, 4, "Trades", 0),
                category(7, 0, "Questions", 0)));
    }

    static Map<String, Object> category(int catid, int parent, String name, int children) {
        return map("catid", catid, "appid", 0, "parent_catid", parent, "cat_name", name, "sort_no", catid, "child_catcnt", children);
    }

    static Map<Integer, Long> favorites(User me) {
        return data(me, "other.bbs.favorites", LinkedHashMap::new);
    }

    private static void boards(GameServer server) {
        server.route("/rpc/social/bbs/list", call -> {
            User me = call.me();
            Map<Integer, Map<String, Object>> threads = ListsRoutes.threads(call.server, "social.bbs");
            List<Map<String, Object>> cats = new ArrayList<>(), favs = new ArrayList<>();
            for (Map<String, Object> c : categories(call.server)) {
                Map<String, Object> row = new LinkedHashMap<>(c);
                row.put("bbs_cnt", threads.values().stream().filter(t -> c.get("catid").equals(t.get("catid"))).count());
                row.put("is_fav", favorites(me).containsKey(c.get("catid")));
                cats.add(row);
            }
            for (Map.Entry<Integer, Long> f : favorites(me).entrySet())
                for (Map<String, Object> c : categories(call.server))
                    if (c.get("catid").equals(f.getKey()))
                        favs.add(map("fav_seq", f.getValue(), "catid", f.getKey(), "cat_name", c.get("cat_name"), "mid", me.mid, "update_time", f.getValue()));
            return map("categoryList", cats, "favoriteList", favs);
        });
        server.route("/rpc/social/bbs/favorite/add", call -> {
            int catid = call.integer("catid");
            if (categories(call.server).stream().noneMatch(c -> c.get("catid").equals(catid)))
                throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This board does not exist.");
            favorites(call.me()).putIfAbsent(catid, System.currentTimeMillis());
            return null;
        });
        server.route("/rpc/social/bbs/favorite/delete", call -> {
            favorites(call.me()).remove(call.integer("catid"));
            return null;
        });
    }

    // ------------------------------------------------------------ donut gifts between friends

    /** Every gift: {from, to, time, accepted}. */
    static List<Map<String, Object>> gifts(GameServer s) {
        return s.state("other.donagifts", ArrayList::new);
    }

    static boolean gaveThisWeek(GameServer s, int from, int to) {
        long week = startOfWeek(0);
        return gifts(s).stream().anyMatch(g -> g.get("from").equals(from) && g.get("to").equals(to) && (Long) g.get("time") >= week);
    }

    static Map<String, Object> leftInfo(GameServer s, User me) {
        long week = startOfWeek(0), end = startOfWeek(-1), now = System.currentTimeMillis();
        long given = gifts(s).stream().filter(g -> g.get("from").equals(me.mid) && (Long) g.get("time") >= week).count();
        long waiting = gifts(s).stream().filter(g -> g.get("to").equals(me.mid) && !(Boolean) g.get("accepted")).count();
        long left = (end - now) / 1000;
        return map("givingdonacnt", (int) Math.max(0, GIFTS_PER_WEEK - given), "recvdonacnt", (int) waiting, "timeseconds", left,
                "timestring", left / 86400 + " d " + left % 86400 / 3600 + " h");
    }

    static Object accept(User me, Map<String, Object> gift) {
        gift.put("accepted", true);
        me.donaFree++;
        ListsRoutes.donaLog(me, "saved", 0, 1, "A donut from a friend", false);
        return null;
    }

    private static void donaGifts(GameServer server) {
        server.route("/rpc/donapresent/senddona", call -> {
            User me = call.me(), u = ListsRoutes.other(call, "frienduserid");
            if (!friends(call.server, me.mid, u.mid))
                throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You can only give donuts to friends.");
            if (gaveThisWeek(call.server, me.mid, u.mid) || (Integer) leftInfo(call.server, me).get("givingdonacnt") <= 0)
                throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You can't give more donuts this week.");
            gifts(call.server).add(map("from", me.mid, "to", u.mid, "time", System.currentTimeMillis(), "accepted", false));
            return map("leftinfo", leftInfo(call.server, me));
        });
        server.route("/rpc/donapresent/receiveduserlist", call -> {
            User me = call.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : gifts(call.server)) {
                User from = call.server.user((Integer) g.get("from"));
                if (g.get("to").equals(me.mid) && ((Long) g.get("time") >= startOfWeek(0) || !(Boolean) g.get("accepted")) && from != null)
                    rows.add(0, map("mid", from.mid, "fno", from.mid, "nickname", from.nickname, "lv", from.level, "starsignid", from.starsignid,
                            "receivedtime", g.get("time"), "alreadyReceiveDona", g.get("accepted"),
                            "alreadygavedonaflag", gaveThisWeek(call.server, me.mid, from.mid), "cangivedonaflag", friends(call.server, me.mid, from.mid)));
            }
            return map("friendList", rows);
        });
        server.route("/rpc/donapresent/acceptdona", call -> {
            User me = call.me();
            for (Map<String, Object> g : gifts(call.server))
                if (g.get("to").equals(me.mid) && g.get("from").equals(call.integer("frienduserid")) && g.get("time").equals(call.lng("receivedtime"))
                        && !(Boolean) g.get("accepted"))
                    return accept(me, g);
            throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This donut was already received.");
        });
        server.route("/rpc/donapresent/acceptalldona", call -> {
            User me = call.me();
            for (Map<String, Object> g : gifts(call.server))
                if (g.get("to").equals(me.mid) && !(Boolean) g.get("accepted"))
                    accept(me, g);
            return null;
        });
    }

    // ------------------------------------------------------------ friend ranking and visitor rankings

    /** A member's points since the given time: board posts and comments (bp), gifts sent (pp), donuts given (mp). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> points(GameServer s, User u, long from, long to) {
        int bp = 0, pp = 0, mp = 0;
        for (String board : new String[] {"social.bbs", "social.mybbs"})
            for (Map<String, Object> t : ListsRoutes.threads(s, board).values()) {
                if (t.get("mid").equals(u.mid) && (Long) t.get("ct") >= from && (Long) t.get("ct") < to)
                    bp++;
                for (Map<String, Object> c : (List<Map<String, Object>>) t.get("comments"))
                    if (c.get("mid").equals(u.mid) && (Long) c.get("ct") >= from && (Long) c.get("ct") < to)
                        bp++;
            }
        for (Map<String, Object> p : ListsRoutes.presents(s))
            if (p.get("from").equals(u.mid) && inRange(p.get("create_time"), from, to))
                pp++;
        for (Map<String, Object> g : gifts(s))
            if (g.get("from").equals(u.mid) && inRange(g.get("time"), from, to))
                mp++;
        return map("pp", pp, "bp", bp, "wp", 0, "mp", mp, "tp", 0, "pointSum", pp + bp + mp);
    }

    static boolean inRange(Object time, long from, long to) {
        return time instanceof Number && ((Number) time).longValue() >= from && ((Number) time).longValue() < to;
    }

    /** Me and my friends by their points in the week weeksAgo back, best first. */
    static List<Map<String, Object>> friendRanking(GameServer s, User me, int weeksAgo) {
        List<User> members = friendsOf(s, me);
        members.add(0, me);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : members) {
            Map<String, Object> pts = points(s, u, startOfWeek(weeksAgo), startOfWeek(weeksAgo - 1));
            rows.add(map("fno", u.mid, "mid", u.mid, "nickname", u.nickname, "lv", u.level, "profile", "", "starsignid", u.starsignid,
                    "starsignname", "", "weeklyfriendpoint", pts, "alreadygavedonaflag", gaveThisWeek(s, me.mid, u.mid),
                    "cangivedonaflag", u != me && !gaveThisWeek(s, me.mid, u.mid), "receivedtime", 0));
        }
        rows.sort(Comparator.comparingInt(r -> -(Integer) ((Map<?, ?>) r.get("weeklyfriendpoint")).get("pointSum")));
        for (int i = 0; i < rows.size(); i++)
            rows.get(i).put("rank", i + 1);
        return rows;
    }

    /** Planets by their visits since from, most first; with the rank each had in the period before. */
    static List<Map<String, Object>> visitorRanking(GameServer s, User me, long from, long to, long before, boolean beginners) {
        Map<Integer, List<Map<String, Object>>> visits = s.state("social.visits", HashMap::new);
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<Integer, Integer> last = new HashMap<>();
        List<Integer> lastOrder = new ArrayList<>();
        for (Map.Entry<Integer, List<Map<String, Object>>> e : visits.entrySet()) {
            User host = s.user(e.getKey());
            if (host == null || (beginners && host.level >= 10))
                continue;
            int now = (int) e.getValue().stream().filter(v -> inRange(v.get("actiondate"), from, to)).count();
            int then = (int) e.getValue().stream().filter(v -> inRange(v.get("actiondate"), before, from)).count();
            if (then > 0) {
                last.put(host.mid, then);
                lastOrder.add(host.mid);
            }
            if (now > 0)
                rows.add(map("mid", host.mid, "nickname", host.nickname, "starsignid", host.starsignid, "score", now, "fbid", "",
                        "treefood", false, "friend", friends(s, me.mid, host.mid), "time", 0));
        }
        lastOrder.sort(Comparator.comparingInt(mid -> -last.get(mid)));
        rows.sort(Comparator.comparingInt(r -> -(Integer) r.get("score")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", i + 1);
            rows.get(i).put("brank", lastOrder.indexOf(rows.get(i).get("mid")) + 1);
        }
        return rows;
    }

    static Map<String, Object> visitorRankList(GameServer.Call call, long from, long end, long before, boolean beginners) {
        User me = call.me();
        List<Map<String, Object>> rows = visitorRanking(call.server, me, from, System.currentTimeMillis() + 1, before, beginners);
        Map<String, Object> m = page("rankingList", rows, call, 0);
        int mine = 0, then = 0;
        for (Map<String, Object> r : rows)
            if (r.get("mid").equals(me.mid)) {
                mine = (Integer) r.get("rank");
                then = (Integer) r.get("brank");
            }
        m.put("myRanking", mine);
        m.put("myBeforeRanking", then);
        m.put("endTime", end);
        m.put("currentTime", System.currentTimeMillis());
        return m;
    }

    private static void rankings(GameServer server) {
        server.route("/rpc/friend/ranking/list", call -> {
            User me = call.me();
            // last week's result is shown once a new week starts, until the member has seen it
            long checked = (Long) me.data.getOrDefault("other.ranking.checked", 0L);
            boolean lastweek = checked < startOfWeek(0) && friendRanking(call.server, me, 1).stream()
                    .anyMatch(r -> (Integer) ((Map<?, ?>) r.get("weeklyfriendpoint")).get("pointSum") > 0);
            Map<String, Object> m = page("friendList", friendRanking(call.server, me, lastweek ? 1 : 0), call, 0);
            m.put("totalcnt", friendsOf(call.server, me).size() + 1);
            m.put("lastweek", lastweek);
            m.put("leftinfo", leftInfo(call.server, me));
            return m;
        });
        server.route("/rpc/friend/ranking/checklastweek", call -> {
            call.me().data.put("other.ranking.checked", System.currentTimeMillis());
            return null;
        });
        server.route("/rpc/social/visitorranking", call -> visitorRankList(call, startOfWeek(0), startOfWeek(-1), startOfWeek(1), false));
        server.route("/rpc/social/newvisitorranking", call -> visitorRankList(call, startOfDay(0), startOfDay(-1), startOfDay(1), true));
    }

    // ------------------------------------------------------------ recipes, dishes, ingredients, cooking skills

    /**
     * A recipe: the dish it makes (kind "F"), the cooker it needs (kind "R") and its ingredients (kind "I", how many each).
     * One that needs no cook points is known from the start; the others are got for their cook points once their
     * conditions are met.
     */
    record Recipe(int id, int dish, String name, int stomach, int category, int needLevel, int needCookPoint, int cooker,
            String cookerName, Map<Integer, Integer> foods) {
    }

    static final Map<Integer, String> INGREDIENTS = Map.of(3001, "Egg", 3002, "Flour", 3003, "Milk", 3004, "Tomato", 3005, "Rice");
    static final List<Recipe> RECIPES = List.of(
            new Recipe(1, 4001, "Pancake", 20, 10, 1, 0, 2001, "Frying pan", Map.of(3001, 1, 3002, 2, 3003, 1)),
            new Recipe(2, 4002, "Omelette", 15, 10, 1, 0, 2001, "Frying pan", Map.of(3001, 2, 3003, 1)),
            new Recipe(3, 4003, "Tomato rice", 30, 20, 3, 10, 2002, "Pot", Map.of(3004, 2, 3005, 1)),
            new Recipe(4, 4004, "Milk pudding", 10, 30, 5, 30, 2002, "Pot", Map.of(3001, 1, 3003, 2)));
    /** Cooking skills: {skillid, title, what it gives, level needed, cook points it costs, recipes known needed}. */
    static final List<Object[]> SKILLS = List.of(
            new Object[] {1, "Quick hands", "Cook two dishes at once.", 2, 10, 1},
            new Object[] {2, "Chef", "Cook five dishes at once.", 5, 50, 3});

    static Recipe recipe(int id) {
        for (Recipe r : RECIPES)
            if (r.id == id)
                return r;
        throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This recipe does not exist.");
    }

    static Set<Integer> mastered(User me, String what) {
        return data(me, "other." + what + ".mastered", LinkedHashSet::new);
    }

    static boolean known(User me, Recipe r) {
        return r.needCookPoint == 0 || mastered(me, "recipe").contains(r.id);
    }

    static long knownCount(User me) {
        return RECIPES.stream().filter(r -> known(me, r)).count();
    }

    /** Gets a recipe or skill whose conditions are met for the cook points it costs. */
    static void learn(User me, String what, int id, List<Map<String, Object>> conditions, int cost) {
        if (locked(conditions))
            throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You can't get this yet.");
        if (mastered(me, what).add(id))
            me.cookPoint -= cost;
    }

    static List<Map<String, Object>> conditions(User me, int level, int cookPoint, int masteredRecipes) {
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(map("desc", "Reach level " + level, "clear", me.level >= level));
        if (cookPoint > 0)
            out.add(map("desc", "Collect " + cookPoint + " cook points", "clear", me.cookPoint >= cookPoint));
        if (masteredRecipes > 0)
            out.add(map("desc", "Know " + masteredRecipes + " recipes", "clear", knownCount(me) >= masteredRecipes));
        return out;
    }

    static boolean locked(List<Map<String, Object>> conditions) {
        return conditions.stream().anyMatch(c -> !(Boolean) c.get("clear"));
    }

    /** How many times the member can cook it now: 0 without the cooker, else the scarcest ingredient. */
    static int cookable(User me, Recipe r) {
        if (inventory(me, "R").getOrDefault(r.cooker, 0) <= 0)
            return 0;
        int n = Integer.MAX_VALUE;
        for (Map.Entry<Integer, Integer> f : r.foods.entrySet())
            n = Math.min(n, inventory(me, "I").getOrDefault(f.getKey(), 0) / f.getValue());
        return n;
    }

    /** Where an ingredient comes from: "plant" when a seed grows it, else "shop" (the shop sells them all). */
    static String source(int ingredient) {
        return MainRoutes.SEEDS.values().stream().anyMatch(seed -> seed[2].equals(ingredient)) ? "plant" : "shop";
    }

    static Map<String, Object> recipeInfo(GameServer s, User me, Recipe r) {
        List<Map<String, Object>> foods = new ArrayList<>();
        for (Map.Entry<Integer, Integer> f : r.foods.entrySet())
            foods.add(map("itemno", f.getKey(), "itemname", INGREDIENTS.get(f.getKey()), "itemtype", "ingredient",
                    "count", inventory(me, "I").getOrDefault(f.getKey(), 0), "type", source(f.getKey()), "decrement", f.getValue(),
                    "price", ListsRoutes.catalogItem(s, "I", f.getKey()).get("price")));
        return map("itemno", r.dish, "itemname", r.name, "itemtype", "food", "cangetcookpnt", true,
                "cooker", map("itemno", r.cooker, "itemname", r.cookerName, "itemtype", "cooker", "cookertype", r.cooker - 2000,
                        "count", inventory(me, "R").getOrDefault(r.cooker, 0), "price", 100),
                "stomachpoint", r.stomach, "count", inventory(me, "F").getOrDefault(r.dish, 0), "foods", foods);
    }

    static Map<String, Object> conditionList(User me, Recipe r) {
        List<Map<String, Object>> c = conditions(me, r.needLevel, r.needCookPoint, 0);
        return map("recipeid", r.id, "itemname", r.name, "count", 0, "needcookpnt", r.needCookPoint, "stomachpoint", r.stomach,
                "category", r.category, "islock", locked(c), "conditions", c);
    }

    static Map<String, Object> skillConditions(User me, Object[] k) {
        List<Map<String, Object>> c = conditions(me, (Integer) k[3], (Integer) k[4], (Integer) k[5]);
        return map("skillid", k[0], "skilltitle", k[1], "skillinfo", k[2], "needlevel", k[3], "needcookpnt", k[4], "islock", locked(c), "conditions", c);
    }

    /** Sorts rows by the field a list order names, then pages them (rowno -1 after the last page: the lists stop there). */
    static Map<String, Object> sorted(GameServer.Call call, List<Map<String, Object>> rows, String field) {
        Comparator<Map<String, Object>> by = Comparator.comparing(r -> String.valueOf(r.get(field)).matches("-?\\d+")
                ? String.format("%010d", Integer.parseInt(String.valueOf(r.get(field))) + 1000000) : String.valueOf(r.get(field)));
        rows.sort("desc".equals(call.str("order")) ? by.reversed() : by);
        return page("datas", rows, call, -1);
    }

    private static void cooking(GameServer server) {
        server.route("/rpc/recipe/list", call -> {
            User me = call.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Recipe r : RECIPES) {
                // known: 4 cookable now, 3 not (fogged); not known: 2, to get for cook points
                boolean known = known(me, r), cancook = known && cookable(me, r) > 0;
                rows.add(map("recipeid", r.id, "itemno", r.dish, "itemtype", "food", "stomachpoint", r.stomach, "category", r.category,
                        "order", r.id, "needlevel", r.needLevel, "ismaster", known, "islock", !known && (Boolean) conditionList(me, r).get("islock"),
                        "cancook", cancook, "disptype", cancook ? 4 : known ? 3 : 2, "pngchksum", 0));
            }
            String type = call.str("listtype");
            Map<String, Object> m = sorted(call, rows, "P".equals(type) ? "stomachpoint" : "D".equals(type) ? "needlevel"
                    : "C".equals(type) ? "cancook" : "T".equals(type) ? "category" : "order");
            m.put("listtype", type);
            m.put("recipecnt", knownCount(me));
            m.put("cookpnt", me.cookPoint);
            return m;
        });
        server.route("/rpc/recipe/info", call -> recipeInfo(call.server, call.me(), recipe(call.integer("recipeid"))));
        server.route("/rpc/recipe/conditions", call -> conditionList(call.me(), recipe(call.integer("recipeid"))));
        server.route("/rpc/recipe/master", call -> {
            Recipe r = recipe(call.integer("recipeid"));
            learn(call.me(), "recipe", r.id, conditions(call.me(), r.needLevel, r.needCookPoint, 0), r.needCookPoint);
            return null;
        });
        server.route("/rpc/recipe/skill/list", call -> {
            User me = call.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object[] k : SKILLS) {
                Map<String, Object> row = skillConditions(me, k);
                row.remove("conditions");
                row.put("ismaster", mastered(me, "skill").contains(k[0]));
                rows.add(row);
            }
            return map("cookpnt", me.cookPoint, "recipecnt", knownCount(me), "datas", rows);
        });
        // the skills learned, with how many dishes each cooks at once
        server.route("/rpc/recipe/skill/mylist", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int id : mastered(call.me(), "skill"))
                rows.add(map("skillid", id, "resultcnt", MainRoutes.dishes(id)));
            return map("list", rows);
        });
        server.route("/rpc/recipe/skill/conditions", call -> {
            for (Object[] k : SKILLS)
                if (k[0].equals(call.integer("skillid")))
                    return skillConditions(call.me(), k);
            throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This skill does not exist.");
        });
        server.route("/rpc/recipe/skill/master", call -> {
            User me = call.me();
            for (Object[] k : SKILLS)
                if (k[0].equals(call.integer("skillid"))) {
                    learn(me, "skill", (Integer) k[0], conditions(me, (Integer) k[3], (Integer) k[4], (Integer) k[5]), (Integer) k[4]);
                    return null;
                }
            throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This skill does not exist.");
        });
        server.route("/rpc/food/dish/list", call -> {
            User me = call.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Recipe r : RECIPES)
                if (inventory(me, "F").getOrDefault(r.dish, 0) > 0)
                    rows.add(map("itemno", r.dish, "itemname", r.name, "itemtype", "food", "count", inventory(me, "F").get(r.dish),
                            "isfood", true, "stomachpoint", r.stomach, "pngchksum", 0, "cbfchksum", 0));
            return sorted(call, rows, "N".equals(call.str("ordertype")) ? "itemno" : "stomachpoint");
        });
        server.route("/rpc/food/ingredient/list", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : inventory(call.me(), "I").entrySet())
                if (e.getValue() > 0 && INGREDIENTS.containsKey(e.getKey()))
                    rows.add(map("itemno", e.getKey(), "itemtype", "ingredient", "count", e.getValue(), "pngchksum", 0));
            return sorted(call, rows, "itemno");
        });
        server.route("/rpc/food/ingredient/detail", call -> {
            int no = call.integer("itemno");
            if (!INGREDIENTS.containsKey(no))
                throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This ingredient does not exist.");
            List<Integer> uses = new ArrayList<>();
            for (Recipe r : RECIPES)
                if (r.foods.containsKey(no))
                    uses.add(r.id);
            return map("itemno", no, "itemname", INGREDIENTS.get(no), "itemtype", "ingredient",
                    "count", inventory(call.me(), "I").getOrDefault(no, 0), "recipeords", uses);
        });
    }

    // ------------------------------------------------------------ invitations, follow requests, shared photos

    private static void invitations(GameServer server) {
        server.route("/rpc/event/invitation/guidetext", call -> map("guide",
                "Give your invitation code to a friend. When they enter it at sign-up, you both get donuts.",
                "title", "%@ invites you to Pocket Colony", "mailbody", "%@さん invites you to Pocket Colony! Enter the code %@ when you sign up."));
        // a review of the app is rewarded once
        server.route("/rpc/event/invitation/marketreview", call -> {
            User me = call.me();
            if (me.data.putIfAbsent("other.reviewed", true) != null)
                return map("dona", 0);
            me.donaFree += 5;
            ListsRoutes.donaLog(me, "saved", 0, 5, "A review of the app", false);
            return map("dona", 5);
        });
        // a follow with a message for the member followed
        server.route("/rpc/friend/request", call -> {
            User me = call.me(), u = ListsRoutes.other(call, "frienduserid");
            if (u == me || ListsRoutes.blocked(call.server, u.mid).contains(me.mid))
                throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You can't follow this member.");
            if (following(call.server, me.mid).size() >= FOLLOW_MAX)
                throw new GameServer.RpcError(ECODE_OVER, "");
            following(call.server, me.mid).putIfAbsent(u.mid, System.currentTimeMillis());
            call.server.state("social.requestmessages", HashMap<String, String>::new).put(me.mid + ">" + u.mid, call.str("message"));
            return null;
        });
        // the first photo shared each day gives a gacha ticket
        server.route("/rpc/social/share/photoshare", call -> {
            User me = call.me();
            List<Long> shares = data(me, "other.photoshares", ArrayList::new);
            boolean reward = shares.stream().noneMatch(t -> t >= startOfDay(0));
            shares.add(System.currentTimeMillis());
            if (reward)
                data(me, "gacha.tickets", ArrayList<Map<String, Object>>::new).add(map("ticketType", "N", "ticketname", "Photo share ticket",
                        "gettime", System.currentTimeMillis()));
            return map("ticketcnt", reward ? 1 : 0);
        });
    }

    // ------------------------------------------------------------ Facebook friends: invitations and help requests

    /** The member's Facebook friends as the app handed them over (/rpc/facebook/friend/addList). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> fbFriends(User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<Object>) me.data.getOrDefault("lists.fbfriends", List.of()))
            if (o instanceof Map)
                out.add((Map<String, Object>) o);
        return out;
    }

    static String fbid(Map<String, Object> f) {
        return String.valueOf(f.containsKey("fbid") ? f.get("fbid") : f.get("id"));
    }

    static String fbname(Map<String, Object> f) {
        return String.valueOf(f.containsKey("fbname") ? f.get("fbname") : f.getOrDefault("name", ""));
    }

    private static void facebook(GameServer server) {
        // friends not playing yet, to invite
        server.route("/rpc/friend/fbinvitelist", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : fbFriends(call.me()))
                if (NetRoutes.findLogin(call.server, "FB", fbid(f)) == null)
                    rows.add(map("friend_fbid", fbid(f), "friend_fbname", fbname(f), "nickname", fbname(f), "create_time", ""));
            Map<String, Object> m = page("friendList", rows, call, 0);
            m.put("totalcnt", rows.size());
            return m;
        });
        server.route("/rpc/friend/fbAlreadyinvitedlist", call -> {
            List<Map<String, Object>> rows = new ArrayList<>(data(call.me(), "facebook.invited", ArrayList<Map<String, Object>>::new));
            Map<String, Object> m = page("friendList", rows, call, 0);
            m.put("totalcnt", rows.size());
            return m;
        });
        // friends who play, to ask for help with the Facebook gacha; each can be asked again a day after the last time
        server.route("/rpc/fbgacha/helptargetlist", call -> {
            User me = call.me();
            List<Map<String, Object>> rows = new ArrayList<>(), helps = call.server.state("fbgacha.helps", ArrayList::new);
            for (Map<String, Object> f : fbFriends(me)) {
                User u = NetRoutes.findLogin(call.server, "FB", fbid(f));
                long again = helps.stream().filter(h -> h.get("from").equals(me.mid) && h.get("to").equals(u == null ? 0 : u.mid))
                        .mapToLong(h -> (Long) h.get("time") + ListsRoutes.DAY).max().orElse(0);
                if (u != null)
                    rows.add(map("fbid", fbid(f), "mid", String.valueOf(u.mid), "fbname", fbname(f), "nickname", u.nickname, "create_time", "", "time", again));
            }
            Map<String, Object> m = page("fblist", rows, call, 0);
            m.put("totalcnt", rows.size());
            m.put("currentTime", System.currentTimeMillis());
            return m;
        });
        // each friend asked gets a help request waiting for them
        server.route("/rpc/fbgacha/requesthelp", call -> {
            User me = call.me();
            List<Map<String, Object>> helps = call.server.state("fbgacha.helps", ArrayList::new);
            for (Object mid : call.list("mids")) {
                User u = call.server.user(Integer.parseInt(String.valueOf(mid)));
                if (u == null)
                    throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This member does not exist.");
                helps.add(map("from", me.mid, "to", u.mid, "fbname", call.str("fbname"), "time", System.currentTimeMillis(), "helped", false));
            }
            return null;
        });
    }
}
