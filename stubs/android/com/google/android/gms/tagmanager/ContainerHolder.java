/* Stand-in for Google Tag Manager of Play services (Play services app absent here): loads the bundled default container and keeps what is pushed. */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {
    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public Status getStatus() {
        return new Status(container != null);
    }
}
