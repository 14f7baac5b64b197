package com.caldanor.nmg.util;

/**
 * Reads an 18-digit ID card number: digits 7-14 are the birthday, an odd 17th digit is a man.
 */
public class IdCardUtils {

    public static String getGenderByIdCard(String idCard) {
        if (!isValid(idCard)) {
            return "";
        }
        return (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }

    public static String getBirthdayByIdCard(String idCard) {
        if (!isValid(idCard)) {
            return "";
        }
        return idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
    }

    private static boolean isValid(String idCard) {
        return idCard != null && idCard.matches("\\d{17}[\\dXx]");
    }
}
