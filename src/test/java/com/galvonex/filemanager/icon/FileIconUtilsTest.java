/*
 * Checks that FileIconUtils picks the icon from the file extension, even from an upper-case PDF,
 * and switches to the lock or yun variant according to the later flags. It also checks that the
 * last flag gives the folder icon and that an empty extension falls back to the unknown icon.
 */
package com.galvonex.filemanager.icon;

import static org.junit.Assert.assertEquals;

import com.galvonex.common.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileIconUtilsTest {

    @Test
    public void aRowIconFollowsTheFileTypeThenTheEncryptedAndLocalFlags() {
        assertEquals(R.drawable.v10_file_icon_pdf, FileIconUtils.getFileIcon("PDF", false));
        assertEquals(R.drawable.v10_file_icon_pdf_lock, FileIconUtils.getFileIconRes("pdf", true, true, true, false));
        assertEquals(R.drawable.v10_file_icon_pdf_yun, FileIconUtils.getFileIconRes("pdf", true, false, true, false));
        assertEquals(R.drawable.folder_icon_common_file, FileIconUtils.getFileIconRes("pdf", false, false, false, true));
        assertEquals(R.drawable.v10_file_icon_unknow, FileIconUtils.getFileIcon("", false));
    }
}
