/*
 * Parses one search response into a count, a more-pages flag and SearchInfo rows, using a Gson
 * deserializer that stamps each row with the search type it was built for.
 */
package com.galvonex.search.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchInfoResult {
	public int count;
	public boolean hasMore;
	@SerializedName("list")
	public List<SearchInfo> infoList = new ArrayList<>();
	public boolean hasLoaded = false;

	public static class SearchInfoDeserializer implements JsonDeserializer {
		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			return parseResult(json, typeOfT, context);
		}

		private int searchType;

		/**
		 * The type is fixed per instance, so one deserializer serves one search type.
		 */
		public SearchInfoDeserializer(int searchType) {
			this.searchType = searchType;
		}

		/**
		 * Missing or null count and hasMore keep their defaults of 0 and false; a missing or null
		 * list yields an empty, non-null infoList.
		 */
		public SearchInfoResult parseResult(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			SearchInfoResult result = new SearchInfoResult();
			JsonObject entry = json.getAsJsonObject();
			if (entry.isJsonNull()) {
				return result;
			}
			JsonObject obj = entry.getAsJsonObject();
			if (isValueNotNull(obj, "count")) {
				result.count = obj.get("count").getAsInt();
			}

			if (isValueNotNull(obj, "hasMore")) {
				result.hasMore = obj.get("hasMore").getAsBoolean();
			}

			result.infoList = new ArrayList<>();
			if (!isValueNotNull(obj, "list") || obj.get("list").isJsonNull()) {
				return result;
			}

			JsonArray jsonArray = obj.get("list").getAsJsonArray();
			if (jsonArray.isJsonNull()) {
				return result;
			}
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonElement jsonElement = jsonArray.get(i);
				// Each element goes through Gson's normal SearchInfo mapping, then its searchType
				// is overwritten with the constructor's value, so all rows of one response share
				// one type.
				SearchInfo searchInfo = context.deserialize(jsonElement, SearchInfo.class);
				if (searchInfo != null) {
					searchInfo.searchType = searchType;
					result.infoList.add(searchInfo);
				}
			}

			return result;
		}
	}

	/**
	 * True only when both arguments are non-null and key maps to a present, non-JSON-null value.
	 */
	public static boolean isValueNotNull(JsonObject obj, String key) {
		return key != null && obj != null && !obj.isJsonNull() && obj.has(key) && !obj.get(key).isJsonNull();
	}
}
