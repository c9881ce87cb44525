package com.alrario.data.network.bean;

/**
 * The server's answer to a content view: the content id and the coins it rewarded.
 */
public class ContentResult {
    private Integer id;
    private int rewardCoin;

    public Integer getId() {
        return id;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    @Override
    public String toString() {
        return "ContentResult{id=" + id + ", rewardCoin=" + rewardCoin + "}";
    }
}
