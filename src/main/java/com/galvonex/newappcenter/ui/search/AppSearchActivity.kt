/*
 * Search screen for apps that turns typing into debounced searches and switches between idle,
 * loading, list and no-result views. Each edit goes from the TextWatcher into an RxJava emitter,
 * through a 400 ms debounce onto the main thread, and into doOnTextChangedSearch. From there
 * search calls AppSearchViewModel, whose LiveData brings the list back to onSearchResult and
 * AppListAdapter. currentKeyword is shared along this path: it is set before each search and read
 * when results arrive. The stream and the bus registration start in onCreate and end in onDestroy.
 */
package com.galvonex.newappcenter.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.squareup.otto.Subscribe
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.util.BusProvider
import com.galvonex.appcenter.R
import com.galvonex.common.util.NetworkTipUtils
import com.galvonex.common.util.ThreadUtils
import com.galvonex.newappcenter.adapter.AppListAdapter
import com.galvonex.newappcenter.itemtype.ItemType
import com.galvonex.newappcenter.ui.detail.AppDetailActivity
import com.galvonex.newappcenter.util.AppLauncher
import com.galvonex.room.appcenter.AppEntity
import com.galvonex.service.appmodule.AppWebNavigator
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AppSearchActivity : SwipeBackActivity() {
    /**
     * Opens the screen from another activity with the same fade pair that finish uses, so entry
     * and exit animate alike.
     */
    companion object AppSearchLauncher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AppSearchActivity::class.java))
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    private lateinit var tvCancel: TextView
    private lateinit var ivClear: ImageView
    private lateinit var etSearch: EditText
    private lateinit var rvAppList: RecyclerView
    private lateinit var flList: FrameLayout
    private lateinit var searchNoResultView: View
    private lateinit var tvNoResultTip: TextView
    private lateinit var searchProgressView: View
    /**
     * Holds the debounced text subscription; disposing it in onDestroy stops callbacks from
     * reaching the activity after it is gone.
     */
    private lateinit var mDispose: Disposable
    /**
     * Set inside the Observable.create block when the stream is subscribed; the TextWatcher pushes
     * each edit through it.
     */
    private lateinit var mEmitter: ObservableEmitter<Editable>
    /**
     * Trimmed text of the last debounced edit; while it is empty, onSearchResult discards replies.
     */
    private var currentKeyword: String = ""
    private lateinit var appListAdapter: AppListAdapter
    private val appChangeListener = AppChangeListener()

    enum class State {
        NORMAL, LOADING, SUCCESS, EMPTY
    }

    /**
     * Created on first use through ViewModelProvider, so it is scoped to this activity and kept
     * across configuration changes.
     */
    private val appSearchViewModel: AppSearchViewModel by lazy {
        ViewModelProvider(this).get(AppSearchViewModel::class.java)
    }

    /**
     * Each state leaves at most one of the list, no-result and progress views visible; NORMAL
     * hides all three.
     */
    private fun showState(state: State) {
        when (state) {
            State.NORMAL -> {
                flList.visibility = View.GONE
                searchNoResultView.visibility = View.GONE
                searchProgressView.visibility = View.GONE
            }
            State.LOADING -> {
                flList.visibility = View.GONE
                searchNoResultView.visibility = View.GONE
                searchProgressView.visibility = View.VISIBLE
            }
            State.SUCCESS -> {
                flList.visibility = View.VISIBLE
                searchNoResultView.visibility = View.GONE
                searchProgressView.visibility = View.GONE
            }
            State.EMPTY -> {
                flList.visibility = View.GONE
                searchNoResultView.visibility = View.VISIBLE
                searchProgressView.visibility = View.GONE
            }
        }
    }

    /**
     * Applies the fade pair after super.finish, so the closing transition replaces the default
     * one.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun initView() {
        etSearch = findViewById(R.id.et_search)!!
        tvCancel = findViewById(R.id.tv_cancel)!!
        ivClear = findViewById(R.id.iv_clear)!!
        flList = findViewById(R.id.fl_list)!!
        rvAppList = findViewById(R.id.rv_saerch_app_list)!!
        searchNoResultView = findViewById(R.id.search_no_result)!!
        tvNoResultTip = findViewById(R.id.tv_no_result_tip)!!
        searchProgressView = findViewById(R.id.loading_progress)!!
        // Hides the keyboard 400 ms after the views are bound rather than at once.
        ThreadUtils.getMainHandler().postDelayed(Runnable {
            NetworkTipUtils.hideKeyboard(this)
        }, 400)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.m_appcenter_act_app_search)
        setStatusBarDefault()
        initView()
        setupListeners()
        // Pairs with the unregister in onDestroy; between the two, app-change events rerun the
        // current search.
        BusProvider.getBus().register(appChangeListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // mDispose is set here because setupSearchStream runs from onCreate.
        mDispose.dispose()
        BusProvider.getBus().unregister(appChangeListener)
    }

    override fun onPause() {
        super.onPause()
        if (NetworkTipUtils.isTipShowing(this)) {
            NetworkTipUtils.dismissTip(this)
        }
    }

    fun setupListeners() {
        tvCancel.setOnClickListener {
            NetworkTipUtils.dismissTip(this)
            finish()
        }
        ivClear.setOnClickListener {
            etSearch.setText("")
        }

        // Must run before the watcher is added, because afterTextChanged writes to mEmitter.
        setupSearchStream()
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit goes into the stream, including setText from the clear button and
                // from AppChangeListener; the clear icon shows only while the field has text.
                mEmitter.onNext(s)
                ivClear.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        appListAdapter = AppListAdapter(true)
        rvAppList.adapter = appListAdapter
        appListAdapter.setItemClickListener(object : AppListAdapter.ItemClickListener {
            override fun onItemClick(appEntity: AppEntity) {
                AppDetailActivity.start(this@AppSearchActivity, appEntity)
            }

            override fun onDeleteClick(appEntity: AppEntity) {
                // Apps with hybrid enabled and hybrid info present open as a web page by app id;
                // all others go through AppLauncher.
                if (appEntity.isEnableHybrid && appEntity.hybridInfo != null) {
                    //wap应用/MIX应用
                    AppWebNavigator.openWebPageByAppId(
                        this@AppSearchActivity, appEntity.appId, appEntity.appName
                    )
                } else {
                    //原生应用
                    AppLauncher.openApp(this@AppSearchActivity, appEntity)
                }
            }
        })
        // LiveData delivers each posted list to onSearchResult on the main thread while the
        // activity is at least started.
        appSearchViewModel.searchApps.observe(this, Observer { apps->
            onSearchResult(apps)
        })
    }

    /**
     * 搜索结果处理
     **/
    private fun onSearchResult(appEntityList: List<AppEntity>) {
        // A reply that arrives after the field was cleared is not shown.
        if (currentKeyword.isEmpty()) return
        // An empty list shows the no-result view; the view model also posts one on error. A
        // non-empty list shows the list.
        val state = if (appEntityList.isEmpty()) State.EMPTY else State.SUCCESS
        showState(state)
        appListAdapter.setKeyWord(currentKeyword)
        appListAdapter.setData(appEntityList)
    }

    private fun doOnTextChangedSearch(editable: Editable) {
        // A blank field returns the screen to NORMAL; currentKeyword then trims to empty, so no
        // request is sent.
        if (editable.isBlank()) {
            showState(State.NORMAL)
        }
        // Trims characters at or below space, e.g. "  map " becomes "map", which serves as both
        // the query and the adapter keyword.
        currentKeyword = editable.toString().trim { it <= ' ' }
        if(!TextUtils.isEmpty(currentKeyword)) {
            search(currentKeyword)
        }
    }

    private fun setupSearchStream() {
        val observable = Observable.create(ObservableOnSubscribe<Editable> { e ->
            mEmitter = e
        })
        // Debounce emits only after 400 ms without a new edit, e.g. typing "m", "ma", "map"
        // quickly yields one search for "map"; observeOn moves delivery to the main thread so the
        // handler can touch views.
        mDispose =
            observable.debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    doOnTextChangedSearch(it)
                })
    }

    private fun search(s: String) {
        // The progress view stays up until onSearchResult picks SUCCESS or EMPTY.
        showState(State.LOADING)
        appSearchViewModel.search(s)
    }

    inner class AppChangeListener {
        @Subscribe
        fun onAppChangeEvent(event: ItemType?) {
            // Resetting the text to the same keyword fires afterTextChanged, so after the debounce
            // the current search runs again and the list reflects the change.
            etSearch.setText(currentKeyword)
        }
    }
}
