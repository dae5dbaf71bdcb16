/*
 * Runs one info request per thread. The constructor fixes moduleName to one of the three route
 * constants, and run picks the matching private method. That method posts a map holding only
 * moduleName to getUrl() and binds the reply into the given model class. Because each comparison
 * puts the constant first, a null or unknown moduleName sends nothing and does not throw.
 */
package kr.elbeza.minime.service.info;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.common.BadgeM;

public class InfoThread extends PocketColonyThread {
	public static final String MODULE_INFO_INFO_LIST	= "/rpc/info/info/list";
	public static final String MODULE_INFO_FAQ_LIST		= "/rpc/info/faq/list";
	public static final String MODULE_INFO_SHOPINFO		= "/rpc/info/shopinfo";
	
	/**
	 * moduleName must be set here before start, since run reads it on the new thread to choose the
	 * request.
	 */
	public InfoThread(final String moduleName) {
		super();
			
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		if (MODULE_INFO_INFO_LIST.equals(moduleName))  {
			infoList();
		} else if (MODULE_INFO_FAQ_LIST.equals(moduleName)) {
			faqList();
		} else if (MODULE_INFO_SHOPINFO.equals(moduleName)) {
			shopInfo();
		}
	}
	
	/**
	 * 뱃지 안데이트	
	 */
	private void badge() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
	
		super.postRpcData(super.getUrl(), paramsMap, BadgeM.class);
	}
	
	private void infoList() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
		
		super.postRpcData(super.getUrl(), paramsMap, InfoM.InfoList.class);
	}
	
	private void faqList() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
	
		super.postRpcData(super.getUrl(), paramsMap, InfoM.FaqList.class);	
	}
	
	private void shopInfo() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
	
		super.postRpcData(super.getUrl(), paramsMap, BadgeM.class);		
	}
}
