/*
 * Turns a list of vehicle position points into travel records or stop records. getTravelData and
 * getStopData call getTravelOrStopData with the target state and the number of points a record
 * must hold before it is kept. The main loop walks the points once and classifies each by its GPS
 * or mileage-sensor speed. It keeps running state in one TravelBaseInfo: start and end time, end
 * location, fuel readings, mileage, point count and per-state run counters. A record is emitted
 * when the gap flag from setTimeAndMileDifferenceFlag starts a new one, when the state flips to
 * the opposite, or at the end of the list; a snapshot taken at the first point of a possible flip
 * lets the emitted record end there. Emitting fills end time, location, mileage, fuel used and
 * duration, and carries an accumulated mileage from one record to the next.
 */
package com.zw.service.util;

import com.zw.service.entity.Positional;
import com.zw.service.entity.TravelBaseInfo;
import com.zw.service.entity.TravelBaseInfoCaretaker;
import com.zw.service.entity.TravelBaseInfoOriginator;
import com.zw.service.entity.TravelDetail;
import com.zw.util.TimeUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 行程或停止数据计算
 */
public class TravelStopUtil {

    /**
     * Pattern for the start and end date strings, formatted from epoch milliseconds with a 24-hour
     * clock.
     */
    private static String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取行程报表数据
     *
     * @param positionalList Positional 数据集合
     * @param flogKey        是否使用里程传感器数据（true 里程传感器，false gps）
     * @return travelDetailList 行程集合
     */
    public static List<TravelDetail> getTravelData(List<Positional> positionalList, boolean flogKey) {
        // 获取行程 数据
        return getTravelOrStopData(positionalList, 0, 3, flogKey);
    }

    /**
     * 获取停止报表数据
     *
     * @param positionalList Positional 数据集合
     * @return stopDetailList 停止报表集合
     */
    public static List<TravelDetail> getStopData(List<Positional> positionalList, boolean flogKey) {
        // 获取停止 数据
        return getTravelOrStopData(positionalList, 1, 5, flogKey);
    }

    /**
     * 根据当前位置速度，判断是否移动或停止
     *
     * @param speed Double 车辆当前速度
     * @return isMoveFlog 是否处于对应状态
     */
    private static boolean checkSpeedStatus(int mark, Double speed) {
        // Any mark other than 0 takes the stop check, so only 0 selects the travel test.
        if (mark == 0) {
            // 当前车辆位置 是否处于 移动状态
            return TravelBaseInfo.checkIsTravelFlag(speed);
        } else {
            // 当前车辆位置 是否处于 停止状态
            return TravelBaseInfo.checkIsStopFlag(speed);
        }
    }

    /**
     * 获取行程或停止报表数据
     *
     * @param positionalList     Positional 数据集合
     * @param mark               状态,0是行程，1是停止
     * @param statusChangeTimes  状态改变次数
     * @param flogKey            是否使用里程传感器数据
     * @return travelOrStopDetailList 行程或停止集合
     */
    public static List<TravelDetail> getTravelOrStopData(List<Positional> positionalList, int mark,
                                                         int statusChangeTimes, boolean flogKey) {
        // positionalList异常数据过滤
        CommonUtil.positionalInfoAbnormalFilter(positionalList);
        // 开始时间 和 结束时间 时间 差
        int timeDifference = 300000;
        // 初始化行程或停止报表集合
        List<TravelDetail> resultList = new ArrayList<TravelDetail>();
        // 状态标记（0行程，1停止）
        boolean isTravelStatus = mark == 0 ? true : false;
        // 第一个位置的速度
        Positional positionalDetail = positionalList.get(0);
        // The list must hold at least one point, since get(0) throws IndexOutOfBoundsException on
        // an empty list; a null speed reads as 0.0.
        Double speed = getSpeed(positionalDetail, flogKey);
        // 获取行程或停止详细记录
        TravelDetail travelDetail = null;
        // 初始化行程或停止计算的基础信息
        TravelBaseInfo travelBaseInfo = new TravelBaseInfo(speed, isTravelStatus, timeDifference, flogKey,
                Converter.dft.parseMillis(positionalDetail.getVtime().toString()));
        // 当状态改变超过一定次数时，使用保存的状态生成记录
        TravelBaseInfoCaretaker caretaker = new TravelBaseInfoCaretaker();
        // The caretaker and originator hold the base-info snapshot taken at the first point of a
        // run that may flip the state, so an emitted record can end at that point instead of where
        // the flip is confirmed.
        TravelBaseInfoOriginator originator = new TravelBaseInfoOriginator();
        boolean currentStatusFlag = false;
        // The first point is visited again here, so it is counted and can start the first record
        // like any other.
        for (Positional positional : positionalList) {
            // 当前位置 点 时间毫秒数
            long lastVTime = Converter.dft.parseMillis(positional.getVtime().toString());
            // 获取当前点位的里程
            Double lastGpsMile = getLastGpsMile(travelBaseInfo, positional);
            // 设置前一位置和当前位置的时间及里程是否满足阈值判断
            travelBaseInfo.setTimeAndMileDifferenceFlag(lastVTime, lastGpsMile);
            speed = getSpeed(positional, travelBaseInfo.getFlogKey());
            // 当前点位与行程状态位是否相同
            currentStatusFlag = isCurrentStatusFlag(travelBaseInfo, speed);
            // 当前位置 位置参数：经纬度
            String location = positional.getLongitude() + "," + positional.getLatitude();
            // Read before any branch updates it, so it is the number of points already in the open
            // record, not counting this one.
            Integer countPosition = travelBaseInfo.getCountPosition();
            // 设置上一个当前位置信息，做为结束位置信息，且无论当前位置状态如何，均更新为结束位置，解决停止时间用最后一个行程点时间的问题
            travelBaseInfo.setEndLocation(location);
            travelBaseInfo.setEndLocationStr(positional.getAddress());
            travelBaseInfo.setEndLongitude(positional.getLongitude());
            travelBaseInfo.setEndLatitude(positional.getLatitude());
            // The gap flag from setTimeAndMileDifferenceFlag starts a new record at this point,
            // and first emits the open one when it already holds points: always on a matching
            // point, otherwise by the status-change rule below.
            if (travelBaseInfo.getTwoPointTimeDifferenceFlag()) {
                // 将之前的值放入结果集
                if (countPosition > 0 && (currentStatusFlag || travelBaseInfo.getFirstPositionStatus()
                        || countPosition >= statusChangeTimes)) {
                    // Emits the record built so far; if a snapshot is pending it ends at that
                    // snapshot, otherwise at the live base info.
                    setPreTravelDetail(resultList, travelDetail, travelBaseInfo, caretaker, originator);
                }
                // Records whether the new record's first point already matches the target state;
                // when true, a later flip emits the record even if it holds fewer than
                // statusChangeTimes points.
                travelBaseInfo.setFirstPositionStatus(currentStatusFlag);
                // 设置行程或停止的记录
                travelDetail = getCurrentTravelDetail(travelBaseInfo, positional, lastVTime, location, lastGpsMile, speed);
            } else {
                // 当前点位与状态位相同
                if (currentStatusFlag) {
                    // A count of zero means no record is open, as after a flip, so this matching
                    // point becomes the start of a new one.
                    if (countPosition == 0) {
                        travelDetail = getTravelDetail(travelBaseInfo, positional, lastVTime, location);
                    }
                    // 设置油耗，更新位置次数
                    setTravelBaseInfo(travelBaseInfo, countPosition, positional);
                } else if (travelBaseInfo.getStatus() == mark) {
                    // 设置油耗，更新位置次数
                    setTravelBaseInfo(travelBaseInfo, countPosition, positional);
                    // 当持续状态不变时，记录第一次状态改变
                    setFirstStatusChangeData(travelBaseInfo, caretaker, originator, isTravelStatus);
                } else {
                    // 如果首个点位即满足当前状态，则产生一条记录
                    if (travelBaseInfo.getFirstPositionStatus()) {
                        // The record began on a matching point, so it is kept whatever its size;
                        // clearing the flag stops the next flip from emitting again on that
                        // ground.
                        setPreTravelDetail(resultList, travelDetail, travelBaseInfo, caretaker, originator);
                        travelBaseInfo.setFirstPositionStatus(false);
                    }
                    // 判断条数是否达到状态改变次数，如果达到则产生一条记录
                    else if (countPosition >= statusChangeTimes) {
                        // For travel data with statusChangeTimes 3, a record holding 3 or more
                        // points is kept when the state flips, while one holding 2 is not added
                        // and is discarded at the reset below.
                        setPreTravelDetail(resultList, travelDetail, travelBaseInfo, caretaker, originator);
                    }
                    // Runs after every flip, whether or not a record was emitted, before the next
                    // record begins.
                    TravelBaseInfo.initTravelBaseInfo(travelBaseInfo);
                }
            }
            // Stored after every point, whichever branch ran.
            travelBaseInfo.setPreTime(lastVTime);
        }
        // 处理最后一段记录
        if (travelDetail != null && (travelBaseInfo.getFirstPositionStatus() || travelBaseInfo.getCountPosition() >= statusChangeTimes)) {
            // If a snapshot is still held, the last record ends at that snapshot's values rather
            // than at the final point; a short record is kept only when its first-point flag is
            // still set.
            TravelBaseInfo mementoTravelBaseInfo = originator.getTravelBaseInfo();
            saveBaseInfo(resultList, travelDetail, travelBaseInfo, mementoTravelBaseInfo);
        }
        return resultList;
    }

    /**
     * 获取实时速度，flogKey为true时使用里程传感器速度，否则使用gps速度
     */
    private static Double getSpeed(Positional positional, boolean flogKey) {
        Double speed;
        if (flogKey) {
            speed = positional.getMileSenSpeed();
        } else {
            speed = positional.getGpsSpeed();
        }
        // 当速度为空则置为0
        return speed == null ? 0.0 : speed.doubleValue();
    }

    /**
     * When a snapshot exists it is emitted instead, and its updated accumulated mileage is copied
     * back to the live base info so the next record continues from the value just written.
     */
    private static void saveBaseInfo(List<TravelDetail> resultList, TravelDetail travelDetail, TravelBaseInfo travelBaseInfo, TravelBaseInfo mementoTravelBaseInfo) {
        if (Objects.nonNull(mementoTravelBaseInfo)) {
            addResultList(resultList, travelDetail, mementoTravelBaseInfo);
            travelBaseInfo.setPreTravelMile(mementoTravelBaseInfo.getPreTravelMile());
        } else {
            addResultList(resultList, travelDetail, travelBaseInfo);
        }
    }

    /**
     * 设置travelBaseInfo参数
     */
    private static void setTravelBaseInfo(TravelBaseInfo travelBaseInfo, Integer countPosition, Positional positional) {
        // Called once for each point added to the open record: passes this point's total fuel
        // reading to setMaxTotalOilWearOne, rounded to one decimal and 0 when absent, then stores
        // countPosition plus one as the new count.
        String totalOilWearOne = null;
        if (positional.getOilExpend45() != null) {
            if (positional.getOilExpend45().getAllExpend() != null) {
                totalOilWearOne = positional.getOilExpend45().getAllExpend().toString();
            }
        }
        double totalOil = getTotalOilWear(totalOilWearOne);
        travelBaseInfo.setMaxTotalOilWearOne(totalOil);
        // 位置信息总点数
        travelBaseInfo.setCountPosition(++countPosition);
    }

    /**
     * Besides classifying the point, this updates the run counters and may switch the status
     * through judgeStatus, so it must run exactly once per point and before the branches that read
     * getStatus.
     */
    private static boolean isCurrentStatusFlag(TravelBaseInfo travelBaseInfo, Double speed) {
        boolean currentStatusFlag;
        if (travelBaseInfo.getIsTravelStatus()) {
            // 获取当前状态是否为行程
            currentStatusFlag = TravelBaseInfo.checkIsTravelFlag(speed);
        } else {
            // 当前点位状态是否为停止
            currentStatusFlag = TravelBaseInfo.checkIsStopFlag(speed);
        }
        judgeStatus(travelBaseInfo, currentStatusFlag);
        return currentStatusFlag;
    }

    /**
     * Picks the counter by the speed class rather than by whether the point matches: in travel
     * mode a matching point is a travel point, in stop mode a matching point is a stop point.
     */
    private static void judgeStatus(TravelBaseInfo travelBaseInfo, boolean currentStatusFlag) {
        Integer stopCountTimes = travelBaseInfo.getStopCountTimes();
        Integer travelCountTimes = travelBaseInfo.getTravelCountTimes();
        Integer status = travelBaseInfo.getStatus();
        if (travelBaseInfo.getIsTravelStatus()) {
            if (currentStatusFlag) {
                setTravelCountTimes(travelBaseInfo, travelCountTimes, status);
            } else {
                setStopCountTimes(travelBaseInfo, stopCountTimes, status);
            }
        } else {
            if (currentStatusFlag) {
                setStopCountTimes(travelBaseInfo, stopCountTimes, status);
            } else {
                setTravelCountTimes(travelBaseInfo, travelCountTimes, status);
            }
        }
    }

    /**
     * While status is 1, each travel point adds one, and the third in a row sets status 0 and
     * clears the counter, so counts 1, 2, 3 switch on the third. While status is already 0, a
     * travel point clears the stop counter instead, so stop points must come in an unbroken run to
     * flip the state.
     */
    private static void setTravelCountTimes(TravelBaseInfo travelBaseInfo, Integer travelCountTimes, Integer status) {
        if (status == 1) {
            travelCountTimes++;
            travelBaseInfo.setTravelCountTimes(travelCountTimes);
            if (travelCountTimes >= 3) {
                travelBaseInfo.setStatus(0);
                travelBaseInfo.setTravelCountTimes(0);
            }
        } else {
            travelBaseInfo.setStopCountTimes(0);
        }
    }

    /**
     * Mirror of setTravelCountTimes: while status is 0, five stop points in a row set status 1;
     * while status is 1, a stop point clears the travel counter. The thresholds 3 and 5 are fixed
     * here and do not read statusChangeTimes.
     */
    private static void setStopCountTimes(TravelBaseInfo travelBaseInfo, Integer stopCountTimes, Integer status) {
        if (status == 0) {
            stopCountTimes++;
            travelBaseInfo.setStopCountTimes(stopCountTimes);
            if (stopCountTimes >= 5) {
                travelBaseInfo.setStatus(1);
                travelBaseInfo.setStopCountTimes(0);
            }
        } else {
            travelBaseInfo.setTravelCountTimes(0);
        }
    }

    /**
     * Rounds the chosen reading to one decimal and stores it; text that is empty or the word null
     * leaves the stored mileage unchanged.
     */
    private static void setLastGpsMile(TravelBaseInfo travelBaseInfo, Positional positional, boolean flogKey) {
        String gpsMile;
        if (flogKey) {
            // 获取当前位置 里程传感器 里程
            gpsMile = positional.getMileSenMileage().toString();
        } else {
            // 获取当前位置 gps 里程
            gpsMile = positional.getGpsMileage().toString();
        }
        // 当前gps里程数不为 null，且不为空
        if (StringUtils.isNotEmpty(gpsMile) && !"null".equals(gpsMile)) {
            travelBaseInfo.setLastGpsMile(new BigDecimal(gpsMile).setScale(1, RoundingMode.HALF_UP).doubleValue());
        }
    }

    /**
     * 格式化 总油耗
     *
     * @param totalOilwearOne 总油耗
     * @return (double)totalOil 油耗
     */
    private static double getTotalOilWear(String totalOilwearOne) {
        // Null or empty input gives 0.0; otherwise the text is rounded HALF_UP to one decimal, so
        // "12.35" gives 12.4, and text that BigDecimal cannot parse throws NumberFormatException.
        BigDecimal totalOil = new BigDecimal(0);
        if (StringUtils.isNotEmpty(totalOilwearOne)) {
            totalOil = new BigDecimal(totalOilwearOne).setScale(1, RoundingMode.HALF_UP);
        }
        return totalOil.doubleValue();
    }


    /**
     * 状态第一次改变时，保存travelBaseInfo到travelBaseInfoCaretaker、travelBaseInfoOriginator
     */
    private static void setFirstStatusChangeData(TravelBaseInfo travelBaseInfo, TravelBaseInfoCaretaker caretaker, TravelBaseInfoOriginator originator, boolean isTravelStatus) {
        // Only a counter value of exactly 1, the first opposite point of a run, takes a snapshot,
        // so later points of the same run do not replace it; a run that is broken and begun again
        // takes a new one.
        if (isTravelStatus) {
            if (travelBaseInfo.getStopCountTimes() == 1) {
                saveMemento(travelBaseInfo, caretaker, originator);
            }
        } else {
            if (travelBaseInfo.getTravelCountTimes() == 1) {
                saveMemento(travelBaseInfo, caretaker, originator);
            }
        }
    }

    /**
     * The originator receives the live base info, and the snapshot it creates goes to the
     * caretaker for setPreTravelDetail to restore.
     */
    private static void saveMemento(TravelBaseInfo travelBaseInfo, TravelBaseInfoCaretaker caretaker, TravelBaseInfoOriginator originator) {
        originator.setTravelBaseInfo(travelBaseInfo);
        caretaker.saveTravelBaseInfo(originator.createTravelBaseInfo());
    }

    /**
     * @param resultList     结果集合
     * @param travelDetail   TravelData 对象
     * @param travelBaseInfo 行程或停止数据计算信息
     */
    private static void addResultList(List<TravelDetail> resultList, TravelDetail travelDetail, TravelBaseInfo travelBaseInfo) {
        // 结束 -> 时间戳
        Long lastVTime = travelBaseInfo.getLastVTime();
        // The end time comes from the base info passed in, which may be a snapshot, so the end can
        // be earlier than the last point read.
        String lastVTimeStr = DateFormatUtils.format(lastVTime, DATA_FORMAT);
        // 结束 -> 时间
        travelDetail.setEndDateTime(lastVTimeStr);
        travelDetail.setEndTime(lastVTime);

        // 设置结束位置点位和结束经纬度
        travelDetail.setEndLocation(travelBaseInfo.getEndLocation());
        // 设置结束位置点位
        travelDetail.setEndLocationStr(travelBaseInfo.getEndLocationStr());
        travelDetail.setEndLongitude(travelBaseInfo.getEndLongitude());
        travelDetail.setEndLatitude(travelBaseInfo.getEndLatitude());
        // 设置总的 Gps里程 和 累积 Gps里程
        calculateMile(travelBaseInfo, travelDetail);

        // Runs after calculateMile and replaces the starting fuel reading set in initTravelDetail
        // with the fuel used over the record.
        setTotalOilWearOne(travelBaseInfo, travelDetail);
        addMileageReportToList(resultList, travelBaseInfo, travelDetail);
    }

    /**
     * Rounded HALF_UP to two decimals. Segment mileage is the last reading minus the start reading
     * in totalMile: 1234.6 - 1200.5 gives 34.1, and with preTravelMile 10.0 the accumulated value
     * is 44.1.
     */
    private static void calculateMile(TravelBaseInfo travelBaseInfo, TravelDetail travelDetail) {
        // Holds the mileage reading at the record's start, set in initTravelDetail, so it serves
        // as the baseline for the subtraction.
        double totalMile = travelDetail.getTotalMile();
        double travelMile = new BigDecimal(travelBaseInfo.getLastGpsMile())
                .subtract(new BigDecimal(totalMile)).setScale(2, RoundingMode.HALF_UP).doubleValue();
        travelDetail.setTotalGpsMile(travelMile);
        double preTravelMile = new BigDecimal(travelMile)
                .add(new BigDecimal(travelBaseInfo.getPreTravelMile())).setScale(2, RoundingMode.HALF_UP).doubleValue();
        travelDetail.setAccumulatedGpsMile(preTravelMile);

        // Kept so that the next emitted record adds its own mileage on top of this total.
        travelBaseInfo.setPreTravelMile(preTravelMile);
    }

    private static void setTotalOilWearOne(TravelBaseInfo travelBaseInfo, TravelDetail travelDetail) {
        double totalOilWearOne = calculateTotalOilWearOne(travelBaseInfo.getMinTotalOilWearOne(), travelBaseInfo.getMaxTotalOilWearOne());
        travelDetail.setTotalOilWearOne(totalOilWearOne);
    }

    /**
     * Fuel used is the later reading minus the starting one, rounded to two decimals; readings
     * 118.3 and 120.5 give 2.2.
     */
    private static double calculateTotalOilWearOne(double minTotalOilWearOne, double maxTotalOilWearOne) {
        return new BigDecimal(maxTotalOilWearOne).subtract(new BigDecimal(minTotalOilWearOne)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }


    /**
     * Duration is in milliseconds: a record from t to t + 600000 lasts 600000 ms, ten minutes; the
     * end location is written again before the record is added.
     */
    private static void addMileageReportToList(List<TravelDetail> resultList, TravelBaseInfo travelBaseInfo, TravelDetail travelDetail) {
        // 行驶时间 = 结束时间 - 开始时间
        long travelTime = travelBaseInfo.getLastVTime() - travelBaseInfo.getFirstVTime();
        // 行驶时间
        travelDetail.setTravelTimeStr(TimeUtil.formatDuring(travelTime));
        // 设置行驶时间
        travelDetail.setTravelTime(travelTime);
        // 更新结束位置
        travelDetail.setEndLocation(travelBaseInfo.getEndLocation());
        // Only emitted records reach the list, in the order they are closed.
        resultList.add(travelDetail);
    }

    /**
     * If the reading is a null object, String.valueOf turns it into the text null, which the check
     * below rejects; a present reading is rounded HALF_UP to one decimal, so 1234.56 gives 1234.6.
     */
    private static Double getLastGpsMile(TravelBaseInfo travelBaseInfo, Positional positional) {
        String gpsMile;
        if (travelBaseInfo.getFlogKey()) {
            gpsMile = String.valueOf(positional.getMileSenMileage());
        } else {
            gpsMile = String.valueOf(positional.getGpsMileage());
        }
        if (StringUtils.isNotEmpty(gpsMile) && !"null".equals(gpsMile)) {
            return new BigDecimal(gpsMile).setScale(1, RoundingMode.HALF_UP).doubleValue();
        }
        return null;
    }

    /*
    * 设置前一个行程数据
    * */
    private static void setPreTravelDetail(List<TravelDetail> resultList, TravelDetail travelDetail, TravelBaseInfo travelBaseInfo, TravelBaseInfoCaretaker caretaker, TravelBaseInfoOriginator originator) {
        // When the originator then holds no snapshot, saveBaseInfo falls back to the live base
        // info.
        originator.restoreTravelBaseInfo(caretaker.retrieveTravelBaseInfo());
        TravelBaseInfo mementoTravelBaseInfo = originator.getTravelBaseInfo();
        saveBaseInfo(resultList, travelDetail, travelBaseInfo, mementoTravelBaseInfo);
        // Both are cleared after emitting, so a later record cannot end at this record's snapshot.
        originator.setTravelBaseInfo(null);
        caretaker.saveTravelBaseInfo(null);
    }

    /**
     * 按当前点位初始化基础信息（时间、油耗、里程、状态），并生成新的行程或停止记录
     */
    private static TravelDetail getCurrentTravelDetail(TravelBaseInfo travelBaseInfo, Positional positional, long lastVTime, String location, Double lastGpsMile, Double speed) {
        // A missing fuel reading counts as 0.0 here.
        String totalOilWearOne = "0.0";
        if (positional.getOilExpend45() != null) {
            if (positional.getOilExpend45().getAllExpend() != null) {
                totalOilWearOne = positional.getOilExpend45().getAllExpend().toString();
            }
        }
        double totalOil = getTotalOilWear(totalOilWearOne);
        // First and last time both start at this point's time.
        travelBaseInfo.setFirstVTime(lastVTime);
        travelBaseInfo.setLastVTime(lastVTime);
        travelBaseInfo.setMinTotalOilWearOne(totalOil);
        // Minimum and maximum fuel both start at this point's reading, so the fuel used stays 0
        // until later points are added.
        travelBaseInfo.setMaxTotalOilWearOne(totalOil);
        // A missing mileage reading starts the record at 0.
        travelBaseInfo.setLastGpsMile(Objects.nonNull(lastGpsMile) ? lastGpsMile.doubleValue() : 0);

        // Status and counters restart from this point's speed alone, always by the travel test
        // whatever the target state: a travel speed gives status 0 with travel count 1, anything
        // else gives status 1 with stop count 1.
        boolean flag = TravelBaseInfo.checkIsTravelFlag(speed);
        travelBaseInfo.setCountPosition(1);
        if (flag) {
            travelBaseInfo.setTravelCountTimes(1);
            travelBaseInfo.setStopCountTimes(0);
            travelBaseInfo.setStatus(0);
        } else {
            travelBaseInfo.setTravelCountTimes(0);
            travelBaseInfo.setStopCountTimes(1);
            travelBaseInfo.setStatus(1);
        }
        return initTravelDetail(travelBaseInfo, positional, lastVTime, location, totalOil);
    }

    /**
     * 初始化行程或停止记录
     */
    private static TravelDetail initTravelDetail(TravelBaseInfo travelBaseInfo, Positional positional, long lastVTime, String location, double totalOil) {
        // Start and end are both this point until the record is emitted; totalMile holds the
        // starting mileage reading that calculateMile later subtracts.
        TravelDetail travelDetail = new TravelDetail();
        // 车牌号
        travelDetail.setPlateNumber(positional.getMonitorName());
        // 开始 -> 时间戳
        travelDetail.setStartTime(lastVTime);
        // 开始 -> 时间
        travelDetail.setStartDateTime(DateFormatUtils.format(lastVTime, DATA_FORMAT));
        // 开始 -> 经纬度
        travelDetail.setStartLocation(location);

        // 结束位置与开始位置相同
        travelDetail.setEndLocation(location);
        travelDetail.setEndLocationStr(positional.getAddress());
        travelDetail.setEndLongitude(positional.getLongitude());
        travelDetail.setEndLatitude(positional.getLatitude());

        // 总油耗
        travelDetail.setTotalOilWearOne(totalOil);
        // 总里程
        travelDetail.setTotalMile(travelBaseInfo.getLastGpsMile());
        // 设置车辆Id，设置hbase的rowKey
        travelDetail.setVehicleIdHbase(positional.getMonitorId().toString().getBytes());
        // The byte form set just above comes from String.getBytes with the platform default
        // charset; both forms are built from the same monitor id.
        travelDetail.setVehicleId(positional.getMonitorId().toString());

        return travelDetail;
    }

    /**
     * 设置行程记录基本参数
     */
    private static TravelDetail getTravelDetail(TravelBaseInfo travelBaseInfo, Positional positional, long lastVTime, String location) {
        // Unlike getCurrentTravelDetail, this leaves the counters, status and last time as they
        // are, and sets only the start time and starting fuel reading before building the record.
        String totalOilWearOne = null;
        if (positional.getOilExpend45() != null) {
            if (positional.getOilExpend45().getAllExpend() != null) {
                totalOilWearOne = positional.getOilExpend45().getAllExpend().toString();
            }
        }
        // A missing reading gives 0 through getTotalOilWear.
        double totalOil = getTotalOilWear(totalOilWearOne);
        travelBaseInfo.setFirstVTime(lastVTime);
        travelBaseInfo.setMinTotalOilWearOne(totalOil);

        return initTravelDetail(travelBaseInfo, positional, lastVTime, location, totalOil);
    }
}
