/*
 * Holds the current term for one play: its code, its begin and end times, the server time and a
 * status code. The numeric fields are boxed, so any of them can be null.
 */
package com.renvonor.model.entity;

public class NowTerm extends BaseBean {
    private String play;//游戏名称
    private String termcode;//期号
    private Long begintime;//期号开始时间
    private Long endtime;//期号结束时间
    private Long servertime;//服务器时间
    /**
     * The existing comment lists codes 0 to 3, but nothing here checks the range.
     */
    private Integer status;//TermStatus 0:发生错误 1:期号未开始 2:期号已开始 3:期号已满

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

    public Long getBegintime() {
        return begintime;
    }

    public void setBegintime(Long begintime) {
        this.begintime = begintime;
    }

    public Long getEndtime() {
        return endtime;
    }

    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    public Long getServertime() {
        return servertime;
    }

    public void setServertime(Long servertime) {
        this.servertime = servertime;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it must handle null first.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
