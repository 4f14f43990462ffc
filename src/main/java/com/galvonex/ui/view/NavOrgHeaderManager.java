/*
 * Builds the header view for the organization screen and fills it with company details fetched
 * over the network. getHeaderView inflates a fresh layout and stores its view holder in the one
 * shared instance. notifyDataSetChanged then sends a request keyed by the current user's open_eid
 * and writes name, picture and member count into the holder stored last. notifyDataSetChanged does
 * nothing until getHeaderView has run once. The instance keeps the Context it was first created
 * with until reset clears it.
 */
package com.galvonex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.FindNetworkInfoByEidRequestNew;

public class NavOrgHeaderManager {
    public Context mContext;
    private static NavOrgHeaderManager instance = null;
    /**
     * Views of the most recently built header; loadCompanyInfo writes into this holder and skips
     * its work while it is null.
     */
    private ViewHolder2 viewHolder;

    private NavOrgHeaderManager() {
    }

    /**
     * Once an instance exists, the context passed on later calls is ignored, so a new context only
     * takes effect after reset.
     */
    public static NavOrgHeaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new NavOrgHeaderManager(context);
        }
        return instance;
    }

    private NavOrgHeaderManager(Context context) {
        this.mContext = context;
    }

    /**
     * Looks up the four header child views once, so updates do not repeat findViewById.
     */
    class ViewHolder2 {
        public ImageView departmentPicture;
        public TextView departmentName;
        public TextView departmentCount;
        public Button manageButton;

        public ViewHolder2(View view) {
            departmentPicture = (ImageView) view.findViewById(R.id.iv_department_picture);
            departmentName = (TextView) view.findViewById(R.id.tv_department_name);
            departmentCount = (TextView) view.findViewById(R.id.tv_department_count);
            manageButton = (Button) view.findViewById(R.id.btn_to_navog_management);
        }
    }

    /**
     * Each call inflates a new view and replaces viewHolder, so only the latest header receives
     * company updates.
     */
    private View getContentView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.navorg_header_body, null);
        viewHolder = new ViewHolder2(view);

        // The management entry is shown only to admins and only while the company is not locked.
        viewHolder.manageButton.setVisibility(Me.get().isAdmin() && !ActivityIntentTools.isCompanyLocked() ? View.VISIBLE : View.GONE);
        viewHolder.manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intent_is_editModel", true);
                // The cast on the next line needs the singleton's context to be an Activity.
                intent.setClass(mContext, OrganStructureActivity.class);
                ((Activity) mContext).startActivity(intent);
            }
        });

        return view;
    }

    public void reset() {
        // Clears only the static reference; the next getInstance call builds a new manager with
        // its own context.
        instance = null;
    }

    public View getHeaderView() {
        return getContentView();
    }

    public void notifyDataSetChanged() {
        loadCompanyInfo();
    }

    private void loadCompanyInfo() {
        if (viewHolder == null)
            return;

        FindNetworkInfoByEidRequestNew request = new FindNetworkInfoByEidRequestNew(new Response.ResponseCallback<CompanyContact>() {
            @Override
            protected void onError(NetworkException error) {
                String errorInfo = mContext.getResources().getString(R.string.navorg_error_load_companyInfo);

                // A non-empty server message is shown as is; otherwise the localized load-failure
                // text is used.
                String result = StringUtils2.isEmpty(error.getErrorMessage()) ? errorInfo : error.getErrorMessage();
                ToastUtils2.showToast(mContext, result);
            }

            @Override
            protected void onSuccess(CompanyContact companyContact) {
                showCompanyInfo(companyContact);
            }

            protected void showCompanyInfo(CompanyContact companyInfo) {
                // A null result leaves the header unchanged.
                if (companyInfo != null) {
                    viewHolder.departmentName.setText(companyInfo.networkName);
                    ImageLoaderUtils.loadImage(mContext, companyInfo.networkPhotoUrl, viewHolder.departmentPicture, R.drawable.changeteam_tip_placeholder, true);

                    // The logo URL is also saved to team preferences, so other screens can read
                    // the current company logo.
                    TeamPrefs.setCurrentCompanyLogo(companyInfo.networkPhotoUrl);
                    // count stays 0 unless usercount parses. For example "12" shows the count, "0"
                    // or "-3" hide it, and "abc" throws, is caught and hides it.
                    Integer count = 0;
                    if (!StringUtils2.isEmpty(companyInfo.usercount)) {
                        try {
                            count = Integer.parseInt(companyInfo.usercount);
                            if (count >= 1) {
                                viewHolder.departmentCount.setVisibility(View.VISIBLE);
                                viewHolder.departmentCount.setText(mContext.getString(R.string.navorg_person_count, count));
                            } else {
                                viewHolder.departmentCount.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            viewHolder.departmentCount.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        viewHolder.departmentCount.setVisibility(View.INVISIBLE);
                    }
                    // If member counts are not allowed and the user is not an admin, the count is
                    // hidden whatever its value. Otherwise a count of 1 or more is shown again
                    // with the text set above.
                    if (!companyInfo.allowMemberCount && !Me.get().isAdmin()) {
                        viewHolder.departmentCount.setVisibility(View.INVISIBLE);
                    } else if (count >= 1) {
                        viewHolder.departmentCount.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // The eid is filled in after the callback is attached and before the request is queued.
        request.eid = Me.get().open_eid;
        NetworkManager.getInstance().enqueue(request);
    }
}
