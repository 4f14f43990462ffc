/*
 * Search screen for managing apps. Text typed in the search box goes through a debounced stream to
 * AppManageViewModel.search, and each manageApps result sets the list, the no-result view and the
 * progress view through updateState. onCreate must run initView before setupListeners, because the
 * listeners use the late-bound views. It also sends one search with an empty keyword at startup. A
 * bus subscriber clears the search box when an ItemType event arrives. onDestroy releases the
 * search subscription and the bus registration.
 */
package com.galvonex.newappcenter.ui.manage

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
import com.melvenix.android.data.prefs.PrefsManager
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.util.BusProvider
import com.galvonex.appcenter.R
import com.galvonex.common.util.NetworkTipUtils
import com.galvonex.newappcenter.adapter.AppListAdapter
import com.galvonex.newappcenter.itemtype.ItemType
import com.galvonex.newappcenter.ui.detail.AppDetailActivity
import com.galvonex.newappcenter.view.AppCenterNewVersionTipsDialog
import com.galvonex.room.appcenter.AppEntity
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AppManageActivity : SwipeBackActivity() {
    private lateinit var etSearch: EditText
    private lateinit var tvCancel: TextView
    private lateinit var ivClear: ImageView
    private lateinit var flList: FrameLayout
    private lateinit var searchProgressView: View
    private lateinit var rvAppList: RecyclerView
    private lateinit var appListAdapter: AppListAdapter
    private lateinit var searchNoResultView: View
    private lateinit var tvNoResultTip: TextView
    /**
     * Assigned only when setupSearchStream subscribes. afterTextChanged calls it, so the stream
     * has to exist before the text watcher is added, which is the order setupListeners keeps.
     */
    private lateinit var mEmitter: Emitter<String>
    private var searchDisposable: Disposable? = null
    private val appChangeSubscriber = AppChangeSubscriber()
    /**
     * Trimmed text of the latest search, passed to the adapter along with each result list.
     */
    private var searchKeyword: String = ""

    /**
     * Created on first use and scoped to this activity through ViewModelProvider, so it survives
     * configuration changes.
     */
    private val appSearchViewModel: AppManageViewModel by lazy {
        ViewModelProvider(this).get(AppManageViewModel::class.java)
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, AppManageActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onPreCreateLayout() {
        super.onPreCreateLayout()
        titleBar.setTopTitle(R.string.m_appcenter_manage)
        titleBar.setTitleBgColorAndStyle(R.color.bg2, true, true)
    }

    enum class State {
        NORMAL, // 初始默认状态，什么也不展示
        LOADING, // 搜索时，正在加载
        SUCCESS, // 搜索成功，展示搜索列表
        EMPTY // 搜索为空，无搜索结果
    }

    /**
     * At most one of the list, the no-result view and the progress view is visible; NORMAL hides
     * all three.
     */
    private fun updateState(state: State) {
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

    private fun setupSearchStream() {
        // With the trampoline scheduler the subscribe at the end of this chain runs on the calling
        // thread, so the create lambda has set mEmitter before this returns. debounce passes text
        // on only after 400 ms with no newer text: typing "a", "ab" and "abc" quickly gives one
        // search for "abc". Results are delivered on the main thread because handleSearchText
        // changes views.
        searchDisposable = Observable.create(ObservableOnSubscribe<String> {
            mEmitter = it
        }).debounce(400L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.trampoline())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleSearchText(it)
            }
    }

    private fun startSearch(text: String) {
        updateState(State.LOADING)
        appSearchViewModel.search(text)
    }

    private fun handleSearchText(text: String) {
        if (text.isBlank()) {
            updateState(State.NORMAL)
        }
        // Trimming means that, for example, "  mail " searches for "mail", and the adapter later
        // gets that same trimmed keyword.
        searchKeyword = text.trim()
        startSearch(searchKeyword)
    }

    fun setupListeners() {
        // Setting empty text fires afterTextChanged, which hides this button and pushes an empty
        // string into the stream.
        ivClear.setOnClickListener {
            etSearch.setText("")
            NetworkTipUtils.hideKeyboard(this)
        }
        setupSearchStream()
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mEmitter.onNext(s.toString())
                ivClear.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        appListAdapter = AppListAdapter()
        rvAppList.adapter = appListAdapter

        appListAdapter.setItemClickListener(object : AppListAdapter.ItemClickListener {
            override fun onItemClick(appEntity: AppEntity) {
                AppDetailActivity.start(this@AppManageActivity, appEntity)
            }

            override fun onDeleteClick(appEntity: AppEntity) {

            }
        })

        // Every result list decides between EMPTY and SUCCESS, including the one from the startup
        // search. The keyword stored before searching goes to the adapter together with the data.
        appSearchViewModel.manageApps.observe(this, Observer {
            updateState(if (it.isEmpty()) State.EMPTY else State.SUCCESS)
            appListAdapter.setKeyWord(searchKeyword)
            appListAdapter.setData(it)
        })
    }

    fun initView() {
        // Each !! throws right away if the layout lacks that id.
        etSearch = findViewById(R.id.et_search)!!
        tvCancel = findViewById(R.id.tv_cancel)!!
        tvCancel.visibility = View.GONE
        ivClear = findViewById(R.id.iv_clear)!!
        flList = findViewById(R.id.fl_list)!!
        rvAppList = findViewById(R.id.rv_manage_app_list)!!
        searchNoResultView = findViewById(R.id.search_no_result)!!
        tvNoResultTip = findViewById(R.id.tv_no_result_tip)!!
        searchProgressView = findViewById(R.id.loading_progress)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.m_appcenter_act_app_manage)
        initActionBar(this)
        convertActivityFromTranslucent(this)
        setStatusBarColor(R.color.bg2)
        initView()
        setupListeners()
        // Calls the view model directly, so this first search skips the debounce and the LOADING
        // state.
        appSearchViewModel.search("")
        BusProvider.getBus().register(appChangeSubscriber)

        // 添加“用户引导”
        if (!PrefsManager.getPersonPrefs().getBoolean("new_appcenter_manager_remind")) {
            // The flag is written before the dialog is shown, so the guide appears only once for
            // these person prefs, even if the dialog is closed right away.
            PrefsManager.getPersonPrefs().putBoolean("new_appcenter_manager_remind", true)
            AppCenterNewVersionTipsDialog.newInstance(true)
                .show(supportFragmentManager, AppCenterNewVersionTipsDialog.TAG)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkTipUtils.hideKeyboard(this)
        // Stops the debounce pipeline, so no pending text leads to a search after the activity is
        // destroyed.
        searchDisposable?.dispose()
        // Pairs with the register call in onCreate. Otto keeps a reference to every registered
        // subscriber until it is unregistered.
        BusProvider.getBus().unregister(appChangeSubscriber)
    }

    /**
     * An inner class so it can reach etSearch. Clearing the text sends an empty string through the
     * search stream, so the search runs again.
     */
    inner class AppChangeSubscriber {
        @com.squareup.otto.Subscribe
        fun onAppChangeEvent(itemType: ItemType) {
            etSearch.setText("")
        }
    }
}
