/*
 * Holds a user's profile summary as a mutable bean layered on ColonyBindResultModel. It stores the
 * nickname, star sign id, cook and VIP points with the VIP expiry time, and the style grade, plus
 * counters and flags for ad display and an event badge. Each getter returns exactly what its
 * setter last stored, with no validation and no derived values.
 */
package kr.elbeza.minime.service.common;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class UserInfoVo extends ColonyBindResultModel {

    private static final long serialVersionUID = -8672802568651648886L;

    private String nickname;
    private int starSignid;
    private int cookPoint;
    private int vipPoint;
    /**
     * This field is a long, unlike the int point fields, so it can hold values beyond the int
     * range.
     */
    private long vipPointExtinctTime;
	private int showCount = 0;
	private boolean isElbezaAd = false;
	private int unitCount = 0;
	/**
	 * This field defaults to an empty string, whereas StomachVo defaults the same field to "HP";
	 * nickname, by contrast, stays null until set.
	 */
	private String pocketTvAdType = "";
	private boolean isPocketTvShow = false;
	private boolean isEventBadge = false;
	private int styleGradeNo;
	
	public void setShowCount(int showCount)
	{
		this.showCount = showCount;
	}
	
	public void setIsElbezaAd(boolean isElbezaAd)
	{
		this.isElbezaAd = isElbezaAd;
	}
	
	public void setUnitCount(int unitCount)
	{
		this.unitCount = unitCount;
	}
	
	public void setPocketTvAdType(String pocketTvAdType)
	{
		this.pocketTvAdType = pocketTvAdType;
	}

	public void setIsPocketTvShow(boolean isPocketTvShow)
	{
		this.isPocketTvShow = isPocketTvShow;
	}	
	
	public int getShowCount()
	{
		return showCount;
	}
	
	/**
	 * The getIs prefix makes the bean property "isElbezaAd", and likewise "isPocketTvShow" for
	 * getIsPocketTvShow.
	 */
	public boolean getIsElbezaAd()
	{
		return isElbezaAd;
	}

	public int getUnitCount()
	{
		return unitCount;
	}
	
	public String getPocketTvAdType()
	{
		return pocketTvAdType;
	}

	public boolean getIsPocketTvShow()
	{
		return isPocketTvShow;
	}
	
    public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getStarSignid() {
		return starSignid;
	}
	public void setStarSignid(int starSignid) {
		this.starSignid = starSignid;
	}

	public int getCookPoint() {
		return cookPoint;
	}
	public void setCookPoint(int cookPoint) {
		this.cookPoint = cookPoint;
	}

	public void setVipPoint(int vipPoint) {
		this.vipPoint = vipPoint;
	}
	
	public int getVipPoint()
	{
		return vipPoint;
	}
	
	public void setVipPointExtinctTime(long vipPointExtinctTime) {
		this.vipPointExtinctTime = vipPointExtinctTime;
	}
	
	public long getVipPointExtinctTime()
	{
		return vipPointExtinctTime;
	}

	/**
	 * Unlike the isElbezaAd pair, this setter and getter drop the "Is", so the bean property is
	 * "eventBadge" while the field is isEventBadge.
	 */
	public void setEventBadge(boolean isEventBadge) {
		this.isEventBadge = isEventBadge;
	}
	
	public boolean getEventBadge()
	{
		return isEventBadge;
	}
	
	public void setStyleGradeNo(int styleGradeNo) {
		this.styleGradeNo = styleGradeNo;
	}
	
	public int getStyleGradeNo()
	{
		return styleGradeNo;
	}
}
