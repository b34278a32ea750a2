/*
 * Data holder for one flight record, with getters and setters over five fields. toString() lists
 * all five for logging. The id has a getter but no setter, so code outside the class cannot change
 * it.
 */
package com.valdelix.macrochip.record.model;

/**
 * 飞行记录: one flight, with the largest distance, altitude and speed seen.
 */
public class FlightBean {

    private long id;
    /**
     * The unit of the stored value is whatever the caller passed to setDate().
     */
    private long date;
    private float distance;
    private float altitude;
    private float speed;

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "FlightBean{id=" + id + ", date=" + date + ", distance=" + distance
                + ", altitude=" + altitude + ", speed=" + speed + "}";
    }
}
