/*
 * Asks whether to use a donut bonus magic card. prepare inflates the layout, registers OK and
 * cancel, shows the card's expiry time computed from the remaining seconds, highlights "2배" in red
 * in the description, and finally calls fitLayout. fitLayout must come after setContentView, since
 * it looks up views of that layout. formatMillis and append turn a millisecond duration into an
 * H:MM:SS string.
 */
package kr.elbeza.minime.activity.dialog;

import static kr.elbeza.minime.utility.LayoutUtil.LayoutType.FRAME;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.utility.LayoutUtil;

public class DonaMagicCardDialog extends AbstractCommonDialog {

	public DonaMagicCardDialog(Context context) {
		super(context);
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		this.setContentView(R.layout.pop_dona_magic_card);
		registerButtons(R.id.i_btn_ok, R.id.i_btn_cancel);

		// Remaining card lifetime in seconds; Bundle.getLong returns 0 when the key is absent, so
		// the expiry shown is the current time.
		long remainTime = data.getLong("leftsec");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("사용기간 : MM월 dd일 HH시 mm분 까지");
		Calendar today = Calendar.getInstance();
		// Example: leftsec 3600 puts the end time one hour after now.
		long end = today.getTimeInMillis() + (remainTime *1000);
		String endTime = simpleDateFormat.format(end);
		TextView txtNotiDescTime = (TextView) this.findViewById(R.id.i_txt_noti_desc_time);
		txtNotiDescTime.setText(endTime);
		
		String descText = "지금 " + PocketColonyDirector.getInstance().getMyUserProfile().nickname + "님은 마법의 효과를\n 받아 2배의 도넛 추가 보너스\n 혜택을 받으실 수 있습니다.\n 지금 「도넛펑펑 마법카드」를\n 사용하시겠어요?";
		Spannable span1 = new SpannableString(descText);
		String findedStr = "2배";
		// Start of the first "2배", used with its length to color exactly those two characters.
		int length = descText.indexOf(findedStr);
		span1.setSpan(new ForegroundColorSpan(Color.RED), length, length+findedStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView txtNotiDesc = (TextView) this.findViewById(R.id.i_txt_noti_desc);
		txtNotiDesc.setText(span1);
		
		TextView txtNotiDesc2 = (TextView) this.findViewById(R.id.i_txt_noti_desc_2);
		txtNotiDesc2.setText("마법카드는 다른 도넛 이벤트 및\n 특전과 병행해서 사용할수 없습니다.");		
		
		fitLayout();
	}
	
	private void fitLayout() {
		// Scale factor from a 640-wide design; a 720-wide screen gives 1.125, so the 600 x 900
		// background becomes 675 x 1012.
		double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		
		// 메인 배경
		LayoutUtil.setSize(FRAME, this.findViewById(R.id.i_lay_magic_card),
				(int)(600 * ratio), 
				(int)(900 * ratio));
		
		// 설명 텍스트
		LayoutUtil.setMarginAndSize(FRAME, this.findViewById(R.id.i_txt_noti_desc), 
				0, 0, 0, 
				(int)(150 * ratio),
				(int)(545 * ratio),
				(int)(230 * ratio));
		
		// 두번째 설명 텍스트
		LayoutUtil.setMarginAndSize(FRAME, this.findViewById(R.id.i_txt_noti_desc_2),
				0,0,0,
				(int)(80 * ratio),
				(int)(345 * ratio),
				(int)(130 * ratio));		
		
		// 시간 텍스트
		LayoutUtil.setMarginAndSize(FRAME, this.findViewById(R.id.i_txt_noti_desc_time),
				0,0,0,
				(int)(360 * ratio),
				(int)(510 * ratio),
				(int)(50 * ratio));
		
		// 시간 텍스트
		LayoutUtil.setPosition(FRAME, this.findViewById(R.id.i_txt_noti_desc_time), 
				(int)(0 * ratio), 
				(int)(300 * ratio));
		
		// 취소버튼
		LayoutUtil.setMarginAndSize(FRAME, this.findViewById(R.id.i_btn_cancel),
				0,0,0,
				(int)(70 * ratio),
				(int)(90 * ratio),
				(int)(90 * ratio));
		
		// 확인
		LayoutUtil.setMarginAndSize(FRAME, this.findViewById(R.id.i_btn_ok),
				0,0,0,
				(int)(30 * ratio),
				(int)(376 * ratio),
				(int)(80 * ratio));
	}
	
	/**
	 * Hours are unpadded while minutes and seconds are padded to two digits. Example: 3,725,000 ms
	 * is 1 h, 2 min, 5 s, giving "1:02:05". A negative input is made positive and prefixed with
	 * "-".
	 */
	private String formatMillis(long millis) {
		StringBuilder sb = new StringBuilder(20);
		String sign = "";
		if (millis < 0) {
			millis = Math.abs(millis);
			sign = "-";
		}
		append(sb, sign, 0, (millis / DateUtils.HOUR_IN_MILLIS));
		append(sb, ":", 2, (millis%DateUtils.HOUR_IN_MILLIS)/DateUtils.MINUTE_IN_MILLIS);
		append(sb, ":", 2, (millis%DateUtils.MINUTE_IN_MILLIS)/DateUtils.SECOND_IN_MILLIS);
		return sb.toString();
	}
	
	private void append(StringBuilder sb, String sign, int fieldLength,
			long number) {
		sb.append(sign);

		// pad with leading zeros up to fieldLength digits
		if (fieldLength > 1) {
			// Counts down one pad slot per extra digit; number 5 with fieldLength 2 leaves pad 1
			// and gives "05", while 12 leaves pad 0. Numbers longer than the field are written in
			// full.
			int pad = fieldLength - 1;
			long rest = number;
			while (rest > 9 && pad > 0) {
				pad--;
				rest /= 10;
			}
			for (int i = 0; i < pad; i++) {
				sb.append('0');
			}
		}
		sb.append(number);
	}

}
