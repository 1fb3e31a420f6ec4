/*
 * Holds a secret id and a secret key as public static string constants.
 */
package com.pelvoria.chekuang.data;

public class ConstantOCR {
    public static final String SecretId = "YOUR_SECRET_ID";
    public static final String SecretKey = "YOUR_SECRET_KEY";

}
