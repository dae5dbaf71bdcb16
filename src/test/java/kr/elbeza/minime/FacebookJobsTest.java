package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.User;
import kr.elbeza.minime.activity.FBAskForHelpActivity;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;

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
	}
}
