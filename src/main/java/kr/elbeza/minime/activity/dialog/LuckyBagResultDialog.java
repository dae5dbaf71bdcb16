/*
 * Shows the results of a lucky-bag purchase as a paged dialog with one page per item. prepare()
 * reads a BuyResultData from the Bundle, inflates a page for each item into a ViewFlipper and
 * fills in its message and placement text. onAttachedToWindow() then loads each page's thumbnail
 * from a local path chosen by item kind. The Next button and horizontal flings both go through
 * setPage(), which keeps the index in range, then flip the view and call changePage() to refresh
 * the title, buttons and dot row. The itemkind field is shared state, and it must hold the current
 * item's kind before getPathFromItemKind runs; all sizes scale with screen width.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.luckybag.LuckyBagM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class LuckyBagResultDialog extends AbstractCommonDialog implements GestureDetector.OnGestureListener {

	/**
	 * Bundle key under which prepare expects a serializable LuckyBagM.BuyResultData.
	 */
	public static final String DATA_KEY_O_CONTENT = "content";

	// 文字サイズ倍率.
	public static final double FONT_RATE = 0.039;
	// ページ.
	private int page = 0;
	/**
	 * Number of items in the result; setPage keeps page within 0 to pageCount - 1.
	 */
	private int pageCount = 0;
	// フリッパーリスト
	private ViewFlipper viewFlipper;

	private Context context;

	// データ.
	private String itemkind;
	/**
	 * Set in prepare and read again in onAttachedToWindow, which indexes its items by flipper
	 * child position, so the item order and the page order must match.
	 */
	LuckyBagM.BuyResultData luckyBagResult;

	// インフレータ.
	private LayoutInflater inflater;

	/**
	 *  Gesture検出に使用する
	 */
	private GestureDetector gestureDetector;

	/**
	 * Sizes the layout at construction. Back is tied to the close button here, but onBackPressed
	 * below is overridden to run the close procedure with the confirm view.
	 */
	public LuckyBagResultDialog(Context context) {
		super(context);

		this.context = context;
		// 画面設定.
		setContentView(R.layout.pop_luckybag_result);

		// レイアウト補正.
		fitLayout();

		// ボタン登録.
		registerButtons(R.id.i_btn_confirm, R.id.i_btn_close);
		// 戻るボタン対応.
		setBackbuttonRefButton(R.id.i_btn_close);
	}

	@Override
	public void prepare(Bundle dataToBind) {
		// 引数.
		if (dataToBind == null) {
			// A null bundle returns before super.prepare, so pages from an earlier prepare stay as
			// they were.
			return;
		}

		super.prepare(dataToBind);

		page = 0;

		// フリッパー初期化.
		viewFlipper = (ViewFlipper) findViewById(R.id.i_vf_items);
		// Clears pages from any earlier prepare so that repeated calls do not pile up pages.
		viewFlipper.removeAllViews();

		// 引数からデータ取得.
		luckyBagResult = (LuckyBagM.BuyResultData) dataToBind.getSerializable(DATA_KEY_O_CONTENT);

		// ページ数
		pageCount = luckyBagResult.items.size();

		// With page reset to 0, a single-item result shows Confirm at once (0 >= 0), while three
		// items show Next (0 < 2).
		if (page >= pageCount - 1) {
			((Button) findViewById(R.id.i_btn_confirm)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.i_btn_next)).setVisibility(View.GONE);
		} else {
			((Button) findViewById(R.id.i_btn_confirm)).setVisibility(View.GONE);
			((Button) findViewById(R.id.i_btn_next)).setVisibility(View.VISIBLE);
		}

		// Nextボタン
		((Button) findViewById(R.id.i_btn_next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugManager.printLog("---------- onClickNext --------");
				// Same bound that setPage checks, and on the last page this button is hidden
				// anyway.
				if (page < pageCount - 1) {
					if (setPage(true)) {
						viewFlipper.showNext();
						changePage();
					}
				}
			}
		});

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// タイトル
		((TextView) findViewById(R.id.i_txt_title)).setText(getString(R.string.l_luckybag_result_num, page + 1, pageCount));

		// フリッパーにビュー生成
		for (int i = 0; i < pageCount; i++) {
			// Viewインスタンス生成.
			View baseView = inflater.inflate(R.layout.cmp_luckybag_result_item, null);

			// レイアウト調整.
			baseView = fitLayoutSubView(baseView);

			// Overwrites the shared field for each item, so after the loop it holds the last
			// item's kind.
			itemkind = luckyBagResult.items.get(i).itemkind;
			String file_name = luckyBagResult.items.get(i).itemname;

			// Passes the kind as an argument, so the comment text does not depend on the shared
			// field.
			String comment = getConfirmComment(itemkind);

			((TextView) baseView.findViewById(R.id.i_txt_comment)).setVisibility(View.VISIBLE);
			((TextView) baseView.findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
			((TextView) baseView.findViewById(R.id.i_txt_message)).setText(getString(R.string.l_check_gacha_goods, file_name));
			((TextView) baseView.findViewById(R.id.i_txt_comment)).setText(comment);

			// ビュー追加.
			viewFlipper.addView(baseView);
		}

		// ページ下のドット調整
		setPageDot();

		// スワイプ操作
		gestureDetector = new GestureDetector(context, this);
		// Sends touches on the pages to the detector so that a fling over a page turns it.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Returns true only when the index moved, and callers flip the view and refresh only then,
	 * which keeps the shown child and page in step. With pageCount 3 and page 2, next returns
	 * false and nothing changes.
	 */
	private boolean setPage(boolean next) {
		if (next) {
			if (page < (pageCount - 1)) {
				page++;
				return true;
			}
		} else {
			if (page > 0) {
				page--;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Before any successful prepare there is no flipper, so there are no images to load.
		if (viewFlipper == null) {
			return;
		}
		// 画像の取得と設定.
		for (int i = 0; i < viewFlipper.getChildCount(); i++) {
			ItemThumbView itemThumbView = (ItemThumbView) viewFlipper.getChildAt(i).findViewById(R.id.i_img_fruit);

			// Builds the image name from item number and type, for example itemno 12 and itemtype
			// "a" give "12_a".
			String file_name = String.format(Locale.US, "%d_%s", luckyBagResult.items.get(i).itemno, luckyBagResult.items.get(i).itemtype);
			// getPathFromItemKind reads this field rather than a parameter, so it must be set
			// before that call.
			itemkind = luckyBagResult.items.get(i).itemkind;
			String path = getPathFromItemKind(file_name);
			// The path starts as "" and only PC_ItemFolderPolicy results replace it, so an unknown
			// or null kind passes "" on to findFromLocal rather than reaching the else branch.
			if (path != null) {
				// ローカルにロード
				cacheManager.findFromLocal(context, path, itemThumbView.getThumbImageView(), true, true, 0, 0);
			} else {
				itemThumbView.setResourcePortrait(0);
			}
		}
	}

	@Override
	public void finalize() {
		DebugManager.printLog("------- finalize ---------");
		gestureDetector = null;
		super.finalize();
	}

	/**
	 * Maps the kind code to a placement phrase and wraps it in f_check_gacha_where. "I" and "F"
	 * share the freezer text, and a null or unknown kind formats an empty phrase.
	 */
	private String getConfirmComment(String itemkind) {
		String comment = "";
		if (itemkind != null) {
			switch (itemkind) {
			case "R":
				// お部屋
				comment = getString(R.string.l_check_where_room);
				break;
			case "I":
			case "F":
				// アイテム
				comment = getString(R.string.l_check_where_freezer);
				break;
			case "U":
				// 洋服（持ち物）
				comment = getString(R.string.l_check_where_closet);
				break;
			case "P":
				// 惑星
				comment = getString(R.string.l_planet);
				break;
			case "FP":
				// フェイスパーツ
				comment = getString(R.string.l_check_where_face);
				break;
			default:
				break;
			}
		}
		return getString(R.string.f_check_gacha_where, comment);
	}

	/**
	 * Chooses the image folder by the itemkind field, not by the filename argument; "R" shares the
	 * object image folder with "I" and "F".
	 */
	private String getPathFromItemKind(String filename) {
		String path = "";
		if (itemkind != null) {
			switch (itemkind) {
			case "I":
			case "F":
				// アイテム
				path = PC_ItemFolderPolicy.objectImagePathWithName(filename);
				break;
			case "U":
				// 洋服（持ち物）
				path = PC_ItemFolderPolicy.itemImagePathWithName(filename);
				break;
			case "R":
				// お部屋
				path = PC_ItemFolderPolicy.objectImagePathWithName(filename);
				break;
			case "P":
				// 惑星
				path = PC_ItemFolderPolicy.planetImagePathWithName(filename);
				break;
			case "FP":
				// フェイスパーツ
				path = PC_ItemFolderPolicy.itemFacePartPathWithName(filename);
				break;
			default:
				break;
			}
		}
		return path;
	}

	// **********************************************************************
	// OnGestureListenerメソッド (スクリーンのタッチ処理関連)
	// **********************************************************************
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Every touch on the dialog goes to the detector first; when a qualifying fling is
		// consumed, normal dispatch to child views is skipped.
		return (gestureDetector.onTouchEvent(e) ? true : super.dispatchTouchEvent(e));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		DebugManager.printLog("onDown", "onDown");
		// Returning false here lets the down event go on to super.dispatchTouchEvent, so buttons
		// still receive taps.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		DebugManager.printLog("onShowPress", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		DebugManager.printLog("onSingleTapUp", "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		DebugManager.printLog("-------- onFling " + velocityX + " " + velocityY + " --------");

		// Only mostly horizontal flings faster than 300 px/s count; velocityX -800 with velocityY
		// 200 passes both tests.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			// A finger moving right (start x below end x) goes back a page, and moving left goes
			// forward.
			if (Math.abs(velocityX) > 300) {
				// 画面移動.
				if (e1.getX() < e2.getX()) {
					// 左枠
					if (setPage(false)) {
						viewFlipper.showPrevious();
						changePage();
					}
				} else {
					// 右枠
					if (setPage(true)) {
						viewFlipper.showNext();
						changePage();
					}
				}
				// A qualifying fling is consumed even at the first or last page, where setPage
				// refuses to move.
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		DebugManager.printLog("onLongPress", "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	/**
	 * Must run after both page and flipper have moved. The title is 1-based, so page 1 of 3 reads
	 * as 2 of 3.
	 */
	private void changePage() {
		// タイトルの変更
		((TextView) findViewById(R.id.i_txt_title)).setText(getString(R.string.l_luckybag_result_num, page + 1, pageCount));

		Button btn_confirm = ((Button) findViewById(R.id.i_btn_confirm));
		Button btn_next = ((Button) findViewById(R.id.i_btn_next));

		// Uses the same Confirm-or-Next rule as prepare.
		if (page >= pageCount - 1) {
			btn_confirm.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.GONE);
		} else {
			btn_confirm.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
		}

		// ページ下のドットの調整
		setPageDot();
	}

	/**
	 * For page 1 and pageCount 3, the first loop adds "○", then a space and "●", then the second
	 * loop adds " ○", giving "○ ● ○". With pageCount 0 the row is just "●".
	 */
	private void setPageDot() {
		// ページ下のドットの調整
		String pageText = "";
		for (int i = 0; i < page; i++) {
			if (!pageText.equals("")) {
				pageText += " ";
			}
			pageText += "○";
		}
		if (!pageText.equals("")) {
			pageText += " ";
		}
		pageText += "●";
		for (int i = page + 1; i < pageCount; i++) {
			pageText += " ○";
		}
		((TextView) findViewById(R.id.i_txt_page)).setText(pageText);
	}

	/**
	 * レイアウト修正
	 */
	private void fitLayout() {

		// レイアウト取得.
		LinearLayout layout = (LinearLayout)findViewById(R.id.i_lay_pop_harvest);

		// サイズ調整.
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// The dialog is 0.6908 of the screen width wide.
		lp.width = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.6908);
		layout.setLayoutParams(lp);

		// 画面倍率.
		double scale = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

		// タイトル
		TextView text = (TextView) findViewById(R.id.i_txt_title);
		// Title text is 1.2 × FONT_RATE of the screen width; on a 1080 px screen, 1080 × 0.039 ×
		// 1.2 = 50.54, cast to 50 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 1.2));
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) text.getLayoutParams();
		flp.height = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.1009);
		text.setLayoutParams(flp);

		// Closeボタン
		Button btn = (Button) findViewById(R.id.i_btn_close);
		flp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		flp.width = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.05);
		flp.height = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.05);
		btn.setLayoutParams(flp);

		// ページ下のドットの調整
		TextView txt_page = (TextView) findViewById(R.id.i_txt_page);
		txt_page.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 0.8));
		LinearLayout.LayoutParams glp = (LinearLayout.LayoutParams)txt_page.getLayoutParams();
		glp.setMargins(
				0,
				(int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.01),
				0, 0);
		txt_page.setLayoutParams(glp);

		// 決定ボタン.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_next), (int)(228 * scale), (int)(80 * scale));
		// Button sizes are given on a 640 px reference width; on 1080 px the scale is 1.6875, so
		// 228×80 becomes 384×135.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), (int)(228 * scale), (int)(80 * scale));

		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_vf_items),
				-100000, (int)(20 * scale),
				-100000, (int)(20 * scale));
		// Side borders are 22 reference pixels wide, and the bottom pieces are 46 high.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * scale), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * scale), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * scale), (int)(46 * scale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int)(46 * scale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * scale), (int)(46 * scale));
	}

	@Override
	public void onBackPressed() {
		View view = findViewById(R.id.i_btn_confirm);
		// Back runs the close procedure with the confirm button's view instead of the close
		// button's.
		onCloseProc(view);
	}

	/**
	 * レイアウト修正（サブビュー用）.
	 * @param view 修正するビュー.
	 * @return 修正後ビュー.
	 */
	private View fitLayoutSubView(View view) {
		// 上下左右の余白
		int space = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.016);
		// Sizes one freshly inflated page; content padding is 1.6% of the screen width on every
		// side.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.i_lay_content);
		layout.setPadding(space, space, space, space);
		// 持ち物の余白
		int space_S = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.012);
		int space_margin = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.01);
		layout = (LinearLayout) view.findViewById(R.id.i_lay_got_item);
		layout.setPadding(space_S, space_S, space_S, space_S);
		LinearLayout.LayoutParams glp = (LinearLayout.LayoutParams) layout.getLayoutParams();
		glp.setMargins(space_margin, space_margin, space_margin, 0);
		layout.setLayoutParams(glp);
		// 持ち物の大きさ
		ItemThumbView thumb = (ItemThumbView) view.findViewById(R.id.i_img_fruit);
		glp = (LinearLayout.LayoutParams) thumb.getLayoutParams();
		// The thumbnail is 0.2422 × 0.2141 of the screen width, so 1080 px gives 261 × 231.
		glp.width = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.2422);
		glp.height = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.2141);
		thumb.setLayoutParams(glp);
		// 文字
		TextView text = (TextView) view.findViewById(R.id.i_txt_message);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 1.1));
		text = (TextView) view.findViewById(R.id.i_txt_comment);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 0.9));
		glp = (LinearLayout.LayoutParams) text.getLayoutParams();
		glp.setMargins(
				0,
				(int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.01),
				0, 0);
		text.setLayoutParams(glp);

		// Returns the same view instance it was given, changed in place.
		return view;
	}
}
