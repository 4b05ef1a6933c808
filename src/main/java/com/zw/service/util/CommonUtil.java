/*
 * Provides static helpers for a few jobs: converting text to numbers while treating null and the
 * text "null" alike, asking Redis whether sensor data exists for an id, sorting a list by a Long
 * getter found by reflection, and filling gaps in a list of Positional records. The gap filler
 * walks the list once. For each kind of reading it keeps the index of the latest normal record and
 * a list of pending abnormal indices. The private replace helpers copy values from that normal
 * record into every pending record and then empty the pending list.
 */
package com.zw.service.util;

import com.zw.service.entity.Positional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class CommonUtil {
    /**
     * Returns the object's text, or null whenever isNull accepts the object, so the text "null" in
     * any letter case also comes back as null.
     */
    public static String getOrNull(Object s) {
        if (isNull(s)) {
            return null;
        }
        return s.toString();
    }

    /**
     * Null-like input gives null. Other text goes through NumberUtils, which returns 0 instead of
     * throwing when parsing fails, so "12" yields 12 and "abc" yields 0.
     */
    public static Integer toInt(String s) {
        if (isNull(s)) {
            return null;
        }
        return NumberUtils.toInt(s);
    }

    /**
     * Follows the same rule as toInt: "2.5" gives 2.5 and unparseable text gives 0.0.
     */
    public static Double toDouble(String s) {
        if (isNull(s)) {
            return null;
        }
        return NumberUtils.toDouble(s);
    }

    public static Long toLong(String s) {
        if (isNull(s)) {
            return null;
        }
        return NumberUtils.toLong(s);
    }


    /**
     * True for null, for any object whose trimmed text equals "null" ignoring case (so " NULL "
     * counts), and for text that is exactly one newline character.
     */
    public static boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj.toString().trim().equalsIgnoreCase("null") || obj.toString().equals("\n")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks for the key "sensorMessage" followed by the id in Redis database 2. A missing key, no
     * connection and a Redis error all give false.
     */
    public static boolean checkHaveMileSensor(Long mid) {
        String key = "sensorMessage" + mid;
        return RedisUtil.isContainsKey(key, 2);
    }

    /**
     * 方法名：sortPositionalDetailList
     * 描   述：按指定字段(get+paramName)的Long值升序排序
     * return: void
     **/
    public static <T> void sortPositionalDetailList(List<T> datas, final String paramName) {
        // A null getter value sorts first; a reflection failure (no such getter, or a value that
        // is not a Long) is thrown, not taken as equal.
        datas.sort((o1, o2) -> {
            // Each element's own class is used, so a list of mixed types still sorts as long as
            // every class has the public no-argument getter.
            Class<?> c1 = o1.getClass();
            Class<?> c2 = o2.getClass();
            try {
                Long param1 = (Long) c1.getMethod("get" + paramName).invoke(o1);
                Long param2 = (Long) c2.getMethod("get" + paramName).invoke(o2);
                if (param1 == null || param2 == null) {
                    return param1 == null ? (param2 == null ? 0 : -1) : 1;
                }
                if (param1.equals(param2)) {
                    return 0;
                } else {
                    return param1 <= param2 ? -1 : 1;
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot sort by " + paramName, e);
            }
        });
    }

    /**
     * Changes the records in place and returns the same list. Each reading is checked on its own.
     * Example for one reading: rows 0 and 1 are abnormal, row 2 is normal, row 3 is abnormal. Rows
     * 0 and 1 get row 2's values when row 2 is reached, and row 3 gets row 2's values at once. If
     * a reading is never normal in any record, no record's value for it is replaced.
     */
    public static List<Positional> positionalInfoAbnormalFilter(List<Positional> positionals) {
        //距离不能是0
        List<Integer> mileLocationNums = new ArrayList<>();
        List<Integer> sensorMileLocationNums = new ArrayList<>();
        List<Integer> oilTankOneNums = new ArrayList<>();
        List<Integer> oilTankTwoNums = new ArrayList<>();
        List<Integer> oilWearNums = new ArrayList<>();
        // Index of the latest normal record for each reading. It stays null until one is seen, and
        // that is what makes the leading abnormal records wait.
        Integer normalMileLocationNum = null;
        Integer normalSensorMileLocationNum = null;
        Integer normalOilTankOneNum = null;
        Integer normalOilTankTwoNum = null;
        Integer normalOilWearNum = null;
        for (int i = 0; i < positionals.size(); i ++) {
            Positional positional = positionals.get(i);
            String longitude = positional.getLongitude().toString();
            String latitude = positional.getLatitude().toString();
            String gpsMile = positional.getGpsMileage().toString();
            Double sensorMile = positional.getMileSenMileage();
            // A missing tank or oil object reads as 0.0, which the checks below treat as abnormal.
            Double oilTankOne = 0.0;
            if (positional.getLiquid41() != null && positional.getLiquid41().getCapacity() != null)
                oilTankOne = positional.getLiquid41().getCapacity();
            Double oilTankTwo = 0.0;
            if (positional.getLiquid42() != null && positional.getLiquid42().getCapacity() != null)
                oilTankTwo = positional.getLiquid42().getCapacity();
            Double oilWear = 0.0;
            if (positional.getOilExpend45() != null && positional.getOilExpend45().getAllExpend() != null)
                oilWear = positional.getOilExpend45().getAllExpend();
            // Only these exact spellings of zero or null count as abnormal, along with a blank
            // coordinate. Longitude, latitude and GPS mileage are replaced together, so all three
            // always come from the same record.
            if (Objects.equals(gpsMile, "0") || Objects.equals(gpsMile, "0.0") || Objects.equals(gpsMile, "NULL")
                || Objects.equals(gpsMile, "null") || StringUtils.isBlank(longitude) || StringUtils.isBlank(latitude)
                || Objects.equals(longitude, "0") || Objects.equals(latitude, "0") || Objects.equals(longitude, "0.0")
                || Objects.equals(latitude, "0.0")) {
                mileLocationNums.add(i);
                // Once a normal record exists, each new abnormal index is flushed at once, so the
                // pending list never holds more than this one index.
                if (normalMileLocationNum != null) {
                    replaceAbnormalMileLocationData(positionals, normalMileLocationNum, mileLocationNums, false);
                }
            } else {
                normalMileLocationNum = i;
                // Flushes the leading run of abnormal records that was collected before the first
                // normal one.
                if (mileLocationNums.size() > 0)
                    replaceAbnormalMileLocationData(positionals, normalMileLocationNum, mileLocationNums, false);
            }
            if (sensorMile == null || Objects.equals(sensorMile, 0.0)) {
                sensorMileLocationNums.add(i);
                if (normalSensorMileLocationNum != null) {
                    replaceAbnormalMileLocationData(positionals, normalSensorMileLocationNum, sensorMileLocationNums, true);
                }
            } else {
                normalSensorMileLocationNum = i;
                if (sensorMileLocationNums.size() > 0)
                    replaceAbnormalMileLocationData(positionals, normalSensorMileLocationNum, sensorMileLocationNums, true);
            }
            // A capacity below 0.5 counts as abnormal, including the 0.0 default. For example, 0.4
            // is replaced and 0.5 is kept.
            if (oilTankOne < 0.5) {
                oilTankOneNums.add(i);
                if (normalOilTankOneNum != null) {
                    replaceAbnormalOilTankData(positionals, normalOilTankOneNum, oilTankOneNums, 1);
                }
            } else {
                normalOilTankOneNum = i;
                if (oilTankOneNums.size() > 0)
                    replaceAbnormalOilTankData(positionals, normalOilTankOneNum, oilTankOneNums, 1);
            }
            if (oilTankTwo < 0.5) {
                oilTankTwoNums.add(i);
                if (normalOilTankTwoNum != null) {
                    replaceAbnormalOilTankData(positionals, normalOilTankTwoNum, oilTankTwoNums, 2);
                }
            } else {
                normalOilTankTwoNum = i;
                if (oilTankTwoNums.size() > 0)
                    replaceAbnormalOilTankData(positionals, normalOilTankTwoNum, oilTankTwoNums, 2);
            }
            if (Objects.equals(oilWear, 0.0)) {
                oilWearNums.add(i);
                if (normalOilWearNum != null) {
                    replaceAbnormalOilWearData(positionals, normalOilWearNum, oilWearNums);
                }
            } else {
                normalOilWearNum = i;
                if (oilWearNums.size() > 0)
                    replaceAbnormalOilWearData(positionals, normalOilWearNum, oilWearNums);
            }
        }
        return positionals;
    }

    /**
     * After copying, the pending list is cleared so the caller can keep adding to it. sensorFlag
     * chooses between copying only the sensor mileage and copying longitude, latitude and GPS
     * mileage together.
     */
    private static void replaceAbnormalMileLocationData(List<Positional> positionals, Integer normalMileLocationNum, List<Integer> mileLocationNums, boolean sensorFlag) {
        Positional normalPositional = positionals.get(normalMileLocationNum);
        for (Integer num : mileLocationNums) {
            Positional abnormalPositional = positionals.get(num);
            if (sensorFlag) {
                abnormalPositional.setMileSenMileage(normalPositional.getMileSenMileage());
            } else {
                abnormalPositional.setLongitude(normalPositional.getLongitude());
                abnormalPositional.setLatitude(normalPositional.getLatitude());
                abnormalPositional.setGpsMileage(normalPositional.getGpsMileage());
            }
        }
        mileLocationNums.clear();
    }
    /**
     * oilTankNum selects tank 1 or tank 2. Any other number copies nothing but still clears the
     * pending list.
     */
    private static void replaceAbnormalOilTankData(List<Positional> positionals, Integer normalOilTankNum, List<Integer> oilTankNums, Integer oilTankNum) {
        Positional normalPositional = positionals.get(normalOilTankNum);
        for (Integer num : oilTankNums) {
            Positional abnormalPositional = positionals.get(num);
            switch (oilTankNum) {
                case 1:
                    abnormalPositional.getLiquid41().setCapacity(normalPositional.getLiquid41().getCapacity());
                    break;
                case 2:
                    abnormalPositional.getLiquid42().setCapacity(normalPositional.getLiquid42().getCapacity());
                    break;
            }
        }
        oilTankNums.clear();
    }

    /**
     * Copies the normal record's total oil use into each pending record, then clears the pending
     * list.
     */
    private static void replaceAbnormalOilWearData(List<Positional> positionals, Integer normalOilWearNum, List<Integer> oilWearNums) {
        Positional normalPositional = positionals.get(normalOilWearNum);
        for (Integer num : oilWearNums) {
            Positional abnormalPositional = positionals.get(num);
            abnormalPositional.getOilExpend45().setAllExpend(normalPositional.getOilExpend45().getAllExpend());
        }
        oilWearNums.clear();
    }
}
