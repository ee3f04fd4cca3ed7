/*
 * Exercises the update check that runs when the game starts. The test server announces a version,
 * a CheckCallbackImpl built on the basic_service module shows a dialog, and choosing download
 * writes the APK into CheckCallbackImpl.updateDir and starts an install intent from the
 * application. A shared byte pattern serves as the APK so each saved file can be compared byte for
 * byte, including downloads resumed from a partial .tmp file on Wi-Fi. The update folder, the
 * killed-process record and the storage state are reset before each test, since downloads and
 * exits leave them behind. UpdateChecker's version comparison is tested directly.
 */
package com.talratro.sdk.plugin.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.peldalin.sdk.lib.internal.DataCache;
import com.talratro.sdk.plugin.basic.bean.UpdateInfo;
import com.peldalin.sdk.plugin.PluginManager;
import com.talratro.sdk.HostTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The update check at init, its dialogs, the APK download and the install prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends HostTestSupport {

    private static final byte[] APK = new byte[300000];

    static {
        for (int i = 0; i < APK.length; i++) {
            // Each byte is i * 31 cut to its low 8 bits; for example, i = 9 gives 279, stored as
            // 23. Since 31 is odd, the pattern only repeats every 256 bytes, so a shifted or
            // doubled range shows up in the comparison.
            APK[i] = (byte) (i * 31);
        }
    }

    @Before
    public void emptyUpdateFolder() {
        // listFiles returns null when the folder does not exist yet, hence the empty-array
        // fallback.
        File dir = new File(CheckCallbackImpl.updateDir);
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            // A leftover .tmp file would otherwise make the next download resume instead of
            // starting at zero.
            file.delete();
        }
        ShadowProcess.clearKilledProcesses();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static AlertDialog updateDialog() throws InterruptedException {
        // Waits until the dialog is actually showing, not just created.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent installIntent() throws InterruptedException {
        // The install prompt is started from the application context, not the game activity, so
        // the application's shadow is the one checked.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newVersionShowsTheDialogThenDownloadsToTheInstallPrompt() throws Exception {
        server.setLatestVersion("2.0.0", "1.0.0", false, false, null, APK);
        startGame();
        AlertDialog dialog = updateDialog();
        assertEquals("Download", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = installIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path points at the finished file, named after the new version.
        File apk = new File(install.getData().getPath());
        assertEquals("game-2.0.0.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void cancelOnAnOptionalUpdateClosesTheDialogAndDownloadsNothing() throws Exception {
        server.setLatestVersion("2.0.0", "1.0.0", false, false, null, APK);
        startGame();
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // No request for the APK reached the server after Cancel, and the process stays alive.
        assertTrue(server.calls("game-2.0.0.apk").isEmpty());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void latestVersionShowsNothingAndIsCachedForADay() throws Exception {
        startGame();
        // The check result is cached under its endpoint path; waiting for that entry ensures the
        // first check has finished.
        waitFor(() -> DataCache.getInstance().get("v1/version/check_update") != null);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        BasicPlugin basic = (BasicPlugin) PluginManager.getInstance(null).getPlugin("basic_service");
        // A second check straight afterwards uses the cached answer, so the endpoint's call count
        // stays at one.
        new UpdateChecker(basic).checkUpdate(new CheckCallbackImpl(basic));
        settle();
        assertEquals(1, server.calls("v1/version/check_update").size());
    }

    @Test
    public void forcedUpdateOffersOnlyExit() throws Exception {
        // With these arguments, the dialog shows the message handed to the server and offers only
        // an Exit button.
        server.setLatestVersion("1.0.0", "3.0", true, false, "Please update", APK);
        startGame();
        AlertDialog dialog = updateDialog();
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Exit kills the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** On Wi-Fi, with the first 1000 bytes already downloaded, starts the game and waits for the install prompt. */
    private static AlertDialog downloadOnWifiFromAPartialFile() throws Exception {
        // A connected Wi-Fi network is made active; in this case the test expects the download to
        // start without a Download prompt, so the first dialog is the install prompt.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new File(CheckCallbackImpl.updateDir).mkdirs();
        // The first 1000 bytes of the APK go into the .tmp file that a resumed download continues.
        try (FileOutputStream partial = new FileOutputStream(CheckCallbackImpl.updateDir + "game-2.0.0.apk.tmp")) {
            partial.write(Arrays.copyOf(APK, 1000));
        }
        startGame();
        return updateDialog();
    }

    @Test
    public void wifiDownloadResumesFromThePartialFileAndAsksToInstall() throws Exception {
        server.setLatestVersion("2.0.0", "1.0.0", true, false, null, APK);
        AlertDialog install = downloadOnWifiFromAPartialFile();
        assertEquals("Install", install.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The request asks only for the bytes after the 1000 already on disk.
        assertEquals("bytes=1000-", server.calls("game-2.0.0.apk").get(0).headers.get("Range"));
        File apk = new File(CheckCallbackImpl.updateDir + "game-2.0.0.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // Once the download completes, no .tmp file remains beside the final APK.
        assertFalse(new File(CheckCallbackImpl.updateDir + "game-2.0.0.apk.tmp").exists());
    }

    @Test
    public void aServerThatIgnoresTheRangeGetsTheWholeFileWrittenAnew() throws Exception {
        server.setLatestVersion("2.0.0", "1.0.0", true, false, null, APK);
        // The server answers every request with the whole file, so the 1000 stored bytes must be
        // discarded; appending to them would leave a file 1000 bytes too long.
        server.ignoreRanges();
        downloadOnWifiFromAPartialFile();
        assertArrayEquals(APK, Files.readAllBytes(new File(CheckCallbackImpl.updateDir + "game-2.0.0.apk").toPath()));
    }

    @Test
    public void anHttpsDownloadUrlIsOfferedAndNoActivityMeansNoDialog() throws Exception {
        BasicPlugin basic = (BasicPlugin) PluginManager.getInstance(null).getPlugin("basic_service");
        UpdateInfo info = new UpdateInfo();
        info.url = "https://download.sdk.example/update/game-2.0.0.apk";
        // Before any game is started there is no activity to show a dialog on, so the result
        // produces no dialog.
        new CheckCallbackImpl(basic).onCheckResult(info);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        startGame();
        // After startGame, the same info with an https URL is offered with a Download button.
        new CheckCallbackImpl(basic).onCheckResult(info);
        assertEquals("Download", updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void versionsCompareAcrossLengthsAndTheUnderscoreForm() {
        // A shorter version matches a longer one padded with zeros (1.2 against 1.2.0), and parts
        // compare as numbers, so 10 beats 9. A leading v still lets 1.3 beat 1.2, and underscore
        // groups compare in turn, so 1.0_2.1 passes 1.0_2.0 while 1.0_1.9 does not. 1.2b counts as
        // at least 1.2, and 1..2 falls short of 1.0.3.
        assertTrue(UpdateChecker.isVersionAtLeast("1.2", "1.2.0"));
        assertTrue(UpdateChecker.isVersionAtLeast("1.10", "1.9"));
        assertFalse(UpdateChecker.isVersionAtLeast("1.0", "1.0.1"));
        assertTrue(UpdateChecker.isVersionAtLeast("2", "1.5"));
        assertFalse(UpdateChecker.isVersionAtLeast("1", "1.5"));
        assertTrue(UpdateChecker.isVersionAtLeast("v1.3", "1.2"));
        assertTrue(UpdateChecker.isVersionAtLeast("1.0_2.1", "1.0_2.0"));
        assertFalse(UpdateChecker.isVersionAtLeast("1.0_1.9", "1.0_2.0"));
        assertTrue(UpdateChecker.isVersionAtLeast("1.2b", "1.2"));
        assertFalse(UpdateChecker.isVersionAtLeast("1..2", "1.0.3"));
    }
}
