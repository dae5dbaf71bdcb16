/*
 * Shows a quest popup and scales its fixed layout, designed for a 640-pixel-wide screen, to the
 * real screen width. prepare reads the CommonMessageData that makeBundle stored under "content"
 * into questInfo and fills the NPC and quest name texts. onAttachedToWindow then reads
 * questInfo.npcid, so prepare must run before the dialog is attached. Bitmaps loaded through
 * RmpManager live only from attach to detach. QuestRewardAdapter turns reward entries into list
 * rows, choosing an image path or a bundled icon by reward type, and sizes each newly inflated row
 * with fitLayout.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.view.ItemThumbView;
import kr.elbeza.minime.view.RecyclableButton;

public class AbstractQuestDialog extends AbstractCommonDialog {
	
	// config
	private Context context = null;
	
	// local context
	private FrameLayout.LayoutParams fllp;
	/**
	 * Scratch references that fitDialogSize and fitLayout overwrite on each lookup; fitLayout's
	 * rows and the dialog share them.
	 */
	private FrameLayout fl;
	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;
	private ImageView iv;
	private TextView tv;
	
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	
	private Button btn;
	
	//layout size
	private double SCR_WIDTH = 0;
	/**
	 * Multiplies every scaled text size; at 1.0 a text size is just its design pixels times the
	 * screen scale.
	 */
	public static final double FONT_RATE = 1.0d;
	/**
	 * Set by prepare and read again in onAttachedToWindow for the NPC image.
	 */
	protected CommonMessageM.CommonMessageData questInfo;

	/**
	 * Holds the bitmaps for one attach; created on attach, cleared and dropped on detach.
	 */
	private RmpManager rmpManager = null;

	// data extras
	public static final String DATA_KEY_L_END_TIME = "endtime"; 
	public static final String DATA_KEY_S_BUTTON_NAME = "buttonname";

	/**
	 * Keeps the context for RmpManager, resource lookups and cache loads.
	 */
	public AbstractQuestDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		// The bundle must hold the "content" entry that makeBundle writes; otherwise questInfo is
		// null and the next setText call throws.
		questInfo = (CommonMessageM.CommonMessageData)data.get("content");
		TextView iTxtNpcName = (TextView) this.findViewById(R.id.i_txt_npc_name);
		iTxtNpcName.setText(questInfo.npcname);
		TextView iTxtQuesName = (TextView) this.findViewById(R.id.i_txt_quest_name);
		iTxtQuesName.setText(questInfo.title);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		RecyclableButton iBtnOk = (RecyclableButton) this.findViewById(R.id.i_btn_confirm);
		iBtnOk.setBackground(0, R.drawable.btn_quest_ok, R.drawable.btn_quest_ok, 0);

		// Clears any manager left from an earlier attach before a new one replaces it.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(context, getWindow());
		rmpManager.addSrcBitmap(R.id.time_cover, R.drawable.icn_watch);
		rmpManager.addBackgroundBitmap(R.id.i_lay_pop_quest, R.drawable.popup_quest);
		// The NPC drawable id is the base id plus npcid (npcid 3 gives ico_npc_id_500 + 3), so it
		// relies on consecutive generated ids. getResourceName throws NotFoundException if the sum
		// is not a resource. A name with "ico_npc_rect_" uses the bundled drawable; any other name
		// loads the NPC thumbnail from the local cache.
		String npcImageResouceName = this.getOwnerActivity().getResources().getResourceName(R.drawable.ico_npc_id_500 + questInfo.npcid);
		if (npcImageResouceName.contains("ico_npc_rect_")) {
			rmpManager.addSrcBitmap(R.id.i_img_npc, R.drawable.ico_npc_id_500 + questInfo.npcid);
		} else {
			ImageView iNpcImage = (ImageView) findViewById(R.id.i_img_npc);
			cacheManager.findFromLocal(context, PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(questInfo.npcid), iNpcImage, false); 
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
	}

	/**
	 * A null content gives an empty bundle without the "content" entry.
	 */
	public static Bundle makeBundle(CommonMessageM.CommonMessageData content) {
		Bundle data = new Bundle();
		if (content != null) {
			data.putSerializable("content", content);
		}
		return data;
	}	
	
	/**
	 * Adds content to an existing bundle; a null data is returned as null and nothing is added.
	 */
	public static Bundle makeBundle(Bundle data, CommonMessageM.CommonMessageData content) {
		if (data != null && content != null) {
			data.putSerializable("content", content);
		}
		return data;
	}	
	
	/**
	 * Replaces every "(COLONIAN_NAME)" with the user's nickname, so "Hi (COLONIAN_NAME)!" with
	 * nickname "Ari" becomes "Hi Ari!". The message comes back unchanged if it, the director, the
	 * profile or the nickname is null.
	 */
	public String replaceColonianName(String message) {
		String result = message;
		
		if (message == null || PocketColonyDirector.getInstance() == null || PocketColonyDirector.getInstance().getMyUserProfile() == null
				|| PocketColonyDirector.getInstance().getMyUserProfile().nickname == null)
			return result;
		
		result = message.replace("(COLONIAN_NAME)", PocketColonyDirector.getInstance().getMyUserProfile().nickname);
		return result;
	}
	
	@Override
	public void finalize() {
		DebugManager.printLog("----- AbstractQuestDialog finalize ------");
		super.finalize();
	}

	public void fitDialogSize(){
		double width = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;
		// Scale is screen width over 640. At 1080 px it is 1.6875, so the 568x764 frame becomes
		// 958x1289 after truncation.
		SCR_WIDTH = width/640d;
		
		fl = (FrameLayout) findViewById(R.id.i_lay_pop_quest);
		ViewGroup.LayoutParams flParams = fl.getLayoutParams(); 
		flParams.width = (int) ((SCR_WIDTH*568));
		flParams.height = (int) ((SCR_WIDTH*764));
		fl.setLayoutParams(flParams);
								
		iv = (ImageView)findViewById(R.id.i_img_npc);
		// These casts require the views' parents in the layout to be of the matching type; a
		// different parent throws ClassCastException.
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();		
		fllp.width = (int) (SCR_WIDTH*136);
		fllp.height = (int) (SCR_WIDTH*136);
		fllp.leftMargin = (int) (SCR_WIDTH*44);
		fllp.topMargin = (int) (SCR_WIDTH*114);
		iv.setLayoutParams(fllp);
					
		tv = (TextView) findViewById(R.id.i_txt_npc_name);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();		
		fllp.width = (int) ((SCR_WIDTH*261));
		fllp.height = (int) ((SCR_WIDTH*38));
		fllp.leftMargin = (int) ((SCR_WIDTH*212));
		fllp.topMargin = (int) ((SCR_WIDTH*116));
		tv.setLayoutParams(fllp);	
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*FONT_RATE*28));
		
		tv = (TextView) findViewById(R.id.i_txt_quest_name);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();		
		fllp.width = (int) ((SCR_WIDTH*328));
		fllp.height = (int) ((SCR_WIDTH*90));
		fllp.leftMargin = (int) ((SCR_WIDTH*194));
		fllp.topMargin = (int) ((SCR_WIDTH*165));
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*FONT_RATE*24));
		
		rl= (RelativeLayout) findViewById(R.id.lay_time);		
		fllp = (FrameLayout.LayoutParams) rl.getLayoutParams();		
		fllp.width = (int) (SCR_WIDTH*478);
		fllp.height = (int) (SCR_WIDTH*42);
		fllp.leftMargin = (int) (SCR_WIDTH*45);
		fllp.topMargin = (int) (SCR_WIDTH*263);
		rl.setLayoutParams(fllp);
		
		
		iv = (ImageView) findViewById(R.id.time_cover);
		// time_cover sits inside the RelativeLayout lay_time, so its params are RelativeLayout
		// ones, unlike the FrameLayout children above.
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int) ((SCR_WIDTH*24));
		rllp.height = (int) ((SCR_WIDTH*24));
		rllp.rightMargin = (int) (SCR_WIDTH*15);
		iv.setLayoutParams(rllp);
		
		tv = (TextView) findViewById(R.id.i_txt_time_till);		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*FONT_RATE*24));		
		
		// The description scroll view and the reward list below get the same 473x286 rectangle at
		// (48, 317).
		ScrollView sv1 = (ScrollView) findViewById(R.id.i_srroll_txt_quest_desc);		
		fllp = (FrameLayout.LayoutParams) sv1.getLayoutParams();
		fllp.width = (int) ((SCR_WIDTH*473));
		fllp.height = (int) ((SCR_WIDTH*286));
		fllp.leftMargin = (int)((SCR_WIDTH*48));
		fllp.topMargin = (int)((SCR_WIDTH*317));
		sv1.setLayoutParams(fllp);		
		// One design pixel truncates to 0 on screens narrower than 640 (480 px gives 0.75, so 0).
		int px = (int)(SCR_WIDTH*1);
		sv1.setPadding(px, px, px, px);

		
		tv = (TextView) findViewById(R.id.i_txt_quest_desc);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*FONT_RATE*24));
		tv.setPadding((int)(SCR_WIDTH*5), (int)(SCR_WIDTH*3), (int)(SCR_WIDTH*5), (int)(SCR_WIDTH*3));
		
		ListView lv = (ListView) findViewById(R.id.i_lay_rewards);
		fllp = (FrameLayout.LayoutParams) lv.getLayoutParams();
		fllp.width = (int) ((SCR_WIDTH*473));
		fllp.height = (int) ((SCR_WIDTH*286));
		fllp.leftMargin = (int)((SCR_WIDTH*48));
		fllp.topMargin = (int)((SCR_WIDTH*317));
		lv.setLayoutParams(fllp);
		// A transparent selector keeps tapped rows from being highlighted.
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setDivider(context.getResources().getDrawable(R.drawable.divider_pop_quest_line));
		lv.setDividerHeight((int) (SCR_WIDTH * 4));
		
		btn = (Button) findViewById(R.id.i_btn_confirm);		
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();		
		fllp.width = (int) (SCR_WIDTH*238);
		fllp.height = (int) (SCR_WIDTH*94);
		fllp.leftMargin = (int) (SCR_WIDTH*164);
		fllp.topMargin = (int) (SCR_WIDTH*620);
		btn.setLayoutParams(fllp);
	}
	
	/**
	 * Serves one row per reward; a null list counts as empty and getItem returns null.
	 */
	protected class QuestRewardAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private CommonMessageM.CommonMessageData.QuestReward[] rewardList;

		public QuestRewardAdapter(Context context, CommonMessageM.CommonMessageData.QuestReward[] rewardList) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.rewardList = rewardList;
		}

		@Override
		public int getCount() {
			if (rewardList == null)
				return 0;

			return rewardList.length;
		}

		@Override
		public Object getItem(int position) {
			if (rewardList == null)
				return null;

			return rewardList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only freshly inflated rows go through fitLayout; a recycled convertView was already
		 * sized.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int resourceId = 0;
			String imagePath = null;
			String desc = null;
			String value = null;

			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.itm_quest_reward, null);
				fitLayout(view);
			}

			CommonMessageM.CommonMessageData.QuestReward reward = rewardList[position];
			String rName = "";
			// rName joins item number and item type, e.g. 120 and 2 give "120_2", for the planet
			// and item image names.
			rName = "" + reward.itemNo;
			rName += "_";
			rName += "" + reward.itemType;
			
			ItemThumbView medalIcon = (ItemThumbView) view.findViewById(R.id.ivmedal);
			
			// Types F and R, P, A, M and G pick an image path. D, S and C pick a bundled icon and
			// set their own count text. Any other type leaves both unset, which shows the blank
			// thumb and "×" plus the value.
			if (reward.type.equals("F") || reward.type.equals("R")) {
				imagePath = PC_ItemFolderPolicy.objectImagePathWithName(reward.itemNo, reward.itemType);
			} else if (reward.type.equals("P")) {
				imagePath = PC_ItemFolderPolicy.planetImagePathWithName(rName);
			} else if (reward.type.equals("A")) {
				imagePath = PC_ItemFolderPolicy.itemImagePathWithName(rName);
			} else if (reward.type.equals("D")) {
				resourceId = R.drawable.ico_reward_dona;
				desc = reward.itemName;
				value = reward.value + desc;
			} else if (reward.type.equals("S")) {
				resourceId = R.drawable.ico_reward_manpuku;
				// fullness rewards show no count text
				value = "";
			} else if (reward.type.equals("M")) {
				String medalName = "" + reward.rule1;
				imagePath = PC_ItemFolderPolicy.questMedalImageWithId(medalName);
			} else if (reward.type.equals("G")) {
				imagePath = PC_ItemFolderPolicy.questGachaTicketImageWithId(reward.itemNo);
			} else if (reward.type.equals("C")) {
				resourceId = R.drawable.ico_reward_cookpt;
				value = getString(R.string.l_quset_receive_cook_point, reward.rule2);
			}

			// Uses getDisplayMetrics(null) for the scale, not the owner activity as fitDialogSize
			// does.
			double DpCalcRate = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
			
			// A recycled row always gets a new image, the blank thumb when no path was chosen,
			// instead of keeping the last row's image.
			if( imagePath != null )
			{
				cacheManager.findFromLocal(context, imagePath, medalIcon.getThumbImageView(), true, true, 0, 0);	
			}else
			{
				cacheManager.findFromLocal(context, "blank_item_thumb", medalIcon.getThumbImageView(), true, true, 0, 0);
			}
			medalIcon.setSize((int)(100*DpCalcRate), (int)(88*DpCalcRate));
			// The icon overlay shows only when no image path was chosen and a drawable was.
			// Otherwise it is reset to 0 so a recycled row drops its old icon.
			if (imagePath == null && resourceId > 0) {
				medalIcon.setResourceSize((int)(71*DpCalcRate), (int)(71*DpCalcRate));
				medalIcon.setResourceView(resourceId);
			} else {
				medalIcon.setResourceView(0);
				medalIcon.setResourceSize(0, 0);
			}

			TextView toDoText = (TextView) view.findViewById(R.id.i_txt_main_todo);
			toDoText.setText(reward.itemName);

			TextView countText = (TextView) view.findViewById(R.id.i_txt_count);
			// Without branch text the count reads "×" plus the value (3 gives "×3"). Type D shows
			// the value followed by the item name.
			countText.setText(value == null ? "×" + reward.value : value);

			return view;
		}
	}
	
	/**
	 * Sizes one reward row and writes the outer dialog's SCR_WIDTH and scratch fields on each
	 * call.
	 */
	private void fitLayout(View view) {
		double width = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;
		SCR_WIDTH = width/640d;
		
		ll = (LinearLayout) view.findViewById(R.id.i_lay_itm_quest_reward);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int)(SCR_WIDTH*100);
		ll.setLayoutParams(fllp);
		
		ItemThumbView iv = (ItemThumbView) view.findViewById(R.id.ivmedal);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.leftMargin = (int)(SCR_WIDTH*13);
		iv.setLayoutParams(lllp);
		
		tv = (TextView) view.findViewById(R.id.i_txt_main_todo);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*FONT_RATE*24));
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.leftMargin = (int)(SCR_WIDTH*23);
		tv.setLayoutParams(lllp);
		
		tv = (TextView) view.findViewById(R.id.i_txt_count);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth*FONT_RATE*24));
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.rightMargin = (int)(SCR_WIDTH*14);
		tv.setLayoutParams(lllp);
		// This scaled size replaces the one set above from the raw screen width.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH*FONT_RATE*24));
	}

}
