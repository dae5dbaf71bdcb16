/*
 * Builds the user-facing error text for a server result, starting from a default message and
 * adjusting it by the result's display type.
 */
package kr.elbeza.minime.utility;

import kr.elbeza.minime.R;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;

public class ErrorMessageUtil {
	
	public static String makeErrorMessage(JsonResultModel resultData) {
		// Uses the app's common server-error string as the default.
		return makeErrorMessage(resultData,
				ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_common_server_error));
	}
	
	public static String makeErrorMessage(JsonResultModel resultData , String errorMsg) {
		String resultMsg = errorMsg;
		if (resultData != null && resultData.disptp != null) {
			// "C" appends the code on a new line, so ecode 500 adds "\n[500]". "T" replaces the
			// text with the server message. Any other or missing type keeps the default.
			switch(resultData.disptp) {
		    	// 코드 문자열 + 일정 문자열
		        case "C": {
		        	resultMsg += "\n[" + resultData.ecode + "]";
		        }
		        	break;
		        // 텍스트멘트
		        case "T":
		        	resultMsg = resultData.message;
		    }
		}
		return resultMsg;
	}
}
