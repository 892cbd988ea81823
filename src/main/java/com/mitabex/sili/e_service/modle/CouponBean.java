/*
 * Holds one coupon's six string fields. Id and px have setters only, and the other four have both
 * getter and setter.
 */
package com.mitabex.sili.e_service.modle;

public class CouponBean {
    private String id;
    private String name;
    private String rmb;
    private String ntime;
    private String etime;
    private String px;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public String getNtime() {
        return ntime;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public void setPx(String px) {
        this.px = px;
    }
}
