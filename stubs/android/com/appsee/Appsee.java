/* Stand-in for the Appsee SDK (session recording service, not rebuilt here): keeps the views marked sensitive. */
package com.appsee;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Appsee {
    public static final List<View> sensitive = new ArrayList<>();

    public static void markViewAsSensitive(View view) {
        sensitive.add(view);
    }
}
