/*
 * Screen for editing a contact remark: the id and starting remark arrive as intent extras, and the
 * title bar's right button sends the text through a SetPersonInfoRemarkRequest. A text watcher
 * shows the clear button only while the text has non-blank characters. On success the activity
 * returns the edited text under "remarks" with RESULT_OK and closes; on failure it shows the error
 * message and stays open.
 */
package com.galvonex.contact.xtuserinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.jgxxjs.yzj.R
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.util.LoadingDialogHelper
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.ToastUtils2
import com.galvonex.common.util.NetworkTipUtils
import com.galvonex.common.util.ThreadUtils
import com.galvonex.contact.request.SetPersonInfoRemarkRequest
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response

class XTUserInfoRemarkEditActivity : SwipeBackActivity() {
    private lateinit var rClear: TextView
    private lateinit var rText: EditText
    private var id: String = ""
    override fun onPreCreateLayout() {
        super.onPreCreateLayout()
        titleBar.setRightBtnText(R.string.btn_save)
        titleBar.setTopTitle(R.string.user_info_modify_remarks)
        titleBar.setTopRightClickListener { view -> saveRemark(view) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_info_remarks)
        initActionBar(this)
        initView()
        setupListeners()
    }

    private fun setupListeners() {
        rClear.setOnClickListener { view -> clearRemarkText(view) }
        rText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val mEdit = s.toString()
                val length = mEdit.length
                // Trims like String.trim: endIndex is a flag, 0 while skipping leading chars with
                // codes at or below space from the front, then 1 while len moves back past
                // trailing ones. For example, "  ab " ends with startIndex 2 and len 3, giving
                // "ab".
                var len = length - 1
                var startIndex = 0
                var endIndex = startIndex
                while (startIndex <= len) {
                    val selectorIndex = if (endIndex == 0) startIndex else len
                    val char = mEdit[selectorIndex].toInt()
                    val invalid = char <= ' '.toInt()
                    if (endIndex == 0) {
                        if (invalid) {
                            startIndex++
                        } else {
                            endIndex = 1
                        }
                    } else {
                        if (invalid) {
                            len--
                        } else {
                            break
                        }
                    }
                }
                // For all-blank text such as "   ", startIndex reaches 3 while len stays 2, so
                // subSequence(3, 3) is empty and the button hides.
                val cacheString = mEdit.subSequence(startIndex, len + 1).toString()
                if (cacheString.length > 0) {
                    rClear.visibility = View.VISIBLE
                } else {
                    rClear.visibility = View.INVISIBLE
                }
            }
        })
    }

    private fun hideSoftInput() {
        NetworkTipUtils.toggleSoftInput(this)
    }

    /**
     * 保存备注
     */
    private fun saveRemark(view: View) {
        LoadingDialogHelper.getInstance().showLoading(this, ResourceUtils.getString(R.string.extfriend_remark_saving))
        val remarks =
            if ("null" == rText.text.toString()) "null " else rText.text.toString()
        NetworkManager.getInstance().execute(SetPersonInfoRemarkRequest(id, remarks, object : Response.Callback<Boolean>() {
            // The Boolean result is ignored, so any successful response, even false, closes the
            // screen with RESULT_OK.
            fun handleSaveResult(result: Boolean?) {
                // Dismissed only when showing, so a dialog that is already gone is left alone.
                if (LoadingDialogHelper.getInstance().isShowing) {
                    LoadingDialogHelper.getInstance().dismissLoading()
                }
                val intent = Intent()
                intent.putExtra("remarks", rText.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onSuccess(result: Boolean?) {
                handleSaveResult(result)
            }

            // The screen stays open here, so the user can retry saving.
            override fun onFailure(err: NetworkException) {
                if (LoadingDialogHelper.getInstance().isShowing) {
                    LoadingDialogHelper.getInstance().dismissLoading()
                }
                ToastUtils2.showMessage(this@XTUserInfoRemarkEditActivity, err.errorMessage)
            }
        }))
    }

    /**
     * 清空备注输入框
     */
    private fun clearRemarkText(view: View) {
        // Setting empty text fires the watcher, which hides the clear button.
        rText.setText("")
    }

    private fun initView() {
        rClear = findViewById<View>(R.id.remarks_clear) as TextView
        rText = findViewById<View>(R.id.remarks_text) as EditText
        //点击编辑是传过来的值
        val remarks = intent.getStringExtra("remarks") ?: ""
        rText.setText(remarks)
        // Puts the cursor after the existing remark.
        rText.setSelection(remarks.length)
        val editText: Editable = rText.getText()
        //当输入框中的文字不为0时,显示清空按钮
        if (editText.length > 0) {
            rClear.visibility = View.VISIBLE
        }
        // Without the extra, id stays "" and the request is sent with an empty id.
        if (intent.getStringExtra("id") != null) {
            id = intent.getStringExtra("id") ?: ""
        }
        // Runs the soft-input toggle 350 ms after the view is set up.
        ThreadUtils.getMainHandler().postDelayed(Runnable { hideSoftInput() }, 350)
    }

    override fun onPause() {
        super.onPause()
        val activity: Activity = this
        // Hides the keyboard only when it is showing.
        if (NetworkTipUtils.isSoftInputShowing(activity)) {
            NetworkTipUtils.hideSoftInput(activity)
        }
    }
}
