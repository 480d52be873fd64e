package com.raldevo.ccavenue;

/** Small helpers of the CCAvenue request: blank-safe values and "key=value&" post parameters. */
public class CcaHelper {

    public static Object checkNull(Object value) {
        return value == null ? "" : value;
    }

    public static String addParam(String key, String value) {
        return key + "=" + checkNull(value) + "&";
    }
}
