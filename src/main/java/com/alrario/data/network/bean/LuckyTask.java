package com.alrario.data.network.bean;

import com.alsatec.fineadsdk.entities.FineADInfoVo;

/**
 * The server's pick for a lucky task: one of the offered ads with the money it pays, or, with no
 * offer, a click task paying clickCoins.
 */
public class LuckyTask {
    public FineADInfoVo luckyOffer;
    public int money;
    public int clickCoins;
    private boolean clickTask;

    public boolean getClickTask() {
        return clickTask;
    }

    public int getClickCoins() {
        return clickCoins;
    }

    @Override
    public String toString() {
        return "LuckyTask{luckyOffer=" + luckyOffer + ", money=" + money + ", clickTask=" + clickTask
                + ", clickCoins=" + clickCoins + "}";
    }
}
