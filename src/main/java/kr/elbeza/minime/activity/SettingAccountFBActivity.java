/*
 * Sets up a settings screen from its layout resource, asks for portrait orientation, then sizes
 * its header, title image, close and back buttons and connect button in proportion to the screen
 * width. All sizing runs once, from onCreate, after setContentView, because the views must exist
 * before they can be found and resized.
 */
package kr.elbeza.minime.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.setting.SettingM;

public class SettingAccountFBActivity extends AbstractActivity {

	public static final int MAIL_ACCOUNT_COMPLETE = 110;
	private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "email", "read_friendlists", "user_friends");
	private SettingM msetting;
	public static final String ACCOUNT_DATA = "ACCOUNT_DATA";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_setting_account_fb);

		// An exception from the orientation request is caught and dropped, so layout sizing still
		// runs.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}catch (Exception e){
		}
		
		fitLayout();
	}

	/**
	 * Each size is the screen width times a fixed fraction, cast to int, which truncates; for a
	 * 720-pixel-wide screen the header becomes 137 (720 × 0.1906 = 137.23) and the title image 393
	 * × 76. The casts to LinearLayout or FrameLayout params throw ClassCastException unless each
	 * view's parent in the layout resource is of that type.
	 */
	public void fitLayout(){

		int i_res_width = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout i_lay_common_agremment_header_plus = (FrameLayout) findViewById(R.id.i_lay_common_list_header_plus);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) i_lay_common_agremment_header_plus.getLayoutParams();
		lp.height = (int) (i_res_width * 0.1906);
		i_lay_common_agremment_header_plus.setLayoutParams(lp);

		ImageView i_img_title =(ImageView)findViewById(R.id.i_img_title);
		FrameLayout.LayoutParams lp_t_img = (FrameLayout.LayoutParams) i_img_title.getLayoutParams();
		lp_t_img.width = (int) (i_res_width * 0.5469);
		lp_t_img.height = (int) (i_res_width * 0.1063);
		lp_t_img.setMargins(0,(int) (i_res_width * 0.0078),0,0);
		i_img_title.setLayoutParams(lp_t_img);

		Button i_btn_close_all =(Button)findViewById(R.id.i_btn_close_all);
		FrameLayout.LayoutParams lp_btn_close_all = (FrameLayout.LayoutParams) i_btn_close_all.getLayoutParams();
		lp_btn_close_all.width = (int) (i_res_width * 0.1125);
		lp_btn_close_all.height = (int) (i_res_width * 0.1219);
		// The close and back buttons get the same top and right margins, 11 and 21 on a 720-pixel
		// screen.
		lp_btn_close_all.setMargins(0,(int) (i_res_width * 0.0156),(int) (i_res_width * 0.0297),0);
		i_btn_close_all.setLayoutParams(lp_btn_close_all);

		Button i_btn_back =(Button)findViewById(R.id.i_btn_back);
		FrameLayout.LayoutParams lp_btn_back = (FrameLayout.LayoutParams) i_btn_back.getLayoutParams();
		lp_btn_back.width = (int) (i_res_width * 0.1093);
		lp_btn_back.height = (int) (i_res_width * 0.1156);
		lp_btn_back.setMargins(0,(int) (i_res_width * 0.0156),(int) (i_res_width * 0.0297),0);
		i_btn_back.setLayoutParams(lp_btn_back);

		Button i_connect_fb =(Button)findViewById(R.id.i_connect_fb);
		LinearLayout.LayoutParams lp_i_connect_fb = (LinearLayout.LayoutParams) i_connect_fb.getLayoutParams();
		// The connect button spans 60% of the screen width, 432 × 117 on a 720-pixel screen.
		lp_i_connect_fb.width = (int) ( i_res_width * 0.6 );
		lp_i_connect_fb.height = (int) ( i_res_width * 0.1625 );
		i_connect_fb.setLayoutParams(lp_i_connect_fb);

	}


}
