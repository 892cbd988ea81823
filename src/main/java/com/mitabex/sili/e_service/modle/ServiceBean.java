/*
 * Mutable bean for one list entry, holding string fields for img, name, addres, sl, tel, storeid,
 * content and countfrac plus the int sumfrac, each exposed through a plain getter and setter.
 * Nothing is checked or converted on the way in or out. Only sumfrac is a primitive, so it reads 0
 * when never set, while every string field reads null.
 */
package com.mitabex.sili.e_service.modle;

public class ServiceBean {  //列表
    private String img;
    private String countfrac;
    private String name;
    private String addres;
    private String sl;
    private String tel;
    /**
     * sumfrac is an int while countfrac is a String, so each needs its own conversion when filled
     * from parsed data.
     */
    private int sumfrac;

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    /**
     * Declared after its setter; the position of a field has no effect on the setter.
     */
    private String storeid;
    private String content;

    public void setImg(String img) {
        this.img = img;
    }

    public void setCountfrac(String countfrac) {
        this.countfrac = countfrac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setSumfrac(int sumfrac) {
        this.sumfrac = sumfrac;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public String getCountfrac() {
        return countfrac;
    }

    public String getName() {
        return name;
    }

    public String getAddres() {
        return addres;
    }

    public String getSl() {
        return sl;
    }

    public String getTel() {
        return tel;
    }

    public int getSumfrac() {
        return sumfrac;
    }

    public String getStoreid() {
        return storeid;
    }

    public String getContent() {
        return content;
    }
}
