/*
 * Runs one startup network request per thread instance, chosen by the module name given to the
 * constructor. The request is a maintenance check, the no-auth or auth startup info call, or the
 * resource download list. Each handler builds its parameters, fetches or posts, and parses the
 * result into its model. It then hands a JsonResultModel to completeListener if one is set. A
 * failed call or a failed parse delivers a null model. moduleName, parameter and completeListener
 * are inherited from PocketColonyThread.
 */
package kr.elbeza.minime.service.startup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.content.Context;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.HttpUtils;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

import org.json.JSONObject;

public class StartUpThread extends PocketColonyThread
{
	/**
	 * Module names double as URL paths. The maintenance path is appended to the MTNC_HOST string
	 * and the no-auth path to STARTUP_HOST, while the auth and download list calls post to
	 * super.getUrl() instead.
	 */
	public static final String MODULE_STARTUP_CHECK_MAINTENANCE = "/maintenance.android.txt";
	public static final String MODULE_STARTUP_NOAUTH_INFO = "/rpc/startup/noauth/info";
	public static final String MODULE_STARTUP_AUTH_INFO = "/rpc/startup/auth/info";
	public static final String MODULE_STARTUP_DOWNLOAD_LIST = "/rpc/startup/etc/downloadlist";

	/**
	 * Stores the module name that run uses to pick a handler. A name that matches none of the four
	 * constants makes run do nothing.
	 */
	public StartUpThread(String moduleName)
	{
		super();
		
		this.moduleName = moduleName;
	}
	
	@Override
	public void run()
	{
		if (MODULE_STARTUP_CHECK_MAINTENANCE.equals(moduleName))
		{
			checkMaintenace();
		}
		else if (MODULE_STARTUP_NOAUTH_INFO.equals(moduleName))
		{
			startUpNoAuthInfo();
		}
		else if (MODULE_STARTUP_AUTH_INFO.equals(moduleName))
		{
			startUpAuthInfo();
		}
		else if (MODULE_STARTUP_DOWNLOAD_LIST.equals(moduleName))
		{
			downloadList();
		}
	}
	
	/**
	 * Runs only the maintenance check, directly on the calling thread. For any other module name
	 * it does nothing.
	 */
	public void process()
	{
		if (MODULE_STARTUP_CHECK_MAINTENANCE.equals(moduleName))
		{
			checkMaintenace();
		}
	}
	
	/**
	 * Fetches the maintenance text with HttpUtils.getData and parses it as JSON into MaintenanceM.
	 * It checks no success flag, so the listener gets either the parsed model or null after a
	 * parse exception.
	 */
	private void checkMaintenace()
	{
		Context context = ServiceLocator.getInstance().getApplication().getApplicationContext();
		String host = context.getResources().getString(R.string.MTNC_HOST);
		String url = "http://" + host + MODULE_STARTUP_CHECK_MAINTENANCE;
		String data = HttpUtils.getData(url);
		
		MaintenanceM model = null;
		JsonResultModel<MaintenanceM> jsonResultModel = new JsonResultModel<MaintenanceM>();
		
		try
		{
			model = (MaintenanceM) JsonUtil.parseJson(data, MaintenanceM.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (completeListener != null)
		{
			jsonResultModel.setResultData(model);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}
	
	/**
	 * Posts the unauthenticated startup request with the module name, the resource id as svnno,
	 * the device language and the ucid. The map passes through makeParametersNoAuth before the
	 * post.
	 */
	private void startUpNoAuthInfo()
	{
		Context context = ServiceLocator.getInstance().getApplication().getApplicationContext();
		String host = context.getResources().getString(R.string.STARTUP_HOST);
		String url = "http://" + host + MODULE_STARTUP_NOAUTH_INFO;
		
		// Gives the ISO language code of the current default locale, such as en or ko, not the
		// full locale tag.
		String lang = Locale.getDefault().getLanguage();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("svnno", CommonServiceLocator.getInstance().getRscId());
		map.put("lang", lang);
		map.put("ucid", CommonServiceLocator.getInstance().getUcid());
		
		Map params = super.makeParametersNoAuth(map);
		
		StartUpNoAuthM model = null;
		JsonResultModel<StartUpNoAuthM> jsonResultModel = new JsonResultModel<StartUpNoAuthM>();
		
		// jsonResultModel is passed in so that postRpcData can set its success flag. That flag
		// decides whether resultData is parsed below.
		JSONObject jsonData = postRpcData(url, params, jsonResultModel);
		
		if (jsonResultModel.success)
		{
			try
			{
				// If resultData is missing, getString throws JSONException, which is caught and
				// leaves model null.
				model = (StartUpNoAuthM) JsonUtil.parseJson(jsonData.getString("resultData"), StartUpNoAuthM.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The listener is called whether or not the request succeeded, so it has to check success
		// or a null result itself.
		if (completeListener != null)
		{
			jsonResultModel.setResultData(model);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}
	
	/**
	 * Posts the authenticated startup request with the module name and the deviceToken from
	 * parameter. It uses makeParameters rather than the no-auth variant, and takes its URL from
	 * getUrl().
	 */
	private void startUpAuthInfo()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		DebugManager.printLog("TESTTEST ..... Token", " Parameter Token = " + parameter.get("deviceToken"));
		map.put("deviceToken", parameter.get("deviceToken"));
		
		Map params = super.makeParameters(map);
		
		StartUpAuthM model = null;
		JsonResultModel<StartUpAuthM> jsonResultModel = new JsonResultModel<StartUpAuthM>();
		
		// The success flag set by postRpcData is read below both for parsing and for the
		// preference seeding.
		JSONObject jsonData = postRpcData(super.getUrl(), params, jsonResultModel);
		
		if (jsonResultModel.success)
		{
			try
			{
				model = (StartUpAuthM) JsonUtil.parseJson(jsonData.getString("resultData"), StartUpAuthM.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Seed the local notification preferences from the server settings only once
		if (jsonResultModel.success && null != model && null != model.notiSettings)
		{
			// p07 feeds the colonian info flag and p13 the galaxy tree flag. Because each key is
			// written only when it is absent, a later startup leaves a stored value untouched.
			if (!ResourcesUtil.isContainPreference("pk_notification_colonian_info_flag"))
				ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", model.notiSettings.p07);
			if (!ResourcesUtil.isContainPreference("pk_notification_galaxy_tree_flag"))
				ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", model.notiSettings.p13);
		}
		
		if (completeListener != null)
		{
			jsonResultModel.setResultData(model);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}
	
	/**
	 * Posts the download list request. svnno, lang and mid come from parameter when present.
	 * Otherwise they fall back to the resource id, the DOWNLOAD_LANG string and 0.
	 */
	private void downloadList()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		Object svnno = parameter.get("svnno");
		Object lang = parameter.get("lang");
		Object mid = parameter.get("mid");
		Context context = ServiceLocator.getInstance().getApplication().getApplicationContext();
		String default_lang = context.getResources().getString(R.string.DOWNLOAD_LANG);
		// For example, if parameter holds only lang, the map gets the resource id as svnno, that
		// lang, and mid 0.
		map.put("svnno", null == svnno ? Integer.valueOf(CommonServiceLocator.getInstance().getRscId()) : svnno);
		map.put("lang", null == lang ? default_lang : lang);
		map.put("mid", null == mid ? Integer.valueOf(0) : mid);
		
		// Unlike the auth handler, this call goes through the no-auth parameter builder even
		// though it posts to getUrl().
		Map params = super.makeParametersNoAuth(map);
		
		DownloadListM model = null;
		JsonResultModel<DownloadListM> jsonResultModel = new JsonResultModel<DownloadListM>();
		
		JSONObject jsonData = postRpcData(super.getUrl(), params, jsonResultModel);
		
		if (jsonResultModel.success)
		{
			try
			{
				model = (DownloadListM) JsonUtil.parseJson(jsonData.getString("resultData"), DownloadListM.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (completeListener != null)
		{
			jsonResultModel.setResultData(model);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}
}
