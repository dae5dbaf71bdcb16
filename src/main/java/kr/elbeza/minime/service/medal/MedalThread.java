/*
 * Runs one medal request per thread. The constructor fixes moduleName, and run compares it with
 * four route constants and calls the matching method. That method posts moduleName (plus
 * medalGroupid for the medal list) to getUrl() and binds the reply into MedalGroupM.Medalist or
 * LazyMedalInfoM. A null or unlisted moduleName sends nothing.
 */
package kr.elbeza.minime.service.medal;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class MedalThread extends PocketColonyThread {
	public static final String MODULE_ROOM_ACTION_PUSH_BELL		= "/rpc/medal/pushbell";
	public static final String MODULE_ROOM_LAST_VISITOR		= "/rpc/medal/lazymedalinfo";
	
	public static final String MODULE_MEDALV3		= "/rpc/medal/v3/medallist";
	
	public static final String MODULE_MEDAL		= "/rpc/medal/medallist";
	
	

	/**
	 * The public constructor accepts any string, but only the four constants lead to a request.
	 */
	public MedalThread(final String moduleName) {
		super();
			
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		if (MODULE_MEDALV3.equals(moduleName))  {
			medalGroupInfo();
		} else if(MODULE_MEDAL.equals(moduleName)){
			medalInfo();
			
		}else if(MODULE_ROOM_LAST_VISITOR.equals(moduleName)){
			lazymedalinfo();
			
		}else if(MODULE_ROOM_ACTION_PUSH_BELL.equals(moduleName)){
			pushbell();
			
		}
	}
	 
	
	private void medalGroupInfo() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
		
		
		super.postRpcData(
				super.getUrl(), paramsMap, MedalGroupM.Medalist.class);
		
		
		
	}
	
	private void medalInfo() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
		// medalGroupid is copied from parameter, so the caller must supply it before start. The
		// other three routes send moduleName alone.
		paramsMap.put("medalGroupid", parameter.get("medalGroupid"));
		
		
		super.postRpcData(
				super.getUrl(), paramsMap, MedalGroupM.Medalist.class);
		
		
		
	}
	private void lazymedalinfo() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
		
		
		super.postRpcData(
				super.getUrl(), paramsMap, LazyMedalInfoM.class);
		
		
	}
	
	private void pushbell() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("moduleName", moduleName);
		
		
		super.postRpcData(
				super.getUrl(), paramsMap, LazyMedalInfoM.class);
		
		
	}
}
