/*
 * Parses single lines through Gson with the custom adapter registered and checks the resulting
 * fields and content values.
 */
package com.galvonex.contact.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * External contacts: a line of the downloaded extra persons file becomes a row of the
 * contact person table; a header line has no phone and carries only the update time.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactExtPersonsTest {
    /**
     * Registering ContactExtPersonsTypeAdapter makes every fromJson call below go through it
     * rather than through Gson's reflection.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ContactExtPersons.class, new ContactExtPersonsTypeAdapter()).create();

    @Test
    public void personLineBecomesARowKeyedByPersonId() {
        // Status arrives as the string "3" and an unknown array key is present; the parse still
        // succeeds and status comes out as Integer 3.
        ContactExtPersons p = gson.fromJson("{\"id\":\"p1\",\"name\":\"王五\",\"defaultPhone\":\"13900000000\","
                + "\"status\":\"3\",\"extstatus\":1,\"photoUrl\":null,\"unknown\":[1,2]}", ContactExtPersons.class);
        // With false the row leaves out updateTime; with true it is added.
        ContentValues row = p.toCotentValues(false);
        assertEquals("p1", row.getAsString("personId"));
        assertEquals("王五", row.getAsString("name"));
        assertEquals("13900000000", row.getAsString("defaultPhone"));
        assertEquals(Integer.valueOf(3), row.getAsInteger("status"));
        // A JSON null photoUrl stays null in the row.
        assertNull(row.getAsString("photoUrl"));
        assertFalse(row.containsKey("updateTime"));
        assertTrue(p.toCotentValues(true).containsKey("updateTime"));
    }

    @Test
    public void headerLineHasNoPhoneButTheUpdateTime() {
        // A header line sets only updateTime and count, so defaultPhone stays null.
        ContactExtPersons header = gson.fromJson("{\"updateTime\":\"2024-01-02 03:04:05\",\"count\":12}",
                ContactExtPersons.class);
        assertNull(header.defaultPhone);
        assertEquals("2024-01-02 03:04:05", header.updateTime);
        assertEquals(12, header.count);
    }
}
