/*
 * Shows a browsable file list run by a FileListHolder and returns the chosen files to the caller
 * through startActivityForResult. Callers start it via startWithOptions, which packs the options
 * into intent extras that the holder and the title setup read back. The send button and a back
 * press at the root folder both finish through the holder's finishWithSelection, while the close
 * button cancels.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.viewHolder.FileListHolder;

import java.io.Serializable;
import java.util.List;

/**
 * 文件浏览界面, 通过startActivityForResult打开
 */
public class KdNormalFileListActivity extends SwipeBackActivity {

    private FileListHolder viewHolder;

    /**
     * 以选择文件模式打开
     */
    public static void launch(Activity context,
                              int requestCode,
                              String hintText,
                              String folderId,
                              int requestMax,
                              List<KdFileInfo> lastFiles,
                              int from) {
        // Always opens in file-selection mode, never in PPT-share mode.
        startWithOptions(context, requestCode, true, false, hintText, folderId, requestMax, lastFiles, from);
    }

    /**
     * @param requestCode                文件请求码
     * @param selectFileMode             选择文件模式
     * @param isPptShareSelectFile       ppt分享标志
     */
    public static void startWithOptions(Activity context,
                                        int requestCode,
                                        boolean selectFileMode,
                                        boolean isPptShareSelectFile,
                                        String hintText,
                                        String folderId,
                                        int requestMax,
                                        List<KdFileInfo> lastFiles,
                                        int from) {
        Intent intent = new Intent();
        intent.setClass(context, KdNormalFileListActivity.class);
        intent.putExtra("titleName", hintText);
        intent.putExtra("selectFileMode", selectFileMode);
        intent.putExtra("pptShare", isPptShareSelectFile);
        intent.putExtra("folderId", folderId);
        // The extra keys differ from the parameter names: requestMax travels under requestType and
        // from under selectSize, so readers must use these keys.
        intent.putExtra("requestType", requestMax);
        intent.putExtra("selectSize", from);
        // The cast needs a Serializable list such as an ArrayList, or null; any other List type
        // throws ClassCastException here.
        intent.putExtra("fileList", (Serializable) lastFiles);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true, false);
        mTitleBar.setTopTextColor(R.color.fc1);
        mTitleBar.setRightBtnTextColor(R.color.theme_fc18);
        mTitleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);

        String hintText = getIntent().getStringExtra("titleName");
        // An empty or missing title falls back to R.string.myfile_yunpan.
        if (StringUtils2.isEmpty(hintText)) {
            mTitleBar.setTopTitle(R.string.myfile_yunpan);
        } else {
            mTitleBar.setTopTitle(hintText);
        }
        mTitleBar.setRightBtnText(R.string.file_send);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder.finishWithSelection(RESULT_OK);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_filelist);
        initActionBar(this);
        viewHolder = new FileListHolder(this);
        viewHolder.onShow();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only an OK result for request 20 is forwarded with its data before finishing. Other
            // OK results are neither handled nor passed to super.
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
        // Back first climbs one folder level. Only when popFolder returns false, at the root, does
        // it finish through the holder, with code 1 instead of RESULT_OK.
        if (!viewHolder.popFolder()) {
            viewHolder.finishWithSelection(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewHolder.onDestroyView();
    }


}
