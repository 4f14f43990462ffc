/*
 * Shows a handwriting signature pad from the revision SDK and returns the signed image to the host
 * activity. newInstance packs the settings into an arguments bundle, onCreate reads them into
 * fields, and initViews hands pen colour, scaled pen width, pen type, field name and optional
 * stamp text to the SDK view. The title bar's right button runs submitSign, which captures and
 * saves the signature in a background task, loads a PNG from the app files directory through
 * Glide, and finishes with RESULT_OK and a base64 string plus size. The left button or a failed
 * task finishes with RESULT_CANCELED instead. The static revision helper is shared by every
 * instance and created at most once.
 */
package com.galvonex.endorse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jgxxjs.yzj.R;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ScreenUtils;
import com.almetix.iapprevision.iAppRevisionUtil;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision_iwebrevision.iAppRevision;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevision;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevisionEx;

import java.io.File;

/**
 * Listens for clicks on the clear and pen buttons that initViews registers.
 */
public class SignFragment extends KDBaseFragment implements View.OnClickListener {

    /**
     * 签字最大宽度
     */
    private int mMaxWidth;
    /**
     * 签字最大高度
     */
    private int mMaxHeight;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 签字类型
     */
    private int mPenType;
    /**
     * 线颜色
     */
    private int mPenColor;
    /**
     * 线宽
     */
    private int penWidth;
    /**
     * 是否显示盖章
     */
    private boolean addStamp = false;
    /**
     * 盖章文字
     */
    private String stampText = "";
    /**
     * Only 0, 1 and 2 change the activity's requested orientation in onCreate; any other value
     * leaves the current request as it is.
     */
    private int mOrientation;
    /**
     * Reference width that penWidth is measured against; computeWebWidth divides by it.
     */
    private int webWidth;
    private int webHeight;
    /**
     * 签字SDK提供的布局视图
     */
    private iAppRevisionView revisionView;
    /**
     * 写签名sdk提供的功能类
     */
    public static iAppRevision_iWebRevision revision;
    /**
     * 写签名sdk提供的功能类
     */
    public static iAppRevision_iWebRevisionEx revisionEx;
    /**
     * 当前签名的用户
     */
    private String userName = "admin";
    /**
     * Passed as the access-token argument to saveSignRevision and to initRevision.
     */
    private String mUrl = "";
    /**
     * 字段名
     */
    private String fieldName = "Consult";
    /**
     * 数据id
     */
    private String recordId = "";
    /**
     * 清除按钮
     */
    private TextView clearButton;
    /**
     * 笔按钮
     */
    private TextView penButton;
    private ImageView signImage;

    /**
     * Every value goes under the extra_ key that onCreate reads back, so a key changed here must
     * also change there. The parameter order (webWidth and webHeight before penType) differs from
     * the order of the puts.
     */
    public static KDBaseFragment newInstance(int maxWidth, int maxHeight, int webWidth, int webHeight, int penType, int penColor,
                                             int penWidth, boolean addStamp, String stampText, int orientation, String userName,
                                             String url, String recordId, String fieldName) {
        KDBaseFragment fragment = new SignFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_max_width", maxWidth);
        bundle.putInt("extra_max_height", maxHeight);
        bundle.putInt("extra_pen_type", penType);
        bundle.putInt("extra_pen_color", penColor);
        bundle.putInt("extra_pen_width", penWidth);
        bundle.putBoolean("extra_add_stamp", addStamp);
        bundle.putString("extra_stamp_string", stampText);
        bundle.putInt("extra_web_width", webWidth);
        bundle.putInt("extra_web_height", webHeight);
        bundle.putInt("extra_orientation", orientation);
        bundle.putString("extra_user_name", userName);
        bundle.putString("extra_url", url);
        bundle.putString("extra_record_id", recordId);
        bundle.putString("extra_field_name", fieldName);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first because the screen size is the default for sizes missing from the arguments.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());

        if (getArguments() != null) {
            // A getInt default applies only when the key is absent; newInstance always writes
            // every key, so its values win even when they are zero.
            mMaxWidth = getArguments().getInt("extra_max_width", screenWidth);
            mMaxHeight = getArguments().getInt("extra_max_height", screenHeight);
            webWidth = getArguments().getInt("extra_web_width", screenWidth);
            // A zero width becomes the screen width, so computeWebWidth never divides by zero. A
            // zero would give float infinity, which the int cast turns into Integer.MAX_VALUE.
            if (webWidth == 0) {
                webWidth = ScreenUtils.getScreenWidth(getContext());
            }
            if (webHeight == 0) {
                webHeight = ScreenUtils.getScreenHeight(getContext());
            }
            webHeight = getArguments().getInt("extra_web_height", screenHeight);
            mPenType = getArguments().getInt("extra_pen_type", 0);
            mPenColor = getArguments().getInt("extra_pen_color", Color.BLACK);
            penWidth = getArguments().getInt("extra_pen_width", 10);
            addStamp = getArguments().getBoolean("extra_add_stamp");
            // getString gives null for a missing key; stampText is only read when addStamp is
            // true.
            stampText = getArguments().getString("extra_stamp_string");
            mOrientation = getArguments().getInt("extra_orientation");
            userName = getArguments().getString("extra_user_name");
            mUrl = getArguments().getString("extra_url");
            recordId = getArguments().getString("extra_record_id");
            fieldName = getArguments().getString("extra_field_name");
        } else {
            // Without arguments the string fields keep their declared values, such as userName
            // "admin" and fieldName "Consult".
            mMaxWidth = screenWidth;
            mMaxHeight = screenHeight;
            webWidth = screenWidth;
            webHeight = screenHeight;
            mPenType = 0;
            mPenColor = Color.BLACK;
            penWidth = 10;
            mOrientation = 0;
        }
        // 0：跟随传感器，1：横屏，2：竖屏
        if ((mOrientation == 0)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else if ((mOrientation == 1)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ((mOrientation == 2)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A retained instance keeps these fields across a configuration change, which
        // onConfigurationChanged relies on when it calls configSign again.
        setRetainInstance(true);
        initRevision(mUrl, userName);
    }

    /**
     * 保存签名
     */
    private void saveSignRevision(String accessToken, String recordid, String username, String currentFieldName, Bitmap bitmap) {
        // A save on revision is followed by updateDoc only when saveRevision returns true; the
        // revisionEx branch keeps the same save-then-update order.
        if (revision != null) {
            if (revision.saveRevision(recordid, accessToken, bitmap, currentFieldName, username, null, false)) {
                revision.updateDoc(accessToken, username, recordid);
            }
        } else {
            DisplayMetrics mMetrics = new DisplayMetrics();
            if (revisionEx.saveRevision(accessToken, recordid, username, currentFieldName, bitmap, "0", mMetrics.density + "")) {
                revisionEx.updateDoc(accessToken, username, recordid);
            }
        }
    }

    /**
     * Creates the shared helper the first time only; later calls return the existing one whatever
     * user name they pass, and the first argument is not read.
     */
    private iAppRevision initRevision(String mAccessToken2, String mUserName2) {
        if (revision == null) {
            revision = new iAppRevision_iWebRevision();
            revision.setCopyRight(getActivity(), "SxD/phFsuhBWZSmMVtSjKZmm/c/3zSMrkV2Bbj5tznSkEVZmTwJv0wwMmH/+p6wLCV2xlR41ZNMtmWy2wytY5tujYgPGwp68r99JvH6kVtiArtgkdQH7aDYWU8XeVRIBCq8samDmkH1oiGIht5xEwuFMd3V+B6FuTy2aUAahAinKY+zGld1k4DgsHA/Da6OWJ+2Q9UQNdyHB2KOkm/ZIpVQ9PW1waQ44Wyx97rcHxfA6ZrJXaGett5dn6pZWrNH31ehOLunUzz+/P3vg74UFXhsXRkTCellpEJs9sKPy8nRbxQDj37fQc43RJlRdbDQ8Cn/USAeehdBZngNwiNpj/5gZ2porljt1MSdhTkAeL/EIqfcLel9V6zBJ2CiesyPTbN4NhR4IYfeao1qhtVgWi6HKa8aaRjth3HNB2S2NlWhe4gGpjdc031v1Hisurx9CG3f58XPrRm8Ie8k/GH8pNiaGI0Kky3MTeZAr3Yq4hKa6lZhbc0wZsYY7F8fGE4DHb44+oWA6yuS47Uqtqvl76Q==",mUserName2);
        }
        return revision;
    }

    private void initViews(View v) {
        revisionView = (iAppRevisionView) v.findViewById(R.id.revision_view);
        revisionView.setCopyRight(getActivity(), "SxD/phFsuhBWZSmMVtSjKZmm/c/3zSMrkV2Bbj5tznSkEVZmTwJv0wwMmH/+p6wLCV2xlR41ZNMtmWy2wytY5tujYgPGwp68r99JvH6kVtiArtgkdQH7aDYWU8XeVRIBCq8samDmkH1oiGIht5xEwuFMd3V+B6FuTy2aUAahAinKY+zGld1k4DgsHA/Da6OWJ+2Q9UQNdyHB2KOkm/ZIpVQ9PW1waQ44Wyx97rcHxfA6ZrJXaGett5dn6pZWrNH31ehOLunUzz+/P3vg74UFXhsXRkTCellpEJs9sKPy8nRbxQDj37fQc43RJlRdbDQ8Cn/USAeehdBZngNwiNpj/5gZ2porljt1MSdhTkAeL/EIqfcLel9V6zBJ2CiesyPTbN4NhR4IYfeao1qhtVgWi6HKa8aaRjth3HNB2S2NlWhe4gGpjdc031v1Hisurx9CG3f58XPrRm8Ie8k/GH8pNiaGI0Kky3MTeZAr3Yq4hKa6lZhbc0wZsYY7F8fGE4DHb44+oWA6yuS47Uqtqvl76Q==");
        // The width passed is the scaled value from computeWebWidth, not the raw penWidth.
        revisionView.configSign(mPenColor, computeWebWidth(), mPenType);
        revisionView.setFieldName(fieldName);
        // Without addStamp no stamp text is set on the view.
        if (addStamp) {
            revisionView.setStampText(stampText);
        }
        revisionView.useWriteSign();
        clearButton = (TextView) v.findViewById(R.id.clear);
        penButton = (TextView) v.findViewById(R.id.pen);
        signImage = (ImageView) v.findViewById(R.id.image);
        clearButton.setOnClickListener(this);
        penButton.setOnClickListener(this);
    }

    /**
     * 当屏幕视图发生变化的时候，重新设置签名界面的视图。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation can change which screen dimension computeWebWidth chooses, so the pen is set
        // up again; ORIENTATION_UNDEFINED and other values are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            revisionView.configSign(mPenColor, computeWebWidth(), mPenType);
        }
    }

    /**
     * 按屏幕当前方向上的宽度与网页宽度之比换算线宽
     */
    private int computeWebWidth() {
        int windowWidth = ScreenUtils.getScreenWidth(getContext());
        int windowHeight = ScreenUtils.getScreenHeight(getContext());
        int rotate = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        int windowWebWidth = 0;
        // Rotations of 0 and 180 degrees take the width and rotations of 90 and 270 take the
        // height; a value outside these four would leave 0 and give a pen width of 0.
        switch (rotate) {
            case Surface.ROTATION_0:
                windowWebWidth = windowWidth;
                break;
            case Surface.ROTATION_180:
                windowWebWidth = windowWidth;
                break;
            case Surface.ROTATION_90:
                windowWebWidth = windowHeight;
                break;
            case Surface.ROTATION_270:
                windowWebWidth = windowHeight;
                break;
        }
        // Example: a dimension of 1080, webWidth 360 and penWidth 10 give 1080 / 360 = 3.0, times
        // 10 = 30. The cast truncates, so 1000 / 360 × 10 = 27.7 becomes 27.
        windowWebWidth = (int) ((windowWebWidth * 1.0f / webWidth) * penWidth);
        return windowWebWidth;
    }

    /**
     * 提交签名
     */
    private void submitSign() {
        // The dialog shown here is dismissed in both onFail and onSuccess, each time only if it is
        // still showing.
        LoadingDialogHelper.getInstance().showLoading(getActivity(), "");

        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // These fields carry state from run to onSuccess and its Glide target.
            Bitmap signBitmap;
            String filePath;
            String base64String;

            @Override
            public void run(Object o) throws AbsException {
                // The order is capture, save through the helper with mUrl as the token, store the
                // bitmap for the field, then build the path. For field "Consult" the path is the
                // files directory plus "/ConsulttempSignBitmap.png".
                signBitmap = revisionView.saveRevisionValidImage(userName, false);
                saveSignRevision(mUrl, recordId, userName, fieldName, signBitmap);
                revisionView.saveFieldSignBitmap(fieldName, signBitmap);
                filePath = mActivity.getFilesDir() + File.separator + fieldName + "tempSignBitmap.png";
            }

            @Override
            public void onFail(Object o, AbsException e) {
                // Any AbsException from run ends the page as cancelled, with no result data.
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }

            @Override
            public void onSuccess(Object o) {
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
                // Memory and disk caches are both skipped, so each submit decodes the file again.
                // override asks Glide for a bitmap sized to mMaxWidth by mMaxHeight.
                Glide.with(mActivity)
                        .load(filePath)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .override(mMaxWidth, mMaxHeight)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                // The width and height returned are those of the decoded bitmap,
                                // so the caller gets the size that matches the base64 image.
                                base64String = iAppRevisionUtil.getBitmapString(resource);

                                // The caller reads the result through the extra_base64,
                                // extra_width and extra_height keys.
                                Intent data = new Intent();
                                data.putExtra("extra_base64", base64String);
                                data.putExtra("extra_width", resource.getWidth());
                                data.putExtra("extra_height", resource.getHeight());
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                            }

                        });
            }
        });
    }


    protected void setupTitleBar() {
        // The left button shows sign_close unless the activity's intent carries a non-empty
        // BUNDLE_TITLEBAR_TITLE, which replaces that text.
        titleBar.setBtnStyleDark(true);
        leftBtnText = getString(R.string.sign_close);
        if (getActivity().getIntent() != null) {
            String newBtnTextFromIntent = getActivity().getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(newBtnTextFromIntent)) {
                leftBtnText = newBtnTextFromIntent;
            }
        }
        titleBar.setLeftBtnText(leftBtnText);
        titleBar.setLeftBtnEnable(true);
        // 右侧按钮
        titleBar.setRightBtnText(R.string.sign_save);
        titleBar.setRightBtnEnable(true);
        // 中间Title
        titleBar.setTopTitle(R.string.sign_title);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSign();
            }
        });
    }

    /**
     * Same result as a failed submit: RESULT_CANCELED without data, then the activity finishes.
     */
    private void closePage() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    protected void findTitleBar(Activity act) {
        // The title bar is looked up in the activity's layout; if the id is not found, setup is
        // skipped and neither save nor close is wired.
        titleBar = (TitleBar) act.findViewById(R.id.titlebar);
        if (titleBar != null) {
            setupTitleBar();
        }
    }

    /**
     * Kept in a field so the text chosen in setupTitleBar stays available after it is set.
     */
    private String leftBtnText;
    protected TitleBar titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are configured as soon as they are inflated, so revisionView is ready before any
        // click or configuration change reaches it.
        View view = inflater.inflate(R.layout.fag_sign, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title bar text and listeners are applied again each time
        // the page returns.
        findTitleBar(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Only the clear id has an action here; clicks from any other view, the pen button
        // included, reach the default case and do nothing.
        switch (v.getId()) {
            case R.id.clear:
                // 清除现有的签名板信息
                revisionView.clearSign();
                break;
            default:
                break;
        }
    }
}
