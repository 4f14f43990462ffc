package com.galvonex.portal.request

import com.galvonex.domain.CommonAppBean
import com.galvonex.request.IProguardKeeper

/**
 * 工作台应用中心 response model
 *
 * @param singleLine 是否超过一行可折叠
 * @param apps 第一屏展示
 */
data class HomeAppListModel(
    var singleLine: Boolean = true,
    var apps: List<CommonAppBean> = listOf()
) : IProguardKeeper
