/*
 * Carries invoice and order details as twelve plain strings. Amounts stay text and are never
 * parsed here.
 */
package com.mitabex.sili.e_service.modle;

public class InvoiceBean {
    /**
     * Orderid has both getter and setter, while oid and uid below can only be set.
     */
    private String orderid;
    private String oid;
    private String uid;
    private String name;
    private String addres;
    /**
     * Money and the three cost fields are independent strings; the bean never checks that they add
     * up.
     */
    private String money;
    private String ntime;
    private String cost;
    private String servercost;
    private String othercost;
    /**
     * Stored as given; Global.isPhoneNumberValid can check the 11-digit mobile form before setting
     * it.
     */
    private String tel;
    /**
     * Stored as given; Global.checkPost tests the six-digit form.
     */
    private String zipcode;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddres() {
        return addres;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNtime() {
        return ntime;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getServercost() {
        return servercost;
    }

    public void setServercost(String servercost) {
        this.servercost = servercost;
    }

    public String getOthercost() {
        return othercost;
    }

    public void setOthercost(String othercost) {
        this.othercost = othercost;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
