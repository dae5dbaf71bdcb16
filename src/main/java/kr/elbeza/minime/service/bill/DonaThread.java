/*
 * Fetches one page of dona history on a worker thread. The module path given to the constructor is
 * sent together with the rowno, rowcnt and freerowno values from the parameter map, and the
 * reply's resultData is decoded into DonaM.DonaList for the listener.
 */
package kr.elbeza.minime.service.bill;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class DonaThread extends PocketColonyThread 
{
	public static final String MODULE_DONA_GET = "/rpc/bill/dona/saveddonahistory";
	public static final String MODULE_DONA_SPEND = "/rpc/bill/dona/spentdonahistory";
	public static final String MODULE_DONA_OTHER = "/rpc/bill/inapp/history";
	
	/**
	 * Shadows the superclass listener. setCompleteListener below writes this field, so getDonaHis
	 * only notifies a listener registered through that override.
	 */
	private PocketColonyCompleteListener completeListener;
	
	public DonaThread(String moduleName)
	{
		this.moduleName = moduleName;
	}
	
	@Override
	public void run()
	{
		// All three history modules take this one path, and only the moduleName sent with the
		// request differs.
		getDonaHis();
	}
	
	private void getDonaHis()
	{
		Map params = new HashMap();
		params.put("moduleName", moduleName);
		params.put("rowno", parameter.get("rowno"));
		params.put("rowcnt", parameter.get("rowcnt"));
		params.put("freerowno", parameter.get("freerowno"));
		
		JsonResultModel resultModel = new JsonResultModel<DonaM.DonaList>();
		JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);
		
		DonaM.DonaList resultData = null;
		if(resultModel.isSuccess())
		{
			try 
			{
				resultData = (DonaM.DonaList)JsonUtil.parseJson(response.getString("resultData"),
						DonaM.DonaList.class);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		if(completeListener != null)
		{
			resultModel.setResultData(resultData);
			completeListener.onCompleteAction(resultModel);
		}
	}

	// set 함수.
	@Override
	public void setCompleteListener(PocketColonyCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
}
