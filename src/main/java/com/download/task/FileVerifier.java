/*
 * Checks a finished download's temp file and, when every check passes, renames it to the final
 * file name, recording the outcome as the task's state. The checks run in order: the temp file
 * exists, its MD5 matches the expected one when one is given, its length equals the total size
 * when that is positive, and any old file at the target is deleted. Cancellation is checked
 * between steps and sets state 2.
 */
package com.download.task;

import android.text.TextUtils;

import com.download.sdk.core.BaseTask;
import com.download.sdk.core.PrepareStep;
import com.download.sdk.util.FileDigest;

import java.io.File;
import java.math.BigInteger;

public class FileVerifier implements PrepareStep {
    /**
     * check download file
     *
     * @return 校验结果
     */
    @Override
    public boolean verify(BaseTask task) {
        int result;
        File tempFile = new File(task.getSaveDir(), task.getFileName() + ".tmp");
        if (!tempFile.exists()) {
            // temp file not found
            result = 81;
        } else {

            // is task canceled
            if (task.isCanceled()) {
                task.setState(2);
                return false;
            }

            // verify md5
            String md5 = task.getMd5();
            if (!TextUtils.isEmpty(md5)) {
                BigInteger bi = FileDigest.digest(tempFile);
                // Digests are compared as numbers, so hex case and leading zeros do not matter;
                // text that is not hex makes this constructor throw NumberFormatException.
                BigInteger bi_t = new BigInteger(md5, 16);
                // A null digest skips the MD5 check, and verification goes on.
                if (bi != null && bi.compareTo(bi_t) != 0) {
                    task.setState(85);
                    return false;
                }
            }

            // verify file size
            if (task.getTotalSize() > 0 && task.getTotalSize() != tempFile.length()) {
                result = 84;
            } else {// check save file
                File saveFile = new File(task.getSaveDir(), task.getFileName());

                // delete if file exist
                if (saveFile.exists() && !saveFile.delete()) {
                    result = 82;
                } else {
                    // is task canceled
                    if (task.isCanceled()) {
                        task.setState(2);
                        return false;
                    }

                    // rename
                    if (tempFile.renameTo(saveFile)) {
                        // success
                        task.setState(1);
                        return true;
                    } else {
                        result = 83;
                    }
                }
            }
        }

        task.setState(result);
        return false;
    }

}
