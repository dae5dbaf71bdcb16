/*
 * Shows a quest-complete dialog in two stages: first the completion message under a clear title,
 * then, if the quest has rewards, a reward list. The layout is inflated in the constructor.
 * prepare reads a CommonMessageData from "content", computes the scale factor, hides the time row
 * and fills in the message. When rewards exist, the first press of the confirm button calls
 * showReward to swap the message for the list, and only after that is the button handed to the
 * base class.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 * 퀘스트완료 다이얼로그
 */
public class QuestCompleteDialog extends AbstractQuestDialog {
	boolean rewardmode = false;
	/**
	 * Kept as a field because showReward reuses it after prepare. Until prepare runs it is 0,
	 * which would give every view a size of zero.
	 */
	private double SCR_WIDTH = 0;
	private CommonMessageM.CommonMessageData model;
	
	public QuestCompleteDialog(Context context) {
		super(context);
		DebugManager.printLog("------------ QuestCompleteDialog -----------");
		setContentView(R.layout.pop_quest_description);
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		DebugManager.printLog("------------ QuestCompleteDialog prepare -----------");
		// There is no null check here, so prepare expects a Bundle holding a CommonMessageData
		// under "content".
		model = (CommonMessageM.CommonMessageData) data.getSerializable("content");
		
		SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth / 640.0;
		
		DebugManager.printObject(model, new String[]{"---- model ----"});
		fitDialogSize();

		findViewById(R.id.lay_time).setVisibility(View.GONE);
		
		// quest complete 타이틀 미션완료
		ImageView questtitle = (ImageView) findViewById(R.id.status_pic);
		questtitle.setVisibility(View.VISIBLE);
		// With the factor 1.125 from a 720-wide screen, the clear title sits at 148,281 and is
		// 335x72.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, questtitle, 
				(int)(SCR_WIDTH*132), (int)(SCR_WIDTH* 250), (int)(SCR_WIDTH * 298), (int)(SCR_WIDTH * 64));
		questtitle.setBackgroundResource(R.drawable.title_quest_clear);
		
		// 미션 설명(보상 스크롤)
		FrameLayout layrewards = (FrameLayout) findViewById(R.id.i_srroll_txt_quest_desc);
		layrewards.setVisibility(View.VISIBLE);
		
		ListView listview = (ListView) findViewById(R.id.i_lay_rewards);
		// The reward list stays hidden until showReward replaces the message with it.
		listview.setVisibility(View.GONE);
		
		
		String completemsg = replaceColonianName(model.completeMsg);
		((TextView)findViewById(R.id.i_txt_quest_desc)).setText(completemsg);
		// 미션 status 버튼(확인)
		Button button = (Button) findViewById(R.id.i_btn_confirm);
		// A null or empty reward array makes confirm act at once through the base class. Otherwise
		// the custom listener shows the rewards first and only then registers the button and the
		// back key reference.
		if(model.rewardList==null || model.rewardList.length <= 0 ) {
			registerButtons(R.id.i_btn_confirm);
			setBackbuttonRefButton(R.id.i_btn_confirm);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReward();
					registerButtons(R.id.i_btn_confirm);
					setBackbuttonRefButton(R.id.i_btn_confirm);
				}
			});
		}
	}
	
	/**
	 * 보상버튼을 클릭시 보상리스트 보여주기 (버튼=>리스트)
	 */
	private void showReward() {
		DebugManager.printLog("------------ QuestCompleteDialog showReward -----------");
		ImageView questtitle = (ImageView) findViewById(R.id.status_pic);
		questtitle.setVisibility(View.VISIBLE);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, questtitle, 
				(int)(SCR_WIDTH*189), (int)(SCR_WIDTH* 266), (int)(SCR_WIDTH * 166), (int)(SCR_WIDTH * 34));
		questtitle.setBackgroundResource(R.drawable.title_quest_gohobi);
		
		FrameLayout layrewards = (FrameLayout) findViewById(R.id.i_srroll_txt_quest_desc);
		layrewards.setVisibility(View.GONE);
		
		ListView listview = (ListView) findViewById(R.id.i_lay_rewards);
		
		// A new adapter is built from model.rewardList on every call, replacing any earlier one.
		listview.setAdapter(new QuestRewardAdapter(getContext(), model.rewardList));
		listview.setVisibility(View.VISIBLE);
	}

	
}
