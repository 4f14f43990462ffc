package com.galvonex.ui.view.cn.qqtheme.framework.entity;

/**
 * 县级（区、县、县级市）行政区域实体
 */
public class County extends Area {
}
