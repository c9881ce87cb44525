/*
 * Read-only model that Gson fills from getUserAccount's JSON by field name; there are no setters.
 * A field the server omits keeps its Java default, so coins and level are 0 and the gift flag is
 * false.
 */
package com.alrario.data.network.bean;

/**
 * The signed-in user's account as the server keeps it: coins, today's coins, level and the
 * new-user gift.
 */
public class UserAccount {
    private String accountId;
    private int coins;
    private int todayCoins;
    private int motivateType;
    /**
     * False when absent from the reply, so a missing value reads as "no gift".
     */
    private boolean newUserGiftAvailable;
    private int quizLevel;
    private String quizLevelDesc;

    public String getAccountId() {
        return accountId;
    }

    public int getCoins() {
        return coins;
    }

    public int getTodayCoins() {
        return todayCoins;
    }

    public int getMotivateType() {
        return motivateType;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public String getQuizLevelDesc() {
        return quizLevelDesc;
    }

    @Override
    public String toString() {
        // Leaves quizLevelDesc out of the log line.
        return "UserAccount{accountId=" + accountId + ", coins=" + coins + ", todayCoins=" + todayCoins
                + ", motivateType=" + motivateType + ", gift=" + newUserGiftAvailable + ", level=" + quizLevel + "}";
    }
}
