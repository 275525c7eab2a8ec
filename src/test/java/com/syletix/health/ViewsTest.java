/*
 * Creates views through the App harness under Robolectric with native graphics, then checks them:
 * ring views by single pixels of the bitmap that draw returns, and other views by the event
 * strings that view and idle return.
 */
package com.syletix.health;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The view managers that need no outside service, each view made and set as JavaScript does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own App.
     */
    private final App app = new App();

    /**
     * Only red and green are tested, so the blue level of a pixel does not matter.
     */
    private static boolean white(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) > 200;
    }

    @Test
    public void downProgressDrawsItsProgressAndTakesChangePercent() throws Exception {
        app.view("KGDownProgress", "{'progress': 0.25}");
        Bitmap quarter = app.draw();
        // the big ring's arc runs clockwise from the top: a quarter reaches 3 o'clock, not 6
        assertTrue(white(quarter.getPixel(240 + 162, 240 - 162)));
        // This pixel is about 230 px below the centre (240, 240), the same distance as the 1:30
        // pixel above (162 × √2 ≈ 229), so it sits at 6 o'clock on the ring, beyond a quarter.
        assertTrue(!white(quarter.getPixel(240, 470)));
        app.command("changePercent", "[0.6]");
        // 0.6 passes the half mark, so the arc now covers 6 o'clock.
        assertTrue(white(app.draw().getPixel(240, 470)));
    }

    @Test
    public void angleViewSweepsItsPercentage() throws Exception {
        app.view("RCTAngleView", "{'angle': '25'}");
        Bitmap bitmap = app.draw();
        int blue = 0xFF23AEEB;
        // Both pixels lie about 230 px from (240, 400) on opposite sides, so a 25 percent sweep
        // must colour the upper-right one exactly this blue and leave the lower-left one another
        // colour.
        assertEquals(blue, bitmap.getPixel(240 + 163, 400 - 163));
        assertTrue(bitmap.getPixel(240 - 163, 400 + 163) != blue);
    }

    @Test
    public void countDownSendsItsProgressAndFinishesOnce() throws Exception {
        app.view("RCTCountDownView", "{'time': 2}");
        // each 50 ms tick redraws the ring 9 degrees further: past half way one second is gone
        for (int tick = 0; tick < 40; tick++) {
            // 40 draws at 9 degrees make 360 degrees, and at 50 ms each they make 2000 ms, the
            // whole time of 2.
            app.draw();
        }
        assertEquals(Arrays.asList("event countDownProcess: {}", "event countDownFinished: {}"), app.idle());
    }

    @Test
    public void customerHtmlViewLoadsItsPropsAndSendsItsEvents() throws Exception {
        List<String> loaded = app.view("RCTCustomerHtmlView", "{'html': '<p>hi</p>', 'ght': '120'}");
        WebView web = (WebView) app.lastView;
        // JSONObject.quote escapes the expected title as JSON, whatever title the WebView has.
        assertEquals(Collections.singletonList("event update_title: {\"title\":" + JSONObject.quote(web.getTitle()) + "}"), loaded);
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadData().data);
        // a removed html keeps the page
        app.host.setProps(web, new JSONObject("{'html': null}"));
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadData().data);
        // The page gets its minimum height through a javascript: URL that carries the 120 given as
        // 'ght'.
        assertEquals("javascript:setMinHeight(120)", shadowOf(web).getLastLoadedUrl());
        app.host.setProps(web, new JSONObject("{'back': '1'}"));
        assertEquals(Collections.singletonList("event back_finished: {}"), app.idle());

        Object page = shadowOf(web).getJavascriptInterface("wv");
        Method remove = page.getClass().getMethod("remove_image", String.class);
        // setAccessible lets invoke succeed even when the class of the object is not public.
        remove.setAccessible(true);
        remove.invoke(page, "a.jpg");
        assertEquals(Collections.singletonList("event remove_image: {\"name\":\"a.jpg\"}"), app.idle());
    }
}
