/*
 * Acts as the game side of the SDK. onCreate registers a user listener and a pay listener with
 * Hgod before calling Hgod.onCreate, and each lifecycle callback is passed on to the matching Hgod
 * method after the super call. The host calls login, buy, submitRole and exit, and the results
 * come back through the listeners. They are appended to userResults or payResults, whose sizes the
 * host polls. The exit listener shares userResults with the user listener, so one list counts both
 * kinds.
 */
package com.talratro.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talratro.sdk.Hgod;
import com.talratro.sdk.PayParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's activity: it forwards its lifecycle to Hgod, registers the user and pay
 * listeners, calls the API as a game does and prints every result it receives.
 */
public class GameActivity extends Activity {

    /** Every result received, in order. */
    public final List<Hgod.HgodResult> userResults = new ArrayList<Hgod.HgodResult>();
    /**
     * Holds the pay results from the listener set with setHgodListener. ExampleHost waits on its
     * size after buy.
     */
    public final List<Hgod.HgodResult> payResults = new ArrayList<Hgod.HgodResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are registered before Hgod.onCreate runs, so any result Hgod delivers
        // from onCreate already has a listener to receive it.
        Hgod.setUserListener(this, new Hgod.HgodUserListener() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                System.out.println("[game] user result: code=" + result.code + " msg=" + result.err_msg + " data=" + result.data);
                userResults.add(result);
            }
        });
        Hgod.setHgodListener(this, new Hgod.HgodListener() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                System.out.println("[game] pay result: code=" + result.code + " msg=" + result.err_msg + " data=" + result.data);
                payResults.add(result);
            }
        });
        Hgod.onCreate(this);
    }

    public void login() {
        // The second argument is passed as null. The outcome arrives later through the user
        // listener, not as a value from this call.
        Hgod.showLoginView(this, null);
    }

    public void buy(String identifier) {
        // The identifier goes both to the PayParams constructor and into the product_id entry. A
        // count of 1 and the extra string travel with the order.
        PayParams params = new PayParams(identifier);
        params.put("count", "1");
        params.put("product_id", identifier);
        params.extra = "example_extra";
        // The result arrives through the pay listener. The host then reads the server's
        // v1/order/create calls.
        Hgod.showChargeViewV2(this, params);
    }

    public void submitRole() {
        // Every role field is a string, numeric ones included.
        Hgod.UserRoleInfo role = new Hgod.UserRoleInfo();
        role.roleId = "r1";
        role.nickName = "Hero";
        role.grade = "10";
        role.serverId = "s1";
        role.serverName = "Server 1";
        role.blance = "100";
        role.vip = "2";
        role.createTime = "1700000000";
        // The first argument names the event being reported.
        Hgod.submitUserRoleInfo("levelup", role);
    }

    public void exit() {
        // This listener is passed to this call only. It adds to userResults, so the exit result is
        // counted in the same list as the login results.
        Hgod.showExitView(this, null, new Hgod.HgodUserListener() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                System.out.println("[game] exit result: code=" + result.code);
                userResults.add(result);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Hgod.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Hgod.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Hgod.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Hgod.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Hgod.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Hgod.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hgod is told after the activity's own back handling has run, and that handling by
        // default finishes the activity.
        Hgod.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Hgod.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, and Hgod also receives the
        // activity.
        Hgod.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Hgod.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Hgod.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
