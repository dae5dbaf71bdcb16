package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;

/** The account screen's answer to a mail address that is not one. */
public class AccountMailTextTest extends SignedInTest {
	@Test
	public void anInvalidMailAddressIsCalledInvalid() throws Exception {
		CommonListActivity screen = ListScreens.open(host, ListId.SETTING_ACCOUNT, ListType.TYPE_NONE_LIST, null);
		((EditText) screen.findViewById(R.id.et_mail)).setText("ann.example.com");
		((EditText) screen.findViewById(R.id.et_pass01)).setText("tulip1");
		((EditText) screen.findViewById(R.id.et_pass02)).setText("tulip1");
		screen.findViewById(R.id.i_btn_save).performClick();
		assertTrue(host.runUntil(a -> ListScreens.dialogText().contains("not a valid mail address"), 10000));
		assertEquals("NR", host.me.idsrc);
	}
}
