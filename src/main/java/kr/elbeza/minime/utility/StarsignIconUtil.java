/*
 * Maps a star sign number from 0 to 12 to one of thirteen small constellation drawables. Any other
 * number gives 0.
 */
package kr.elbeza.minime.utility;

import kr.elbeza.minime.R;

public class StarsignIconUtil {
	public static int getStarsignSIcon(int sign) {
		if ( sign == 0 ) return R.drawable.ico_const_small_00;
		if ( sign == 1 ) return R.drawable.ico_const_small_01;
		if ( sign == 2 ) return R.drawable.ico_const_small_02;
		if ( sign == 3 ) return R.drawable.ico_const_small_03;
		if ( sign == 4 ) return R.drawable.ico_const_small_04;
		if ( sign == 5 ) return R.drawable.ico_const_small_05;
		if ( sign == 6 ) return R.drawable.ico_const_small_06;
		if ( sign == 7 ) return R.drawable.ico_const_small_07;
		if ( sign == 8 ) return R.drawable.ico_const_small_08;
		if ( sign == 9 ) return R.drawable.ico_const_small_09;
		if (  sign == 10 ) return R.drawable.ico_const_small_10;
		if (  sign == 11 ) return R.drawable.ico_const_small_11;
		if (  sign == 12 ) return R.drawable.ico_const_small_12;

		// 0 is never a valid Android resource id, so callers can use it to detect an unknown sign.
		return 0;
	}
}
