/*
 * Models an app category read from JSON: its apps, name, id, sequence and size. fromJson builds
 * one from a JSONObject, and compareTo orders categories by ascending seq.
 */
package com.galvonex.newappcenter.data

import com.melvenix.android.util.ResourceUtils
import com.galvonex.appcenter.AppCenterR
import com.galvonex.room.appcenter.AppEntity

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

data class AppSortedEntity(
        var apps: ArrayList<AppEntity> = ArrayList(),
        var categoryName: String? = ResourceUtils.getResString(AppCenterR.StringRes.app_sort),
        var categoryId: Long? = null,
        var seq: Int = 0,
        var size: Int = 0) : Serializable, Comparable<AppSortedEntity> {

    override fun compareTo(other: AppSortedEntity): Int {
        return seq.compareTo(other.seq)
    }

    companion object {
        fun fromJson(obj: JSONObject): AppSortedEntity {
            val sortedEntity = AppSortedEntity()
            sortedEntity.categoryName = obj.optString("categoryName")
            // optLong yields 0 for a missing key, so categoryId is never null after fromJson.
            sortedEntity.categoryId = obj.optLong("categoryId")
            sortedEntity.seq = obj.optInt("seq")
            sortedEntity.size = obj.optInt("size")
            sortedEntity.apps = ArrayList()
            //分类下没有 apps 数组时 getJSONArray 会抛出 JSONException
            try {
                val apps = obj.getJSONArray("apps")
                val size = apps.length()
                if (size > 0) {
                    var i = 0
                    // Post-increment runs the body with i from 1 to size, so i - 1 reads indices 0
                    // to size-1; for example, size 3 reads 0, 1 and 2.
                    while (i++ < size) {
                        sortedEntity.apps.add(AppEntity.parse(apps.optJSONObject(i - 1)))
                    }
                }
            } catch (e: JSONException) {
                // The entity is still returned, with apps left empty when the array is absent.
                e.printStackTrace()
            }

            return sortedEntity
        }
    }
}
