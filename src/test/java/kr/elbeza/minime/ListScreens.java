package kr.elbeza.minime;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;

/** The list screens as their openers start them, and what a person does on them. */
final class ListScreens {
	private ListScreens() {
	}

	/** Opens the list screen of id the way the app's openers do (comlistid, comlisttype, extras). */
	static CommonListActivity open(SignedInHost host, ListId id, ListType type, Intent extras) throws InterruptedException {
		Intent intent = extras == null ? new Intent() : extras;
		intent.putExtra("comlistid", id);
		if (type != null)
			intent.putExtra("comlisttype", type);
		return host.open(CommonListActivity.class, intent);
	}

	/** Runs until the screen's list has at least n rows, and hands the list back. */
	static ListView rows(SignedInHost host, CommonListActivity screen, int n) throws InterruptedException {
		ListView list = screen.getListView();
		if (!host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() >= n, 10000))
			throw new AssertionError("fewer than " + n + " rows; showing " + AppHost.texts(screen));
		return list;
	}

	/** Taps row pos of the list as a person would. */
	static void tap(ListView list, int pos) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(pos, null, list);
		list.performItemClick(row, pos, adapter.getItemId(pos));
	}

	/** The position (as the list counts, headers included) of the row that shows the text, or -1. */
	static int find(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int pos = 0; adapter != null && pos < adapter.getCount(); pos++) {
			View row = adapter.getView(pos, null, list);
			if (row != null && AppHost.texts(row).contains(text))
				return pos;
		}
		return -1;
	}

	/** The row of the list that shows the text (a fresh view of it, with the adapter's listeners), or null. */
	static View row(ListView list, String text) {
		int pos = find(list, text);
		return pos < 0 ? null : list.getAdapter().getView(pos, null, list);
	}

	/** Runs until the screen's list has a row showing the text, and hands the row back. */
	static View rowWith(SignedInHost host, ListView list, String text) throws InterruptedException {
		View[] found = new View[1];
		if (!host.runUntil(a -> (found[0] = row(list, text)) != null, 10000))
			throw new AssertionError("no row \"" + text + "\" on " + host.top() + ": " + AppHost.texts(host.top()));
		return found[0];
	}

	/** Lets the app run until the condition holds (also when no screen is left), for up to 10 s. */
	static boolean until(SignedInHost host, java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			host.step();
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	/** Runs until a list screen other than the one given is on top, and hands it back. */
	static CommonListActivity topList(SignedInHost host, CommonListActivity not) throws InterruptedException {
		if (!host.runUntil(a -> a instanceof CommonListActivity && a != not, 10000))
			throw new AssertionError("no new list screen; at " + host.top() + ": " + AppHost.texts(host.top()));
		return (CommonListActivity) host.top();
	}

	/** Runs until the top screen shows the text. */
	static void waitText(SignedInHost host, String text) throws InterruptedException {
		if (!host.runUntil(a -> AppHost.texts(a).stream().anyMatch(t -> t.contains(text)), 10000))
			throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + AppHost.texts(host.top()));
	}

	/** The dialog shown last that is still up and has the view, or null. */
	static Dialog dialogWith(int viewId) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null
					&& shown.get(i).findViewById(viewId).getVisibility() == View.VISIBLE)
				return shown.get(i);
		return null;
	}

	/** Runs until a dialog with the button is up, and presses the button. */
	static void press(SignedInHost host, int buttonId) throws InterruptedException {
		if (!host.runUntil(a -> dialogWith(buttonId) != null, 10000))
			throw new AssertionError("no dialog with that button on " + host.top() + "; dialogs: " + dialogText());
		dialogWith(buttonId).findViewById(buttonId).performClick();
		host.step();
	}

	/** The texts of the dialogs that are up. */
	static String dialogText() {
		StringBuilder out = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				out.append(AppHost.texts(dialog.getWindow().getDecorView()));
		return out.toString();
	}
}
