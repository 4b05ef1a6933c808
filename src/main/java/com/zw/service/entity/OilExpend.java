/*
 * Holder for oil consumption figures: total, temperature, moment value and a time delta, each
 * Double. Fields have package access, so classes in the same package can bypass the accessors.
 */
package com.zw.service.entity;

public class OilExpend {
    /**
     * Boxed Doubles are null until set; doing arithmetic on an unset one throws
     * NullPointerException.
     */
    Double allExpend;
    Double oilTem;
    Double momentExpend;
    Double deltaTime;

    public Double getAllExpend() {
        return allExpend;
    }

    public void setAllExpend(Double allExpend) {
        this.allExpend = allExpend;
    }

    public Double getOilTem() {
        return oilTem;
    }

    public void setOilTem(Double oilTem) {
        this.oilTem = oilTem;
    }

    public Double getMomentExpend() {
        return momentExpend;
    }

    public void setMomentExpend(Double momentExpend) {
        this.momentExpend = momentExpend;
    }

    public Double getDeltaTime() {
        return deltaTime;
    }

    public void setDeltaTime(Double deltaTime) {
        this.deltaTime = deltaTime;
    }
}
