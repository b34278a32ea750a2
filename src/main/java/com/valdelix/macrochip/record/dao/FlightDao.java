/*
 * Stores flight records in a LiteOrm cascade database named "flight.dp", opened once per instance;
 * callers save, replace, list or delete FlightBean rows through it.
 */
package com.valdelix.macrochip.record.dao;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.valdelix.macrochip.record.model.FlightBean;

import java.util.List;

/**
 * 飞行记录 增删查
 */
public class FlightDao {

    public FlightDao(Context context) {
        liteOrm = LiteOrm.newCascadeInstance(context, "flight.dp");
    }

    private LiteOrm liteOrm;

    /**
     * 保存所有飞行记录
     *
     * @param flightList
     */
    public void saveAll(List<FlightBean> flightList) {

        // Clearing the table first makes saveAll a full replacement rather than an append.
        liteOrm.deleteAll(FlightBean.class);
        liteOrm.save(flightList);

    }

    /**
     * 保存一条飞行记录
     * @param flightBean
     */
    public void save(FlightBean flightBean) {
        // A record whose altitude, distance and speed are all exactly zero is dropped without
        // saving.
        if (0f != flightBean.getAltitude() || 0f != flightBean.getDistance() || 0f!=flightBean.getSpeed()){
            liteOrm.save(flightBean);
        }
    }

    //查询所有飞行记录
    public List<FlightBean> getAll() {
        return liteOrm.query(FlightBean.class);
    }


    //删除所有
    public void deleteAll() {
        liteOrm.deleteAll(FlightBean.class);
    }


    //删除一条
    public void delete(FlightBean flightBean) {
        liteOrm.delete(flightBean);
    }
}
