package com.elrerel.clean.memory.mod.running;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrerel.clean.cleaner.mod.MemoryMonitor;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The boost engine: lists running apps through RunningAppModel and stops them with
 * ActivityManager.killBackgroundProcesses, reporting to the caller's Handler with these codes:
 * 0 scan started, 1 app found (obj), 2 scan finished; 3 boost started, 4 boost progress (arg1
 * freed kB, arg2 total kB), 5 boost finished; 7 killing app and 8 app killed (obj, arg1 0-based
 * position, arg2 total) for the step-by-step kill run of prepare/killNext.
 */
public class BoostEngine {

    public static class AppScanner {

        private static final String TAG = "BoostEngine";

        /**
         * A boost takes at least this long, because its callers animate meanwhile.
         */
        private static final long MIN_BOOST_DURATION = 1500;

        private static final Handler engineHandler = new Handler(Looper.getMainLooper());

        private static Context appContext;

        /**
         * Callers waiting for the running load in progress; all get its result.
         */
        private static final List<Handler> scanHandlers = new ArrayList<>();

        /**
         * Raised by stop(), so steps scheduled before it do nothing.
         */
        private static int generation;

        private static List<RunningAppInfo> killQueue = new ArrayList<>();
        private static Handler killHandler;
        private static long killDelay;
        private static int killPos;

        /**
         * Keeps the application context for the kills. RunningAppModel needs its own init.
         */
        public static void init(Context context) {
            appContext = context.getApplicationContext();
        }


        /**
         * Starts the periodic memory refresh.
         */
        public static void start() {
            MemoryMonitor.getInstance().start();
        }

        public static ActivityManager.MemoryInfo getMemoryInfo() {
            return MemoryMonitor.getInstance().getMemoryInfo();
        }

        /**
         * Lists the running apps: 0, then one 1 per app, largest memory first, then 2.
         */
        public static void scan(Handler handler) {
            synchronized (scanHandlers) {
                scanHandlers.add(handler);
            }
            // Always a new load, which answers every caller still waiting: a load in progress may
            // have been cancelled by another RunningAppModel caller (FastBoostReceiver) and would
            // never answer.
            try {
                RunningAppModel.INSTANCE.startLoading(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == RunningAppModel.MSG_ON_GET_FINISHED) {
                            deliverScan();
                        }
                    }
                });
            } catch (RuntimeException e) {
                // RunningAppModel not initialised: no load runs, so nobody may wait for one.
                synchronized (scanHandlers) {
                    scanHandlers.clear();
                }
                throw e;
            }
        }

        public static void startScan(Handler handler) {
            scan(handler);
        }

        @SuppressWarnings("unchecked")
        private static void deliverScan() {
            List<Handler> handlers;
            synchronized (scanHandlers) {
                handlers = new ArrayList<>(scanHandlers);
                scanHandlers.clear();
            }
            List<RunningAppInfo> apps = new ArrayList<>(RunningAppModel.INSTANCE.getRunningApps());
            Collections.sort(apps);
            for (Handler handler : handlers) {
                handler.sendEmptyMessage(0);
                for (RunningAppInfo app : apps) {
                    handler.sendMessage(handler.obtainMessage(1, app));
                }
                handler.sendEmptyMessage(2);
            }
        }

        /**
         * Stops the recommended apps: 3, then one 4 per app with the memory freed so far, then 5.
         * The steps are spread over MIN_BOOST_DURATION.
         */
        public static void boost(List<RunningAppInfo> apps, final Handler handler) {
            final List<RunningAppInfo> targets = new ArrayList<>();
            int total = 0;
            for (RunningAppInfo app : apps) {
                if (app.recommend) {
                    targets.add(app);
                    total += app.memSize;
                }
            }
            handler.sendEmptyMessage(3);
            final int gen = generation;
            final int totalKb = total;
            long step = MIN_BOOST_DURATION / (targets.size() + 1);
            int freed = 0;
            for (int i = 0; i < targets.size(); i++) {
                final RunningAppInfo app = targets.get(i);
                freed += app.memSize;
                final int freedKb = freed;
                engineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation) {
                            killApp(app);
                            handler.sendMessage(handler.obtainMessage(4, freedKb, totalKb));
                        }
                    }
                }, step * (i + 1));
            }
            engineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) {
                        handler.sendEmptyMessage(5);
                    }
                }
            }, MIN_BOOST_DURATION);
        }

        public static void startScan(List<RunningAppInfo> apps, Handler handler) {
            boost(apps, handler);
        }

        /**
         * Queues apps for a step-by-step kill run driven by killNext(); each app's 8 follows its
         * 7 after delayMs.
         */
        public static void prepare(List<RunningAppInfo> apps, Handler handler, long delayMs) {
            killQueue = new ArrayList<>(apps);
            killHandler = handler;
            killDelay = delayMs;
            killPos = 0;
        }

        /**
         * Stops the next queued app: 7, then 8 after the step delay. Nothing when the queue is
         * done.
         */
        public static void killNext() {
            if (killHandler == null || killPos >= killQueue.size()) {
                return;
            }
            final Handler handler = killHandler;
            final RunningAppInfo app = killQueue.get(killPos);
            final int pos = killPos++;
            final int total = killQueue.size();
            final int gen = generation;
            handler.sendMessage(handler.obtainMessage(7, pos, total, app));
            killApp(app);
            engineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) {
                        handler.sendMessage(handler.obtainMessage(8, pos, total, app));
                    }
                }
            }, killDelay);
        }

        /**
         * Cancels pending scans, boost steps and the kill queue.
         */
        public static void stop() {
            synchronized (scanHandlers) {
                scanHandlers.clear();
            }
            generation++;
            engineHandler.removeCallbacksAndMessages(null);
            killQueue = new ArrayList<>();
            killHandler = null;
            killPos = 0;
        }

        private static void killApp(RunningAppInfo app) {
            if (appContext == null) {
                Logger.error(TAG, "not initialised, cannot stop " + app.packageName);
                return;
            }
            if (app.packageName == null || app.packageName.equals(appContext.getPackageName())) {
                return;
            }
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(app.packageName);
            Logger.debug(TAG, "killed " + app.packageName);
        }
    }
}
