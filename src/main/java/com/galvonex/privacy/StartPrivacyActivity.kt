/*
 * Shows the privacy consent screen and reports the user's choice to the activity that started it
 * through the activity result. The agree button is enabled only while the checkbox is ticked.
 * Agreeing records that the prompt was shown and returns RESULT_OK. Disagreeing asks for
 * confirmation in a dialog first and then returns RESULT_CANCELED. Two tappable spans in the tips
 * text open the privacy policy and user agreement pages.
 */
package com.galvonex.privacy

import android.app.AlertDialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.jgxxjs.yzj.R
import com.melvenix.android.data.prefs.AppDataConfig
import com.melvenix.android.ui.StatusBarUtils
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.ui.view.UrlClickableSpan
import com.galvonex.web.ui.WebLauncher
import com.galvonex.web.ui.WebParams

class StartPrivacyActivity : SwipeBackActivity() {

    /**
     * The empty body swallows Back, so the screen closes only through agree or a confirmed
     * disagree.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.start_act_privacy)
        StatusBarUtils.setFullScreenBar(this)
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true)
        // Swiping is turned off too, so the two buttons remain the only way out.
        setSwipeEnabled(false)

        val ivAgree = findViewById<TextView>(R.id.start_privacy_agree)!!
        ivAgree.setOnClickListener {
            // The shown flag is recorded only here, on agreement; disagreeing leaves it untouched.
            AppDataConfig.StartupSettings.markPrivacyShown()
            setResult(RESULT_OK)
            finish()
        }

        val cbCheck = findViewById<CheckBox>(R.id.ck_privacy)!!
        // Unticking the box disables agree again, so it can only be pressed while the box is
        // ticked.
        cbCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            setAgreeButtonEnabled(ivAgree,buttonView,isChecked)

        }

        val ivDisagree = findViewById<TextView>(R.id.start_privacy_disagree)!!
        ivDisagree.setOnClickListener {
            showDisagreeDialog()
        }
        //分段 协议标蓝 点击跳转协议H5页面
        val tvPrivacy = findViewById<TextView>(R.id.start_privacy_confirm_tips)!!
        // 超链接文字
        var textHyperLink = tvPrivacy.text.toString()
        var style = SpannableStringBuilder(textHyperLink)

        var startIndex = 0
        var endIndex = 0
        //隐私协议
        val privacyClickListener = UrlClickableSpan.SpanClickListener { url ->
            openPrivacyPolicy()
        }
        // The span runs from the first 《隐 to two characters past the first 策》, so both closing
        // characters are covered. For example, with 《隐 at 5 and 策》 at 10, the span is 5 to 12. The
        // layout text must contain both markers, since a missing one makes indexOf return -1.
        startIndex = textHyperLink.indexOf("《隐", 0, false)
        endIndex = textHyperLink.indexOf("策》", 0, false) + 2
        style.setSpan(
            UrlClickableSpan(
                textHyperLink,
                resources.getColor(R.color.fc18),
                privacyClickListener,
                false
            ),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //监听用户协议
        val userAgreementsClickListener = UrlClickableSpan.SpanClickListener { url ->
            openUserAgreement()
        }
        // Same scheme with a three-character end marker: 协议》 at 20 gives an end of 23. startIndex
        // and endIndex are reused from the first span.
        startIndex = textHyperLink.indexOf("《用", 0, false)
        endIndex = textHyperLink.indexOf("协议》", 0, false) + 3
        style.setSpan(
            UrlClickableSpan(
                textHyperLink,
                resources.getColor(R.color.fc18),
                userAgreementsClickListener,
                false
            ),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = style
    }

    /**
     * 设置同意按钮的可点击状态
     */
    private fun setAgreeButtonEnabled(ivAgree: TextView, buttonView: CompoundButton?, isChecked: Boolean) {
        //设置同意按钮是否可点击，isChecked true可点击，false不可点击
        ivAgree.isEnabled = isChecked
    }

    /**
     * 显示不同意隐私弹窗
     */
    private fun showDisagreeDialog(){
        // The negative button has no listener, so it only closes the dialog and the user stays on
        // this screen.
        AlertDialog.Builder(this)
                .setTitle(R.string.start_privacy_dialog_title)
                .setMessage(R.string.start_privacy_dialog_message)
                .setNegativeButton(R.string.start_privacy_dialog_negative_text,null)
                .setPositiveButton(R.string.start_privacy_dialog_positive_text){dialog,which ->
                    setResult(RESULT_CANCELED)
                    finish()
                }.create().show()

    }

    /**
     * 打开隐私协议
     */
    private fun openPrivacyPolicy() {
        // Opens the web page with the privacy agreement title and the menu hidden.
        WebLauncher.open(
                this, WebParams.WebParamsBuilder()
                .setUrlParams("http://agreements.example:9000/text.html?id=HQ")
                .setTitle(getString(R.string.privacy_agreement_text))
                .setShowMenu(false)
                .setForceX5(false)
                .setDisableYzjUserAgent(true)
        )
    }

    /**
     * 打开用户协议
     */
    private fun openUserAgreement() {
        // Built like openPrivacyPolicy, but with the user agreement title string.
        WebLauncher.open(
                this, WebParams.WebParamsBuilder()
                .setUrlParams("http://agreements.example:9000/text.html?id=HQ")
                .setTitle(getString(R.string.account_25))
                .setShowMenu(false)
                .setForceX5(false)
                .setDisableYzjUserAgent(true)
        )
    }
}
