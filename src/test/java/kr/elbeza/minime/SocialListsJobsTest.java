package kr.elbeza.minime;

import static kr.elbeza.minime.ListScreens.find;
import static kr.elbeza.minime.ListScreens.open;
import static kr.elbeza.minime.ListScreens.press;
import static kr.elbeza.minime.ListScreens.rowWith;
import static kr.elbeza.minime.ListScreens.topList;
import static kr.elbeza.minime.ListScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gameserver.ListsRoutes;
import gameserver.User;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import kr.elbeza.minime.activity.sub.BoardSubCommentWriteActivity;
import kr.elbeza.minime.activity.sub.BoardSubWriteActivity;
import kr.elbeza.minime.activity.sub.MyzipCommentWriteActivity;
import kr.elbeza.minime.service.social.BbsThread;

/** The visitors, the timeline and a public board's posts with their comments, against the stand-in server. */
public class SocialListsJobsTest extends SignedInTest {
	/** A finger pulls the list down from its top and lets go. */
	private void pull(ListView list) {
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
		host.step();
	}

	/** A post the other member's app wrote (board "social.bbs" with a catid, "social.mybbs" with the board owner's omid). */
	private Map<String, Object> post(String board, User by, String text, String where, int id) {
		Map<String, Object> post = new LinkedHashMap<>();
		post.put("tno", 1);
		post.put("mid", by.mid);
		post.put("btx", text);
		post.put("ct", System.currentTimeMillis());
		post.put("comments", new ArrayList<>());
		post.put(where, id);
		host.server.state(board, LinkedHashMap::new).put(1, post);
		return post;
	}

	/** My room's visitor list (touching the room, RoomUIHandler): who came, and a pull shows the ones since. */
	@Test
	public void visitorsAreListedAndAPullShowsNewOnes() throws Exception {
		User bob = host.friend("Bob"), carl = host.friend("Carl");
		ListsRoutes.visit(host.server, bob, host.me, 0);
		CommonListActivity screen = open(host, ListId.VISITOR_LIST, ListType.TYPE_PULL_LIST, new Intent().putExtra("visit_is_mine", true));
		ListView list = screen.getListView();
		rowWith(host, list, "Bob");
		assertEquals(-1, find(list, "Carl"));
		ListsRoutes.visit(host.server, carl, host.me, 1);
		pull(list);
		rowWith(host, list, "Carl");
	}

	/**
	 * The timeline (the room's timeline icon) lists a followed member's board post; its row opens the post with its comments,
	 * and the post is reported with the reason "other" and a note of my own.
	 */
	@Test
	public void timelineOpensAFollowedMembersPost() throws Exception {
		User bob = host.friend("Bob");
		post("social.bbs", bob, "Anyone growing tulips?", "catid", 7);
		CommonListActivity timeline = open(host, ListId.MYNEWS_LIST, ListType.TYPE_PULL_LIST, null);
		rowWith(host, timeline.getListView(), "Bob").performClick();
		CommonListActivity comments = topList(host, timeline);
		waitText(host, "Anyone growing tulips?");

		// the note typed under the checked "기타" (other) reason is sent, also when that row is tapped once more
		host.server.route(BbsThread.MODULE_BBS_REPORT_LIST, call -> Map.of("reason", List.of(Map.of("id", 4, "name", "기타", "message", ""))));
		comments.findViewById(R.id.btn_coment_report).performClick();
		assertTrue(host.runUntil(a -> ListScreens.dialogWith(R.id.btn_report) != null, 10000));
		ListView reasons = ListScreens.dialogWith(R.id.btn_report).findViewById(R.id.listView);
		assertTrue(host.runUntil(a -> reasons.getChildCount() == 1, 10000));
		reasons.performItemClick(reasons.getChildAt(0), 0, 0);
		assertTrue(host.runUntil(a -> reasons.getChildAt(0).findViewById(R.id.editText).isShown(), 10000));
		((EditText) reasons.getChildAt(0).findViewById(R.id.editText)).setText("Sells fake seeds");
		reasons.performItemClick(reasons.getChildAt(0), 0, 0);
		ListScreens.dialogWith(R.id.btn_report).findViewById(R.id.btn_report).performClick();
		press(host, R.id.i_btn_positive);
		List<Map<String, Object>> reports = host.server.state("lists.reports", ArrayList::new);
		assertTrue(host.runUntil(a -> !reports.isEmpty(), 10000));
		assertEquals("Sells fake seeds", reports.get(0).get("etcComment"));
	}

	/**
	 * A public board from the board screen's public tab: writing a post, opening it, commenting,
	 * and deleting it again from its edit mode.
	 */
	@Test
	public void aBoardPostIsWrittenCommentedAndDeleted() throws Exception {
		BoardActivity board = host.open(BoardActivity.class, new Intent());
		board.findViewById(R.id.i_btn_tab_right).performClick();
		ExpandableListView boards = board.findViewById(R.id.i_lst_main_exlist);
		assertTrue(host.runUntil(a -> AppHost.texts(board).contains("Questions"), 10000));
		int questions = -1;
		for (int g = 0; g < boards.getExpandableListAdapter().getGroupCount(); g++)
			if (AppHost.texts(boards.getExpandableListAdapter().getGroupView(g, false, null, boards)).contains("Questions"))
				questions = g;
		boards.getExpandableListAdapter().getGroupView(questions, false, null, boards).performClick();
		CommonListActivity posts = topList(host, null);

		// the footer's write button reaches the screen's handleButtons through its layout's onClick
		View writeButton = posts.findViewById(R.id.i_btn_bottom_center);
		if (writeButton.hasOnClickListeners())
			writeButton.performClick();
		else
			posts.handleButtons(writeButton);
		BoardSubWriteActivity write = host.waitFor(BoardSubWriteActivity.class, 10000);
		((EditText) write.findViewById(R.id.i_edit_comment)).setText("How do I water a friend's tree?");
		write.findViewById(R.id.i_btn_write).performClick();
		assertTrue(host.runUntil(a -> a == posts, 10000));
		rowWith(host, posts.getListView(), "How do I water a friend's tree?").performClick();

		CommonListActivity comments = topList(host, posts);
		waitText(host, "How do I water a friend's tree?");
		comments.findViewById(R.id.i_btn_write_comment).performClick();
		BoardSubCommentWriteActivity reply = host.waitFor(BoardSubCommentWriteActivity.class, 10000);
		((EditText) reply.findViewById(R.id.i_edit_comment)).setText("Touch it and tap the can.");
		reply.findViewById(R.id.i_btn_write).performClick();
		assertTrue(host.runUntil(a -> a == comments, 10000));
		rowWith(host, comments.getListView(), "Touch it and tap the can.");

		Map<Integer, ?> threads = host.server.state("social.bbs", LinkedHashMap::new);
		assertEquals(1, threads.size());
		comments.findViewById(R.id.b_edit).performClick();
		View trash = comments.findViewById(R.id.b_trash);
		assertEquals(View.VISIBLE, trash.getVisibility());
		trash.performClick();
		press(host, R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> threads.isEmpty() && a == posts, 10000));
	}

	/** A post a friend wrote on my board (the board screen's own tab) opens its comments, and my reply is listed under it. */
	@Test
	public void aPostOnMyBoardGetsMyReply() throws Exception {
		User bob = host.friend("Bob");
		Map<String, Object> post = post("social.mybbs", bob, "Nice planet!", "omid", host.me.mid);
		BoardActivity board = host.open(BoardActivity.class, new Intent());
		ListView posts = ((PullToRefreshListView) board.findViewById(R.id.i_lst_main_list)).getRefreshableView();
		rowWith(host, posts, "Nice planet!").performClick();
		CommonListActivity comments = topList(host, null);
		waitText(host, "Nice planet!");
		comments.findViewById(R.id.i_btn_write_comment).performClick();
		MyzipCommentWriteActivity reply = host.waitFor(MyzipCommentWriteActivity.class, 10000);
		((EditText) reply.findViewById(R.id.i_edit_comment)).setText("Thanks, Bob!");
		reply.findViewById(R.id.i_btn_write).performClick();
		assertTrue(host.runUntil(a -> a == comments, 10000));
		rowWith(host, comments.getListView(), "Thanks, Bob!");
		assertEquals(1, ((List<?>) post.get("comments")).size());
	}
}
