/* Stand-in for Google Tag Manager of Play services (Play services app absent here): loads the bundled default container and keeps what is pushed. */
package com.google.android.gms.tagmanager;

public class Container {
    private final String containerId;
    private final String content;

    Container(String containerId, String content) {
        this.containerId = containerId;
        this.content = content;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContent() {
        return content;
    }
}
