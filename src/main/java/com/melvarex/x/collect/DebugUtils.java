/*
 * Builds fake Wi-Fi scan results for debugging by choosing one of several built-in JSON scan
 * snapshots at random and turning its entries into WifiItem2 objects. The snapshots sit in static
 * string constants and are gathered into one array that mockResults indexes. There is no shared
 * mutable state, and no call has to come first. Each call parses its chosen snapshot afresh and
 * returns a new list. Parse failures are logged through SWLog instead of being thrown, so callers
 * always get a list back, though it may be shorter than the snapshot or empty.
 */
package com.melvarex.x.collect;

import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static data and one static method, so callers use it without making an instance.
 */
public class DebugUtils {
    /**
     * Each snapshot is a JSON object with a "signals" array whose entries carry "bssid", "rssi"
     * and "ssid" strings. In every snapshot the entries are ordered from strongest to weakest
     * rssi, and mockResults keeps that order. Some BSSIDs appear in more than one snapshot, so
     * repeated calls can return overlapping access points.
     */
    private static final String DATASIGNALS0= "{\"signals\": [{\"bssid\": \"70:ba:ef:14:16:33\", \"rssi\": \"-43\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:30\", \"rssi\": \"-43\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:31\", \"rssi\": \"-43\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"00:1f:7a:77:0c:51\", \"rssi\": \"-61\", \"ssid\": \"@ffan\"}, {\"bssid\": \"30:fc:68:0f:f7:3b\", \"rssi\": \"-62\", \"ssid\": \"YY-SPORTS\"}, {\"bssid\": \"70:ba:ef:14:1c:11\", \"rssi\": \"-63\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1c:10\", \"rssi\": \"-66\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:1c:13\", \"rssi\": \"-67\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"00:1f:7a:76:fd:61\", \"rssi\": \"-68\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:57:31\", \"rssi\": \"-72\", \"ssid\": \"GTTX\"}]}";
    private static final String DATASIGNALS1= "{\"signals\": [{\"bssid\": \"70:ba:ef:14:16:33\", \"rssi\": \"-43\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:30\", \"rssi\": \"-43\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:31\", \"rssi\": \"-43\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:6d:11\", \"rssi\": \"-51\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:6d:13\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:6d:10\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:76:8b:11\", \"rssi\": \"-58\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1c:11\", \"rssi\": \"-63\", \"ssid\": \"GTTX\"}, {\"bssid\": \"00:1f:7a:77:08:81\", \"rssi\": \"-63\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:b4:d0\", \"rssi\": \"-66\", \"ssid\": \"GTTX_POS\"}]}";
    private static final String DATASIGNALS2= "{\"signals\": [{\"bssid\": \"70:ba:ef:14:98:d1\", \"rssi\": \"-46\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1a:51\", \"rssi\": \"-47\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1a:53\", \"rssi\": \"-48\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:1a:50\", \"rssi\": \"-49\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:77:14:71\", \"rssi\": \"-50\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:77:16:71\", \"rssi\": \"-55\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:7d:31\", \"rssi\": \"-60\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:7d:30\", \"rssi\": \"-60\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:7d:33\", \"rssi\": \"-60\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"00:1f:7a:76:ff:51\", \"rssi\": \"-60\", \"ssid\": \"@ffan\"}]}";
    private static final String DATASIGNALS3= "{\"signals\": [{\"bssid\": \"e4:8d:8c:4b:17:b3\", \"rssi\": \"-39\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"e6:8d:8c:4b:17:b3\", \"rssi\": \"-39\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:4b:17:b4\", \"rssi\": \"-39\", \"ssid\": \"\"}, {\"bssid\": \"0e:18:d6:9d:f3:21\", \"rssi\": \"-62\", \"ssid\": \"WXacy123\"}, {\"bssid\": \"0a:18:d6:9d:f3:21\", \"rssi\": \"-63\", \"ssid\": \"WXjsg12345\"}, {\"bssid\": \"e4:8d:8c:6b:90:ff\", \"rssi\": \"-65\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"b0:95:8e:8b:93:5e\", \"rssi\": \"-66\", \"ssid\": \"fengyutaoyuan\"}, {\"bssid\": \"e6:8d:8c:6b:90:ff\", \"rssi\": \"-68\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"f4:83:cd:16:d8:7b\", \"rssi\": \"-68\", \"ssid\": \"jingchengxiaojiangnan\"}, {\"bssid\": \"e6:8d:8c:6b:91:00\", \"rssi\": \"-69\", \"ssid\": \"\"}, {\"bssid\": \"f4:83:cd:37:bb:1b\", \"rssi\": \"-71\", \"ssid\": \"Power\"}, {\"bssid\": \"fc:d7:33:e6:ee:b2\", \"rssi\": \"-73\", \"ssid\": \"GANGES\"}, {\"bssid\": \"8c:a6:df:4f:f8:96\", \"rssi\": \"-75\", \"ssid\": \"Mango Mee\"}, {\"bssid\": \"d0:5b:a8:8e:8b:25\", \"rssi\": \"-80\", \"ssid\": \"MF910S_8E8B25\"}]}";
    private static final String DATASIGNALS4= "{\"signals\": [{\"bssid\": \"d4:ca:6d:c6:16:ae\", \"rssi\": \"-45\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"d6:ca:6d:c6:16:af\", \"rssi\": \"-45\", \"ssid\": \"\"}, {\"bssid\": \"f4:83:cd:38:a0:d3\", \"rssi\": \"-47\", \"ssid\": \"OMNILAND\"}, {\"bssid\": \"30:fc:68:d5:c1:bf\", \"rssi\": \"-57\", \"ssid\": \"ligojuice\"}, {\"bssid\": \"0a:18:d6:2d:17:16\", \"rssi\": \"-61\", \"ssid\": \"WXjsg12345\"}, {\"bssid\": \"0e:18:d6:2d:17:16\", \"rssi\": \"-65\", \"ssid\": \"WXacy123\"}, {\"bssid\": \"e6:8d:8c:4b:17:ae\", \"rssi\": \"-65\", \"ssid\": \"\"}, {\"bssid\": \"88:25:93:c7:6e:ba\", \"rssi\": \"-67\", \"ssid\": \"CCY-tianxiang\"}, {\"bssid\": \"b0:95:8e:8b:93:5e\", \"rssi\": \"-68\", \"ssid\": \"fengyutaoyuan\"}, {\"bssid\": \"b0:95:8e:8c:c0:7f\", \"rssi\": \"-72\", \"ssid\": \"shuxiaohe\"}, {\"bssid\": \"c8:3a:35:49:d5:59\", \"rssi\": \"-76\", \"ssid\": \"caobengf\"}, {\"bssid\": \"f4:83:cd:c0:2d:59\", \"rssi\": \"-78\", \"ssid\": \"UMANTO HOME\"}, {\"bssid\": \"00:0e:10:20:71:ac\", \"rssi\": \"-78\", \"ssid\": \"NetShare\"}]}";
    private static final String DATASIGNALS5= "{\"signals\": [{\"bssid\": \"8c:a6:df:c4:ef:54\", \"rssi\": \"-56\", \"ssid\": \"laxiaobang_SMTJ\"}, {\"bssid\": \"f4:83:cd:9a:cc:c2\", \"rssi\": \"-62\", \"ssid\": \"HHT\"}, {\"bssid\": \"b0:95:8e:33:19:be\", \"rssi\": \"-64\", \"ssid\": \"Cresco\\u51b0\\u6dc7\\u6dcb\"}, {\"bssid\": \"28:6c:07:52:55:d3\", \"rssi\": \"-66\", \"ssid\": \"laxiaobang_SMTJ1\"}, {\"bssid\": \"88:25:93:be:3c:71\", \"rssi\": \"-66\", \"ssid\": \"WX-zaihuangbao\"}, {\"bssid\": \"04:5f:a7:4f:94:fc\", \"rssi\": \"-67\", \"ssid\": \"KLNM\"}, {\"bssid\": \"14:75:90:18:22:24\", \"rssi\": \"-68\", \"ssid\": \"TP-LINK_9FA0\"}, {\"bssid\": \"88:25:93:be:45:93\", \"rssi\": \"-69\", \"ssid\": \"WX-zaihuangbao\"}, {\"bssid\": \"88:25:93:c9:7c:82\", \"rssi\": \"-70\", \"ssid\": \"YiDe\"}, {\"bssid\": \"e6:8d:8c:72:b1:66\", \"rssi\": \"-70\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:b1:66\", \"rssi\": \"-71\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"e6:8d:8c:72:b1:67\", \"rssi\": \"-72\", \"ssid\": \"\"}, {\"bssid\": \"64:a6:51:4a:bd:36\", \"rssi\": \"-73\", \"ssid\": \"Huawei wQ\"}, {\"bssid\": \"f4:83:cd:a7:09:10\", \"rssi\": \"-75\", \"ssid\": \"work\"}, {\"bssid\": \"f4:83:cd:af:1c:87\", \"rssi\": \"-76\", \"ssid\": \"TP-LINK_1C87\"}]}";
    private static final String DATASIGNALS6= "{\"signals\": [{\"bssid\": \"e4:8d:8c:6b:8a:57\", \"rssi\": \"-53\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:6b:8a:57\", \"rssi\": \"-53\", \"ssid\": \"\"}, {\"bssid\": \"74:67:f7:32:3f:d0\", \"rssi\": \"-55\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:6b:8a:6c\", \"rssi\": \"-56\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:ab:93\", \"rssi\": \"-61\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:93\", \"rssi\": \"-62\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:72:b2:8c\", \"rssi\": \"-63\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:ab:ab\", \"rssi\": \"-63\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:b2:8c\", \"rssi\": \"-63\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:72:ab:a5\", \"rssi\": \"-64\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:ab\", \"rssi\": \"-64\", \"ssid\": \"\"}, {\"bssid\": \"50:fa:84:11:7d:5b\", \"rssi\": \"-65\", \"ssid\": \"Caesar\"}, {\"bssid\": \"e4:8d:8c:72:ab:00\", \"rssi\": \"-65\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:00\", \"rssi\": \"-65\", \"ssid\": \"\"}, {\"bssid\": \"38:22:d6:d9:2c:70\", \"rssi\": \"-66\", \"ssid\": \"ChinaNet\"}]}";

    /**
     * Lookup table for mockResults, which picks an index uniformly from 0 to length minus 1.
     * Adding a new snapshot constant here is enough to make it one of the possible results.
     */
    final private static String[] DATASIGNALS={
            DATASIGNALS0,
            DATASIGNALS1,
            DATASIGNALS2,
            DATASIGNALS3,
            DATASIGNALS4,
            DATASIGNALS5,
            DATASIGNALS6
    };

    /**
     * Returns the parsed entries of one randomly chosen snapshot, in the snapshot's own order. A
     * bad entry is logged and skipped. A failure on the outer object or on the "signals" array is
     * logged and yields whatever was collected before it, which is empty when the failure comes
     * before the loop. The method never returns null.
     */
    public static List<WifiItem2> mockResults() {
        // A new Random is made on every call, so successive calls are independent draws and there
        // is no fixed seed to reproduce a sequence.
        Random random = new Random();
        // nextInt takes the array length as an exclusive bound. With seven snapshots it gives 0 to
        // 6, so the index is always in range.
        String jsonstr=DATASIGNALS[random.nextInt(DATASIGNALS.length)];
        // Created before the try so that the return at the end can hand back a partly filled or
        // empty list when parsing fails.
        List<WifiItem2> results2=new ArrayList<>();

        try {
            JSONObject jsonObject=new JSONObject(jsonstr);
            JSONArray jsonArray=jsonObject.getJSONArray("signals");
            // Each element gets its own try block, so one malformed entry drops only that item and
            // the loop goes on to the next index.
            for(int i=0;i<jsonArray.length();i++){
                try {
                    JSONObject jsonObject2=jsonArray.getJSONObject(i);
                    String bssid = jsonObject2.getString("bssid");
                    // rssi is stored as quoted text such as "-43". The org.json getInt converts
                    // that numeric string to the int -43, and it throws JSONException when the
                    // text is not a number.
                    int rssi = jsonObject2.getInt("rssi");
                    String ssid = jsonObject2.getString("ssid");
                    // The item is filled through setters and added only after all three fields
                    // were read without error, so no half-filled item reaches the list.
                    WifiItem2 wifiItem2 = new WifiItem2();
                    wifiItem2.setBssid(bssid);
                    wifiItem2.setRssi(rssi);
                    wifiItem2.setSsid(ssid);
                    results2.add(wifiItem2);
                } catch ( JSONException e) {
                    // Logs at warning level with the exception and goes on, skipping only the
                    // current entry.
                    SWLog.tag("e").w(e, "mockResults fail 1");
                }
            }

        } catch ( Exception e) {
            // Catches any Exception, not only JSONException, so a failure while building the outer
            // object or finding "signals" ends parsing quietly and the method falls through to
            // return the list.
            SWLog.tag("e").w(e, "mockResults fail 2");
        }
        // Holds every entry that parsed. For a well-formed snapshot this is one WifiItem2 per
        // signal, in strongest-first order.
        return results2;
    }
}
