/*
 * Runs one JSON message through both RecMessageItemDeserializer classes registered on Gson; param
 * fields that hold JSON null must not stop the read, and a null bgType must come out as "0".
 */
package com.galvonex.search.util;

import static org.junit.Assert.assertEquals;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A message whose param holds a JSON null still reads, in the search's and the chat's deserializer. */
@RunWith(RobolectricTestRunner.class)
public class RecMessageItemDeserializerTest {

    @Test
    public void aNullParamValueReadsAsAbsent() {
        String json = "{\"msgId\":\"m1\",\"fromUserId\":\"u1\",\"param\":"
                + "{\"notifyDesc\":null,\"notifyType\":null,\"important\":null,\"bgType\":null}}";
        // The same JSON and the same asserts run for each reader, so whichever one differs fails
        // the loop on its own pass.
        for (JsonDeserializer<RecMessageItem> reader : Arrays.<JsonDeserializer<RecMessageItem>>asList(
                new RecMessageItemDeserializer(), new com.dornemex.eas.eclite.model.json.RecMessageItemDeserializer())) {
            RecMessageItem item = new GsonBuilder().registerTypeAdapter(RecMessageItem.class, reader).create()
                    .fromJson(json, RecMessageItem.class);
            assertEquals("m1", item.msgId);
            assertEquals("0", item.bgType);
        }
    }
}
