/*
 * Holds a user's level data, extending ColonyBindResultModel: the current level, the top
 * experience of that level, a maximum-level value and the experience total. The class only stores
 * these values; nothing checks that userLevelExp stays at or below currentLevelMaxExp.
 */
package kr.elbeza.minime.service.common;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class UserLevelVo extends ColonyBindResultModel {
    private static final long serialVersionUID      = -7147677910639591450L;
    private int               userColonianLevel;    // 콜로니안 등급
    private int               currentLevelMaxExp;   // 해당 레벨의 Exp 최고점
    /**
     * Assigning 0 matches the int default, so the explicit initialiser changes nothing at runtime.
     */
    private int               maxLevelMaster = 0;   // 초기값은 0으로 설정
    private int               userLevelExp;         // 절대값

    public int getCurrentLevelMaxExp() {
        return currentLevelMaxExp;
    }

    public void setCurrentLevelMaxExp(int currentLevelMaxExp) {
        this.currentLevelMaxExp = currentLevelMaxExp;
    }

    public int getMaxLevelMaster() {
        return maxLevelMaster;
    }

    public void setMaxLevelMaster(int maxLevelMaster) {
        this.maxLevelMaster = maxLevelMaster;
    }

    public int getUserLevelExp() {
        return userLevelExp;
    }

    public void setUserLevelExp(int userLevelExp) {
        this.userLevelExp = userLevelExp;
    }

    public int getUserColonianLevel() {
        return userColonianLevel;
    }

    public void setUserColonianLevel(int userColonianLevel) {
        this.userColonianLevel = userColonianLevel;
    }

}
