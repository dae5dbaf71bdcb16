/*
 * Shows one friend's weekly ranking details: rank, five per-category counts with their total,
 * level, nickname, portrait and star sign, plus a button that closes the dialog and asks the owner
 * activity to move to that friend's planet. The caller hands over a FriendRankingM.FriendItem
 * through prepare under DATA_KEY_FRIEND_DATA. Each time the dialog attaches to a window,
 * onAttachedToWindow reads the screen width into SCREEN_WIDTH. fitDialogSize then sizes and places
 * every view as a fraction of that width, and showDesc fills the views from the stored item.
 * showDesc and the visit button both read the item stored by prepare, so prepare is expected to
 * run before the dialog is attached.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.service.friend.FriendRankingM;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.StarsignIconUtil;
import kr.elbeza.minime.view.PortraitView;
import kr.elbeza.minime.view.StrokeTextView;

public class FriendRankingDescDialog extends AbstractCommonDialog {

	/**
	 * Bundle key under which prepare looks up the friend item to display.
	 */
	public static final String DATA_KEY_FRIEND_DATA = "data_key_friend_data";

	/**
	 * Base text size as a fraction of screen width; each label multiplies it by its own factor,
	 * e.g. the title on a 720 px wide screen gets 720 * 0.039 * 1.4 = 39.312, truncated to 39 px.
	 */
	private static final double FONT_RATE = 0.039;

	private Context context;
	/**
	 * Friend shown by this dialog; replaced on every prepare and read by showDesc and by the visit
	 * button listener at click time.
	 */
	private FriendRankingM.FriendItem friendData;
	/**
	 * Screen width in pixels, assigned in onAttachedToWindow before fitDialogSize and showDesc use
	 * it; it is still 0 before the first attach, so any size computed earlier would come out as 0.
	 */
	private int SCREEN_WIDTH;

	public FriendRankingDescDialog(Context context) {
		super(context);
		this.context = context;

		setContentView(R.layout.pop_friend_ranking_info);
		// -1 is MATCH_PARENT for both dimensions, so the window fills the screen and the child
		// views are placed purely by the margins computed from the screen width.
		getWindow().setLayout(-1, -1);

		// The close button is registered with the base class and the back key is pointed at the
		// same button; how both are handled lives in AbstractCommonDialog.
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		// Cleared first so an item from an earlier showing is never kept; a Bundle without the key
		// leaves friendData null, and showDesc then returns without filling anything.
		friendData = null;

		friendData = (FriendRankingM.FriendItem) data.get(DATA_KEY_FRIEND_DATA);
		if (friendData == null) {
		}
	}

	/**
	 * Every width, height, margin and text size here, vertical ones included, is a fraction of
	 * SCREEN_WIDTH, so the whole layout scales uniformly with screen width. Each cast must match
	 * the view's parent: FrameLayout.LayoutParams for children of the frame,
	 * RelativeLayout.LayoutParams inside the relative groups; moving a view to another parent type
	 * in the layout XML makes its cast throw ClassCastException.
	 */
	private void fitDialogSize() {
		RelativeLayout rel = null;
		FrameLayout.LayoutParams lParam = null;

		rel = (RelativeLayout) findViewById(R.id.img_bg);
		lParam = (FrameLayout.LayoutParams) rel.getLayoutParams();
		// Pushes the dialog body down; on a 720 px screen the top margin is 720 * 0.261 = 187.92,
		// truncated to 187 px.
		lParam.setMargins(0, (int) (SCREEN_WIDTH * 0.261), 0, 0);
		rel.setLayoutParams(lParam);

		RelativeLayout.LayoutParams rLParam = null;
		ImageView image = null;

		image = (ImageView) findViewById(R.id.pop_friend_ranking_bg);
		rLParam = (RelativeLayout.LayoutParams) image.getLayoutParams();
		rLParam.width = (int) (SCREEN_WIDTH * 0.937);
		rLParam.height = (int) (SCREEN_WIDTH * 0.953);
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.031), (int) (SCREEN_WIDTH * 0.030), 0, 0);
		image.setLayoutParams(rLParam);

		// i_btn_close
		Button btn = null;
		btn = (Button) findViewById(R.id.i_btn_close);
		rLParam = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		rLParam.width = (int) (SCREEN_WIDTH * 0.1125);
		rLParam.height = (int) (SCREEN_WIDTH * 0.1219);
		rLParam.rightMargin = (int) (SCREEN_WIDTH * 0.0125);
		rLParam.topMargin = (int) (SCREEN_WIDTH * 0.0047);
		btn.setLayoutParams(rLParam);

		// i_lay_ranking_info_header
		rel = (RelativeLayout) findViewById(R.id.i_lay_ranking_info_header);
		lParam = (FrameLayout.LayoutParams) rel.getLayoutParams();
		lParam.width = (int) (SCREEN_WIDTH * 0.828);
		lParam.height = (int) (SCREEN_WIDTH * 0.105);
		lParam.setMargins((int) (SCREEN_WIDTH * 0.086), (int) (SCREEN_WIDTH * 0.336), 0, 0);
		rel.setLayoutParams(lParam);

		TextView txt = null;

		// i_txt_ranking_info_title
		txt = (TextView) findViewById(R.id.i_txt_ranking_info_title);
		// COMPLEX_UNIT_PX makes the computed value raw pixels rather than scaled sp, which keeps
		// text in proportion with the width-based layout.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.4));

		// RelativeLayout
		// ////////////////////////////////////////////////////////////////////////////////////////

		// i_lay_user_info
		rel = (RelativeLayout) findViewById(R.id.i_lay_user_info);
		lParam = (FrameLayout.LayoutParams) rel.getLayoutParams();
		lParam.height = (int) (SCREEN_WIDTH * 0.164);
		lParam.setMargins(0, (int) (SCREEN_WIDTH * 0.467), 0, 0);
		rel.setLayoutParams(lParam);

		PortraitView portrait = null;
		// i_img_profile
		portrait = (PortraitView) findViewById(R.id.i_img_profile);
		rLParam = (RelativeLayout.LayoutParams) portrait.getLayoutParams();
		rLParam.height = (int) (SCREEN_WIDTH * 0.133);
		rLParam.width = (int) (SCREEN_WIDTH * 0.133);
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.098), 0, 0, 0);
		portrait.setLayoutParams(rLParam);

		// i_txt_level
		txt = (TextView) findViewById(R.id.i_txt_level);
		rLParam = (RelativeLayout.LayoutParams) txt.getLayoutParams();
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.25), 0, 0, 0);
		txt.setLayoutParams(rLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.3));

		// i_img_starsign
		image = (ImageView) findViewById(R.id.i_img_starsign);
		rLParam = (RelativeLayout.LayoutParams) image.getLayoutParams();
		rLParam.width = (int) (SCREEN_WIDTH * 0.0694);
		// Height copies the width so the star sign icon stays square.
		rLParam.height = rLParam.width;
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.25), (int) (SCREEN_WIDTH * 0.075), 0, 0);
		image.setLayoutParams(rLParam);

		// i_txt_name
		txt = (TextView) findViewById(R.id.i_txt_name);
		rLParam = (RelativeLayout.LayoutParams) txt.getLayoutParams();
		rLParam.width = (int) (SCREEN_WIDTH * 0.448);
		rLParam.height = (int) (SCREEN_WIDTH * 0.064);
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.323), (int) (SCREEN_WIDTH * 0.0750), 0, 0);
		txt.setLayoutParams(rLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));

		// i_txt_rank_title
		txt = (TextView) findViewById(R.id.i_txt_rank_title);
		rLParam = (RelativeLayout.LayoutParams) txt.getLayoutParams();
		rLParam.width = (int) (SCREEN_WIDTH * 0.102);
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.781), 0, 0, 0);
		txt.setLayoutParams(rLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.0));

		// i_txt_rank
		StrokeTextView strokeTxt = null;
		strokeTxt = (StrokeTextView) findViewById(R.id.i_txt_rank);

		// Unlike the other labels, this size comes from a separate PC_Variables.getDisplayMetrics
		// call with null instead of SCREEN_WIDTH, and it is passed without a unit argument, so its
		// unit is whatever StrokeTextView's one-argument setTextSize applies.
		strokeTxt.setTextSize((int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.6));
		// The stroke width is a fixed 6 and does not scale with the screen.
		strokeTxt.setStrokeWidth(6);
		strokeTxt.setStrokeColor(Color.parseColor("#FFFFFF"));
		strokeTxt.setTextColor(Color.parseColor("#644024"));
		rLParam = (RelativeLayout.LayoutParams) strokeTxt.getLayoutParams();
		rLParam.width = (int) (SCREEN_WIDTH * 0.102);
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.781), (int) (SCREEN_WIDTH * 0.045), 0, 0);
		strokeTxt.setLayoutParams(rLParam);

		// RelativeLayout
		// ////////////////////////////////////////////////////////////////////////////////////////

		// i_lay_comunication_num
		rel = (RelativeLayout) findViewById(R.id.i_lay_comunication_num);
		lParam = (FrameLayout.LayoutParams) rel.getLayoutParams();
		lParam.width = (int) (SCREEN_WIDTH * 0.781);
		lParam.height = (int) (SCREEN_WIDTH * 0.056);
		lParam.setMargins((int) (SCREEN_WIDTH * 0.114), (int) (SCREEN_WIDTH * 0.634), 0, 0);
		rel.setLayoutParams(lParam);

		// i_txt_comunication_title
		txt = (TextView) findViewById(R.id.i_txt_comunication_title);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 0.80));

		// i_txt_comunication_num
		txt = (TextView) findViewById(R.id.i_txt_comunication_num);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.0));
		// ////////////////////////////////////////////////////////////////////////////////////////
		// TextView
		FrameLayout.LayoutParams fLParam = null;

		// Shared width and top offset keep the five count labels in one row; only their left
		// margins differ, stepping about 0.16 of the width each: 0.116, 0.281, 0.442, 0.606,
		// 0.766.
		int mizuyariWidth = (int) (SCREEN_WIDTH * 0.12);
		int mizuyariTop = (int) (SCREEN_WIDTH * 0.777);

		// i_txt_mizuyari_num
		txt = (TextView) findViewById(R.id.i_txt_mizuyari_num);
		fLParam = (FrameLayout.LayoutParams) txt.getLayoutParams();
		fLParam.width = mizuyariWidth;
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.116), mizuyariTop, 0, 0);
		txt.setLayoutParams(fLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));

		// i_txt_touch_num
		txt = (TextView) findViewById(R.id.i_txt_touch_num);
		fLParam = (FrameLayout.LayoutParams) txt.getLayoutParams();
		fLParam.width = mizuyariWidth;
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.281), mizuyariTop, 0, 0);
		txt.setLayoutParams(fLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));

		// i_txt_present_num
		txt = (TextView) findViewById(R.id.i_txt_present_num);
		fLParam = (FrameLayout.LayoutParams) txt.getLayoutParams();
		fLParam.width = mizuyariWidth;
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.442), mizuyariTop, 0, 0);
		txt.setLayoutParams(fLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));

		// i_txt_bbs_num
		txt = (TextView) findViewById(R.id.i_txt_bbs_num);
		fLParam = (FrameLayout.LayoutParams) txt.getLayoutParams();
		fLParam.width = mizuyariWidth;
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.606), mizuyariTop, 0, 0);
		txt.setLayoutParams(fLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));

		// i_txt_minimail_num
		txt = (TextView) findViewById(R.id.i_txt_minimail_num);
		fLParam = (FrameLayout.LayoutParams) txt.getLayoutParams();
		fLParam.width = mizuyariWidth;
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.766), mizuyariTop, 0, 0);
		txt.setLayoutParams(fLParam);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));
		// ////////////////////////////////////////////////////////////////////////////////////////

		// i_img_hinticon

		image = (ImageView) findViewById(R.id.i_img_hinticon);
		fLParam = (FrameLayout.LayoutParams) image.getLayoutParams();
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.117), (int) (SCREEN_WIDTH * 0.864), 0, 0);
		fLParam.width = (int) (SCREEN_WIDTH * 0.097);
		fLParam.height = (int) (SCREEN_WIDTH * 0.106);
		image.setLayoutParams(fLParam);

		// i_txt_comment
		txt = (TextView) findViewById(R.id.i_txt_comment);
		fLParam = (FrameLayout.LayoutParams) txt.getLayoutParams();
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.222), (int) (SCREEN_WIDTH * 0.867), 0, 0);
		fLParam.width = (int) (SCREEN_WIDTH * 0.686);
		txt.setLayoutParams(fLParam);

		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 0.95));

		// ////////////////////////////////////////////////////////////////////////////////////////

		// i_btn_visit_friend
		Button button = null;
		button = (Button) findViewById(R.id.i_btn_visit_friend);
		fLParam = (FrameLayout.LayoutParams) button.getLayoutParams();
		fLParam.width = (int) (SCREEN_WIDTH * 0.444);
		fLParam.height = (int) (SCREEN_WIDTH * 0.144);
		// The top margin is 1.010 of the width, e.g. 727 px on a 720 px screen, placing the button
		// below the counts and comment line.
		fLParam.setMargins((int) (SCREEN_WIDTH * 0.276), (int) (SCREEN_WIDTH * 1.010), 0, 0);
		button.setLayoutParams(fLParam);
		// The click listener is attached only here, so the visit button has no action until the
		// dialog has been attached to a window.
		button.setOnClickListener(gotoRoomOnClickListener);
	}

	/**
	 * Fills the views from friendData; without an item it changes nothing and the views keep their
	 * layout defaults.
	 */
	private void showDesc() {
		if (friendData == null) {
			return;
		}

		// Real counts are shown only when the rank is positive and weekly points exist; otherwise
		// the rank shows "-" and every count shows 0. For example, rank 0 with weekly points
		// present still takes the dash-and-zeros branch, while level, name, portrait and star sign
		// below are filled in both cases.
		if (friendData.rank > 0 && friendData.weeklyfriendpoint != null) {
			// i_txt_rank
			((TextView) findViewById(R.id.i_txt_rank)).setText("" + friendData.rank);

			// i_txt_mizuyari_num
			((TextView) findViewById(R.id.i_txt_mizuyari_num)).setText("" + friendData.weeklyfriendpoint.wp);

			// i_txt_touch_num
			((TextView) findViewById(R.id.i_txt_touch_num)).setText("" + friendData.weeklyfriendpoint.tp);

			// i_txt_present_num
			((TextView) findViewById(R.id.i_txt_present_num)).setText("" + friendData.weeklyfriendpoint.pp);

			// i_txt_bbs_num
			((TextView) findViewById(R.id.i_txt_bbs_num)).setText("" + friendData.weeklyfriendpoint.bp);

			// i_txt_minimail_num
			((TextView) findViewById(R.id.i_txt_minimail_num)).setText("" + friendData.weeklyfriendpoint.mp);

			// i_txt_comunication_num
			((TextView) findViewById(R.id.i_txt_comunication_num)).setText(getString(R.string.f_ranking_comunication_num, friendData.weeklyfriendpoint.pointSum));
		} else {
			// i_txt_rank
			((TextView) findViewById(R.id.i_txt_rank)).setText("-");

			// i_txt_mizuyari_num
			((TextView) findViewById(R.id.i_txt_mizuyari_num)).setText("0");

			// i_txt_touch_num
			((TextView) findViewById(R.id.i_txt_touch_num)).setText("0");

			// i_txt_present_num
			((TextView) findViewById(R.id.i_txt_present_num)).setText("0");

			// i_txt_bbs_num
			((TextView) findViewById(R.id.i_txt_bbs_num)).setText("0");

			// i_txt_minimail_num
			((TextView) findViewById(R.id.i_txt_minimail_num)).setText("0");

			// i_txt_comunication_num
			((TextView) findViewById(R.id.i_txt_comunication_num)).setText(getString(R.string.f_ranking_comunication_num, 0));

		}
		// i_txt_level
		((TextView) findViewById(R.id.i_txt_level)).setText("Lv. " + friendData.lv);

		// i_txt_name
		((TextView) findViewById(R.id.i_txt_name)).setText("" + friendData.nickname);

		// i_img_profile
		PortraitView imgView = (PortraitView) findViewById(R.id.i_img_profile);
		// The portrait URL is built from the friend's mid and loaded through the base class's
		// cacheManager straight into the image view inside the PortraitView.
		cacheManager.getFromUrl(context, ProfileImgUtil.getUrl(friendData.mid), imgView.getPortraitImageView());

		RelativeLayout.LayoutParams rLParam = null;

		// Applies the same portrait size and left margin as fitDialogSize, once more after the
		// image request has been issued.
		rLParam = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
		rLParam.height = (int) (SCREEN_WIDTH * 0.133);
		rLParam.width = (int) (SCREEN_WIDTH * 0.133);
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.098), 0, 0, 0);
		imgView.setLayoutParams(rLParam);

		// i_img_starsign
		ImageView image = (ImageView) findViewById(R.id.i_img_starsign);
		// StarsignIconUtil turns the friend's star sign id into a drawable resource id for the
		// small icon; the square size set before is then applied again.
		image.setImageResource(StarsignIconUtil.getStarsignSIcon(friendData.starsignid));
		rLParam = (RelativeLayout.LayoutParams) image.getLayoutParams();
		rLParam.width = (int) (SCREEN_WIDTH * 0.0694);
		rLParam.height = rLParam.width;
		rLParam.setMargins((int) (SCREEN_WIDTH * 0.25), (int) (SCREEN_WIDTH * 0.075), 0, 0);
		image.setLayoutParams(rLParam);
	}

	/**
	 * Dismisses the dialog first, then casts the owner activity to IAbsoluteActivity and passes
	 * the friend's mid and nickname to start moving to that friend's planet.
	 */
	private View.OnClickListener gotoRoomOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			dismiss();
			((IAbsoluteActivity) getOwnerActivity()).loadToMoveToPlanet(friendData.mid, friendData.nickname);
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Width comes from the owner activity's display metrics; it has to be set before the two
		// calls below, since both size views from it.
		SCREEN_WIDTH = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;

		// fitDialogSize runs before showDesc, and both run on every attach, so the layout and the
		// displayed values are rebuilt each time the dialog is shown again.
		fitDialogSize();

		showDesc();
	}

	/**
	 * When the dialog object is garbage-collected, the portrait's bitmap is set to null before the
	 * superclass finalizer runs.
	 */
	@Override
	public void finalize() {
		((PortraitView) findViewById(R.id.i_img_profile)).setImageBitmap(null);
		super.finalize();
	}
}
