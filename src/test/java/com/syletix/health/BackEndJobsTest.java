/*
 * Each test starts a BackEnd and a new App, sets the version record that the back end serves, then
 * drives the app through App.call and waitFor. It then checks the outcome lines, the dialogs, the
 * started intents, the notifications and the requests that the back end saw. The tests cover
 * update checks, download-and-install flows at different levels, device facts, and cancelling
 * uploads.
 */
package com.syletix.health;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.BackEnd;
import helper.UpdateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the app's back end, run against its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackEndJobsTest {

    private BackEnd backEnd;
    private App app;

    @Before
    public void setUp() throws Exception {
        // The back end is started before new App runs the application's onCreate.
        backEnd = BackEnd.start();
        app = new App();
    }

    /**
     * Serves a 3000-byte file of zeros under a record with ver "2" and a download url named after
     * the version. The tests later compare the installed file's length with 3000 to show that
     * these bytes came through.
     */
    private File apk(String version) throws Exception {
        File apk = File.createTempFile("than" + version, ".apk");
        Files.write(apk.toPath(), new byte[3000]);
        backEnd.setVersion(new JSONObject().put("ver", "2").put("version", version)
                .put("url", "http://www.update-server.example/app_down/than" + version + ".apk"), apk);
        return apk;
    }

    @Test
    public void checkUpdateResolvesTheServersLevel() throws Exception {
        apk("1.2");
        app.call("CheckUpdateModule.checkUpdate", "[]");
        // waitFor lets the background request finish; the resolved "2" is the record's ver field,
        // not its version.
        assertEquals(Collections.singletonList("resolve CheckUpdateModule.checkUpdate: \"2\""), app.waitFor(1000));
        // a reply without the record
        backEnd.setVersion(null, null);
        app.call("CheckUpdateModule.checkUpdate", "[]");
        assertEquals(Collections.singletonList("reject CheckUpdateModule.checkUpdate: exception No value for data"), app.waitFor(1000));
    }

    @Test
    public void updatePromptsThenDownloadsAndInstalls() throws Exception {
        apk("1.3");
        app.call("CheckUpdateModule.Update", "[]");
        app.waitFor(1000);
        // Update shows a prompt, and its positive button starts the download.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(1000);
        // Once the download is done, the install intent is started from the current activity.
        Intent install = shadowOf(app.current()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(3000, new File(install.getData().getPath()).length());
        assertTrue(!UpdateManager.isDown);
        // the package comes over https
        assertTrue(backEnd.requests.contains("GET https://www.update-server.example/app_down/than1.3.apk"));
    }

    @Test
    public void deviceChecksItsVersionOverHttps() throws Exception {
        apk("2.0");
        app.call("KGDevice.checkVersion", "[]");
        // The level is the ver field as a number, and the url's slashes are escaped the way
        // JSONObject.toString writes them.
        assertEquals(Collections.singletonList("resolve KGDevice.checkVersion: {\"level\":2,\"version\":\"2.0\","
                + "\"url\":\"http:\\/\\/www.update-server.example\\/app_down\\/than2.0.apk\"}"), app.waitFor(1000));
        // no url: no update
        backEnd.setVersion(new JSONObject().put("ver", "4").put("version", "2.0").put("url", ""), null);
        app.call("KGDevice.checkVersion", "[]");
        assertEquals(Collections.singletonList("resolve KGDevice.checkVersion: null"), app.waitFor(1000));
    }

    @Test
    public void deviceUpdatesAtLevelTwoInTheAppAndAtLevelThreeThroughTheService() throws Exception {
        File apk = apk("2.1");
        String url = "http://www.update-server.example/app_down/than2.1.apk";
        // At level 2 the download runs in the app, and its install intent comes from the current
        // activity.
        app.call("KGDevice.updateAppVersion", "[2, '" + url + "']");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(1000);
        assertEquals(apk.length(), new File(shadowOf(app.current()).getNextStartedActivity().getData().getPath()).length());

        // At level 3 a service downloads the file to down.apk on external storage, installs it
        // through the application, and posts notification 1.
        app.call("KGDevice.updateAppVersion", "[3, '" + url + "']");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(1000);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "down.apk").getPath(), install.getData().getPath());
        assertEquals(apk.length(), new File(install.getData().getPath()).length());
        // services.get(0) is the first service that App ran for the app.
        NotificationManager notifications = (NotificationManager) app.services.get(0).getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("KG运动下载完成", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        assertNotNull(shadowOf(notifications).getNotification(1).contentIntent);
    }

    @Test
    public void deviceAnswersItsFacts() throws Exception {
        // Callback outcome lines carry the callback's index and its argument array.
        assertEquals(Collections.singletonList("callback KGDevice.getVersion[0]: [\"1.0\"]"), app.call("KGDevice.getVersion", "[]"));
        assertEquals(Collections.singletonList("callback KGDevice.getVersionLevel[0]: [" + Build.VERSION.SDK_INT + "]"),
                app.call("KGDevice.getVersionLevel", "[]"));
        // The UUID is the IMEI followed by the Android id, both set up by App.
        assertEquals(Collections.singletonList("resolve KGDevice.getUUID: \"" + App.IMEI + App.ANDROID_ID + "\""), app.call("KGDevice.getUUID", "[]"));
        app.call("KGDevice.sendMesssage", "[]");
        NotificationManager notifications = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("通知内容", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        assertNotNull(shadowOf(notifications).getNotification(1).contentIntent);
        app.call("KGDevice.setBackGround", "[]");
        // After setBackGround the decor view has no background drawable.
        assertEquals(null, app.current().getWindow().getDecorView().getBackground());
        SensorManager sensors = (SensorManager) app.current().getSystemService(Context.SENSOR_SERVICE);
        app.call("KGDevice.addScreenListener", "[]");
        // addScreenListener registers exactly one sensor listener, and removeScreenListener takes
        // it away again.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        app.call("KGDevice.removeScreenListener", "[]");
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void postsCanBeCancelledAndTheAppSettingsOpened() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), "big.mp4");
        Files.write(big.toPath(), new byte[50 * 1024 * 1024]);
        String params = "{'baseURL': 'http://www.app.example/api_v2/video/add', 'filePath': '" + big.getPath() + "', 'mtoken': '',"
                + " 'typ': 'net', 'param': {'description': 'd', 'topics': '', 'ats': ''}}";
        app.call("KGMethod.post", "[" + params + "]");
        // cancelPost names the upload by its file name, which is the last part of filePath.
        app.call("KGMethod.cancelPost", "[{'fileName': 'big.mp4'}]");
        assertEquals(Collections.singletonList("callback KGMethod.post[0]: [{\"result\":\"error\"}]"), app.waitFor(1000));

        app.call("KGMethod.post", "[" + params + "]");
        app.call("KGMethod.cancelAllPost", "[]");
        assertEquals(Collections.singletonList("callback KGMethod.post[0]: [{\"result\":\"error\"}]"), app.waitFor(1000));
        // Neither cancelled post reached the back end as an upload.
        assertEquals(0, backEnd.uploads.size());

        app.call("KGMethod.openLocation", "[]");
        Intent settings = shadowOf(app.current()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // openLocation opens the system details page for this app's package.
        assertEquals("package:com.syletix.health", settings.getDataString());
    }
}
