package com.syletix.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.BackEnd;
import helper.UpdateManager;

import static org.junit.Assert.assertEquals;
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
        backEnd = BackEnd.start();
        app = new App();
    }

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
        assertEquals(Collections.singletonList("resolve CheckUpdateModule.checkUpdate: \"2\""), app.waitFor(1000));
    }

    @Test
    public void updatePromptsThenDownloadsAndInstalls() throws Exception {
        apk("1.3");
        app.call("CheckUpdateModule.Update", "[]");
        app.waitFor(1000);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(1000);
        Intent install = shadowOf(app.current()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(3000, new File(install.getData().getPath()).length());
        assertTrue(!UpdateManager.isDown);
    }

    @Test
    public void deviceChecksItsVersionOverHttps() throws Exception {
        apk("2.0");
        app.call("KGDevice.checkVersion", "[]");
        assertEquals(Collections.singletonList("resolve KGDevice.checkVersion: {\"level\":2,\"version\":\"2.0\","
                + "\"url\":\"http:\\/\\/www.update-server.example\\/app_down\\/than2.0.apk\"}"), app.waitFor(1000));
    }
}
