/*
 * Holds static helpers: an empty-string test and a way to save SharedPreferences edits that
 * prefers apply, found by reflection, and falls back to commit.
 */
package kr.elbeza.minime.common.util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class CommonUtil {
	private static String tag = CommonUtil.class.getSimpleName();
	
	public static boolean isEmptyString(final String value) {
		return (null == value || value.length() == 0) ? true : false;
	}
	
	/**
	 * apply가 있으면 reflection으로 호출하고, 없으면 commit을 사용한다.
	 * @param editor
	 */
	public static void preferenceCommit(final SharedPreferences.Editor editor) {
		Method commitMethod = null;
		if(null != editor) {
			try {
				// Looking apply up at run time keeps this working where the editor lacks it; a
				// NoSuchMethodException leaves commitMethod null and selects commit below.
				commitMethod = editor.getClass().getMethod("apply");
			}
			catch(NoSuchMethodException noe) {
			}
		}
		
		if(null != commitMethod) {
			try{
				commitMethod.invoke(editor);
			}
			catch(Exception e){}
		}
		else {
			editor.commit();
		}
	}
}
