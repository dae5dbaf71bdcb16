package kr.elbeza.minime.service.common;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 획득한 메달: medal id, count and the time it was won.
 */
public class MedalVo extends ColonyBindResultModel {
    private static final long serialVersionUID = -2209174514093337160L;

    private int cnt;
    private int meid;
    private long ut;

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setMeid(int meid) {
        this.meid = meid;
    }

    public void setUt(long ut) {
        this.ut = ut;
    }
}
