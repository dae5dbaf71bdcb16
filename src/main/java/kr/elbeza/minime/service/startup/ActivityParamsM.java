/*
 * Holds activity tuning values that reach callers as StartUpNoAuthM.activityparams, which
 * StartUpThread builds with JsonUtil.parseJson. It has a status limit flag and a stomach recovery
 * amount. Three nested groups hold term lengths, stomach costs per action and dona costs. Every
 * class here, the nested ones included, extends ColonyBindResultModel.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class ActivityParamsM extends ColonyBindResultModel
{
	private static final long serialVersionUID = -4545437311169484478L;
	
	public boolean act_limit_by_status;
	public int point_stomach_recovery;
	public TimeOfTerm time_of_term;
	public StomachCost stomach_cost;
	public DonaCost dona_cost;
		
	/**
	 * The first four periods are long and the last four are int, so only toilet, bath, sleep and
	 * login_bonus_term can hold values beyond the int range.
	 */
	public static class TimeOfTerm extends ColonyBindResultModel
	{
		public long toilet;
		public long bath;
		public long sleep;
    	public long login_bonus_term;
    	public int bbs_resubmit;
    	public int stomach_recovery;
    	public int stomach_auto_recover;
    	public int sleep_continual_play;
	}
	
	public static class StomachCost extends ColonyBindResultModel
	{
		public int room_toilet_to;
		public int room_toilet_mine;
		public int room_bath_to;
		public int room_bath_mine;
		public int room_sleep_to;
		public int room_sleep_mine;
		public int room_touch_to;
		public int tree_watering_to;
		public int tree_watering_mine;
		public int tree_crop_to;
		public int tree_crop_mine;
		public int plant_seed_mine;
		public int plant_crop_mine;
		public int plant_grow_power_mine;
	}
	
	public static class DonaCost extends ColonyBindResultModel
	{
		public int stomach_recovery;
		public int present_fee;
	}
}
