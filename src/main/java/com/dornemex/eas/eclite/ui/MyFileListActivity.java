/*
 * Shows a file list screen whose list is built by MyFileListViewHolder from the launching intent.
 * onCreate first reads the title and the person-share flag into fields, then may resolve a person
 * and a file, then calls initActionBar and creates the holder. onPreCreateLayout styles the title
 * bar from those same two fields, and it hides the right button for person shares. The holder is
 * created in onCreate and released in onDestroy through its onDestroyView.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.melvenix.android.ui.viewholder.MyFileListViewHolder;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;

public class MyFileListActivity extends SwipeBackActivity {

    private String titleName;
    private boolean isPersonShare;
    private BaseViewHolder listViewHolder;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true, false);
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setRightBtnTextColor(R.color.fc5);
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);
        if (isPersonShare) {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
        titleBar.setTopTitle(titleName);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Picks the list kind. A person share always gets TYPE_ALL. Otherwise the title is compared
     * with three string resources, so a title equal to the download string gives TYPE_DOWNLOAD. A
     * null or unmatched title falls back to TYPE_UPLOAD. Calling equals on the resource string
     * keeps a null title from throwing.
     */
    public MyFileListViewHolder.RequestType getRequestType(boolean isPersonShare, String title) {
        if (isPersonShare) {
            return MyFileListViewHolder.RequestType.TYPE_ALL;
        } else if (getResources().getString(R.string.myfile_upload_byme).equals(title)) {
            return MyFileListViewHolder.RequestType.TYPE_UPLOAD;
        } else if (getResources().getString(R.string.myfile_download_byme).equals(title)) {
            return MyFileListViewHolder.RequestType.TYPE_DOWNLOAD;
        } else if (getResources().getString(R.string.myfile_collection_byme).equals(title)) {
            return MyFileListViewHolder.RequestType.TYPE_COLLECT;
        }
        return MyFileListViewHolder.RequestType.TYPE_UPLOAD;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 4 is passed to the caller, and this screen then
        // closes. OK results with other codes are dropped without reaching super. Every non-OK
        // result goes to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtfile_share);

        Bundle extras = getIntent().getExtras();
        titleName = extras.getString("titleName");

        KdFileInfo mKdFileInfo = null;
        PersonDetail personDetail = null;
        isPersonShare = getIntent().getBooleanExtra("filepersonshareiconkey", false);
        // For person shares, the person and the file come from serialized extras. When a user id
        // extra is present and no person was passed, the person is looked up in Cache. Its name
        // becomes the title only if no title was supplied.
        if (isPersonShare) {
            personDetail = (PersonDetail) getIntent().getSerializableExtra("filepersondevoteuserid");
            mKdFileInfo = (KdFileInfo) getIntent().getSerializableExtra("filepersonshareiconinfokey");
            String wbuserId = getIntent().getStringExtra("extra_wbuserid_key");
            if (!TextUtils.isEmpty(wbuserId)) {
                if (personDetail == null) {
                    personDetail = Cache.findPersonById(wbuserId);
                }
                if (TextUtils.isEmpty(titleName) && personDetail != null) {
                    titleName = personDetail.name;
                }
            }
        }

        initActionBar(this);
        // The request type is worked out after the title fallback above, but a person share maps
        // to TYPE_ALL whatever its title.
        listViewHolder = new MyFileListViewHolder(MyFileListActivity.this, getRequestType(isPersonShare, titleName), mKdFileInfo, personDetail);
        listViewHolder.initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listViewHolder.onDestroyView();
    }
}
