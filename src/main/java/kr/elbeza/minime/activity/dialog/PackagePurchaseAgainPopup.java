/*
 * Shows a "buy the package again" popup built from a Bundle carrying the package type and price.
 * prepare() sets the content view and hands off to fitLayout(), which scales each view from a
 * 640-pixel-wide design to the screen width and loads images from local asset paths. The buy
 * button dismisses this dialog and notifies the shared listener. The cancel image opens a second,
 * title-less dialog: its retry button only closes that second dialog, while its close button
 * dismisses both and notifies the same listener.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.view.ScalableImageView;

public class PackagePurchaseAgainPopup extends AbstractCommonDialog {
	Context mContext;
	double mFactorSW;
	int x_px;

	/**
	 * Button text size as a fraction of screen width; on a 720 px screen, 0.039 * 720 * 1.1 =
	 * 30.888, cast to 30 px.
	 */
	private static final double FONT_RATE = 0.039;
	private ImageCacheManager imageManager;

	public PackagePurchaseAgainPopup(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void prepare(Bundle bundle) {
		super.prepare(bundle);

		// With a null bundle no content view is set and imageManager stays null, so the popup has
		// no buttons or listeners.
		if (bundle == null)
			return;

		imageManager = ImageCacheManager.getInstance();
		// A missing "packageType" leaves productType null, and fitLayout then throws at
		// productType.equals; a non-String value fails at this cast.
		String productType = (String) bundle.get("packageType");
		String productprice = (String) bundle.get("productprice");

		setContentView(R.layout.pop_package_again);
		fitLayout(productType, productprice);

	}

	private void fitLayout(final String productType, String productprice) {
		// Design-to-screen factor; a 1080 px wide screen gives 1.6875, so the 532-wide background
		// becomes (int) 897.75 = 897 px.
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		// 배경
		LayoutUtil.setMarginAndSize(LayoutType.FRAME,
				findViewById(R.id.i_img_bg), 0, 0, 0, 0, (int) (532 * mFactorSW), (int) (485 * mFactorSW));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/package/popup_reGet@2x.png",
				(ImageView) findViewById(R.id.i_img_bg));

		// 타이틀이미지
		LayoutUtil.setMarginAndSize(LayoutType.FRAME,
				findViewById(R.id.i_img_title), 0, (int) (6 * mFactorSW), 0, 0,
				(int) (276 * mFactorSW), (int) (56 * mFactorSW));

		// Any type other than exactly "PETIT", including other casing, loads the celeb title
		// image.
		imageManager.findFromLocalWithoutCache(mContext, productType.equals("PETIT")?
				"kr/images/donutshop/package/title_petit_pckg_end@2x.png":"kr/images/donutshop/package/title_celeb_pckg_end@2x.png",
				(ImageView) findViewById(R.id.i_img_title));
		
		ScalableImageView buyPackageImg = (ScalableImageView) findViewById(R.id.i_btn_buy_package);
		buyPackageImg.setScaledSize((int) (73 * mFactorSW), (int) (82 * mFactorSW));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/buttons/btn_pink@2x.png", buyPackageImg);

		// 구매 버튼
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, buyPackageImg,
				0, (int) (275 * mFactorSW), 0, 0,
				(int) (358 * mFactorSW), (int) (80 * mFactorSW));

		// The dialog is dismissed before the listener runs; v is the buy button, which lets the
		// listener tell this path from the close path.
		findViewById(R.id.i_btn_buy_package).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnCommonDialogListener != null) {
					mOnCommonDialogListener.onButtonClick(v, userData, userData2);
				}
			}
		});

		TextView btnBuyPackageText = (TextView) findViewById(R.id.text_btn_buy_package);
		btnBuyPackageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (FONT_RATE * x_px * 1.1));
		btnBuyPackageText.setTextColor(Color.WHITE);
		btnBuyPackageText.setShadowLayer(2.0f, 0, 2.0f, Color.BLACK);

		// Top margin 287 sits 12 design pixels below the button's 275, so the price text is drawn
		// over the pink button.
		LayoutUtil.setMarginAndSize(LayoutType.FRAME,
				btnBuyPackageText, 0, (int) (287 * mFactorSW), 0, 0,
				(int) (124 * mFactorSW), (int) (36 * mFactorSW));
		
		btnBuyPackageText.setText(productprice);

		// 취소 버튼
		LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_img_cancel), 
				0, (int) (375 * mFactorSW),	0, 0, (int) (358 * mFactorSW), (int) (80 * mFactorSW));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/package/btn_nothanks@2x.png",
				(ImageView) findViewById(R.id.i_img_cancel));
		
		findViewById(R.id.i_img_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new confirmation dialog is built on every cancel click; its transparent
				// background leaves only the loaded image visible.
				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.setContentView(R.layout.pop_package_again_ask);

				//다시 팝업 사이즈 & 이미지
				LayoutUtil.setMarginAndSize(LayoutType.FRAME,
						dialog.findViewById(R.id.i_ask_again_bg), 0, (int) (114 * mFactorSW), 0, 0,
						(int) (532 * mFactorSW), (int) (257 * mFactorSW));

				imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/package/popup_close@2x.png",
						(ImageView) dialog.findViewById(R.id.i_ask_again_bg));

				//'다시 플레이하기' 버튼
				LayoutUtil.setMarginAndSize(LayoutType.FRAME,
						dialog.findViewById(R.id.i_ask_again_retry), (int) (30 * mFactorSW),
						(int) (267 * mFactorSW), 0, 0, (int) (281 * mFactorSW), (int) (68 * mFactorSW));

				imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/package/btn_replay@2x.png",
						(ImageView) dialog.findViewById(R.id.i_ask_again_retry));

				// Retry closes only the confirmation dialog, returning the user to this popup with
				// no listener call.
				dialog.findViewById(R.id.i_ask_again_retry).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				//'닫기' 버튼
				LayoutUtil.setMarginAndSize(LayoutType.FRAME,
						dialog.findViewById(R.id.i_ask_again_cancel), 0, (int) (267 * mFactorSW),
						(int) (30 * mFactorSW), 0, (int) (165 * mFactorSW), (int) (68 * mFactorSW));
				imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/package/btn_close@2x.png",
						(ImageView) dialog.findViewById(R.id.i_ask_again_cancel));

				// Both dialogs are dismissed before the listener gets the close view with the same
				// userData and userData2 as the buy path.
				dialog.findViewById(R.id.i_ask_again_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dismiss();
						if (mOnCommonDialogListener != null) {
							mOnCommonDialogListener.onButtonClick(v, userData, userData2);
						}
					}
				});
				dialog.show();

			}
		});
	}
}
