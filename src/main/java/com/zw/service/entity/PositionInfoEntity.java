/*
 * Builds an address record from reverse-geocoding JSON. The record comes either from the whole
 * response body or from one already-parsed regeocode object. Every address field is read through
 * the text and object helpers, so missing or oddly typed parts become empty strings instead of
 * errors.
 */
package com.zw.service.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The address of one longitude/latitude pair, as a reverse-geocoding answer gives it.
 */
public class PositionInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String province;
    private String city;
    private String adcode;
    private String township;
    private String street;
    private String streetNumber;
    private String district;
    private String cityCode;
    private String formattedAddress;
    private float longitude;
    private float latitude;

    /**
     * Fills only province and city. The other text fields stay null, and longitude and latitude
     * stay 0.
     */
    public PositionInfoEntity(String province, String city) {
        this.province = province;
        this.city = city;
    }

    /**
     * @param regeocode one element of "regeocodes", or the "regeocode" of a single answer
     */
    public PositionInfoEntity(JSONObject regeocode, float longitude, float latitude) {
        // regeocode itself must not be null, because text calls get on it directly. Missing inner
        // objects are replaced by empty ones, so from there on every field ends up as a string.
        this.longitude = longitude;
        this.latitude = latitude;
        this.formattedAddress = text(regeocode, "formatted_address");
        JSONObject component = object(regeocode, "addressComponent");
        this.province = text(component, "province");
        this.city = text(component, "city");
        this.cityCode = text(component, "citycode");
        this.district = text(component, "district");
        this.adcode = text(component, "adcode");
        this.township = text(component, "township");
        // street and number are nested one level deeper, under addressComponent.streetNumber, not
        // directly under addressComponent.
        JSONObject number = object(component, "streetNumber");
        this.street = text(number, "street");
        this.streetNumber = text(number, "number");
    }

    public PositionInfoEntity(String responseBody, float longitude, float latitude) {
        // fastjson's getJSONObject returns null when "regeocode" is absent, and the constructor
        // above then fails on that null.
        this(JSON.parseObject(responseBody).getJSONObject("regeocode"), longitude, latitude);
    }

    private static JSONObject object(JSONObject json, String key) {
        // Anything that is not a JSONObject, including null or a JSON array, gives a new empty
        // object, so later lookups on it read "".
        Object value = json.get(key);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /**
     * An empty field comes as an empty JSON array; it and a missing one read as "".
     */
    private static String text(JSONObject json, String key) {
        // Only genuine strings pass through. An adcode sent as the number 110101 instead of
        // "110101" would also read as "".
        Object value = json.get(key);
        return value instanceof String ? (String) value : "";
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getTownship() {
        return township;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }
}
