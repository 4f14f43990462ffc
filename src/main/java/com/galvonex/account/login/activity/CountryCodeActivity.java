/*
 * Shows the list of country calling codes, lets the user search it or jump to a letter, and
 * returns the tapped entry through the presenter. onCreate builds the views and listeners, then
 * creates CountryCodePresenter, attaches this view and asks it to load; the presenter calls back
 * showCountryCodes or showFilteredCountryCodes, and both replace the adapter's data. Search text
 * is debounced through the main-thread Handler before the presenter filters. The alphabet strip
 * maps a touch to one of 27 index keys and scrolls the list to the position the presenter finds
 * for that key.
 */
package com.galvonex.account.login.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.adapter.CountryCodeAdapter;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.model.CountryCodeBean;
import com.galvonex.account.login.presenter.CountryCodeContract;
import com.galvonex.account.login.presenter2.CountryCodePresenter;

import java.util.List;

public class CountryCodeActivity extends MelveNixFragmentActivity implements CountryCodeContract.View2 {
    private ListView contactListView;
    private ImageView alphabetView;
    /**
     * Index keys in strip order: position 0 is "#", positions 1 to 26 are A to Z, matching the 27
     * slots used in the touch math.
     */
    private final String alphabetIndex = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private CountryCodeAdapter countryAdapter;
    private EditText searchEdit;
    private ImageView searchClearIcon;
    /**
     * Bound to the main looper so the debounced filter runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CountryCodePresenter presenter;
    private View searchButton;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Guards against the runnable firing before onCreate has created the presenter.
            if (presenter != null && searchEdit != null) {
                presenter.filterCountryCodes(searchEdit.getText().toString().trim());
            }
        }
    };

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.titleBar.setTopTitle(R.string.account_6);
        this.titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    protected void initViews() {
        contactListView = (ListView) findViewById(R.id.invite_local_contact_listview);
        this.contactListView.setDividerHeight(0);
        this.contactListView.setDivider(null);
        alphabetView = (ImageView) findViewById(R.id.invite_local_contact_alphabet);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        this.searchEdit.setHint(R.string.invite_colleague_hint_searchbox);
        searchClearIcon = (ImageView) findViewById(R.id.search_header_clear);
        this.searchButton = findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Debounce filtering while typing
                handler.removeCallbacks(runnable);
                // Each edit cancels the pending filter and schedules a new one, so filtering runs
                // once, 350 ms after the last change.
                handler.postDelayed(runnable, 350);
            }
        });

        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting empty text fires both watchers: the clear icon hides and a filter with
                // an empty query is scheduled.
                CountryCodeActivity.this.searchEdit.setText("");
            }
        });

        // A second watcher kept apart from the debounce one; it only shows the clear icon while
        // the field has text.
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence inputString = searchEdit.getText().toString();
                if (inputString != null && inputString.length() > 0) {
                    searchClearIcon.setVisibility(View.VISIBLE);
                } else {
                    searchClearIcon.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        countryAdapter = new CountryCodeAdapter(this);
        // The adapter starts empty; the presenter's load callback fills it.
        contactListView.setAdapter(countryAdapter);
    }

    protected void initListeners() {
        alphabetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Map the touch position onto one of the 27 index entries
                int alphaBetHei = alphabetView.getHeight();
                float y = event.getY();
                float unitHeight = (float) (1.0 / (float) 27);

                // The touch y is scaled to 27 equal bands: with a 540 px strip and y = 100, 100 /
                // 540 * 27 = 5.0, giving index 5, key "E".
                int curr = (int) (1.0f * y / (float) alphaBetHei / unitHeight);
                // Touches above or below the strip are clamped to "#" or "Z" instead of indexing
                // outside the string.
                if (curr < 0) {
                    curr = 0;
                } else if (curr > 26) {
                    curr = 26;
                }

                final String key = alphabetIndex.charAt(curr) + "";

                // Looked up on every event, though only down and move events use it.
                int sectionPosition = presenter.findCountryPosition(key);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alphabetView.setImageResource(R.drawable.a_z_click);
                        //隐藏键盘
                        ActivityUtils.hideKeyboard(CountryCodeActivity.this);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        // Up, cancel and other actions restore the normal strip image and return
                        // without scrolling.
                        alphabetView.setImageResource(R.drawable.a_z);
                        return true;
                }
                // Reached only for down and move events, so dragging along the strip keeps
                // scrolling the list.
                contactListView.setSelection(sectionPosition);
                return true;
            }
        });
        this.contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is taken from the adapter, so it comes from the filtered list
                // when a search is active.
                presenter.returnCountryResult(CountryCodeActivity.this, countryAdapter.getItem(position));
            }
        });
    }

    @Override
    public void accept(BaseEvent t) {
        handleLoadResult(t);
    }

    /**
     * Presenter events are left unhandled.
     */
    public void handleLoadResult(BaseEvent baseEvent) {}

    /**
     * The full and filtered results both replace the adapter's whole data list.
     */
    @Override
    public void showCountryCodes(List<CountryCodeBean> countryCodeBeanList) {
        countryAdapter.setDataList(countryCodeBeanList);
    }

    @Override
    public void showFilteredCountryCodes(List<CountryCodeBean> filteredList) {
        countryAdapter.setDataList(filteredList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_country_code);
        bindTitleBar(this);
        initViews();
        initListeners();
        // The presenter is created after the listeners are set; they reach it only when events
        // arrive, by which point it exists.
        presenter = new CountryCodePresenter();
        presenter.setView(this);
        presenter.loadCountryCodes(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending debounced filter so it cannot run after the presenter is torn down.
        handler.removeCallbacks(runnable);
        presenter.onDestroy();
    }
}
