/*
 * Converts one search hit into a SearchInfo. Through the nested SearchMsgInfoDeserializer, it also
 * converts each entry of the hit's messageList into a SearchMsgInfo. Nested group, message and
 * list entries go back through the Gson context, so any adapters the Gson instance registers for
 * those types apply. For some message types the sender's PersonDetail is looked up synchronously
 * through SearchManager while parsing, so deserialization reads local data on the calling thread.
 */
package com.galvonex.search.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchMsgInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

import static com.galvonex.search.entity.SearchInfoResult.isValueNotNull;

/**
 * 搜索结果的数据格式处理
 *
 */
public class SearchInfoDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        // The raw JsonDeserializer only delegates, and the typed work lives in
        // deserializeSearchInfo, which is public and can be called directly.
        return deserializeSearchInfo( json, typeOfT, context );
    }

    public SearchInfo deserializeSearchInfo( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        SearchInfo searchInfo = new SearchInfo();
        JsonObject jo = json.getAsJsonObject();
        if ( isValueNotNull( jo, "group" ) ) {
            searchInfo.group = context.deserialize( jo.get( "group" ), Group.class );
        }
        if ( isValueNotNull( jo, "message" ) ) {
            searchInfo.message = context.deserialize( jo.get( "message" ), RecMessageItem.class );
            // The sender lookup runs for message types 8, 15 and 17. A null lookup leaves person
            // unset instead of overwriting it.
            if (searchInfo.message!=null && (searchInfo.message.msgType ==
                    8 || searchInfo.message.msgType ==
                    15 || searchInfo.message.msgType == 17)){
                PersonDetail personDetail = SearchManager.getInstance().getPersonDetail(searchInfo.message.fromUserId);
                if (personDetail!=null){
                    searchInfo.person = personDetail;
                }
            }
        }
        if ( isValueNotNull( jo, "highlight" ) ) {
            // Each highlight element must be a primitive that is readable as a string, or
            // getAsString throws.
            searchInfo.highlight = new ArrayList<>();
            JsonArray ja = jo.get( "highlight" ).getAsJsonArray();
            for ( int i = 0; i < ja.size(); i++ ) {
                searchInfo.highlight.add( ja.get( i ).getAsString() );
            }
        }
        if ( isValueNotNull( jo, "messageNumFound" ) ) {
            searchInfo.messageNumFound = jo.get( "messageNumFound" ).getAsInt();
        }
        if ( isValueNotNull( jo, "hasMore" ) ) {
            searchInfo.hasMore = jo.get( "hasMore" ).getAsBoolean();
        }
        if ( isValueNotNull( jo, "messageList" ) ) {
            // A non-null messageList must be a JSON array. Entries that deserialize to null are
            // dropped, so the list can be shorter than the source array.
            JsonArray ja = jo.get( "messageList" ).getAsJsonArray();
            if ( !ja.isJsonNull() ) {
                searchInfo.messageList = new ArrayList<>();
                for ( int i = 0; i < ja.size(); i++ ) {
                    SearchMsgInfo msgInfo = context.deserialize( ja.get( i ), SearchMsgInfo.class );
                    if ( msgInfo != null ) {
                        searchInfo.messageList.add( msgInfo );
                    }
                }
            }
        }
        return searchInfo;
    }

    /**
     * Handles a single SearchMsgInfo. It mirrors the top-level message and highlight handling but
     * reads no group, no counts and no nested list.
     */
    public static class SearchMsgInfoDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
            return deserializeSearchMsgInfo( json, typeOfT, context );
        }

        public SearchMsgInfo deserializeSearchMsgInfo( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
            SearchMsgInfo searchInfo = new SearchMsgInfo();
            JsonObject jo = json.getAsJsonObject();
            if ( isValueNotNull( jo, "message" ) ) {
                searchInfo.message = context.deserialize( jo.get( "message" ), RecMessageItem.class );
                // Here only types 8 and 15 trigger the sender lookup, while the top-level parser
                // also includes type 17.
                if (searchInfo.message!=null && (searchInfo.message.msgType == 8 || searchInfo.message.msgType == 15)){
                    PersonDetail personDetail = SearchManager.getInstance().getPersonDetail(searchInfo.message.fromUserId);
                    if (personDetail!=null){
                        searchInfo.person = personDetail;
                    }
                }
            }
            if ( isValueNotNull( jo, "highlight" ) ) {
                searchInfo.highlight = new ArrayList<>();
                JsonArray ja = jo.get( "highlight" ).getAsJsonArray();
                for ( int i = 0; i < ja.size(); i++ ) {
                    searchInfo.highlight.add( ja.get( i ).getAsString() );
                }
            }
            return searchInfo;
        }
    }
}
