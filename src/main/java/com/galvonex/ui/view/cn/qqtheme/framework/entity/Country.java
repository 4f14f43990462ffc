/*
 * Country region owning a mutable province list, empty at construction; setProvinces replaces the
 * list reference itself.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.entity;

import java.util.ArrayList;

/**
 * 国家
 *
 */
public class Country extends Area {

    private ArrayList<Province> provinces = new ArrayList<Province>();

    public ArrayList<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<Province> provinces) {
        this.provinces = provinces;
    }

}
