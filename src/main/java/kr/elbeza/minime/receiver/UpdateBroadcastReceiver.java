/*
 * After this app's own package is replaced by an update, compares the UCID held by
 * CommonServiceLocator with NG_UCID and rebinds it on a match.
 */
package kr.elbeza.minime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.elbeza.minime.common.util.CommonServiceLocator;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
	
	private final String tag = UpdateBroadcastReceiver.class.getSimpleName();

	private final String NG_UCID = "JqejPFRrNSRKIJ2wD2xUpw47vjcgbE0PUPacG2hEXIU=";

	@Override
	public void onReceive(Context context, Intent intent) {
		
	    if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
	    	// 이 코드로 인해 Exception이 발생되어서는 안된다.
	    	try {
		        if(NG_UCID.equals(CommonServiceLocator.getInstance().getUcid())) {
		        	CommonServiceLocator.getInstance().rebindUcid();
		        }	    		
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
		}
	}
    
}
