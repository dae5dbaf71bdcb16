package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.AvatarCameraShareActivity;
import kr.elbeza.minime.utility.FileUtil;

/** The camera's share screen (the engine's share menu): the cropped photo, shared through the system and reported to the server. */
public class CameraShareJobsTest extends SignedInTest {
	@Test
	public void sharingThePhotoIsReportedAndRewardedOnceADay() throws Exception {
		// the photo the camera scene cropped
		File photo = new File(FileUtil.getDownloadRscDir() + "camera_corp.png");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the device's shared storage holds the app's folder, as on a phone
		ShadowEnvironment.setExternalStorageDirectory(photo.getParentFile().getParentFile().toPath());
		AvatarCameraShareActivity share = EngineMenus.menu(host, ALSL_ACTION_ID.ON_SHOW_SOCIAL_SHARE, AvatarCameraShareActivity.class);
		assertTrue(((ImageView) share.findViewById(R.id.i_lay_bg)).getDrawable() != null);

		share.findViewById(R.id.i_btn_capture).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		// the share sheet comes back: the share is reported, the first of the day earns a ticket
		shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(share.getString(R.string.m_camera_share_reward)));
		List<?> tickets = (List<?>) host.me.data.get("gacha.tickets");
		assertEquals(1, tickets.size());
	}
}
