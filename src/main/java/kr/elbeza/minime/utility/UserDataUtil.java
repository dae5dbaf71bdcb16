/*
 * Decides whether the player's stomach value, regenerated over elapsed time, covers the cost of an
 * action. A lazily created singleton does the work. checkActionCost reads the stored stomach
 * snapshot and clock values from PocketColonyDirector, and compares the result with actionCostOf,
 * which maps action types to costs from startup parameters.
 */
package kr.elbeza.minime.utility;

import kr.elbeza.minime.activity.avatar.RoomUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.startup.ActivityParamsM;

public class UserDataUtil {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
	 * other threads.
	 */
	private volatile static UserDataUtil instance = null;

	public static UserDataUtil getInstance() {
		if (instance == null) {
			synchronized (UserDataUtil.class) {
				if (instance == null) {
					instance = new UserDataUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 경과 시간만큼 회복된 현재 stomach 값(최대값 제한)이 행동 비용 이상인지 검사한다.
	 */
	public boolean checkActionCost(RoomUIHandler.ACTION_TYPES type) {
		final StomachVo stomach = PocketColonyDirector.getInstance().getStomach();

		final long now = System.currentTimeMillis() / 1000;
		// Elapsed regeneration time is the current epoch seconds minus the regeneration base time
		// and the bound client time, plus the system time and the stored past seconds.
		long diff = now - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance()
			.getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime()
			+ stomach.getPast_second();

		// Integer division counts only whole regeneration steps. For example, stomach 10, diff 125
		// and rate 60 give 10 + 2 = 12. A rate of 0 throws ArithmeticException.
		int stomachVal = stomach.getStomach() + (int) ((diff) / stomach.getRate());

		stomachVal = stomachVal >= stomach.getStomachMax() ? stomach.getStomachMax()
			: stomachVal;

		int actionCost = actionCostOf(type);

		return stomachVal >= actionCost;
	}

	/**
	 * Action types with no case here keep cost 0, so checkActionCost passes for them whenever the
	 * computed stomach is at least 0.
	 */
	public int actionCostOf(RoomUIHandler.ACTION_TYPES type) {
		int actionCost = 0;

		final ActivityParamsM.StomachCost stomach_cost =
			PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.stomach_cost;

		switch (type) {
			case ACTION_SHOWER_OTHER: {
				actionCost = stomach_cost.room_bath_to;
				break;
			}
			case ACTION_SHOWER: {
				actionCost = stomach_cost.room_bath_mine;
				break;
			}
			case ACTION_BED: {
				actionCost = stomach_cost.room_sleep_mine;
				break;
			}
			case ACTION_BED_OTHER: {
				actionCost = stomach_cost.room_sleep_to;
				break;
			}
			case ACTION_GIVE_WATER: {
				actionCost = stomach_cost.tree_watering_mine;
				break;
			}
			case ACTION_GIVE_WATER_OTEHR: {
				actionCost = stomach_cost.tree_watering_to;
				break;
			}
			case ACTION_TOILET: {
				actionCost = stomach_cost.room_toilet_mine;
				break;
			}
			case ACTION_TOILET_OTHER: {
				actionCost = stomach_cost.room_toilet_to;
				break;
			}
			case ACTION_TOUCH: {
				actionCost = stomach_cost.room_touch_to;
				break;
			}
			case ACTION_PLANT_SEED: {
				actionCost = stomach_cost.plant_seed_mine;
				break;
			}
			case ACTION_CROP_PLANT: {
				actionCost = stomach_cost.plant_crop_mine;
				break;
			}
			case ACTION_CROP_TREE: {
				actionCost = stomach_cost.tree_crop_mine;
				break;
			}
			case ACTION_CROP_TREE_OTHER: {
				actionCost = stomach_cost.tree_crop_to;
				break;
			}
			case ACTION_POWER: {
				actionCost = stomach_cost.plant_grow_power_mine;
				break;
			}
		}

		return actionCost;
	}
}
