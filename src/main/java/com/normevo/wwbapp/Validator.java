/*
 * One regex check for phone numbers; null is rejected before matching.
 */
package com.normevo.wwbapp;

/**
 * 输入校验
 */
public class Validator {

    /** 11位手机号：1开头，第二位3-9 */
    public static boolean isMobile11(String tel) {
        return tel != null && tel.matches("^1[3-9]\\d{9}$");
    }
}
