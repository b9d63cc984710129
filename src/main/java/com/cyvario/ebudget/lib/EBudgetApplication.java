package com.cyvario.ebudget.lib;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; RetrofitClient reads the application context from it to build its
 * SharedBudget.
 */
public class EBudgetApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
