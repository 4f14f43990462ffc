/*
 * Builds a search bar by inflating a fixed header layout into this LinearLayout and styling it
 * from XML attributes. initView reads the hint, text, text size and search mode, and picks which
 * widgets show. Only after that does it call setupListeners, which keeps the clear button in step
 * with the edit text. Mode 0 shows a static, non-editable text view; mode 1 shows the editable
 * field plus a right-hand text that closes the hosting activity.
 */
package com.galvonex.ui.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.common.ui.res.R;

/**
 * Description :统一效果的搜索框
 */

public class CommonSearchLayout extends LinearLayout {
    /**
     * Set only when a non-null context is given; both initView and the mode 1 close action depend
     * on it.
     */
    private Context mContext;
    // 文本+输入框
    private EditText editText;

    private ImageView clearButton;
    // 此文本仅用做静态显示
    private TextView textView;
    private TextView rightTextView;

    /**
     * 0 shows the static text view and 1 the editable field with the close text; any other value
     * leaves the inflated layout's own visibilities.
     */
    private int searchMode = 0;
    /**
     * Stays null for the one-argument constructor, so obtainStyledAttributes then yields only the
     * defaults used in initView.
     */
    private AttributeSet attrs;

    public CommonSearchLayout(Context context) {
        super(context);
        // With a null context nothing is inflated and every widget field stays null.
        if (context == null) {
            return;
        }

        mContext = context;
        initView();
    }

    public CommonSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            return;
        }
        if (attrs != null) {
            this.attrs = attrs;
        }

        mContext = context;
        initView();
    }

    /**
     * 这里设置搜索框功能，
     */

    private void setupListeners() {

        // Listeners are attached after initView has set any initial text, so that first text does
        // not run this watcher; the clear button's first visibility is the layout's own.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" makes the text non-empty and shows the clear button; deleting it
                // empties the text and hides the button again.
                if (editText.getText().toString().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //清空按钮监听
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged above, which hides this button again.
                editText.setText("");
            }
        });
    }

    /**
     * 视图初始化
     */
    private void initView() {
        View headerView = LayoutInflater.from(mContext)
                .inflate(R.layout.common_search_static_header, this);

        rightTextView = headerView.findViewById(R.id.yzj_search_rightText);
        editText = headerView.findViewById(R.id.yzj_search_editext);
        clearButton = headerView.findViewById(R.id.yzj_search_clear);
        textView = headerView.findViewById(R.id.txtSearchedit);

        // The edit text and the static text get the same hint, text and size, so both modes look
        // alike.
        TypedArray ta = mContext.obtainStyledAttributes(attrs,
                R.styleable.YzjCommonSearchLayout);
        if (ta != null) {
            searchMode = ta.getInt(R.styleable.YzjCommonSearchLayout_searchMode, 0);
            if (ta.getString(R.styleable.YzjCommonSearchLayout_searchHint) != null) {
                editText.setHint(ta.getString(R.styleable.YzjCommonSearchLayout_searchHint));
                textView.setHint(ta.getString(R.styleable.YzjCommonSearchLayout_searchHint));
            }
            if (ta.getString(R.styleable.YzjCommonSearchLayout_searchText) != null) {
                editText.setText(ta.getString(R.styleable.YzjCommonSearchLayout_searchText));
                textView.setText(ta.getString(R.styleable.YzjCommonSearchLayout_searchText));
            }
            // The default is 14sp converted to pixels, because setTextSize is told the value is in
            // px; at a scaled density of 3 that gives 42px.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ta.getDimension(R.styleable.YzjCommonSearchLayout_searchTextSize,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
                                    getResources().getDisplayMetrics())));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ta.getDimension(R.styleable.YzjCommonSearchLayout_searchTextSize,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
                                    getResources().getDisplayMetrics())));
            ta.recycle();
        }

        if (searchMode != 0) {
            if (searchMode == 1) {
                textView.setVisibility(View.GONE);
                editText.setVisibility(VISIBLE);
                rightTextView.setVisibility(View.VISIBLE);
                // The context is cast to Activity, so mode 1 needs the view to be inflated with an
                // Activity context; a click finishes that activity.
                rightTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) mContext).finish();
                    }
                });
            }
        } else {
            rightTextView.setVisibility(View.GONE);
            textView.setVisibility(VISIBLE);
            editText.setVisibility(View.GONE);
        }

        setupListeners();
    }

}
