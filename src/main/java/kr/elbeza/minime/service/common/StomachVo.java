/*
 * Carries a stomach reading as a mutable bean on top of whatever ColonyBindResultModel holds. It
 * stores the current value, the maximum, a rate, elapsed recovery seconds, an increment and a
 * regeneration base time, plus three display flags. Setters store values and getters return them
 * unchanged, and no method relates the fields. Keeping stomach within stomachMax, or past_second
 * consistent with regenerateBaseTime, is left to the code that fills the bean.
 */
package kr.elbeza.minime.service.common;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class StomachVo extends ColonyBindResultModel {

    /**
     * Java serialization reads this value, and changing it makes instances written earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8955700215419863090L;
    
    private int stomachMax;
    private long past_second;	// 회복되는데 지나간 시간(초)
    private int rate;
    private int stomach;
    private int incAmount;
    private long regenerateBaseTime;
    
    private boolean isElbezaAd = false;
    /**
     * This field starts as "HP", unlike UserInfoVo, whose pocketTvAdType starts empty, so an unset
     * StomachVo never reports an empty type.
     */
    private String pocketTvAdType = "HP";
    private boolean isPocketTvShow = false;
    
    public void setIsElbezaAd(boolean isElbezaAd) {
    	this.isElbezaAd = isElbezaAd;
    }
    
    /**
     * Because the getter is named getIsElbezaAd, JavaBeans introspection exposes the property as
     * "isElbezaAd", not "elbezaAd". The same applies to getIsPocketTvShow.
     */
    public boolean getIsElbezaAd() {
    	return isElbezaAd;
    }
    
    public void setPocketTvAdType(String pocketTvAdType)
    {
    	this.pocketTvAdType = pocketTvAdType;
    }
    
    public String getPocketTvAdType()
    {
    	return pocketTvAdType;
    }
    
    public void setIsPocketTvShow(boolean isPocketTvShow)
    {
    	this.isPocketTvShow = isPocketTvShow;
    }
    
    public boolean getIsPocketTvShow()
    {
    	return isPocketTvShow;
    }
    
	public int getStomachMax() {
		return stomachMax;
	}
	public void setStomachMax(int stomachMax) {
		this.stomachMax = stomachMax;
	}
	/**
	 * Bean introspection names this property "past_second", keeping the underscore.
	 */
	public long getPast_second() {
		return past_second;
	}
	public void setPast_second(long past_second) {
		this.past_second = past_second;
	}
	public int getRate() {
		return rate;
	}
	public void setRate(int rate) {
		this.rate = rate;
	}
	public int getStomach() {
		return stomach;
	}
	public void setStomach(int stomach) {
		this.stomach = stomach;
	}

	/**
	 * @return the regenerateBaseTime
	 */
	public long getRegenerateBaseTime() {
		return regenerateBaseTime;
	}

	/**
	 * @param regenerateBaseTime the regenerateBaseTime to set
	 */
	public void setRegenerateBaseTime(long regenerateBaseTime) {
		this.regenerateBaseTime = regenerateBaseTime;
	}

	/**
	 * @param incAmount the incAmount to set
	 */
	public void setIncAmount(int incAmount) {
		this.incAmount = incAmount;
	}

	/**
	 * @return the incAmount
	 */
	public int getIncAmount() {
		return incAmount;
	}

}
