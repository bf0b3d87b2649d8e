/*
 * Runs a single, process-wide waterfall that loads interstitial ads from the networks listed in
 * remote config and hands the best loaded one to the caller. load starts a round: a still-valid
 * candidate is returned at once; otherwise one AdTask is built per placement and priority 0 is
 * requested. Later priorities start on failures and on each request-interval tick. Network
 * callbacks only post messages to a main-looper TimingHandler, which updates task state, queues
 * loaded tasks as candidates and asks checkTasksLoaded whether the round is over. show plays the
 * highest-priority candidate, and a dismissal may start a new round.
 */
package com.elrerel.utils.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class InterstitialLoader {

    public interface LoadListener {
        /**
         * 广告加载成功时，调用
         */
        void onLoaded();

        /**
         * 广告加载失败时，调用
         * @param error 加载失败的错误信息
         */
        void onFailed(String error);
    }

    public interface ShowListener {
        /**
         * 开始显示时，调用
         */
        void onShown();

        /**
         * 点击广告时，调用
         */
        void onClicked();

        /**
         * 关闭广告时，调用
         */
        void onDismissed();
    }

    /**
     * Run by updateConfig only after it applies a newer config; init uses it to preload.
     */
    private interface ConfigCallback {
        void onConfigUpdated();
    }

    // 当前加载到第几个Ad
    private static final int MSG_CURRENT_AD_LOADED = 0;
    private static final int MSG_CURRENT_AD_FAILED = 1;

    // 定时检查
    private static final int MSG_REQUEST_TIMING = 100;
    private static final int MSG_CHECK_TIMING = 101;
    private static final int MSG_TIMEOUT = 102;
    private static final int MSG_AD_DISMISSED = 103;
    private static final int MSG_RETURN_LAST_AD = 104;

    // 配置更新
    private static final int MSG_UPDATE_CONFIG = 200;

    // 加载状态
    private static final int LOAD_STATE_IDLE = 0;
    private static final int LOAD_STATE_LOADING = 1;

    /**
     * Handles every loader message on the main looper. It holds the loader weakly and drops
     * messages once the loader has been collected.
     */
    private static class TimingHandler extends Handler {

        WeakReference<InterstitialLoader> owner;

        public TimingHandler(InterstitialLoader loader) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            InterstitialLoader loader = owner.get();
            if (loader == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CURRENT_AD_LOADED:
                    // Results that arrive after the round has ended are dropped, so a late ad
                    // never becomes a candidate.
                    if (!loader.isLoading() || msg.obj == null || !(msg.obj instanceof AdTask)) {
                        break;
                    }
                    AdTask task = (AdTask) msg.obj;
                    task.setState(AdTask.STATE_LOADED);
                    loader.addCandidate(task);
                    if (!loader.checkTasksLoaded(false)) {
                        // A higher-priority task is still pending. Stop starting new tasks, but
                        // keep the check and timeout timers so the round can still end.
                        loader.cancelCheckMessage();
                    }
                    break;
                case MSG_CURRENT_AD_FAILED:
                    if (!loader.isLoading() || msg.obj == null || !(msg.obj instanceof AdTask)) {
                        break;
                    }
                    task = (AdTask) msg.obj;
                    task.setState(AdTask.STATE_FAILED);
                    if (!loader.checkTasksLoaded(false)) {
                        // Moves the waterfall on to priority+1, unless a timing tick has already
                        // started that task.
                        loader.runNextTask(task.priority);
                    }
                    break;
                case MSG_REQUEST_TIMING:
                    if (!loader.isLoading()) {
                        break;
                    }
                    loader.onTimingCheck();
                    break;
                case MSG_CHECK_TIMING:
                    if (!loader.isLoading()) {
                        break;
                    }
                    // The check timer fires once. With timeout set, a loaded lower-priority ad is
                    // returned even while higher ones are still loading.
                    loader.checkTasksLoaded(true);
                    break;
                case MSG_TIMEOUT:
                    if (!loader.isLoading()) {
                        break;
                    }
                    // If nothing has loaded and not every task has failed by now, report a timeout
                    // and discard this round's tasks and candidates.
                    if (!loader.checkTasksLoaded(true)) {
                        loader.notifyTimeout();
                    }
                    break;
                case MSG_AD_DISMISSED:
                    // After an ad closes, the loader decides whether to start a new round.
                    loader.tryPreloadWhenEmpty();
                    break;
                case MSG_RETURN_LAST_AD:
                    // Posted by loadInternal so that onLoaded reaches the listener after load()
                    // has returned.
                    loader.notifyLoaded();
                    break;
                case MSG_UPDATE_CONFIG:
                    if (msg.obj != null && msg.obj instanceof ConfigCallback) {
                        loader.updateConfig((ConfigCallback) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * 对应一条RemoteConfig的interstitial ad pid
     */
    class AdPid {

        String network;

        String placementId;

        AdPid (String network, String pid) {
            this.network = network;
            placementId = pid;
        }

        @Override
        public String toString() {
            return "AdPid { " + network + " | " + placementId + " }";
        }
    }

    /**
     * 对应一次interstitial ad load请求，加载一个interstitial ad对象
     */
    class AdTask implements Comparable {

        /**
         * A task goes from IDLE to LOADING in requestAd, then to LOADED or FAILED only through
         * handler messages.
         */
        static final int STATE_IDLE = 1;
        static final int STATE_LOADING = 2;
        static final int STATE_LOADED = 3;
        static final int STATE_FAILED = 4;

        int priority; // 优先级按照 adPids 的顺序，从小到大
        AdSource source; // 加载广告对象

        private long requestTime; // 请求时间
        private long loadedTime; // 加载完成时间
        private int state; // 状态

        AdTask(int pri) {
            priority = pri;
            state = STATE_IDLE;
        }

        void setSource(AdSource source) {
            this.source = source;
        }

        /**
         * Moving to LOADING stamps requestTime and moving to LOADED stamps loadedTime; the other
         * states keep both times.
         */
        void setState(int state) {
            this.state = state;
            switch (state) {
                case STATE_LOADING:
                    requestTime = System.currentTimeMillis();
                    break;
                case STATE_LOADED:
                    loadedTime = System.currentTimeMillis();
                    break;
                case STATE_IDLE:
                case STATE_FAILED:
                default:
                    break;
            }
        }

        boolean isIdle() {
            return state == STATE_IDLE;
        }

        /**
         * A lower priority number sorts first, so the head of the candidate queue is the earliest
         * placement in config order.
         */
        @Override
        public int compareTo(Object o) {
            return Integer.compare(priority, ((AdTask)o).priority);
        }

        /**
         * 返回上次加载的广告，是否处于有效时间上
         */
        boolean isLoadedValid() {
            long intvl = System.currentTimeMillis() - loadedTime;
            // Example: with validMinutes 15 the limit is 900000 ms, so an ad loaded 10 minutes
            // (600000 ms) ago is valid and one loaded 16 minutes ago is not. validMinutes 0 makes
            // every ad invalid.
            boolean result = intvl < validMinutes * 60 * 1000;

            Logger.d(TAG, "last loaded is " + (result ? "valid, intvl: " + intvl : "invalid"));

            return result;
        }
    }

    // ----------------------------------------------------------------------------

    private static final String TAG = "AdMInterstitialLoader";

    private Context context;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static InterstitialLoader instance;

    /**
     * Null until init; timers and result messages are sent only when it exists.
     */
    private TimingHandler handler;

    private LoadListener listener;
    /**
     * Set to LOADING by loadInternal when a round starts, and back to IDLE by notifyLoaded or
     * notifyFailed. The handler ignores load messages while IDLE.
     */
    private int loadState = LOAD_STATE_IDLE;

    // all configs defaults
    private int requestIntervalSec = 4;
    /**
     * Taken from the config's returnIfHasSucceed. All of these defaults hold until a config with a
     * newer version is applied.
     */
    private int checkIntervalSec = 10;
    private int timeoutSec = 60;
    private int validMinutes = 15;
    private boolean preloadAfterInit = false;
    private boolean preloadWhenEmpty = false;
    private int preloadCount = 1;
    /**
     * Starts at 0, so a config whose ver is missing or 0 is never applied.
     */
    private long version = 0;

    /**
     * Placements in config order; an index here is the priority of the task that requests it.
     */
    List<AdPid> adPids = new ArrayList<>();

    /**
     * One task per placement for the current round, with list index equal to priority.
     */
    List<AdTask> tasks = new ArrayList<>();

    /**
     * Loaded tasks waiting to be shown, with the lowest priority number at the head.
     */
    PriorityQueue<AdTask> candidates = new PriorityQueue<>();

    private InterstitialConfig config;

    /**
     * Number of request ticks so far in this round; tick n tries to start the task after priority
     * n.
     */
    private int timingCount;

    private InterstitialLoader() {

    }

    public static InterstitialLoader getInstance() {
        if (instance == null) {
            instance = new InterstitialLoader();
        }
        return instance;
    }

    /**
     * 初始化，并延迟更新配置
     */
    public void init(Context context) {
        Logger.d(TAG, "init");

        // Must run before load: loadInternal refuses to work while context is null.
        this.context = context.getApplicationContext();

        handler = new TimingHandler(this);

        // 延迟2s更新配置
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_CONFIG;
        msg.obj = new ConfigCallback() {
            @Override
            public void onConfigUpdated() {
                if (preloadAfterInit) {
                    loadInternal(listener, false);
                }
            }
        };
        // Remote config is read 2 s later. The preload callback runs only if that config is newer
        // than the one already applied.
        handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Called only from the handler for a task it has just marked LOADED.
     */
    private synchronized void addCandidate(AdTask task) {
        if (candidates != null) {
            candidates.offer(task);
        }
    }

    /**
     * Drops expired ads from the head until the highest-priority candidate is still valid. Only
     * the head is checked, so expired entries behind a valid head stay queued.
     */
    private synchronized boolean hasReadyCandidate() {
        while (candidates != null && !candidates.isEmpty()) {
            Logger.d(TAG,"has " + candidates.size() + " candidate ads");

            AdTask task = candidates.peek();
            if (task == null) {
                continue;
            }
            if (task.isLoadedValid()) {
                Logger.d(TAG, "candidate ad is ready");

                return true;
            }
            candidates.poll();
        }

        return false;
    }

    /**
     * Shows and removes the head candidate without re-checking its age; isAdReady purges expired
     * heads first. Nothing happens when the queue is empty.
     */
    private synchronized void showCandidate(ShowListener listener) {
        if (candidates == null || candidates.isEmpty()) {
            return;
        }

        AdTask task = candidates.poll();
        if (task != null && task.source != null) {
            task.source.show(new ShowCallback() {
                @Override
                public void onShown() {
                    if (listener != null) {
                        listener.onShown();
                    }
                    Logger.d(TAG, "shown, pri: " + task.priority);
                }

                @Override
                public void onClicked() {
                    if (listener != null) {
                        listener.onClicked();
                    }
                    Logger.d(TAG, "clicked, pri: " + task.priority);
                    if (context != null) {
                        StatisticManager
                                .reportClickIntAdm(context, String.valueOf(task.priority));
                    }
                }

                @Override
                public void onDismissed() {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    if (handler != null) {
                        // Lets the handler decide on the main looper whether to start a new round
                        // now that this ad is gone.
                        handler.sendEmptyMessage(MSG_AD_DISMISSED);
                    }

                    Logger.d(TAG, "dismissed, pri: " + task.priority);
                }
            });
        }
        Logger.d(TAG, "after show, still has " + candidates.size() + " candidate ads");
    }

    // ----------------------------------------------------------------------------
    // Config Update
    // ----------------------------------------------------------------------------

    private synchronized void updateConfig(ConfigCallback callback) {
        // Reads the remote config. Only if its version is strictly greater than the applied one
        // does it overwrite every setting and the placement list. Keys missing from the JSON
        // arrive as 0, which turns off the matching timer. The callback runs only on this
        // successful path.
        Logger.d(TAG, "update config");

        config = InterstitialConfig.parse(
                ConfContainerHolderSingleton.getNativeConfig("adm_interstitial_config_2"));

        if (config == null || !isVersionNewer(config.version)) {
            return;
        }

        requestIntervalSec = config.requestInterval;
        // The config's returnIfHasSucceed drives the one-shot check timer.
        checkIntervalSec = config.returnIfHasSucceed;
        timeoutSec = config.timeout;
        validMinutes = config.invalidInterval;
        preloadAfterInit = config.preloadAfterInit;
        preloadWhenEmpty = config.preloadWhenEmpty;
        preloadCount = config.preloadCount;
        version = config.version;

        List<InterstitialConfig.PlacementId> pids = config.placements;
        // Tasks are not rebuilt here; loadInternal clears them and fillTasks then builds one per
        // new placement.
        adPids.clear();
        for (int i = 0; pids != null &&  i < pids.size(); i++) {
            adPids.add(i, new AdPid(pids.get(i).sdk, pids.get(i).pid));
        }

        Logger.d(TAG, "update config succeed, adPids: " + adPids);

        if (callback != null) {
            callback.onConfigUpdated();
        }
    }

    // ----------------------------------------------------------------------------
    // Load
    // ----------------------------------------------------------------------------

    public void load(LoadListener listener) {
        // Public loads always re-read the config before a new round; the preload from init does
        // not.
        loadInternal(listener, true);
    }

    private void loadInternal(LoadListener listener, boolean updateConfig) {
        // init supplies the context, so nothing can load before it.
        if (context == null) {
            Logger.e(TAG, "need init before load ad");
            return;
        }

        // The listener is replaced even on the early returns below, so the latest caller receives
        // the result of a round already in progress.
        this.listener = listener;

        if (hasReadyCandidate()) {
            // 如果有上次加载且仍有效的广告，直接返回
            Logger.d(TAG, "return last loaded ad");
            if (handler != null) {
                // Posting rather than calling directly delivers onLoaded after this method
                // returns.
                handler.sendEmptyMessage(MSG_RETURN_LAST_AD);
            }
            return;
        }

        // 正在加载中，等待
        if (isLoading()) {
            Logger.d(TAG, "loading ad, wait");
            return;
        }

        if (updateConfig) {
            // The config is applied before tasks are rebuilt, so a new placement list takes effect
            // in this round.
            updateConfig(null);
        }

        // Clears tasks and timers from the last round. candidates is already empty here, because
        // hasReadyCandidate polls out every expired entry before returning false.
        releaseAll();
        fillTasks();

        loadState = LOAD_STATE_LOADING;

        // Only priority 0 starts now. With no placements nothing starts, and only the timeout can
        // end the round.
        runNextTask(0); // 按照优先级顺序依次做一次Request

        timingCount = 0;
        if (handler != null) {
            // A zero or negative interval turns that timer off. The request tick reschedules
            // itself; the check and timeout timers fire once.
            if (requestIntervalSec > 0) {
                handler.sendEmptyMessageDelayed(MSG_REQUEST_TIMING, requestIntervalSec * 1000);
            }
            if (checkIntervalSec > 0) {
                handler.sendEmptyMessageDelayed(MSG_CHECK_TIMING, checkIntervalSec * 1000);
            }
            if (timeoutSec > 0) {
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutSec * 1000);
            }
        }
    }

    public boolean show(ShowListener listener) {
        // Returns true whether or not a candidate existed, so only isAdReady tells whether
        // anything will be shown.
        showCandidate(listener);
        return true;
    }

    public boolean isAdReady() {
        return hasReadyCandidate();
    }

    private synchronized void fillTasks() {
        // Fills only an empty list; task i requests adPids[i].
        if (tasks.isEmpty() && !adPids.isEmpty()) {
            for (int i = 0; i < adPids.size(); ++i) {
                tasks.add(i, new AdTask(i));
            }
        }
    }

    /**
     * 找到下一个task，并开始request
     * @param pri 当前加载到第几个Task了
     */
    private synchronized void runNextTask(int pri) {
        if (tasks.isEmpty()) {
            return;
        }

        // Only the first idle task in priority order is considered. Example: ticks at counts 0 and
        // 1 start priorities 1 and 2; if priority 0 then fails, runNextTask(0) finds priority 3
        // idle and skips it.
        AdTask nextTask = null;
        for (int i = 0; i < tasks.size(); ++i) {
            if (tasks.get(i).isIdle()) {
                nextTask = tasks.get(i);
                break;
            }
        }
        if (nextTask == null) {
            Logger.d(TAG, "no task need run!");
            return;
        }

        // 如果下一个执行的task不是当前pri+1，说明已经有task在执行了（有network无填充导致跳过），不需要再run task
        // 例外：pri=0 且下一个task也是第0个时，直接运行
        if (nextTask.priority == pri + 1 || (nextTask.priority == 0 && pri == 0)) {
            Logger.d(TAG, "run next task! pri: " + nextTask.priority);
            requestAd(nextTask);
        } else {
            Logger.d(TAG, "next task has been running! " +
                    "curr pri: " + pri + " next pri: " + nextTask.priority);
        }
    }

    /**
     * 定时检查发现，Ad加载还未返回，提前启动下个Task
     * 定时检查发现依然没有Ad返回，提前启动下两个Task
     */
    private void onTimingCheck() {
        // Example with the default 4 s interval: at 4 s the tick calls runNextTask(0), which
        // starts priority 1 if it is still idle; at 8 s runNextTask(1) starts priority 2, and so
        // on until a load cancels the ticks.
        Logger.d(TAG, "reqTimingCheck, count: " + timingCount);

        // 发现第一个还未返回，直接运行下一个
        runNextTask(timingCount);

        timingCount++;

        if (requestIntervalSec > 0) {
            handler.sendEmptyMessageDelayed(MSG_REQUEST_TIMING, requestIntervalSec * 1000);
        }
    }

    private void requestAd(final AdTask task) {
        Logger.d(TAG, "request ad. pri: " + task.priority);

        // An out-of-range priority or unknown network is reported as a failure through the
        // handler, so the waterfall moves on just as it would for a real no-fill.
        if (adPids == null || adPids.isEmpty() || task.priority > adPids.size() - 1) {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_CURRENT_AD_FAILED;
                msg.obj = task;
                handler.sendMessage(msg);
            }
            return;
        }

        AdSource ad = null;
        AdPid pid = adPids.get(task.priority);

        // The network name picks the source implementation; an unrecognized name leaves ad null.
        if ("adx".equals(pid.network)) {
            ad = new AdxInterstitialLoader(context, pid.placementId);
        } else if ("applovin".equals(pid.network)) {
            ad = new ApplovinInterstitialLoader(context, pid.placementId);
        } else if ("startapp".equals(pid.network)) {
            ad = new StartAppInterstitialSource(context, pid.placementId);
        } else if ("alta".equals(pid.network)) {
            ad = new AltaInterstitialLoader(context, pid.placementId);
        }

        if (ad == null) {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_CURRENT_AD_FAILED;
                msg.obj = task;
                handler.sendMessage(msg);
            }
            return;
        }

        task.setSource(ad);

        // These callbacks never touch task state themselves. They post to the handler, which sets
        // LOADED or FAILED.
        ad.load(new LoadCallback() {
            @Override
            public void onLoaded() {
                Logger.d(TAG, "loaded. pri: " + task.priority);

                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_CURRENT_AD_LOADED;
                    msg.obj = task;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailed(String error) {
                Logger.d(TAG, "failed to load. pri: " + task.priority + " error: " + error);

                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_CURRENT_AD_FAILED;
                    msg.obj = task;
                    handler.sendMessage(msg);
                }
            }
        });

        loadState = LOAD_STATE_LOADING;

        // Stamps requestTime and takes the task out of runNextTask's search for idle tasks.
        task.setState(AdTask.STATE_LOADING);
    }

    /**
     * 定时检查在有的Task join时，或timeout时
     * @param timeout 为true时，不因仍在loading的task中止检查
     * @return 广告是否返回
     */
    private boolean checkTasksLoaded(boolean timeout) {
        // Walks tasks in priority order. The first LOADED task ends the round with success, and a
        // round where every task FAILED ends with no fill. Without timeout the walk stops at the
        // first pending task, so a lower-priority ad waits for the higher ones; with timeout,
        // pending tasks are skipped. Example: states [LOADING, LOADED] give false when timeout is
        // false and success when it is true.
        int count = tasks.size();
        boolean pending = false;
        for (int i = 0; i < count; ++i) {
            AdTask tsk = tasks.get(i);
            if (tsk == null) {
                continue;
            }
            if (tsk.state == AdTask.STATE_LOADED) {
                // Stops further request ticks and the pending check and timeout timers.
                cancelTimingMessages(); // 取消所有进行中的定时请求

                notifyLoaded();

                Logger.d(TAG, "ad loaded, return. pri: " + tsk.priority);
                return true;
            }
            if (tsk.state == AdTask.STATE_FAILED) {
                // Only a failed last task with nothing pending before it means every task failed;
                // [FAILED, LOADING, FAILED] keeps waiting.
                if (i == count - 1 && !pending) {
                    notifyFailed("no fill");

                    Logger.d(TAG, "ad load failed, return. pri: " + tsk.priority);

                    return true;
                }
                continue;
            }

            pending = true;
            if (!timeout) {
                break; // 如果当前 task 还在loading 且无超时，终止 while loop
            }
        }
        Logger.d(TAG, "ad loading, wait. ");
        return false;
    }

    // ----------------------------------------------------------------------------

    private void releaseAll() {
        // Resets everything a round owns. notifyTimeout uses it too, so a timed-out round keeps no
        // candidates.
        Logger.d(TAG, "release all");
        cancelTimingMessages();
        tasks.clear();
        candidates.clear();
        timingCount = 0;
    }

    private void cancelTimingMessages() {
        if (handler != null) {
            handler.removeMessages(MSG_REQUEST_TIMING);
            handler.removeMessages(MSG_CHECK_TIMING);
            handler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Removes only the request tick, so no further tasks start while the check and timeout timers
     * stay armed.
     */
    private void cancelCheckMessage() {
        if (handler != null) {
            handler.removeMessages(MSG_REQUEST_TIMING);
        }
    }

    private void tryPreloadWhenEmpty() {
        // Starts a fresh round, reusing the last listener and re-reading the config, only once the
        // last candidate has been taken.
        if (candidates.isEmpty() && preloadWhenEmpty) {
            loadInternal(listener, true);
        }
    }

    private void notifyTimeout() {
        Logger.d(TAG, "notify timeout");
        notifyFailed("load timeout");
        releaseAll();
    }

    /**
     * Setting IDLE lets the next load start a new round and makes the handler ignore load results
     * still in flight.
     */
    private void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded();
        }
        loadState = LOAD_STATE_IDLE;
    }

    private void notifyFailed(String error) {
        if (listener != null) {
            listener.onFailed(error);
        }
        loadState = LOAD_STATE_IDLE;
    }

    // ----------------------------------------------------------------------------
    // Others
    // ----------------------------------------------------------------------------

    private boolean isVersionNewer(long newVer) {
        // Strictly greater, so a config sent again with the same version changes nothing.
        return newVer > version;
    }

    private boolean isLoading() {
        return loadState == LOAD_STATE_LOADING;
    }
}
