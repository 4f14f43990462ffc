/*
 * Searches a group's chat files by keyword, one page of 20 at a time, and reports through a
 * SearchResultCallback. searchFiles builds the JSON body, wraps it with the callback in a request
 * and enqueues it. It returns the tag from enqueue, and cancelRequests takes that tag to cancel
 * the search.
 */
package com.galvonex.chatfile.operation;

import com.galvonex.chatfile.callback.SearchResultCallback;
import com.galvonex.chatfile.data.response.GFSearchResult;
import com.galvonex.chatfile.request.GFSearchFileRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFileSearcher {

    public String searchFiles(String keyWord, int page, String groupId, boolean resetAll,
                              final SearchResultCallback callback) {

        // Page and count are sent as strings, senderId is empty and time is "0", so sender and
        // time do not narrow the search.
        JSONObject object = new JSONObject();
        try {
            object.put("word", keyWord);
            object.put("page", String.valueOf(page));
            object.put("count", String.valueOf(20));
            object.put("groupId", groupId);
            object.put("senderId", "");
            object.put("time", "0");
            object.put("fileExt", "");
            // Common image and video extensions are excluded, so these results leave out media
            // that the media list covers.
            object.put("notFileExt", "jpg,jpeg,png,bmp,gif,webp,heif,heic,mpg,mp4,mpeg,"
                    + "mov,avi,wmv,mkv,rmvb,mts,flv,rm,amv");
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and the request is still sent with
            // the fields put before the failure.
            e.printStackTrace();
        }
        GFSearchFileRequest request = new GFSearchFileRequest(
                new Response.ResponseCallback<GFSearchResult>() {
                    @Override
                    protected void onFailure(NetworkException error) {
                        if (callback != null) {
                            // Every failure is reported with the fixed code -100 plus the network
                            // error's message.
                            callback.onSearchFailed(-100, error.getErrorMessage());
                        }
                    }

                    protected void handleResult(GFSearchResult result) {
                        // A null callback is allowed; the result is then dropped.
                        if (callback != null) {
                            callback.onSearchResult(result);
                        }
                    }

                    @Override
                    protected void onSuccess(GFSearchResult gfSearchResult) {
                        handleResult(gfSearchResult);
                    }
                },
                object);
        // The page is set on the request as well as in the body, alongside the resetAll flag.
        request.setCurrentPage(page);
        request.setNeedResetAll(resetAll);
        // The returned tag is the only handle for cancelling this search through cancelRequests.
        String tag = NetworkManager.getInstance().enqueue(request);
        return tag;
    }

    public void cancelRequests(String tag){
        NetworkManager.getInstance().cancelRequest(tag);
    }
}
