/*
 * Gson adapter for ContactExtPersons. read fills every known field from one JSON object. write
 * emits only personId, name, defaultPhone and updateTime, so writing and then reading a person
 * keeps just those four fields.
 */
package com.galvonex.contact.domain;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads one line of the extra persons file. The person id comes as "id" or "personId"; numbers
 * may come as strings, and unknown keys and nulls are skipped.
 */
public class ContactExtPersonsTypeAdapter extends TypeAdapter<ContactExtPersons> {

    @Override
    public void write(JsonWriter out, ContactExtPersons value) throws IOException {
        // Only four fields are written; a value read back from this output has every other field
        // at its default.
        out.beginObject();
        out.name("personId").value(value.personId);
        out.name("name").value(value.name);
        out.name("defaultPhone").value(value.defaultPhone);
        out.name("updateTime").value(value.updateTime);
        out.endObject();
    }

    @Override
    public ContactExtPersons read(JsonReader in) throws IOException {
        ContactExtPersons p = new ContactExtPersons();
        in.beginObject();
        while (in.hasNext()) {
            String key = in.nextName();
            // Checking for null before the switch keeps nextString and nextInt from throwing on a
            // null value. The field keeps its default, null or 0.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (key) {
                case "id":
                // Both keys fill the same field, so when an object holds both, whichever comes
                // later wins.
                case "personId": p.personId = in.nextString(); break;
                case "wbUserId": p.wbUserId = in.nextString(); break;
                case "name": p.name = in.nextString(); break;
                case "pinyin": p.pinyin = in.nextString(); break;
                case "defaultPhone": p.defaultPhone = in.nextString(); break;
                case "department": p.department = in.nextString(); break;
                case "jobTitle": p.jobTitle = in.nextString(); break;
                case "photoUrl": p.photoUrl = in.nextString(); break;
                case "updateTime": p.updateTime = in.nextString(); break;
                case "oid": p.oid = in.nextString(); break;
                case "eid": p.eid = in.nextString(); break;
                case "contactName": p.contactName = in.nextString(); break;
                // Gson's nextInt also accepts a number written as a string, such as "1". A value
                // like "1.5" or "abc" throws and fails the whole read.
                case "status": p.status = in.nextInt(); break;
                case "extstatus": p.extstatus = in.nextInt(); break;
                case "gender": p.gender = in.nextInt(); break;
                case "count": p.count = in.nextInt(); break;
                // skipValue consumes a whole nested object or array, keeping the reader aligned on
                // the next name.
                default: in.skipValue();
            }
        }
        in.endObject();
        return p;
    }
}
