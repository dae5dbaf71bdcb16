package kr.elbeza.minime;

import static kr.elbeza.minime.ListScreens.find;
import static kr.elbeza.minime.ListScreens.open;
import static kr.elbeza.minime.ListScreens.press;
import static kr.elbeza.minime.ListScreens.rows;
import static kr.elbeza.minime.ListScreens.tap;
import static kr.elbeza.minime.ListScreens.topList;
import static kr.elbeza.minime.ListScreens.until;
import static kr.elbeza.minime.ListScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.User;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;

/** Buying, giving and the gift box, as the shops open them, against the stand-in server. */
public class GiftJobsTest extends SignedInTest {
	@Before
	public void giveDona() throws Exception {
		host.me.donaPay = 500;
		host.me.tutorialFinished = true;
		// the loading screen reads the dona balance before any shop is opened
		BillThread balance = new BillThread("/rpc/bill/dona/myDonaBalance");
		PocketColonyDirector.getInstance().setAmount((AmountVo) SignedInHost.call(balance).getResultData());
	}

	/** The shop's basket: the items as the shop screen hands them over (ba_shopping_list). */
	private static CommonItemM.CommonItemList basket(int itemno, String name, String type, int price) {
		CommonItemM item = new CommonItemM();
		item.itemno = itemno;
		item.itemname = name;
		item.itemtype = type;
		item.price = price;
		item.count = 1;
		CommonItemM.CommonItemList list = new CommonItemM.CommonItemList();
		list.add(item);
		return list;
	}

	/** What the clothes shop puts in its intent (AbstractShopUIHandler: buy and present buttons). */
	private static Intent fromShop(CommonItemM.CommonItemList basket) {
		return new Intent().putExtra("ba_shopping_list", basket).putExtra("ba_check_list", false)
				.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.USER_ITEM).putExtra("ba_shop_mode", true);
	}

	@Test
	public void basketIsBoughtAndTheShopGetsItBack() throws Exception {
		CommonListActivity screen = open(host, ListId.SHOPPING_LIST, null, fromShop(basket(5002, "Star T-shirt", "top", 50)));
		rows(host, screen, 1);
		waitText(host, "Star T-shirt");
		screen.findViewById(R.id.i_btn_buy).performClick();
		press(host, R.id.i_btn_positive);
		assertTrue(until(host, () -> screen.isFinishing()));
		assertEquals(450, host.me.dona());
		assertEquals(Integer.valueOf(1), items(host.me, "U").get(5002));
	}

	/**
	 * The refrigerator's present button on an ingredient I have (RecipeActivity, popup 58777): the
	 * server checks the count, the message screen, a friend picked from the friends-only list, then
	 * the gift goes for the fee.
	 */
	@Test
	public void ingredientIsGivenToAFriend() throws Exception {
		User bob = host.friend("Bob");
		Map<Integer, Integer> mine = new java.util.LinkedHashMap<>();
		mine.put(3001, 2);
		host.me.data.put("items.I", mine);
		CommonItemM egg = basket(3001, "Egg", "ingredient", 0).get(0);
		egg.btype = "R";
		egg.ui_checked = true;
		egg.newyn = "N";
		ArrayList<CommonItemM> list = new ArrayList<>();
		list.add(egg);
		CommonListActivity basket = open(host, ListId.SEND_GIFT_LIST, null, new Intent().putExtra("ba_shopping_list", list)
				.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER).putExtra("ba_saved_ingredient", true)
				.putExtra("ba_check_list", true));
		rows(host, basket, 1);
		waitText(host, "Egg");
		basket.findViewById(R.id.i_btn_buy).performClick();
		CommonListActivity write = topList(host, basket);
		write.findViewById(R.id.i_txt_receivers).performClick();
		CommonListActivity friends = topList(host, write);
		ListView friendList = friends.getListView();
		assertTrue(host.runUntil(a -> find(friendList, "Bob") >= 0, 10000));
		tap(friendList, find(friendList, "Bob"));
		assertTrue(host.runUntil(a -> a == write, 10000));
		assertEquals("Bob", ((TextView) write.findViewById(R.id.i_txt_receivers)).getText().toString());
		((EditText) write.findViewById(R.id.i_edt_message)).setText("For your cake!");
		write.findViewById(R.id.i_btn_buy).performClick();
		press(host, R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> items(bob, "I").containsKey(3001), 10000));
		assertEquals(Integer.valueOf(1), mine.get(3001));
		assertEquals(500 - fee(), host.me.dona());
		press(host, R.id.i_btn_negative); // "gift sent": the message screen closes with its result
		assertTrue(until(host, () -> write.isFinishing()));
	}

	/** The gift box (the room's present icon): received gifts open their detail and are marked seen; the sent tab lists mine. */
	@Test
	public void giftBoxShowsReceivedAndSentGifts() throws Exception {
		User bob = host.friend("Bob");
		gift(bob, host.me, "Red ribbon", 5001, "Happy birthday!");
		gift(host.me, bob, "Rain boots", 5004, "Stay dry");
		// the gift box opens over the game screen (the room's present icon), whose engine draws the items
		host.launch(CoverActivity.class);
		assertTrue(host.runUntil(a -> a instanceof AvatarActivity
				&& ReflectionHelpers.getField(a, "curHandler") instanceof PlanetUIHandler, 20000));
		CommonListActivity box = open(host, ListId.GIFT_BOX_LIST, null, null);
		ListView list = box.getListView();
		imagesDownloaded(box, null, "Red ribbon");
		assertTrue(host.runUntil(a -> find(list, "Red ribbon") >= 0, 10000));
		tap(list, find(list, "Red ribbon"));
		CommonListActivity detail = topList(host, box);
		waitText(host, "Happy birthday!");
		assertEquals(true, presents().get(0).get("checked"));
		detail.onBackPressed();
		assertTrue(host.runUntil(a -> a == box, 10000));
		Object received = ReflectionHelpers.getField(ReflectionHelpers.getField(box, "curHandler"), "presents");
		box.findViewById(R.id.i_btn_sent).performClick();
		imagesDownloaded(box, received, "Rain boots");
		assertTrue(host.runUntil(a -> find(list, "Rain boots") >= 0 && find(list, "Red ribbon") < 0, 10000));
	}

	/**
	 * Once the list has its new gifts (not before), it hands their images to the engine, which
	 * tells it when they are in (here the test does, unless the engine stand-in already has).
	 */
	private void imagesDownloaded(CommonListActivity box, Object before, String shown) throws InterruptedException {
		Object handler = ReflectionHelpers.getField(box, "curHandler");
		assertTrue(host.runUntil(a -> {
			Object now = ReflectionHelpers.getField(handler, "presents");
			return now != null && now != before;
		}, 10000));
		assertTrue(host.runUntil(a -> find(box.getListView(), shown) >= 0, 10000));
	}

	/** The fee every gift costs, as the start-up info tells the app. */
	private static int fee() {
		return PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
	}

	/** The member's items of a kind (U clothes, R room, P planet, I ingredients), itemno -> count. */
	private static Map<?, ?> items(User u, String kind) {
		Object items = u.data.get("items." + kind);
		return items == null ? Map.of() : (Map<?, ?>) items;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> presents() {
		return host.server.state("lists.presents", ArrayList::new);
	}

	/** A gift as the server keeps one once sent (the other member's app sent it). */
	private void gift(User from, User to, String name, int itemno, String message) {
		presents().add(new java.util.HashMap<>(Map.ofEntries(Map.entry("seq", presents().size() + 1), Map.entry("from", from.mid),
				Map.entry("to", to.mid), Map.entry("create_time", System.currentTimeMillis()), Map.entry("itemkind", "U"),
				Map.entry("itemname", name), Map.entry("itemtype", "hair"), Map.entry("itemno", itemno), Map.entry("checked", false),
				Map.entry("pngchksum", 0), Map.entry("message", message), Map.entry("itemseq", 0))));
	}
}
