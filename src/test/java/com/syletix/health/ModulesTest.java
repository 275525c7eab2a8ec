/*
 * Drives each native module that needs no outside service through App.call, the way the JavaScript
 * side invokes it, and checks both the answer and the Android state left behind. Answers come back
 * as strings such as "resolve Module.method: json", "reject ...: message ...", "event name: json"
 * or "callback ...[i]: ...". Each test gets a fresh App, because JUnit builds a new instance of
 * the class for every test method. The media tests call App.recordPlayers first and index the
 * players in the order they are created, so the order of calls inside those tests matters.
 */
package com.syletix.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native modules that need no outside service, each reached as JavaScript reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private final App app = new App();
    /**
     * Set only by the media tests: index n is the n-th MediaPlayer created after App.recordPlayers
     * was called.
     */
    private List<MediaPlayer> players;


    @Test
    public void toastShowsWhereAskedAndExportsItsDurations() throws Exception {
        // The constants are read without a call: SHORT and LONG are exported as 0 and 1.
        assertEquals("constants ToastModule: {\"SHORT\":0,\"LONG\":1}", app.constants("ToastModule"));
        app.call("ToastModule.show", "['Saved', 'center']");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // The word 'left' is not centred: the toast lands at Gravity.TOP instead.
        app.call("ToastModule.show", "['Saved', 'left']");
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void pixelModuleGivesTheScreenDensity() throws Exception {
        float density = app.current().getResources().getDisplayMetrics().density;
        // The scale is expected as the density cut to an int, so a density of 1.5 is reported as
        // 1.
        assertEquals(Collections.singletonList("resolve PixelModule.getScale: {\"scale\":" + (int) density + "}"),
                app.call("PixelModule.getScale", "[]"));
    }

    @Test
    public void orientationCallsTurnTheScreen() throws Exception {
        // Fetched once, because the calls from three different modules below must all change this
        // same activity's requested orientation.
        Activity activity = app.current();
        // Each call overwrites the previous request, so every assertion checks only the latest
        // one.
        assertEquals(Collections.singletonList("resolve MainModule.landView: \"\""), app.call("MainModule.landView", "[]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        app.call("KGCommModule.setPortraitSpace", "[]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        app.call("Orientation.lockToSensorLandscape", "[]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        app.call("Orientation.lockToLandscapeLeft", "[]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        app.call("Orientation.lockToPortrait", "[]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void unlockedOrientationReportsEachSnappedTurnOnce() throws Exception {
        // Unlocking starts listening to the orientation sensor, and app.rotate feeds in an angle
        // and returns the events that follow it.
        app.call("Orientation.unlockAllOrientations", "[]");
        assertEquals(Collections.singletonList("event orientationDidChange: {\"orientation\":\"LANDSCAPE-RIGHT\"}"), app.rotate(90));
        // The same angle twice gives no second event, so only a change of the snapped orientation
        // is reported.
        assertEquals(Collections.emptyList(), app.rotate(90));
        assertEquals(Collections.singletonList("event orientationDidChange: {\"orientation\":\"LANDSCAPE-LEFT\"}"), app.rotate(270));
        assertEquals(Collections.singletonList("event orientationDidChange: {\"orientation\":\"PORTRAIT\"}"), app.rotate(180));
        app.call("Orientation.removeLockAllOrientations", "[]");
        // Once the lock is removed, a rotation reaches JavaScript as nothing.
        assertEquals(Collections.emptyList(), app.rotate(90));
        // unlocked twice, it still stops listening at once
        app.call("Orientation.unlockAllOrientations", "[]");
        app.call("Orientation.unlockAllOrientations", "[]");
        app.call("Orientation.removeLockAllOrientations", "[]");
        // Zero listeners after two unlocks and one removal shows that the second unlock did not
        // register a second listener.
        assertEquals(0, shadowOf((SensorManager) app.current().getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
    }

    @Test
    public void exitModuleResolvesAndMovesTheTaskBack() throws Exception {
        // backPress only resolves with an empty string; the move to the back comes from exitApp.
        assertEquals(Collections.singletonList("resolve ExitModule.backPress: \"\""), app.call("ExitModule.backPress", "[]"));
        app.call("ExitModule.exitApp", "[]");
        assertTrue(shadowOf(app.current()).isTaskMovedToBack());
    }

    @Test
    public void measureToolResolvesAndRelaysItsBroadcast() throws Exception {
        assertEquals(Collections.singletonList("resolve MeasureTool.measureLayout: \"success\""), app.call("MeasureTool.measureLayout", "[]"));
        app.call("MeasureTool.testEvent", "[]");
        // The broadcast is delivered only when the looper runs, so the event shows up in
        // app.idle() and not in the call's own answer.
        app.current().sendBroadcast(new Intent("com.helloword.Brocastor"));
        assertEquals(Collections.singletonList("event testEvent: {\"asd\":[123,\"123\"]}"), app.idle());
    }

    @Test
    public void broadcastsCopyTheirMapWithoutNulls() throws Exception {
        String info = "{'user': 'ann', 'age': 3.5, 'gone': null, 'tags': ['a', null, {'ok': true}]}";
        String copy = "{\"user\":\"ann\",\"age\":3.5,\"tags\":[\"a\",{\"ok\":true}]}";
        // The null member 'gone' and the null inside 'tags' are both dropped, while strings,
        // numbers, booleans and nested objects keep their order; the first argument names the
        // event.
        assertEquals(Collections.singletonList("event login: " + copy), app.call("Notification.broadcast", "['login', " + info + "]"));
        assertEquals(Collections.singletonList("event logout: " + copy), app.call("KGNotification.broadcast", "['logout', " + info + "]"));
    }

    @Test
    public void mediaModulePlaysLoopsAndSetsTheVolume() throws Exception {
        // Recording starts before initMedia, so players.get(0) is the player that initMedia
        // creates under 'bg'.
        players = App.recordPlayers();
        assertEquals(Collections.singletonList("resolve MediaModule.initMedia: \"\""),
                app.call("MediaModule.initMedia", "['bg', '" + R.raw.beep + "']"));
        app.call("MediaModule.play", "['bg']");
        assertTrue(players.get(0).isPlaying());
        // play starts the player looping.
        assertTrue(players.get(0).isLooping());
        assertEquals(Arrays.asList("resolve MediaModule.lowVoice: \"\""), app.call("MediaModule.lowVoice", "['bg', 0.2]"));
        // a second player under the same key replaces the first, which is released
        app.call("MediaModule.initMedia", "['bg', '" + R.raw.beep + "']");
        // The shadow reports State.END once a player is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        app.call("MediaModule.stop", "['bg']");
        // After stop, the key 'bg' holds no player, so lowVoice rejects with "no media".
        assertEquals(Arrays.asList("reject MediaModule.lowVoice: message no media"), app.call("MediaModule.lowVoice", "['bg', 0.2]"));
        // 'none' is not a resource id, so no player is made and initMedia rejects with the same
        // message.
        assertEquals(Arrays.asList("reject MediaModule.initMedia: message no media"), app.call("MediaModule.initMedia", "['bg', 'none']"));
        app.call("MediaModule.setVoice", "[4]");
        // The value passed to setVoice, 4, is the value getCurrentVoice reads back.
        assertEquals(Arrays.asList("resolve MediaModule.getCurrentVoice: 4"), app.call("MediaModule.getCurrentVoice", "[]"));
        AudioManager audio = (AudioManager) app.current().getSystemService(Context.AUDIO_SERVICE);
        // The maximum is compared with AudioManager's own value for STREAM_MUSIC rather than with
        // a fixed number.
        assertEquals(Arrays.asList("resolve MediaModule.getMaxVoice: " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                app.call("MediaModule.getMaxVoice", "[]"));
    }

    @Test
    public void audioPlayersPlayRawSoundsByName() throws Exception {
        players = App.recordPlayers();
        app.call("KGAudioPlayerModule.play", "['BEEP']");
        app.call("KGAudioPlayerModule.play", "['beep']");
        // KGAudioPlayerModule makes a new player on each play and lets them overlap; 'BEEP' finds
        // the sound as 'beep' does.
        assertEquals(2, players.size());
        assertTrue(players.get(0).isPlaying() && players.get(1).isPlaying());

        app.call("KGAudioPlayerSModule.play", "['beep']");
        app.call("KGAudioPlayerSModule.play", "['beep']");
        // KGAudioPlayerSModule makes no new player for a second play of the sound while the first
        // is still going, so the count rises only to 3.
        assertEquals(3, players.size());
        app.call("KGAudioPlayerSModule.pause", "[]");
        assertFalse(players.get(2).isPlaying());
        app.call("KGAudioPlayerSModule.play", "['beep']");
        // After a pause, play makes a fourth player, and the paused one is released as the next
        // line checks.
        assertTrue(players.get(3).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
        // a name that is no sound plays nothing
        app.call("KGAudioPlayerModule.play", "['none']");
        // Nothing is asserted for these calls: each has only to return without throwing.
        app.call("KGAudioPlayerSModule.stop", "[]");
        app.call("KGAudioPlayerSModule.play", "['none']");
    }

    @Test
    public void soundPlaysTheUrlOnceItIsPrepared() throws Exception {
        players = App.recordPlayers();
        // initSound comes before setUrl, and the player is already playing once setUrl returns.
        app.call("KGSound.initSound", "[]");
        app.call("KGSound.setUrl", "['http://media.example/ding.mp3']");
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void pageModuleReportsTheHostLifecycle() throws Exception {
        app.call("KGPageModule.initPage", "['home']");
        app.controller().pause();
        // Pausing the host activity emits an event named "event" carrying the page given to
        // initPage and the value "stop", seen after the looper runs.
        assertEquals(Collections.singletonList("event event: {\"page\":\"home\",\"enm\":\"stop\"}"), app.idle());
    }
}
