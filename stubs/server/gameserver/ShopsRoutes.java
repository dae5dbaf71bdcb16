// Stand-in of the game's server, for local runs and tests: the routes of the shops part. The
// server sells what its catalog lists: the shop items (clothes, room and planet items,
// ingredients), the gumball machines with their prizes and discount series, the lucky bags (a
// stock shared by all members) and the friends' gumball, spun with friends' help or a ticket.
// A spin or a bag costs dona (or a ticket) and puts its prizes in the member's inventory (the
// lists part's "items.<kind>"); a series counts the member's discounted spins and gives its bonus
// with the last one. Fams are created here (for 300 dona, with an uploaded mark) and their detail
// edited; they live in the talk part's state. A member gets the free trial of the shops (their
// rental) the server grants (GameServer.freeTrialSeconds) from their first planet answer on; it
// lasts its time, or until the member ends it.
//
// State kept here, in memory, for other parts' routes to share:
//   server.state("shops.catalog")  kind (U, R, P, I) -> itemno -> {itemname, itemtype, price, pngchksum}
//   server.state("shops.luckybag.remain")  bagid -> bags left
//   user.data "shops.series" (seriesid -> discounted spins), "shops.fbgacha.spins",
//   "shops.trialuntil" (the granted trial's end), "shops.trialend" (when the member ended it)
package gameserver;

import static gameserver.ListsRoutes.data;
import static gameserver.ListsRoutes.inventory;
import static gameserver.NetRoutes.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ShopsRoutes {
    /** ecode of a lucky bag that is sold out. */
    public static final int ECODE_SOLD_OUT = 7101;
    /** ecode of a spin paid at another price than the machine's (its discount step moved on). */
    public static final int ECODE_PRICE = 7102;
    /** ecode of a ticket spin without a ticket, or a friends' spin without enough helpers. */
    public static final int ECODE_NO_TICKET = 7103;
    /** What a fam costs to create. */
    static final int FAM_PRICE = 300;
    static final long DAY = 24L * 60 * 60 * 1000;

    private ShopsRoutes() {
    }

    /** One prize of a machine or bag: a catalog item and how often it comes out. */
    record Prize(String kind, int itemno, int weight) {
    }

    /** A gumball machine of a shop category (1 new, 2 limited, 3 ordinary; 0 the friends' one). */
    record Gacha(int itemno, String name, int category, int price, int seriesid, String detail, List<Prize> prizes) {
    }

    /** A discount series: the member's first spins cost these prices; the last one brings the bonus. */
    record Series(int seriesid, String title, List<Integer> prices, List<Integer> cutrates, Prize bonus) {
    }

    record Bag(int bagid, String title, String desc, int price, int stock, int itemamt, List<Prize> pool) {
    }

    static Map<String, Map<Integer, Map<String, Object>>> catalog() {
        Map<String, Map<Integer, Map<String, Object>>> c = new HashMap<>();
        Object[][] items = {
                {"U", 5001, "Red ribbon", "hair", 30}, {"U", 5002, "Star T-shirt", "top", 50}, {"U", 5003, "Denim skirt", "bottom", 40},
                {"U", 5004, "Rain boots", "shoes", 35}, {"U", 5005, "Bunny hood", "hair", 80}, {"U", 5006, "Sailor top", "top", 90},
                {"U", 5007, "Snow cap", "hair", 120}, {"U", 5008, "Heart glasses", "acc", 70}, {"U", 5009, "Friendship bracelet", "acc", 60},
                {"R", 2001, "Frying pan", "cooker", 100}, {"R", 2002, "Pot", "cooker", 100}, {"R", 6001, "Wooden chair", "interior", 60},
                {"R", 6002, "Round table", "interior", 70}, {"R", 6003, "Cosy bookshelf", "interior", 110}, {"R", 6004, "Snowman lamp", "interior", 130},
                {"R", 6005, "Dream pillow", "interior", 90}, {"P", 7001, "Palm tree", "planet", 50}, {"P", 7002, "Street lamp", "planet", 40},
                {"P", 7003, "Fountain", "planet", 120}};
        for (Object[] i : items)
            c.computeIfAbsent((String) i[0], k -> new HashMap<>()).put((Integer) i[1],
                    map("itemname", i[2], "itemtype", i[3], "price", i[4], "pngchksum", 0));
        for (Map.Entry<Integer, String> food : OtherRoutes.INGREDIENTS.entrySet())
            c.computeIfAbsent("I", k -> new HashMap<>()).put(food.getKey(), map("itemname", food.getValue(), "itemtype", "ingredient", "price", 10, "pngchksum", 0));
        return c;
    }

    static final List<Gacha> GACHAS = List.of(
            new Gacha(1007, "Sweet dream gumball", 1, 100, 1, "Dreamy clothes, a cosy bookshelf and a fountain.",
                    List.of(new Prize("U", 5005, 30), new Prize("U", 5006, 30), new Prize("R", 6003, 20), new Prize("P", 7003, 20))),
            new Gacha(1008, "Snow festival gumball", 2, 150, 0, "Only this winter: a snow cap or a snowman lamp.",
                    List.of(new Prize("U", 5007, 50), new Prize("R", 6004, 50))),
            new Gacha(1001, "Everyday gumball", 3, 50, 0, "Everyday clothes for your colonian.",
                    List.of(new Prize("U", 5001, 25), new Prize("U", 5002, 25), new Prize("U", 5003, 25), new Prize("U", 5004, 25))),
            new Gacha(1101, "Friends gumball", 0, 0, 0, "Three friends' help turns it once.",
                    List.of(new Prize("U", 5008, 40), new Prize("U", 5009, 40), new Prize("P", 7002, 20))));
    static final List<Series> SERIES = List.of(
            new Series(1, "Sweet dream week", List.of(50, 70, 90), List.of(50, 30, 10), new Prize("R", 6005, 1)));
    static final List<Bag> BAGS = List.of(
            new Bag(1, "Spring lucky bag", "Three spring things in one bag!", 120, 30, 3,
                    List.of(new Prize("U", 5001, 30), new Prize("U", 5002, 30), new Prize("R", 6001, 20), new Prize("P", 7001, 20))),
            new Bag(2, "Room lucky bag", "Two pieces of furniture.", 90, 10, 2,
                    List.of(new Prize("R", 6001, 40), new Prize("R", 6002, 40), new Prize("R", 6003, 20))));
    /** The friends' gumball: helpers one spin needs and the end of its run. */
    static final int FB_GACHA = 1101, FB_HELPERS_PER_SPIN = 3;
    static final long FB_GACHA_END = System.currentTimeMillis() + 14 * DAY;

    /** The backdrop each machine and bag shows behind its scene (a plain pink picture). */
    static final byte[] BACKDROP = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mP4sfvCf2TMQLoAAHOdOCEjlJcvAAAAAElFTkSuQmCC");

    static void register(GameServer server) {
        server.state("shops.catalog", ShopsRoutes::catalog);
        // the backdrops, where the shops fetch them: in the folder of 250 their number falls in
        // (and a tall screen's "_568" variant)
        for (Gacha g : GACHAS)
            for (String name : g.category == 0 ? new String[] {"_fbga_bg_568"} : new String[] {"_ga_bg", "_ga_bg_568"})
                server.files.put("PocketColony/gacha/" + folder(g.itemno) + "/" + g.itemno + name + "@2x.png", BACKDROP);
        for (Bag b : BAGS)
            for (String name : new String[] {"_lb_bg", "_lb_bg_568"})
                server.files.put("PocketColony/images/luckybag/" + folder(b.bagid) + "/" + b.bagid + name + "@2x.png", BACKDROP);
        gacha(server);
        luckyBag(server);
        fbGacha(server);
        fam(server);
        // the member ends the shop trial (the rental) before its time is up
        server.route("/rpc/usr/freetrial/finish", call -> {
            if (!(Boolean) trial(call.me()).get("freetrial"))
                throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You have no free trial to end.");
            call.me().data.put("shops.trialend", System.currentTimeMillis());
            return null;
        });
    }

    /** The member's free trial (PlanetM.FreeTrialInfo): on from its grant until the member ends it; leftsec counts its time down. */
    static Map<String, Object> trial(User u) {
        Long until = (Long) u.data.get("shops.trialuntil");
        boolean on = until != null && !u.data.containsKey("shops.trialend");
        return map("freetrial", on, "leftsec", on ? Math.max(0, until - System.currentTimeMillis()) / 1000 : 0, "endTime", until == null ? 0 : until);
    }

    /** The member's free trial, granted with the first planet answer while the server grants one. */
    static Map<String, Object> freeTrial(GameServer s, User me) {
        if (s.freeTrialSeconds > 0)
            me.data.putIfAbsent("shops.trialuntil", System.currentTimeMillis() + s.freeTrialSeconds * 1000);
        return trial(me);
    }

    // ------------------------------------------------------------ the catalog and the draw

    static int folder(int number) {
        return (Math.max(1, number) + 249) / 250 * 250;
    }

    static Map<String, Object> item(GameServer s, Prize p) {
        Map<String, Object> i = ListsRoutes.catalogItem(s, p.kind, p.itemno);
        return map("itemkind", p.kind, "itemtype", i.get("itemtype"), "itemno", p.itemno, "itemname", i.get("itemname"), "pngchksum", 0);
    }

    /** Draws one prize by weight and gives it to the member. */
    static Prize draw(GameServer s, User me, List<Prize> prizes) {
        int total = prizes.stream().mapToInt(Prize::weight).sum(), pick = s.state("shops.random", Random::new).nextInt(total);
        for (Prize p : prizes) {
            pick -= p.weight;
            if (pick < 0) {
                inventory(me, p.kind).merge(p.itemno, 1, Integer::sum);
                return p;
            }
        }
        throw new IllegalStateException();
    }

    static boolean owns(User u, List<Prize> prizes) {
        return prizes.stream().allMatch(p -> inventory(u, p.kind).getOrDefault(p.itemno, 0) > 0);
    }

    /** The prizes with their odds and how many of each the owner has (GachaM.CollectionResultData). */
    static Object collection(GameServer.Call call, List<Prize> prizes) {
        GameServer s = call.server;
        User owner = NetRoutes.owner(call);
        int total = prizes.stream().mapToInt(Prize::weight).sum();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Prize p : prizes) {
            Map<String, Object> i = item(s, p);
            int own = inventory(owner, p.kind).getOrDefault(p.itemno, 0);
            i.putAll(map("price", ListsRoutes.catalogItem(s, p.kind, p.itemno).get("price"), "weight", p.weight,
                    "odds", p.weight * 100f / total, "secret", 0, "owncount", own, "collectcnt", own));
            items.add(i);
        }
        return map("items", items);
    }

    static Gacha gacha(int itemno) {
        for (Gacha g : GACHAS)
            if (g.itemno == itemno)
                return g;
        throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This gumball machine is not in the shop.");
    }

    static Series series(int seriesid) {
        for (Series s : SERIES)
            if (s.seriesid == seriesid)
                return s;
        return null;
    }

    static Map<Integer, Integer> buycnt(User me) {
        return data(me, "shops.series", HashMap::new);
    }

    /** What the member pays for the next spin: the series' step while one is left, else the machine's price. */
    static int price(User me, Gacha g) {
        Series s = series(g.seriesid);
        int n = s == null ? 0 : buycnt(me).getOrDefault(s.seriesid, 0);
        return s != null && n < s.prices.size() ? s.prices.get(n) : g.price;
    }

    /** The gacha tickets: the billing part's bought ones and the listed ones (rewards). */
    static int tickets(User me) {
        return BillingRoutes.bill(me).gachaTickets + data(me, "gacha.tickets", ArrayList::new).size();
    }

    /** Takes one ticket (a listed one first). */
    static void takeTicket(User me) {
        List<Map<String, Object>> listed = data(me, "gacha.tickets", ArrayList::new);
        if (!listed.isEmpty())
            listed.remove(0);
        else if (BillingRoutes.bill(me).gachaTickets > 0)
            BillingRoutes.bill(me).gachaTickets--;
        else
            throw new GameServer.RpcError(ECODE_NO_TICKET, "You have no gacha tickets.");
    }

    /** One spin's answer (GachaM.BuyResultData): the prize, the series bonus and whether the machine is now complete. */
    static Map<String, Object> spin(GameServer s, User me, Gacha g, boolean paid) {
        boolean had = owns(me, g.prizes);
        if (!paid)
            takeTicket(me);
        Prize prize = draw(s, me, g.prizes);
        Map<String, Object> won = item(s, prize);
        if (!paid)
            data(me, "gacha.ticketuse", ArrayList<Map<String, Object>>::new).add(0, map("mid", me.mid, "createtime", System.currentTimeMillis(),
                    "ticketseq", ListsRoutes.next(s, "ticket"), "gachano", g.itemno, "gachaname", g.name, "itemno", prize.itemno,
                    "itemtype", won.get("itemtype"), "itemname", won.get("itemname"), "itemkind", prize.kind));
        Series series = series(g.seriesid);
        List<Map<String, Object>> rewards = new ArrayList<>();
        int n = series == null ? 0 : buycnt(me).getOrDefault(series.seriesid, 0);
        if (paid && series != null && n < series.prices.size()) {
            buycnt(me).put(series.seriesid, ++n);
            if (n == series.prices.size()) {
                inventory(me, series.bonus.kind).merge(series.bonus.itemno, 1, Integer::sum);
                Map<String, Object> b = item(s, series.bonus);
                rewards.add(map("item_no", b.get("itemno"), "item_type_no", 0, "item_kind", b.get("itemkind"), "item_type", b.get("itemtype"),
                        "item_amt", 1, "pngchksum", 0));
            }
        }
        List<Object> all = new ArrayList<>();
        for (Prize p : g.prizes)
            all.add(item(s, p));
        boolean comp = !had && owns(me, g.prizes);
        return map("item", won, "rewardItems", rewards, "ticketcnt", tickets(me),
                "compinfo", map("gachacomp", map("iscomp", comp, "items", comp ? all : new ArrayList<>())),
                "updateseries", map("seriesid", g.seriesid, "buycnt", n));
    }

    static Map<String, Object> forCollection(User me, Gacha g) {
        return map("itemno", g.itemno, "itemname", g.name, "itemtype", "gacha", "compmark", owns(me, g.prizes), "starttime", "",
                "endtime", g.category == 2 || g.category == 0 ? new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(FB_GACHA_END)) : "", "pngchksum", 0, "groupno", 1);
    }

    static Object collectionList(GameServer.Call call, boolean special) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Gacha g : GACHAS)
            if ((g.category == 0) == special)
                rows.add(forCollection(call.me(), g));
        return ListsRoutes.page("items", rows, call, -1);
    }

    private static void gacha(GameServer server) {
        // one page of a category's machines with the series they belong to, as the member stands in them
        server.route("/rpc/gacha/list", call -> {
            User me = call.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Object> series = new ArrayList<>();
            for (Gacha g : GACHAS)
                if (g.category == call.integer("categoryid"))
                    rows.add(map("itemno", g.itemno, "itemtype", "gacha", "itemname", g.name, "price", g.price, "pngchksum", 0,
                            "seriesid", g.seriesid, "detail", g.detail, "ticketcnt", tickets(me), "dday", 0,
                            "compmark", owns(me, g.prizes), "limitalert", g.category == 2 ? "Y" : "N", "colorno", 0,
                            "newyn", g.category == 1 ? "Y" : "N"));
            Map<String, Object> m = ListsRoutes.page("gachalist", rows, call, rows.size());
            for (Object row : (List<?>) m.get("gachalist")) {
                Series s = series((Integer) ((Map<?, ?>) row).get("seriesid"));
                int n = s == null ? 0 : buycnt(me).getOrDefault(s.seriesid, 0);
                if (s != null)
                    series.add(map("seriesid", s.seriesid, "buycnt", n, "title", s.title,
                            "limitdiscount", n < s.prices.size() ? "Y" : "N", "price", s.prices, "cutrate", s.cutrates));
            }
            m.putAll(map("categoryid", call.integer("categoryid"), "totcnt", rows.size(), "serieslist", series));
            return m;
        });
        server.route("/rpc/gacha/buy", call -> {
            User me = call.me();
            Gacha g = gacha(call.integer("itemno"));
            int price = price(me, g);
            if (g.category == 0 || call.integer("price") != price)
                throw new GameServer.RpcError(ECODE_PRICE, "The price of this gumball has changed. Please try again.");
            if (!me.spendDona(price))
                throw new GameServer.RpcError(ListsRoutes.ECODE_NO_DONA, "You do not have enough donuts.");
            ListsRoutes.donaLog(me, "spent", g.itemno, -price, g.name, false);
            return spin(call.server, me, g, true);
        });
        server.route("/rpc/gacha/buywithticket", call -> {
            Gacha g = gacha(call.integer("itemno"));
            if (g.category == 0)
                throw new GameServer.RpcError(ECODE_NO_TICKET, "This machine takes no gacha tickets.");
            return spin(call.server, call.me(), g, false);
        });
        server.route("/rpc/gacha/ticketcnt", call -> map("cnt", tickets(call.me())));
        server.route("/rpc/gacha/collection", call -> collection(call, gacha(call.integer("itemno")).prizes));
        server.route("/rpc/gacha/listforcollection", call -> collectionList(call, false));
        // the event machines: the friends' gumball is the special one
        server.route("/rpc/egacha/special/list", call -> collectionList(call, true));
        server.route("/rpc/egacha/special/collection", call -> collection(call, gacha(call.integer("gachaNo")).prizes));
        server.route("/rpc/egacha/collection", call -> collection(call, gacha(call.integer("itemno")).prizes));
    }

    // ------------------------------------------------------------ lucky bags

    static Bag bag(int bagid) {
        for (Bag b : BAGS)
            if (b.bagid == bagid)
                return b;
        throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This lucky bag is not in the shop.");
    }

    static Map<Integer, Integer> remain(GameServer s) {
        return s.state("shops.luckybag.remain", () -> {
            Map<Integer, Integer> m = new HashMap<>();
            for (Bag b : BAGS)
                m.put(b.bagid, b.stock);
            return m;
        });
    }

    private static void luckyBag(GameServer server) {
        server.route("/rpc/luckybag/list", call -> {
            List<Object> list = new ArrayList<>();
            for (Bag b : BAGS)
                list.add(map("bagid", b.bagid, "itemno", b.bagid, "itemname", b.title, "itemtype", "luckybag", "title", b.title,
                        "bagdesc", b.desc, "price", b.price, "itemamt", b.itemamt, "pngchksum", 0,
                        "remainCount", remain(call.server).get(b.bagid), "totcnt", b.stock));
            return map("list", list);
        });
        server.route("/rpc/luckybag/buy", call -> {
            User me = call.me();
            Bag b = bag(call.integer("bagid"));
            if (remain(call.server).get(b.bagid) <= 0)
                throw new GameServer.RpcError(ECODE_SOLD_OUT, "This lucky bag is sold out.");
            if (!me.spendDona(b.price))
                throw new GameServer.RpcError(ListsRoutes.ECODE_NO_DONA, "You do not have enough donuts.");
            ListsRoutes.donaLog(me, "spent", b.bagid, -b.price, b.title, false);
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < b.itemamt; i++)
                items.add(item(call.server, draw(call.server, me, b.pool)));
            return map("remainCount", remain(call.server).merge(b.bagid, -1, Integer::sum), "items", items);
        });
        server.route("/rpc/luckybag/cnt", call -> map("remainCount", remain(call.server).get(bag(call.integer("bagid")).bagid)));
        server.route("/rpc/luckybag/collection", call -> collection(call, bag(call.integer("bagid")).pool));
    }

    // ------------------------------------------------------------ the friends' gumball

    /** The help requests (the other part's "fbgacha.helps": from, to, time, helped), with a row number each. */
    static List<Map<String, Object>> helps(GameServer s) {
        List<Map<String, Object>> helps = s.state("fbgacha.helps", ArrayList::new);
        for (int i = 0; i < helps.size(); i++)
            helps.get(i).putIfAbsent("rowno", (long) i + 1);
        return helps;
    }

    /** A help as the friends' gumball rows read it (FbGachaM.FbList): the other member of it. */
    static Map<String, Object> helpRow(GameServer s, Map<String, Object> h, String who) {
        User u = s.user((Integer) h.get(who));
        return map("fbid", u != null && "FB".equals(u.idsrc) ? u.loginid : "", "fbname", u == null ? "" : u.nickname,
                "mid", h.get(who), "rowno", h.get("rowno"), "time", h.get("time"));
    }

    /** The helps friends gave me that no spin has used yet. */
    static List<Map<String, Object>> helpers(GameServer s, User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> h : helps(s))
            if (h.get("from").equals(me.mid) && Boolean.TRUE.equals(h.get("helped")) && !Boolean.TRUE.equals(h.get("used")))
                rows.add(h);
        return rows;
    }

    static List<Map<String, Object>> fbTickets(User me) {
        return data(me, "fbgacha.tickets", ArrayList::new);
    }

    private static void fbGacha(GameServer server) {
        server.route("/rpc/fbgacha/info", call -> {
            User me = call.me();
            Gacha g = gacha(FB_GACHA);
            List<Object> fblist = new ArrayList<>();
            for (Map<String, Object> h : helpers(call.server, me))
                fblist.add(helpRow(call.server, h, "to"));
            return map("fblist", fblist, "fbgachaNo", FB_GACHA, "endTime", FB_GACHA_END, "currentTime", System.currentTimeMillis(),
                    "totalHelpCount", helps(call.server).stream().filter(h -> h.get("from").equals(me.mid) && Boolean.TRUE.equals(h.get("helped"))).count(),
                    "gachaInfo", map("itemno", g.itemno, "itemtype", "gacha", "itemname", g.name, "pngchksum", 0, "colorno", 0,
                            "fbticketcnt", fbTickets(me).size(), "fbcountperspin", FB_HELPERS_PER_SPIN,
                            "spintimes", me.data.getOrDefault("shops.fbgacha.spins", 0), "newyn", "N", "detail", g.detail, "iap", null));
        });
        // a spin paid with the help of friends: the helps named (their row numbers) are used up
        server.route("/rpc/fbgacha/freeaction", call -> {
            User me = call.me();
            List<Map<String, Object>> mine = helpers(call.server, me), used = new ArrayList<>();
            for (Object pk : call.list("pks"))
                for (Map<String, Object> h : mine)
                    if (String.valueOf(h.get("rowno")).equals(String.valueOf(pk)) && !used.contains(h))
                        used.add(h);
            if (used.size() < FB_HELPERS_PER_SPIN)
                throw new GameServer.RpcError(ECODE_NO_TICKET, "You need the help of " + FB_HELPERS_PER_SPIN + " friends to spin.");
            for (Map<String, Object> h : used)
                h.put("used", true);
            me.data.merge("shops.fbgacha.spins", 1, (a, b) -> (Integer) a + (Integer) b);
            return map("fbgachaNo", FB_GACHA, "item", item(call.server, draw(call.server, me, gacha(FB_GACHA).prizes)));
        });
        server.route("/rpc/fbgacha/buywithticket", call -> {
            User me = call.me();
            if (fbTickets(me).isEmpty())
                throw new GameServer.RpcError(ECODE_NO_TICKET, "You have no friends' gumball tickets.");
            fbTickets(me).remove(0);
            me.data.merge("shops.fbgacha.spins", 1, (a, b) -> (Integer) a + (Integer) b);
            return map("item", item(call.server, draw(call.server, me, gacha(FB_GACHA).prizes)), "ticketcnt", fbTickets(me).size());
        });
        server.route("/rpc/fbgacha/collection", call -> collection(call, gacha(FB_GACHA).prizes));
        // the helper's side: the requests waiting for my help, and my answer to them (all when no mids come)
        server.route("/rpc/fbgacha/waitinghelplist", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> h : helps(call.server))
                if (h.get("to").equals(call.me().mid) && !Boolean.TRUE.equals(h.get("helped")))
                    rows.add(helpRow(call.server, h, "from"));
            Map<String, Object> m = ListsRoutes.page("fblist", rows, call, 0);
            m.putAll(map("currentTime", System.currentTimeMillis(), "endTime", FB_GACHA_END, "fbgachaNo", FB_GACHA));
            return m;
        });
        server.route("/rpc/fbgacha/confirmhelp", call -> {
            List<String> mids = new ArrayList<>();
            for (Object mid : call.list("mids"))
                mids.add(String.valueOf(mid));
            for (Map<String, Object> h : helps(call.server))
                if (h.get("to").equals(call.me().mid) && (mids.isEmpty() || mids.contains(String.valueOf(h.get("from")))))
                    h.put("helped", true);
            return null;
        });
    }

    // ------------------------------------------------------------ fams

    static Map<String, Object> famRow(TalkRoutes.Fam fam) {
        return map("famid", fam.famid, "faname", fam.faname, "leadermid", fam.leadermid, "famdetail", fam.famdetail,
                "membercnt", fam.members.size(), "maxmembercnt", 30, "markimg", fam.markimg);
    }

    private static void fam(GameServer server) {
        // a new fam for 300 dona, led by its maker; markimg is the md5 of the mark uploaded just before
        server.route("/rpc/fam/fam/create", call -> {
            User me = call.me();
            String name = call.str("famname") == null ? "" : call.str("famname").trim(), mark = call.str("markimg");
            if (TalkRoutes.famOf(call.server, me) != null)
                throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You are already in a fam.");
            if (name.isEmpty())
                throw new GameServer.RpcError(GameServer.ECODE_FAIL, "Please give your fam a name.");
            if (mark != null && !mark.isEmpty() && !call.server.files.containsKey("upload/FAMMARK/" + mark + ".png"))
                throw new GameServer.RpcError(GameServer.ECODE_FAIL, "The fam mark was not uploaded.");
            if (!me.spendDona(FAM_PRICE))
                throw new GameServer.RpcError(ListsRoutes.ECODE_NO_DONA, "You do not have enough donuts.");
            ListsRoutes.donaLog(me, "spent", 0, -FAM_PRICE, "Fam " + name, false);
            TalkRoutes.Fam fam = TalkRoutes.createFam(call.server, me, name);
            fam.famdetail = call.str("famdetail") == null ? "" : call.str("famdetail");
            fam.markimg = mark == null ? "" : mark;
            return map("fam", famRow(fam));
        });
        server.route("/rpc/fam/fam/info", call -> {
            TalkRoutes.Fam fam = TalkRoutes.famOf(call.server, call.me());
            return map("fam", fam == null ? null : famRow(fam));
        });
        server.route("/rpc/fam/setting/changeinfo", call -> {
            TalkRoutes.Fam fam = TalkRoutes.famOf(call.server, call.me());
            if (fam == null || fam.leadermid != call.me().mid)
                throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "Only the fam's leader can change its introduction.");
            fam.famdetail = call.str("famdetail");
            return map("fam", famRow(fam));
        });
    }
}
