/*
 * Plain holder of one order's string fields oid, ordertime, sumcost, name, img, gid and uid. Every
 * value is kept as text, so whoever does arithmetic with sumcost must parse it first.
 */
package com.mitabex.sili.e_service.modle;

public class OrderBean {
    private String oid;
    private String ordertime;
    /**
     * Kept as a String rather than a number, so a value set from the server's text comes back
     * unchanged, formatting included.
     */
    private String sumcost;
    private String name;
    private String img;
    private String gid;
    private String uid;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getSumcost() {
        return sumcost;
    }

    public void setSumcost(String sumcost) {
        this.sumcost = sumcost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
