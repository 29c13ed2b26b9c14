/* Stand-in for the Adjust SDK (attribution tracking service, not rebuilt here): keeps what it is given. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
