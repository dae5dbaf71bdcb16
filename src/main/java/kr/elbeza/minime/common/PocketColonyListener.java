/*
 * A base completion callback that applies the common result data when a request succeeds. It then
 * passes the result to the subclass and, when asked, refreshes the activity's point display on the
 * UI thread.
 */
package kr.elbeza.minime.common;

import android.app.Activity;

import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;

public abstract class PocketColonyListener implements PocketColonyCompleteListener{
	private Activity activity;
	private IAbsoluteActivity iActivity;
	private boolean process;
	
	public PocketColonyListener(Activity activity, boolean process){
		this.process = process;
		this.activity = activity;
		// The activity must implement IAbsoluteActivity, or this cast throws ClassCastException in
		// the constructor.
		this.iActivity = (IAbsoluteActivity)activity;
	}
	
	@Override
	public void onCompleteAction(JsonResultModel model) {
		Object data = model.getResultData();
		// 성공한 경우에만 처리
		if (model.isSuccess()) {
			PocketColonyDirector.getInstance().processCommonData(model);	
		}
		// Runs after processCommonData, so on success subclasses see the common data already
		// applied; it is also called on failure.
		onComplete(model,data);
		if(process){
			activity.runOnUiThread(startProcessCommonData);
		}
	}
	
	protected abstract void onComplete(JsonResultModel model, Object data);
	
    private Runnable startProcessCommonData = new Runnable() {
        @Override
        public void run() {
        	iActivity.updateUserPointUI();
        }
     };
}
