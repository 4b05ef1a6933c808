/*
 * Turns a plate colour code string into its Chinese colour name.
 */
package com.zw.platform.util.common;

/**
 * Plate colour names by their code (1 blue, 2 yellow, 3 black, 4 white, 5 green, 9 other).
 */
public class VehicleUtil {

    public static String getPlateColorStr(String code) {
        // Codes are matched as exact strings, so null, "6" or " 1" fall through to the empty
        // string instead of raising an error.
        if (code == null) {
            return "";
        }
        switch (code) {
            case "1":
                return "蓝色";
            case "2":
                return "黄色";
            case "3":
                return "黑色";
            case "4":
                return "白色";
            case "5":
                return "绿色";
            case "9":
                return "其他";
            default:
                return "";
        }
    }
}
