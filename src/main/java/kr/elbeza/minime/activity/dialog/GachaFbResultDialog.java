/*
 * Shows the result of a gacha draw: a title, a message naming the item, a thumbnail and a line
 * telling the player where the item was placed. prepare reads the icon file name, item kind and
 * name from the bundle and fills the texts. onAttachedToWindow later loads the thumbnail from
 * those stored fields, so prepare must run before the dialog is attached. The one-letter kind
 * codes R, I, F, U and P choose both the destination text and the image folder. fitLayout scales
 * every size from a 640-pixel-wide design once, in the constructor.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class GachaFbResultDialog extends AbstractCommonDialog
{
	
	/**
	 * Bundle keys that prepare reads; name is put into both message strings.
	 */
	public static final String DATA_KEY_S_ICON = "icon";
	public static final String DATA_KEY_S_ITEMKIND = "itemkind";
	public static final String DATA_KEY_S_NAME = "name";
	
	public final static double FONT_RATE = 0.039;
	
	private String iconFname;
	private int price;
	private String itemkind;
	private Context context;
	//--------------------------------------------------------------------------------------------[ Constant ]

	private static final int COLOR_NAME = 0xffD50007;

	//-------------------------------------------------------------------------------[ Init ]

	public GachaFbResultDialog(Context context)
	{
		super(context);
		this.context = context;
		setContentView(R.layout.pop_gacha_fb_result);
		fitLayout();
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_repeat_negative);
	}

	// Life Cycle
	//-------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void prepare(Bundle data)
	{
		// A null bundle returns before anything is set, so the views keep their earlier contents.
		if (data == null)
			return;
		
		super.prepare(data);
		
		// --------------------------------------------
		
		setCanceledOnTouchOutside(false);
		
		iconFname = data.getString(DATA_KEY_S_ICON);
		itemkind = data.getString(DATA_KEY_S_ITEMKIND);

		// harvest fruit comment
		{
			final String name = data.getString(DATA_KEY_S_NAME);
			final String strResource = getString(R.string.f_harvested_l, name);
			final SpannableStringBuilder colorfulBuilder = new SpannableStringBuilder(strResource);

			// Colors the first name.length() characters, which matches the name only if the
			// formatted string starts with it. A null name throws here.
			colorfulBuilder.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView txtMessage = (TextView) findViewById(R.id.i_txt_message);
			txtMessage.setText(colorfulBuilder);
		}

		
		// An unknown or null kind puts an empty string into the f_check_gacha_where format.
		final String strConfirmComment = getConfirmComment(data);
		
		final TextView txtMessage = (TextView) findViewById(R.id.i_txt_comment);
		txtMessage.setVisibility(View.VISIBLE);
		
		String name = data.getString(DATA_KEY_S_NAME);

		final TextView labelMessage = (TextView) findViewById(R.id.i_txt_message);
		// The name message is centered and filled with the l_check_gacha_goods text.
		labelMessage.setGravity(Gravity.CENTER_HORIZONTAL);

		labelMessage.setText(getString(R.string.l_check_gacha_goods, name));
		
		
		TextView title = (TextView) findViewById( R.id.i_txt_harvest_title);
		title.setText(getString( R.string.l_gacha_result));
		
		txtMessage.setText(strConfirmComment);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Fruit
		{
			final ItemThumbView viewFruit = (ItemThumbView) findViewById(R.id.i_img_fruit);
			
			// A null result means no known kind, and the thumbnail falls back to
			// setResourcePortrait(0).
			String iconPath = getPathFromItemKind( iconFname);
			
			// 값이 없으면 default 표시 나중에 해야함
			if( iconPath != null)
			{
				// cacheManager is not set in this class, so it must already exist before the
				// dialog is attached.
				cacheManager.findFromLocal(context, iconPath, viewFruit.getThumbImageView(), true, true, 0, 0);
			}
			else
			{
				viewFruit.setResourcePortrait(0);
			}
		}
	}

	@Override
	public void finalize()
	{
		super.finalize();
	}
	
	private String getConfirmComment(Bundle data)
	{
		String str = "";
		if (itemkind != null)
		{
			switch (itemkind)
			{
			case "R": /* 방 */
				str = getString(R.string.l_check_where_room);
				break;

			case "I": /* 아이템 */
			case "F": /* 냉동숭이 */
				str = getString(R.string.l_check_where_freezer);
				break;

			case "U": /* 의상 */
				str = getString(R.string.l_check_where_closet);
				break;

			case "P": /* 행성 */
				str = getString(R.string.l_planet);
				break;
			}
		}
		return getString(R.string.f_check_gacha_where, str);
	}
	
	private String getPathFromItemKind(String iconName)
	{
		if (itemkind != null)
		{
			switch (itemkind)
			{
			case "R": /* 방 */
			case "F": /* 냉동숭이 */
			case "I": /* 아이템 */
				return PC_ItemFolderPolicy.objectImagePathWithName(iconName);
			case "U": /* 의상 */
				return PC_ItemFolderPolicy.itemImagePathWithName(iconName);
			case "P": /* 행성 */
				return PC_ItemFolderPolicy.planetImagePathWithName(iconName);
			}
		}
		return null;
	}

	// Layout
	//-------------------------------------------------------------------------------------------------------------------------------

	private void fitLayout()
	{
		// Scale factor against a 640-pixel design. On a 720-pixel screen it is 1.125, so the
		// 278x80 confirm button becomes 312x90.
		final double f_divider = (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F);

		{
			LayoutUtil.LayoutType eType = LayoutUtil.LayoutType.LINEAR;
			LayoutUtil.setSize(eType, findViewById(R.id.i_txt_harvest_title), (int) ((double) 575 * f_divider), (int) ((double) 64 * f_divider));

			eType = LayoutUtil.LayoutType.LINEAR;
			LayoutUtil.setSize(eType, findViewById(R.id.i_btn_confirm), (int) ((double) 278 * f_divider), (int) ((double) 80 * f_divider));

			eType = LayoutUtil.LayoutType.LINEAR;
			LayoutUtil.setMargin(eType, findViewById(R.id.i_img_fruit), -100000, (int) ((double) 20 * f_divider), -100000,
					(int) ((double) 20 * f_divider));

			eType = LayoutUtil.LayoutType.LINEAR;
			LayoutUtil.setMargin(eType, findViewById(R.id.i_btn_confirm), -100000, (int) ((double) 15 * f_divider), -100000,
					(int) ((double) 15 * f_divider));
		}

		{
			final TextView txtTitle = (TextView) findViewById(R.id.i_txt_harvest_title);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 30 * f_divider));

			final TextView txtMessage = (TextView) findViewById(R.id.i_txt_message);
			txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 28 * f_divider));

			final TextView txtComment = (TextView) findViewById(R.id.i_txt_comment);
			txtComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 24 * f_divider));
		}

		{
			// Border pieces around the popup: the side strips get only a scaled width of 22, and
			// the bottom strips a scaled height of 46.
			final int width = (int) ((double) 22 * f_divider);
			final int height = (int) ((double) 46 * f_divider);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), width, -100000);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), width, -100000);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), width, height);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, height);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), width, height);
		}
	}

}
