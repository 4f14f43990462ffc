/*
 * Collects plug-in delegates that the application declares in its manifest meta-data, and forwards
 * each scheme, chat, push, command and gray-params call to them. Each delegate set is built lazily
 * on first use: the meta-data keys whose value equals a given marker string are loaded as class
 * names by reflection and created with their no-argument constructors. Each Boolean dispatch
 * method returns true as soon as one delegate reports that it handled the input, and the delegates
 * after it are not called. Delegates are consulted in the order the bundle iterates its keys.
 */
package com.galvonex.delegate

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.melvenix.android.domain.PushMessage
import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.Group
import com.galvonex.app.context.AppContextHolder
import com.galvonex.common.res.R
import org.json.JSONObject

object DelegateHelper : IChatSchemeDelegate, IDirectPushCmdDelegate,
    IExtCmdDelegate, IFullPushCmdDelegate,
    ILocalSchemeDelegate, INormalSchemeDelegate, IPushDelegate, IGrayParamsDelegate {
    // Application meta-data; delegate implementations are registered there by class name.
    val metaBundle: Bundle by lazy {
        // Evaluated once, on first access, by looking up this application's own package, so later
        // reads reuse the same Bundle.
        val contextHolder = AppContextHolder.getContext()
        val c = contextHolder.packageManager.getApplicationInfo(contextHolder.packageName,
            PackageManager.GET_META_DATA).metaData
        c
    }

    // Instantiates every meta-data key whose value equals the string resource.
    inline fun <reified T> parseMetaDelegateSet(resId: Int): Set<T> {
        // A key is chosen only when its meta-data value equals this resolved string exactly; the
        // key itself must be a fully qualified class name.
        val value = ResourceUtils.getString(resId)
        return linkedSetOf<T>().apply {
            // If the first read of metaBundle throws NameNotFoundException, it is printed here and
            // an empty set is returned; the lazy property has not stored a value, so a later
            // access tries the lookup again.
            try {
                metaBundle.keySet()
                    .filter { metaBundle.get(it) == value }
                    .forEach { name ->
                        val c = try {
                            Class.forName(name)
                        } catch (e: ClassNotFoundException) {
                            // This exception is not caught by the catch below, so one bad class
                            // name aborts building the whole set.
                            throw IllegalArgumentException("Unable to find Delegate implementation", e)
                        }

                        val o = try {
                            // Needs an accessible no-argument constructor; constructor failures
                            // are rethrown as RuntimeException and also abort the whole set.
                            c.newInstance()
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Unable to instantiate Delegate implementation for $c", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Unable to instantiate Delegate implementation for $c", e)
                        }

                        // T is reified, so the type check runs at runtime, and the smart cast lets
                        // the object be added as a T.
                        if (o !is T) {
                            throw RuntimeException("Expected instance of Delegate, but found: $o")
                        }
                        add(o)
                    }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same scan as the resource-id overload, but the marker value is passed in directly instead of
     * being read from a string resource.
     */
    inline fun <reified T> parseMetaDelegateSet(value: String): Set<T> {
        return linkedSetOf<T>().apply {
            try {
                metaBundle.keySet()
                    .filter { metaBundle.get(it) == value }
                    .forEach { name ->
                        val c = try {
                            Class.forName(name)
                        } catch (e: ClassNotFoundException) {
                            throw IllegalArgumentException("Unable to find Delegate implementation", e)
                        }

                        val o = try {
                            c.newInstance()
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Unable to instantiate Delegate implementation for $c", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Unable to instantiate Delegate implementation for $c", e)
                        }

                        if (o !is T) {
                            throw RuntimeException("Expected instance of Delegate, but found: $o")
                        }
                        add(o)
                    }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates one delegate from an explicit class name without reading meta-data, and fails the
     * same way if the class is missing, cannot be constructed or is not a T.
     */
    inline fun <reified T> parseProvider(className: String): T {

        val c = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw IllegalArgumentException("Unable to find Delegate implementation", e)
        }

        val o = try {
            c.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Unable to instantiate Delegate implementation for $c", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Unable to instantiate Delegate implementation for $c", e)
        }

        if (o !is T) {
            throw RuntimeException("Expected instance of Delegate, but found: $o")
        }
        return o
    }

    /**
     * Each delegate set is scanned on the first call to its dispatch method, not when the object
     * is created.
     */
    private val normalSchemeDelegateSet: Set<INormalSchemeDelegate> by lazy {
        parseMetaDelegateSet<INormalSchemeDelegate>(R.string.meta_data_value_normal_scheme_delegate)
    }

    override fun parseNormalScheme(fragmentActivity: FragmentActivity, uri: Uri): Boolean {
        // The || short-circuits. With delegates A, B and C, if B returns true then C is never
        // called and the result is true. An empty set gives false.
        val intercept = normalSchemeDelegateSet.fold(false) { f, delegate ->
            f || delegate.parseNormalScheme(fragmentActivity, uri)
        }

        return intercept
    }

    private val chatSchemeDelegateSet: Set<IChatSchemeDelegate> by lazy {
        parseMetaDelegateSet<IChatSchemeDelegate>(R.string.meta_data_value_chat_scheme_delegate)
    }

    /**
     * The nullable group and openFrom values are passed unchanged to every delegate that is
     * consulted.
     */
    override fun parseChatScheme(fragmentActivity: FragmentActivity, uri: Uri, g: Group?, openFrom: String?): Boolean {
        val intercept = chatSchemeDelegateSet.fold(false) { f, delegate ->
            f || delegate.parseChatScheme(fragmentActivity, uri, g, openFrom)
        }
        return intercept
    }

    private val localSchemeDelegateSet: Set<ILocalSchemeDelegate> by lazy {
        parseMetaDelegateSet<ILocalSchemeDelegate>(R.string.meta_data_value_local_scheme_delegate)
    }

    override fun parseLocalScheme(activity: Activity, host: String, jsonObject: JSONObject): Boolean {
        val intercept = localSchemeDelegateSet.fold(false) { f, delegate ->
            f || delegate.parseLocalScheme(activity, host, jsonObject)
        }
        return intercept
    }

    private val extCmdDelegateSet: Set<IExtCmdDelegate> by lazy {
        parseMetaDelegateSet<IExtCmdDelegate>(R.string.meta_data_value_ext_cmd_delegate)
    }

    override fun parseExtCmd(cmd: String, time: Long, jsonObject: JSONObject): Boolean {
        val intercept = extCmdDelegateSet.fold(false) { f, delegate ->
            f || delegate.parseExtCmd(cmd, time, jsonObject)
        }
        return intercept
    }

    private val directPushCmdDelegateSet: Set<IDirectPushCmdDelegate> by lazy {
        parseMetaDelegateSet<IDirectPushCmdDelegate>(R.string.meta_data_value_direct_push_cmd_delegate)
    }

    override fun parseDirectPushCmd(type: String, jsonObject: JSONObject): Boolean {
        val intercept = directPushCmdDelegateSet.fold(false) { f, delegate ->
            f || delegate.parseDirectPushCmd(type, jsonObject)
        }

        return intercept
    }

    private val fullPushCmdDelegateSet: Set<IFullPushCmdDelegate> by lazy {
        parseMetaDelegateSet<IFullPushCmdDelegate>(R.string.meta_data_value_full_push_cmd_delegate)
    }

    /**
     * The payload stays a raw string, so each delegate parses it itself.
     */
    override fun parseFullPushCmd(type: String, jsonObjectStr: String): Boolean {
        val intercept = fullPushCmdDelegateSet.fold(false) { f, delegate ->
            f || delegate.parseFullPushCmd(type, jsonObjectStr)
        }

        return intercept
    }

    /**
     * This one set serves both parsePush and actionPush.
     */
    private val pushDelegateSet: Set<IPushDelegate> by lazy {
        parseMetaDelegateSet<IPushDelegate>(R.string.meta_data_value_push_delegate)
    }

    override fun parsePush(pushMessage: PushMessage): Boolean {
        val intercept = pushDelegateSet.fold(false) { f, delegate ->
            f || delegate.parsePush(pushMessage)
        }
        return intercept
    }

    override fun actionPush(pushMessage: PushMessage): Boolean {
        // This is a separate pass over the same delegates: a delegate that handled parsePush is
        // still called here and gets its own short-circuit.
        val intercept = pushDelegateSet.fold(false) { f, delegate ->
            f || delegate.actionPush(pushMessage)
        }
        return intercept
    }


    private val grayParamsDelegateSet: Set<IGrayParamsDelegate> by lazy {
        parseMetaDelegateSet<IGrayParamsDelegate>(R.string.meta_data_value_gray_params_delegate)
    }

    override fun parseGrayParams(jsonObject: JSONObject) {
        // Folding with Unit only iterates, so every delegate is called and no result is combined
        // or returned.
        grayParamsDelegateSet.fold(Unit) { _: Unit, delegate ->
            delegate.parseGrayParams(jsonObject)
        }
    }
}
