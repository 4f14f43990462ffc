/*
 * Shows the signed-in user's work card, first from the cached Me model and then refreshed from the
 * server. onCreate sets the layout before initViews, which looks up the views, fills name,
 * company, job title, department and photo from Me, scales the layout, and finally calls
 * loadPersonInfo. When the server returns a job number, the callback shows it, replaces the
 * department and saves it under "xt_me_department". showNoDeptTips switches between the job and
 * department rows and a placeholder tip.
 */
package com.galvonex.contact;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetPersonInfoRequest;
import com.galvonex.utils.ViewScaleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WorkingCardActivity extends SwipeBackActivity {
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Runs before the layout is created, giving the title bar its fc6 background color and
        // hiding its divider line.
        mTitleBar.setActionBarBackgroundDrawableId(R.color.fc6);
        mTitleBar.setTitleDividelineVisible(View.GONE);
    }

    private ImageView photoView;
    private TextView nameView;
    private View vipIcon;
    private TextView companyNoView;
    private TextView companyNameView;
    private TextView departmentView;
    private TextView jobView;
    private ImageView companyIconView;
    private View noDeptTips;

    /**
     * Needs setContentView to have run, since every view here comes from findViewById on that
     * layout.
     */
    private void initViews() {
        noDeptTips = findViewById(R.id.no_dep_tips);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        nameView = (TextView) findViewById(R.id.tv_mid_1st_name);
        companyNoView = (TextView) findViewById(R.id.tv_company_no);
        departmentView = (TextView) findViewById(R.id.tv_department);
        jobView = (TextView) findViewById(R.id.tv_job);

        rootLayout = (ViewGroup) findViewById(R.id.root_rl);
        companyIconView = (ImageView) findViewById(R.id.iv_mid_3rd_company_icon);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        vipIcon = findViewById(R.id.iv_vip_icon);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkingCardActivity.this.finish();
            }
        });

        // Either a job title or a department is enough to show both rows: with the job title empty
        // and the department "Sales", both rows are visible and the job row is blank. Only when
        // both are null or empty does the tip replace them.
        if ((Me.get().jobTitle != null && !StringUtils2.isEmpty(Me.get().jobTitle))
                || (Me.get().department != null && !StringUtils2.isEmpty(Me.get().department))) {
            showNoDeptTips(false);
            jobView.setText(Me.get().jobTitle);
            departmentView.setText(Me.get().department);
        } else {
            showNoDeptTips(true);
        }

        companyNameView.setText(Me.get().getCurrentCompanyName());
        nameView.setText(Me.get().name);
        // The VIP icon is hidden unconditionally, and nothing in this class shows it again.
        vipIcon.setVisibility(View.GONE);

        ViewScaleUtil.scaleViewGroup(this, rootLayout, 667);

        // The photo URL goes through appendSpecParam before the rounded-corner load, which uses
        // the default avatar drawable.
        String headUrl = ImageLoaderUtils.appendSpecParam(Me.get().photoUrl, 640);

        ImageLoaderUtils.displayRoundedImageCorner(MelvenixApplication.getContext(), headUrl, photoView, R.drawable.message_img_touxiang_normal, 200);
        // Called last, so the server values, when they arrive, overwrite the cached ones set
        // above.
        loadPersonInfo();
    }

    private ViewGroup rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_working_card);

        initActionBar(this);
        initViews();
    }

    public void loadPersonInfo() {
        // The request carries one id, serialized as a JSON array string, so an id u1 is sent as
        // ["u1"] along with the open token.
        List<String> userIds = new ArrayList<>();
        userIds.add(Me.get().id);
        GetPersonInfoRequest getPersonInfoRequest = new GetPersonInfoRequest(new Response.ResponseCallback<List<PersonInfo>>() {
            @Override
            protected void onSuccess(List<PersonInfo> data) {
                onPersonInfoLoaded(data);
            }

            // Failures are ignored: the cached values stay on screen and no message is shown.
            @Override
            protected void onFail(NetworkException exception) {
            }

            protected void onPersonInfoLoaded(List<PersonInfo> personInfoList) {
                // Only the first person is used; an empty list or a missing job number leaves the
                // cached card unchanged, even if a department came back.
                if (personInfoList.size() == 0) {
                    return;
                }
                PersonInfo personInfo = personInfoList.get(0);
                if (StringUtils2.isEmpty(personInfo.jobNo)) {
                    return;
                }

                // Clears the tip even if the cached check above showed it, then reveals the
                // company-number line formatted from the company_no string.
                showNoDeptTips(false);
                companyNoView.setVisibility(View.VISIBLE);
                companyNoView.setText(String.format(getString(R.string.company_no), personInfo.jobNo.toString()));
                departmentView.setText(personInfo.department.toString());
                // The server department is also written to EmpAccountManager under the key
                // xt_me_department.
                EmpAccountManager.getInstance().putString("xt_me_department", personInfo.department.toString());
            }
        });

        JSONArray array = new JSONArray(userIds);

        getPersonInfoRequest.setParams(EmpAccountManager.getInstance().getOpenToken(), array.toString());
        NetworkManager.getInstance().enqueue(getPersonInfoRequest);
    }

    /**
     * Passing true hides the job and department rows and shows the tip; false does the reverse.
     */
    public void showNoDeptTips(boolean isShow) {
        jobView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        departmentView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        noDeptTips.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
