/*
 * Drives the engine's item menu to the gumball list, then taps a machine's row to reach its
 * collection screen and checks what that screen shows and where its buttons lead. itemList opens
 * the menu and waits for rows. open scans the adapter for the machine's name, clicks that row and
 * waits until the collection has drawn a frame. shown counts the visible views that have an id
 * anywhere in a view tree. Member data such as owned items is seeded on host.me before the screens
 * are opened.
 */
package kr.elbeza.minime;

import static kr.elbeza.minime.EngineMenus.handler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.CustomWebViewActivity;
import kr.elbeza.minime.activity.GachaCollectionActivity;
import kr.elbeza.minime.activity.GachaListWithTabActivity;
import kr.elbeza.minime.activity.avatar.GeneralShopUIHandler;

/** The gumball lists of the engine's item menu, and a machine's collection with its odds page. */
public class GachaCollectionJobsTest extends SignedInTest {
	/** The engine's item menu: the gumball list. */
	private GachaListWithTabActivity itemList() throws Exception {
		GachaListWithTabActivity list = EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_SUB_ITEM_LIST, GachaListWithTabActivity.class);
		// Waits for a shown list with at least one row, so that open's scan over the adapter has
		// rows to look through.
		assertTrue(host.runUntil(a -> list.getListView().isShown() && list.getListView().getAdapter().getCount() > 0, 10000));
		return list;
	}

	/** The views with this id under the root that are shown. */
	private static int shown(View root, int id) {
		// The root counts only if its id matches and it is shown; isShown also requires every
		// ancestor to be visible, so views under a hidden parent are not counted.
		int n = root.getId() == id && root.isShown() ? 1 : 0;
		// A plain view adds only itself, and a group also adds the sum over each child's subtree.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			n += shown(((ViewGroup) root).getChildAt(i), id);
		return n;
	}

	/** Taps the machine's row and waits for its collection. */
	private GachaCollectionActivity open(GachaListWithTabActivity list, String machine) throws Exception {
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows scrolled out of view
			// are checked as well.
			View row = rows.getAdapter().getView(i, null, rows);
			if (AppHost.texts(row).contains(machine)) {
				row.performClick();
				GachaCollectionActivity collection = host.waitFor(GachaCollectionActivity.class, 10000);
				// A visible frame image is taken as the sign that the collection has loaded its
				// contents.
				assertTrue(host.runUntil(a -> shown(collection.getWindow().getDecorView(), R.id.i_img_gacha_colle_frame) > 0, 10000));
				return collection;
			}
		}
		throw new AssertionError("no " + machine + " in " + AppHost.texts(list));
	}

	@Test
	public void theItemMenuListsTheGumballsAndTheFriendsOne() throws Exception {
		GachaListWithTabActivity list = itemList();
		// The first tab lists the three named gumballs.
		assertTrue(AppHost.texts(list).containsAll(List.of("Sweet dream gumball", "Snow festival gumball", "Everyday gumball")));
		list.findViewById(R.id.i_btn_tab_right).performClick();
		assertTrue(host.runUntil(a -> AppHost.texts(list).contains("Friends gumball"), 10000));
		// Everyday gumball is gone after the tab switch, so the right tab replaces the list rather
		// than adding to it.
		assertFalse(AppHost.texts(list).contains("Everyday gumball"));
		// the friends' gumball has no odds page
		assertFalse(open(list, "Friends gumball").findViewById(R.id.i_btn_gacha_web).isShown());
	}

	@Test
	public void aCollectionShowsWhatIOwnOfItAndItsOdds() throws Exception {
		// two of the sweet dream gumball's four prizes
		host.me.data.put("items.U", new HashMap<>(Map.of(5005, 1, 5006, 2)));
		GachaCollectionActivity collection = open(itemList(), "Sweet dream gumball");
		List<String> texts = AppHost.texts(collection);
		// The slice starts at the first "4": the prize count 4, the owned count 2, then the four
		// prize names in that order.
		assertEquals(List.of("4", "2", "Bunny hood", "Sailor top", "Cosy bookshelf", "Fountain"), texts.subList(texts.indexOf("4"), texts.size()));
		// The two visible owned labels match the two item numbers seeded above.
		assertEquals(2, shown(collection.getWindow().getDecorView(), R.id.i_img_get_label));
		collection.findViewById(R.id.i_btn_gacha_web).performClick();
		String odds = host.waitFor(CustomWebViewActivity.class, 10000).getIntent().getStringExtra("url");
		assertEquals(host.server.base() + "/web/displayGachaItemRate/index.html?gachaType=0&gachaNo=1007", odds);
	}

	@Test
	public void theShopBannerLeadsToTheGumballShop() throws Exception {
		GachaCollectionActivity collection = open(itemList(), "Everyday gumball");
		collection.findViewById(R.id.i_btn_gacha_shop_banner).performClick();
		// the collection and the list close; the planet opens the shop on its gumballs
		assertTrue(host.runUntil(a -> handler(a) instanceof GeneralShopUIHandler, 10000));
		// The two Gacha-named starts are the list and the collection opened above; a third
		// Gacha-named start from the banner would fail this.
		assertEquals(2, host.started.stream().filter(i -> i.getComponent().getClassName().contains("Gacha")).count());
	}
}
