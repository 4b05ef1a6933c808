/*
 * Feeds short synthetic tracks of one monitor into TravelStopUtil and CommonUtil and checks where
 * travel and stop segments begin and end, their mileage, and how abnormal points are repaired.
 * Points carry vtime as a yyyyMMddHHmmss number, while expected times come from at() as epoch
 * milliseconds, so the tests also fix how vtime is read back.
 */
package com.zw.service.util;

import static org.junit.Assert.assertEquals;

import com.zw.service.entity.Liquid;
import com.zw.service.entity.OilExpend;
import com.zw.service.entity.Positional;
import com.zw.service.entity.TravelDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

public class TravelStopUtilTest {

    private static final DateTime START = new DateTime(2024, 3, 1, 8, 0, 0);

    private static Positional position(int secondsFromStart, double speed, double mile) {
        Positional p = new Positional();
        p.setMonitorId(42L);
        p.setMonitorName("车A");
        p.setVtime(Long.valueOf(START.plusSeconds(secondsFromStart).toString("yyyyMMddHHmmss")));
        p.setGpsSpeed(speed);
        p.setGpsMileage(mile);
        // Longitude rises with mileage, e.g. mileage 104 gives 116.104, so moving points change
        // position.
        p.setLongitude(116.0 + mile / 1000);
        p.setLatitude(39.0);
        return p;
    }

    /**
     * Five moving points, six stopped, four moving, one a minute; mileage 100..104, then 105..108.
     */
    private static List<Positional> track() {
        List<Positional> list = new ArrayList<>();
        // Moving points land at 0 to 240 s, stopped ones at 300 to 600 s, and the last moving ones
        // at 660 to 840 s.
        int t = 0;
        for (double mile : new double[] {100, 101, 102, 103, 104}) {
            list.add(position(t, 60, mile));
            t += 60;
        }
        for (int i = 0; i < 6; i++) {
            list.add(position(t, 0, 104));
            t += 60;
        }
        for (double mile : new double[] {105, 106, 107, 108}) {
            list.add(position(t, 60, mile));
            t += 60;
        }
        return list;
    }

    private static long at(int secondsFromStart) {
        return START.plusSeconds(secondsFromStart).getMillis();
    }

    @Test
    public void travelSegmentsEndWhereTheVehicleBeganToStop() {
        List<TravelDetail> travels = TravelStopUtil.getTravelData(track(), false);

        assertEquals(2, travels.size());
        assertEquals(at(0), travels.get(0).getStartTime().longValue());
        // The first travel ends at 300 s, the first stopped point, not at 240 s, the last moving
        // one; its mileage is 104 - 100 = 4.
        assertEquals(at(300), travels.get(0).getEndTime().longValue());
        assertEquals(4.0, travels.get(0).getTotalGpsMile(), 1e-9);
        // 300 s in the format TimeUtil.formatDuring gives: no hours, five minutes.
        assertEquals("5分0秒", travels.get(0).getTravelTimeStr());
        // The second travel starts at the first moving point, 660 s, so its mileage is 108 - 105 =
        // 3, and the accumulated mileage is 4 + 3 = 7.
        assertEquals(at(660), travels.get(1).getStartTime().longValue());
        assertEquals(at(840), travels.get(1).getEndTime().longValue());
        assertEquals(3.0, travels.get(1).getTotalGpsMile(), 1e-9);
        assertEquals(7.0, travels.get(1).getAccumulatedGpsMile(), 1e-9);
    }

    @Test
    public void stopSegmentsNeedFiveStoppedPointsAndSplitAtALongGap() {
        List<TravelDetail> stops = TravelStopUtil.getStopData(track(), false);
        assertEquals(1, stops.size());
        // The six stopped points from 300 to 600 s make one stop that ends at 660 s, the next
        // moving point.
        assertEquals(at(300), stops.get(0).getStartTime().longValue());
        assertEquals(at(660), stops.get(0).getEndTime().longValue());

        List<Positional> parked = new ArrayList<>();
        // Two runs of six stopped points, 0 to 300 s and 900 to 1200 s, with a 600 s gap between
        // them.
        for (int i = 0; i < 6; i++) {
            parked.add(position(i * 60, 0, 50));
        }
        for (int i = 0; i < 6; i++) {
            parked.add(position(900 + i * 60, 0, 50));
        }
        List<TravelDetail> split = TravelStopUtil.getStopData(parked, false);
        assertEquals(2, split.size());
        // The first stop ends at its own last point, 300 s, not at 900 s across the gap.
        assertEquals(at(300), split.get(0).getEndTime().longValue());
        assertEquals(at(900), split.get(1).getStartTime().longValue());
        assertEquals(at(1200), split.get(1).getEndTime().longValue());
    }

    @Test
    public void aLongGapOnAStoppedPointStillEndsTheOpenTravel() {
        List<Positional> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            list.add(position(i * 60, 60, 100 + i));
        }
        // A stopped point 720 s after the last moving one.
        list.add(position(900, 0, 103));
        List<TravelDetail> travels = TravelStopUtil.getTravelData(list, false);

        assertEquals(1, travels.size());
        assertEquals(at(0), travels.get(0).getStartTime().longValue());
        // Here the travel ends at the last moving point, 180 s, not at the stopped point after the
        // gap; mileage 103 - 100 = 3.
        assertEquals(at(180), travels.get(0).getEndTime().longValue());
        assertEquals(3.0, travels.get(0).getTotalGpsMile(), 1e-9);

        // a parked vehicle reporting every ten minutes makes no travel
        List<Positional> parked = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            parked.add(position(i * 600, 0, 50));
        }
        assertEquals(0, TravelStopUtil.getTravelData(parked, false).size());
    }

    @Test
    public void abnormalPointsTakeTheNearestNormalPointBeforeThemOrTheFirstAfter() {
        Positional first = position(0, 0, 0);
        first.setLongitude(0.0);
        Positional normal1 = position(60, 0, 100);
        Positional normal2 = position(120, 0, 101);
        // first has zero mileage and zero longitude, last has zero mileage.
        Positional last = position(180, 0, 0);
        List<Positional> list = CommonUtil.positionalInfoAbnormalFilter(Arrays.asList(first, normal1, normal2, last));

        // first has no point before it, so it takes normal1, the first after; last takes normal2,
        // the nearest before.
        assertEquals(100.0, list.get(0).getGpsMileage(), 0);
        assertEquals(normal1.getLongitude(), list.get(0).getLongitude());
        assertEquals(101.0, list.get(3).getGpsMileage(), 0);
        assertEquals(normal2.getLongitude(), list.get(3).getLongitude());

        // zero oil consumption and a tank-two capacity under 0.5 take the normal row's readings
        Positional empty = position(0, 0, 100);
        empty.setOilExpend45(new OilExpend());
        empty.getOilExpend45().setAllExpend(0.0);
        empty.setLiquid42(new Liquid());
        empty.getLiquid42().setCapacity(0.2);
        Positional full = position(60, 0, 101);
        full.setOilExpend45(new OilExpend());
        full.getOilExpend45().setAllExpend(12.5);
        full.setLiquid42(new Liquid());
        full.getLiquid42().setCapacity(80.0);
        // The returned list is ignored, because the assertions expect the filter to change empty
        // in place.
        CommonUtil.positionalInfoAbnormalFilter(Arrays.asList(empty, full));

        assertEquals(12.5, empty.getOilExpend45().getAllExpend(), 0);
        assertEquals(80.0, empty.getLiquid42().getCapacity(), 0);
    }
}
