/*
 * Runs one plant RPC on its own thread. The constructor stores the module path, and run() compares
 * it with the five constants to pick a private method. That method copies selected keys from the
 * inherited parameter map into a fresh command map and posts it with getUrl() and the matching
 * PlantM result class. The parameter map must hold the needed keys before the thread runs.
 */
package kr.elbeza.minime.service.plant;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class PlantThread extends PocketColonyThread {
	public static final String MODULE_PLANT_SET_INFO = "/rpc/plant/settingInfo";
	public static final String MODULE_PLANT_PLANTING = "/rpc/plant/planting";
	public static final String MODULE_PLANT_GROWPOWER = "/rpc/plant/growpower";
	public static final String MODULE_PLANT_CROP = "/rpc/plant/doCrop";
	public static final String MODULE_PLANT_DELETE = "/rpc/plant/remove";
	
	/**
	 * The module name serves twice: run() uses it to pick the call, and it is sent as the
	 * "moduleName" command.
	 */
	public PlantThread(String moduleName) {
		this.moduleName = moduleName;
	}
	
	@Override
	public void run() {
		// equals is called on the constant, so a null or unknown moduleName matches no branch and
		// run() returns without posting.
		if(MODULE_PLANT_SET_INFO.equals(moduleName)) {
			plantInfo();
		} else if(MODULE_PLANT_PLANTING.equals(moduleName)) {
			planting();
		} else if(MODULE_PLANT_GROWPOWER.equals(moduleName)) {
			growpower();
		} else if(MODULE_PLANT_CROP.equals(moduleName)) {
			crop();
		} else if(MODULE_PLANT_DELETE.equals(moduleName)) {
			delete();
		}
	}
	private void plantInfo() {
		Map<String, Object> commands = new HashMap<String, Object>();
		commands.put("moduleName", moduleName);
		// HashMap accepts null values, so a missing "ownermid" is sent as a null entry rather than
		// failing here.
		commands.put("ownermid", parameter.get("ownermid"));
		
		super.postRpcData(super.getUrl(), commands, PlantM.class);
	}
	
	private void planting() {
		Map<String, Object> commands = new HashMap<String, Object>();
		commands.put("moduleName", moduleName);
		// Planting needs the item number and the three grid coordinates, e.g. itemno 5 at (2, 3,
		// 0).
		commands.put("itemno", parameter.get("itemno"));
		commands.put("gridx", parameter.get("gridx"));
		commands.put("gridy", parameter.get("gridy"));
		commands.put("gridz", parameter.get("gridz"));
		
		super.postRpcData(super.getUrl(), commands, PlantM.Planting.class);
	}
	
	private void growpower() {
		Map<String, Object> commands = new HashMap<String, Object>();
		commands.put("moduleName", moduleName);
		commands.put("itemno", parameter.get("itemno"));
		// growpower and crop send the same keys, itemno and seq; they differ only in path and
		// result class.
		commands.put("seq", parameter.get("seq"));
		
		super.postRpcData(super.getUrl(), commands, PlantM.Growpower.class);
	}
	
	private void crop() {
		Map<String, Object> commands = new HashMap<String, Object>();
		commands.put("moduleName", moduleName);
		commands.put("itemno", parameter.get("itemno"));
		commands.put("seq", parameter.get("seq"));
		
		super.postRpcData(super.getUrl(), commands, PlantM.Crop.class);
	}
	
	private void delete() {
		Map<String, Object> commands = new HashMap<String, Object>();
		commands.put("moduleName", moduleName);
		// Removal sends only seq and binds the response to plain PlantM, the same class as
		// settingInfo.
		commands.put("seq", parameter.get("seq"));
		
		super.postRpcData(super.getUrl(), commands, PlantM.class);
	}
}
