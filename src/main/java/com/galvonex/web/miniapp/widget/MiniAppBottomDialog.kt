/*
 * A bottom sheet that shows a mini app's name and icon, a vertical item list and a horizontal
 * option row, with both lists built from the JSON in Params. Tapping a row or an option reports it
 * through the WidgetBridge and dismisses the sheet, while the close icon only dismisses it.
 * onViewCreated binds the views before initItemMenu and initOptionMenu read them. A burst of
 * exactly five taps on the name calls hide on the bridge.
 */
package com.galvonex.web.miniapp.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxbinding2.view.RxView
import com.jgxxjs.yzj.R
import com.melvenix.android.image.ImageLoaderUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class MiniAppBottomDialog(
    private val params: Params,
    val optionClick: WidgetBridge
) : BottomSheetDialogFragment() {

    private lateinit var tvMiniAppName: TextView
    private lateinit var ivMiniAppIcon: ImageView
    private lateinit var rvItemMenu: RecyclerView
    private lateinit var rvOptionMenu: RecyclerView

    companion object Factory {
        val TAG: String = MiniAppBottomDialog::class.java.simpleName
        fun createDialog(params: Params, bottomOptionClickListener: WidgetBridge): MiniAppBottomDialog =
            MiniAppBottomDialog(params, bottomOptionClickListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Posting defers the work until the view is attached and has a parent. The cast in
        // clearParentBackground needs that parent.
        return inflater.inflate(R.layout.dialog_miniapp_bottom, container, false).apply { post { clearParentBackground(this) } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivMiniAppIcon = view.findViewById<ImageView>(R.id.iv_mini_app_icon)!!
        tvMiniAppName = view.findViewById<TextView>(R.id.tv_mini_app_name)!!
        tvMiniAppName.text = params.appName
        // Without a logo, the icon keeps whatever the layout gives it.
        if (params.bitmapLogo != null) {
            ImageLoaderUtils.displayBitmapCircle(
                context, params.bitmapLogo, ivMiniAppIcon,
                R.drawable.mini_app_appicon_more, false
            )
        }
        view.findViewById<View>(R.id.iv_mini_app_close)!!.setOnClickListener(::dismissOnClick)
        rvItemMenu = view.findViewById<RecyclerView>(R.id.rv_mini_app_item_menu)!!
        rvOptionMenu = view.findViewById<RecyclerView>(R.id.rv_mini_app_option_menu)!!
        initItemMenu()
        initOptionMenu()
        bindClickListener(tvMiniAppName)
    }

    /**
     * 连续点击的次数在点击停顿 500ms 后统计一次
     */
    private fun bindClickListener(v: View) {
        // share() lets one click stream feed both the buffer and its debounce closing signal
        // through a single listener. RxView sets the view's OnClickListener, so a second
        // subscription would replace the first.
        val clicks = RxView.clicks(v).share()
        // Each buffer closes after a 500 ms pause in clicks. Five quick taps emit a list of five,
        // and six quick taps emit six and do nothing.
        clicks.buffer(clicks.debounce(500, TimeUnit.MILLISECONDS))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onMenuLoaded(it) }
    }

    private fun initItemMenu() {
        val json = params.bottomSheetJson
        // A missing bottomSheetJson or "itemList" yields null, which parseItemList turns into an
        // empty list, so the list is hidden.
        val items = parseItemList(json?.optJSONArray("itemList"))
        if (items.isEmpty()) {
            rvItemMenu.visibility = View.GONE
            return
        }
        MiniAppBottomItemdapter(this.context!!, items).run {
            val maxCountLayoutManager = MaxCountLayoutManager(this@MiniAppBottomDialog.context!!).apply {
                // At most five rows are shown at once, and the rest scroll.
                maxCount = 5
                // Uses the same dimen as the divider decoration below, so the height cap counts
                // each drawn divider.
                dividerHeight = this@MiniAppBottomDialog.context!!.resources.getDimensionPixelSize(R.dimen.common_dp_divider)
            }
            rvItemMenu.layoutManager = maxCountLayoutManager
            rvItemMenu.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(view!!.context)
                    .colorResId(R.color.dividing_line)
                    .sizeResId(R.dimen.common_dp_divider)
                    .build()
            )
            setOnItemClickListener(object : MultiItemTypeAdapter.SimpleOnItemClickListener() {
                override fun onItemClick(
                    view: View,
                    holder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    // items is the same list handed to the adapter, so position indexes it
                    // directly.
                    optionClick.showToast(items[position].callbackId)
                    dismissAllowingStateLoss()
                }
            })
            rvItemMenu.adapter = this
        }
    }

    private fun initOptionMenu() {
        val json = params.bottomSheetJson
        val options = parseOptionList(json?.optJSONArray("optionList"))
        if (options.isEmpty()) {
            rvOptionMenu.visibility = View.GONE
            return
        }
        MiniAppBottomOptionAdapter(this.context!!, options).run {
            // A horizontal row in which the adapter sizes each cell to a quarter of the screen
            // width minus 48dp, so four cells fit on screen.
            rvOptionMenu.layoutManager = LinearLayoutManager(this@MiniAppBottomDialog.context, LinearLayoutManager.HORIZONTAL, false)
            setOnItemClickListener(object : MultiItemTypeAdapter.SimpleOnItemClickListener() {
                override fun onItemClick(
                    view: View,
                    holder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    // Built-in reload, and help when it is not named in the JSON, carry an empty
                    // callbackId, so the key is what identifies them.
                    optionClick.notify(
                        options[position].key,
                        options[position].callbackId
                    )
                    dismissAllowingStateLoss()
                }
            })
            rvOptionMenu.adapter = this
        }
    }

    private fun parseItemList(array: JSONArray?): List<ItemEntity> {
        return mutableListOf<ItemEntity>().apply {
            array?.let {
                for (i in 0 until it.length()) {
                    // Entries that are not JSON objects are skipped, and a missing text or
                    // callbackId becomes an empty string.
                    array.optJSONObject(i)?.let { jsonObject ->
                        val text = jsonObject.optString("text", "")
                        val callbackId = jsonObject.optString("callbackId", "")
                        ItemEntity(text, callbackId)
                    }?.let {
                        this.add(it)
                    }
                }
            }
        }
    }

    private fun parseOptionList(array: JSONArray?): List<OptionEntity> {
        return mutableListOf<OptionEntity>().apply {
            // One help entity is created up front, so a "help" entry in the JSON can set its
            // callbackId whether or not it was already added.
            val help = OptionEntity(
                "help",
                "",
                R.string.mini_app_bottom_operation_help,
                R.drawable.vector_mini_app_help
            )
            // With showHelp, help comes first. Otherwise it appears only where the JSON lists
            // "help", at that position.
            if (params.showHelp) {
                this.add(help)
            }
            array?.let {
                for (i in 0 until it.length()) {
                    array.optJSONObject(i)?.let { option ->
                        val key = option.optString("key", "")
                        val callbackId = option.optString("callbackId", "")
                        // Unknown keys are dropped. A repeated "about" or "setting" adds another
                        // entry, and a repeated "help" overwrites callbackId so the last one wins.
                        when (key) {
                            "help" -> {
                                help.callbackId = callbackId
                                if (!params.showHelp) {
                                    this.add(help)
                                }
                            }
                            "about" -> {
                                this.add(OptionEntity(
                                    key,
                                    callbackId,
                                    R.string.mini_app_bottom_operation_about,
                                    R.drawable.vector_mini_app_about
                                ))
                            }
                            "setting" -> {
                                this.add(OptionEntity(
                                    key,
                                    callbackId,
                                    R.string.mini_app_bottom_operation_settings,
                                    R.drawable.vector_mini_app_settings
                                ))
                            }
                        }
                    }
                }
            }
            // Reload is always added last. Example: showHelp true with JSON keys [setting, about]
            // gives help, setting, about, reload.
            this.add(OptionEntity(
                "reload",
                "",
                R.string.mini_app_bottom_operation_reload,
                R.drawable.vector_mini_app_refresh
            ))
        }
    }

    private fun onMenuLoaded(list: List<*>) {
        // The size is the number of taps in one buffered burst, so only exactly five triggers
        // hide.
        if (list.size == 5) {
            optionClick.hide()
        }
    }

    private fun clearParentBackground(contentView: View) {
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    private fun dismissOnClick(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * showHelp is the only mutable field. parseOptionList reads it each time it builds the option
     * list.
     */
    data class Params(
        val appName: String?,
        val bitmapLogo: Bitmap?,
        val bottomSheetJson: JSONObject?,
        var showHelp: Boolean
    )
}
