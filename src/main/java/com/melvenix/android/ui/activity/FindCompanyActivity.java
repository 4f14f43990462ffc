/*
 * Matches the user's phone contacts against companies and lists the companies found. Four panels
 * (prompt, searching, result, denied) are shown one at a time by showPart, indexed by the state
 * constants. startMatching checks that contacts are available, loads them on a background task
 * into contactPersons, and on success calls uploadContactsAndMatch, which sends them and fills the
 * shared companies list. Matching starts at once when the agree preference is already off;
 * otherwise it waits for the agree button. onDestroy cancels both tasks through the ids saved when
 * they started.
 */
package com.melvenix.android.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.ContactPerson;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.CompanyListAdapter;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ContactHelper;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.UploadContactAndRecommendRequest;

import java.util.ArrayList;
import java.util.List;

public class FindCompanyActivity extends SwipeBackActivity {

    private View[] partViews;
    private ListView listView;
    private CompanyListAdapter companyAdapter;
    private List<CompanyContact> companies;
    /**
     * The state values double as indexes into partIds and partViews, so their order must match the
     * panel order there.
     */
    private final int statePrompt = 0;
    private final int stateSearching = 1;
    private final int stateResult = 2;
    private final int stateDenied = 3;
    /**
     * Panel order is prompt, searching, result, denied, matching the state constants 0 to 3.
     */
    private final int[] partIds = new int[]{R.id.find_company_part_1,
            R.id.find_company_part_2, R.id.find_company_part_3,
            R.id.find_company_part_4};
    private View emptyTips;
    /**
     * When set, the search header is hidden and list item taps are ignored.
     */
    private boolean fromAbout;
    private ImageView arrowImage;
    /**
     * Filled on the background thread in startMatching, then read by the upload request and the
     * later uploadContacts call.
     */
    private List<ContactPerson> contactPersons = null;
    /**
     * Holds -1 until a background task starts; onDestroy cancels whatever value is stored here.
     */
    private int requestId = -1;
    /**
     * Queue id of the upload request, or "-1" when none was started; onDestroy cancels it by this
     * id.
     */
    private String uploadTaskId = "-1";
    private TextView searchEdit;
    private AnimationDrawable arrowAnimation = null;
    private TextView openSettingTip;
    private int tipTextSize = 22;
    private String fromWhere = null;

    private void initViews() {
        // init paets
        partViews = new View[partIds.length];
        for (int i = 0; i < partIds.length; i++) {
            partViews[i] = findViewById(partIds[i]);
        }
        // The prompt panel is shown first; startMatching below may switch straight to searching.
        showPart(statePrompt);
        emptyTips = findViewById(R.id.find_company_match_tips_null);

        // init list view
        listView = (ListView) findViewById(R.id.find_company_listview);
        companies = new ArrayList<CompanyContact>();
        companyAdapter = new CompanyListAdapter(this, companies);
        listView.setAdapter(companyAdapter);

        arrowImage = (ImageView) findViewById(R.id.find_company_arrow);
        // The arrow's drawable is expected to be an AnimationDrawable; it is started only when
        // present and stopped in onDestroy.
        arrowAnimation = (AnimationDrawable) arrowImage.getDrawable();
        if (arrowAnimation != null)
            arrowAnimation.start();

        View view = findViewById(R.id.search_header);
        view.setVisibility(fromAbout ? View.GONE : View.VISIBLE);
        searchEdit = (TextView) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.find_company_search_hint);
        openSettingTip = (TextView) findViewById(R.id.find_company_opensetting);
        String tip = getString(R.string.find_company_tips_opensetting,
                getString(R.string.find_company_tips_opensetting_highlight));
        ActivityUtils.setLinkPattern(openSettingTip, tip, getString(R.string.find_company_tips_opensetting_highlight),
                null, R.color.black, false);

        // Once the user has agreed (the preference is false), later launches start matching
        // without showing the prompt.
        if (!AppPrefs.isShowAgreeBtn())
            startMatching();
    }

    private void bindListeners() {

        findViewById(R.id.btn_agree_find).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is saved before matching, so the prompt is skipped on every
                        // later launch.
                        AppPrefs.setShowAgreeBtn(false);
                        startMatching();
                    }
                });

        findViewById(R.id.btn_hasopensetting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry entry point, used from the denied panel after the user changes the
                        // setting.
                        startMatching();
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (fromAbout)
                    return;

                // The position includes list headers, so the header count is subtracted to index
                // into companies.
                CompanyContact contact = companies.get(position
                        - listView.getHeaderViewsCount());

                if (contact == null)
                    return;

                ActivityIntentTools.openCompanyIntroduce(FindCompanyActivity.this,
                        contact, 1, fromWhere);
            }
        });

        ActivityUtils.setLinkText((TextView) findViewById(R.id.find_company_other_ways_set),
                getString(R.string.find_company_tips_otherways),
                new UrlClickableSpan.SpanClickListener() {

                    @Override
                    public void onClick(String url) {
                        // Tapping the link in this text only closes the screen.
                        finish();
                    }
                });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.openFindCompanySearch(FindCompanyActivity.this, fromWhere);
            }
        });

    }

    private void startMatching() {

        // When no contacts can be read, the denied panel is shown and nothing is loaded or
        // uploaded.
        if (!(ContactHelper.getInstance(FindCompanyActivity.this)
                .hasContacts(FindCompanyActivity.this))) {
            showPart(stateDenied);
            return;
        }

        showPart(stateSearching);
        // The task takes a null input. run() loads the contacts off the main thread, onSuccess
        // continues with the upload, and onFail falls back to the denied panel.
        requestId = BackgroundTask.runInBackground(null,
                new BackgroundTask.NetworkTaskCallback<String>() {

                    @Override
                    public void onFail(String input, AbsException e) {
                        showPart(stateDenied);
                    }

                    @Override
                    public void onSuccess(String input) {
                        uploadContactsAndMatch();
                    }

                    @Override
                    public void run(String input) throws AbsException {
                        contactPersons = ContactHelper.getInstance(FindCompanyActivity.this)
                                .loadAllContactPersons(FindCompanyActivity.this);
                    }

                });
    }

    private void uploadContactsAndMatch() {
        // Taken before the request is sent, and saved as the last upload time only after a
        // successful match.
        final long startTime = System.currentTimeMillis();
        emptyTips.setVisibility(View.GONE);

        AnalyticsUtils.onEvent("invite_company_search_match");

        UploadContactAndRecommendRequest uploadContactAndRecommendRequest = new UploadContactAndRecommendRequest(new Response.ResponseCallback<List<CompanyContact>>() {
            @Override
            protected void onSuccess(List<CompanyContact> data) {
                onMatched(data);
            }

            @Override
            protected void onFail(NetworkException e) {
                // A network failure still moves to the result panel, showing the empty-result tip
                // instead of the list.
                showPart(stateResult);
                emptyTips.setVisibility(View.VISIBLE);
            }

            // After a successful match the contacts are also passed to
            // ContactHelper.uploadContacts and the upload time is recorded. An empty or null
            // result shows the tip and leaves the existing list unchanged.
            protected void onMatched(List<CompanyContact> data) {
                ContactHelper.getInstance(FindCompanyActivity.this).uploadContacts(FindCompanyActivity.this,
                        contactPersons);
                UserPrefs.setLastUploadContactTimeNew(startTime);
                showPart(stateResult);
                if (data == null || data.isEmpty()) {
                    emptyTips.setVisibility(View.VISIBLE);
                } else {
                    emptyTips.setVisibility(View.GONE);

                    // The list is refilled in place because the adapter holds this same instance.
                    companies.clear();
                    companies.addAll(data);
                    companyAdapter.notifyDataSetChanged();
                }
            }
        });
        uploadContactAndRecommendRequest.setParams(Me.get().getUserId(), contactPersons, "true");
        uploadTaskId = NetworkManager.getInstance().enqueue(uploadContactAndRecommendRequest);
    }

    /**
     * Shows only the panel whose index equals section; a value outside 0 to 3 hides all four.
     */
    private void showPart(int section) {
        for (int i = 0; i < partIds.length; i++) {
            if (section == i) {
                partViews[i].setVisibility(View.VISIBLE);
            } else {
                partViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.find_company_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_company);
        setupTitleBar(this);
        fromAbout = getIntent().getBooleanExtra("extra_from_about", false);
        fromWhere=getIntent().getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE");
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the contact-loading task and the upload request so their callbacks do not touch
        // the views after the activity is gone.
        BackgroundTask.getInstance().getTaskManager().cancelTask(requestId, true);
        NetworkManager.getInstance().cancelRequest(uploadTaskId);
        if(arrowAnimation!=null)
            arrowAnimation.stop();
    }
}
