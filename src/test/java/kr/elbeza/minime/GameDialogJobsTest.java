/*
 * Drives the game screen into its dialogs and checks their texts together with what changed on the
 * server side: plants, items, stomach and dona. shown waits until Robolectric's latest dialog is
 * of a given type and still showing. myRoom and planted set the room up for the harvest tests.
 * tutorialStep reads the tutorial handler's private index and script to pick the tap that moves
 * the current step on, and the tutorial tests call it in a bounded loop until the wanted dialog or
 * popup appears. shop sets the member's dona, opens the general shop, and sends the engine's icon
 * message to reach a sub-shop.
 */
package kr.elbeza.minime;

import static kr.elbeza.minime.EngineMenus.engine;
import static kr.elbeza.minime.EngineMenus.handler;
import static kr.elbeza.minime.EngineMenus.planet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.NetRoutes;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.avatar.GachaShopUIHandler;
import kr.elbeza.minime.activity.avatar.GeneralShopUIHandler;
import kr.elbeza.minime.activity.avatar.LuckyBagShopUIHandler;
import kr.elbeza.minime.activity.avatar.RoomUIHandler;
import kr.elbeza.minime.activity.avatar.TutorialUIHandler;
import kr.elbeza.minime.activity.dialog.GachaResultDialog;
import kr.elbeza.minime.activity.dialog.HarvestDialog;
import kr.elbeza.minime.activity.dialog.LuckyBagResultDialog;
import kr.elbeza.minime.activity.dialog.QuestCompleteDialog;
import kr.elbeza.minime.activity.dialog.QuestDescDialog;

/** The dialogs of the game screen: the room's harvest, the tutorial's quest, the shops' results. */
public class GameDialogJobsTest extends SignedInTest {

	/** Runs until a dialog of the type is up, and hands it back. */
	private <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
		// Both checks are needed because the latest dialog can be an earlier one that has already
		// been dismissed. The message names the top screen and the open dialogs' texts, for when
		// the wait fails.
		assertTrue(host.top() + " " + ListScreens.dialogText(), host.runUntil(a -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	/** The start, my planet, and through the door into my room. */
	private void myRoom() throws Exception {
		planet(host);
		// ENTER_DOOR takes an empty payload here, and the room is reached once the top screen's
		// handler is a RoomUIHandler.
		engine(host, ALSL_ACTION_ID.ENTER_DOOR, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof RoomUIHandler, 10000));
	}

	/** A tomato seed planted in my room's field secondsAgo. */
	private void planted(long secondsAgo) {
		// createtime is in epoch seconds, moved back by secondsAgo. With growtime 600,
		// planted(700) is 100 s past ripe, while planted(60) still needs 540 s.
		NetRoutes.colony(host.me).plants.add(new HashMap<>(Map.of("seq", 1, "itemno", 8001, "itemtype", "plant",
				"createtime", System.currentTimeMillis() / 1000 - secondsAgo, "growtime", 600, "gridx", 2, "gridy", 3, "gridz", 0)));
	}

	@Test
	public void aRipePlantInTheRoomIsHarvestedAndItsCropShown() throws Exception {
		planted(700);
		myRoom();
		// The payload names item 8001 with seq 1, the same as the row that planted adds.
		engine(host, ALSL_ACTION_ID.ON_PLANT_HARVEST_START, "{\"data\":{\"itemno\":\"8001\",\"seq\":1}}");
		// items.I only appears once the harvest has gone through, so this waits for the server's
		// answer before checking the crop.
		assertTrue(host.runUntil(a -> host.me.data.get("items.I") != null, 10000));
		assertEquals(Map.of(3004, 1), host.me.data.get("items.I"));
		// The harvested plant is taken out of the colony's plant list.
		assertTrue(NetRoutes.colony(host.me).plants.isEmpty());
		// the engine has played the crop's animation
		engine(host, ALSL_ACTION_ID.ON_CROP_ADAPT_COMPLETE, "");
		HarvestDialog result = shown(HarvestDialog.class);
		List<String> texts = AppHost.texts(result.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(host.top().getString(R.string.f_harvested_l, "Tomato")));
		// The stomach points are shown as the label followed by " +5".
		assertTrue(texts.toString(), texts.contains(host.top().getString(R.string.l_recipe_stomach_point) + " +5"));
		result.findViewById(R.id.i_btn_confirm).performClick();
		assertFalse(result.isShowing());
	}

	@Test
	public void aPlantNotYetRipeStaysAndTheServersMessageIsShown() throws Exception {
		planted(60);
		myRoom();
		engine(host, ALSL_ACTION_ID.ON_PLANT_HARVEST_START, "{\"data\":{\"itemno\":\"8001\",\"seq\":1}}");
		// The server refuses the harvest, and its message shows up in a dialog.
		assertTrue(host.runUntil(a -> ListScreens.dialogText().contains("This plant is not ripe yet."), 10000));
		assertEquals(1, NetRoutes.colony(host.me).plants.size());
		// The stomach stays at 100 because nothing was eaten or harvested.
		assertEquals(100, host.me.stomach);
	}

	/**
	 * Does what the tutorial's step waits for: a dialog's button, the screen's "next" (a step of kind
	 * 2) or the view its arrow points at (kind 3); the other steps go on by themselves.
	 */
	private void tutorialStep(TutorialUIHandler tutorial) {
		Dialog up = ShadowDialog.getLatestDialog();
		// The private fields are read through reflection. currentTutorialIndex selects the current
		// row of tutorialScript, and that row's id field gives the kind of step.
		int index = ReflectionHelpers.getField(tutorial, "currentTutorialIndex");
		Object row = ReflectionHelpers.<Object[]>getField(tutorial, "tutorialScript")[index];
		int kind = ReflectionHelpers.getField(row, "id");
		// A showing dialog takes precedence over the step kind, since its confirm button is what
		// the tutorial is waiting for.
		if (up != null && up.isShowing())
			up.findViewById(R.id.i_btn_confirm).performClick();
		else if (kind == 2 || kind == 3) {
			// For kind 3 the row's param3 holds the view id that the arrow points at.
			int id = kind == 2 ? R.id.i_btn_next : ReflectionHelpers.<Integer>getField(row, "param3");
			// The search looks in the tutorial's own view first and then falls back to the top
			// screen's whole window.
			View tapped = tappable(tutorial.getView(), id);
			(tapped != null ? tapped : tappable(host.top().getWindow().getDecorView(), id)).performClick();
		}
		// One step lets the app handle the tap before the next pass of the loop.
		host.step();
	}

	/** The view of the id under root that takes taps (a menu icon's inner button has its icon's id). */
	private static View tappable(View root, int id) {
		// Requiring click listeners skips an outer view that shares the id but takes no taps, so
		// the search goes on into its children.
		if (root.getId() == id && root.hasOnClickListeners())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// The search is depth-first, so the first child in order that holds a match wins.
				View found = tappable(((ViewGroup) root).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Walks the tutorial until a dialog of the type is up. */
	private <T extends Dialog> T tutorialUntil(TutorialUIHandler tutorial, Class<T> type) throws Exception {
		// The loop is capped at 200 steps. It stops as soon as a dialog of the type is showing.
		for (int i = 0; i < 200 && !(type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()); i++) {
			tutorialStep(tutorial);
			// The condition is never true, so this only lets the app run for 40 ms between steps.
			host.runUntil(a -> false, 40);
		}
		// If the cap was reached without the dialog, shown waits once more and then fails with its
		// message.
		return shown(type);
	}

	@Test
	public void theTutorialsQuestIsDescribedAtItsStartAndCompletedAtItsEnd() throws Exception {
		// With the tutorial not finished, starting from the cover screen leads into the tutorial
		// handler.
		host.me.tutorialFinished = false;
		host.launch(CoverActivity.class);
		// The wait is 30 s here because the whole start-up runs before the tutorial appears.
		assertTrue(host.runUntil(a -> handler(a) instanceof TutorialUIHandler, 30000));
		TutorialUIHandler tutorial = (TutorialUIHandler) handler(host.top());

		QuestDescDialog quest = tutorialUntil(tutorial, QuestDescDialog.class);
		List<String> texts = AppHost.texts(quest.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of(host.top().getString(R.string.m_pop_quest_title),
				host.top().getString(R.string.m_pop_quest_startMsg), host.top().getString(R.string.l_quest_no_limit))));
		quest.findViewById(R.id.i_btn_confirm).performClick();
		// A step after the confirm lets the dismissal be processed before isShowing is checked.
		host.step();
		assertFalse(quest.isShowing());

		QuestCompleteDialog done = tutorialUntil(tutorial, QuestCompleteDialog.class);
		assertTrue(AppHost.texts(done.getWindow().getDecorView()).contains(host.top().getString(R.string.m_pop_quest_completeMsg)));
		done.findViewById(R.id.i_btn_confirm).performClick();
		// The completion dialog's confirm is what marks the member's tutorial as finished.
		assertTrue(host.runUntil(a -> host.me.tutorialFinished, 10000));
	}

	@Test
	public void theTutorialsPlantPopupShowsItsButtonsNames() throws Exception {
		host.me.tutorialFinished = false;
		host.launch(CoverActivity.class);
		assertTrue(host.runUntil(a -> handler(a) instanceof TutorialUIHandler, 30000));
		TutorialUIHandler tutorial = (TutorialUIHandler) handler(host.top());
		// The loop runs until the top screen has set its avatarInterfacePopup field, with the same
		// 200-step cap.
		for (int i = 0; i < 200 && ReflectionHelpers.getField(host.top(), "avatarInterfacePopup") == null; i++) {
			tutorialStep(tutorial);
			host.runUntil(a -> false, 40);
		}
		View popup = ReflectionHelpers.getField(host.top(), "avatarInterfacePopup");
		assertTrue(AppHost.texts(popup).toString(), AppHost.texts(popup).containsAll(
				List.of(host.top().getString(R.string.l_harvest), host.top().getString(R.string.l_present))));
	}

	/** My planet's shop button, then the general shop's icon of the type, until the shop has its list. */
	private Object shop(String icon, Class<?> type) throws Exception {
		// Every shop test starts from a balance of 500.
		host.me.donaPay = 500;
		planet(host);
		host.top().findViewById(R.id.i_btn_shop).performClick();
		assertTrue(host.runUntil(a -> handler(a) instanceof GeneralShopUIHandler, 10000));
		// This sends the message the engine sends when the shop's icon of this type is tapped.
		engine(host, ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"iconbtn\",\"type\":\"" + icon + "\"}");
		// The sub-shop counts as ready only when its handler is of the given type and its topList
		// is non-empty.
		assertTrue(host.runUntil(a -> type.isInstance(handler(a)) && ReflectionHelpers.getField(handler(a), "topList") != null
				&& !ReflectionHelpers.<List<?>>getField(handler(a), "topList").isEmpty(), 10000));
		return handler(host.top());
	}

	@Test
	public void aGumballResultsPlayAgainSpinsOnceMoreAtTheSeriesNextPrice() throws Exception {
		Object shop = shop("S_GACHA", GachaShopUIHandler.class);
		// The spin button is pressed only after the shop's gumball data has loaded.
		assertTrue(host.runUntil(a -> ReflectionHelpers.<Boolean>getField(shop, "isGachaDataOK"), 10000));
		host.top().findViewById(R.id.gumball_doaction).performClick();
		ListScreens.press(host, R.id.i_btn_positive);
		GachaResultDialog result = shown(GachaResultDialog.class);
		// The first spin costs 50, taking 500 down to 450.
		assertEquals(450, host.me.dona());
		result.findViewById(R.id.i_btn_gacha_buy_dona).performClick();
		// Play again charges the next price, 70, taking 450 down to 380.
		assertTrue(host.runUntil(a -> host.me.dona() == 380, 10000));
		assertTrue(shown(GachaResultDialog.class).isShowing());
	}

	@Test
	public void aLuckyBagsResultPagesThroughItsItemsAndItsConfirmGivesTheShopBack() throws Exception {
		shop("S_LUCKY", LuckyBagShopUIHandler.class);
		// A shown count of what is left marks the lucky bag data as loaded.
		TextView left = host.top().findViewById(R.id.i_txt_rest_num);
		assertTrue(host.runUntil(a -> left.isShown(), 10000));
		host.top().findViewById(R.id.i_btn_action).performClick();
		ListScreens.press(host, R.id.i_btn_positive);
		LuckyBagResultDialog result = shown(LuckyBagResultDialog.class);
		// The screen's uiDisabler stays visible while the result dialog is up.
		View disabler = ReflectionHelpers.getField(host.top(), "uiDisabler");
		assertEquals(View.VISIBLE, disabler.getVisibility());
		View next = result.findViewById(R.id.i_btn_next), confirm = result.findViewById(R.id.i_btn_confirm);
		// Confirm stays hidden until the last page has been reached.
		assertEquals(View.GONE, confirm.getVisibility());
		ViewFlipper items = result.findViewById(R.id.i_vf_items);
		next.performClick();
		assertEquals(1, items.getDisplayedChild());
		next.performClick();
		// After two taps on next, the page label is formatted with 3 and 3, for the third of three
		// items.
		assertTrue(AppHost.texts(result.getWindow().getDecorView()).contains(host.top().getString(R.string.l_luckybag_result_num, 3, 3)));
		// a fling to the right shows the page before, one to the left the page after
		MotionEvent atLeft = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0), atRight = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 0, 0);
		// A fling from x 0 to x 500 with positive velocity turns back from page 2 to page 1.
		result.onFling(atLeft, atRight, 1000, 0);
		assertEquals(1, items.getDisplayedChild());
		// The reversed fling with negative velocity moves on again to page 2.
		result.onFling(atRight, atLeft, -1000, 0);
		assertEquals(2, items.getDisplayedChild());
		assertEquals(View.GONE, next.getVisibility());
		// Confirm closes the dialog and hides the disabler, which gives the shop back to touch.
		confirm.performClick();
		assertFalse(result.isShowing());
		assertEquals(View.GONE, disabler.getVisibility());
	}
}
