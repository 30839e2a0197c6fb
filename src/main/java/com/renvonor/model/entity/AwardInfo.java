/*
 * Holds one award result: the play name, the term code and the winning code, each stored as a
 * plain string with no checks.
 */
package com.renvonor.model.entity;

public class AwardInfo extends BaseBean {
    private String play;//游戏名称(gg,3d表示玩法,ggjc表示nba竞彩，ggjpx表示极品飞车，ggljc表示拉竞彩，ggmj表示红包鱼，ggxngc，xxgc分别表示星星缸和幸运缸)
    private String termcode;//期号
    private String wincode;//中奖号码

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public String getTermcode() {
        return termcode;
    }

    public void setTermcode(String termcode) {
        this.termcode = termcode;
    }

    public String getWincode() {
        return wincode;
    }

    public void setWincode(String wincode) {
        this.wincode = wincode;
    }
}
