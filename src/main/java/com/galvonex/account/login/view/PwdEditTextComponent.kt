/*
 * Password input that accepts at most 18 characters, drawn from letters, digits and a fixed set of
 * symbols. An eye icon toggles masking, and a three-segment bar with a label shows the password's
 * strength. Construction inflates the layout, binds the child views, then installs listeners.
 * Settled text goes to PasswordStrength, and applyStrength colours the segments and the tag from
 * the level it returns. passwordVisible must stay in step with the EditText's transformation
 * method and the eye icon. Callers reach the inner EditText only through addTextChangedListener,
 * getText and setHint.
 */
package com.galvonex.account.login.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.jgxxjs.yzj.R
import com.galvonex.account.login.auth.PasswordStrength
import com.galvonex.search.util.InputDammingWatcher
import java.util.regex.Pattern

class PwdEditTextComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mPwdEditText: EditText

    private lateinit var mPwdVisible: ImageView

    private lateinit var mPwdStrengthTag: TextView

    private lateinit var dashLay: View

    private lateinit var dashLine1: View
    private lateinit var dashLine2: View
    private lateinit var dashLine3: View

    /**
     * Starts false to match the masked state the field begins in.
     */
    private var passwordVisible: Boolean = false

    /**
     * Order matters: children exist only after inflate, and initListeners uses the lateinit views
     * that initView assigns.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_pwd_edittext, this)
        initView()
        initListeners()
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        mPwdEditText.addTextChangedListener(watcher)
    }

    fun getText(): Editable = mPwdEditText.text

    fun setHint(hintResId: Int) {
        mPwdEditText.setHint(hintResId)
    }

    private fun initListeners() {

        // Strength is recomputed only when input settles; the per-keystroke callback is left
        // empty.
        mPwdEditText.addTextChangedListener(InputDammingWatcher(200L, object :
            InputDammingWatcher.InputListener {
            override fun onInputChanged(text: String) {

            }

            override fun onInputSettled(text: String) {
                // Clearing the field hides both the label and the bar, instead of showing a
                // strength for empty input.
                if (text.isEmpty()) {
                    mPwdStrengthTag.visibility = GONE
                    dashLay.visibility = GONE
                    return
                }
                val strengthLevel = PasswordStrength.checkPasswordStrength(text)
                applyStrength(strengthLevel)
            }
        }))

        // Assigning filters replaces any filters already on the EditText, so the length cap and
        // the character check must both be listed here.
        mPwdEditText.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(18),
            PasswordCharFilter()
        )

        mPwdVisible.setOnClickListener {
            // The cursor is moved back to the end after each transformation change, so the caret
            // lands after the last character whichever way the field toggles.
            if (passwordVisible) {
                passwordVisible = false
                mPwdEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                mPwdEditText.setSelection(mPwdEditText.length())
                mPwdVisible.setImageResource(R.drawable.login_btn_eye_bukejian)
            } else {
                passwordVisible = true
                //设置EditText文本为可见的
                mPwdEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                mPwdEditText.setSelection(mPwdEditText.length())
                mPwdVisible.setImageResource(R.drawable.login_btn_eye_kejie)
            }
        }
    }

    private fun setRightDrawable(textView: TextView?, @DrawableRes rid: Int) {
        // A non-positive id leaves the label's current compound drawable in place.
        if (rid > 0) {
            val ic: Drawable? = ContextCompat.getDrawable(context, rid)
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set from its minimum size first.
            ic?.setBounds(0, 0, ic.minimumWidth, ic.minimumHeight);

            textView?.setCompoundDrawables(null, null, ic, null)
        }
    }

    /**
     * Checks the whole inserted chunk at once: if any character falls outside the allowed set, the
     * entire chunk is dropped. For example, pasting "abc😀" inserts nothing, while "abc!" goes in
     * unchanged.
     */
    class PasswordCharFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            //不允许输入表情
            val codeType = "[^A-Za-z0-9!?,.:;'`*+\\-=/|_\$@#%&^~{}\\[\\]()<>]"
            val pattern = Pattern.compile(codeType)

            val matcher = pattern.matcher(source.toString())
            // Returning source as a plain string keeps accepted text but drops any spans it
            // carried.
            return if (matcher.find()) "" else source.toString()
        }

    }

    private fun initView() {
        mPwdEditText = findViewById<EditText>(R.id.pwd_edit_text)!!
        mPwdVisible = findViewById<ImageView>(R.id.pwd_visible)!!
        mPwdStrengthTag = findViewById<TextView>(R.id.pwd_strength_tag)!!
        dashLay = findViewById<View>(R.id.pwd_strength_dash)!!
        dashLine1 = findViewById<View>(R.id.pwd_strength_dash_line1)!!
        dashLine2 = findViewById<View>(R.id.pwd_strength_dash_line2)!!
        dashLine3 = findViewById<View>(R.id.pwd_strength_dash_line3)!!
    }

    /**
     * Level 0, 1 or 2 lights one, two or three segments; for example, level 1 shows line1 and
     * line2 in fc11 and hides line3. line1 is never hidden here.
     */
    private fun applyStrength(strength: Int) {
        try {
            var strengthColor: Int
            var strengthText: Int
            var strengthTextRightIcon: Int

            when (strength) {
                2 -> {
                    strengthText = R.string.account_pwd_strong
                    strengthColor = R.color.fc8
                    strengthTextRightIcon = R.drawable.icon_password_strength
                    dashLine2.visibility = VISIBLE
                    dashLine3.visibility = VISIBLE
                }
                1 -> {
                    strengthText = R.string.account_pwd_normal
                    strengthColor = R.color.fc11
                    strengthTextRightIcon = R.drawable.icon_password_medium
                    dashLine2.visibility = VISIBLE
                    dashLine3.visibility = INVISIBLE
                }
                0 -> {
                    strengthText = R.string.account_pwd_weak
                    strengthColor = R.color.pwd_weak_color
                    strengthTextRightIcon = R.drawable.icon_password_weak
                    dashLine2.visibility = INVISIBLE
                    dashLine3.visibility = INVISIBLE
                }
                else -> {
                    // For an unknown level the ids are 0, so getColor throws and the catch below
                    // returns early; the bar and label then keep their previous look.
                    strengthText = 0
                    strengthColor = 0
                    strengthTextRightIcon = 0
                }

            }
            dashLine1.setBackgroundColor(ContextCompat.getColor(context, strengthColor))
            dashLine2.setBackgroundColor(ContextCompat.getColor(context, strengthColor))
            dashLine3.setBackgroundColor(ContextCompat.getColor(context, strengthColor))

            // The bar becomes visible only after the segments are coloured, so it never appears
            // with stale colours.
            dashLay.visibility = VISIBLE

            mPwdStrengthTag.setText(strengthText)
            mPwdStrengthTag.setTextColor(ContextCompat.getColor(context, strengthColor))

            setRightDrawable(mPwdStrengthTag, strengthTextRightIcon);
            mPwdStrengthTag.visibility = VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
