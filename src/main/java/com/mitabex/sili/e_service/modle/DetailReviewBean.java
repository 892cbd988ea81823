/*
 * Holds one review as a phone string and a comment string, with no validation.
 */
package com.mitabex.sili.e_service.modle;

public class DetailReviewBean {
    private String tel;
    private String comment;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
