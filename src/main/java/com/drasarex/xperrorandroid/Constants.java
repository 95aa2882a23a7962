package com.drasarex.xperrorandroid;

import android.content.Context;

public class Constants {
    /**
     * The app's default icon: the one the manifest names for the application.
     */
    public static int getDefaultIconApp(Context context){
        return context.getApplicationInfo().icon;
    }
}
