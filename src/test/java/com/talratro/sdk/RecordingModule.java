/*
 * Records every lifecycle callback the host forwards to it as an Object array in calls, with a
 * label first and then the arguments in order, so tests can compare both the order and the values
 * of the calls.
 */
package com.talratro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.interfaces.OnActivityResult;
import com.peldalin.sdk.plugin.interfaces.OnBackPressedListener;
import com.peldalin.sdk.plugin.interfaces.OnConfigurationChangedListener;
import com.peldalin.sdk.plugin.interfaces.OnNewIntentListener;
import com.peldalin.sdk.plugin.interfaces.onRequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A module that records the lifecycle calls it receives with their arguments.
 */
public class RecordingModule extends AbstractPlugin implements OnActivityResult,
        OnConfigurationChangedListener, OnNewIntentListener, onRequestPermissionsResultListener,
        OnBackPressedListener {

    /**
     * Arrays are appended in arrival order and never cleared here, so readers index into it by
     * position.
     */
    public final List<Object[]> calls = new ArrayList<Object[]>();

    /**
     * Nothing to set up, since the module only records.
     */
    @Override
    protected void onInitialize(Context context) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add(new Object[]{"onActivityResult", activity, requestCode, resultCode, data});
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        calls.add(new Object[]{"onConfigurationChanged", config});
    }

    @Override
    public void onBackPressed() {
        calls.add(new Object[]{"onBackPressed"});
    }

    @Override
    public void onNewIntent(Intent intent) {
        calls.add(new Object[]{"onNewIntent", intent});
    }

    @Override
    public void onRequestPermissionsResultListener(int requestCode, String[] permissions, int[] grantResults) {
        // The label drops the Listener suffix of the method name, so tests must look for
        // onRequestPermissionsResult.
        calls.add(new Object[]{"onRequestPermissionsResult", requestCode, permissions, grantResults});
    }
}
