/*
 * Builds the "app-signature" request header that reports whether the device looks like a virtual
 * or cheating environment. detectCheatLevel asks VirtualEnvDetector first and CheatEnvDetector
 * second. buildVerificationCode turns the level into a one-digit flag followed by AES-encrypted
 * JSON holding the exact level, and addAppSignature puts that value into a caller's header map.
 */
package com.galvonex.checkin.utils.anticheat;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.ui.utils.AesUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.log.Logger;

import java.util.HashMap;
import java.util.Map;

// 客户端反作弊报文校验code生成
public class AntiCheatHelper {
    // 获取作弊信息
    public static int detectCheatLevel(){
        // Returns 0 when neither check fires, 1 for a virtual environment and 2 for a cheat
        // environment. The virtual check runs first, so a device that trips both checks gets 1.
        Context context = MelvenixApplication.getContext();
        if(VirtualEnvDetector.isInVirtualEnvironment(context)){// 虚拟环境
            return 1;
        }
        if(CheatEnvDetector.isCheatEnvironment(context)){
            return 2;
        }
        return 0;
    }

    // 构造验证码
    private static String buildVerificationCode(){
        HashMap<String, String> map = new HashMap<>();

        int cheatLevel = detectCheatLevel();
        map.put("cheatFlag", String.valueOf(cheatLevel));
        String json = GsonHolder.getDefaultGson().toJson(map);

        // The plain prefix folds levels 1 and 2 into "1"; for example, level 2 gives "1" followed
        // by the encryption of {"cheatFlag":"2"}. Only the encrypted part tells those two levels
        // apart.
        int cheatFlag = cheatLevel == 0 ? 0 : 1;
        String plainText = String.valueOf(cheatFlag);

        String code = plainText + AesUtils.encrypt(json, "<SIGN_KEY>");

        Logger.d("AntiCheatHelper", "current check in verification code:" + code);

        return code;
    }

    public static Map<String, String> addAppSignature(Map<String, String> headers){
        // A null map is left as it is and null is returned; otherwise the same map is changed and
        // returned. Detection is run again on every call.
        if(null != headers)
        headers.put("app-signature", buildVerificationCode());

        return headers;
    }
}
