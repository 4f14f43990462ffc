package com.galvonex.contact.extfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.pelrofen.sdk.ContactInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Adding a contact from a business card, on the stand-in: the recognition stand-in reads no field and
 * leaves no card image, so the card screen opens as the recognizer opens it, with the company's CRM types and
 * the work phone row it always offers; the number typed there becomes my external contact, whose card opens with it;
 * the same card again is refused as a contact I have, and that contact's card opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AddExtFriendByCardActivityTest extends StandInSession {

    @Before
    public void setUp() throws Exception {
        job.logIn();
    }

    @Test
    public void typedNumberIsAddedAndTheContactOpens() throws Exception {
        Intent added = scan();
        assertTrue(added.getStringExtra("userId").startsWith("e"));
        RecyclerView card = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, added).setup().get()
                .findViewById(R.id.user_info_listview);
        JobServer.waitUntil(() -> OrganStructureActivityTest.rows(card).contains("手机"));
        // his phone row as a person's, and no title (the card has none): no "null" under his name
        assertFalse(OrganStructureActivityTest.rows(card).toString(), OrganStructureActivityTest.rows(card).contains("null"));
        assertEquals(added.getStringExtra("userId"), scan().getStringExtra("userId"));
    }

    /** Scans a card, types the number and saves: the card of the person it opens. */
    private static Intent scan() throws Exception {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        AddExtFriendByCardActivity.launch(scanner, new ContactInfo(), null, "type_jump_personal_info");
        AddExtFriendByCardActivity card = HomeTabs.opened(scanner, AddExtFriendByCardActivity.class);
        JobServer.waitUntil(() -> String.valueOf(card.findViewById(R.id.tv_crm_type).getTag()).contains("供应商"));

        ViewGroup rows = card.findViewById(R.id.ll_dynamic_add);
        EditText phone = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            EditText value = rows.getChildAt(i).findViewById(R.id.et_value);
            if (value != null && value.getInputType() == InputType.TYPE_CLASS_PHONE) {
                phone = value;
            }
        }
        assertNotNull(phone);
        phone.setText("13900001111");
        card.getTitleBar().getTopRightBtn().performClick();
        return JobServer.nextStarted(card, XTUserInfoFragmentNewActivity.class);
    }
}
