// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager): holds the container read
// from the default-container raw resource. Obfuscated names: a() = getStatus,
// c() = getContainer, a(listener) = setContainerAvailableListener.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ContainerHolder implements Result {
    private final Context context;
    private final int resId;
    private Container container;
    private ContainerAvailableListener listener;

    ContainerHolder(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        container = read();
    }

    private Container read() {
        try {
            InputStream in = context.getResources().openRawResource(resId);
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

    public Status a() {
        return getStatus();
    }

    public Container getContainer() {
        return container;
    }

    public Container c() {
        return container;
    }

    public void a(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    /** Reads the default container again and tells the listener on the main looper. */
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
