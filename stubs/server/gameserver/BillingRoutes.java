// Stand-in of the game's server, for local runs and tests: the routes of the billing part (dona shop and purchases).
// The server sells what its catalog lists (dona tiers, Petit/Celeb packages, gacha and collabo
// ticket sets, an item ticket, a seed event item, a magic card). A purchase is a charge: the client
// registers it (an xcno), the store's purchase is verified against it and then charged once; the
// charge credits the member's dona or tickets and counts toward this month's VIP stage.
package gameserver;

import static gameserver.NetRoutes.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the shop and purchase calls from two sources: lists built from CATALOG, and a per-member
 * Bill kept in the member's data that records charges, coupons, running packages, ticket counts
 * and charge history. A purchase takes three calls in order. registChargeInfo issues an xcno,
 * verifyPurchase checks the store data's productId against that charge, and startCharge charges it
 * at most once and hands it to credit. displayDonaList's usemagiccard flag sets magicCardInUse,
 * which the next dona credit uses to double the bonus. Packages bought through credit are then
 * claimed once a day through receiveReward.
 */
public final class BillingRoutes {
    private BillingRoutes() {
    }

    /**
     * Values of chargeresult in startCharge's reply: success, a charge already made, and an
     * unknown xcno or a donano that does not match it.
     */
    static final int CHARGE_SUCCESS = 10;
    static final int CHARGE_ALREADY = 100;
    static final int CHARGE_INVALID = -6;
    /**
     * One day in milliseconds (86,400,000); package lengths, the magic card and the once-a-day
     * checks count in it.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** One thing for sale: its item number, store product id, kind ("dona", "package", ...) and what it gives. */
    static class Item {
        final int itemno;
        final String productid;
        final String kind;
        final String name;
        /**
         * What amount and bonus mean depends on kind: paid and bonus dona for dona, tickets added
         * together for ticket and collabo, dona at once and daily tickets for packages.
         */
        final int amount;
        final int bonus;

        Item(int itemno, String productid, String kind, String name, int amount, int bonus) {
            this.itemno = itemno;
            this.productid = productid;
            this.kind = kind;
            this.name = name;
            this.amount = amount;
            this.bonus = bonus;
        }
    }

    /**
     * Item numbers are the donano the client sends and must stay unique, since item returns the
     * first match.
     */
    static final List<Item> CATALOG = List.of(
            new Item(1, "kr.playminime.dona.a.tier.0010", "dona", "10 donuts", 10, 0),
            new Item(2, "kr.playminime.dona.a.tier.0060", "dona", "60 donuts", 60, 6),
            new Item(3, "kr.playminime.dona.a.tier.0120", "dona", "120 donuts", 120, 18),
            new Item(4, "kr.playminime.dona.a.tier.0230", "dona", "230 donuts", 230, 46),
            new Item(5, "kr.playminime.dona.a.tier.0510", "dona", "510 donuts", 510, 128),
            new Item(6, "kr.playminime.dona.a.tier.0600", "dona", "600 donuts", 600, 180),
            // packages: amount is the dona given at once, bonus the gacha tickets given each day for 30 days
            new Item(11, "kr.playminime.package.a.0010", "PETIT", "Petit package", 30, 1),
            new Item(12, "kr.playminime.package.a.0020", "CELEB", "Celeb package", 60, 2),
            new Item(101, "kr.playminime.gachaticket.a.0003", "ticket", "3 gacha tickets", 3, 0),
            new Item(102, "kr.playminime.gachaticket.a.0005", "ticket", "5 gacha tickets", 5, 0),
            new Item(103, "kr.playminime.gachaticket.a.0010", "ticket", "10 gacha tickets", 10, 1),
            new Item(104, "kr.playminime.gachaticket.a.0020", "ticket", "20 gacha tickets", 20, 3),
            new Item(201, "kr.playminime.collabo.a.t3", "collabo", "3 collabo tickets", 3, 0),
            new Item(202, "kr.playminime.collabo.a.t7", "collabo", "7 collabo tickets", 7, 0),
            new Item(203, "kr.playminime.collabo.a.t14", "collabo", "14 collabo tickets", 14, 1),
            new Item(204, "kr.playminime.collabo.a.t24", "collabo", "24 collabo tickets", 24, 2),
            new Item(205, "kr.playminime.collabo.a.t45", "collabo", "45 collabo tickets", 45, 5),
            new Item(206, "kr.playminime.collabo.a.t56", "collabo", "56 collabo tickets", 56, 8),
            new Item(301, "kr.playminime.itemticket.a.0001", "itemticket", "Item ticket", 1, 0),
            new Item(401, "kr.playminime.item.a.1001", "direct", "Event seed", 1, 0),
            new Item(402, "kr.playminime.item.a.2001", "mgticket", "Magic card (one day)", 1, 0));

    /**
     * Linear search by item number; null when nothing matches, which registChargeInfo turns into
     * an error and couponList treats as no amounts.
     */
    static Item item(int itemno) {
        for (Item i : CATALOG)
            if (i.itemno == itemno)
                return i;
        return null;
    }

    /**
     * The items of one kind in catalog order; an unknown kind gives an empty list.
     */
    static List<Item> items(String kind) {
        List<Item> list = new ArrayList<>();
        for (Item i : CATALOG)
            if (i.kind.equals(kind))
                list.add(i);
        return list;
    }

    /** One registered purchase. */
    static class Charge {
        final String xcno;
        final Item item;
        /**
         * The coupon choice made at registration, applied only when credit runs for a dona item.
         */
        String couponUseYN;
        int couponSeq;
        /**
         * charged is set once by startCharge; failCode is non-zero after a reported failure, and
         * either one takes the charge off the pending route.
         */
        boolean charged;
        int failCode;

        Charge(String xcno, Item item) {
            this.xcno = xcno;
            this.item = item;
        }
    }

    /** A running package: from its start, 30 days, one ticket set a day. */
    static class Pack {
        /**
         * start and end are epoch milliseconds; received counts claims and lastReceived is the
         * last claim's time, 0 before the first.
         */
        long start;
        long end;
        int received;
        long lastReceived;
    }

    /** A member's billing state. */
    public static class Bill {
        /**
         * Charges keyed by xcno in registration order, which the pending route relies on to pick
         * the latest one.
         */
        final Map<String, Charge> charges = new LinkedHashMap<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        /**
         * At most one pack per package kind ("PETIT" or "CELEB"); a new purchase that does not
         * continue replaces it.
         */
        final Map<String, Pack> packs = new LinkedHashMap<>();
        final List<Map<String, Object>> history = new ArrayList<>();
        /** The failures the client reported (xcno, errcode, errdesc). */
        public final List<Map<String, Object>> failures = new ArrayList<>();
        public int gachaTickets;
        public int collaboTickets;
        int itemTickets;
        /**
         * Sum of the pricewon values of successful charges; vipStage derives the stage from it and
         * nothing here resets it.
         */
        public int monthCharging;
        long magicCardUntil;
        /**
         * Set on each listing by displayDonaList and cleared by the next dona credit, so the
         * doubled bonus applies to one charge.
         */
        boolean magicCardInUse;
    }

    /** The member's billing state; a new member holds one welcome coupon (+10% bonus dona). */
    public static Bill bill(User me) {
        // Created on first use and kept under "billing" in the member's data; the welcome coupon
        // expires 30 days after that first call.
        return (Bill) me.data.computeIfAbsent("billing", k -> {
            Bill b = new Bill();
            b.coupons.add(map("donaCouponSeq", 1, "donaCouponId", 1, "donaCouponName", "Welcome coupon",
                    "donaBonusRate", 10, "donaCouponNewYn", "Y", "donaCouponBuyTime", 0L,
                    "donaCouponExpireTime", System.currentTimeMillis() + 30 * DAY));
            return b;
        });
    }

    static void register(GameServer server) {
        server.route("/rpc/bill/dona/displaydonalist", BillingRoutes::displayDonaList);
        server.route("/rpc/bill/dona/myCouponList", BillingRoutes::couponList);
        server.route("/rpc/bill/dona/myDonaBalance", call -> map("donapayamt", call.me().donaPay,
                "donafreeamt", call.me().donaFree, "anidona", 0));
        server.route("/rpc/bill/registchargeinfo", BillingRoutes::registChargeInfo);
        server.route("/rpc/bill/verifyandroidpurchase", BillingRoutes::verifyPurchase);
        server.route("/rpc/bill/startcharge", BillingRoutes::startCharge);
        // Reports the last registered charge that is neither charged nor failed, or an empty xcno
        // when there is none.
        server.route("/rpc/bill/pending", call -> {
            String xcno = "";
            for (Charge c : bill(call.me()).charges.values())
                if (!c.charged && c.failCode == 0)
                    xcno = c.xcno;
            return map("xcno", xcno);
        });
        server.route("/rpc/bill/chargefail", call -> {
            Bill b = bill(call.me());
            Charge c = b.charges.get(call.str("xcno"));
            // Only an uncharged known charge gets the code; an errcode of 0 leaves it pending, and
            // the failure is logged whatever the xcno.
            if (c != null && !c.charged)
                c.failCode = call.integer("errcode");
            b.failures.add(map("xcno", call.str("xcno"), "errcode", call.integer("errcode"), "errdesc", call.str("errdesc")));
            return null;
        });
        server.route("/rpc/bill/inapp/list", BillingRoutes::inappList);
        server.route("/rpc/inappPackage/receiveStatus", call -> packageData(call.me(), call.str("packageType"), null));
        server.route("/rpc/inappPackage/receiveReward", BillingRoutes::receiveReward);
        server.route("/rpc/usr/freetrial/magiccard/info", call -> {
            // leftsec is whole seconds, e.g. 90,500 ms left gives 90; an expired card gives
            // magiccard false and 0.
            long left = bill(call.me()).magicCardUntil - System.currentTimeMillis();
            return map("magiccard", left > 0, "leftsec", Math.max(0, left / 1000));
        });
        server.route("/rpc/bill/dona/saveddonahistory", call -> history(call, "dona"));
        server.route("/rpc/bill/dona/spentdonahistory", call -> history(call, "spent"));
        server.route("/rpc/bill/inapp/history", call -> history(call, "inapp"));
    }

    // ------------------------------------------------------------ the shop's lists

    static Object displayDonaList(GameServer.Call call) {
        User me = call.me();
        Bill b = bill(me);
        // Recomputed on every listing: the card must be running and asked for, so a listing
        // without the flag cancels an earlier doubling.
        b.magicCardInUse = call.bool("usemagiccard") && b.magicCardUntil > System.currentTimeMillis();
        List<Object> donaList = new ArrayList<>();
        for (Item i : items("dona")) {
            // Example: item 2 (60, bonus 6) lists bonus 6 and rate 10, or 12 and rate 20 with the
            // magic card; integer division rounds the rate down.
            int bonus = b.magicCardInUse ? i.bonus * 2 : i.bonus;
            donaList.add(map("itemtype", "dona", "itemno", i.itemno, "productid", i.productid, "tier", i.itemno,
                    "donaname", i.name, "donaicon", "dona_tier" + i.itemno + ".png", "donaamt", i.amount, "bonusamt", bonus,
                    "bonusrate", i.amount == 0 ? 0 : bonus * 100 / i.amount, "donaBaseAmount", i.amount + bonus, "appid", 1));
        }
        List<Object> packages = new ArrayList<>();
        // Packages are picked by item numbers 11 and 12, so a new package item must be added here
        // too.
        for (Item i : CATALOG)
            if (i.itemno == 11 || i.itemno == 12)
                packages.add(map("itemType", "package", "tier", i.itemno, "packageId", i.itemno, "packageName", i.name,
                        "productId", i.productid, "benefitText", i.amount + " donuts now and " + i.bonus
                                + " gacha ticket(s) a day for 30 days", "donaAmount", i.amount, "dayCount", 30,
                        "ticketCount", i.bonus, "packageType", i.kind));
        // Listing does not mark coupons as seen; the coupon fields are the base that the rest of
        // the reply is added to.
        Map<String, Object> list = coupons(b, false);
        list.put("donaList", donaList);
        list.put("packageList", packages);
        list.put("premiumText", "");
        list.put("premiumleftsec", 0);
        list.put("donaPremium", map("premiumno", 0, "premiumrate", 0, "premiumtime", 0, "premiumleftsec", 0));
        list.put("vipstage", vipStage(b, false, true));
        list.put("category", call.integer("category"));
        return list;
    }

    /** couponList, couponCount and donaCouponNewYn; seen marks the coupons as no longer new. */
    static Map<String, Object> coupons(Bill b, boolean seen) {
        // newYn reports whether any coupon was new before this call's marking, so the call that
        // marks them still answers Y.
        String newYn = "N";
        for (Map<String, Object> c : b.coupons) {
            if ("Y".equals(c.get("donaCouponNewYn")))
                newYn = "Y";
            if (seen)
                c.put("donaCouponNewYn", "N");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        // A new list, but holding the same coupon maps.
        m.put("couponList", new ArrayList<>(b.coupons));
        m.put("couponCount", b.coupons.size());
        m.put("donaCouponNewYn", newYn);
        return m;
    }

    /** The coupons; for a purchase ("Y") with what each would add to that dona item. */
    static Object couponList(GameServer.Call call) {
        Bill b = bill(call.me());
        // Only a purchase view ("Y") with a known donaNo gets amounts; any other view marks every
        // coupon as seen.
        boolean forPurchase = "Y".equals(call.str("chargeDonaYN"));
        Item dona = item(call.integer("donaNo"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : b.coupons) {
            Map<String, Object> coupon = new LinkedHashMap<>(c);
            if (forPurchase && dona != null) {
                int rate = (Integer) c.get("donaBonusRate");
                coupon.put("donaAmount", dona.amount);
                // Example: a 10% coupon on item 3 (120 dona) adds 12; on item 1 (10 dona) it adds
                // 1, as the division rounds down.
                coupon.put("donaBonusAmount", dona.amount * rate / 100);
                coupon.put("donaPremiumRate", call.integer("donaPremiumRate"));
            }
            list.add(coupon);
        }
        Map<String, Object> m = coupons(b, !forPurchase);
        m.put("couponList", list);
        return m;
    }

    /** Ticket sets: "GT" gacha tickets (ticketEventItem), "CT" collabo tickets (inAppList). */
    static Object inappList(GameServer.Call call) {
        Bill b = bill(call.me());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", call.str("eventType"));
        m.put("rateWon", 1);
        // Any eventType other than "CT", null included, gets the gacha ticket list.
        if ("CT".equals(call.str("eventType"))) {
            List<Object> list = new ArrayList<>();
            // Prices are the ticket count times 100, e.g. 24 collabo tickets list at 2,400.
            for (Item i : items("collabo"))
                list.add(map("itemtype", "collabo", "productid", i.productid, "itemname", i.name, "inAppType", 1,
                        "ticketCount", i.amount, "bonusCount", i.bonus, "itemno", i.itemno, "pricewon", i.amount * 100,
                        "price", i.amount * 100));
            m.put("inAppList", list);
            m.put("totalTicketCount", b.collaboTickets);
            m.put("scheduleId", 1);
            m.put("vipStageInfo", vipStage(b, false, false));
        } else {
            List<Object> list = new ArrayList<>();
            for (Item i : items("ticket"))
                list.add(map("itemno", i.itemno, "itemtype", "ticket", "tickettype", 1, "productid", i.productid,
                        "price", i.amount * 100, "disp", i.name));
            m.put("ticketEventItem", list);
            m.put("hasGachaTicket", b.gachaTickets);
            m.put("ticketCount", b.gachaTickets);
            m.put("totalTicketCount", b.gachaTickets);
        }
        return m;
    }

    /** This month's VIP stage: 10 below 10,000 won charged, up to 70 from 500,000 won. */
    static Map<String, Object> vipStage(Bill b, boolean stageUp, boolean withLists) {
        // Lower bounds of each VIP level; the stage is (level + 1) * 10.
        int[] min = {0, 10000, 30000, 50000, 100000, 200000, 500000};
        int level = 0;
        // Example: 35,000 charged passes 10,000 and 30,000 but not 50,000, so level 2, stage 30,
        // range 30,000 to 50,000; at 500,000 or more the stage is 70 and the top reads 500,001.
        while (level + 1 < min.length && b.monthCharging >= min[level + 1])
            level++;
        int stage = (level + 1) * 10;
        Map<String, Object> m = map("this_month_stage_no", stage, "this_month_stage_name", "VIP " + (level + 1),
                "last_month_stage_no", 10, "last_month_charging", 0, "bef_stage_no", stageUp ? stage - 10 : stage,
                "stage_up_yn", stageUp, "max_stage_no", 70, "this_month_charging", b.monthCharging,
                "cur_min_charging", min[level], "cur_max_charging", level + 1 < min.length ? min[level + 1] : min[level] + 1,
                "release_yn", true, "surveyDoing", false, "surveyDone", false, "surveyPopup", false, "surveyNo", 0, "surveyURL", "");
        if (withLists) {
            m.put("items", new ArrayList<>());
            m.put("benefits", new ArrayList<>());
        }
        return m;
    }

    // ------------------------------------------------------------ a purchase

    static Object registChargeInfo(GameServer.Call call) {
        User me = call.me();
        Item item = item(call.integer("donano"));
        if (item == null)
            throw new GameServer.RpcError(GameServer.ECODE_FAIL, "This item is not on sale.");
        // A one-element array held in server state gives one counter shared by all members; the
        // post-increment means the first xcno uses 0.
        long seq = call.server.<long[]>state("billing.seq", () -> new long[1])[0]++;
        // Example: mid 42 and counter 7 give X42000007; counters past six digits just widen the
        // string.
        Charge c = new Charge(String.format(Locale.US, "X%d%06d", me.mid, seq), item);
        c.couponUseYN = call.str("donaCouponUseYN");
        c.couponSeq = call.integer("donaCouponSeq");
        bill(me).charges.put(c.xcno, c);
        return map("xcno", c.xcno, "fail", 0);
    }

    /** The store's purchase data must be for the item of one of the member's registered charges. */
    static Object verifyPurchase(GameServer.Call call) throws Exception {
        // Parsing runs before the checks, so malformed signeddata fails with the parser's
        // exception rather than this RpcError.
        Charge c = bill(call.me()).charges.get(call.str("xcno"));
        Map<?, ?> data = GameServer.JSON.readValue(call.str("signeddata"), Map.class);
        // Verifying neither charges nor marks the charge; startCharge still decides that, and the
        // signed data is returned unchanged.
        if (c == null || c.charged || !c.item.productid.equals(data.get("productId")))
            throw new GameServer.RpcError(GameServer.ECODE_FAIL, "The purchase could not be verified.");
        return map("signedData", call.str("signeddata"));
    }

    static Object startCharge(GameServer.Call call) {
        User me = call.me();
        Bill b = bill(me);
        Charge c = b.charges.get(call.str("xcno"));
        Map<String, Object> info = map("appid", 1, "mid", me.mid, "premiumrate", 0);
        // The donano must match the registered charge's item, so an xcno cannot be charged as a
        // different item.
        if (c == null || c.item.itemno != call.integer("donano")) {
            info.put("chargeresult", CHARGE_INVALID);
        } else if (c.charged) {
            info.put("chargeresult", CHARGE_ALREADY);
        } else {
            // Marked before crediting, so a repeated startCharge for this xcno gets CHARGE_ALREADY
            // and credits nothing.
            c.charged = true;
            info.put("chargeresult", CHARGE_SUCCESS);
            credit(me, b, c, "Y".equals(call.str("packageContinueYN")), info);
            // The stage before adding this charge; comparing it with the stage after sets
            // stage_up_yn and bef_stage_no in the reply.
            int before = (Integer) vipStage(b, false, false).get("this_month_stage_no");
            // The amount counted toward the VIP stage is the call's pricewon, not a catalog price.
            b.monthCharging += call.integer("pricewon");
            // Packages are logged with dona purchases, since credit adds packageInfo only for
            // them; ticket sets and the rest go under inapp.
            boolean dona = info.containsKey("packageInfo") || "dona".equals(c.item.kind);
            b.history.add(map("kind", dona ? "dona" : "inapp", "time", System.currentTimeMillis(), "itemno", c.item.itemno,
                    "donaamt", c.item.amount, "desc", c.item.name, "payed", true));
            info.put("vipstage", vipStage(b, (Integer) vipStage(b, false, false).get("this_month_stage_no") > before, true));
        }
        // Invalid and repeated charges still get a VIP stage, without stage-up.
        info.putIfAbsent("vipstage", vipStage(b, false, true));
        info.put("chargeno", b.history.size());
        info.put("donapayamt", me.donaPay);
        info.put("donafreeamt", me.donaFree);
        // Collabo charges report collabo tickets; all others, and an unknown xcno, report gacha
        // tickets.
        info.put("ticketcnt", "collabo".equals(c == null ? "" : c.item.kind) ? b.collaboTickets : b.gachaTickets);
        return info;
    }

    /** Gives what the charged item gives; a package bought to continue runs on from its current end. */
    static void credit(User me, Bill b, Charge c, boolean continuePackage, Map<String, Object> info) {
        Item i = c.item;
        switch (i.kind) {
            case "dona":
                // Example: item 3 (120, bonus 18) with the magic card and a 10% coupon gives
                // donaPay +120 and donaFree 36 + 12 = 48.
                int bonus = b.magicCardInUse ? i.bonus * 2 : i.bonus;
                b.magicCardInUse = false;
                if ("Y".equals(c.couponUseYN))
                    for (Map<String, Object> coupon : b.coupons)
                        if ((Integer) coupon.get("donaCouponSeq") == c.couponSeq) {
                            bonus += i.amount * (Integer) coupon.get("donaBonusRate") / 100;
                            // The break right after removing keeps the for-each from stepping on
                            // after its list changed; a coupon seq that matches nothing adds no
                            // bonus.
                            b.coupons.remove(coupon);
                            break;
                        }
                me.donaPay += i.amount;
                me.donaFree += bonus;
                break;
            case "PETIT":
            case "CELEB":
                me.donaPay += i.amount;
                Pack p = b.packs.get(i.kind);
                // Continuing extends a running pack by 30 days and keeps its claim count;
                // otherwise, or once it has ended, a fresh pack starts now and replaces the old
                // one.
                if (continuePackage && using(p)) {
                    p.end += 30 * DAY;
                } else {
                    p = new Pack();
                    p.start = System.currentTimeMillis();
                    p.end = p.start + 30 * DAY;
                    b.packs.put(i.kind, p);
                }
                info.put("packageInfo", packageInfo(b));
                break;
            case "ticket":
                b.gachaTickets += i.amount + i.bonus;
                break;
            case "collabo":
                b.collaboTickets += i.amount + i.bonus;
                break;
            case "itemticket":
                b.itemTickets += i.amount;
                break;
            case "mgticket":
                b.magicCardUntil = System.currentTimeMillis() + DAY;
                break;
            default:
                // Any other kind, in the catalog only the "direct" event seed, returns item data
                // for the client instead of changing counters.
                info.put("data", map("itemtype", "seed", "itemno", i.itemno, "itemname", i.name, "itemkind", "event",
                        "eventid", "seed", "pngchksum", 0, "cbfchksum", 0));
        }
    }

    // ------------------------------------------------------------ packages

    static boolean using(Pack p) {
        // Running means bought and not yet past end; null counts as not running.
        return p != null && System.currentTimeMillis() < p.end;
    }

    static boolean receivedToday(Pack p) {
        // Compares day numbers since the epoch, so the day turns at midnight UTC; a pack never
        // claimed (lastReceived 0) reads as not received today.
        return p.lastReceived / DAY == System.currentTimeMillis() / DAY;
    }

    /** The packages the member runs (PlanetM.PackageInfo); nextReceiveTime is 0 once a package is over. */
    static Map<String, Object> packageInfo(Bill b) {
        // isPaidPackage is true when any pack is running; ended packs stay listed with false flags
        // and a nextReceiveTime of 0.
        List<Object> list = new ArrayList<>();
        boolean paid = false;
        for (Map.Entry<String, Pack> e : b.packs.entrySet()) {
            Pack p = e.getValue();
            paid |= using(p);
            list.add(map("packageType", e.getKey(), "isReceivedToday", using(p) && receivedToday(p),
                    "isLastDay", using(p) && p.end - System.currentTimeMillis() < DAY, "nextReceiveTime", using(p) ? p.end : 0));
        }
        return map("isPaidPackage", paid, "isBubble", false, "linkedPackageType", "", "packageList", list);
    }

    static Object packageData(User me, String type, List<Object> rewards) {
        Bill b = bill(me);
        Pack p = b.packs.get(type);
        // remainDayCount rounds up, e.g. 29.5 days left gives 30; end dates are formatted in the
        // default time zone.
        Map<String, Object> status = map("isUsing", using(p), "receiveCount", p == null ? 0 : p.received,
                "remainDayCount", using(p) ? (int) ((p.end - System.currentTimeMillis() + DAY - 1) / DAY) : 0,
                "endDate", p == null ? "" : new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date(p.end)),
                "endDayName", p == null ? "" : new SimpleDateFormat("EEE", Locale.US).format(new Date(p.end)));
        return map("packageInfo", packageInfo(b), "packageStatus", status, "rewardItems", rewards);
    }

    /** Today's gacha tickets of a running package, once a day. */
    static Object receiveReward(GameServer.Call call) {
        User me = call.me();
        Bill b = bill(me);
        String type = call.str("packageType");
        Pack p = b.packs.get(type);
        if (!using(p))
            throw new GameServer.RpcError(GameServer.ECODE_FAIL, "This package is not running.");
        if (receivedToday(p))
            throw new GameServer.RpcError(GameServer.ECODE_FAIL, "Today's tickets were already received.");
        // Any type other than "CELEB" takes the Petit daily count, but only a running pack of that
        // type gets this far.
        int tickets = "CELEB".equals(type) ? item(12).bonus : item(11).bonus;
        p.received++;
        p.lastReceived = System.currentTimeMillis();
        b.gachaTickets += tickets;
        List<Object> rewards = new ArrayList<>();
        // limitDay rounds down the days left after this claim.
        rewards.add(map("item_no", 0, "item_type", "gachaticket", "item_type_no", 0, "item_amt", tickets,
                "item_kind", "ticket", "limitDay", (int) ((p.end - p.lastReceived) / DAY)));
        return packageData(me, type, rewards);
    }

    // ------------------------------------------------------------ history

    /** A page of the member's charges ("dona": dona and packages, "inapp": ticket sets); spending is not kept here. */
    static Object history(GameServer.Call call, String kind) {
        List<Map<String, Object>> all = new ArrayList<>();
        // Inserting at the front puts the newest charge first.
        for (Map<String, Object> h : bill(call.me()).history)
            if (h.get("kind").equals(kind))
                all.add(0, h);
        int from = Math.max(0, call.integer("rowno"));
        // A rowcnt of 0 or less means 20; example: with 25 entries, rowno 20 gives 5 rows, hasnext
        // false and nextrowno 25.
        int count = call.integer("rowcnt") > 0 ? call.integer("rowcnt") : 20;
        // Both bounds are clamped, so a rowno past the end gives an empty page rather than an
        // exception.
        List<Map<String, Object>> page = all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
        return map("resultlist", new ArrayList<>(page), "hasnext", from + count < all.size(), "rowcnt", page.size(),
                "nextrowno", from + page.size(), "nextfreerowno", 0);
    }
}
