package com.galvonex.contact.extfriends;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.pelrofen.sdk.ContactInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 35 (add a contact from a business card): the recognition stand-in reads no field and leaves no
 * card image, so the card screen opens as the recognizer opens it, with the work phone row it always
 * offers; the number typed there is sent as the card's contact and the added person's card opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AddExtFriendByCardActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        server.answers.put("/openapi/third/v1/crmcommon/index/crmUser", "{\"success\":true,\"data\":false}");
        server.answers.put("/openaccess/extcontact/getCrmType", "{\"success\":true,\"data\":[\"客户\"]}");
        server.answers.put("/docrest/doc/file/uploadfile", "{\"success\":false,\"error\":\"没有文件\"}");
        server.answers.put("/openaccess/extcontact/invitebycard", "{\"success\":true,\"data\":{\"personId\":\"e9\"}}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void typedNumberIsAddedAndTheContactOpens() throws Exception {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        AddExtFriendByCardActivity.launch(scanner, new ContactInfo(), null, "type_jump_personal_info");
        AddExtFriendByCardActivity card = HomeTabs.opened(scanner, AddExtFriendByCardActivity.class);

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

        assertTrue(server.requests.toString(), await(() -> server.requestTo("/openaccess/extcontact/invitebycard") != null));
        assertTrue(server.bodyOf("/openaccess/extcontact/invitebycard").contains("13900001111"));
        assertEquals("e9", JobServer.nextStarted(card, XTUserInfoFragmentNewActivity.class).getStringExtra("userId"));
    }
}
