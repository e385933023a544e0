/*
 * Fetches theme recommendations for the keyboard menu from the app server, keeps the last answer
 * in memory and as a serialized file, and turns it into two lists for the menu.
 * requestRecommendations loads the file on first use and gates network calls by the last attempt
 * and by the age and error count of the kept answer. It stores either the answer or a raised error
 * count through one shared save step. getRecommendations works on copies of the kept lists,
 * removes installed themes, and cuts the first list down to one rotating theme or a single recomm
 * placeholder. RecommendData also logs menu events per item.
 */
package com.bralerix.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.Pair;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.Recommend;
import com.bralerix.model.app.RecommendList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;

/**
 * 主题推荐
 */
public class ThemeRecommendManager {

    private static ThemeRecommendManager instance;
    private static final String TAG = LogUtils.createTag("ThemeRecommend");
    /** the place the keyboard menu's theme panel asks recommendations for */
    private static final String LOCATION = "keyboard_menu_theme";
    /** at most one request an hour; a kept answer is asked again after a day */
    private static final long REQUEST_INTERVAL = 60L * 60L * 1000L;
    /**
     * 24 × 3,600,000 = 86,400,000 ms.
     */
    private static final long ANSWER_INTERVAL = 24L * REQUEST_INTERVAL;

    /**
     * In memory only, so a new process may ask again at once unless the kept answer on file is
     * fresh and error-free.
     */
    private long lastRequestTime = 0L;
    /**
     * Null until read from the file or set by the callback; while it is null, getRecommendations
     * returns two empty lists.
     */
    private ReqData reqData;

    private ThemeRecommendManager() {
    }

    public static synchronized ThemeRecommendManager getInstance() {
        if (instance == null) {
            instance = new ThemeRecommendManager();
        }
        return instance;
    }

    private void removeInstalledThemes(List<RecommendData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        PackageManager pm = AppHelper.getContext().getPackageManager();
        Iterator<RecommendData> iterator = list.iterator();
        while (iterator.hasNext()) {
            RecommendData data = iterator.next();
            // Only theme items with a package are checked; recomm and cata items always stay.
            if (data.pkgName == null || data.type != RecommType.theme) {
                continue;
            }
            try {
                // When the package is not installed the lookup throws, the exception is logged and
                // the item stays in the list.
                PackageInfo packageInfo = pm.getPackageInfo(data.pkgName, 256);
                if (packageInfo != null) {
                    iterator.remove();
                }
            } catch (Exception e) {
                LogUtils.logException(e, false);
            }
        }
    }

    /**
     * Asks the server for the recommended themes when the kept answer is a day old or the last
     * request failed (errCnt counts the failures since the last answer), at most once an hour.
     * The answer is kept in a file, so the next process starts with it.
     */
    public void requestRecommendations() {
        final File file = FileUtils2.getFile(AppHelper.getContext(), "theme_recommend");
        // The file is read only while nothing is held in memory; a failed read leaves reqData
        // null, which lets the request go ahead.
        if (reqData == null && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                reqData = (ReqData) in.readObject();
            } catch (Exception e) {
                LogUtils.logException(e, false);
            }
        }
        final long now = System.currentTimeMillis();
        // Example: if the last attempt in this process was 30 minutes ago, nothing happens. If it
        // was two hours ago and the kept answer is 5 hours old with errCnt 0, nothing happens
        // either. With errCnt 1 or a 25-hour-old answer, a request goes out.
        if (now - lastRequestTime < REQUEST_INTERVAL
                || (reqData != null && reqData.errCnt == 0 && now - reqData.reqTime < ANSWER_INTERVAL)) {
            return;
        }
        // Stamped before the call, so a request that fails still counts toward the one-hour gap.
        lastRequestTime = now;
        RequestManager.getInstance().getAppService().getRecommendList(LOCATION)
                .enqueue(new RequestManager.ResponseCallback<ResultData<RecommendList>>() {
                    @Override
                    public void onSuccess(Response<ResultData<RecommendList>> httpResponse, ResultData<RecommendList> result) {
                        ReqData data = new ReqData();
                        // The time the request was sent is kept, not the time the answer came, so
                        // ANSWER_INTERVAL counts from the send.
                        data.reqTime = now;
                        // Every server item becomes a theme item, and a missing server list still
                        // yields an empty list rather than null. Both fields point to the same
                        // list, and the new ReqData starts with errCnt 0.
                        data.recommendList1 = new ArrayList<>();
                        if (result.data != null && result.data.recommendList != null) {
                            for (Recommend recommend : result.data.recommendList) {
                                RecommendData item = new RecommendData();
                                item.picUrl = recommend.image;
                                item.pkgName = recommend.pkgName;
                                item.name = recommend.name;
                                item.type = RecommType.theme;
                                data.recommendList1.add(item);
                            }
                        }
                        data.recommendList2 = data.recommendList1;
                        save(data);
                    }

                    @Override
                    public void onComplete() {
                        // Keeps the held lists and raises errCnt on them, or creates data whose
                        // two fields share one empty list so getRecommendations never meets null
                        // lists; any non-zero errCnt lets the next call ask again after the hour.
                        ReqData data = reqData != null ? reqData : new ReqData();
                        if (data.recommendList1 == null) {
                            data.recommendList1 = data.recommendList2 = new ArrayList<>();
                        }
                        data.errCnt++;
                        save(data);
                    }

                    private void save(ReqData data) {
                        // Memory is updated before the write, so a failed write only loses the
                        // copy for the next process.
                        reqData = data;
                        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                            out.writeObject(data);
                        } catch (IOException e) {
                            LogUtils.logException(e, false);
                        }
                    }
                });
    }

    public Pair<List<RecommendData>, List<RecommendData>> getRecommendations() {
        // Fresh lists, so filtering and trimming never change the kept data.
        List<RecommendData> list1 = new LinkedList<>();
        List<RecommendData> list2 = new LinkedList<>();
        if (reqData != null) {
            list1.addAll(reqData.recommendList1);
            list2.addAll(reqData.recommendList2);
            removeInstalledThemes(list1);
            removeInstalledThemes(list2);
            if (!list1.isEmpty()) {
                int len = list1.size();
                // The pick rotates with the clock: with 3 items at 1000 ms, 1000 % 3 = 1 selects
                // the second item.
                RecommendData first = list1.get((int) (System.currentTimeMillis() % len));
                list1.clear();
                list1.add(first);
            } else {
                // With no uninstalled theme left, the first list holds one placeholder of type
                // recomm with an empty package and name.
                RecommendData recData = new RecommendData();
                recData.type = RecommType.recomm;
                list1.add(recData);
            }
        }
        return new Pair<>(list1, list2);
    }

    public static class RecommendData implements Serializable {
        public String picUrl;
        public String pkgName = "";
        public String name = "";
        public RecommType type = RecommType.recomm;

        /**
         * Only code inside ThemeRecommendManager can create items.
         */
        private RecommendData() {
        }

        public void logItemEvent(String event, int index) {
            logItemEventWithExtra(event, index, null);
        }

        public void logItemEventWithExtra(String event, int index, String extraInfo) {
            Analytics.Params params = Analytics.newParams();
            // The logged n value is "recomm" for placeholders; given extra info it is type,
            // package and extra joined by dashes, as in theme-com.a.b-x, and otherwise the package
            // name alone. A negative index leaves out i.
            if (type == RecommType.recomm) {
                params.putParam("n", type.name());
            } else if (extraInfo != null){
                params.putParam("n", type.name() + "-" + pkgName + "-" + extraInfo);
            } else {
                params.putParam("n", pkgName);
            }
            if (index >= 0) {
                params.putParam("i", index + "");
            }
            TraceLogger.logEventWithParams(AppHelper.getContext(), "keyboard_menu_theme", event, "item", params);
        }

        @Override
        public String toString() {
            return "RecommendData{" +
                    "picUrl='" + picUrl + '\'' +
                    ", pkgName='" + pkgName + '\'' +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    public enum RecommType {
        recomm, cata, theme
    }

    private static class ReqData implements Serializable {
        /**
         * Raised by the completion callback and set to 0 in data built from a successful answer;
         * only 0 lets a kept answer stand for a day.
         */
        int errCnt;
        long reqTime;
        List<RecommendData> recommendList1;
        /**
         * In data built by this class it is the same list object as recommendList1.
         */
        List<RecommendData> recommendList2;

        @Override
        public String toString() {
            return "ReqData{" +
                    "recommendList1=" + recommendList1 +
                    ", recommendList2=" + recommendList2 +
                    ", errCnt=" + errCnt +
                    ", reqTime=" + reqTime +
                    '}';
        }
    }
}
