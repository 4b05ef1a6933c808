package com.zw.service.entity;

/**
 * Holds the state saved when a status change begins; it keeps copies, so later positions do not
 * change it.
 */
public class TravelBaseInfoOriginator {

    private TravelBaseInfo travelBaseInfo;

    public TravelBaseInfo getTravelBaseInfo() {
        return travelBaseInfo;
    }

    public void setTravelBaseInfo(TravelBaseInfo travelBaseInfo) {
        this.travelBaseInfo = travelBaseInfo == null ? null : travelBaseInfo.copy();
    }

    public TravelBaseInfo createTravelBaseInfo() {
        return travelBaseInfo == null ? null : travelBaseInfo.copy();
    }

    public void restoreTravelBaseInfo(TravelBaseInfo memento) {
        setTravelBaseInfo(memento);
    }
}
