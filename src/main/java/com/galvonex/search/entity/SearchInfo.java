/*
 * Represents one row of a mixed search result list, where searchType selects which payload field
 * (person, group, message, file, app, doc or robot) is filled. It also turns server highlight
 * markup into font tags for display, builds a type-prefixed id string for the row, and sorts rows
 * by type code.
 */
package com.galvonex.search.entity;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.YunFileBean;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.room.appcenter.AppEntity;

import java.io.Serializable;
import java.util.List;

public class SearchInfo implements Serializable, Comparable {

	public Group group;
	public PersonDetail person;
	public RecMessageItem message;
	public YunFileBean yunFile;
	public List<SearchMsgInfo> messageList;

	public KdFileInfo kdFile;
	public List<String> highlight;
	public List<String> personIds;
	public int messageNumFound;
	/**
	 * Defaults to contact; SearchInfoResult's deserializer and GroupSearchResult overwrite it
	 * after building the row.
	 */
	public int searchType = SEARCHTYPE_CONTACT;
	public boolean hasMore = true;

	public static final int SEARCHTYPE_RECENT_CONTACT = 110;//最近联系人
	public static final int SEARCHTYPE_CONTACT = 120;//联系人
	public static final int SEARCHTYPE_COOPERATION_PERSON = 130;//协作网成员
	public static final int SEARCHTYPE_EXT_PERSON = 140;//外部联系人
	public static final int SEARCHTYPE_CHAT = 210;//聊天
	public static final int SEARCHTYPE_WEB_GROUP_MSG = 220;
    public static final int SEARCHTYPE_WEB_GROUP_MSG_HIT = 230;
	public static final int SEARCHTYPE_WEB_MSG = 35;
	public static final int SEARCHTYPE_WEB_FILE = 310;
	public static final int SEARCHTYPE_WEB_YUN_FILE = 320;
	public static final int SEARCHTYPE_WEB_KNOWLEDGE_FILE = 330;
	public static final int SEARCHTYPE_PUBLICACCOUNT = 410;
	public static final int SEARCH_TYPE_WEB_APP = 420;
	public static final int SEARCHTYPE_WEB_KNOWLEDGE_DOC = 430;
	public static final int SEARCHTYPE_XT_ROBOT = 440;

	/**
	 * Tags that wrap matched text in highlight strings; getHighLightToShowForHtml swaps them for
	 * font tags.
	 */
	public static final String HIGHLIGHT_PATTERN_LEFT = "<em class=\"highlight\">";
	public static final String HIGHLIGHT_PATTERN_RIGHT = "</em>";
	public static final String BUNDLE_SEARCH_TO_FORWARDING = "bundle_search_to_forwarding";
	public static final int SEARCH_REQUEST_CODE = 1001;

	/**
	 * Reached only through the getters and setters below; getSearchInfoId reads them for the app,
	 * doc and robot types.
	 */
	private AppEntity appEntity;
	private KnowledgeDocBean knowledgeDocBean;
	private RobotSearchBean robotSearchBean;

	public boolean ifNextUpToLimit = false;
	public boolean showMore = false;//是否还有更多搜索结果

	/**
	 * Uses only the first non-null string in the list; returns null for a null or empty list, and
	 * an empty string when every element is null.
	 */
	public static String getHighLightToShowForHtml(List<String> highlight, int color) {

		String turnTo = "";
		if (highlight != null && !highlight.isEmpty()) {
			for (String str : highlight) {
				if (str == null) {
					continue;
				}

				int pos = str.indexOf(HIGHLIGHT_PATTERN_LEFT);
				// Trims long lead-ins: with the tag at index 20, the result is "..." plus the text
				// from index 17, keeping three characters of context before the match.
				if (pos > 10) {
					turnTo = "..." + str.substring(pos - 3);
				} else {
					turnTo = str;
				}
				// replaceAll reads the tags as regex patterns, but they contain no special regex
				// characters, so they match literally; the color int is written in decimal into
				// the attribute.
				turnTo = turnTo.replaceAll(HIGHLIGHT_PATTERN_LEFT, "<font color='" + color + "'>");
				turnTo = turnTo.replaceAll(HIGHLIGHT_PATTERN_RIGHT, "</font>");
				return turnTo;
			}
			// 列表中只有空元素
			return turnTo;
		}
		return null;
	}

	/**
	 * Builds "type;sId=id", e.g. a contact row whose person id is p1 gives "120;sId=p1"; types
	 * with no case, such as SEARCHTYPE_WEB_MSG, and rows whose payload or id is missing give an
	 * empty string.
	 */
	public String getSearchInfoId(String requestId) {

		int type = searchType;
		String infoId = "";
		switch (type) {
			case SEARCHTYPE_RECENT_CONTACT:
			case SEARCHTYPE_CONTACT:
			case SEARCHTYPE_COOPERATION_PERSON:
			case SEARCHTYPE_EXT_PERSON:
				if (person != null) {
					infoId = person.id;
				}
				break;
			case SEARCHTYPE_CHAT:
			case SEARCHTYPE_PUBLICACCOUNT:
				if (group != null) {
					infoId = group.groupId;
				}
				break;
			case SEARCHTYPE_WEB_GROUP_MSG:
			case SEARCHTYPE_WEB_GROUP_MSG_HIT:
				// 群消息统一按群消息类型返回，ID使用传入的requestId
				type = SEARCHTYPE_WEB_GROUP_MSG;
				infoId = requestId;
				break;
			case SEARCHTYPE_WEB_FILE:
				if (message != null) {
					infoId = message.msgId;
				}
				break;
			case SEARCHTYPE_WEB_YUN_FILE:
				if (yunFile != null) {
					infoId = yunFile.getFile_id();
				}
				break;
			case SEARCHTYPE_WEB_KNOWLEDGE_FILE:
				if (kdFile != null) {
					infoId = kdFile.getTpFileId();
				}
				break;
			case SEARCH_TYPE_WEB_APP:
				if (appEntity != null) {
					infoId = appEntity.getAppId();
				}
				break;
			case SEARCHTYPE_WEB_KNOWLEDGE_DOC:
				if (knowledgeDocBean != null) {
					infoId = knowledgeDocBean.id;
				}
				break;
			case SEARCHTYPE_XT_ROBOT:
				if (robotSearchBean != null) {
					infoId = robotSearchBean.robotId;
				}
				break;
		}
		if (!TextUtils.isEmpty(infoId)) {
			return type + ";" + "sId" + "=" + infoId;
		}
		return "";
	}

	/**
	 * Returns the first matched message, or null when messageList is null or empty.
	 */
	public SearchMsgInfo getSearchMsgInfoFound0(){
		if(messageList==null||messageList.isEmpty()){
			return null;
		}
		return messageList.get(0);
	}

    /**
     * Orders by searchType only; rows with equal types compare as equal.
     */
    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a SearchInfo.
        SearchInfo other = (SearchInfo) o;
        return Integer.compare(searchType, other.searchType);
    }

	public AppEntity getAppEntity() {
		return appEntity;
	}

	public void setAppEntity(AppEntity appEntity) {
		this.appEntity = appEntity;
	}


	public KnowledgeDocBean getKnowledgeDocBean() {
		return knowledgeDocBean;
	}

	public void setKnowledgeDocBean(KnowledgeDocBean knowledgeDocBean) {
		this.knowledgeDocBean = knowledgeDocBean;
	}

	public RobotSearchBean getRobotSearchBean() {
		return robotSearchBean;
	}

	public void setRobotSearchBean(RobotSearchBean robotSearchBean) {
		this.robotSearchBean = robotSearchBean;
	}
}
