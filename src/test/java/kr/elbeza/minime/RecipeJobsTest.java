package kr.elbeza.minime;

import static kr.elbeza.minime.EngineMenus.handler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.activity.adapter.IngredientListAdapter;
import kr.elbeza.minime.activity.adapter.RecipeListAdapter;
import kr.elbeza.minime.activity.adapter.SkillListAdapter;
import kr.elbeza.minime.activity.avatar.MarketHandler;
import kr.elbeza.minime.activity.avatar.RoomUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.recipe.RecipeM;

/** Recipes and cooking: the fridge in my room opens the recipe screen, whose choice goes back to the room. */
public class RecipeJobsTest extends SignedInTest {

	@Before
	public void stockTheKitchen() throws Exception {
		// a frying pan, two eggs and a milk (an omelette's worth), two pancakes cooked before
		host.me.data.put("items.R", new HashMap<>(Map.of(2001, 1)));
		host.me.data.put("items.I", new HashMap<>(Map.of(3001, 2, 3003, 1)));
		host.me.data.put("items.F", new HashMap<>(Map.of(4001, 2)));
	}

	private void engine(ALSL_ACTION_ID action, String json) throws Exception {
		EngineMenus.engine(host, action, json);
	}

	/** From the start through the door into my room, then its fridge. */
	private RecipeActivity fridge() throws Exception {
		EngineMenus.planet(host);
		engine(ALSL_ACTION_ID.ENTER_DOOR, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof RoomUIHandler, 10000));
		engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_REFREGERATOR, "");
		return host.waitFor(RecipeActivity.class, 10000);
	}

	/** Switches to a tab and waits for its list. */
	private ListView tab(RecipeActivity screen, int tabId, Class<?> adapter) throws Exception {
		screen.findViewById(tabId).performClick();
		ListView list = screen.findViewById(R.id.i_lst_recipe_main);
		assertTrue(host.runUntil(a -> adapter.isInstance(list.getAdapter()), 10000));
		return list;
	}

	/** Taps the list's cell of the item (its tag: "kind-index-item"). */
	private static void tapCell(ListView list, String kind, int item) {
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View cell = find(list.getAdapter().getView(row, null, list), v -> v.getTag() instanceof String
					&& ((String) v.getTag()).startsWith(kind) && ((String) v.getTag()).endsWith("-" + item));
			if (cell != null) {
				cell.performClick();
				return;
			}
		}
		throw new AssertionError("no cell " + kind + " " + item);
	}

	private static View find(View v, Predicate<View> match) {
		if (match.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), match);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The dialog on top that has the view. */
	private Dialog dialog(int viewId) throws Exception {
		assertTrue(host.runUntil(a -> shown(viewId) != null, 10000));
		return shown(viewId);
	}

	private static Dialog shown(int viewId) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).isShowing() && all.get(i).findViewById(viewId) != null)
				return all.get(i);
		return null;
	}

	private static List<String> texts(Dialog d) {
		return AppHost.texts(d.getWindow().getDecorView());
	}

	/** Presses the button of a button-list dialog (eat count, skill choice) that reads so. */
	private void press(String label) throws Exception {
		assertTrue(host.runUntil(a -> button(label) != null, 10000));
		button(label).performClick();
		host.step();
	}

	private static View button(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null
				: find(d.getWindow().getDecorView(), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()));
	}

	/** The recipe screen closes with its answer to the room, which stays on screen. */
	private Intent answer(RecipeActivity screen) throws Exception {
		assertTrue(host.runUntil(a -> handler(a) instanceof RoomUIHandler && screen.isDestroyed(), 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void theFridgeShowsMyFoodAndHandsACookBackToTheRoom() throws Exception {
		RecipeActivity screen = fridge();
		// the dishes tab first: my two pancakes
		assertTrue(host.runUntil(a -> AppHost.texts(screen).contains("x 2"), 10000));
		// the ingredients, and what one of them is used for
		tapCell(tab(screen, R.id.i_btn_recipe_tab_food, IngredientListAdapter.class), "tag_ingredient_item", 3001);
		Dialog egg = dialog(R.id.i_btn_present);
		assertTrue(texts(egg).toString(), texts(egg).contains("Egg") && texts(egg).get(1).startsWith("Owned: 2"));
		egg.findViewById(R.id.i_btn_close).performClick();
		// the skills to learn
		tab(screen, R.id.i_btn_recipe_tab_skill, SkillListAdapter.class);
		assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Quick hands"));
		// the recipes: the two I know, the two to get; an omelette is cooked
		ListView list = tab(screen, R.id.i_btn_recipe_tab_recipe, RecipeListAdapter.class);
		assertTrue(AppHost.texts(screen).containsAll(List.of("Cook points: 0", "Recipes: 2")));
		tapCell(list, "tag_recipe_item", 4002);
		Dialog omelette = dialog(R.id.i_btn_recipe_start);
		assertTrue(texts(omelette).contains("Omelette"));
		omelette.findViewById(R.id.i_btn_recipe_start).performClick();
		Intent cook = answer(screen);
		assertEquals(PC_Variables.FoodAction.MAKE, cook.getSerializableExtra("ba_food_action"));
		assertEquals(2, cook.getIntExtra("ba_food_recipe_id", 0));
		assertEquals(1, cook.getIntExtra("ba_food_make_count", 0));
		assertEquals(2001, cook.getIntExtra("ba_food_how", 0));
		// the room cooks it: the ingredients go, the omelette comes
		assertTrue(host.runUntil(a -> Map.of(4001, 2, 4002, 1).equals(host.me.data.get("items.F")), 10000));
		assertEquals(Map.of(3001, 0, 3003, 0), host.me.data.get("items.I"));
	}

	@Test
	public void awayFromTheRoomTheCookGoesHomeAndIsCookedThere() throws Exception {
		EngineMenus.planet(host);
		host.top().findViewById(R.id.i_btn_market).performClick();
		assertTrue(host.runUntil(a -> handler(a) instanceof MarketHandler, 10000));
		engine(ALSL_ACTION_ID.ON_SHOW_RECIPE_LIST, "{\"data\":{\"target\":\"FOOD\"}}");
		RecipeActivity screen = host.waitFor(RecipeActivity.class, 10000);
		tapCell(tab(screen, R.id.i_btn_recipe_tab_recipe, RecipeListAdapter.class), "tag_recipe_item", 4002);
		dialog(R.id.i_btn_recipe_start).findViewById(R.id.i_btn_recipe_start).performClick();
		Dialog goHome = dialog(R.id.i_btn_positive);
		assertTrue(texts(goHome).contains("Go back to your room to cook?"));
		goHome.findViewById(R.id.i_btn_positive).performClick();
		// the room takes the cook over: the ingredients go, the omelette comes
		assertTrue(host.runUntil(a -> Map.of(4001, 2, 4002, 1).equals(host.me.data.get("items.F")), 10000));
		assertEquals(Map.of(3001, 0, 3003, 0), host.me.data.get("items.I"));
		assertEquals(host.me.mid, PocketColonyDirector.getInstance().getRoomMid());
	}

	@Test
	public void aMissingIngredientIsBoughtFromTheRecipe() throws Exception {
		host.me.donaFree = 100;
		RecipeActivity screen = fridge();
		// a pancake wants two flours, and there are none: the flour is offered to buy
		tapCell(tab(screen, R.id.i_btn_recipe_tab_recipe, RecipeListAdapter.class), "tag_recipe_item", 4001);
		Dialog pancake = dialog(R.id.i_btn_recipe_start);
		List<RecipeM.Food> foods = ((RecipeM.RecipeInfo) ReflectionHelpers.getField(pancake, "recipeInfoDetail")).foods;
		int flour = foods.indexOf(foods.stream().filter(f -> f.itemno == 3002).findFirst().get());
		View buy = pancake.getWindow().getDecorView().findViewWithTag("tag_recipe_necessary_item-buy-food-" + flour);
		assertTrue(texts(pancake).toString(), buy != null);
		buy.performClick();
		// two flours for 20 dona, on the shopping list, bought
		Dialog count = dialog(R.id.i_btn_itembuy);
		assertTrue(texts(count).contains("Flour"));
		count.findViewById(R.id.i_btn_itemnum_inc).performClick();
		count.findViewById(R.id.i_btn_itembuy).performClick();
		host.waitFor(CommonListActivity.class, 10000).findViewById(R.id.i_btn_buy).performClick();
		ListScreens.press(host, R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> Integer.valueOf(2).equals(((Map<?, ?>) host.me.data.get("items.I")).get(3002)), 10000));
		assertEquals(80, host.me.dona());
		// back on the recipe, which can now be cooked
		assertTrue(host.runUntil(a -> a == screen && shown(R.id.i_btn_recipe_start) != null
				&& shown(R.id.i_btn_recipe_start).findViewById(R.id.i_btn_recipe_start).isEnabled(), 10000));
	}

	@Test
	public void aLearnedSkillCooksSeveralDishesAtOnce() throws Exception {
		host.me.data.put("other.skill.mastered", new LinkedHashSet<>(List.of(1)));
		host.me.data.put("items.I", new HashMap<>(Map.of(3001, 4, 3003, 2)));
		RecipeActivity screen = fridge();
		tapCell(tab(screen, R.id.i_btn_recipe_tab_recipe, RecipeListAdapter.class), "tag_recipe_item", 4002);
		dialog(R.id.i_btn_recipe_start).findViewById(R.id.i_btn_recipe_start).performClick();
		// two omelettes' worth: without a skill, or the skill that makes two
		assertTrue(host.runUntil(a -> button("Make 2") != null && button("Cook without a skill") != null, 10000));
		press("Make 2");
		Intent cook = answer(screen);
		assertEquals(1, cook.getIntExtra("ba_recipe_skill_id", 0));
		assertEquals(2, cook.getIntExtra("ba_food_make_count", 0));
	}

	@Test
	public void aRecipeAndASkillAreGotForTheirCookPoints() throws Exception {
		host.me.level = 3;
		host.me.cookPoint = 25;
		RecipeActivity screen = fridge();
		// tomato rice: level 3 and 10 points, got for them
		tapCell(tab(screen, R.id.i_btn_recipe_tab_recipe, RecipeListAdapter.class), "tag_recipe_item", 4003);
		dialog(R.id.i_btn_recipe_start).findViewById(R.id.i_btn_recipe_start).performClick();
		assertTrue(texts(dialog(R.id.i_btn_positive)).contains("You need 10 cooking points. Get it now?"));
		press("Get");
		assertTrue(host.runUntil(a -> AppHost.texts(screen).contains("Recipes: 3"), 10000));
		assertEquals(15, host.me.cookPoint);
		// milk pudding wants level 5: it can't be got yet
		tapCell(screen.findViewById(R.id.i_lst_recipe_main), "tag_recipe_item", 4004);
		assertFalse(dialog(R.id.i_btn_recipe_start).findViewById(R.id.i_btn_recipe_start).isEnabled());
		dialog(R.id.i_btn_recipe_start).findViewById(R.id.i_btn_close).performClick();
		// the skill that cooks two at once: level 2, 10 points and a known recipe
		tapCell(tab(screen, R.id.i_btn_recipe_tab_skill, SkillListAdapter.class), "tag_recipe_skill", 1);
		dialog(R.id.i_btn_recipe_start).findViewById(R.id.i_btn_recipe_start).performClick();
		press("Get");
		assertTrue(host.runUntil(a -> host.me.cookPoint == 5, 10000));
		assertEquals(Set.of(1), host.me.data.get("other.skill.mastered"));
	}

	@Test
	public void aDishIsEatenInAsManyHelpingsAsFit() throws Exception {
		host.me.stomach = 50;
		RecipeActivity screen = fridge();
		assertTrue(host.runUntil(a -> AppHost.texts(screen).contains("x 2"), 10000));
		tapCell(screen.findViewById(R.id.i_lst_recipe_main), "tag_cook_item", 4001);
		dialog(R.id.i_btn_eat).findViewById(R.id.i_btn_eat).performClick();
		// room for 50: both pancakes (20 each) fit
		assertTrue(host.runUntil(a -> button("Eat 2 (+40)") != null && button("Cancel") != null, 10000));
		press("Eat 2 (+40)");
		// the engine takes the dish in; the room is told to eat it
		Intent eat = answer(screen);
		assertEquals(PC_Variables.FoodAction.EAT, eat.getSerializableExtra("ba_food_action"));
		assertEquals(4001, eat.getIntExtra("ba_food_itemno", 0));
		assertEquals(2, (int) ReflectionHelpers.getField(PocketColonyDirector.getInstance(), "foodEatCount"));
	}

	@Test
	public void aFullColonianIsAskedBeforeEating() throws Exception {
		host.me.data.put("items.F", new HashMap<>(Map.of(4001, 1)));
		RecipeActivity screen = fridge();
		assertTrue(host.runUntil(a -> AppHost.texts(screen).contains("x 1"), 10000));
		tapCell(screen.findViewById(R.id.i_lst_recipe_main), "tag_cook_item", 4001);
		dialog(R.id.i_btn_eat).findViewById(R.id.i_btn_eat).performClick();
		Dialog confirm = dialog(R.id.i_btn_positive);
		assertTrue(texts(confirm).contains("You are full. Eat it anyway?"));
		confirm.findViewById(R.id.i_btn_positive).performClick();
		assertEquals(PC_Variables.FoodAction.EAT, answer(screen).getSerializableExtra("ba_food_action"));
	}
}
