/*
 * Opens my name card with an ACTION_VIEW intent aimed at its class and waits for the server's
 * card. It then goes through the title bar menu to the editor, which is started for result. In the
 * editor the name is changed through a rename dialog, then saved and closed. The editor's result
 * is handed back to the card, which must then show the new name.
 */
package com.galvonex.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** My name card (the card_dyn shortcut), on the stand-in: the server's card, edited and saved, then shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class NameCardJobTest extends StandInSession {

    @Before
    public void setUp() throws Exception {
        job.logIn();
    }

    @Test
    public void anEditedCardIsSavedAndShown() throws Exception {
        Intent shortcut = new Intent(Intent.ACTION_VIEW, null, RuntimeEnvironment.getApplication(), MyNameCardActivity.class);
        MyNameCardActivity card = Robolectric.buildActivity(MyNameCardActivity.class, shortcut).setup().get();
        TextView name = card.findViewById(R.id.tv_namecard_name);
        // The job title appears only once the server's card has loaded, so waiting on it keeps the
        // steps below in order.
        JobServer.waitUntil(() -> "工程师".equals(((TextView) card.findViewById(R.id.tv_namecard_jobtitle)).getText().toString()));

        card.getTitleBar().getTopRightBtn().performClick();
        ListView more = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            // The menu item is found by its text, not its index, so reordering the menu does not
            // break the test.
            if (card.getString(R.string.contact_edit_namecard_title).equals(more.getAdapter().getItem(i))) {
                more.performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult edit = JobServer.nextStartedForResult(card, EditMyNameCardActivity.class);
        EditMyNameCardActivity editor = Robolectric.buildActivity(EditMyNameCardActivity.class, edit.intent).setup().get();
        TextView editedName = editor.findViewById(R.id.tv_setting_person_name);
        JobServer.waitUntil(() -> "张三".equals(editedName.getText().toString()));
        editor.findViewById(R.id.edit_group_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.mydialog_edit)).setText("张三丰");
        rename.findViewById(R.id.mydialog_btn_right).performClick();
        JobServer.waitUntil(() -> "张三丰".equals(editedName.getText().toString()));
        // The top right button saves the edited card, and the top left button then leaves the
        // editor with its result set.
        editor.getTitleBar().getTopRightBtn().performClick();
        editor.getTitleBar().getTopLeftBtn().performClick();
        // Robolectric does not route a finished activity's result back to a separately built one,
        // so the test delivers it to the card by hand.
        shadowOf(card).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        JobServer.waitUntil(() -> "张三丰".equals(name.getText().toString()));
    }
}
