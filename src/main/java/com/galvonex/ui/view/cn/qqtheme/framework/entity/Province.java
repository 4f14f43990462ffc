/*
 * Province region holding a city list, created empty and handed out directly for callers to fill.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.entity;

import java.util.ArrayList;

/**
 * 省级（包括直辖市、自治区、特别行政区）行政区域实体
 *
 */
public class Province extends Area {

    private ArrayList<City> cities = new ArrayList<City>();

    public ArrayList<City> getCities() {
        return cities;
    }

}
