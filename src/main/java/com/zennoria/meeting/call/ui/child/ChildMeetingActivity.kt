/*
 * Base screen for meeting sub-pages that share one frame. onCreate sets the common title-bar
 * layout, inflates the subclass content into the ViewStub, calls initContent, and only then
 * connects the ViewModel. Subclasses supply the ViewModel class, title, content layout and, if
 * they want, a navigation bar color. Any value on the ViewModel's endedLiveData finishes the page,
 * and each text on titleLiveData is shown as a toast. The left button finishes the page unless
 * handleLeftClick reports that it handled the click.
 */
package com.zennoria.meeting.call.ui.child

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.flyco.roundview.RoundRelativeLayout
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.ui.StatusBarUtils
import com.galvonex.meeting.common.session.ToastHelper
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources.ColorRes
import com.zennoria.meeting.call.MeetingResources.IdRes
import com.zennoria.meeting.call.MeetingResources.LayoutRes

/**
 * Description：布局形式相同的子页面
 * 抽象父类，基本的布局已完成，留下abstract方法交由子类实现
 */
abstract class ChildMeetingActivity<T : ChildMeetingViewModel> : SwipeBackActivity() {
    /**
     * 针对ViewModel的初始化创建的抽象方法
     */
    abstract fun getViewModelClass(): Class<T>

    /**
     * Java callers see this getter as getMeetingViewModel rather than the default name for the
     * property.
     */
    @get:JvmName("getMeetingViewModel")
    protected val viewModel: T by lazy {
        // Created on first access and scoped to this activity, so every later read returns the
        // same instance. onCreate reads it at the latest when it connects the observers.
        ChildMeetingViewModel.getViewModel(
            this, getViewModelClass()
        )
    }

    /**
     * 子页面提供的标题
     */
    abstract fun getTitleRes(): Int

    /**
     * 子页面提供的ViewStub布局id
     */
    abstract fun getContentLayoutRes(): Int

    /**
     * 子页面提供的导航栏颜色
     */
    open fun getBackgroundColorRes(): Int = ColorRes.meeting_dialog_bg

    /**
     * Only valid after setContentView in onCreate; the lazy lookup runs once and is cached.
     */
    protected val rootView: View by lazy { findViewById<RelativeLayout>(IdRes.meeting_child_root)!! }

    /**
     * Unlike rootView, this looks the view up again on every read.
     */
    protected val rightControlView: TextView
        get() = findViewById<TextView>(IdRes.meeting_abs_dialog_control_right)!!

    /**
     * 显示提示
     */
    private val meetingToastHelper by lazy {
        ToastHelper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.meeting_abs_dialog_control)
        // From API 23 the content is drawn under a transparent status bar. The title bar is
        // therefore padded down by the status bar height so that it stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setFullScreenBar(this)
            StatusBarUtils.setStatusBarColorWithLight(
                this,
                android.R.color.transparent,
                false
            )
            findViewById<RoundRelativeLayout>(IdRes.meeting_abs_dialog_control_ly_title)!!
                .setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor =
                ContextCompat.getColor(this, getBackgroundColorRes())
        }
        // The screen stays on for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        //添加自布局
        findViewById<ViewStub>(IdRes.meeting_abs_dialog_control_vs)!!
            .setLayoutResource(getContentLayoutRes())
        // The layout resource must be set before inflate. A ViewStub can inflate only once, which
        // holds because onCreate runs once per instance.
        findViewById<ViewStub>(IdRes.meeting_abs_dialog_control_vs)!!.inflate()

        findViewById<TextView>(IdRes.meeting_abs_dialog_control_title)!!.setText(getTitleRes())
        val tvLeft = findViewById<ImageView>(IdRes.meeting_abs_dialog_control_left)!!
        // If handleLeftClick returns true the subclass has consumed the click; otherwise the page
        // is finished.
        ViewClickBinder.bindThrottledClick(tvLeft) {
            if (!handleLeftClick(tvLeft))
                finish()
        }
        // Runs after the stub is inflated and the title is set, so subclasses can already find
        // their own views here.
        initContent()
        // observeForever ignores the activity lifecycle, so the matching removal in onDestroy is
        // what keeps the ViewModel from holding this activity.
        viewModel.endedLiveData.observeForever(finishObserver)
        // Despite the name, each value is shown as a toast and never as the page title.
        viewModel.titleLiveData.observe(this, Observer<String> {
            meetingToastHelper.show(it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.endedLiveData.removeObserver(finishObserver)
    }

    /**
     * Subclass hook, called once from onCreate after the content view exists.
     */
    abstract fun initContent()

    /**
     * 左侧按钮点击，返回true表示已处理，否则关闭页面
     */
    protected open fun handleLeftClick(leftView: View): Boolean {
        return false
    }

    /**
     * 对标题的控制
     */
    protected fun setTitle(title: String) {
        findViewById<TextView>(IdRes.meeting_abs_dialog_control_title)!!.text = title
    }

    /**
     * 对标题控制区域右侧的控制
     */
    protected fun setRightText(stringRes: Int) =
        findViewById<TextView>(IdRes.meeting_abs_dialog_control_right)!!.setText(stringRes)

    protected fun setRightVisibility(visibility: Int) =
        findViewById<TextView>(IdRes.meeting_abs_dialog_control_right)!!.setVisibility(visibility)

    /**
     * Finishes on any emitted value, false included.
     */
    private val finishObserver = Observer<Boolean> {
        finish()
    }
}
