/*
 * Shows a grid of the people who read a shared file, paged from the server. onCreate reads a
 * KdFileInfo from the intent, builds the views and loads page 0. Each later scroll to the bottom
 * requests the next page. Every response is appended through the adapter to the list that the
 * activity and adapter share, and the LoadingFooter state decides whether another request may
 * start. Tapping a person opens their info screen, except for ids starting with "XT-" or "EXT_"
 * and details whose hasOpened is negative.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.baseview.impl.MyScrollView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.openserver.PersonDetailListResponse;
import com.dornemex.eas.eclite.message.openserver.ShowAllReadUsersRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FileSharePersonActivity extends SwipeBackActivity {

    /**
     * Extras key under which callers must put the Serializable KdFileInfo; onCreate reads it with
     * getExtras(), so the intent must carry extras.
     */
    public static String FILE_INFO_KEY = "fileinfokey";

    /**
     * Used both as the request page size and to detect the last page and compute the next page
     * index.
     */
    private static int PAGESIZE = 80;
    private GridView gridView;
    private PersonAdapter adapter;
    /**
     * The same list instance is handed to PersonAdapter, which appends to it, so persons.size() is
     * the number of people loaded so far.
     */
    private List<PersonDetail> persons;
    private KdFileInfo fileInfo;
    private MyScrollView scrollView;
    private LinearLayout footerContainer;
    private LoadingFooter loadingFooter;

    private void initViews() {
        gridView = (GridView) findViewById(R.id.fileshare_persons_grid);
        scrollView = (MyScrollView) findViewById(R.id.fileshare_persons_sc);
        footerContainer = (LinearLayout) findViewById(R.id.fileshare_persons_ll);
        loadingFooter = new LoadingFooter(this);
        footerContainer.addView(loadingFooter.getView());
        scrollView.setMyScrollListener(new MyScrollView.ScrollBottomListener() {

            @Override
            public void onScrolledToBottom(View scrollView) {
                if (!AppConfig2.isNetworkAvailable())
                    return;

                // Loading blocks repeat requests while one is in flight, and TheEnd stops paging
                // after a short page or a failure.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd)
                    return;

                try {
                    // With 80 people loaded this asks for page 2, and with 160 for page 3. Only
                    // full pages leave the footer Idle, so the size is a multiple of 80 whenever
                    // this line is reached.
                    loadPersons(persons.size() / PAGESIZE + 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });

        adapter = new PersonAdapter(persons);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // An entry can be null (getView handles that case), and a null entry is not opened.
            PersonDetail person = (PersonDetail) adapter.getItem(position);
            if (person != null)
                openPersonInfo(person.id, person);
        }

    };

    private void openPersonInfo(String personId, HeaderController.Header person) {

        if (StringUtils2.isEmpty(personId) || person == null)
            return;

        // Ids carrying these prefixes never open the info screen.
        if (personId.startsWith("XT-") || personId.startsWith("EXT_"))
            return;

        if (person instanceof PersonDetail) {
            PersonDetail detail = (PersonDetail) person;
            // A negative hasOpened also blocks opening; other Header types skip this check.
            if (detail.hasOpened < 0)
                return;
        }

        Intent intent = new Intent();
        intent.setClass(FileSharePersonActivity.this,
                XTUserInfoFragmentNewActivity.class);
        intent.putExtra("userId", personId);
        intent.putExtra("header", person);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);

        AnalyticsUtils.onEvent("contact_personinfo");
        AnalyticsUtils.onEvent("contact_total");
    }

    /**
     * Requests one page of readers for the file's group, file and message id, newest first when
     * desc is true. It returns without touching the footer when fileInfo is null.
     */
    private void loadPersons(int pageIndex) throws JSONException {

        if (fileInfo == null)
            return;
        // Setting Loading before the request keeps further bottom-scroll events from starting a
        // parallel load.
        loadingFooter.setState(LoadingFooter.State.Loading);

        ShowAllReadUsersRequest req = new ShowAllReadUsersRequest();
        req.networkId = UserPrefs.getNetworkId();
        req.threadId = fileInfo.getGroupId();
        req.fileId = fileInfo.getFileId();
        req.messageId = fileInfo.getMsgId();
        req.desc = true;
        req.pageIndex = pageIndex;
        req.pageSize = PAGESIZE;
        // The parser is built with the result of ChatIdUtils.endsWithSuffix on the group id. The
        // callback reads the list from this captured object, not from its own argument.
        final PersonDetailListResponse response = new PersonDetailListResponse(ChatIdUtils.endsWithSuffix(fileInfo.getGroupId()));
        NetClient.execute(req, response, new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response1) {

                if (response1.isOk()) {
                    // A page shorter than 80 marks the end. Exactly 80 leaves it Idle, so when
                    // there are exactly 80 readers, one more request returns an empty page and
                    // then reaches TheEnd.
                    if (response.list.size() < PAGESIZE) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    }
                    adapter.addPersons(response.list);
                } else {
                    // Any failure sets TheEnd, so no further page is requested after an error.
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                    ToastUtils2.showToast(FileSharePersonActivity.this, getString(R.string.ext_103));
                }

            }

        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.fc5,
                false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.ext_104);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fileshare_person);
        setupTitleBar(this);
        persons = new ArrayList<PersonDetail>();
        fileInfo = (KdFileInfo) getIntent().getExtras().getSerializable(
                FILE_INFO_KEY);
        initViews();

        try {
            // The first request uses page index 0; later pages come from the scroll listener's
            // size/PAGESIZE + 1.
            loadPersons(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs the grid with the list passed in and does not copy it, so additions show up in the
     * activity's persons list too.
     */
    class PersonAdapter extends BaseAdapter {

        List<PersonDetail> persons;

        PersonAdapter(List<PersonDetail> persons) {
            this.persons = persons;
        }

        /**
         * Appends a page and refreshes the grid; earlier pages stay in place, so the order follows
         * page arrival.
         */
        public void addPersons(List<PersonDetail> persons) {
            this.persons.addAll(persons);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the item id, since items have no stable numeric id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 holder;
            // Inflates a row and caches its two views in a holder; recycled rows reuse that holder
            // from the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                holder = new ViewHolder2();
                convertView = inflater.inflate(
                        R.layout.fag_fileshareperson_item, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.photo);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.personName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            PersonDetail person = persons.get(position);
            // A null entry is drawn as a blank person with an empty name and no photo URL rather
            // than failing.
            if (person == null) {
                person = new PersonDetail();
                person.name = "";
            }

            holder.nameView.setText(person.name);
            // The photo URL is passed through appendSpecParam with 180 before loading.
            String url = ImageLoaderUtils.appendSpecParam(person.photoUrl,
                    180);
            ImageLoaderUtils.displayPeopleImage(FileSharePersonActivity.this, url,
                    holder.photo);
            return convertView;
        }

        class ViewHolder2 {
            ImageView photo;
            TextView nameView;
        }
    }

}
