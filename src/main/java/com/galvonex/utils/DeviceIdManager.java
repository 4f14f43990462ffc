/*
 * Lazily creates one shared instance that settles on a device id and keeps it across a plain
 * "deviceID" preference (read and removed, never written here), an encrypted "deviceIDStrict"
 * preference and an encrypted file in the external storage root. getDeviceId, refreshDeviceId and
 * revalidateDeviceId all go through resolveDeviceId, which picks among the stored copies and
 * writes the winner back. When no stored copy is usable, an OAID fetched by callback is hashed
 * into an "OAID"-prefixed id, or a random "YZJ" id is generated instead. The chosen id lives in
 * deviceIdInfo, and an optional ReloadListener hears about ids found by a refresh.
 */
package com.galvonex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/**
 * 设备号管理工具类
 */
public final class DeviceIdManager {

    private static final String TAG = "q";

    // 设备号存储的AES加密密钥
    private final static String DEVICE_SECRET = "REPLACE_WITH_KEY";
    private static final String FILE_NAME = ".yzj_id";

    // oaid获取出来无效的串
    private static final String[] invalidIds = new String[]{
            "00000000-0000-0000-0000-000000000000", "00000000000000000000000000000000", "000000000000000", "0"};

    // oaid存在重复的设备【屏蔽的id】
    private static final String[] blockedOaids = new String[]{
            "OAID9f89c84a559f573636a47ff8daed0d33", "OAIDcd9e459ea708a948d5c2f5a6ca8838cf",
            "OAIDcfcd208495d565ef66e7dff9f98764da", "OAID5284047f4ffb4e04824a2fd1d1f0cd62"
    };

    /**
     * Single listener, replaced by setReloadListener; it is called from refreshDeviceId and the
     * OAID callback but never from ensureDeviceId.
     */
    private ReloadListener reloadListener;
    /**
     * Holds the hashed "OAID..." form set in the fetch callback, not the raw OAID; while it is
     * non-blank, getDeviceId and refreshDeviceId use ensureDeviceId instead of fetching again, and
     * revalidateDeviceId clears it.
     */
    private String oaid;
    /**
     * Current id plus the numeric source passed to withDevice; null until something resolves, and
     * callers test it with isValidInfo rather than a plain null check.
     */
    private DeviceIdInfo deviceIdInfo;
    private static DeviceIdManager instance;

    private DeviceIdManager() {
    }

    /**
     * 判断是否是无效串
     */
    private boolean isInvalidId(String id) {
        // Exact, case-sensitive match against each entry; a null id matches none and yields false.
        for (String item : invalidIds) {
            if (TextUtils.equals(id, item))
                return true;
        }
        return false;
    }

    /**
     * 保存前如果有 保存的串需要直接被删掉
     */
    private void saveStrictDeviceId(String deviceId) {
        // Removing "deviceID" first means the plain preference can win at most until the first
        // save; after that resolveDeviceId only finds the strict preference and the file.
        clearSavedDeviceId();
        StringBuilder sb = new StringBuilder();
        // Readers split the decrypted text on "==" and need exactly two parts with the matching
        // prefix, so an id that itself contains "==" would be rejected when read back.
        sb.append(ResourceUtils.getIdPrefix()).append("==").append(deviceId);
        // encrypt returns "" on failure, and getStrictDeviceId treats that blank value as no saved
        // id.
        String encrypt = encrypt(sb.toString());
        ResourceUtils.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("deviceIDStrict", encrypt).apply();
    }

    /**
     * 判断是否是被屏蔽的
     */
    private boolean isBlockedId(String deviceId) {
        for (String item : blockedOaids) {
            if (TextUtils.equals(deviceId, item))
                return true;
        }
        // Besides the listed ids, any id with at most two distinct characters counts as blocked,
        // e.g. "aaab" has 2 and is blocked while "abc" has 3 and is not; null or empty gives 0,
        // but isUsableId filters blanks before reaching here.
        return countUniqueChars(deviceId) <= 2;
    }

    private static int countUniqueChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        Set<String> charSet = new HashSet<>();
        for (char c : str.toCharArray()) {
            charSet.add(String.valueOf(c));
        }
        return charSet.size();
    }

    /**
     * 返回oaid md5 加密后的值
     */
    private String buildOaidId(String oaid) {
        // DigestUtils.md5 hashes the OAID's UTF-8 bytes and Hex.encodeHex yields 32 lowercase hex
        // chars, so every built id is "OAID" plus 32 chars, 36 in all.
        byte[] md5 = DigestUtils.md5(oaid);
        char[] hex = Hex.encodeHex(md5);
        StringBuilder sb = new StringBuilder();
        sb.append("OAID").append(hex);
        return sb.toString();
    }

    // 解密
    private String decryptId(String content) {
        try {
            // Any failure here (bad Base64, wrong key, bad padding) ends in the catch and returns
            // ""; "".split("==") gives one part, so both readers reject it.
            byte[] encryptedData = Base64.decode(content, Base64.DEFAULT);
            Key sk2 = new SecretKeySpec(DEVICE_SECRET.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sk2);
            byte[] decryptedBytes = cipher.doFinal(encryptedData);
            // Decodes with the platform default charset, matching getBytes() in encrypt.
            return new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 从SharedPreferences和文件中保存的id里确定deviceId，都不可用时返回null
     *
     * @param isRefreshBlocked boolean true: 表示需要判断是否是被屏蔽的串，false：不需要判断
     * @param isRefreshOaidId  boolean true: 表示优先使用文件中保存的id，false：使用SharedPreferences中保存的id
     * @return 获取最新的deviceId
     */
    private DeviceIdInfo resolveDeviceId(boolean isRefreshBlocked, boolean isRefreshOaidId) {
        // 先取主要存储保存的
        String deviceId = getSavedDeviceId();
        // 取SharedPreferences中保存的
        String strictDeviceId = getStrictDeviceId();
        // 取文件中保存的
        String fileDeviceId = readDeviceIdFile();
        // Either preference copy is enough; with isRefreshBlocked true, blocked ids do not count
        // as usable.
        boolean hasOldId = isUsableId(deviceId, isRefreshBlocked) || isUsableId(strictDeviceId, isRefreshBlocked);

        // Case one: a preference id exists but the file copy is missing or unusable, which also
        // covers no storage permission since readDeviceIdFile then returns null. The plain
        // preference beats the strict one, e.g. deviceID "" and strict "YZJ1" give "YZJ1", which
        // is re-saved to both stores; source is 3 with permission, 4 without.
        if (hasOldId && !isUsableId(fileDeviceId, isRefreshBlocked)) {
            String finalId;
            if (isUsableId(deviceId, isRefreshBlocked)) {
                finalId = deviceId;
            } else {
                finalId = strictDeviceId;
            }
            saveStrictDeviceId(finalId);
            saveDeviceIdFile(finalId, isRefreshBlocked);
            return DeviceIdInfo.withDevice(finalId, hasStoragePermission() ? 3 : 4);
        } else if (hasOldId) {
            String finalId;
            if (isRefreshOaidId) {
                // 文件中保存的优先
                finalId = fileDeviceId;
            } else {
                // 使用SharedPreferences中保存的
                if (isUsableId(deviceId, isRefreshBlocked)) {
                    finalId = deviceId;
                } else {
                    finalId = strictDeviceId;
                }
            }
            saveStrictDeviceId(finalId);
            return DeviceIdInfo.withDevice(finalId, 6);
        } else if (isUsableId(fileDeviceId, isRefreshBlocked)) {
            saveStrictDeviceId(fileDeviceId);
            return DeviceIdInfo.withDevice(fileDeviceId, 5);
        }
        // Null when nothing is usable; callers then fall back to the cached OAID, a fresh OAID
        // fetch or a random id.
        return null;
    }

    private boolean isBlocked(DeviceIdInfo deviceIdInfo) {
        return isBlockedId(deviceIdInfo.getDeviceId());
    }

    /**
     * 保存
     */
    private void saveDeviceIdFile(String deviceId, boolean isRefreshBlocked) {
        // Without storage permission or with an empty id nothing is written and no error is
        // raised.
        if (!hasStoragePermission() || TextUtils.isEmpty(deviceId)) {
            return;
        }
        FileOutputStream fos = null;
        try {
            String saveDeviceId = readDeviceIdFile();
            File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
            if (file.exists()) {
                // A file whose content is already usable is kept even if it holds a different id
                // than deviceId, so the first id written to the file wins over later calls.
                if (isUsableId(saveDeviceId, isRefreshBlocked)) {
                    // 已经存在，并且内容可用，不再写入
                    return;
                } else {
                    // Unusable content (blocked, wrong prefix, undecryptable) is deleted so the
                    // new id can replace it.
                    file.delete();
                }
            }
            fos = new FileOutputStream(file);
            String content = ResourceUtils.getIdPrefix() + "==" + deviceId;
            IOUtils.write(encrypt(content), fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Blank covers null and whitespace-only values; the block list is consulted only when
     * isRefreshBlocked is true.
     */
    private boolean isUsableId(String deviceId, boolean isRefreshBlocked) {
        if (!StringUtils2.isBlank(deviceId)) {
            if (isRefreshBlocked) {
                return !isBlockedId(deviceId);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 之前没有sd卡权限时使用了内部存储的id，而文件中保存的id与之不一致
     */
    private boolean isDeviceIdChanged(DeviceIdInfo deviceIdInfo) {
        // 2、4 为没有sd卡权限时得到的id
        if (hasStoragePermission() && (deviceIdInfo.getFrom() == 2 || deviceIdInfo.getFrom() == 4)) {
            // Sources 2 and 4 are the ones chosen when permission was missing, so this only runs
            // once permission is granted and the file has become readable.
            String deviceIdFile = readDeviceIdFile();
            // True when the file holds a usable, unblocked id that differs from the current one;
            // revalidateDeviceId then refreshes with isRefreshOaidId true so the file copy wins.
            return isUsableId(deviceIdFile, true) && !TextUtils.equals(deviceIdInfo.getDeviceId(), deviceIdFile);
        }
        return false;
    }


    /**
     * Double-checked locking on the class object creates the instance on first call.
     */
    public static DeviceIdManager getInstance() {
        if (instance == null) {
            synchronized (DeviceIdManager.class) {
                if (instance == null) {
                    instance = new DeviceIdManager();
                }
            }
        }
        return instance;
    }

    private boolean isOaidSavedLocal() {
        // Set true once ensureDeviceId has stored the cached OAID itself, and reset to false by
        // refreshDeviceId when no stored id resolves; while true, ensureDeviceId does nothing.
        return ResourceUtils.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).getBoolean("saveOAIDLocal", false);
    }

    /**
     * 获取保存
     *
     * @return 返回保存的deviceID
     */
    private String getSavedDeviceId() {
        return ResourceUtils.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).getString("deviceID", "");
    }

    /**
     * 清除保存
     */
    private void clearSavedDeviceId() {
        ResourceUtils.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).edit().remove("deviceID").apply();
    }


    /**
     * 获取 保存的设备号 严格模式，不到万不得已不换
     *
     * @return 返回严格保存的内容
     */
    private String getStrictDeviceId() {
        // Same prefix and "==" format as the file; a blank preference, failed decryption or wrong
        // prefix all yield "".
        String content = ResourceUtils.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).getString("deviceIDStrict", "");
        if (StringUtils2.isBlank(content)) return "";
        content = decryptId(content);
        String[] ary = content.split("==");
        if (ary.length == 2 && ary[0].equals(ResourceUtils.getIdPrefix())) {
            return ary[1];
        } else {
            return "";
        }
    }

    /**
     * 读文件
     *
     * @return 返回读取出来的deviceID
     */
    private String readDeviceIdFile() {
        // Returns null without permission, for a missing or blank file, and for undecryptable or
        // wrongly prefixed content, so callers see only a usable-looking id or null.
        if (!hasStoragePermission()) return null;
        FileInputStream fis = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
            if (file.exists()) {
                fis = new FileInputStream(file);
                String content = IOUtils.toString(fis);
                if (StringUtils2.isBlank(content)) return null;
                content = decryptId(content);
                String[] ary = content.split("==");
                if (ary.length == 2 && ary[0].equals(ResourceUtils.getIdPrefix())) {
                    return ary[1];
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * 生成一个随机码
     */
    private String generateDeviceId() {
        // nameUUIDFromBytes builds an MD5-based UUID from the time plus a random UUID; with dashes
        // removed it is 32 hex chars, giving a 35-char id starting "YZJ".
        return "YZJ" + UUID.nameUUIDFromBytes(
                (System.currentTimeMillis() + UUID.randomUUID().toString())
                        .getBytes()).toString().replaceAll("-",
                "").replaceAll("_", "");
    }

    // 检查存储权限
    private static boolean hasStoragePermission() {
        // Below API 23 storage permission is granted at install, so it is treated as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(ResourceUtils.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isValidInfo(DeviceIdInfo deviceIdInfo) {
        // Null info and a blank id are both treated as having no id.
        return deviceIdInfo != null && !StringUtils2.isBlank(deviceIdInfo.getDeviceId());
    }

    private String encrypt(String content) {
        try {
            Key sk3 = new SecretKeySpec(DEVICE_SECRET.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sk3);
            byte[] encryptedBytes = cipher.doFinal(content.getBytes());
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" on any cipher failure instead of throwing.
        return "";
    }

    private void ensureDeviceId(String oaid, boolean isRefreshBlocked, boolean isRefreshOaidId) {
        // When the flag is already set, deviceIdInfo is left as it was, which can leave
        // getDeviceId returning null.
        if (!isOaidSavedLocal()) {
            DeviceIdInfo deviceIdInfo = resolveDeviceId(isRefreshBlocked, isRefreshOaidId);
            if (isValidInfo(deviceIdInfo)) {
                this.deviceIdInfo = deviceIdInfo;
            } else if (hasStoragePermission()) {
                saveStrictDeviceId(oaid);
                saveDeviceIdFile(oaid, isRefreshBlocked);//写入文件
                // 保存本地
                saveOaidLocalFlag(true);
                this.deviceIdInfo = DeviceIdInfo.withDevice(oaid, hasStoragePermission() ? 1 : 2);
            }
        }
    }

    private void saveOaidLocalFlag(boolean isSave) {
        ResourceUtils.getContext().getSharedPreferences("system", Context.MODE_PRIVATE)
                .edit().putBoolean("saveOAIDLocal", isSave).apply();
    }

    /**
     * 刷新获取新id
     */
    public synchronized void refreshDeviceId(boolean isRefreshBlocked, boolean isRefreshOaidId) {
        // Stored copies are tried before any OAID work, and a hit notifies the listener right
        // away.
        DeviceIdInfo deviceIdInfo = resolveDeviceId(isRefreshBlocked, isRefreshOaidId);
        if (isValidInfo(deviceIdInfo)) {
            this.deviceIdInfo = deviceIdInfo;
            if (null != reloadListener)
                reloadListener.reloadDeviceId(deviceIdInfo.getDeviceId());
            return;
        }
        // Clearing both the id and the flag lets ensureDeviceId store an id again later.
        this.deviceIdInfo = null;
        saveOaidLocalFlag(false);
        // No cached OAID means the id is only set when the fetch callback runs, so getDeviceId can
        // return null in the meantime.
        if (TextUtils.isEmpty(oaid)) {
            // 没缓存，就只能异步，获取到了才能拿
            OaidFetcher.fetchOaid(ResourceUtils.getContext(),
                    (isSupport, oaid) -> {
                        // Locks the same monitor as the synchronized methods, so the callback
                        // cannot interleave with a refresh or getDeviceId.
                        synchronized (this) {
                            // 已有有效的id就不再覆盖
                            if (!isValidInfo(this.deviceIdInfo)) {
                                // An unsupported, blank, all-zero or blocked OAID falls back to a random
                                // id, so the device never ends up without an id.
                                if (StringUtils2.isBlank(oaid) || !isSupport || isInvalidId(oaid)
                                        || isBlockedId(buildOaidId(oaid))) {
                                    // The random id is not kept in this.oaid, so a later refresh
                                    // with no stored copies fetches the OAID again.
                                    String tempId = generateDeviceId();
                                    saveStrictDeviceId(tempId);//存到本地
                                    saveDeviceIdFile(tempId, isRefreshBlocked);//写入本地文件
                                    this.deviceIdInfo = DeviceIdInfo.withDevice(tempId, hasStoragePermission() ? 1 : 2);
                                } else {
                                    // The lambda parameter oaid shadows the field, so this.oaid is
                                    // needed to store the hashed form for later ensureDeviceId
                                    // calls.
                                    this.oaid = buildOaidId(oaid);
                                    saveStrictDeviceId(this.oaid);//存到本地
                                    saveDeviceIdFile(this.oaid, isRefreshBlocked);//写入本地文件
                                    // oaid优先
                                    this.deviceIdInfo = DeviceIdInfo.withDevice(this.oaid, hasStoragePermission() ? 1 : 2);
                                }
                                // The listener receives whichever id was settled, random or
                                // OAID-based.
                                if (null != reloadListener)
                                    reloadListener.reloadDeviceId(this.deviceIdInfo.getDeviceId());
                            }
                        }
                    });
        } else {
            // 缓存好 刷新，需要重新确认
            ensureDeviceId(this.oaid, isRefreshBlocked, isRefreshOaidId);
        }
    }

    /**
     * Passing null stops notifications.
     */
    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void refresh() {
        revalidateDeviceId();
    }

    public synchronized void revalidateDeviceId() {
        // Only an id already held is checked; a missing id is left for getDeviceId to resolve.
        if (isValidInfo(deviceIdInfo)) {
            boolean isBlocked = isBlocked(deviceIdInfo);// 是否被加了灰
            boolean changed = isDeviceIdChanged(deviceIdInfo);
            // A blocked id refreshes with block filtering on; a changed id refreshes preferring
            // the file copy; both flags can be true together.
            if (isBlocked || changed) {
                deviceIdInfo = null;
                // Clearing oaid makes refreshDeviceId fetch a fresh OAID, not reuse the cached
                // one, when no stored copy survives.
                oaid = null;
                synchronized (this) {
                    refreshDeviceId(isBlocked, changed);
                }
            }
        }
    }

    public synchronized String getDeviceId() {
        // A cached OAID with no current id goes through ensureDeviceId without block filtering;
        // with no cached OAID it falls to a full refresh.
        if (!StringUtils2.isBlank(oaid) && !isValidInfo(deviceIdInfo)) {
            ensureDeviceId(oaid, false, false);
        } else if (!isValidInfo(deviceIdInfo)) {
            synchronized (this) {
                refreshDeviceId(false, false);
            }
        }
        // May be null while an OAID fetch is pending; the ReloadListener reports the id once it
        // settles.
        return null == deviceIdInfo ? null : deviceIdInfo.getDeviceId();
    }

    /**
     * deviceId 更新通知 接口
     */
    public interface ReloadListener {
        /**
         * 重新刷新deviceId
         *
         * @param deviceId 最新的deviceId
         */
        void reloadDeviceId(String deviceId);
    }

}
