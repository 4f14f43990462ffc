/*
 * Shows or hides the empty-state panel of NewMsgFragment when the selected classify has nothing to
 * list, and assigns persons to the selected classify. The panel is inflated from a ViewStub on the
 * first show. The button's tag records what a click does: return to "0" through the fragment's
 * groupFilterManager, or open GroupSelectListActivity. setClassifyForPersons sends the chosen ids
 * together with the current TeamPrefs classify id and reports the result on the main thread.
 */
package com.galvonex.im.group.filter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SetGroupClassifyRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GroupFilterEmptyView {
    private NewMsgFragment fragment;
    private TextView tipsText;
    private TextView mButton;
    private View noDataParent;
    private ImageView noDataImage;
    /**
     * Set only by show and dismiss, and read by isShow. It reflects the last call, not the panel's
     * real visibility.
     */
    private boolean showing;
    /**
     * The fragment's root view is captured once at construction, so the fragment's view must
     * already exist when this object is built.
     */
    private View mView;

    public GroupFilterEmptyView(NewMsgFragment newMsgFragment) {
        fragment = newMsgFragment;
        mView = fragment.getView();
    }

    public interface ResultCallback {
        void onResult(boolean success, String message);
    }

    /**
     * A null or empty list reports success with a null message and sends no request. Null persons
     * and empty ids are dropped before joining, so ids "a", "" and "b" become "a,b".
     */
    public static void setClassifyForPersons(final List<PersonDetail> persons, final ResultCallback callback) {
        if (persons == null || persons.size() == 0) {
            if (callback != null) {
                callback.onResult(true, null);
            }
            return;
        }

        final List<String> ids = new ArrayList<>();
        for (PersonDetail person : persons) {
            if (person != null && !TextUtils.isEmpty(person.id)) {
                ids.add(person.id);
            }
        }

        final SetGroupClassifyRequest request = new SetGroupClassifyRequest(null);
        // The target classify is whatever is selected in TeamPrefs at the moment of the call.
        request.setParam(TextUtils.join(",", ids), TeamPrefs.getEmpIdentifier());
        NetworkManager.getInstance().observe(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<Void>>() {
                    @Override
                    public void accept(Response<Void> response) throws Exception {
                        if (callback != null) {
                            String msg = null;
                            // The message comes only from the response error, so a response
                            // without an error passes null.
                            if (response.getError() != null) {
                                msg = response.getError().getErrorMessage();
                            }
                            callback.onResult(response.isSuccess(), msg);
                        }
                    }
                });
    }

    private void startGroupSelect() {
        Intent intent = new Intent(fragment.getActivity(), GroupSelectListActivity.class);
        intent.putExtra("filter_group_choose", true);
        intent.putExtra("intent_extra_extfriend", true);
        // Request code 998 identifies the result of this group picker.
        fragment.getActivity().startActivityForResult(intent, 998);

    }

    private void dismiss() {
        if (noDataParent != null) {
            noDataParent.setVisibility(View.GONE);
        }
        showing = false;
    }

    private void show() {
        // After inflation the stub is no longer in the view tree, so this lookup returns null and
        // inflate runs only once.
        ViewStub stub = mView.findViewById(R.id.filter_no_data_stub);
        if (stub != null) {
            stub.inflate();
        }

        // Views are looked up and the click listener is set only on the first show. Later shows
        // reuse the same views.
        if (noDataParent == null) {
            noDataParent = mView.findViewById(R.id.filter_no_data_parent);
            mButton = mView.findViewById(R.id.add_group_btn);
            tipsText = mView.findViewById(R.id.filter_tips);
            noDataImage = mView.findViewById(R.id.filter_img);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click action is chosen by comparing the tag with the two localized
                    // strings. A button with no tag compares as an empty string and does nothing.
                    String curTag = "";
                    if (v.getTag() != null) {
                        curTag = (String) v.getTag();
                    }
                    if (TextUtils.equals(curTag, ResourceUtils.getString2(R.string.retrun_all_group_filter))) {
                        if (fragment == null) {
                            return;
                        }
                        if (fragment.groupFilterManager != null) {
                            fragment.groupFilterManager.resetToAll();
                        }
                    }else if(TextUtils.equals(curTag, ResourceUtils.getString2(R.string.add_group))){
                        startGroupSelect();
                    }
                }
            });
        }
        noDataImage.setBackgroundResource(R.drawable.app_img_noapp);
        // "1" offers a return to "0". "2", "4", "5" and "6" hide the button, which keeps its
        // previous tag. Every other id, custom ones included, falls to the else branch and offers
        // adding groups.
        if (TextUtils.equals(TeamPrefs.getEmpIdentifier(), "1")) {
            mButton.setVisibility(View.VISIBLE);
            mButton.setTag(ResourceUtils.getString2(R.string.retrun_all_group_filter));
            mButton.setText(R.string.retrun_all_group_filter);
            tipsText.setText(R.string.has_deal_with_all_msg);
        } else if (TextUtils.equals(TeamPrefs.getEmpIdentifier(),  "2")) {
            mButton.setVisibility(View.GONE);
            tipsText.setText(R.string.no_important_group);
        } else if (TextUtils.equals(TeamPrefs.getEmpIdentifier(), "4")) {
            mButton.setVisibility(View.GONE);
            tipsText.setText(R.string.no_single_group);
        } else if(TextUtils.equals(TeamPrefs.getEmpIdentifier(), "5")){
            mButton.setVisibility(View.GONE);
            tipsText.setText(R.string.no_multi_group);
        } else if(TextUtils.equals(TeamPrefs.getEmpIdentifier(), "6")){
            mButton.setVisibility(View.GONE);
            tipsText.setText(R.string.no_special_attention);
        } else {
            mButton.setVisibility(View.VISIBLE);
            mButton.setTag(ResourceUtils.getString2(R.string.add_group));
            mButton.setText(R.string.add_group);
            tipsText.setText(R.string.no_data_filter_tips);
        }
        noDataParent.setVisibility(View.VISIBLE);

        showing = true;
    }

    /**
     * true inflates the panel if needed and shows it; false hides it only if it was ever inflated.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            dismiss();
        }
    }

    public boolean isShow(){
        return showing;
    }
}
