package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

/**
 * Result of a harvest: the crop's icon and name, and its stomach point or display value. The
 * confirm button hands userdata (58765) back to the caller.
 */
public class HarvestDialog extends AbstractCommonDialog {

	private String iconPath;

	public HarvestDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_gacha_result);
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
	}

	@Override
	public void prepare(Bundle args) {
		if (args == null)
			return;
		super.prepare(args);

		String name = args.getString("name", "");
		String icon = args.getString("icon_image_harvest");
		// an event reward comes with its full image path, a crop with "<itemno>_<itemtype>"
		iconPath = (icon == null || args.containsKey("itemNum")) ? icon : PC_ItemFolderPolicy.objectImagePathWithName(icon);

		((TextView) findViewById(R.id.i_txt_harvest_title)).setText(R.string.l_harvest);
		((TextView) findViewById(R.id.i_txt_message)).setText(getString(R.string.f_harvested_l, name));

		String comment = "";
		if (args.getInt("stomachpoint") > 0)
			comment = getString(R.string.l_recipe_stomach_point) + " +" + args.getInt("stomachpoint");
		else if (args.getBoolean("dispflag"))
			comment = args.getString("dispvalue", "");
		TextView txtComment = (TextView) findViewById(R.id.i_txt_comment);
		txtComment.setText(comment);
		txtComment.setVisibility(comment.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ItemThumbView itemThumbView = (ItemThumbView) findViewById(R.id.i_img_fruit);
		if (iconPath != null)
			cacheManager.findFromLocal(getContext(), iconPath, itemThumbView.getThumbImageView(), true, true, 0, 0);
		else
			itemThumbView.setResourcePortrait(0);
	}
}
