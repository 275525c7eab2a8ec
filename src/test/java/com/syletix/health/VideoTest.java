/*
 * Checks the app's video parts through App: the static shared player in KGMediaPlayer and its
 * full-screen activity, the view components created by name through app.view and app.host, and the
 * activities that the video module calls open. Each check drives a module call, command or click
 * and compares the returned JavaScript lines. It then inspects player state through Robolectric's
 * ShadowMediaPlayer, registered receivers and wake locks. App.recordPlayers returns a list that
 * grows as MediaPlayers are created, and the tests index it to tell the players apart. Some checks
 * read private handler fields by reflection to prove that periodic tasks stopped.
 */
package com.syletix.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import altedex.KGReactVideo;
import modulenew.KGMediaPlayer;

import view.MyVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared player, the player views and the video screens.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static final String CLIP = "http://www.app.example/clip.mp4";
    private final App app = new App();
    /**
     * Filled by App.recordPlayers in the tests that need it; players appear in creation order, so
     * the last entry is the newest.
     */
    private List<MediaPlayer> players;


    /**
     * The current music stream volume, read to observe mute toggles: 0 when muted, otherwise the
     * value last set through MediaModule.setVoice.
     */
    private int musicVolume() {
        return ((AudioManager) app.current().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void theSharedPlayerPreparesAndItsFullScreenAnswersOnClosing() throws Exception {
        // prepare resolves with an empty string and sets the static isready flag; the player lives
        // in KGMediaPlayer's static fields for the calls that follow.
        assertEquals(Collections.singletonList("resolve KGMediaPlayer.prepare: \"\""), app.call("KGMediaPlayer.prepare", "['" + CLIP + "']"));
        assertTrue(KGMediaPlayer.isready);
        // fullScreen starts MVideoActivity and sets page to 2; its callback only arrives once that
        // screen closes.
        app.call("KGMediaPlayer.fullScreen", "[]");
        Activity full = app.next();
        assertTrue(full instanceof MVideoActivity);
        assertEquals(2, KGMediaPlayer.page);
        // bt_stop toggles playback: the first click plays and the second pauses.
        app.click("bt_stop");
        assertTrue(KGMediaPlayer.mediaPlayer.isPlaying());
        app.click("bt_stop");
        assertFalse(KGMediaPlayer.mediaPlayer.isPlaying());
        // The test calls the activity's listener methods directly; the seek to 600 ms happens on
        // stop tracking and takes effect once the looper idles.
        SeekBar seek = (SeekBar) app.current().findViewById(R.id.sb_progress);
        ((SeekBar.OnSeekBarChangeListener) app.current()).onProgressChanged(seek, 600, true);
        ((SeekBar.OnSeekBarChangeListener) app.current()).onStopTrackingTouch(seek);
        app.idle();
        assertEquals(600, KGMediaPlayer.mediaPlayer.getCurrentPosition());
        // After setVoice 6, the first expland click mutes to 0 and the second restores 6.
        app.call("MediaModule.setVoice", "[6]");
        app.click("expland");
        assertEquals(0, musicVolume());
        app.click("expland");
        assertEquals(6, musicVolume());
        // Going back answers callback 0 with error, playing and sound flags, and page returns to
        // 1.
        assertEquals(Collections.singletonList("callback KGMediaPlayer.fullScreen[0]: [{\"error\":false,\"isplay\":false,\"sound\":true}]"), app.back());
        assertEquals(1, KGMediaPlayer.page);
        // the closed screen's hide loop is over
        Field hide = MVideoActivity.class.getDeclaredField("mHandler");
        hide.setAccessible(true);
        assertFalse(((Handler) hide.get(full)).hasMessages(1));

        // Registering an IOException for this data source makes the shadow player fail when the
        // URL is set, and the module turns that failure into a reject.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app.current(), android.net.Uri.parse("http://www.app.example/gone.mp4")), new IOException("gone"));
        assertEquals(Collections.singletonList("reject KGMediaPlayer.prepare: error prepare failed"),
                app.call("KGMediaPlayer.prepare", "['http://www.app.example/gone.mp4']"));
    }

    @Test
    public void reactVideoTakesEachCommandAndReportsItsTimes() throws Exception {
        app.call("KGMediaPlayer.prepare", "['" + CLIP + "']");
        // start before the view has its surface starts nothing
        app.lastView = app.host.createView("KGReactVideo", new JSONObject());
        assertEquals(Collections.emptyList(), app.command("start", "[]"));
        assertFalse(KGMediaPlayer.mediaPlayer.isPlaying());
        app.view("KGReactVideo", "{}");
        // start falls through into goon, so both tell JavaScript that playing started
        assertEquals(Arrays.asList("event onTimeStart: null", "event onTimeStart: null"), app.command("start", "[]"));
        assertTrue(KGMediaPlayer.mediaPlayer.isPlaying());
        app.command("pause", "[]");
        assertFalse(KGMediaPlayer.mediaPlayer.isPlaying());
        app.command("goon", "[]");
        assertTrue(KGMediaPlayer.mediaPlayer.isPlaying());
        app.call("MediaModule.setVoice", "[5]");
        // changeSound toggles between muted and the volume of 5 set just before.
        app.command("changeSound", "[]");
        assertEquals(0, musicVolume());
        app.command("changeSound", "[]");
        assertEquals(5, musicVolume());
        // A screen-off broadcast pauses playback, and onPause is sent once the looper runs.
        app.current().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Collections.singletonList("event onPause: null"), app.idle());
        // restart plays the clip again from the beginning; after 1100 ms of scheduler time it
        // completes and sends onTimeEnd.
        app.command("restart", "[]");
        assertEquals(Collections.singletonList("event onTimeEnd: null"), app.waitFor(1100));
        // stop releases the shared player and sets the static field to null.
        app.command("stop", "[]");
        assertNull(KGMediaPlayer.mediaPlayer);
        // the surface may still change size after the player is gone
        ((TextureView) app.lastView.findViewById(R.id.mTextureView)).getSurfaceTextureListener()
                .onSurfaceTextureSizeChanged(new SurfaceTexture(false), 100, 100);
        // both views share one screen, one home and one volume receiver, let go of when the host
        // ends, however often it ends
        assertEquals(3, receivers(KGReactVideo.class).size());
        app.host.getCurrentReactContext().onHostDestroy();
        app.host.getCurrentReactContext().onHostDestroy();
        assertEquals(Collections.emptyList(), receivers(KGReactVideo.class));
    }

    /** The registered receivers that owner's code made. */
    private static List<BroadcastReceiver> receivers(Class<?> owner) {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matching on the class-name prefix also catches nested and anonymous receivers, whose
            // names are the owner's name followed by $.
            if (receiver.getBroadcastReceiver().getClass().getName().startsWith(owner.getName())) {
                receivers.add(receiver.getBroadcastReceiver());
            }
        }
        return receivers;
    }

    @Test
    public void playerViewsPlayPauseAndStop() throws Exception {
        // Players are recorded from here on, so each view's own MediaPlayer can be checked.
        players = App.recordPlayers();
        // the device's media are 320x240
        assertEquals(Arrays.asList("event onStateChange: {\"state\":0}", "event onContainChange: {\"width\":320,\"height\":240}"),
                app.view("KGTextureMediaPlayer", "{'uri': '" + CLIP + "'}"));
        View first = app.lastView;
        // a second player view: the first's command and events stay its own, and the second,
        // taken off the screen, hears no screen lock
        app.view("KGTextureMediaPlayer", "{'uri': 'http://www.app.example/other.mp4'}");
        View second = app.lastView;
        // sendCommand targets the first view explicitly, and the event it triggers is addressed to
        // that view's id.
        app.host.sendCommand(first, "play", new JSONArray());
        assertEquals(Collections.singletonList("event onStateChange: {\"state\":1}"), app.idle());
        // getEventTargets lists the view ids that events went to; the newest must be the first
        // view's.
        assertEquals(first.getId(), (int) last(app.host.getEventTargets()));
        assertTrue(players.get(0).isPlaying() && !players.get(1).isPlaying());
        ((ViewGroup) second.getParent()).removeView(second);
        app.current().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Collections.singletonList("event onStateChange: {\"state\":4}"), app.idle());
        assertEquals(first.getId(), (int) last(app.host.getEventTargets()));
        // Later app.command calls go to app.lastView, so it is pointed back at the first view.
        app.lastView = first;
        // States seen here: 0 on creation, 1 after play and restart, 2 after pause, 3 after stop
        // and 4 on screen off.
        assertEquals(Collections.singletonList("event onStateChange: {\"state\":1}"), app.command("play", "[]"));
        assertEquals(Collections.singletonList("event onStateChange: {\"state\":2}"), app.command("pause", "[]"));
        assertEquals(Collections.singletonList("event onStateChange: {\"state\":1}"), app.command("restart", "[]"));
        assertEquals(Collections.singletonList("event onStateChange: {\"state\":3}"), app.command("stop", "[]"));
        app.current().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Collections.singletonList("event onStateChange: {\"state\":4}"), app.idle());

        // Clearing the list puts this KGNewMediaPlayer's player at index 0; it starts playing as
        // soon as it is shown.
        players.clear();
        assertEquals(Collections.singletonList("event onContainChange: {\"width\":320,\"height\":240}"),
                app.view("KGNewMediaPlayer", "{'uri': '" + CLIP + "', 'volume': 0.5}"));
        assertTrue(players.get(0).isPlaying());
        app.command("pause", "[]");
        assertFalse(players.get(0).isPlaying());
        app.command("play", "[]");
        assertTrue(players.get(0).isPlaying());
        // a source set before the surface exists plays once prepared, at the size it fits, and
        // the stopped player's surface may then go
        app.lastView = app.host.createView("KGNewMediaPlayer", new JSONObject());
        MediaPlayer fresh = last(players);
        // EMULATE makes the shadow answer calls made in the wrong state as a device would, so the
        // isPlaying check below only holds if play comes after prepare.
        shadowOf(fresh).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        app.waitFor(100);
        app.host.setProps(app.lastView, new JSONObject("{'uri': '" + CLIP + "'}"));
        // The uri prop is set before showSurfaces, so the source exists before the surface does.
        App.showSurfaces(app.lastView);
        app.waitFor(100);
        assertTrue(fresh.isPlaying());
        SurfaceView surface = (SurfaceView) app.lastView.findViewById(R.id.mSurfaceView);
        // The measured height must equal the height in the layout params that the view sizes to
        // fit the 320x240 clip.
        assertEquals(surface.getLayoutParams().height, surface.getHeight());
        app.command("stop", "[]");
        // Each registered holder callback is told the surface is gone after stop, and none may
        // fail.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // a player given its source after a later one exists: its props, events and commands are
        // its own
        app.view("KGNewMediaPlayer", "{}");
        View early = app.lastView;
        MediaPlayer earlyPlayer = last(players);
        app.view("KGNewMediaPlayer", "{'uri': '" + CLIP + "'}");
        MediaPlayer later = last(players);
        // The volume prop reaches the early view's own player as 0.2, read here on the left
        // channel.
        app.host.setProps(early, new JSONObject("{'uri': '" + CLIP + "', 'volume': 0.2}"));
        assertEquals(Collections.singletonList("event onContainChange: {\"width\":320,\"height\":240}"), app.idle());
        assertEquals(early.getId(), (int) last(app.host.getEventTargets()));
        assertEquals(0.2f, shadowOf(earlyPlayer).getLeftVolume(), 0);
        app.host.sendCommand(early, "pause", new JSONArray());
        assertTrue(!earlyPlayer.isPlaying() && later.isPlaying());

        // the device prepares a video view's clip, plays it for its second and completes it
        players.clear();
        // With allowLoop false the clip can end; the shown lines begin with onCacheLoading and
        // include onTimeStart with a duration of 1, whereas RCTSurfaceView below reports the same
        // clip as 1000.
        List<String> shown = app.view("KGMediaPlayer", "{'source': {'uri': '" + CLIP + "'}, 'allowLoop': false, 'volume': 0.5}");
        assertEquals("event onCacheLoading: null", shown.get(0));
        assertTrue(shown.contains("event onTimeStart: {\"duration\":1}"));
        assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);
        // one tick a second
        assertEquals(Collections.singletonList("event onTimeChange: {\"time\":0}"), app.waitFor(1500));
        // The component is an android VideoView, so play and pause can be read directly from
        // isPlaying.
        android.widget.VideoView video = (android.widget.VideoView) app.lastView;
        app.command("play", "[]");
        assertTrue(video.isPlaying());
        app.command("pause", "[]");
        assertFalse(video.isPlaying());
        app.command("play", "[]");
        // About 1.1 s after resuming, the clip completes, and onTimeEnd is the last line produced.
        List<String> played = app.waitFor(1100);
        assertEquals("event onTimeEnd: null", played.get(played.size() - 1));
        // a player view taken off the screen ticks no more
        app.view("KGMediaPlayer", "{'source': {'uri': '" + CLIP + "'}}");
        ((ViewGroup) app.lastView.getParent()).removeView(app.lastView);
        assertEquals(Collections.emptyList(), app.waitFor(1500));

        // KGExplainView sends a tick as soon as play starts, and its end event carries what and
        // extra, both 0 here.
        app.view("KGExplainView", "{'source': {'uri': '" + CLIP + "'}}");
        assertEquals(Collections.singletonList("event onTimeChange: {\"time\":0}"), app.command("play", "[]"));
        assertTrue(app.waitFor(1100).contains("event onTimeEnd: {\"what\":0,\"extra\":0}"));
        // paused, it ticks no more, and played again it ticks once a second, until the host ends
        app.command("pause", "[]");
        assertEquals(Collections.emptyList(), app.waitFor(1500));
        app.command("play", "[]");
        assertEquals(1, count(app.waitFor(1500), "event onTimeChange"));
        // app.controller drives the activity through pause, stop and destroy, and the ticks end
        // with destroy.
        app.controller().pause().stop().destroy();
        assertEquals(0, count(app.waitFor(1500), "event onTimeChange"));
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Counts the lines that start with prefix, for events whose payload varies.
     */
    private static int count(List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void surfaceViewPlaysItsUrl() throws Exception {
        players = App.recordPlayers();
        // With startToPlay true, showing the view prepares the clip and reports videoPrepared with
        // a duration of 1000.
        assertEquals(Collections.singletonList("event videoPrepared: {\"duration\":1000}"),
                app.view("RCTSurfaceView", "{'url': '" + CLIP + "', 'startToPlay': true}"));
        app.host.setProps(app.lastView, new JSONObject("{'pause': true}"));
        app.host.setProps(app.lastView, new JSONObject("{'start': true}"));
        app.host.setProps(app.lastView, new JSONObject("{'stop': true}"));
        // taken off the screen, it lets its wake lock and its player go and polls no more
        View video = app.lastView;
        // The view holds a wake lock while it is shown; ShadowPowerManager returns the most
        // recently created one.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ((ViewGroup) video.getParent()).removeView(video);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        Field timer = MyVideoView.class.getDeclaredField("mTimerHandler");
        Field tick = MyVideoView.class.getDeclaredField("mRunnable");
        timer.setAccessible(true);
        tick.setAccessible(true);
        // The periodic runnable, read from private fields, must no longer be posted on the view's
        // handler.
        assertFalse(((Handler) timer.get(video)).hasCallbacks((Runnable) tick.get(video)));
    }

    @Test
    public void videoScreensOpenPlayAndAnswer() throws Exception {
        players = App.recordPlayers();
        // liveVideo opens LivePlayerActivity, whose newest player is already playing.
        app.call("VideoModule.liveVideo", "['http://live.example/run']");
        assertTrue(app.next() instanceof LivePlayerActivity);
        assertTrue(players.get(players.size() - 1).isPlaying());
        // stopped, the live view plays again on its next surface
        view.VideoView live = (view.VideoView) app.current().findViewById(R.id.live_video);
        // A fresh surface after stopPlay must create exactly one new player and play it.
        int before = players.size();
        live.stopPlay();
        App.showSurfaces(live);
        app.idle();
        assertEquals(before + 1, players.size());
        assertTrue(last(players).isPlaying());
        app.back();

        // recoredVideo passes the URL to the opened screen as the uri extra.
        app.call("VideoModule.recoredVideo", "['" + CLIP + "']");
        assertEquals(CLIP, app.next().getIntent().getStringExtra("uri"));
        MediaPlayer local = players.get(players.size() - 1);
        assertTrue(local.isPlaying());
        // Screen-off pauses the local player, and a bt_stop click then resumes it.
        app.current().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.idle();
        assertFalse(local.isPlaying());
        app.click("bt_stop");
        assertTrue(local.isPlaying());
        app.back();
        // closed, it leaves no receiver behind
        assertEquals(Collections.emptyList(), receivers(LocalVideoActivity.class));

        // fullScreenPlay opens LocalVideoActivity and answers callback 0 only when that screen is
        // left with back.
        app.call("DynamicFullPlayViewManager.fullScreenPlay", "['" + CLIP + "', {}]");
        assertTrue(app.next() instanceof LocalVideoActivity);
        assertEquals(Collections.singletonList("callback DynamicFullPlayViewManager.fullScreenPlay[0]: []"), app.back());

        // jumpVedioView opens a screen that holds the URL in its uri extra.
        app.call("KGCacheImage.jumpVedioView", "['" + CLIP + "']");
        assertEquals(CLIP, app.next().getIntent().getStringExtra("uri"));
        // destroyed without back, it lets its player go
        app.controller().pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last(players)).getState());
    }

    @Test
    public void theRecorderHandsBackItsClip() throws Exception {
        // showRecorder opens MediaRecorderActivity; the first btn_record click starts recording,
        // and the second stops it and returns the clip.
        app.call("KGImagePicker.showRecorder", "[]");
        assertTrue(app.next() instanceof MediaRecorderActivity);
        app.click("btn_record");
        // App.json parses the first line of the second click as an array whose first element holds
        // the path; the file must end in .mp4 and be non-empty.
        String clip = ((JSONObject) ((org.json.JSONArray) App.json(app.click("btn_record").get(0))).get(0)).getString("path");
        assertTrue(clip.endsWith(".mp4") && new File(clip).length() > 0);
    }
}
