/*
 * Static input checks built on String.matches, which requires the entire string to match and
 * throws NullPointerException on null input.
 */
package com.mitabex.sili.e_service.constant;

public class Global {

    /** 大陆手机号：11位，以13/14/15/17/18开头 */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        return phoneNumber.matches("1[34578]\\d{9}");
    }

    /** 邮政编码：6位数字 */
    public static boolean checkPost(String post) {
        return post.matches("\\d{6}");
    }
}
