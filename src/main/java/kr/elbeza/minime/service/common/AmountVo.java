/*
 * Holds the paid and free dona balances and the reward dona amount as plain int fields, with a
 * getter and a setter for each.
 */
package kr.elbeza.minime.service.common;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 도나 잔액: 유료 (donapayamt), 무료 (donafreeamt), and the reward dona to animate (anidona).
 */
public class AmountVo extends ColonyBindResultModel {
    /**
     * Keep this id unchanged when editing fields if older serialized copies must still load.
     */
    private static final long serialVersionUID = 3471862087261385491L;

    private int donapayamt;
    private int donafreeamt;
    private int anidona;

    public int getDonapayamt() {
        return donapayamt;
    }

    public void setDonapayamt(int donapayamt) {
        this.donapayamt = donapayamt;
    }

    public int getDonafreeamt() {
        return donafreeamt;
    }

    public void setDonafreeamt(int donafreeamt) {
        this.donafreeamt = donafreeamt;
    }

    public int getAnidona() {
        return anidona;
    }

    public void setAnidona(int anidona) {
        this.anidona = anidona;
    }
}
