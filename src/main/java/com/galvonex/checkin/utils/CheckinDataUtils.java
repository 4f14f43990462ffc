/*
 * Turns attendance sign records from the server, the local database and offline storage into
 * DASignFinalData display items, and matches each one to a configured check-in point by point id,
 * point index or time window. It then regroups, sorts and highlights those lists for the check-in
 * screen. Point matching goes through applyPointInfo, findPointById, findPointByTime,
 * fillFromPoint and copyPointFields. List shaping goes through mergeSignRecord, placeSignRecord,
 * groupAndHighlight and addNewSign, which change the records and lists they are given as well as
 * building new lists. Other static helpers read Wi-Fi and GPS state against configured attendance
 * sets, upload a shared photo, open share dialogs and build tip and description text from point
 * times.
 */
package com.galvonex.checkin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;

import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.DAttAidPosition;
import com.galvonex.checkin.data.DAttendNetBean;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.DWifiAttendSetsBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.widget.CheckinHelpPopup;
import com.galvonex.common.util.DateUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class CheckinDataUtils {
    /**
     * 判断两个时间戳是否不在同一天
     * @param newTs 新时间戳
     * @param oldTs 对比时间戳
     */
    public static boolean isDifferentDay(long newTs, long oldTs) {
        // Calls FocusPushUtils.isSameDay on the two instants and negates the result, so true means
        // the timestamps fall on different days as that helper defines them; equal timestamps give
        // false.
        return !FocusPushUtils.isSameDay(new Date(newTs), new Date(oldTs));
    }

    /**
     * True only when newTime is strictly earlier and also on another day, for example a record at
     * 23:50 yesterday compared with now; a later time on another day gives false.
     */
    private static boolean isEarlierOnDifferentDay(long newTime, long oldTime) {
        return isDifferentDay(newTime, oldTime) && newTime < oldTime;
    }

    /**
     * 获取 签到地位置所属gps集合的index
     */
    public static int findGpsSetIndex(double currentLat, double currentLng, List<DGpsAttendSetsBean> gpsAttendSets) {
        // Scans the sets in list order and returns the position of the first whose straight-line
        // AMap distance to the current position is below its offset, so overlapping sets resolve
        // to the earliest one; a null or empty list, or no match, gives -1.
        final LatLng latLngOnline = new LatLng(currentLat, currentLng);
        if (gpsAttendSets != null && gpsAttendSets.size() > 0) {
            int sourceIndex = 0;
            for (DGpsAttendSetsBean gpsSetsBean : gpsAttendSets) {
                final LatLng latLngSet = new LatLng(gpsSetsBean.getLat(), gpsSetsBean.getLng());
                final float distance = AMapUtils.calculateLineDistance(latLngOnline, latLngSet);
                final double offset = gpsSetsBean.getOffset();
                // The comparison is strict and in metres, the unit AMapUtils.calculateLineDistance
                // returns: a position exactly offset metres away counts as outside this set.
                if (distance < offset)
                    return sourceIndex;
                sourceIndex++;
            }
        }
        return -1;
    }

    /**
     * 根据打卡完成后的返回数据和上下班时间段，生成打卡记录展示对象
     */
    public static DASignFinalData buildSignFinalData(final DAttendNetWrapBean wrapBean, int searchStyle, List<PointBean> pointBeanList) {


        final DASignFinalData signFinalData = new DASignFinalData();
        final DAttendNetBean signData = wrapBean.getData();
        // An empty payload still returns a fresh blank DASignFinalData rather than null, so
        // callers can use the result without a null check.
        if (signData == null)
            return signFinalData;
        // Both the formatted time-of-day string and the raw millisecond timestamp are stored;
        // sorting, highlighting and point matching all use the raw value through getlTime.
        signFinalData.setTime(DateUtil.formatDateWith(new Date(signData.getTime()), DateUtil.TIME_ONLY_FORMAT));
        signFinalData.setlTime(signData.getTime());
        signFinalData.setRecordId(signData.getRecordId());
        signFinalData.setFeature(signData.getFeature());
        signFinalData.setFeatureDetail(signData.getFeatureDetail());
        signFinalData.setType(signData.getClockInType());
        signFinalData.setRemoveRecordId(signData.getRemoveRecordId());
        signFinalData.setFaceRecognition(signData.getFaceRecognition());
        final String recordPointId = signData.getPointId();
        final int pointIndex = signData.getPointIndex();
        final String pointType = signData.getPointType();
        // Set before applyPointInfo because for any searchStyle other than 0 or 1 that method
        // changes nothing, so this id is then the only point data the record carries; a matched
        // point overwrites it.
        signFinalData.setPointId(recordPointId);
        applyPointInfo(searchStyle, signFinalData, recordPointId, signData.getTime(), pointIndex, pointType, pointBeanList);
        // Photo ids are copied only when non-empty, so an empty server value leaves the new
        // object's default in place.
        if (!TextUtils.isEmpty(signData.getPhotoIds()))
            signFinalData.setPhotoIds(signData.getPhotoIds());
        return signFinalData;
    }

    /**
     * 根据打卡完成后的返回数据和上下班时间段，生成打卡记录展示对象
     */
    static DASignFinalData buildSignFinalDataFromNet(final DAttendNetWrapBean wrapBean, List<PointBean> pointBeanList, int searchStyle) {
        // Unlike buildSignFinalData there is no check on getData, so the wrapper's payload must be
        // non-null here; the face-recognition flag is not copied, and the parameters take the
        // point list before searchStyle.
        final DASignFinalData signFinalData = new DASignFinalData();
        final DAttendNetBean signData = wrapBean.getData();
        signFinalData.setTime(DateUtil.formatDateWith(new Date(signData.getTime()), DateUtil.TIME_ONLY_FORMAT));
        signFinalData.setRecordId(signData.getRecordId());
        signFinalData.setFeature(signData.getFeature());
        signFinalData.setFeatureDetail(signData.getFeatureDetail());
        signFinalData.setlTime(signData.getTime());
        signFinalData.setType(signData.getClockInType());
        signFinalData.setRemoveRecordId(signData.getRemoveRecordId());
        final String recordPointId = signData.getPointId();
        final int pointIndex = signData.getPointIndex();
        final String pointType = signData.getPointType();
        signFinalData.setPointId(recordPointId);
        applyPointInfo(searchStyle, signFinalData, recordPointId, signData.getTime(), pointIndex, pointType, pointBeanList);
        if (!TextUtils.isEmpty(signData.getPhotoIds()))
            signFinalData.setPhotoIds(signData.getPhotoIds());
        return signFinalData;
    }

    /**
     * Clears the title flag on every record of one point and then sets it on exactly one: the
     * first record for a START point, otherwise the record at pointPairIndex - 1. Callers pass the
     * list size, so for example three records at an END point put the title on index 2; the list
     * must not be empty.
     */
    private static DASignFinalData pickTitleItem(ArrayList<DASignFinalData> pointsDataList, int pointPairIndex, PointBean pointBean) {
        //去除先前的展开头部标记
        for (DASignFinalData data : pointsDataList) {
            data.setPointTitle(false);
        }
        final String pointType = pointBean.getPointType();
        //切换为新的展开头部标记
        final int titlePos;
        if (TextUtils.equals(pointType, "START")) {
            titlePos = 0;
        } else {
            titlePos = pointPairIndex - 1;
        }
        final DASignFinalData result = pointsDataList.get(titlePos);
        result.setPointTitle(true);
        return result;
    }

    /**
     * 将打卡记录的基础类型转换为展示类型
     */
    private static DASignFinalData convertSignData(List<PointBean> pointBeanList, final DASignData signData, int searchStyle) {
        // Copies the stored database fields onto a new display record, then resolves its point
        // through applyPointInfo with the stored id, time, index and type as the fallback values.
        final DASignFinalData signFinalData = new DASignFinalData();
        final int pointIndex = signData.pointIndex;
        final String pointType = signData.pointType;
        final String pointId = signData.pointId;
        signFinalData.setPointId(signData.pointId);
        signFinalData.setlTime(signData.time);
        signFinalData.setTime(DateUtil.formatDateWith(new Date(signData.time), DateUtil.TIME_ONLY_FORMAT));
        signFinalData.setFeature(signData.feature);
        signFinalData.setFeatureDetail(signData.featureDetail);
        signFinalData.setPhotoIds(signData.photoIds);
        signFinalData.setRecordId(signData.recordId);
        signFinalData.setType(signData.clockInType);
        applyPointInfo(searchStyle, signFinalData, pointId, signData.time, pointIndex, pointType, pointBeanList);
        return signFinalData;
    }

    /**
     * 创建一个未打卡的上班或下班点
     */
    private static DASignFinalData createBoundaryItem(boolean reSignForStart, final PointBean pointBean) {
        final DASignFinalData boundary = new DASignFinalData();
        // Type 0 marks a not-yet-signed placeholder; other methods here test for type 0 to drop,
        // replace, skip or fill such items.
        boundary.setType(0);
        // Maximal index and time place the placeholder after every real record when lists are
        // ordered by getlTime, as sortByTimeAsc does.
        boundary.setPointIndex(Integer.MAX_VALUE);
        boundary.setlTime(Long.MAX_VALUE);
        boundary.setPointType(reSignForStart ? "START" : "END");
        boundary.setName(ResourceUtils.getString2(reSignForStart ? R.string.tip_point_on_work : R.string.tip_point_off_work));
        boundary.setComposite(true);
        // A null point leaves the rule and time fields unset, because copyRuleFields ignores null.
        copyRuleFields(boundary, pointBean);
        return boundary;
    }

    /**
     * 移除同一记录后，重新规整在线与离线打卡记录
     *
     * @param resultList    展示给用户点列表
     * @param pointBeanList 原始点列表
     */
    public static List<DASignFinalData> mergeSignRecord(List<DASignFinalData> resultList, DASignFinalData signFinalData, List<PointBean> pointBeanList) {
        // With no record id there is nothing to remove, so the caller's list is returned untouched
        // and no regrouping happens.
        if (null == signFinalData || TextUtils.isEmpty(signFinalData.getRecordId())) {
            return resultList;
        }
        final String recordId = signFinalData.getRecordId();
        // Every entry sharing the id is removed in place through the iterator, so the caller's
        // resultList shrinks as well as the list this method returns.
        final Iterator<DASignFinalData> iterator = resultList.iterator();
        while (iterator.hasNext()) {
            final DASignFinalData temp = iterator.next();
            if (TextUtils.equals(recordId, temp.getRecordId()))
                iterator.remove();
        }

        //统一补充时间数据
        PointBean firstPoint = null;
        boolean hasInnerRest = false;
        // Only the first configured point supplies rule text and times for all rebuilt items, and
        // its type alone decides whether an empty result becomes a single REST placeholder.
        if (!ResourceUtils.isEmpty(pointBeanList)) {
            firstPoint = pointBeanList.get(0);
            hasInnerRest = TextUtils.equals(firstPoint.getPointType(), "REST");
        }

        //按在线、离线分组
        final List<DASignFinalData> result = new ArrayList<>();
        final List<DASignFinalData> onlineList = new ArrayList<>();
        final List<DASignFinalData> offlineList = new ArrayList<>();

        if (!ResourceUtils.isEmpty(resultList)) {
            for (int i = 0; i < resultList.size(); i++) {
                DASignFinalData data = resultList.get(i);
                // Type 0 placeholders are dropped here and rebuilt at the end. A record counts as
                // online only when it is not flagged offline and has a record id; everything else,
                // including an online record without an id, joins the offline group.
                if (data.getType() != 0) {
                    if (!data.isSignOffline() && !TextUtils.isEmpty(data.getRecordId())) {
                        onlineList.add(data);
                    } else {
                        offlineList.add(data);
                    }
                }
            }
        }

        if (!ResourceUtils.isEmpty(onlineList)) {
            // Sorted oldest first so positions can alternate: position 0 passes true to
            // CheckinHelper.fillPointInfo, position 1 false, position 2 true, and so on.
            sortByTimeAsc(onlineList);
            int onlineIndex = 0;
            int onlineSize = onlineList.size();
            for (int i = 0; i < onlineSize; i++) {
                DASignFinalData data = onlineList.get(i);
                data.setComposite(true);
                data.setPointTitle(true);
                CheckinHelper.fillPointInfo(onlineIndex % 2 == 0, data);
                copyRuleFields(data, firstPoint);
                onlineIndex++;

            }
            result.addAll(onlineList);
        }

        if (!ResourceUtils.isEmpty(offlineList)) {
            // Offline records continue the parity where the online ones stopped: with three online
            // records the first offline one has position 3 and passes false. They are marked not
            // updatable and always appended after the online group, even when their times are
            // earlier.
            int beginIndex = result.size();
            sortByTimeAsc(offlineList);
            int offlineIndex = 0;
            int offlineSize = offlineList.size();
            for (int i = 0; i < offlineSize; i++) {
                DASignFinalData data = offlineList.get(i);
                data.setSupportUpdate(false);
                data.setComposite(true);
                data.setPointTitle(true);
                CheckinHelper.fillPointInfo((offlineIndex + beginIndex) % 2 == 0, data);
                copyRuleFields(data, firstPoint);
                result.add(data);
                offlineIndex++;
            }
        }

        // An empty result gets the default points; otherwise only the last record is made
        // updatable, and CheckinHelper.addCompositePoint receives the record count taken before it
        // runs.
        int size = result.size();
        if (size <= 0) {
            //没有数据时填充默认点
            addDefaultPoints(result, firstPoint, hasInnerRest);
        } else {
            // 有数据的情况下，最后一条可更新
            DASignFinalData finalData = result.get(size - 1);
            finalData.setSupportUpdate(true);
            CheckinHelper.addCompositePoint(result, size, firstPoint);
        }
        return result;
    }

    /**
     * 对正常打卡的数据进行规整
     *
     * @param resultList    展示给用户点列表
     * @param pointBeanList 原始点列表
     */
    public static List<DASignFinalData> placeSignRecord(List<DASignFinalData> resultList, String signRecordId, DASignFinalData signFinalData, List<PointBean> pointBeanList) {

        // Only the first configured point supplies rule text and times; a null or empty point list
        // leaves them unset.
        PointBean firstPoint = null;
        if (pointBeanList != null && pointBeanList.size() > 0) {
            firstPoint = pointBeanList.get(0);
        }

        final List<DASignFinalData> result = new ArrayList<>();
        int replaceIndex = -1;
        final int resultCount = resultList.size();
        // Every input record loses supportUpdate, including placeholders that are not copied;
        // replaceIndex keeps the last position in resultList whose id equals signRecordId, and an
        // empty signRecordId never matches, which forces the append branch.
        for (int i = 0; i < resultCount; i++) {
            DASignFinalData data = resultList.get(i);
            data.setSupportUpdate(false);
            if (data.getType() != 0) {
                result.add(data);
            }
            if ((!TextUtils.isEmpty(signRecordId)) && TextUtils.equals(data.getRecordId(), signRecordId)) {
                replaceIndex = i;
            }
        }

        final int count = result.size();
        DASignFinalData boundary;
        // Replacement keeps the list length, so the trailing placeholder follows the count's
        // parity: an even count gives a START placeholder and an odd count an END placeholder.
        if (replaceIndex > -1) { // 替换
            signFinalData.setComposite(true);
            signFinalData.setPointTitle(true);
            // fillBoundaryPoint also makes the placed record updatable and names it by position:
            // index 0 becomes START point 1, index 1 becomes END point 2.
            fillBoundaryPoint(signFinalData, replaceIndex);
            copyRuleFields(signFinalData, firstPoint);
            result.set(replaceIndex, signFinalData);
            boolean reSignForStart = count % 2 == 0;
            boundary = createBoundaryItem(reSignForStart, firstPoint);

        } else { // 加签

            // The new record takes position count: an even count makes it a START and the trailing
            // placeholder the opposite END. For example, with two kept records the new one becomes
            // START point 3, followed by an END placeholder.
            boolean reSignForStart = fillBoundaryPoint(signFinalData, count);
            signFinalData.setComposite(true);
            signFinalData.setPointTitle(true);
            copyRuleFields(signFinalData, firstPoint);
            result.add(signFinalData);
            boundary = createBoundaryItem(!reSignForStart, firstPoint);
        }
        // Exactly one open placeholder is appended on both branches, so the result always ends
        // with a type 0 boundary item.
        result.add(boundary);

        return result;
    }

    /**
     * 按点归类打卡记录，排序后高亮最新的打卡记录
     *
     * @param resultList    当前打卡记录列表
     * @param pointBeanList 打卡点列表(配置的打卡点)
     */
    public static List<DASignFinalData> groupAndHighlight(List<DASignFinalData> resultList, List<PointBean> pointBeanList, SparseBooleanArray showAllPointSignRecord, boolean cacheData, boolean applyFilter) {
        //按点归类
        final List<DASignFinalData> result = new ArrayList<>();
        // Buckets are keyed by each configured point's index, and SparseArray keeps keys sorted
        // even when append gets them out of order, so buckets are visited in ascending point
        // index. Every record's pointIndex must be a configured index, because get returns null
        // for any other key.
        final SparseArray<ArrayList<DASignFinalData>> pointDataListSparse = new SparseArray<>();
        for (int i = 0; i < pointBeanList.size(); i++) {
            pointDataListSparse.append(pointBeanList.get(i).getPointIndex(), new ArrayList<DASignFinalData>());
        }
        for (int i = 0; i < resultList.size(); i++) {
            DASignFinalData signFinalData = resultList.get(i);
            pointDataListSparse.get(signFinalData.getPointIndex()).add(signFinalData);
        }

        final int count = pointDataListSparse.size();
        for (int i = 0; i < count; i++) {
            final int pointIndex = pointDataListSparse.keyAt(i);
            final ArrayList<DASignFinalData> pointDataList = pointDataListSparse.get(pointIndex);
            final int recordSize = pointDataList.size();
            // A point with a single record shows it as title and highlight only when it is a real
            // sign rather than a type 0 placeholder, and such a point never offers expansion.
            if (recordSize == 1) {
                final DASignFinalData signFinalData = pointDataList.get(0);
                signFinalData.setHighLight(signFinalData.getType() != 0);
                signFinalData.setPointTitle(signFinalData.getType() != 0);
                signFinalData.setCanExpand(false);
            } else if (recordSize > 1) {
                //是否特别展示所有记录
                if (showAllPointSignRecord.get(pointIndex)) {
                    PointBean pointBean = findPointByIndex(pointIndex, pointBeanList);
                    if (pointBean != null) {
                        pickTitleItem(pointDataList, recordSize, pointBean);
                    }
                    for (DASignFinalData signFinalData : pointDataList) {
                        signFinalData.setCanExpand(false);
                    }

                } else {
                    // Otherwise the point collapses to its title record, which becomes expandable;
                    // if no configured point has this index, all its records stay listed
                    // unchanged.
                    PointBean pointBean = findPointByIndex(pointIndex, pointBeanList);
                    if (pointBean != null) {
                        DASignFinalData titleItem = pickTitleItem(pointDataList, recordSize, pointBean);
                        titleItem.setPointTitle(true);
                        titleItem.setCanExpand(true);
                        pointDataList.clear();
                        pointDataList.add(titleItem);
                    }
                }

            }
            if (pointDataList.size() > 0) {
                result.addAll(pointDataList);
            }
        }

        //高亮最近一条打卡记录
        long maxTime = 0;
        int lastHighLight = -1;
        int maxPointIndex = -1;
        final int nonHighLightCount = result.size();
        // With applyFilter set, the real record with the largest positive time keeps the highlight
        // and ties go to the later position because of >=; every other record loses the flag.
        // Without applyFilter, every highlight set above is cleared here.
        for (int i = 0; i < nonHighLightCount; i++) {
            DASignFinalData previous = result.get(i);
            if (applyFilter && previous.getType() != 0 && previous.getlTime() > 0 && previous.getlTime() >= maxTime) {
                maxTime = previous.getlTime();
                if (lastHighLight != -1) {
                    result.get(lastHighLight).setHighLight(false);
                }
                previous.setHighLight(true);
                lastHighLight = i;
            } else {
                previous.setHighLight(false);
            }
            // Tracks the largest point index among real records, leaving out placeholders (type 0)
            // and the operation item (type 8); it stays -1 when no real record exists.
            if (previous.getPointIndex() >= maxPointIndex && previous.getType() != 8 && previous.getType() != 0) {
                maxPointIndex = previous.getPointIndex();
            }
        }
        //已打卡的最大点在点列表中的位置
        final int maxIndex = indexOfPointIndex(maxPointIndex, pointBeanList);

        //先排序
        if (!isEmptyCollection(result))
            Collections.sort(result);
        // The filtered view applies only to live data, when the latest signed point is first,
        // second or absent, and when at least three points exist (four when maxIndex is 1).
        // Example: four points with the second one signed gives maxIndex 1, and points 0 to 2 are
        // kept.
        if (!cacheData && maxIndex < 2 && pointBeanList.size() > maxIndex + 2 && pointBeanList.size() > 2 && !isEmptyCollection(result)) {
            return filterSignsByPoints(result, pointBeanList, maxIndex);
        } else {
            // In the unfiltered view the last type 8 operation item, if any, is removed, so the
            // full list shows no operation item.
            int operIndex = findSpecialItemIndex(result);
            if (operIndex != -1) {
                result.remove(operIndex);
            }
            return result;
        }
    }

    /**
     * 插入打卡
     *
     * @param resultList    当前结果
     * @param pointBeanList 点集合
     * @param signData      新插入的签到
     * @return 进行排序规整的列表
     */
    public static List<DASignFinalData> addNewSign(List<DASignFinalData> resultList, List<PointBean> pointBeanList, DASignFinalData signData, SparseBooleanArray showAllPointSignRecord, boolean applyFilter) {
        // Flags the record as an earlier day's sign when its time is before the server clock and
        // on a different day.
        boolean isYesterday = isSignEarlierThan(signData, NetworkConfig.getInstance().getServerTime());
        signData.setYesterdaySign(isYesterday);
        // Forces the signed point to show all its records in the regrouping below; the array
        // belongs to the caller and keeps this entry for later calls.
        showAllPointSignRecord.append(signData.getPointIndex(), true);
        // The new sign fills the first type 0 placeholder whose point id or point index matches,
        // in place; only when none matches is it appended.
        final boolean merged = mergeIntoExisting(resultList, signData);
        if (!merged) {
            resultList.add(signData);
        }
        // The caller's applyFilter is passed as groupAndHighlight's cacheData argument and true as
        // its applyFilter, so highlighting always runs and a true flag here skips the point
        // filter.
        return groupAndHighlight(resultList, pointBeanList, showAllPointSignRecord, applyFilter, true);
    }

    /**
     * 将点的信息应用到打卡记录上
     *
     * @param searchStyle       0 按点列表查找，1 直接使用记录中的点信息
     * @param signFinalData     结果数据
     * @param pointId           记录对应点PointId
     * @param time              记录时间戳
     * @param pointIndex        记录点的index
     * @param pointType         记录点的类型 start end
     * @param listNetworkRegion 上下班(打卡)点列表
     */
    static void applyPointInfo(int searchStyle, DASignFinalData signFinalData, String pointId, long time, int pointIndex, String pointType, List<PointBean> listNetworkRegion) {
        PointBean pointBeanTemp;
        // Style 0 resolves the point by id and then by time window; findPointByTime returns the
        // last point when no window matches, so falling through to style 1 happens only for a null
        // or empty point list. Any other style leaves the record unchanged.
        switch (searchStyle) {
            case 0:
                pointBeanTemp = null;
                if (!TextUtils.isEmpty(pointId)) {
                    pointBeanTemp = findPointById(pointId, listNetworkRegion);
                }
                // findPointByTime sorts listNetworkRegion in place, so the caller's point list may
                // be reordered by this lookup.
                pointBeanTemp = pointBeanTemp != null ? pointBeanTemp : findPointByTime(listNetworkRegion, time);
                if (pointBeanTemp != null) {
                    fillFromPoint(pointBeanTemp, signFinalData);
                    break;
                }
                // 找不到点时使用记录中的点信息
            case 1:
                signFinalData.setPointId(pointId);
                signFinalData.setPointIndex(pointIndex);
                signFinalData.setPointType(pointType);
                break;
        }
    }

    /**
     * 分享打卡记录，离线记录或无法分享时弹出提示
     */
    public static void shareSignRecord(Activity activity, final DASignFinalData shareSignData, final String attendanceShareUrl) {
        // Sharing is offered only for records that are not offline and carry no token; within this
        // code only buildOfflineSignList sets a token, so records it builds always get the notice
        // dialog instead.
        if (shareSignData != null && !shareSignData.isSignOffline() && TextUtils.isEmpty(shareSignData.getToken())) {
            final ShareOtherDialog dialog = new ShareOtherDialog(activity);

            dialog.setTitleText(ResourceUtils.getString2(R.string.ext_177));
            final String time = DateUtil.formatDateWith(new Date(shareSignData.getlTime()), DateUtil.TIME_ONLY_FORMAT);
            final ShareData shareData = new ShareData();
            // The thumbnail is decoded from a bundled drawable and converted to bytes for the
            // share payload.
            final Bitmap thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_img_qiandao_normal);

            shareData.thumbData = ResourceUtils.BitmapUtils.bitmapToBytes(thumbBmp);
            String shareMsgTitle;
            // Type codes pick the title: 1 and 3 use the sign-in text, 2 and 4 the sign-out text,
            // 5 and 6 the photo text and any other type a generic text; each is formatted with the
            // current user's name.
            switch (shareSignData.getType()) {
                case 1:
                case 3:
                    shareMsgTitle = String.format(ResourceUtils.getString2(R.string.daily_attend_msg_sign_in), Me.get().name);
                    break;
                case 2:
                case 4:
                    shareMsgTitle = String.format(ResourceUtils.getString2(R.string.daily_attend_msg_sign_out), Me.get().name);
                    break;
                case 5:
                case 6:
                    shareMsgTitle = String.format(ResourceUtils.getString2(R.string.daily_attend_msg_sign_photo), Me.get().name);
                    break;
                default:
                    shareMsgTitle = String.format(ResourceUtils.getString2(R.string.ext_178), Me.get().name);

            }
            shareData.shareMsgTitle = shareMsgTitle;
            String locationName = shareSignData.getFeature();
            // Location names over 24 characters are cut to their first 24 plus "...", so a
            // 30-character address loses 6 characters; a non-empty remark is then merged in
            // through a second format string.
            int maxLength = 24;
            if (!TextUtils.isEmpty(locationName) && locationName.length() > maxLength) {
                locationName = locationName.substring(0, maxLength) + "...";
            }
            String remarkData = shareSignData.getRemark();
            locationName = TextUtils.isEmpty(remarkData) ? locationName : String.format(ResourceUtils.getString2(R.string.tv_share_position_content_remarks), locationName, remarkData);
            shareData.shareContent = String.format(ResourceUtils.getString2(R.string.ext_297), time, locationName);
            shareData.shareTitle = shareData.shareMsgTitle;
            shareData.shareType = ShareData.SHARE_TYPE_WEBPAGE;
            shareData.shareStatisticsTraceTag = "signrecordshare";
            shareData.isShareToFriendCircle = true;

            shareData.shareUrl = attendanceShareUrl;
            shareData.shareAppName = ResourceUtils.getString2(R.string.ext_180);
            shareData.shareCustomStyle = 1;
            // Only the in-app message target stays visible; the QQ, Weibo, SMS and WeChat targets
            // are hidden.
            dialog.setHideQq(true);
            dialog.setHideWeibo(true);
            dialog.setHideSms(true);
            dialog.setHideWechat(true);
            dialog.setHideMsg(false);
            dialog.show(shareData);
        } else {
            // The notice is skipped when DialogUtils reports the activity as unable to host a
            // dialog.
            if (DialogUtils.isActivityInvalid(activity)) {
                return;
            }
            DialogUtils.showConfirmDialog(activity, "", ResourceUtils.getString2(R.string.ext_176), ResourceUtils.getString2(R.string.i_know_im), null);
        }
    }

    public static void showHintPopup(Context context, View v, String content) {
        // A new CheckinHelpPopup is created on every call and anchored to v.
        new CheckinHelpPopup(context, content).show(v);
    }

    /**
     * Reports the outcome of uploadShareFile: onUploaded gets the first returned file id, and
     * onUploadFailed covers both an empty result and a network failure.
     */
    public interface ShareUploadCallback {
        void onUploaded(String photoId);

        void onUploadFailed();
    }

    /**
     * Uploads one local file to the attendance upload host that MixcloudManager picks for the
     * mixed or non-mixed setup, and reports through the callback; a null callback is accepted and
     * simply not called.
     */
    public static void uploadShareFile(final String path, String bizType, final ShareUploadCallback callback) {
        final ArrayList<String> sharePic = new ArrayList<>();
        sharePic.add(path);
        final String uploadServer = MixcloudManager
                .getInstance()
                .getUploadHost(AppConfig.isMixed(), "attendance");

        final SendShareLocalFileRequest sendShareLocalFileRequest = new SendShareLocalFileRequest(new Response.ResponseCallback() {
            protected void handleFiles(List<KdFileInfo> files) {
                // Only the first file's id is reported even when several come back; a null or
                // empty list counts as a failure.
                if (files != null && files.size() > 0) {
                    if (callback != null) {
                        callback.onUploaded(files.get(0).getFileId());
                    }
                } else if (callback != null) {
                    callback.onUploadFailed();
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                if (callback != null) {
                    callback.onUploadFailed();
                }
            }

            @Override
            protected void onSuccess(Object result) {
                // The success payload is expected to be a list of KdFileInfo and is cast to that
                // type before handling.
                handleFiles((List<KdFileInfo>) result);
            }
        }, uploadServer);
        sendShareLocalFileRequest.setFilePaths(sharePic);
        sendShareLocalFileRequest.setTag(sendShareLocalFileRequest.toString());
        sendShareLocalFileRequest.setBizType(bizType);
        NetworkManager.getInstance().enqueue(sendShareLocalFileRequest);
    }

    /**
     * 给 DASignFinalData 填充配置的点数据，如 REST, START, END
     *
     * @param newPointList
     * @param signFinalData
     */
    private static void fillPointInfo(List<PointBean> newPointList, DASignFinalData signFinalData) {
        // Only records without a point id are filled, and a null or empty point list does nothing.
        // With one configured point that point is used; with several, the point whose window holds
        // the record time, otherwise the last point after findPointByTime sorts the list.
        if (newPointList != null && newPointList.size() > 0) {
            final int pointSize = newPointList.size();
            if (pointSize == 1) {
                final PointBean point = newPointList.get(0);
                if (TextUtils.isEmpty(signFinalData.getPointId()))
                    copyPointFields(signFinalData, point);
                return;
            }

            if (TextUtils.isEmpty(signFinalData.getPointId())) {
                PointBean temp = findPointByTime(newPointList, signFinalData.getlTime());
                copyPointFields(signFinalData, temp == null ? newPointList.get(pointSize - 1) : temp);
            }
        }
    }

    /**
     * 从点中拷贝点信息到记录中
     */
    private static void copyPointFields(DASignFinalData signFinalData, PointBean pointBean) {
        // Copies identity, times, descriptions and name, the same fields as fillFromPoint;
        // pointBean must be non-null.
        signFinalData.setPointType(pointBean.getPointType());
        signFinalData.setPointId(pointBean.getPointId());
        signFinalData.setPointIndex(pointBean.getPointIndex());
        signFinalData.setStartTime(pointBean.getStartTime());
        signFinalData.setEndTime(pointBean.getEndTime());
        signFinalData.setMiddleTime(pointBean.getMiddleTime());
        signFinalData.setPointDesc(pointBean.getPointDesc());
        signFinalData.setRuleDesc(pointBean.getRuleDesc());
        signFinalData.setName(pointBean.getPointName());
    }

    public static void addDefaultPoints(List<DASignFinalData> resultList, PointBean firstPoint, boolean hasRest) {
        // 没有数据时填充默认点：休息点，或上班、下班两个点
        DASignFinalData defaultFinalData = new DASignFinalData();
        defaultFinalData.setType(0);
        defaultFinalData.setPointType(hasRest ? "REST" : "START");
        defaultFinalData.setPointIndex(1);
        defaultFinalData.setName(ResourceUtils.getString2(hasRest ? R.string.tip_point_rest : R.string.tip_point_on_work));
        defaultFinalData.setlTime(0L);
        defaultFinalData.setComposite(true);
        copyRuleFields(defaultFinalData, firstPoint);
        resultList.add(defaultFinalData);

        if (!hasRest) {
            DASignFinalData defaultFinalData2 = new DASignFinalData();
            defaultFinalData2.setType(0);
            defaultFinalData2.setPointType("END");
            defaultFinalData2.setPointIndex(2);
            defaultFinalData2.setName(ResourceUtils.getString2(R.string.tip_point_off_work));
            defaultFinalData2.setlTime(Long.MAX_VALUE);
            defaultFinalData2.setComposite(true);
            copyRuleFields(defaultFinalData2, firstPoint);
            resultList.add(defaultFinalData2);
        }

    }

    public static boolean isWithinDistance(LatLng latLng1, LatLng latLng2, double distance) {
        // A null position on either side counts as not within range; otherwise true only for a
        // straight-line distance in metres strictly below the limit.
        if (null == latLng1 || null == latLng2)
            return false;
        final float tempDistance = AMapUtils.calculateLineDistance(latLng1, latLng2);
        return tempDistance < distance;
    }

    /**
     * 打卡时间是否早于给定时间且不在同一天
     */
    public static boolean isSignEarlierThan(DASignFinalData signData, long givenTime) {
        // Compares the record's raw timestamp; see isEarlierOnDifferentDay for the rule applied.
        long oldSignTime = signData.getlTime();
        final boolean result = isEarlierOnDifferentDay(oldSignTime, givenTime);
        return result;
    }

    /**
     * 打卡记录的点信息是否需要填充
     */
    public static boolean needsPointFill(DASignFinalData signFinalData, List<PointBean> pointBeanList) {
        // Fills the record's point fields first, from the time window when it has no id or from
        // the point with the same id, and then reports whether the id or the name is still empty.
        // A record whose id matches no point keeps its id, so only its name decides.
        if (TextUtils.isEmpty(signFinalData.getPointId())) {
            fillPointInfo(pointBeanList, signFinalData);
        } else {
            final PointBean tempPointBean = findPointById(signFinalData.getPointId(), pointBeanList);
            if (tempPointBean != null) {
                copyPointFields(signFinalData, tempPointBean);
            }
        }
        final boolean result = TextUtils.isEmpty(signFinalData.getPointId()) || TextUtils.isEmpty(signFinalData.getName());
        return result;
    }


    public static boolean isNetworkConnected() {
        return NetworkUtils.isConnected();
    }

    /**
     * 获取当前wifi信息
     */
    public static WifiInfo getCurrentWifiInfo() {
        // Returns connection info only when Wi-Fi is enabled and the active network is of type
        // Wi-Fi; a missing system service, disabled Wi-Fi or any other active network type gives
        // null.
        final Context context = MelvenixApplication.getContext().getApplicationContext();
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        final ConnectivityManager connectivityManager =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) {
            return null;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || ConnectivityManager.TYPE_WIFI != networkInfo.getType()) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo;
    }

    /**
     * 获取当前的bSSID
     */
    public static String getCurrentBssid() {
        // Null when not on Wi-Fi, an empty string when the BSSID is withheld, otherwise the padded
        // form built by formatBssid.
        return formatBssid(getCurrentWifiInfo());
    }

    /**
     * 当前的打卡，是否需要人脸识别
     */
    public static boolean isFaceRecognitionEnabled() {
        // True only when the team preference equals 1; any other value, including 0, disables it.
        return TeamPrefs.getAttendanceNew() == 1;
    }

    /**
     * 是否需要拍照
     */
    public static boolean isPhotoRequired() {
        // True only when TeamPrefs.getEnableDelSignRecord returns 1.
        return TeamPrefs.getEnableDelSignRecord() == 1;
    }

    public static String getPlaceholderImagePath() {

        // The bundled raw placeholder image is copied into the image directory on first use and
        // reused afterwards; existence is the only check, so an existing file is never rewritten.
        final File imageFile = new File(PathUtils.getImageDir(), "default_place_holder.jpg");
        if (!imageFile.exists()) {
            final Resources resources = MelvenixApplication.getContext().getResources();
            final InputStream is = resources.openRawResource(R.raw.one_place_holder);
            try {
                // A failed copy is only logged, and the path is returned whether or not the file
                // now exists.
                FileUtils.copyInputStreamToFile(is, imageFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final String result = imageFile.getAbsolutePath();
        return result;

    }

    /**
     * A sign the server asks to retry (the network dropped): the screen keeps its photos and the
     * user is told to submit again.
     */
    public static void resetSignData(Activity activity) {
        ToastUtils2.showToast(activity, R.string.mobilesign_hasnot_network);
    }

    public static void showUnauthorizedDialog(Activity activity) {
        // The same message text is shown in the dialog and passed to kickOutBadToken when the user
        // confirms; the kick uses the application context, not the activity.
        final String tipContent = ResourceUtils.getString2(R.string.checkin_failed_by_user_unauth);
        DialogUtils.showConfirmDialog(activity, "",
                tipContent,
                ResourceUtils.getString2(R.string.gesture_password_13),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        ActivityIntentTools.kickOutBadToken(MelvenixApplication.getContext(), tipContent, false);
                    }
                });
    }

    public static String getFeatureByLocation(double currentLat, double currentLng,
                                              List<DGpsAttendSetsBean> gpsAttendSets) {
        // Same matching as findGpsSetIndex, first set in list order within its offset, but returns
        // that set's feature text; no list or no match gives an empty string.
        if (!ResourceUtils.isEmpty(gpsAttendSets)) {
            final LatLng latLngOnline = new LatLng(currentLat, currentLng);
            for (DGpsAttendSetsBean gpsSetsBean : gpsAttendSets) {
                final LatLng latLngSet = new LatLng(gpsSetsBean.getLat(), gpsSetsBean.getLng());
                final float distance = AMapUtils.calculateLineDistance(latLngOnline, latLngSet);
                final double offset = gpsSetsBean.getOffset();
                if (distance < offset) {
                    return gpsSetsBean.getFeature();
                }
            }
        }
        return "";
    }

    /**
     * 获取wifi名称
     *
     * @param wifiInfo
     * @return
     */
    public static String getSsidName(WifiInfo wifiInfo) {
        // Android reports SSIDs wrapped in double quotes, and every quote character is removed
        // here; null info or an empty SSID gives null.
        String ssidName = null;
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)) {
                ssidName = ssid.replace("\"", "");
            }
        }
        return ssidName;
    }

    /**
     * 添加打卡记录后按时间倒序重新规整
     *
     * @param resultList
     * @param data
     * @return
     */
    public static List<DASignFinalData> addSignRecord(List<DASignFinalData> resultList, DASignFinalData data) {
        // A lone type 0 placeholder is replaced by the new record, which is highlighted and marked
        // no-work. Otherwise the record is appended and the whole list re-sorted newest first,
        // which also rewrites every record as a no-work REST item.
        if (resultList.size() == 1 && resultList.get(0).getType() == 0) {
            data.setNoWork(true);
            data.setHighLight(true);
            resultList.set(0, data);
        } else {
            resultList.add(data);
            sortByTimeDesc(resultList);
        }
        return resultList;
    }

    /**
     * 复制点的规则和时间信息到signData中
     *
     * @param data
     * @param addSignPointBean
     */
    public static void copyRuleFields(DASignFinalData data, PointBean addSignPointBean) {
        // A null point is ignored; unlike copyPointFields, the point id, index, type and name are
        // left untouched.
        if (null != addSignPointBean) {
            data.setRuleDesc(addSignPointBean.getRuleDesc());
            data.setPointDesc(addSignPointBean.getPointDesc());
            data.setStartTime(addSignPointBean.getStartTime());
            data.setMiddleTime(addSignPointBean.getMiddleTime());
            data.setEndTime(addSignPointBean.getEndTime());
        }
    }

    /**
     * 根据时间查找当前点，找不到时取最后一个点
     *
     * @param pointBeans
     * @return
     */
    private static PointBean findPointByTime(List<PointBean> pointBeans, long time) {
        // Sorts the given list in place by PointBean's natural order, then returns the first point
        // whose start-to-end window contains time, with both bounds inclusive. With no match it
        // returns the last point after sorting, and null only for a null or empty list.
        PointBean pointBeanRet = null;
        if (pointBeans != null && pointBeans.size() > 0) {
            Collections.sort(pointBeans);
            for (int i = 0; i < pointBeans.size(); i++) {
                PointBean pointBeanTemp = pointBeans.get(i);
                //时间格式为 年-月-日 时:分:秒
                String startTime = pointBeanTemp.getStartTime();
                String endTime = pointBeanTemp.getEndTime();
                // Empty or unparsable times become -1: a missing start lets any positive time pass
                // the lower bound, while a missing end can never be reached by a positive time, so
                // that point only matches as the fallback.
                long lStartTime = parseTimeMillis(startTime);
                long lEndTime = parseTimeMillis(endTime);
                if (time >= lStartTime && time <= lEndTime) {
                    pointBeanRet = pointBeanTemp;
                    break;
                }
            }
            pointBeanRet = pointBeanRet == null ? pointBeans.get(pointBeans.size() - 1) : pointBeanRet;
        }
        return pointBeanRet;
    }

    /**
     * 格式化bssid,每段不足两位的都要补零
     *
     * @param wifiInfo
     * @return
     */
    public static String formatBssid(WifiInfo wifiInfo) {
        // Null info gives null; an empty BSSID or the fixed placeholder address Android returns
        // when it withholds the real BSSID gives an empty string.
        String mac = null;
        if (wifiInfo != null) {
            mac = wifiInfo.getBSSID();
            if (!TextUtils.isEmpty(mac) && !TextUtils.equals(mac, "02:00:00:00:00:00")) {
                String[] macStrings = mac.split(":");
                StringBuilder sb = new StringBuilder();
                if (macStrings.length > 0) {
                    final int length = macStrings.length;
                    for (int i = 0; i < length; i++) {
                        // Parts shorter than two characters get one leading zero, so "a:1b:3"
                        // becomes "0a:1b:03", and an empty part becomes "0".
                        if (macStrings[i].length() < 2) {
                            macStrings[i] = "0" + macStrings[i];
                        }
                        sb.append(macStrings[i]);
                        if (i != (length - 1)) {
                            sb.append(":");
                        }
                    }
                }
                mac = sb.toString();
            } else {
                mac = "";
            }
        }
        return mac;
    }

    /**
     * 尝试与已有数据合并
     *
     * @param resultList
     * @param data
     * @return
     */
    private static boolean mergeIntoExisting(List<DASignFinalData> resultList, DASignFinalData data) {
        // Only type 0 placeholders can absorb the sign, and the first one in list order that
        // matches by point id or by point index wins; two null point ids count as equal under
        // TextUtils.equals.
        for (DASignFinalData originRecord : resultList) {
            if (originRecord.getType() == 0 && TextUtils.equals(data.getPointId(), originRecord.getPointId())) {
                originRecord.copySignData(data);
                return true;
            } else if (originRecord.getType() == 0 && data.getPointIndex() == originRecord.getPointIndex()) {
                originRecord.copySignData(data);
                return true;
            }
        }
        return false;
    }

    public static String getWifiNameForBssid(List<DWifiAttendSetsBean> wifiAttendSetsBeen) {
        // The current BSSID is compared exactly with each configured BSSID, so configured values
        // must use the same two-digit padded form; the first match's SSID is returned, otherwise
        // an empty string.
        final String currentBssid = getCurrentBssid();
        if (!TextUtils.isEmpty(currentBssid) && !ResourceUtils.isEmpty(wifiAttendSetsBeen)) {
            for (DWifiAttendSetsBean wifiAttendSetsBean : wifiAttendSetsBeen) {
                if (TextUtils.equals(wifiAttendSetsBean.getBssid(), currentBssid)) {
                    return wifiAttendSetsBean.getSsid();
                }
            }
        }
        return "";
    }

    /**
     * 返回带操作的那个位置索引，可能为 -1
     */
    private static int findSpecialItemIndex(List<DASignFinalData> resultList) {
        // Scans the whole list and keeps the last type 8 position, so with several operation items
        // only the last one is found.
        int operIndex = -1;
        if (!isEmptyCollection(resultList)) {
            for (int i = 0; i < resultList.size(); i++) {
                DASignFinalData signFinalData = resultList.get(i);
                if (signFinalData.getType() == 8) {
                    operIndex = i;
                }
            }
        }
        return operIndex;
    }


    /**
     * Sorts in place by raw timestamp, oldest first; placeholders at time 0 come first and those
     * at Long.MAX_VALUE last.
     */
    public static void sortByTimeAsc(List<DASignFinalData> resultList) {
        if (!isEmptyCollection(resultList)) {
            Collections.sort(resultList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    DASignFinalData preSignData = (DASignFinalData) lhs;
                    DASignFinalData nextSignData = (DASignFinalData) rhs;
                    return Long.valueOf(preSignData.getlTime()).compareTo(Long.valueOf(nextSignData.getlTime()));
                }
            });
        }
    }

    public static List<DASignFinalData> sortByTimeDesc(List<DASignFinalData> resultList) {
        // Sorts in place newest first, then rewrites every record as a no-work REST item and
        // highlights only the first, and only when it is a real sign rather than a type 0
        // placeholder.
        final int ordinalCount = resultList.size();
        //先排序
        if (!isEmptyCollection(resultList)) {
            Collections.sort(resultList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {

                    DASignFinalData preSignData = (DASignFinalData) o1;
                    DASignFinalData nextSignData = (DASignFinalData) o2;

                    return Long.valueOf(nextSignData.getlTime()).compareTo(Long.valueOf(preSignData.getlTime()));
                }
            });
            for (int i = 0; i < ordinalCount; i++) {
                DASignFinalData ordinalSign = resultList.get(i);
                ordinalSign.setNoWork(true);
                ordinalSign.setPointType("REST");
                ordinalSign.setHighLight(i == 0 && ordinalSign.getType() != 0);
            }
        }
        return resultList;
    }

    static ArrayList<BMediaFile> toPictureFiles(List<StatusAttachment> signPhotoList) {
        // Builds one PictureFile per attachment from its thumb URL, original URL and content type,
        // with the current account's open token set as its headers; null or empty input gives an
        // empty list.
        ArrayList<BMediaFile> temp = new ArrayList<>();
        if (!ResourceUtils.isEmpty(signPhotoList)) {
            PictureFile pictureFile;
            for (int i = 0; i < signPhotoList.size(); i++) {
                pictureFile = new PictureFile();
                StatusAttachment mediaFile = signPhotoList.get(i);
                pictureFile.setImgThumbUrl(mediaFile.getThumbUrl());
                pictureFile.setPath(mediaFile.getOriginalUrl());
                pictureFile.setMime(mediaFile.mContentType);
                pictureFile.setHeaders(EmpAccountManager.getInstance().getOpenToken());
                temp.add(pictureFile);
            }
        }
        return temp;
    }

    private static List<DASignFinalData> filterSignsByPoints(List<DASignFinalData> resultList, List<PointBean> pointBeanList, int maxIndex) {
        // Keeps records whose point id is among the collected ids, in the already sorted order;
        // placeholders without a matching id are dropped. A type 8 operation item is appended only
        // when the input had none, and an existing one survives only if its point id is collected.
        List<DASignFinalData> reset = new ArrayList<>();
        List<String> filteredPointIds = collectPointIds(pointBeanList, maxIndex);
        int operPos = -1;
        for (int i = 0; i < resultList.size(); i++) {
            DASignFinalData optionSign = resultList.get(i);
            if (optionSign.getType() == 8) {
                operPos = i;
            }
            if (filteredPointIds.contains(optionSign.getPointId())) {
                reset.add(resultList.get(i));
            }
        }

        if (operPos == -1) {
            //补充操作项
            DASignFinalData operate = new DASignFinalData();
            operate.setType(8);
            reset.add(operate);
        }
        return reset;
    }

    /**
     * 按记录位置设置上班或下班点信息
     *
     * @param addSignData
     * @param size        当前总共的打卡记录条数
     * @return 是否为上班点
     */
    private static boolean fillBoundaryPoint(DASignFinalData addSignData, int size) {
        // 偶数位置为上班，奇数位置为下班
        boolean reSignForStart = size % 2 == 0;
        //点索引从1开始计数
        addSignData.setPointIndex(size + 1);
        // The START decision is returned so that callers can build the opposite placeholder after
        // this record.
        addSignData.setPointType(reSignForStart ? "START" : "END");
        addSignData.setName(ResourceUtils.getString2(reSignForStart ? R.string.tip_point_on_work : R.string.tip_point_off_work));
        addSignData.setSupportUpdate(true);
        return reSignForStart;
    }

    private static boolean isNextDay(long timestamp) {
        // formatPointTime uses this to add the next-day prefix to a point time.
        return FocusPushUtils.isTomorrow(timestamp);
    }

    private static boolean isCrossDay(long timestamp) {
        // formatPointTime uses this to add its other day prefix to a point time.
        return FocusPushUtils.isYesterday(timestamp);
    }

    /**
     * 将打卡记录的基础类型集合转换为展示类型集合
     */
    public static List<DASignFinalData> convertSignDataList(List<PointBean> networkRegionList, List<DASignData> list, int searchStyle) {
        // Converts each stored record in order with the same point list and style; null or empty
        // input gives an empty list, never null.
        final List<DASignFinalData> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final DASignData signData = list.get(i);
                final DASignFinalData temp = convertSignData(networkRegionList, signData, searchStyle);
                result.add(temp);
            }
        }
        return result;
    }

    public static boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.size() <= 0;
    }

    private static List<String> collectPointIds(List<PointBean> pointBeanList, int maxIndex) {
        // Needs at least two configured points, three when maxIndex is 1; the size checks in
        // groupAndHighlight ensure this before filterSignsByPoints runs.
        List<String> ids = new ArrayList<>();
        ids.add(pointBeanList.get(0).getPointId());
        ids.add(pointBeanList.get(1).getPointId());
        if (maxIndex == 1) {
            ids.add(pointBeanList.get(2).getPointId());
        }
        return ids;
    }

    /**
     * 获得TipsText内容
     */
    public static String getSignTipText(DASignFinalData signData) {
        // Priority order: explicit rule text, then null for composite items, then a tip built from
        // the three point times and the name without its bracket suffix. START and END use
        // different seven-argument templates; any other type, or any missing time or name, falls
        // back to the plain name.
        if (signData != null) {
            if (signData.getRuleDesc() != null) {
                return signData.getRuleDesc();
            }
            if (signData.isComposite()) {
                return null;
            }
            final String startTime = formatPointTime(signData.getStartTime());
            final String endTime = formatPointTime(signData.getEndTime());
            final String middleTime = formatPointTime(signData.getMiddleTime());
            final String name = trimTimeSuffix(signData.getName());
            String format = "";
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(middleTime) && !TextUtils.isEmpty(name)) {

                final String tips;
                if (TextUtils.equals(signData.getPointType(), "START")) {
                    tips = ResourceUtils.getString2(R.string.checkin_start_work_time_tip);
                    format = String.format(tips, startTime, middleTime, middleTime, name, startTime, endTime, name);
                } else if (TextUtils.equals(signData.getPointType(), "END")) {
                    tips = ResourceUtils.getString2(R.string.checkin_end_work_time_tip);
                    format = String.format(tips, middleTime, endTime, middleTime, name, startTime, endTime, name);
                } else {
                    format = signData.getName();
                }
                return format;
            } else {
                return signData.getName();
            }
        }
        return null;
    }

    /**
     * 获取各个默认描述性文案
     */
    public static String getPointDescText(DASignFinalData signData) {
        // An explicit point description wins. Composite items need start and end times; others
        // need all three, showing start to middle for START and middle to end for any other type.
        // When times are missing the first tips line is returned.
        if (signData != null) {
            if (signData.getPointDesc() != null) {
                return signData.getPointDesc();
            }
            String startTime = formatPointTime(signData.getStartTime());
            String endTime = formatPointTime(signData.getEndTime());
            String middleTime = formatPointTime(signData.getMiddleTime());
            final String pointDescDefaultTips;
            if (signData.isComposite()) {
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    pointDescDefaultTips = ResourceUtils.getString2(R.string.checkin_empty_composite_point_time_tip);
                    return String.format(pointDescDefaultTips, startTime, endTime);
                }
            } else {
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(middleTime)) {
                    pointDescDefaultTips = ResourceUtils.getString2(R.string.checkin_empty_point_time_tip);
                    if (TextUtils.equals("START", signData.getPointType())) {
                        return String.format(pointDescDefaultTips, startTime, middleTime);
                    } else {
                        return String.format(pointDescDefaultTips, middleTime, endTime);
                    }
                }
            }
            return signData.getTipsLine1();
        }
        return null;
    }

    public static String getAidPositionName(String positionId, List<DAttAidPosition> listAidPosition) {
        // Linear search by position id; no list or no match gives an empty string.
        if (!ResourceUtils.isEmpty(listAidPosition)) {
            for (DAttAidPosition att : listAidPosition) {
                if (TextUtils.equals(att.getPositionId(), positionId)) {
                    return att.getAddressName();
                }
            }
        }
        return "";
    }

    /**
     * 根据pointId 查找到对应的PointBean
     *
     * @param intentPointId
     * @param pointBeanList
     * @return
     */
    public static PointBean findPointById(String intentPointId, List<PointBean> pointBeanList) {
        // An empty id or empty list gives null; otherwise the first point with an equal id, in
        // list order.
        if (TextUtils.isEmpty(intentPointId) || isEmptyCollection(pointBeanList)) {
            return null;
        }
        for (PointBean pointBean :
                pointBeanList) {
            if (TextUtils.equals(pointBean.getPointId(), intentPointId)) {
                return pointBean;
            }
        }
        return null;
    }

    /**
     * Returns the first point whose pointIndex equals index, or null when the list is empty or has
     * no such point.
     */
    private static PointBean findPointByIndex(int index, List<PointBean> pointBeanList) {
        final PointBean result;
        if (isEmptyCollection(pointBeanList)) {
            result = null;
        } else {
            result = null;
            for (PointBean pointBean : pointBeanList) {
                if (index == pointBean.getPointIndex()) {
                    return pointBean;
                }
            }
        }
        return result;
    }

    /**
     * Returns the list position, not the point index, of the first point whose pointIndex equals
     * index, or -1 when there is none.
     */
    private static int indexOfPointIndex(int index, List<PointBean> pointBeanList) {
        final int result;
        if (isEmptyCollection(pointBeanList)) {
            result = -1;
        } else {
            result = -1;
            for (int i = 0; i < pointBeanList.size(); i++) {
                PointBean pointBean = pointBeanList.get(i);
                if (index == pointBean.getPointIndex()) {
                    return i;
                }
            }
        }
        return result;
    }

    /**
     * 创建离线打卡记录对象列表
     */
    public static List<DASignFinalData> buildOfflineSignList(List<DASignOfflineData> offlineDataList, List<PointBean> pointBeanList) {
        // The span of all point windows: 0 means unset, so the first point's values are taken even
        // when they are -1. Starts 08:00 and 07:00 give 07:00 and ends 12:00 and 18:00 give 18:00,
        // but an unparsable first start leaves -1, which switches to the today-only filter.
        long minStartTime = 0;
        long maxEndTime = 0;
        if (!isEmptyCollection(pointBeanList)) {
            for (PointBean pointBean : pointBeanList) {
                final String startTime = pointBean.getStartTime();
                final String endTime = pointBean.getEndTime();
                long startTimeMillis = parseTimeMillis(startTime);
                long endTimeMillis = parseTimeMillis(endTime);
                minStartTime = (startTimeMillis > 0) && (startTimeMillis <= minStartTime) || minStartTime == 0 ? startTimeMillis : minStartTime;
                maxEndTime = (endTimeMillis > 0) && (endTimeMillis >= maxEndTime) || maxEndTime == 0 ? endTimeMillis : maxEndTime;
            }
        }
        final List<DASignFinalData> result = new ArrayList<>();
        if (offlineDataList != null && offlineDataList.size() > 0) {
            for (DASignOfflineData signData : offlineDataList) {
                final Date saveDate = new Date(signData.time);
                //有有效的点时间区间时只保留区间内的记录，否则只保留当天的记录
                if (minStartTime >= maxEndTime || minStartTime <= 0) {
                    if (!DateUtils.isTodayDate(saveDate)) {
                        continue;
                    }
                } else if (signData.time < minStartTime || signData.time > maxEndTime) {
                    continue;
                }
                final DASignFinalData signFinalData = new DASignFinalData();
                signFinalData.setType(signData.clockInType);
                //优先使用 xtoken
                signFinalData.setToken(
                        !TextUtils.isEmpty(signData.xtoken) ? signData.xtoken : signData.token);

                signFinalData.setRemark(signData.remark);
                signFinalData.setlTime(signData.time);
                signFinalData.setTime(DateUtil.formatDateWith(saveDate, DateUtil.TIME_ONLY_FORMAT));
                signFinalData.setFeature(signData.feature);
                signFinalData.setFeatureDetail(signData.featureDetail);
                signFinalData.setRecordId(signData.recordId);
                signFinalData.setPhotoIds(signData.photoIds);
                // findPointByTime falls back to the last point, so every kept record gets point
                // data whenever points exist; the call also sorts pointBeanList in place.
                final PointBean pointBean = findPointByTime(pointBeanList, signData.time);
                if (pointBean != null) {
                    fillFromPoint(pointBean, signFinalData);
                }
                // The offline flag is what mergeSignRecord uses to group records and
                // shareSignRecord uses to refuse sharing.
                signFinalData.setSignOffline(true);
                // Only the original and thumb URLs are carried over, and a null attachment list
                // still yields an empty, non-null list.
                List<DASignFinalData.PhotoAttachment> propLocalAttachments = new ArrayList<>();
                if (signData.attachment != null) {
                    for (StatusAttachment attachment : signData.attachment) {
                        final DASignFinalData.PhotoAttachment tempAttachment = new DASignFinalData.PhotoAttachment();
                        tempAttachment.setOriginalUrl(attachment.getOriginalUrl());
                        tempAttachment.setThumbUrl(attachment.getThumbUrl());
                        propLocalAttachments.add(tempAttachment);
                    }
                }
                signFinalData.setPhotoAttachments(propLocalAttachments);
                result.add(signFinalData);
            }
        }
        return result;
    }

    /**
     * 从点中拷贝信息到记录中
     *
     * @param pointBean
     * @param signFinalData
     */
    public static void fillFromPoint(PointBean pointBean, DASignFinalData signFinalData) {
        // pointBean must be non-null; all nine point fields overwrite the record's values, nulls
        // included.
        signFinalData.setPointId(pointBean.getPointId());
        signFinalData.setPointIndex(pointBean.getPointIndex());
        signFinalData.setPointType(pointBean.getPointType());
        signFinalData.setStartTime(pointBean.getStartTime());
        signFinalData.setEndTime(pointBean.getEndTime());
        signFinalData.setMiddleTime(pointBean.getMiddleTime());
        signFinalData.setName(pointBean.getPointName());
        signFinalData.setPointDesc(pointBean.getPointDesc());
        signFinalData.setRuleDesc(pointBean.getRuleDesc());
    }

    /**
     * 将网络返回的结果转换为显示结果
     *
     * @param pointBeanList 考勤点规则集合
     * @param netDataList   签到记录从网络返回的集合
     * @return
     */
    public static List<DASignFinalData> buildNetSignList(final List<PointBean> pointBeanList, List<DAttendNetBean> netDataList) {
        // Network records get an empty remark. The point is looked up by id only; with no match,
        // the server's point id stays and the other point fields remain unset.
        final List<DASignFinalData> result = new ArrayList<>();
        if (netDataList != null && netDataList.size() > 0) {
            for (DAttendNetBean netBean : netDataList) {
                final DASignFinalData signFinalData = new DASignFinalData();
                signFinalData.setType(netBean.getClockInType());
                signFinalData.setRemark("");
                signFinalData.setlTime(netBean.getTime());
                signFinalData.setTime(DateUtil.formatDateWith(new Date(netBean.getTime()), DateUtil.TIME_ONLY_FORMAT));
                signFinalData.setFeature(netBean.getFeature());
                signFinalData.setFeatureDetail(netBean.getFeatureDetail());
                signFinalData.setRecordId(netBean.getRecordId());
                signFinalData.setPhotoIds(netBean.getPhotoIds());
                final String pointId = netBean.getPointId();
                signFinalData.setPointId(pointId);
                final PointBean signRecordPoint = findPointById(pointId, pointBeanList);
                if (signRecordPoint != null) {
                    fillFromPoint(signRecordPoint, signFinalData);
                }
                result.add(signFinalData);
            }
        }
        return result;
    }

    public static String getAttendShareUrl(String recordId) {
        final String attendanceShareUrl = String.format("%s/attendancelight/attendanceshare.json?clockid=%s", AppConfig.host, recordId);
        return attendanceShareUrl;
    }


    public static String trimTimeSuffix(String name) {
        final String result;
        // Cuts at the first "(", so "On work(09:00)" becomes "On work"; empty names and names
        // without "(" are returned as given.
        if (!TextUtils.isEmpty(name) && name.contains("(")) {
            result = name.substring(0, name.indexOf("("));
        } else {
            result = name;
        }
        return result;
    }

    public static long parseTimeMillis(String startTime) {
        Date date = null;
        if (!TextUtils.isEmpty(startTime)) {
            // Expects yyyy-MM-dd HH:mm:ss in the device's default locale and time zone; empty or
            // unparsable input gives -1. A new formatter is made per call because SimpleDateFormat
            // is not thread-safe.
            SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                date = sb.parse(startTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date != null ? date.getTime() : -1;
    }

    private static String formatPointTime(String pointTime) {
        // A non-positive parse result gives an empty string, which the tip builders treat as a
        // missing time; tomorrow's times get the next-day prefix, yesterday's the other prefix,
        // and DateUtil.formatTime formats the original string.
        final StringBuilder sb = new StringBuilder();
        long ts = parseTimeMillis(pointTime);
        if (ts > 0L) {
            if (isNextDay(ts)) {
                sb.append(ResourceUtils.getString2(R.string.checkin_next_day));
            } else if (isCrossDay(ts)) {
                sb.append(ResourceUtils.getString2(R.string.common_util_day_text));
            }
            sb.append(DateUtil.formatTime(pointTime));
        }
        return sb.toString();
    }

    public static void addNoSignTip(List<DASignFinalData> signDataList, String tipText) {
        // Appends a type 0 item at time 0 that carries only tip text, using the default no-sign
        // text when tipText is empty; as a placeholder it is passed over by the type checks
        // elsewhere in this class.
        DASignFinalData defaultSignData = new DASignFinalData();
        defaultSignData.setType(0);
        defaultSignData.setTipsLine1(TextUtils.isEmpty(tipText) ? ResourceUtils.getString2(R.string.checkin_empty_no_sign_tip) : tipText);
        defaultSignData.setlTime(0);
        signDataList.add(defaultSignData);
    }


}
