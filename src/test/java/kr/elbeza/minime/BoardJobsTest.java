/*
 * Drives the board screen under Robolectric from a signed-in host. Each test opens it through the
 * engine's social-board action, or opens a board's post list directly, then clicks its views and
 * polls host.runUntil until the screen or the fake server's state matches. The first test writes a
 * post and then lists the public categories. The second puts a post straight into the server's
 * "social.mybbs" state and checks that a whitespace-only comment is refused. The third checks the
 * shared background-music stack across leaving a list and a later finalize call.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import kr.elbeza.minime.activity.list.BoardSubListHandler;
import kr.elbeza.minime.activity.sub.MyzipCommentWriteActivity;
import kr.elbeza.minime.activity.sub.MyzipWriteActivity;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.utility.SoundEffectManager;

/** The board (the engine's social menu): my own board's posts, writing one, and the public boards' categories. */
public class BoardJobsTest extends SignedInTest {
	/**
	 * The post list sits inside a pull-to-refresh wrapper, so the inner ListView from
	 * getRefreshableView is the one that carries the adapter the tests poll.
	 */
	private static ListView posts(BoardActivity board) {
		return ((PullToRefreshListView) board.findViewById(R.id.i_lst_main_list)).getRefreshableView();
	}

	@Test
	public void writingOnMyBoardShowsThePostAndThePublicTabListsTheBoards() throws Exception {
		BoardActivity board = EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_SUB_SOCIAL_BOARD, BoardActivity.class);
		// An adapter appears once the first fetch of my own posts has answered; with nothing
		// written yet, the board shows its empty-board string, and a failure prints every text on
		// screen.
		assertTrue(host.runUntil(a -> posts(board).getAdapter() != null, 10000));
		assertTrue(AppHost.texts(board).toString(), AppHost.texts(board).contains(board.getString(R.string.i_list_emp_self_board_none)));

		// The write button opens a separate write screen, which the host waits up to ten seconds
		// to reach the top.
		board.findViewById(R.id.i_btn_write).performClick();
		MyzipWriteActivity write = host.waitFor(MyzipWriteActivity.class, 10000);
		((EditText) write.findViewById(R.id.i_edit_comment)).setText("Hello colony");
		write.findViewById(R.id.i_btn_write).performClick();
		// the write screen closes and the board fetches its posts again
		assertTrue(host.runUntil(a -> a == board && posts(board).getAdapter() != null && posts(board).getAdapter().getCount() > 2, 10000));
		assertTrue(AppHost.texts(board).toString(), AppHost.texts(board).stream().anyMatch(t -> t.contains("Hello colony")));

		// The right tab swaps the post list for an expandable list of the public boards.
		board.findViewById(R.id.i_btn_tab_right).performClick();
		ExpandableListView boards = board.findViewById(R.id.i_lst_main_exlist);
		// the favourites group, then the server's top-level categories
		assertTrue(host.runUntil(a -> boards.getExpandableListAdapter().getGroupCount() == 4, 10000));
		assertTrue(host.runUntil(a -> AppHost.texts(board).containsAll(java.util.List.of("Chat", "Fashion", "Questions")), 10000));
	}

	@Test
	public void aBlankCommentIsRefusedAsBlank() throws Exception {
		// The map is a mutable copy of Map.of, and its "comments" list is a fresh ArrayList, so
		// the fake server can add to it and the last assertion can read it back.
		Map<String, Object> post = new LinkedHashMap<>(Map.of("tno", 1, "mid", host.me.mid, "omid", host.me.mid, "btx", "Hello colony",
				"ct", System.currentTimeMillis(), "comments", new ArrayList<>()));
		// Stored under tno 1 before the board opens, so its first fetch already lists this post.
		host.server.state("social.mybbs", LinkedHashMap::new).put(1, post);
		BoardActivity board = EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_SUB_SOCIAL_BOARD, BoardActivity.class);
		ListScreens.rowWith(host, posts(board), "Hello colony").performClick();
		CommonListActivity comments = ListScreens.topList(host, null);
		// The write-comment button is polled for, because the comment list may come to the top
		// before its views are built.
		assertTrue(host.runUntil(a -> comments.findViewById(R.id.i_btn_write_comment) != null, 10000));
		comments.findViewById(R.id.i_btn_write_comment).performClick();
		MyzipCommentWriteActivity write = host.waitFor(MyzipCommentWriteActivity.class, 10000);
		((EditText) write.findViewById(R.id.i_edit_comment)).setText("   ");
		write.findViewById(R.id.i_btn_write).performClick();
		// The refusal shows as a dialog whose text mentions "blank", and the post's comment list
		// stays empty, so nothing was added on the server.
		assertTrue(host.runUntil(a -> ListScreens.dialogText().contains("blank"), 10000));
		assertTrue(((List<?>) post.get("comments")).isEmpty());
	}

	@Test
	public void leavingABoardsPostListPopsTheMusicOnceWhenTheCollectorFinalizesItAgain() throws Exception {
		// SoundEffectManager is a shared instance; after these three pushes /board.mp3 plays with
		// /menu.mp3 under it and /town.mp3 at the bottom.
		SoundEffectManager music = SoundEffectManager.getInstance();
		for (String bgm : new String[] {"/town.mp3", "/menu.mp3", "/board.mp3"})
			music.pushAndPlayBgm(bgm);
		BbsM.CategoryList chat = new BbsM.CategoryList();
		chat.catid = 1;
		chat.cat_name = "Chat";
		// Opens the board's sub-list for category 1, "Chat", through the CATEGORY extra, the way
		// the public tab hands on a picked category.
		CommonListActivity list = ListScreens.open(host, ListId.BOARDSUB_LIST, ListType.TYPE_PULL_LIST, new Intent().putExtra("CATEGORY", chat));
		// The handler is read from the private curHandler field so that its finalize can be called
		// by hand after the screen is gone.
		BoardSubListHandler handler = ReflectionHelpers.getField(list, "curHandler");
		list.findViewById(R.id.i_btn_backe).performClick();
		// The back button closes the list, and host.top() returns null once no screen is left.
		assertTrue(ListScreens.until(host, () -> host.top() == null));
		assertEquals("/menu.mp3", music.getCurrentBgm());
		// the garbage collector calls finalize() on the closed screen's handler once more
		handler.finalize();
		// Still /menu.mp3: had finalize popped a second time, /town.mp3 would be current.
		assertEquals("/menu.mp3", music.getCurrentBgm());
	}
}
