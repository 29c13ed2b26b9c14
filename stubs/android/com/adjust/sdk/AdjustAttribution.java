/* Stand-in for the Adjust SDK (attribution tracking service, not rebuilt here): keeps what it is given. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
