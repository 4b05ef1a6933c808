/*
 * Serializable holder for one set of liquid readings: heights, temperatures, add and del amounts,
 * capacity and percentage. Integer and Double fields are mixed, all boxed and null until set. With
 * no serialVersionUID, the JVM-derived value changes if the fields change.
 */
package com.zw.service.entity;

import java.io.Serializable;

public class Liquid implements Serializable {

    /**
     * The Integer fields hold whole-number readings, while height, capacity and percentage are
     * Double; the two heights differ in type.
     */
    private Integer adHeight;
    private Integer oilTem;
    private Integer envTem;
    /**
     * add and del are plain Double fields with accessors getAdd and getDel, and nothing here links
     * them to capacity.
     */
    private Double add;
    private Double del;
    private Double capacity;
    private Double percentage;
    private Double height;

    public Integer getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(Integer adHeight) {
        this.adHeight = adHeight;
    }

    public Integer getOilTem() {
        return oilTem;
    }

    public void setOilTem(Integer oilTem) {
        this.oilTem = oilTem;
    }

    public Integer getEnvTem() {
        return envTem;
    }

    public void setEnvTem(Integer envTem) {
        this.envTem = envTem;
    }

    public Double getAdd() {
        return add;
    }

    public void setAdd(Double add) {
        this.add = add;
    }

    public Double getDel() {
        return del;
    }

    public void setDel(Double del) {
        this.del = del;
    }

    public Double getCapacity() {
        return capacity;
    }

    public void setCapacity(Double capacity) {
        this.capacity = capacity;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }


}
