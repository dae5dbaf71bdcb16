/*
 * Runs one food RPC on its own thread: run compares moduleName with the path constants and calls
 * the matching builder, which copies the caller's parameters into a request map and posts it. The
 * listing and detail calls bind FoodM models, and eating posts without one. Buying is reached only
 * through the static shopBuy, because its path constant is private. It posts to the secure bill
 * URL and then passes the result to the listener itself.
 */
package kr.elbeza.minime.service.food;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class FoodThread extends PocketColonyThread{

	private static final String MODULE_FOOD_BUY = "/rpc/food/shop/buy";
	public static final String MODULE_INGREDIENT_LIST = "/rpc/food/ingredient/list";
	public static final String MODULE_INGREDIENT_DETAIL = "/rpc/food/ingredient/detail";
	public static final String MODULE_FOOD_DISH_LIST = "/rpc/food/dish/list";
	public static final String MODULE_FOOD_EAT = "/rpc/food/eat";
	
	/**
	 * The only way to reach the private buy path from outside the class; itemnolist is passed on
	 * as given.
	 */
	public static void shopBuy(final List<Integer> itemnolist, final PocketColonyCompleteListener completeListener){
		FoodThread thread = new FoodThread(MODULE_FOOD_BUY, completeListener);
		thread.addParam("itemnolist", itemnolist);
		thread.start();
	}
	
	private FoodThread(String moduleName, PocketColonyCompleteListener completeListener) {
		super();
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	/**
	 * Delegates with a null listener, so buyfood's listener call would be skipped for a thread
	 * built this way.
	 */
	public FoodThread(final String moduleName) {
		this(moduleName, null);
	}

	@Override
	public void run() {
		DebugManager.printLog("------------ run -----------");
		// A moduleName that matches none of the branches, null included, falls through, and no
		// request is sent.
		if(MODULE_INGREDIENT_LIST.equals(moduleName)){
			ingredientList();
		}
		else if(MODULE_INGREDIENT_DETAIL.equals(moduleName)){
			ingredientDetail();
		}
		else if(MODULE_FOOD_DISH_LIST.equals(moduleName)){
			dishList();
		}
		else if(MODULE_FOOD_EAT.equals(moduleName)){
			eatfood();
		}
		else if(MODULE_FOOD_BUY.equals(moduleName)){
			buyfood();
		}
		
	}

	private void ingredientList() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		data.put("ordertype", parameter.get("ordertype"));
		data.put("order", parameter.get("order"));
		data.put("rowcnt", parameter.get("rowcnt"));
		data.put("rowno", parameter.get("rowno"));
		
		super.postRpcData(super.getUrl(), data,FoodM.IngredientPublicList.class);
	}
	
	private void ingredientDetail() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		data.put("itemno", parameter.get("itemno"));
		
		super.postRpcData(super.getUrl(), data,FoodM.IngredientInfo.class);
	}

	private void dishList() {
		DebugManager.printLog("----------- dishList ------------");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		data.put("ordertype", parameter.get("ordertype"));
		data.put("order", parameter.get("order"));
		data.put("rowcnt", parameter.get("rowcnt"));
		data.put("rowno", parameter.get("rowno"));
		
		super.postRpcData(super.getUrl(), data,FoodM.DishPublicList.class);
	}
	
	private void eatfood() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		data.put("itemno", parameter.get("itemno"));
		data.put("count", parameter.get("count"));
		
		super.postRpcData(super.getUrl(), data);
	}
	
	private void buyfood() {
		
		// Starts from getCommandMap and wraps the map with makeParameters, unlike the other
		// builders, which post a bare map.
		Map<String, Object> params = getCommandMap();
		
		params.put("itemnolist", parameter.get("itemnolist"));

		// The model is handed to postRpcData and then to the listener within the same run, so the
		// listener receives it only after the post returns.
		JsonResultModel resultModel = new JsonResultModel<>();

		super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

		// The null check covers threads built through the public constructor, which passes no
		// listener.
		if (completeListener != null) {
			completeListener.onCompleteAction(resultModel);
		}
	}
	
}
