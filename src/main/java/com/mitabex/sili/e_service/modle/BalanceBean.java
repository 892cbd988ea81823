/*
 * Plain bean holding the strings rmb and ctime, each with a getter and setter; both stay null
 * until set.
 */
package com.mitabex.sili.e_service.modle;

public class BalanceBean {
    private String rmb;
    private String ctime;

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }


}
