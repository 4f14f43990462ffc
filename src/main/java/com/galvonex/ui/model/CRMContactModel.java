/*
 * Keeps four CRM contact categories, each a CRMContactBiz with index 0 to 3, and reports network
 * results to a CRMContactView listener. The constructor selects index 0, and setCurrentIndex
 * switches the category that loadContacts, the getters and applyFollow act on. loadContacts pages
 * the current category through GetCustomerListRequest and cancels the previous pending request
 * first. applyFollow sends a follow request; when approval is needed, it marks the item and passes
 * the result to shareCrmApproval. That method sends a light-app message to the approver, then
 * opens a chat and finishes the activity. checkOrgState reports from orgId whether an organization
 * can be created. Callbacks call listener directly, so setListener must come before any response
 * arrives.
 */
package com.galvonex.ui.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.ReloadEvent;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.message.SendMessageRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.galvonex.domain.ContactItem;
import com.galvonex.domain.CrmApproval;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ApplyFollowRequest;
import com.galvonex.request.GetCustomerListRequest;
import com.galvonex.request.GetPersonInfoRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CRM联系人LightApp管理类，与【客户通讯录】、【客户列表】、【联系人列表】相关数据以及
 * 客户信息网络操作全部都在此类中
 */

public class CRMContactModel {
    /**
     * Callbacks the model invokes from network responses; onContactsLoaded reports success,
     * whether it was a reload, and whether the category has no more pages.
     */
    public interface CRMContactView {
        // 加载联系人列表结果
        void onContactsLoaded(boolean suc, boolean isNew, boolean isTheEnd);
        // 错误信息提示
        void showError(String msg);
        // 更新组织创建 状态
        void updateOrgState(boolean canCreateOrg);
        // 刷新列表显示
        void refreshView();
    }

    /**
     * Points at one of the four entries in bizList; loadContacts and the current getters read
     * through it, so switching tabs keeps each category's own list and page.
     */
    private CRMContactBiz currentBiz;//当前业务信息
    private CRMContactBiz allBiz;//客户通讯录状态信息
    private CRMContactBiz myBiz;//我的客户信息
    private CRMContactBiz partBiz;//我相关的客户信息
    private CRMContactBiz followBiz;//我关注的客户信息
    private Context context;//当前环境
    /**
     * Holds the four categories in index order 0 to 3; findBizByIndex searches it linearly.
     */
    private List<CRMContactBiz> bizList;//CRM标签管理
    private CRMContactView listener;

    /**
     * A response shorter than this marks the category as End in loadContacts.
     */
    private final int PAGE_SIZE = 20;//每页数量
    /**
     * Replaced by the id returned from each send in loadContacts and passed to cancelRequest
     * before the next load.
     */
    private String pendingRequestId = "-1";//提供一个不存在的RequestID

    public CRMContactModel(Context context) {
        this.context = context;
        this.currentBiz = null;

        // Indexes 0 to 3 match the cases in getFindType: all, my, part, follow.
        allBiz = new CRMContactBiz(0);
        myBiz = new CRMContactBiz(1);
        partBiz = new CRMContactBiz(2);
        followBiz = new CRMContactBiz(3);

        // 初始化CRM标签
        bizList = new ArrayList<>();
        bizList.add(allBiz);
        bizList.add(myBiz);
        bizList.add(partBiz);
        bizList.add(followBiz);

        //  可在此设置当前显示的类别
        currentBiz = allBiz;
    }

    public void setListener(CRMContactView listener) {
        this.listener = listener;
    }

    /**
     * 1、检查是否可创建组织
     */
    public void checkOrgState() {
        // The request takes a JSON array of ids; here it holds only the current user's id, so the
        // first returned PersonInfo is read as that user.
        List<String> list = new ArrayList<String>();
        list.add(Me.get().id);
        GetPersonInfoRequest infoRequest = new GetPersonInfoRequest(new Response.ResponseCallback<List<PersonInfo>>() {

            @Override
            protected void onSuccess(List<PersonInfo> infos) {
                handleList(infos);
            }

            @Override
            protected void onFail(NetworkException e) {
                // On failure the decision falls back to the locally held orgId: a non-blank orgId
                // reports false, a blank one reports true.
                if (!StringUtils2.isBlank(Me.get().orgId)) {
                    listener.updateOrgState(false);
                } else {
                    listener.updateOrgState(true);
                }
            }

            protected void handleList(List<PersonInfo> data) {
                // An empty result shows an error and leaves the org state unchanged.
                if (data.size() == 0) {
                    listener.showError(ResourceUtils.getString2(R.string.ext_269));
                    return;
                }
                // A non-blank orgId on the returned person reports false to the view; a blank one
                // reports true.
                if (!StringUtils2.isBlank(data.get(0).orgId)) {
                    listener.updateOrgState(false);
                } else {
                    listener.updateOrgState(true);
                }
            }

        });

        // Authenticated with the open token from the account manager; the ids go as a JSON string.
        infoRequest.setParams(EmpAccountManager.getInstance().getOpenToken(), new JSONArray(list).toString());
        NetworkManager.getInstance().send(infoRequest);
    }

    /**
     * 2. 客户列表
     */
    public int getCurrentSize() {
        return currentBiz.contacts.size();
    }

    public boolean isCurrentEnd() {
        return currentBiz.state == CRMContactBiz.State.End;
    }

    /**
     * Returns the live list rather than a copy, so callers see later loads and applyFollow's
     * status changes.
     */
    public List<ContactItem> getCurrentContacts() {
        return currentBiz.contacts;
    }

    public int getCurrentIndex() {
        return currentBiz.index;
    }

    /**
     * 加载分类列表
     *
     * @param reload {true, 重新加载; false, 加载更多}
     */
    public void loadContacts(final boolean reload) {
        // Load-more on an ended category is ignored; a reload always proceeds and can revive it.
        if (currentBiz.state == CRMContactBiz.State.End && !reload) {
            return;
        }

        // 取消上次未完成的请求
        NetworkManager.getInstance().cancelRequest(pendingRequestId);

        // Reload restarts at page 1 but keeps the old contacts until the response arrives, so the
        // list stays filled while loading.
        if (reload) {
            currentBiz.page = 1;
        }

        GetCustomerListRequest request = new GetCustomerListRequest(new Response.ResponseCallback<List<ContactItem>>() {
            @Override
            protected void onFail(NetworkException e) {
                // Failure passes isTheEnd true and leaves page, state and contacts unchanged, so
                // the next load retries the same page.
                listener.onContactsLoaded(false, reload, true);
                listener.showError(e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<ContactItem> contactItems) {
                handleList(contactItems);
            }

            protected void handleList(List<ContactItem> contactItems) {
                // page advances before merging: after a successful reload of page 1, page becomes
                // 2 for the next load-more.
                currentBiz.page++;
                // Clearing happens only now, on success, and resets End so a reloaded category can
                // page again.
                if (reload) {
                    currentBiz.contacts.clear();
                    currentBiz.state = CRMContactBiz.State.Idle;
                }

                currentBiz.contacts.addAll(contactItems);
                // A short response ends paging: if page 2 returns 20 items, the state stays Idle
                // and page 3 comes next; 7 items set End. If the last page is exactly full, the
                // following request returns fewer, possibly zero, items and sets End then.
                if (contactItems.size() < PAGE_SIZE) {
                    currentBiz.state = CRMContactBiz.State.End;
                }
                listener.onContactsLoaded(true, reload, currentBiz.state == CRMContactBiz.State.End);
            }
        });

        // Page and type come from currentBiz at send time, but the callback writes into whatever
        // currentBiz is when the response arrives.
        request.setParams(Me.get().open_eid, Me.get().oId, currentBiz.page, PAGE_SIZE, getFindType(currentBiz.index));
        // Stored so the next loadContacts cancels this request if it is still running.
        pendingRequestId = NetworkManager.getInstance().send(request);
    }

    /**
     * Maps a category index to the request's find type; any index outside 0 to 2 falls to the
     * follow type.
     */
    private int getFindType(int classIndex) {
        int result;
        switch (classIndex) {
            case 0:
                result = GetCustomerListRequest.FIND_TYPE_ALL;
                break;
            case 1:
                result = GetCustomerListRequest.FIND_TYPE_MY;
                break;
            case 2:
                result = GetCustomerListRequest.FIND_TYPE_PART;
                break;
            default:
                result = GetCustomerListRequest.FIND_TYPE_FOLLOW;
                break;
        }
        return result;
    }

    /**
     * Returns null for an unknown index, and setCurrentIndex stores that result as currentBiz.
     */
    private CRMContactBiz findBizByIndex(int classIndex) {
        for (CRMContactBiz crmContactBiz : bizList) {
            if (crmContactBiz.index == classIndex) {
                return crmContactBiz;
            }
        }
        return null;
    }

    /**
     * Switching neither cancels nor reloads; the target category keeps its earlier contacts, page
     * and state.
     */
    public void setCurrentIndex(int classifyIndex) {
        currentBiz = findBizByIndex(classifyIndex);
    }

    /**
     * 3. 申请关注客户
     */
    public void applyFollow(final int position) {
        // position indexes the current category's list; an item without an id sends nothing.
        final ContactItem dto = getCurrentContacts().get(position);
        if (dto == null || StringUtils2.isBlank(dto.id)) {
            return;
        }
        ApplyFollowRequest applyFollowRequest = new ApplyFollowRequest(new Response.ResponseCallback<CrmApproval>() {
            @Override
            protected void onFail(NetworkException e) {
                listener.showError(e.getErrorMessage());
            }

            @Override
            protected void onSuccess(CrmApproval crmApproval) {
                onApplyResult(crmApproval);
            }

            protected void onApplyResult(CrmApproval result) {
                if (result == null) {
                    return;
                }

                // Already followed: the view is refreshed and a ReloadEvent is posted on the main
                // thread, with nothing shared.
                if (result.isHasFollowed()) {
                    // The size check covers the list having been cleared by a reload or replaced
                    // by a tab switch while the request was running.
                    if (getCurrentContacts() != null && getCurrentContacts().size() > position) {
                        ContactItem item = getCurrentContacts().get(position);
                        listener.refreshView();
                    }
                    BusProvider.postOnMain(new ReloadEvent());
                } else {
                    // Otherwise the item's status is set to 3 locally and the view refreshed, then
                    // the approval is shared with the approver.
                    if (getCurrentContacts() != null && getCurrentContacts().size() > position) {
                        ContactItem item = getCurrentContacts().get(position);
                        item.status = 3;
                        listener.refreshView();
                    }
                    shareCrmApproval(result);
                }
            }
        });
        applyFollowRequest.setParams(Me.get().open_eid, Me.get().oId, dto.id);
        NetworkManager.getInstance().send(applyFollowRequest);
    }

    /**
     * 4. 分享关注申请
     */
    public void shareCrmApproval(CrmApproval crmApproval) {
        // Nothing is sent when the approval or its message body is missing.
        if (crmApproval == null) {
            return;
        }
        if (crmApproval.getApplyMsgInfo() == null) {//申请里面的内部消息体不正确
            return;
        }

        String approvalOid = crmApproval.getApprovalOid();//获取申请人的oId
        // The approver must be in the local person cache; otherwise an error is shown and nothing
        // is sent.
        final PersonDetail pd_approval = PersonCacheHelper.getInstance().getByOid(approvalOid); //找到oId对应的PersonDetail
        if (pd_approval == null) {
            listener.showError(ResourceUtils.getString2(R.string.contact_crm_customer_approval_error));
            return;
        }

        // Light-app link built from the message's app id and url parameter, used as webpageUrl in
        // the payload.
        String shareUrl = "cloudhub://lightapp?appid=" + crmApproval.getApplyMsgInfo().getAppId() + "&urlparam=" + crmApproval.getApplyMsgInfo().getUrlParam();
        final SendAck ack = new SendAck();
        SendMessageRequest request = new SendMessageRequest();
        SendMessageItem item = new SendMessageItem();
        JSONObject appJson = new JSONObject();

        try {
            // Builds the param JSON for a message of type 7; the thumbnail comes from a bundled
            // drawable.
            appJson.put("title", crmApproval.getApplyMsgInfo().getTitle());
            appJson.put("appId", "");
            appJson.put("appName", ResourceUtils.getString2(R.string.contact_crm_customer_crm));
            appJson.put("unreadMonitor", 1);

            // bitmap load
            final Bitmap interThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_client_square);
            final byte[] thumbByteAarray = compressBitmap(interThumb);


            String interThumData = Base64Codec.encode(thumbByteAarray);
            // A blank encoding is stored as an empty string.
            if (StringUtils2.isBlank(interThumData)) {
                interThumData = "";
            }
            appJson.put("thumbData", interThumData);
            appJson.put("webpageUrl", shareUrl);
            appJson.put("content", crmApproval.getApplyMsgInfo().getContent());
            appJson.put("thumbUrl", crmApproval.getApplyMsgInfo().getLogoUrl());

            //send msssage
            item.msgType = 7;
            item.content = crmApproval.getApplyMsgInfo().getContent();//直接显示分享的内容
            item.groupId = "";
            item.toUserId = pd_approval.id;
            item.param = appJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.prepareSend(item);
        // Sent with a progress dialog; the cast requires context to be an Activity, which is also
        // finished after a successful share.
        NetClient.executeWithDialog((Activity) context,
                request,
                ack,
                new NetCallback() {

                    @Override
                    public void onResult(Object obj) {
                        onShareResult((NetResponse) obj);
                    }

                    public void onShareResult(NetResponse response) {
                        // On success the chat with the approver opens and the hosting activity
                        // closes; otherwise only a toast is shown.
                        if (response.isOk()) {
                            //分享成功要跳转聊天界面
                            openChat(pd_approval);
                            ((Activity) context).finish();
                        } else {
                            ResourceUtils.showToast(ResourceUtils.getString2(R.string.contact_share_fail));
                        }
                    }
                });

        // The same item prepared for the request is attached to the ack.
        ack.setSendMessageItem(item);
    }

    /**
     * Returns JPEG bytes at quality 100, or null when bm is null or an IOException occurs before
     * the bytes are read.
     */
    private byte[] compressBitmap(Bitmap bm) {
        byte[] array = null;
        if (bm != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG,
                        100, baos);
                baos.flush();
                baos.close();
                // toByteArray still works after close, since closing a ByteArrayOutputStream has
                // no effect; the finally block's second close is likewise a no-op.
                array = baos.toByteArray();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array;
    }

    /**
     * Starts ChatActivity with the approver as chat partner; shareCrmApproval calls it just before
     * finishing the current activity.
     */
    private void openChat(PersonDetail pd) {
        Intent intent = new Intent();

        intent.putExtra("userId", pd.id);
        intent.putExtra("header", pd);//头像显示在聊天中的数据结构
        intent.putExtra("title", pd.name);//聊天界面的title
        intent.putExtra("defaultPhone", pd.defaultPhone);
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }
}
