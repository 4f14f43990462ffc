/*
 * Shows up to three recommended outside people fetched from the server, and lets the user continue
 * through a permission tip dialog. onCreate reads two boolean extras, looks up the views and
 * starts the request. When the list arrives, its first three entries fill three fixed slots, each
 * made of a photo, a name, a job title and a company. The next button shows the tip dialog. The
 * tip's listener picks the next screen from the two flags, starts it, and finishes this screen one
 * second later.
 */
package com.galvonex.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.contact.request.GetFamousExtUserRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.List;

/**
 * 推荐外部名人界面
 */
public class RecommendFamousUsersActivity extends SwipeBackActivity {
    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;

    private TextView nameView1;
    private TextView nameView2;
    private TextView nameView3;

    private TextView jobTitleView1;
    private TextView jobTitleView2;
    private TextView jobTitleView3;

    private TextView companyView1;
    private TextView companyView2;
    private TextView companyView3;

    private TextView nextButton;

    /**
     * Set from an intent extra. When true, the next step opens the outside friends list; it is
     * checked first, so it wins if fromExtPerson is also true.
     */
    private boolean fromColleagueFragment = false;

    /**
     * Only looked at when fromColleagueFragment is false. When true, the next step opens the
     * contact screen through goToCloudHubContact.
     */
    private boolean fromExtPerson = false;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_recommend_famous_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommend_famoususers);

        initSwipeBack(this);

        //read intent extras
        readIntentExtras();

        //init views
        initViews();

        // Must run after initViews, because the response callback writes into the view fields,
        // which are still null until findViewById has filled them.
        loadFamousUsers();
    }

    private void initViews() {
        photoView1 = findViewById(R.id.iv_famous_photo1);
        photoView2 = findViewById(R.id.iv_famous_photo2);
        photoView3 = findViewById(R.id.iv_famous_photo3);

        nameView1 = findViewById(R.id.tv_famous_name1);
        nameView2 = findViewById(R.id.tv_famous_name2);
        nameView3 = findViewById(R.id.tv_famous_name3);

        jobTitleView1 = findViewById(R.id.tv_famous_jobtitle1);
        jobTitleView2 = findViewById(R.id.tv_famous_jobtitle2);
        jobTitleView3 = findViewById(R.id.tv_famous_jobtitle3);

        companyView1 = findViewById(R.id.tv_famous_company1);
        companyView2 = findViewById(R.id.tv_famous_company2);
        companyView3 = findViewById(R.id.tv_famous_company3);

        nextButton = findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not navigate by itself; navigation happens in the listener
                // handed to the permission tip.
                showPermissionTip();
            }
        });
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // Both flags default to false when the extras are absent, and that case leads to the
            // create-company branch.
            fromColleagueFragment = getIntent().getBooleanExtra("intent_from_xtcolleaguef_fragment", false);
            fromExtPerson = getIntent().getBooleanExtra("intent_from_contact_extperson",false);
        }
    }

    /**
     * Fills one slot from one person; a null person leaves the slot as the layout defines it.
     * Name, job title and company are each hidden when empty, and job title and company are also
     * hidden when they hold the literal text "null". A person with only a name therefore shows a
     * single text line under the photo.
     */
    private void bindPerson(PersonInfo person, ImageView photoView,
                            TextView nameView, TextView jobTitleView, TextView companyView) {
        if (person == null) {
            return;
        }

        //load person avatar
        String photoUrl = "";
        // The photo path goes through ImageUtils.getPhotoUrl only when it is non-empty. Otherwise
        // the empty URL is passed on, together with the common people drawable as the default for
        // this view.
        if (!TextUtils.isEmpty(person.photoUrl)) {
            photoUrl = ImageUtils.getPhotoUrl(person.photoUrl);
        }

        ImageLoaderUtils.displayImageWithDefault(this, photoUrl,
                photoView, R.drawable.common_img_people);

        //set name
        if (TextUtils.isEmpty(person.name)) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(person.name);
        }

        //set job title
        if (TextUtils.isEmpty(person.jobTitle) || person.jobTitle.equals("null")) {
            jobTitleView.setVisibility(View.GONE);
        } else {
            jobTitleView.setVisibility(View.VISIBLE);
            jobTitleView.setText(person.jobTitle);
        }

        //set company
        if (TextUtils.isEmpty(person.company_name) || person.company_name.equals("null")) {
            companyView.setVisibility(View.GONE);
        } else {
            companyView.setVisibility(View.VISIBLE);
            companyView.setText(person.company_name);
        }
    }

    //show permission tip(Dialog)
    private void showPermissionTip() {
        PermissionUtils.showPermissionTip(
                this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //link to other activities by different request
                        if (fromColleagueFragment) {
                            Intent outsideFriendIntent = new Intent();
                            outsideFriendIntent.putExtra("isEditModle", false);
                            outsideFriendIntent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                            outsideFriendIntent.setClass(RecommendFamousUsersActivity.this, OutSideFriendsActivity.class);
                            startActivity(outsideFriendIntent);
                        } else if (fromExtPerson) {
                            goToCloudHubContact();
                        } else {
                            //we simply link to 'creating company' activity
                            ActivityIntentTools.openCreateEnterprise(RecommendFamousUsersActivity.this, "", "IS_FROM_EMPTY_COMPANY");
                        }

                        // The screen closes one second after the next screen has been started.
                        // Because finish removes it from the back stack, going back from the next
                        // screen does not return here.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                }, getString(R.string.contact_recommend_famous_tip3));
    }

    private void loadFamousUsers() {
        GetFamousExtUserRequest request = new GetFamousExtUserRequest(new Response.ResponseCallback<List<PersonInfo>>() {
            @Override
            protected void onSuccess(List<PersonInfo> result) {
                onListLoaded(result);
            }

            @Override
            protected void onError(NetworkException error) {

            }

            // Only indexes 0, 1 and 2 are bound. With five people, the loop runs five times, but
            // entries 3 and 4 match no slot. With two people, the third slot keeps its layout
            // defaults. A null or empty list binds nothing.
            protected void onListLoaded(List<PersonInfo> result) {
                if (result != null && result.size() > 0) {
                    //bind personinfos to views
                    PersonInfo tmpPerson = null;
                    for (int i = 0; i < result.size(); i++) {
                        tmpPerson = result.get(i);
                        if (i == 0) {
                            bindPerson(tmpPerson, photoView1, nameView1, jobTitleView1, companyView1);
                        }

                        if (i == 1) {
                            bindPerson(tmpPerson, photoView2, nameView2, jobTitleView2, companyView2);
                        }

                        if (i == 2) {
                            bindPerson(tmpPerson, photoView3, nameView3, jobTitleView3, companyView3);
                        }
                    }
                }
            }
        });
        // The request runs through the shared NetworkManager instance, and the list reaches
        // onListLoaded through onSuccess.
        NetworkManager.getInstance().execute(request);
    }

    /**
     * Opens the contact screen with "intent_from_extfriend_activity" set to true and
     * "intent_is_selected_model" set to false. It does not finish this screen; the delayed finish
     * in the tip listener does that.
     */
    private void goToCloudHubContact(){
        Intent intent = new Intent();
        intent.setClass(this, CloudHubContactActivity.class);
        intent.putExtra("intent_from_extfriend_activity", true);
        intent.putExtra("intent_is_selected_model", false);
        startActivity(intent);
    }
}
