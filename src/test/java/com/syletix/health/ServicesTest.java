/*
 * Drives the app's sharing, location, analytics and push modules through App.call, which takes a
 * module method name and a JSON argument string and returns the lines the JavaScript side would
 * receive: resolve, reject, callback or event lines. Sharing is checked by taking the chooser
 * intent the current activity started and unwrapping the send intent inside it. Location is
 * checked by feeding fixes through app.location and reading the LocationManager shadow. Each test
 * gets a new App from the field, so only static fields such as MainApplication.token carry over
 * between tests.
 */
package com.syletix.health;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.synotix.MainActivity;
import com.syletix.health.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

import constant.Cons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share, location, analytics and push, through their stand-ins and the real analytics SDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {

    /**
     * JUnit builds a new instance of the class for each test, so every test method works with its
     * own App.
     */
    private final App app = new App();

    /**
     * Consumes the next activity start that the current screen queued, so each share must start
     * exactly one activity before this is called again; it requires a chooser and returns the
     * intent wrapped inside it.
     */
    private Intent shared() {
        Intent chooser = shadowOf(app.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharePlatformModuleHandsEachPlatformAndImageToTheShareIntent() throws Exception {
        // Every platform name takes the same path: the promise resolves with an empty string, and
        // the text extra holds the body, then the link, then the image URL, each on its own line.
        for (String platform : new String[]{"sina", "weixin", "weixin_circle", "qq", "qzone"}) {
            assertEquals(Collections.singletonList("resolve SharePlatformModule.share: \"\""),
                    app.call("SharePlatformModule.share", "['" + platform + "', 'Run', 'I ran 5 km', 'http://img.example/a.png', 'URI', 'http://app.example/r/1']"));
            Intent send = shared();
            assertEquals("Run", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("I ran 5 km\nhttp://app.example/r/1\nhttp://img.example/a.png", send.getStringExtra(Intent.EXTRA_TEXT));
        }
        // With LOCAL the fourth argument is a file path, and the send intent carries that file as
        // a jpeg stream whose file must be non-empty.
        File photo = FilesTest.photo(Cons.BASEPATH + "DCIM/share.jpg");
        app.call("SharePlatformModule.share", "['qq', 'Run', 'text', '" + photo.getPath() + "', 'LOCAL', '']");
        Intent send = shared();
        assertEquals("image/jpeg", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // With NONE the share is plain text, whatever the fourth argument holds.
        app.call("SharePlatformModule.share", "['sina', 'Run', 'text', 'x', 'NONE', '']");
        assertEquals("text/plain", shared().getType());
        // shareData takes no arguments and resolves with the string 123.
        assertEquals(Collections.singletonList("resolve SharePlatformModule.shareData: \"123\""), app.call("SharePlatformModule.shareData", "[]"));
    }

    @Test
    public void oldShareModuleAnswersItsCallbacksAndFailsWithNoShareApp() throws Exception {
        // SharePl1111atformModule answers through callbacks instead of a promise: index 0 on
        // success and index 1 on failure, both with no arguments.
        assertEquals(Collections.singletonList("callback SharePl1111atformModule.share[0]: []"),
                app.call("SharePl1111atformModule.share", "['weixin', 'Run', 'text', 'http://img.example/a.png', 'URI', 'http://app.example']"));
        assertEquals("text\nhttp://app.example\nhttp://img.example/a.png", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList("resolve SharePl1111atformModule.shareData: \"123\""), app.call("SharePl1111atformModule.shareData", "[]"));

        // Removing this activity from the package manager leaves nothing able to receive the send
        // intent, so the shares that follow fail.
        shadowOf(app.current().getPackageManager()).removeActivity(new ComponentName("com.example.mail", "com.example.mail.Send"));
        assertEquals(Collections.singletonList("callback SharePl1111atformModule.share[1]: []"),
                app.call("SharePl1111atformModule.share", "['qq', 'Run', 'text', '', 'NONE', '']"));
        // The promise module turns the same failure into a reject whose message names the
        // platform.
        List<String> rejected = app.call("SharePlatformModule.share", "['qq', 'Run', 'text', '', 'NONE', '']");
        assertEquals(Collections.singletonList("reject SharePlatformModule.share: exception no app can share to QQ"), rejected);
    }

    @Test
    public void weChatsCallbackScreenStartsAndCloses() {
        // setup takes the activity through create, start and resume, and the entry screen has
        // finished itself by the end.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void locationReportsFixesAndFailures() throws Exception {
        // Before any fix arrives, getLocation fails through callback 1 with an empty string, while
        // register succeeds through callback 0 with an empty string.
        assertEquals(Collections.singletonList("callback KGLocation.getLocation[1]: [\"\"]"), app.call("KGLocation.getLocation", "[]"));
        assertEquals(Collections.singletonList("callback KGLocation.register[0]: [\"\"]"), app.call("KGLocation.register", "[]"));
        // This getLocation stays pending until app.location delivers 31.2, 121.5, which then come
        // back as lat and lon.
        app.call("KGLocation.getLocation", "[]");
        assertEquals(Collections.singletonList("callback KGLocation.getLocation[0]: [{\"lat\":31.2,\"lon\":121.5}]"), app.location(31.2, 121.5));
        // one answer per call: the client then stops
        LocationManager locations = (LocationManager) app.current().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());

        // With both the GPS and the network provider off, getLocation still fails through callback
        // 1, but now with the string 1 instead of an empty string.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.call("KGLocation.register", "[]");
        assertEquals(Collections.singletonList("callback KGLocation.getLocation[1]: [\"1\"]"), app.call("KGLocation.getLocation", "[]"));

        // setLocation opens the system location source settings screen, started for a result.
        app.call("KGLocation.setLocation", "[]");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app.current()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void analyticsTakesEveryCall() throws Exception {
        // Method names and their JSON argument lists alternate, so the loop reads them two at a
        // time.
        String[] calls = {"onMobResume", "[]", "onMobPause", "[]", "onProfileSignIn", "['u1']", "onProfileSignInWithProvider", "['WB', 'u1']",
                "onProfileSignOff", "[]", "onPageStart", "['home']", "onPageEnd", "['home']", "onEvent", "['run']",
                "onEventWithMap", "['run', {'status': 'done'}]", "onSocialEvent", "['sina', 'u1']"};
        // None of these methods sends anything back to JavaScript, so each call yields an empty
        // list.
        for (int i = 0; i < calls.length; i += 2) {
            assertEquals(Collections.emptyList(), app.call("MobclickAgentModule." + calls[i], calls[i + 1]));
        }
    }

    @Test
    public void pushGivesTheDeviceTokenAndItsMessagesReachJavaScript() throws Exception {
        // The token comes from MainApplication.token and reaches callback 0 as its only argument,
        // serialised the way JSONArray writes it.
        List<String> token = app.call("KGUmengPush.getDeviceToken", "[]");
        assertEquals(Collections.singletonList("callback KGUmengPush.getDeviceToken[0]: " + new JSONArray().put(MainApplication.token)), token);
        // The length check only shows that a token longer than 30 characters was set.
        assertTrue(MainApplication.token.length() > 30);
        // A pushed message reaches JavaScript as a notification event with title, text and custom
        // fields; the JSON writer turns the slash in plan/3 into a backslash followed by a slash.
        assertEquals(Collections.singletonList("event notification: {\"title\":\"Plan\",\"text\":\"Run today\",\"custom\":\"plan\\/3\"}"),
                app.push(new JSONObject("{'title': 'Plan', 'text': 'Run today', 'custom': 'plan/3'}")));
    }
}
