/*
 * HashMap from user id to volume. Every override just calls super, so storage and lookup behave as
 * in a plain HashMap, and getVolume adds a read that never returns null.
 */
package com.zennoria.meeting.call.ui.main

import com.zennoria.meeting.call.helper.CallHelper

class VolumeMap : HashMap<String, Int>() {

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun containsValue(value: Int): Boolean {
        return super.containsValue(value)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Int>>
        get() = super.entries

    override fun get(key: String): Int? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Int): Int {
        return super.getOrDefault(key, defaultValue)
    }

    override val keys: MutableSet<String>
        get() = super.keys

    override val size: Int
        get() = super.size

    override val values: MutableCollection<Int>
        get() = super.values

    override fun remove(key: String): Int? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Int): Boolean {
        return super.remove(key, value)
    }

    /**
     * Returns 0 for a null uid or when nothing is found. A self uid with no entry of its own reads
     * the entry stored under the engine's localUid. For example, map {"7":40}, self uid "a" and
     * localUid "7" give 40.
     */
    fun getVolume(uid:String?):Int{
        if(uid!=null){
            var volumeValue = get(uid)
            if(volumeValue==null) {
                // for the local user, fall back to the volume stored under the engine's current uid
                if (CallHelper.getInstance().isSelf(uid)) {
                    volumeValue = CallHelper.getInstance().rtcEngine?.localUid?.let { get(it) } ?: 0
                }
            }
            return volumeValue?:0
        }
        return 0
    }

}
