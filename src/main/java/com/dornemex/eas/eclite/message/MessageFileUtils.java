package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.emp.prefs.EmpAccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Where a voice message's files live (all named by message id in the voice folder) and how the
 * voice file is fetched from the server.
 */
public class MessageFileUtils {

    public static String getVoiceFilePath(String msgId) {
        return CommonConstants.getVoiceDir() + msgId + ".xt";
    }

    /** The recording a voice message was made from, before it was sent. */
    public static String getVoiceSourcePath(String msgId) {
        return CommonConstants.getVoiceDir() + msgId + ".src";
    }

    public static String getAmrFilePath(String msgId) {
        return CommonConstants.getVoiceDir() + msgId + ".amr";
    }

    public static String getPcmFilePath(String msgId) {
        return CommonConstants.getVoiceDir() + msgId + ".pcm";
    }

    public static String getXtpFilePath(String msgId) {
        return CommonConstants.getVoiceDir() + msgId + ".xtp";
    }

    private static String getReadMarkPath(String msgId) {
        return CommonConstants.getVoiceDir() + msgId + ".read";
    }

    /**
     * Leaves a mark beside the voice file that it has been played.
     */
    public static void markVoiceRead(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        try {
            File mark = new File(getReadMarkPath(msgId));
            mark.getParentFile().mkdirs();
            mark.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isVoiceRead(String msgId) {
        return !TextUtils.isEmpty(msgId) && new File(getReadMarkPath(msgId)).exists();
    }

    /**
     * Copies everything and closes both streams.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    public static void downloadVoice(String publicId, String msgId) throws Exception {
        downloadVoiceFile(publicId, msgId);
    }

    /**
     * Fetches the message's file (from the public account's conversation when publicId is set)
     * into the voice folder and returns it; a file already there is returned as it is.
     */
    public static File downloadVoiceFile(String publicId, String msgId) throws Exception {
        File file = new File(getVoiceFilePath(msgId));
        if (file.exists() && file.length() > 0) {
            return file;
        }
        String path = TextUtils.isEmpty(publicId) ? "/ecLite/convers/getFile.action"
                : "/ecLite/convers/public/getFile.action";
        HttpUrl.Builder url = HttpUrl.parse(NetRequestSender.getBaseUrl(0) + path).newBuilder()
                .addQueryParameter("id", msgId);
        if (!TextUtils.isEmpty(publicId)) {
            url.addQueryParameter("publicId", publicId);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        String token = EmpAccountManager.getInstance().getOpenToken();
        if (token != null) {
            request.addHeader("openToken", token);
        }
        try (Response response = NetRequestSender.getOkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("voice download failed: " + response.code());
            }
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            copyStream(response.body().byteStream(), new FileOutputStream(tmp));
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot move " + tmp);
            }
        }
        return file;
    }
}
