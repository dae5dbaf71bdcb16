package kr.elbeza.minime;

import static kr.elbeza.minime.ListScreens.find;
import static kr.elbeza.minime.ListScreens.open;
import static kr.elbeza.minime.ListScreens.rowWith;
import static kr.elbeza.minime.ListScreens.tap;
import static kr.elbeza.minime.ListScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gameserver.BillingRoutes;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.FullScreenNotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;

/** The ticket lists, the medals, the notices and the help, as their openers start them, against the stand-in server. */
public class TicketsNoticesJobsTest extends SignedInTest {
	private static final long DAY = 24 * 3600 * 1000L;
	private List<Map<String, Object>> list(String key) {
		List<Map<String, Object>> l = new ArrayList<>();
		host.me.data.put(key, l);
		return l;
	}

	/** The gumball shop's ticket "+" (GachaShopUIHandler): the tickets I hold, bought and given, and the used tab. */
	@Test
	public void gachaTicketsAndTheirUseAreListed() throws Exception {
		list("gacha.tickets").add(new java.util.HashMap<>(Map.of("ticketseq", 7, "ticketid", 2, "ticketname", "Spring ticket",
				"expiretime", System.currentTimeMillis() + 7 * DAY, "ticketType", "G")));
		BillingRoutes.bill(host.me).gachaTickets = 2;
		list("gacha.ticketuse").add(new java.util.HashMap<>(Map.of("createtime", System.currentTimeMillis() - DAY, "ticketseq", 6,
				"gachano", 1001, "gachaname", "Everyday gumball", "itemno", 5001, "itemtype", "hair", "itemname", "Red ribbon", "itemkind", "U")));
		CommonListActivity screen = open(host, ListId.GACHA_TICKET_LIST, null, null);
		ListView tickets = screen.getListView();
		rowWith(host, tickets, "Spring ticket");
		assertEquals(3, tickets.getAdapter().getCount());
		screen.findViewById(R.id.i_btn_search_list).performClick();
		assertTrue(host.runUntil(a -> find(tickets, "Spring ticket") < 0 && AppHost.texts(screen).stream().anyMatch(t -> t.contains("Red ribbon")), 10000));
	}

	/** A ticket list longer than a page lists each ticket once, though the list draws its "more" row twice. */
	@Test
	public void aLongTicketListShowsEachTicketOnce() throws Exception {
		List<Map<String, Object>> tickets = list("gacha.tickets");
		for (int i = 1; i <= 15; i++)
			tickets.add(new java.util.HashMap<>(Map.of("ticketseq", i, "ticketid", 2, "ticketname", String.format("Ticket %02d", i),
					"expiretime", System.currentTimeMillis() + 7 * DAY, "ticketType", "G")));
		CommonListActivity screen = open(host, ListId.GACHA_TICKET_LIST, null, null);
		ListView list = ListScreens.rows(host, screen, 11);
		list.getAdapter().getView(10, null, list);
		list.getAdapter().getView(10, null, list);
		rowWith(host, list, "Ticket 15");
		host.runUntil(a -> false, 1000); // any other page reply arrives
		assertEquals(15, list.getAdapter().getCount());
	}

	/** The friends' gumball ticket "+" (FbGachaUIHandler): the tickets friends' help gave me. */
	@Test
	public void friendsGumballTicketsAreListed() throws Exception {
		list("fbgacha.tickets").add(new java.util.HashMap<>(Map.of("ticketseq", 1, "ticketid", 1, "ticketname", "Friends ticket",
				"expiretime", System.currentTimeMillis() + DAY)));
		CommonListActivity screen = open(host, ListId.FB_GACHA_TICKET_LIST, null, null);
		rowWith(host, screen.getListView(), "Friends ticket");
	}

	/** The market's medal list (MarketHandler, ON_SHOW_MEDAL_LIST): every medal with how many members own it. */
	@Test
	public void medalsShowTheirOwners() throws Exception {
		Set<Integer> medals = new HashSet<>(Set.of(1));
		host.me.data.put("medals", medals);
		host.friend("Bob").data.put("medals", new HashSet<>(Set.of(1, 3)));
		CommonListActivity screen = open(host, ListId.MEDALGROUP_LIST, null, null);
		ListView list = screen.getListView();
		rowWith(host, list, "First steps");
		rowWith(host, list, "Gardener");
		assertTrue(AppHost.texts(list.getAdapter().getView(find(list, "First steps"), null, list)).contains("2"));
	}

	/** The notices (the menu's notice button, ON_OPEN_NOTICE): a notice opens its text. */
	@Test
	public void aNoticeOpensItsText() throws Exception {
		CommonListActivity screen = open(host, ListId.NOTICE_LIST, null, null);
		ListView list = screen.getListView();
		rowWith(host, list, "Spring event");
		tap(list, find(list, "Spring event"));
		assertTrue(host.runUntil(a -> ListScreens.dialogText().contains("Plant flowers"), 10000));
	}

	/** A notice from an NPC whose picture the app does not bundle is listed (with the NPC's downloaded picture). */
	@Test
	public void aNoticeFromAnNpcWithoutABundledPictureIsListed() throws Exception {
		host.server.state("lists.notices", () -> List.of(Map.of("infoseq", 4, "title", "Harvest fair", "appid", 0,
				"detail", "Bring your fruit.", "starttime", System.currentTimeMillis(), "endtime", System.currentTimeMillis() + DAY,
				"popupyn", "N", "npcid", 5001, "npcname", "", "is_new", true)));
		CommonListActivity screen = open(host, ListId.NOTICE_LIST, null, null);
		rowWith(host, screen.getListView(), "Harvest fair");
	}

	/** The engine's notice menu (ON_OPEN_NOTICE): a notice's link to the celeb package opens the dona shop on that package. */
	@Test
	public void aNoticesPackageLinkOpensTheDonaShopOnThatPackage() throws Exception {
		host.server.state("lists.notices", () -> List.of(Map.of("infoseq", 3, "title", "Celeb week", "appid", 0,
				"detail", "<html><body><a href='pokecolo://donashop/celeb'>Buy</a></body></html>", "starttime", System.currentTimeMillis(),
				"endtime", System.currentTimeMillis() + DAY, "popupyn", "N", "npcid", 0, "npcname", "", "is_new", true)));
		CommonListActivity notices = EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_NOTICE, CommonListActivity.class);
		tap(ListScreens.rows(host, notices, 1), 0);
		assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() instanceof FullScreenNotificationDialog, 10000));
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.i_web_comment);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pokecolo://donashop/celeb");
		assertEquals("CELEB", host.waitFor(DonaShopActivity.class, 10000).getIntent().getStringExtra("init_package"));
	}

	/** The help (FAQ): its FAQ tab opens an answer under the question tapped. */
	@Test
	public void theHelpOpensAnAnswer() throws Exception {
		CommonListActivity screen = open(host, ListId.FAQ, null, null);
		screen.findViewById(R.id.i_btn_help_tap5).performClick();
		ListView list = screen.getListView();
		assertTrue(host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		String question = AppHost.texts(list.getAdapter().getView(0, null, list)).get(0);
		tap(list, 0);
		waitText(host, question);
		assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).size() > 1);
	}
}
