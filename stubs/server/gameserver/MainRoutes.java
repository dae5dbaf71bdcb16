// Stand-in of the game's server, for local runs and tests: the routes of the main part (the avatar
// screens and their UI handlers): what the colonian does on a planet and in a room. Watering a
// tree ripens one fruit and grows the tree; the fruit is harvested into the member's ingredients
// (the lists part's inventory, kind "I"). Sleep, bath and toilet stamp the colonian's times; a
// visitor touches another's colonian once a day. Each action costs stomach as the start-up's
// activityparams say (on one's own colony "_mine", on another's "_to"). The room's items are kept
// as the engine's edit mode saves them, and a dish is cooked in the room in two steps (the engine
// plays the cooking between them) from the other part's recipes. A seed planted in one's room
// (a room item the shop sells) grows for its time into a crop, which harvesting puts in the
// member's ingredients. The hungry popup's dona cure fills the stomach for the dona activityparams
// name (dona_cost's stomach_recovery).
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static gameserver.NetRoutes.colony;
import static gameserver.NetRoutes.map;

public final class MainRoutes {
    /** ecode of an action the colonian is too hungry for. */
    public static final int ECODE_HUNGRY = 8601;
    /** ecode of a tree that can't be watered or harvested now: the client then reloads the tree. */
    public static final int ECODE_TREE = 8605;
    /** ecode of a plant harvested before it is ripe. */
    public static final int ECODE_PLANT = 8606;
    /** The seeds (room items, kind "R"): name, price, the crop (an ingredient) and its stomach point. */
    static final Map<Integer, Object[]> SEEDS = Map.of(8001, new Object[] {"Tomato seed", 20, 3004, 5},
            8002, new Object[] {"Rice seed", 30, 3005, 8});

    private MainRoutes() {
    }

    static void register(GameServer server) {
        server.route("/rpc/planet/v2/givewater", MainRoutes::giveWater);
        server.route("/rpc/planet/v2/gettreefood", MainRoutes::getTreeFood);
        server.route("/rpc/planet/v2/treeinfo", call -> {
            User me = call.me(), owner = NetRoutes.owner(call);
            NetRoutes.Colony c = colony(owner);
            return map("mid", owner.mid, "treeinfo", tree(c, me), "canwater", c.canWater(me), "canharvest", c.canHarvest());
        });
        server.route("/rpc/room/action/bed", call -> roomAction(call, "sleep", "updatesleep"));
        server.route("/rpc/room/action/shower", call -> roomAction(call, "bath", "updatebath"));
        server.route("/rpc/room/action/toilet", call -> roomAction(call, "toilet", "updatetoilet"));
        server.route("/rpc/room/action/touch", MainRoutes::touch);
        // the engine's edit mode saves the whole room as it now stands
        server.route("/rpc/room/item/updateroom", call -> {
            List<Map<String, Object>> items = colony(call.me()).roomItems;
            items.clear();
            for (Object item : call.list("items"))
                items.add(new LinkedHashMap<>(castMap(item)));
            return null;
        });
        Map<String, Map<Integer, Map<String, Object>>> catalog = server.state("shops.catalog", ShopsRoutes::catalog);
        for (Map.Entry<Integer, Object[]> seed : SEEDS.entrySet())
            catalog.get("R").put(seed.getKey(), map("itemname", seed.getValue()[0], "itemtype", "plant", "price", seed.getValue()[1], "pngchksum", 0));
        server.route("/rpc/plant/doCrop", MainRoutes::doCrop);
        server.route("/rpc/cook/proc", MainRoutes::cookProc);
        server.route("/rpc/cook/complete", MainRoutes::cookComplete);
        server.route("/rpc/userenergy/recoverbydona", call -> {
            User me = call.me();
            if (!me.spendDona((Integer) castMap(NetRoutes.ACTIVITY_PARAMS.get("dona_cost")).get("stomach_recovery")))
                throw new GameServer.RpcError(ListsRoutes.ECODE_NO_DONA, "You do not have enough donuts.");
            me.stomach = me.stomachMax;
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** Takes the stomach the action costs, or refuses it. */
    static void spendStomach(User me, String cost) {
        int amount = (Integer) castMap(NetRoutes.ACTIVITY_PARAMS.get("stomach_cost")).get(cost);
        if (me.stomach < amount)
            throw new GameServer.RpcError(ECODE_HUNGRY, "Your colonian is too hungry. Eat something first.");
        me.stomach -= amount;
    }

    static int intOf(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).intValue();
    }

    static Map<String, Object> tree(NetRoutes.Colony c, User me) {
        Map<String, Object> tree = new LinkedHashMap<>(c.tree);
        tree.put("canwater", c.canWater(me));
        tree.put("canharvest", c.canHarvest());
        return tree;
    }

    /** Once a day free (or again for donuts): one more fruit, up to the limit, and the tree grows. */
    static Object giveWater(GameServer.Call call) {
        User me = call.me(), owner = NetRoutes.owner(call);
        NetRoutes.Colony c = colony(owner);
        int donacost = call.integer("donacost");
        if (donacost == 0 && !c.canWater(me))
            throw new GameServer.RpcError(ECODE_TREE, "This tree has already been watered today.");
        spendStomach(me, owner == me ? "tree_watering_mine" : "tree_watering_to");
        if (donacost > 0 && !me.spendDona(donacost))
            throw new GameServer.RpcError(ListsRoutes.ECODE_NO_DONA, "You do not have enough donuts.");
        c.waterings.put(me.mid, System.currentTimeMillis());
        if (owner != me)
            ListsRoutes.visit(call.server, me, owner, 1);
        Map<String, Object> t = c.tree;
        t.put("foodcnt", Math.min(intOf(t, "foodlimit"), intOf(t, "foodcnt") + 1));
        t.put("exp", intOf(t, "exp") + 25);
        if (intOf(t, "exp") >= intOf(t, "expmax") && intOf(t, "lv") < intOf(t, "maxlv")) {
            t.put("exp", intOf(t, "exp") - intOf(t, "expmax"));
            t.put("lv", intOf(t, "lv") + 1);
        }
        gainExp(me, 5);
        return map("canwater", c.canWater(me), "canharvest", c.canHarvest(), "iswatered", true, "leftwatercnt", c.canWater(me) ? 1 : 0,
                "rewarddona", 0, "data", map("ownermid", owner.mid, "itemseq", t.get("treeitemseq"), "fooditemno", t.get("fooditemno"),
                        "fooditemtype", t.get("fooditemtype"), "foodcnt", 0, "harvesttime", 0, "itemexp", 0, "expmin", t.get("expmin"),
                        "expmax", t.get("expmax"), "maxlv", t.get("maxlv"), "lv", t.get("lv"), "getfooditemno", t.get("fooditemno"),
                        "getfooditemtype", t.get("fooditemtype"), "getfoodcnt", t.get("foodcnt"), "getfooditemname", t.get("fooditemname"),
                        "getfoodlimit", t.get("foodlimit"), "pngchksum", t.get("treepngchksum"), "exp", t.get("exp"),
                        "expmaxlv", t.get("expmaxlv"), "harvestdonacost", t.get("harvestdonacost"),
                        "wateringdonacost", t.get("wateringdonacost"), "rewardItems", new ArrayList<>()));
    }

    /** Picks up to cnt fruits (a visitor one) into the picker's ingredients. */
    static Object getTreeFood(GameServer.Call call) {
        User me = call.me(), owner = NetRoutes.owner(call);
        NetRoutes.Colony c = colony(owner);
        if (!c.canHarvest())
            throw new GameServer.RpcError(ECODE_TREE, "There is no fruit on this tree yet.");
        spendStomach(me, owner == me ? "tree_crop_mine" : "tree_crop_to");
        if (call.integer("donacost") > 0 && !me.spendDona(call.integer("donacost")))
            throw new GameServer.RpcError(ListsRoutes.ECODE_NO_DONA, "You do not have enough donuts.");
        Map<String, Object> t = c.tree;
        int picked = Math.min(Math.max(1, owner == me ? call.integer("cnt") : 1), intOf(t, "foodcnt"));
        t.put("foodcnt", intOf(t, "foodcnt") - picked);
        ListsRoutes.inventory(me, "I").merge(intOf(t, "fooditemno"), picked, Integer::sum);
        return map("canwater", c.canWater(me), "canharvest", c.canHarvest(), "rewarddona", 0,
                "data", map("harvestdonacost", t.get("harvestdonacost"), "wateringdonacost", t.get("wateringdonacost"),
                        "itemexp", t.get("exp"), "leftfoodcnt", t.get("foodcnt"), "treelv", t.get("lv"), "usefoodcnt", picked));
    }

    /** Sleep, bath or toilet in one's own room or another's: the colonian's time of it is now. */
    static Object roomAction(GameServer.Call call, String action, String stamp) {
        User me = call.me(), owner = NetRoutes.owner(call);
        spendStomach(me, "room_" + action + (owner == me ? "_mine" : "_to"));
        NetRoutes.Colony mine = colony(me);
        long now = System.currentTimeMillis();
        if (action.equals("sleep"))
            mine.updatesleep = now;
        else if (action.equals("bath"))
            mine.updatebath = now;
        else
            mine.updatetoilet = now;
        return map("data", map("stomach", me.stomach, stamp, now), "rewarddona", 0);
    }

    /** A visitor's touch: counted (and paid for) once a day per room. */
    static Object touch(GameServer.Call call) {
        User me = call.me(), owner = NetRoutes.owner(call);
        if (owner == me)
            throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You can't touch your own colonian.");
        boolean touched = false;
        for (Map<String, Object> v : NetRoutes.visits(call.server, owner))
            touched |= (Integer) v.get("mid") == me.mid && (Integer) v.get("type") == 2
                    && (Long) v.get("actiondate") / ListsRoutes.DAY == System.currentTimeMillis() / ListsRoutes.DAY;
        if (!touched) {
            spendStomach(me, "room_touch_to");
            ListsRoutes.visit(call.server, me, owner, 2);
            gainExp(me, 2);
        }
        return map("data", map("insert", !touched, "rewardItems", new ArrayList<>()), "rewarddona", 0);
    }

    static void gainExp(User me, int exp) {
        me.exp += exp;
        if (me.exp >= me.level * 100) {
            me.exp -= me.level * 100;
            me.level++;
        }
    }

    /** Harvests a ripe plant of one's room (its createtime and growtime in seconds) into its crop. */
    static Object doCrop(GameServer.Call call) {
        User me = call.me();
        List<Map<String, Object>> plants = colony(me).plants;
        Map<String, Object> plant = null;
        for (Map<String, Object> p : plants)
            if (intOf(p, "seq") == call.integer("seq") && intOf(p, "itemno") == call.integer("itemno"))
                plant = p;
        Object[] seed = plant == null ? null : SEEDS.get(intOf(plant, "itemno"));
        if (seed == null)
            throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "This plant is not in your room.");
        if (((Number) plant.get("createtime")).longValue() + intOf(plant, "growtime") > System.currentTimeMillis() / 1000)
            throw new GameServer.RpcError(ECODE_PLANT, "This plant is not ripe yet.");
        spendStomach(me, "plant_crop_mine");
        plants.remove(plant);
        int crop = (Integer) seed[2];
        ListsRoutes.inventory(me, "I").merge(crop, 1, Integer::sum);
        gainExp(me, 5);
        return map("plantInfo", map("eventid", "", "itemtype", "ingredient", "itemno", crop, "itemkind", "I",
                "itemname", OtherRoutes.INGREDIENTS.get(crop), "pngchksum", 0, "cbfchksum", 0, "stomachpoint", seed[3]),
                "rewardDona", 0, "rewardItems", new ArrayList<>());
    }

    /** Dishes one cook makes: more with a cooking skill. */
    static int dishes(int skillid) {
        return skillid == 2 ? 5 : skillid == 1 ? 2 : 1;
    }

    /** Starts cooking in one's room: the cooker must be there and the ingredients are used up. */
    static Object cookProc(GameServer.Call call) {
        User me = call.me();
        OtherRoutes.Recipe r = OtherRoutes.recipe(call.integer("recipeid"));
        int n = dishes(call.integer("skillid"));
        if (OtherRoutes.cookable(me, r) < n)
            throw new GameServer.RpcError(ListsRoutes.ECODE_DENIED, "You don't have the cooker or the ingredients for " + r.name() + ".");
        for (Map.Entry<Integer, Integer> f : r.foods().entrySet())
            ListsRoutes.inventory(me, "I").merge(f.getKey(), -f.getValue() * n, Integer::sum);
        me.data.put("main.cooking", r.id());
        Map.Entry<Integer, Integer> first = r.foods().entrySet().iterator().next();
        return map("food", map("itemno", first.getKey(), "itemtype", "ingredient", "count", first.getValue() * n, "fname", ""),
                "resultfood", map("itemno", r.dish(), "itemname", r.name(), "itemtype", "food", "count", n, "stomachpoint", r.stomach(),
                        "isfood", true, "fname", ""),
                "cookproc", map("act1", "cook", "act2", "", "act3", "", "act4", "", "effect3", "", "dir1", "", "dir3", "", "dir4", ""),
                "point", map("rate", 1, "cookpoint", r.stomach(), "presentpoint", 0),
                "cooker", map("itemno", r.cooker(), "cookertype", r.cooker() - 2000, "itemtype", "cooker"));
    }

    /** The cooking begun in one's room is done: the dishes and the cook points are the member's. */
    static Object cookComplete(GameServer.Call call) {
        User me = call.me();
        Object cooking = me.data.remove("main.cooking");
        if (cooking == null || (Integer) cooking != call.integer("recipeid"))
            throw new GameServer.RpcError(ListsRoutes.ECODE_NOT_FOUND, "Nothing is cooking.");
        OtherRoutes.Recipe r = OtherRoutes.recipe(call.integer("recipeid"));
        ListsRoutes.inventory(me, "F").merge(r.dish(), dishes(call.integer("skillid")), Integer::sum);
        me.cookPoint += call.integer("cookpnt");
        return map("cookpnt", me.cookPoint);
    }
}
