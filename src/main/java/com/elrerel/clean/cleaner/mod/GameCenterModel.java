/*
 * Collects promoted game entries from two sources into one shared list and posts GamesLoadedEvent
 * after each source adds to it. startWorkerThread must be called before loadGames, because
 * loadGames posts the config task to the worker handler. One source is a JSON string in the remote
 * config container, read on the background thread and added on the main thread. The other is a
 * Volley JSON array request whose response is parsed and appended. The loading flag blocks
 * overlapping calls, and nothing here clears the list, so each completed load appends entries.
 */
package com.elrerel.clean.cleaner.mod;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonArrayRequest;
import com.mopub.volley.toolbox.Volley;
import com.elrerel.clean.config.PromoJsonParser;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class GameCenterModel {
    private static GameCenterModel instance;

    private ArrayList<GameInfo> games;

    private HandlerThread workerThread;
    private Handler workerHandler;
    private RequestQueue queue;

    private boolean loading = false;

    // reads the game list from the remote config container
    private Runnable loadFromConfigTask = new Runnable() {
        @Override
        public void run() {
            ContainerHolder containerHolder = ConfContainerHolderSingleton.getContainerHolder();
            if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
                Container container = containerHolder.getContainer();
                if (container != null) {
                    String config = container.getString("games_guide_config");
                    if (TextUtils.isEmpty(config)) {
                        return;
                    }
                    try {
                        final ArrayList<GameInfo> parsed =
                                new ArrayList<GameInfo>(PromoJsonParser.parseJson(config));
                        // The parsed copy is added on the main looper, so this source changes the
                        // shared list only on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                games.addAll(parsed);
                                EventBus.getDefault().post(new GamesLoadedEvent());
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private GameCenterModel() {
        games = new ArrayList<GameInfo>();
    }

    public static GameCenterModel getInstance() {
        if (instance == null) {
            instance = new GameCenterModel();
        }

        return instance;
    }

    /**
     * Each call starts a new background-priority thread and replaces the handler.
     */
    public void startWorkerThread() {
        workerThread = new HandlerThread("loadGames", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public void loadGames(Context context) {
        // Set here and cleared only by the network request's response or error listener; the
        // config task doesn't touch it.
        if (loading) {
            return;
        }

        loading = true;
        workerHandler.post(loadFromConfigTask);
        // The RequestQueue is created on the first call and reused afterwards.
        if (queue == null) {
            queue = Volley.newRequestQueue(context, null);
        }
        JsonArrayRequest request = new JsonArrayRequest("http://api.service.example/v3/gamecenter/",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            games.addAll(PromoJsonParser.parseArray(response));
                            EventBus.getDefault().post(new GamesLoadedEvent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Cleared after the parse attempt whether or not it succeeded, so a later
                        // call can load again.
                        loading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
            }
        });

        queue.add(request);
    }

    /**
     * Plain holder for one promoted game. Its fields are package-private and are set through the
     * setters.
     */
    public static class GameInfo {
        String title;
        String iconUrl;
        String link;
        String description;
        String packageName;
        String imageUrl;
        String cta;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getCta() {
            return cta;
        }

        public void setCta(String cta) {
            this.cta = cta;
        }
    }

    public static class GamesLoadedEvent {
    }

    /**
     * Returns the live list, which keeps growing with each load.
     */
    public ArrayList<GameInfo> getGames() {
        return games;
    }
}
