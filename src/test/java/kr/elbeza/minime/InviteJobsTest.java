package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.FriendInviteActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.utility.ResourcesUtil;

/** Inviting friends: the server's guide and my code, then LINE and SMS. */
public class InviteJobsTest extends SignedInTest {
	@Test
	public void invitationsCarryMyCode() throws Exception {
		FriendInviteActivity invite = host.open(FriendInviteActivity.class, new Intent());
		// The LINE button becomes enabled once the screen has its code, and the code is also
		// stored in the pk_invite_code preference.
		assertTrue(host.runUntil(a -> invite.findViewById(R.id.i_btn_line_invite).isEnabled(), 10000));
		assertEquals(host.me.mycode, ResourcesUtil.loadStringPreference("pk_invite_code"));

		invite.findViewById(R.id.i_btn_line_invite).performClick();
		// Robolectric's shadow records the started intent, so the activity it names never actually
		// opens.
		Intent line = shadowOf(invite).getNextStartedActivity();
		assertTrue(line.getDataString(), line.getDataString().startsWith("line://msg/text/") && line.getDataString().contains(host.me.mycode));

		invite.findViewById(R.id.i_btn_sms_invite).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(CommonListActivity.class.getName(), sms.getComponent().getClassName());
		// The SMS path goes through CommonListActivity, with comlistid selecting the phone number
		// list.
		assertEquals(AbstractBaseListUIHandler.ListId.PHONENUMBER_LIST, sms.getSerializableExtra("comlistid"));
		assertEquals(host.me.mycode, ((EventM.InvitaionMyCodeResultData) sms.getSerializableExtra(FriendInviteActivity.MYCODE_DATA)).mycode);
	}
}
