/* Stand-in for Google Tag Manager of Play services (Play services app absent here): loads the bundled default container and keeps what is pushed. */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import java.io.InputStream;
import java.util.Scanner;

public class TagManager {
    private static TagManager instance;
    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verbose;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verbose = enabled;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /** No network here: the container is the default one bundled as a raw resource. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new PendingResult<>(new ContainerHolder(new Container(containerId, s.hasNext() ? s.next() : "")));
        } catch (Exception e) {
            return new PendingResult<>(new ContainerHolder(null));
        }
    }
}
