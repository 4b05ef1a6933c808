package com.zw.service.entity;

/**
 * Keeps the memento of the originator until a record is closed.
 */
public class TravelBaseInfoCaretaker {

    private TravelBaseInfo memento;

    public void saveTravelBaseInfo(TravelBaseInfo memento) {
        this.memento = memento;
    }

    public TravelBaseInfo retrieveTravelBaseInfo() {
        return memento;
    }
}
