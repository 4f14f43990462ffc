/*
 * Static helpers that reshape search result lists. They remove people from one result who already
 * appear in another, wrap a person as a SearchInfo, collect attached files, and cut a list to its
 * first entries while flagging where it was cut.
 */
package com.galvonex.search.util;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description：搜索结果相关处理
 */

public final class SearchResultUtils {
    /**
     * 合并搜索结果
     *
     * @param result    搜索结果
     * @param addResult 增加搜索结果
     * @return 合并搜索结果
     */
    public static SearchInfoResult mergeResults(SearchInfoResult result, SearchInfoResult addResult) {
        // This only removes entries, and nothing from addResult is appended. If either list is
        // null or empty, the result comes back untouched.
        if (result != null && result.infoList != null && result.infoList.size() != 0) {
            if (addResult != null && addResult.infoList != null && addResult.infoList.size() != 0) {
                for (SearchInfo addInfo : addResult.infoList) {
                    Iterator<SearchInfo> iterator = result.infoList.iterator();
                    while (iterator.hasNext()) {
                        SearchInfo info = iterator.next();
                        // Entries without a person are never removed. For example, result persons
                        // a, b, c with addResult person b leaves a, c.
                        if (addInfo.person != null && info.person != null && TextUtils.equals(addInfo.person.id, info.person.id)) {
                            iterator.remove();
                        }
                    }
                }

                if (result.infoList.size() != 0) {
                    // The last surviving entry takes result.hasMore, which is c in the example
                    // above.
                    result.infoList.get(result.infoList.size() - 1).ifNextUpToLimit = result.hasMore;
                }
            }
        }
        return result;
    }


    /**
     * 创建搜索结果实体
     *
     * @param person 人员信息
     * @param type   搜索类型
     * @return 搜索结果实体
     */
    public static SearchInfo createSearchInfo(PersonDetail person, int type) {
        SearchInfo info = new SearchInfo();
        info.searchType = type;
        info.person = person;
        return info;
    }

    /**
     * 从查询结果中提取文件，配合文件预览
     *
     * @param searchInfoList 查询结果集
     * @return 文件查询结果集
     */
    public static List<KdFileInfo> extractFiles(List<SearchInfo> searchInfoList) {
        List<KdFileInfo> fileInfos = new ArrayList<>();
        // searchInfoList must be non-null, and entries without a kdFile are skipped.
        for (SearchInfo searchInfo : searchInfoList) {
            if (searchInfo.kdFile != null) {
                fileInfos.add(searchInfo.kdFile);
            }
        }

        return fileInfos;
    }

    /**
     * 只查询结果只要前x条
     *
     * @param srcFullList 全部数据
     * @param limit       限制条数
     * @return 查询结果前x条
     */
    public static List<SearchInfo> limitList(List<SearchInfo> srcFullList, int limit) {
        // A null list, a list shorter than limit, and a limit of 0 all return the same list object
        // with no flags set. A list whose size equals limit continues below.
        if (srcFullList == null) return srcFullList;
        if (srcFullList.size() < limit) return srcFullList;
        if (limit == 0) return srcFullList;

        if (TextUtil.hasEnoughItems(srcFullList, limit)) {
            // subList is a view backed by srcFullList, so later changes to either one show in the
            // other. For example, five entries with limit 3 return entries 0 to 2, with entry 2
            // marked ifNextUpToLimit and entry 0 marked showMore.
            List<SearchInfo> partList = srcFullList.subList(0, limit);
            SearchInfo info = srcFullList.get(limit - 1);

            info.ifNextUpToLimit = true;
            srcFullList.get(0).showMore = true;

            partList.set(limit - 1, info);
            return partList;
        } else {
            // This branch returns the same cut without setting either flag.
            return srcFullList.subList(0, limit);
        }
    }
}
