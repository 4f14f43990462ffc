/*
 * Holds an app's permission settings as serializable data: open-type and auto flags, selected org,
 * person and role ids, and lists of person, org and role details.
 */
package com.galvonex.newappcenter.data

import com.dornemex.eas.eclite.model.PersonDetail

import java.io.Serializable

data class AppPermissionEntity(var openType: Int = 0, var orgIds: List<String> = listOf(), var personIds: List<String> = listOf(), var roleIds: List<String> = listOf(),
                               var auto: Int = 0, var personList: List<PersonDetail> = listOf(), var orgList: List<OrgDetail> = listOf(),
                               var roleList: List<CompanyRoleTagInfo> = listOf()) : Serializable
