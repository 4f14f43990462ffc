/*
 * Lists files through a KdMyFileListViewHolder, choosing its RequestType from the launching title
 * or from a person-preview flag. onCreate reads the intent extras, may fill in the person from the
 * Cache and the title from that person, then builds and shows the holder. The close button, the
 * send button, the back key and onDestroy all delegate to that holder.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.viewHolder.KdMyFileListViewHolder;
import com.galvonex.ui.viewHolder.KdMyFileListViewHolder.RequestType;

/**
 * 作用：我的云盘
 * <p>
 */
public class KdMyFileListActivity extends SwipeBackActivity {
    private KdMyFileListViewHolder viewHolder;
    private String titleName;
    private boolean previewFromPerson;

    /**
     * Person preview wins and always yields TYPE_ALL. Otherwise the title is matched against three
     * string resources. No match falls back to TYPE_UPLOAD, and a null title counts as no match
     * because equals(null) is false. For example, a title equal to R.string.myfile_download_byme
     * gives TYPE_DOWNLOAD, while any other text gives TYPE_UPLOAD.
     */
    public RequestType resolveRequestType(boolean previewFromPerson, String titlename) {
        if (previewFromPerson) {
            return RequestType.TYPE_ALL;
        }

        if (this.getResources().getString(R.string.myfile_upload_byme).equals(titlename)) {
            return RequestType.TYPE_UPLOAD;
        } else if (this.getResources().getString(R.string.myfile_download_byme).equals(titlename)) {
            return RequestType.TYPE_DOWNLOAD;
        } else if (this.getResources().getString(R.string.myfile_collection_byme).equals(titlename)) {
            return RequestType.TYPE_COLLECT;
        }
        return RequestType.TYPE_UPLOAD;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true, false);
        mTitleBar.setTopTextColor(R.color.fc1);
        mTitleBar.setRightBtnTextColor(R.color.theme_fc18);
        mTitleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);

        // The send button is hidden in preview mode, but its click listener is still installed
        // below.
        if (previewFromPerson) {
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
        }
        mTitleBar.setTopTitle(titleName);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reports 0 to the holder and then finishes; the back key reports 1 instead.
                viewHolder.finishWithResult(false, 0);
                finish();
            }
        });
        mTitleBar.setRightBtnText(R.string.file_send);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder.sendSelectedFiles(false);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtfile_share);
        titleName = getIntent().getStringExtra("titleName");
        KdFileInfo fileInfo = null;
        previewFromPerson = getIntent().getBooleanExtra("filePreviewFromPerson", false);
        PersonDetail person = null;
        if (previewFromPerson) {
            person = (PersonDetail) getIntent().getSerializableExtra("filePreviewPersonInfokey");
            fileInfo = (KdFileInfo) getIntent().getSerializableExtra("filePreviewFileInfokey");
            String openId = getIntent().getStringExtra("extra_wbuserid_key");
            // The cache lookup and the title fallback both need a non-empty open id. Without one,
            // a missing person extra stays null and titleName stays as passed.
            if (!TextUtils.isEmpty(openId)) {
                if (person == null) {
                    person = Cache.findPersonById(openId);
                }
                if (TextUtils.isEmpty(titleName) && person != null) {
                    titleName = person.name;
                }
            }

        }
        initActionBar(this);
        viewHolder = new KdMyFileListViewHolder(this, titleName,
                resolveRequestType(previewFromPerson, titleName), fileInfo, person);
        viewHolder.onShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 20 is passed on to this screen's caller, with the same
        // data. An OK result for any other code is dropped without reaching super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 20) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Neither super nor finish() is called here, so leaving the screen on back depends
        // entirely on finishWithResult.
        viewHolder.finishWithResult(false, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewHolder.onDestroyView();
    }
}
