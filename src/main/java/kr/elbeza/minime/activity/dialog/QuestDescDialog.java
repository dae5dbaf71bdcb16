/*
 * Shows a quest description dialog whose confirm button is registered, and set as the back-button
 * reference, in the constructor. prepare fills in the quest start message and a time row that
 * shows either an end date or a no-limit label.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import kr.elbeza.minime.R;
import kr.elbeza.minime.service.common.CommonMessageM;

/**
 * 퀘스트 설명 다이얼로그
 */
public class QuestDescDialog extends AbstractQuestDialog {
	
	private CommonMessageM.CommonMessageData model;

	public QuestDescDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_quest_description);
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
	}
	
	/**
	 * @param data 다이얼로그에서 전달받는 데이터
	 */
	@Override
	public void prepare(Bundle data)
	{
		// A null Bundle returns before super.prepare, so the message and the time row are never
		// filled in.
		if(data == null)	return;
		super.prepare(data);
		model = (CommonMessageM.CommonMessageData) data.getSerializable("content");
		
		fitDialogSize();
		// The start message comes from the inherited questInfo field, not from model.
		String msg = replaceColonianName(questInfo.startMsg);
		((TextView)findViewById(R.id.i_txt_quest_desc)).setText(msg);
		
		// 퀘스트 종료시간 표기
		Long endTime = model.endtime;
		if(endTime > 0L) {
			findViewById(R.id.lay_time).setVisibility(View.VISIBLE);
			findViewById(R.id.time_cover).setVisibility(View.VISIBLE);
			findViewById(R.id.i_txt_time_till).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.i_txt_time_till)).setText(DateFormat.format(getString(R.string.f_date_till_2), endTime));
		} else {
			findViewById(R.id.lay_time).setVisibility(View.VISIBLE);
			findViewById(R.id.time_cover).setVisibility(View.VISIBLE);
			findViewById(R.id.i_txt_time_till).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.i_txt_time_till)).setText(getContext().getString(R.string.l_quest_no_limit));
		}
		
	}

}
