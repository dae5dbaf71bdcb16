package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.User;
import kr.elbeza.minime.activity.FBAskForHelpActivity;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.view.PortraitView;

/** The Facebook gacha's help request to friends who play, and the friends to invite. */
public class FacebookJobsTest extends SignedInTest {
	@Test
	public void askingPlayingFriendsForHelpAndListingTheOthers() throws Exception {
		User bob = host.server.newUser();
		bob.nickname = "Bob";
		bob.idsrc = "FB";
		bob.loginid = "100001";
		// the friends the Facebook sign-in handed over
		host.me.data.put("lists.fbfriends", List.of(Map.of("fbid", "100001", "fbname", "Bob B"), Map.of("fbid", "100002", "fbname", "Cat C")));

		FBAskForHelpActivity ask = host.open(FBAskForHelpActivity.class, new Intent());
		assertTrue(host.runUntil(a -> AppHost.texts(ask).stream().anyMatch(t -> t.contains("Bob")), 10000));
		ask.findViewById(R.id.i_img_checkbox).performClick();
		assertTrue(ask.findViewById(R.id.i_btn_fb_invite).isEnabled());
		ask.findViewById(R.id.i_btn_fb_invite).performClick();
		List<Map<String, Object>> helps = host.server.state("fbgacha.helps", ArrayList::new);
		assertTrue(host.runUntil(a -> helps.size() == 1, 10000));
		assertEquals(bob.mid, helps.get(0).get("to"));

		ask.findViewById(R.id.i_btn_search_friend_bottom).performClick();
		FBFriendsRequestActivityWithPaging invite = host.waitFor(FBFriendsRequestActivityWithPaging.class, 10000);
		assertTrue(host.runUntil(a -> AppHost.texts(invite).stream().anyMatch(t -> t.contains("Cat")), 10000));

		// asked again, with more friends who play than one page holds: Bob waits a day now, the others can be asked
		List<Map<String, String>> fbFriends = new ArrayList<>(List.of(Map.of("fbid", "100001", "fbname", "Bob B")));
		for (int i = 0; i < 20; i++) {
			User dan = host.server.newUser();
			dan.nickname = "Dan " + i;
			dan.idsrc = "FB";
			dan.loginid = String.valueOf(200000 + i);
			fbFriends.add(Map.of("fbid", dan.loginid, "fbname", "Dan D"));
		}
		host.me.data.put("lists.fbfriends", fbFriends);
		FBAskForHelpActivity again = host.open(FBAskForHelpActivity.class, new Intent());
		ListView rows = ReflectionHelpers.getField(again, "list");
		assertTrue(host.runUntil(a -> rows.getChildCount() > 1, 10000));
		// Bob's row scrolled over to Dan 0 shows Dan's picture and no time left
		View row = rows.getChildAt(0);
		assertTrue(AppHost.texts(row).stream().anyMatch(t -> t.endsWith(" left")));
		// Bob, who still waits, can't be ticked by tapping his row
		row.performClick();
		assertFalse(again.findViewById(R.id.i_btn_fb_invite).isEnabled());
		rows.getAdapter().getView(1, row, rows);
		assertEquals(View.GONE, row.findViewById(R.id.i_txt_comment).getVisibility());
		Object picture = ((PortraitView) row.findViewById(R.id.i_img_profile)).getPortraitImageView().getTag(R.id.glide_custom_view_target_tag);
		assertEquals(ProfileImgUtil.getProfilePicFBUrl("200000", "normal"), ReflectionHelpers.getField(picture, "model"));
		// the loading row at the page's end can be tapped; a next page that brings no list drops it from the list shown
		host.server.route("/rpc/fbgacha/helptargetlist", call -> Map.of("rowno", 0, "totalcnt", 21, "currentTime", System.currentTimeMillis()));
		ListScreens.tap(rows, 20);
		assertTrue(host.runUntil(a -> rows.getCount() == 20, 10000));
	}
}
