/*
 * Reads a business card image with the BCRSDK recognition engine and turns it into an invite.
 * start runs init, which works on a background thread: it copies the template asset into the app's
 * external bcr directory, initialises the engine and recognises imagePath. Back on the UI thread,
 * init checks CRM access and shows either the contact or an empty view. submitInvite uploads the
 * card image, then inviteByCard sends the contact with the uploaded file id. The reply is routed
 * to a person page, an external user page, a relation view or a tag request. mTmpDir and
 * mContactInfo are shared between the background task, the SDK callbacks and destroy.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.ContactInfo;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.FileChecker;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.config.AppConfig;
import com.galvonex.account.login.LoginContact;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CheckCrmUserRequest;
import com.galvonex.request.GetCrmTypeRequest;
import com.galvonex.request.InviteByCardRequest;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.request.SetTagRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCardPresenter implements InviteContract.Presenter {
    /**
     * Log tag used only by the error log in copyTemplateFile.
     */
    private static final String TAG = "b";
    private InviteContract.View2 view;
    /**
     * Last result delivered by a recognition callback with a non-negative code; written from the
     * SDK callbacks and returned by doInBackground.
     */
    private ContactInfo mContactInfo;
    /**
     * External bcr directory set in doInBackground and passed back to the engine by destroy; it
     * stays null until init gets that far, or when external storage is unavailable.
     */
    private File mTmpDir;
    private Context context;
    /**
     * License key handed to InitEngine during init.
     */
    private String sdkLicenseKey;
    /**
     * Card image path given to RecognizeCard.
     */
    private String imagePath;

    public ContactCardPresenter(InviteContract.View2 view, Context context) {
        this.view = view;
        // Registers this presenter with the view. The context must be an Activity, because
        // inviteByCard casts it when opening person or external user pages.
        this.view.accept(this);
        this.context = context;

        sdkLicenseKey = "YOUR_BCR_APP_KEY";
    }

    /**
     * Copies an asset to filePath unless FileChecker.isFileValid already accepts the existing file
     * for the given md5 value. Any exception is logged and swallowed, so a failed copy only shows
     * up when the engine is initialised against that path. A partly written file is left behind
     * and is checked again on the next call.
     */
    private void copyTemplateFile(String filePath, String assetsName, String md5) {
        if (FileChecker.isFileValid(filePath, md5)) {
            Logger.d("模板文件已存在，并且无损坏，不需要拷贝");
            return;
        }
        Logger.w("拷贝模板文件");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = MelvenixApplication.getContext().getResources().getAssets().open(assetsName);
            out = new FileOutputStream(filePath);

            // Streams in 1024-byte chunks; read returns -1 at end of stream, and only the i bytes
            // actually read are written.
            byte[] buf = new byte[1024];
            int i;
            while ((i = in.read(buf)) != -1) {
                out.write(buf, 0, i);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Copy template files error", e);
        } finally {
            // Closes both streams quietly whether or not the copy failed, output first.
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    // Sends the scanned card to the server and opens the matching person or CRM entry from the reply
    private void inviteByCard(String parentPersonId, String personId,
                              final Map<String, String> personInfo, List<LoginContact> contacts,
                              final String personName, final String phone, String fileId,
                              final List<String> tags) {
        InviteByCardRequest request = new InviteByCardRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onError(NetworkException ne) {
                view.showMessage(ne.getErrorMessage());
            }

            @Override
            protected void onSuccess(JSONObject jObject) {
                handleResponse(jObject);
            }

            // Pulls success, error and errorCode from the reply, extId from the first element of
            // data.list, and personId, appId and urlParam from data. optString yields an empty
            // string for a missing key, so an absent id simply fails the isEmpty checks below.
            protected void handleResponse(JSONObject jObject) {
                boolean success = jObject.optBoolean("success");
                String error = jObject.optString("error");
                int erroCode = jObject.optInt("errorCode");
                String personId = "";
                String extId = "";
                String appId = "";
                String urlParam = "";
                try {
                    JSONObject dataObj = jObject.optJSONObject("data");
                    if (dataObj != null) {
                        JSONArray list = dataObj.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            JSONObject listObj = list.optJSONObject(0);
                            if (listObj != null) {
                                extId = listObj.optString("extId");
                            }
                        }
                        personId = dataObj.optString("personId");
                        appId = dataObj.optString("appId");
                        urlParam = dataObj.optString("urlParam");
                    }
                } catch (Exception e) {
                    view.showMessage(ResourceUtils.getString(R.string.ext_495));
                    e.printStackTrace();
                }

                // On success extId wins over personId: with extId "e1" and personId "p1" the tag
                // step runs and the person page is never opened.
                if (success) {
                    if (!StringUtils2.isEmpty(extId)) {
                        // extId, appId and urlParam fill setContactTags' personId, personName and
                        // phone parameters in that order and reach view.showSearchResult
                        // unchanged.
                        setContactTags(tags, extId, appId, urlParam);
                        return;
                    }

                    if (!StringUtils2.isEmpty(personId)) {
                        ActivityIntentTools.openPersonInfoById((Activity) context, personId);
                        return;
                    }
                } else {
                    // Error code 100 is routed like a match: the relation view when invites are
                    // enabled, otherwise the external user page, then the person page. Any other
                    // code goes straight to the message.
                    if (erroCode == 100) {
                        if (view.isInviteEnabled()) {
                            view.showRelation(appId, urlParam);
                            return;
                        }


                        if (!StringUtils2.isEmpty(extId)) {
                            ActivityIntentTools.openExtUserInfo((Activity) context, extId);
                            return;
                        }

                        if (!StringUtils2.isEmpty(personId)) {
                            ActivityIntentTools.openPersonInfoById((Activity) context, personId);
                            return;
                        }
                    }
                }
                // Reached whenever no branch returned, for example a success reply with both ids
                // empty, so error may be an empty string here.
                view.showMessage(error);
            }
        });
        // Parameters are set after the callback is built; execute then sends the request through
        // the shared NetworkManager.
        request.setParams(parentPersonId, personId, personInfo, contacts, personName, phone, fileId);
        NetworkManager.getInstance().execute(request);
    }

    /**
     * With a non-empty tag list, the tags are posted for personId and the search result is shown
     * once the request ends. This happens on error as well as success, so a tagging failure never
     * blocks the result. A null or empty list shows the result at once.
     */
    private void setContactTags(List<String> tags, final String personId, final String personName, final String phone) {
        if (tags != null && !tags.isEmpty()) {
            view.showLoading();
            SetTagRequest request = new SetTagRequest(new Response.ResponseCallback<Void>() {

                @Override
                protected void onError(NetworkException ne) {
                    view.hideLoading();
                    view.showSearchResult(personId, personName, phone);
                }

                @Override
                protected void onSuccess(Void a) {
                    view.hideLoading();
                    view.showSearchResult(personId, personName, phone);
                }
            });
            request.setPersonId(personId);
            // Copies the tags into a JSONArray in list order.
            JSONArray tagArray = new JSONArray();
            for (int i = 0; i < tags.size(); i++) {
                tagArray.put(tags.get(i));
            }
            request.setTags(tagArray);
            NetworkManager.getInstance().execute(request);
        } else {
            view.showSearchResult(personId, personName, phone);
        }
    }

    /**
     * Builds and starts the recognition task; sdkLicenseKey and imagePath must already hold their
     * values when it runs.
     */
    private void init() {
        AsyncTask<Void, Void, ContactInfo> loader = new AsyncTask<Void, Void, ContactInfo>() {
            @Override
            protected void onPreExecute() {
                view.showNoNetwork();
            }

            @Override
            protected ContactInfo doInBackground(Void... params) {
                // getExternalFilesDir returns null when shared storage is unavailable; the task
                // then returns null and the empty view is shown.
                mTmpDir = MelvenixApplication.getContext().getExternalFilesDir("bcr");
                if (null == mTmpDir) {
                    Logger.e("外置存储卡不可用！");
                    return null;
                }

                if (!mTmpDir.exists()) {
                    mTmpDir.mkdirs();
                }

                // The template must be in place before InitEngine runs, since InitEngine is given
                // the same path.
                copyTemplateFile(mTmpDir.getAbsolutePath() + "/IS_BCRAllTemplete.dat", "IS_BCRAllTemplete.dat", "ae3a0dbed6b154cd2a3b1b2f703a2202");

                final int i = BCRSDK.getInstance().InitEngine(MelvenixApplication.getContext(), mTmpDir, mTmpDir.getAbsolutePath() + "/IS_BCRAllTemplete.dat", null, sdkLicenseKey, new BCRSDK.OnUpdateCallback() {
                    @Override
                    public void onEngineUpdate(String s, String s2) {

                    }
                });

                // A negative InitEngine result skips recognition and leads to the empty view.
                if (i < 0) {
                    return null;
                }

                // The task returns whatever mContactInfo holds once RecognizeCard returns.
                // Callbacks with a negative code leave it untouched, so if no result is accepted a
                // first run yields null.
                BCRSDK.getInstance().RecognizeCard(imagePath,
                        new int[]{11, 5, 6},
                        true, true, new BCRSDK.ResultCallback() {
                            @Override
                            public boolean onImageProcessed(int i, String s) {
                                return true;
                            }

                            @Override
                            public boolean onReceivePrecisedResult(int i, ContactInfo contactInfo) {
                                if (i >= 0) {
                                    mContactInfo = contactInfo;
                                }
                                return true;
                            }

                            @Override
                            public boolean onRecognize(int i, ContactInfo contactInfo) {
                                if (i >= 0) {
                                    mContactInfo = contactInfo;
                                }
                                return true;
                            }
                        }
                );

                return mContactInfo;
            }

            @Override
            protected void onPostExecute(ContactInfo contactInfo) {
                // CRM access is checked on every completion, whether or not a card was recognised.
                checkCrmUser(view.isInviteEnabled());
                if (contactInfo == null) {
                    view.showEmptyView();
                } else {
                    view.showContact(contactInfo);

                }
            }
        };
        loader.execute();
    }

    /**
     * When crmEnabled is true, the view is put into loading state true and no request is sent.
     * Otherwise CheckCrmUserRequest for the current user's open_eid and oId decides the state, and
     * a failed request shows the success view instead.
     */
    private void checkCrmUser(boolean crmEnabled) {
        if (crmEnabled) {
            view.setLoadingState(true);
            return;
        }
        CheckCrmUserRequest request = new CheckCrmUserRequest(Me.get().open_eid, Me.get().oId, new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onError(NetworkException ne) {
                view.showSuccessView();
            }

            @Override
            protected void onSuccess(Boolean aBoolean) {
                handleCrmUser(aBoolean);
            }

            protected void handleCrmUser(Boolean aBoolean) {
                view.setLoadingState(aBoolean);
            }
        });
        NetworkManager.getInstance().execute(request);
    }

    @Override
    public void submitInvite(final String parentPersonId, final String personId, final Map<String, String> personInfo,
                                        final List<LoginContact> contacts, final String personName, final String phone, String imageUrl, final List<String> tags) {
        String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "common");
        // The upload goes to the host MixcloudManager returns for the mixed flag and the common
        // biz type.
        final SendShareLocalFileRequest uploadRequest = new SendShareLocalFileRequest(null, host);

        List<String> filePaths = new ArrayList<>();
        filePaths.add(imageUrl);
        uploadRequest.setFilePaths(filePaths);
        uploadRequest.setBizType("common");

        view.showLoading();

        // executeSync runs inside run; response is written there and read in onSuccess.
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            Response<List<KdFileInfo>> response;

            @Override
            public void run(Object o) throws AbsException {
                response = NetworkManager.getInstance().executeSync(uploadRequest);
            }

            @Override
            public void onSuccess(Object o) {
                view.hideLoading();
                List<KdFileInfo> fileList = response.getResult();
                // An accepted upload with files invites with the first file's id, while an
                // accepted upload with no files just returns after hiding loading. A rejected
                // upload still invites, with an empty file id, and first shows a hint unless
                // invites are enabled.
                if (response.isSuccess()) {
                    if (fileList == null || fileList.size() <= 0) {
                        return;
                    } else {
                        // 邀请
                        inviteByCard(parentPersonId, personId, personInfo, contacts, personName, phone, fileList.get(0).getFileId(), tags);
                    }
                } else {
                    if (!view.isInviteEnabled()) {
                        view.showHint(ResourceUtils.getString(R.string.ext_213));
                    }

                    // 邀请
                    inviteByCard(parentPersonId, personId, personInfo, contacts, personName, phone, "", tags);
                }
            }

            @Override
            public void onError(Object o, AbsException e) {
                // A failure in run only hides loading; no invite is sent.
                view.hideLoading();
            }
        });
    }

    @Override
    public void loadCrmTypes() {
        // Refreshes CRM state, then requests the CRM type list for the current open_eid. Success
        // passes the list to showSuggestions; failure shows the error view.
        checkCrmUser(view.isInviteEnabled());
        GetCrmTypeRequest request = new GetCrmTypeRequest(new Response.ResponseCallback<List<String>>() {
            @Override
            protected void onSuccess(List<String> strings) {
                handleCrmTypes(strings);
            }

            @Override
            protected void onError(NetworkException ne) {
                view.showErrorView();
            }

            protected void handleCrmTypes(List<String> strings) {
                view.showSuggestions(strings);
            }
        });
        request.setEid(Me.get().open_eid);
        NetworkManager.getInstance().execute(request);
    }

    @Override
    public void destroy() {
        try {
            // Calls the five-argument InitEngine with mTmpDir and null for the rest; any exception
            // is swallowed, so destroy always completes.
            BCRSDK.getInstance().InitEngine(MelvenixApplication.getContext(), mTmpDir, null, null, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void start() {
        // All recognition work begins here.
        init();
    }
}
