/*
 * Collects banner tips from delegate classes found at runtime and remembers the last good tip for
 * each delegate tag. The delegate set is built once, on the first call to getBannerTips. It scans
 * DelegateHelper.metaBundle for entries whose value equals a resource string and creates an
 * instance of each matching key's class. Each call asks every delegate to parse its tip, stores
 * each successful tip in bannerCache, and can substitute a cached tip when a parse fails.
 */
package com.galvonex.meeting.common.init

import android.content.pm.PackageManager
import com.melvenix.android.util.ResourceUtils
import com.galvonex.delegate.DelegateHelper
import com.galvonex.meeting.common.R

object MeetingBannerTipManager {

    /**
     * Lazy, so the reflection scan runs at most once per successful initialisation and later
     * changes to the meta bundle are not seen.
     */
    private val bannerDelegates: Set<IMeetingBannerTipDelegate> by lazy {
        loadBannerDelegates()
    }

    private val bannerCache = mutableMapOf<String, MeetingBannerTip>()

    fun getBannerTips(useCache: Boolean): List<MeetingBannerTip> {
        val tips = mutableListOf<MeetingBannerTip>()
        bannerDelegates.forEach {
            val bannerTip = it.parseBannerTip()
            // A failed parse gives one of two results. If useCache is true and an earlier success
            // exists under the same tag, that older tip is returned; otherwise the delegate
            // contributes nothing. A failure never clears the cached entry.
            if (bannerTip.isError()) {
                if (useCache) {
                    val cacheTip = bannerCache[it.getBannerTag()] ?: return@forEach
                    tips.add(cacheTip)
                }
                return@forEach
            }
            // Delegates that share a tag share one cache slot, and the one iterated later
            // overwrites the other.
            bannerCache[it.getBannerTag()] = bannerTip
            tips.add(bannerTip)

        }
        return tips
    }

    private fun loadBannerDelegates(): Set<IMeetingBannerTipDelegate> {
        val metaClassName =
            ResourceUtils.getString2(R.string.meeting_meta_data_value_banner_tip_delegate)
        val dependencies: MutableSet<IMeetingBannerTipDelegate> =
            mutableSetOf<IMeetingBannerTipDelegate>()
        try {
            // Every meta-data key whose value matches is the class name of a delegate to instantiate
            DelegateHelper.metaBundle.keySet().forEach {
                if (DelegateHelper.metaBundle[it] == metaClassName) {
                    val clazz = try {
                        Class.forName(it)
                    } catch (e: ClassNotFoundException) {
                        throw IllegalArgumentException("Unable to find Delegate implementation", e)
                    }
                    val clazzInstance = try {
                        clazz.newInstance()
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Unable to instantiate Delegate implementation for $clazz", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Unable to instantiate Delegate implementation for $clazz", e)
                    }
                    if (clazzInstance !is IMeetingBannerTipDelegate) {
                        throw RuntimeException("Expected instance of Delegate, but found: $clazzInstance")
                    }
                    dependencies.add(clazzInstance)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return dependencies
    }
}
