/*
 * A mutable key pairing a day with a person id, with equality and hashing over exactly those two
 * fields.
 */
package com.zw.service.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * One person's schedule of one day: day in epoch seconds, the person's id a UUID string.
 */
public class PeopleScheduledInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer day;
    private String peopleId;

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public String getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(String peopleId) {
        this.peopleId = peopleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PeopleScheduledInfo that = (PeopleScheduledInfo) o;
        // Uses Objects.equals, so two instances with the same day and a null peopleId are equal.
        // Instances changed after being hashed are lost from hash collections, as with any key
        // whose fields have setters.
        return Objects.equals(day, that.day) && Objects.equals(peopleId, that.peopleId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(day, peopleId);
    }
}
