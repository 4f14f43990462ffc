package com.galvonex.ui.view.cn.qqtheme.framework.entity;

/**
 * 市级行政区域实体
 *
 */
public class City extends Area {
}
