package com.galvonex.todonoticenew.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvonex.todonoticenew.category.TodoCategory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoNoticeTagResultTest {

    @Test
    public void categoriesComeFromTheAppsOfTheReplyAndSkipThoseWithoutId() throws Exception {
        // Of four entries, a1 is kept, the one without an appid and the bare string "x" are
        // dropped, and a2 is kept with an empty name, giving 2 tags.
        TodoNoticeTagResult result = new TodoNoticeTagResult(new JSONObject(
                "{\"data\":[{\"appid\":\"a1\",\"appname\":\"审批\"},{\"appname\":\"无id\"},\"x\",{\"appid\":\"a2\"}]}"));
        List<TodoCategory> tags = result.getCategories();
        assertEquals(2, tags.size());
        assertEquals("a1", tags.get(0).getTagId());
        assertEquals("审批", tags.get(0).getTagName());
        assertEquals("a2", tags.get(1).getTagId());
        assertEquals("", tags.get(1).getTagName());
    }

    @Test
    public void anEmptyOrMissingListGivesNoCategories() throws Exception {
        assertNull(new TodoNoticeTagResult(new JSONObject("{\"data\":[]}")).getCategories());
        assertNull(new TodoNoticeTagResult(new JSONObject("{}")).getCategories());
        assertNull(new TodoNoticeTagResult(null).getCategories());
    }
}
