/*
 * Describes one HTTP call for NetRequestSender. The type picks the base URL, actionPath gives the
 * path, mMethod chooses GET or POST, and mode sets how parameters are encoded. Subclasses set type
 * and path in initRequest and supply parameters through getParams. Optional hooks supply a JSON
 * body, headers, file parts and extra query pairs; their defaults return null or false.
 */
package com.dornemex.eas.eclite.support.net;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.networksdk.network.NetworkListeners;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网络请求<br>
 */
@Deprecated
public abstract class NetRequest {

    protected int type; // 请求服务器类型
    protected String actionPath; // 请求地址的路径
    protected String mMethod = "POST";
    protected int mode = 1; // 1 表单编码参数，2 JSON 正文，3 multipart/form-data

    public NetRequest() {
        // initRequest runs inside the base constructor, before any subclass field initializer or
        // constructor body. It must therefore not rely on subclass fields being set.
        initRequest();
    }

    public int getType() {
        return type;
    }
    
    public abstract void initRequest();
    
    protected void setPath(String path) {
    	actionPath = path;
    }
    
    protected void setTypeAndPath(int type, String path) {
        this.type = type;
        this.actionPath = path;
    }

    protected void setUrl(int type, String path) {
        setTypeAndPath(type, path);
    }

    public void setMethod(String method){
        mMethod = method;
    }

    protected void setMode(int mode){
        this.mode = mode;
    }

    public String getFullPath() {
		// Ensures exactly one leading slash before the path is appended to the base URL. For
		// example, "user/info" becomes "/user/info", while "/user/info" is returned as is.
		if(actionPath != null && actionPath.startsWith("/")){
			return actionPath;
		}else{
			return "/" + actionPath;
		}
    }

    /**
     * 返回请求所需的参数
     */
    public abstract NameValuePair[] getParams();

    /**
     * 返回JSON请求所需的参数
     */
    public JSONObject getJsonBody() throws Exception {
        return null;
    }

    /**
     * 返回用户设置的请求头参数
     */
    public NameValuePair[] getHeaders(){
        return null;
    }

    /**
     * 返回不同消息类型的请求方法，默认POST
     */
    public String getMethod() {
        return mMethod;
    }

    /**
     * 返回需要上传的文件对象
     */
    public HashMap<String, String> getFileParts() {
        return null;
    }


    public int getMode(){
        return mode;
    }

    public boolean isJsonBody(){
        // True for mode 2, or when isPostJson is overridden to return true. NetRequestSender
        // checks this before mode for POST, so it takes priority over modes 1 and 3.
        return mode == 2 || isPostJson();
    }

    /**
     * Older requests mark a JSON body by overriding this instead of setting mode 2.
     */
    public boolean isPostJson() {
        return false;
    }

    /**
     * Pairs sent in the query string, whatever the body is.
     */
    public NameValuePair[] getExtraParams() {
        return null;
    }

    private NetworkListeners.ProgressListener progressListener;

    public NetworkListeners.ProgressListener getProgressListener() {
        return progressListener;
    }

	@Override
    public String toString() {
        StringBuffer strB = new StringBuffer();
        strB.append("type:");
        // Types 0 and 1 print one server label; every other type prints the other.
        switch (type) {
            case 0:
            case 1:
                strB.append(ResourceUtils.getString2(R.string.empserver_end));
                break;
            default:
                strB.append(ResourceUtils.getString2(R.string.mcloud_end));
                break;
        }
        strB.append(" actionPath");
        strB.append(":" + actionPath);
        // getJsonBody may throw, so the body dump is guarded. On failure the string ends after the
        // path.
        try {
            if (mode == 1 || mode == 3) {
                strB.append(" params:" + (getParams() == null?"":Arrays.asList(getParams())));
            } else if (getJsonBody() != null) {
                strB.append(getJsonBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strB.toString();
    }
}
