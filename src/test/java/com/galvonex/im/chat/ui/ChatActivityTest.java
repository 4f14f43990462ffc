package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The chat screen of a group not yet stored fetches it and shows its name in the title bar. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Side loads of the screen (custom emoji sync) get empty replies here and fail without onError.
        RxJavaPlugins.setErrorHandler(e -> { });
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String data = "null";
                if (request.getPath().endsWith("/groupInfo.action")) {
                    data = "{\"groupId\":\"g7\",\"groupName\":\"研发群\",\"groupType\":2,\"status\":3,"
                            + "\"participantIds\":[\"u2\",\"u3\"]}";
                }
                return new MockResponse().setBody("{\"success\":true,\"errorCode\":0,\"data\":" + data + "}");
            }
        });
        server.start();
        String host = server.url("/").toString().replaceAll("/$", "");
        AppConfig.host = host;
        NetRequestSender.setHostUrl(host);
        AppPrefs.setLogin(true);
        UserPrefs.saveToken("token", "secret");
        Me.get().id = "me1";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void aGroupChatShowsTheGroupNameInTheTitle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("groupId", "g7");
        // Created and started only: resuming while logged in re-binds the Mars service forever.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).create().start().get();
        TextView title = chat.findViewById(R.id.groupName);
        for (int i = 0; i < 200 && !title.getText().toString().startsWith("研发群"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("研发群(3)", title.getText().toString());
    }
}
