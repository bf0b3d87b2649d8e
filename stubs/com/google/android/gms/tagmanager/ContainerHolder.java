// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager): holds the container read
// from the default-container raw resource, or, for a holder that prefers a non-default container,
// from the container an earlier fetch saved in the app's files (files/tagmanager/<id>.json, a
// plain JSON like the default) when there is one. Such a holder also "fetches" once: it reads its
// source again and tells the listener, as a container arriving from the server would.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ContainerHolder implements Result {
    private final Context context;
    private final int resId;
    private final File saved;
    private Container container;
    private ContainerAvailableListener listener;

    /** saved: where a fetched container is kept, or null for a default-only holder. */
    ContainerHolder(Context context, int resId, File saved) {
        this.context = context;
        this.resId = resId;
        this.saved = saved;
        container = read();
    }

    private Container read() {
        try {
            InputStream in = saved != null && saved.isFile() ? new FileInputStream(saved)
                    : context.getResources().openRawResource(resId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new Container(new JSONObject(out.toString("UTF-8")));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("ContainerHolder", "cannot read the default container: " + e);
            return null;
        }
    }

    @Override
    public Status getStatus() {
        return container != null ? Status.SUCCESS : Status.FAILURE;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
        if (saved != null) {
            refresh();
        }
    }

    /** Reads the container's source again and tells the listener on the main looper. */
    public void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                container = read();
                if (listener != null && container != null) {
                    listener.onContainerAvailable(ContainerHolder.this, "default");
                }
            }
        });
    }

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
