/*
 * Builds native views by their registered names through the App harness, feeds them JSON props and
 * commands, and checks the widgets, drawn pixels and emitted event lines that result. Each
 * app.view call creates a view that becomes app.lastView, and app.host.setProps changes props on
 * whichever view it is given. app.draw renders to a bitmap whose pixels are sampled within
 * App.WIDTH and App.HEIGHT, while app.idle, app.command and app.waitFor return the event and
 * promise lines produced. Pictures come from JPEGs written by FilesTest.photo, either on local
 * paths or in a directory the BackEnd serves. Native graphics mode is what makes the pixel colour
 * checks meaningful.
 */
package com.syletix.health;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

import backend.BackEnd;
import constant.Cons;
import rensavik.lib.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pickers, pagers, images, charts and pages that the view managers make.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentViewsTest {

    /**
     * JUnit makes a fresh instance of the class for each test method, so every test starts with
     * its own harness and no views or events carry over.
     */
    private final App app = new App();

    /**
     * Reads app.lastView at call time, so after a later app.view call it searches the newer view,
     * not the one a test began with.
     */
    private WheelView wheel(int id) {
        return (WheelView) app.lastView.findViewById(id);
    }

    /** The back end serves a blue photo at http://www.app.example/name. */
    private static void servePhoto(String name) throws Exception {
        // Each call makes a new temporary directory and hands it to the back end, so the only file
        // served from it is the photo written next.
        File served = Files.createTempDirectory("served").toFile();
        BackEnd.start().serve(served);
        // FilesTest.photo writes a solid blue 200 by 100 JPEG, which is why later pixel checks
        // expect high blue and low red.
        FilesTest.photo(new File(served, name).getPath());
    }

    /** Drags the wheel up by one item, as a finger would. */
    private static void dragUpOneItem(View wheel, float itemHeight) {
        // All three events share one down time, so the wheel sees them as one gesture, with the
        // move and the up 50 and 100 ms later.
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The finger moves by 0.7 of an item, more than half, which the test relies on to land on
        // the next item; with 36 sp items at scaled density 1 it goes from y 100 to 74.8.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 100 - itemHeight * 0.7f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 100 - itemHeight * 0.7f, 0));
    }

    @Test
    public void datePickerShowsTheWheelsOfEachTypeWithinItsRange() throws Exception {
        // 29 February 2020 is a leap day, so the day wheel must offer 29 days and select the last
        // one.
        app.view("RCTDatePickerView", "{'type': 'ALL', 'time': '2020/02/29'}");
        // The year wheel starts 80 years before the current year, so 2020 sits at index 2020 -
        // (year - 80); with a current year of 2025 that is 2020 - 1945 = 75.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(2020 - (year - 80), wheel(R.id.year).getCurrentItem());
        // Month and day are zero-based positions: February is item 1 and day 29 is item 28.
        assertEquals(1, wheel(R.id.month).getCurrentItem());
        assertEquals(29, wheel(R.id.day).getAdapter().getItemsCount());
        assertEquals(28, wheel(R.id.day).getCurrentItem());
        assertEquals(View.VISIBLE, wheel(R.id.hour).getVisibility());

        // Only the type changes, so the same view hides and shows its wheels without being
        // recreated.
        app.host.setProps(app.lastView, new JSONObject("{'type': 'HOURS_MINS'}"));
        assertEquals(View.GONE, wheel(R.id.year).getVisibility());
        assertEquals(View.VISIBLE, wheel(R.id.min).getVisibility());
        app.host.setProps(app.lastView, new JSONObject("{'type': 'YEAR_MONTH'}"));
        assertEquals(View.GONE, wheel(R.id.day).getVisibility());
        app.host.setProps(app.lastView, new JSONObject("{'type': 'MONTH_DAY_HOUR_MIN'}"));
        assertEquals(View.GONE, wheel(R.id.year).getVisibility());
        assertEquals(View.VISIBLE, wheel(R.id.day).getVisibility());

        // The range 2000 to 2010 gives 11 years, 2009 is item 9, March is item 2 and has 31 days;
        // this time uses dashes where the first used slashes.
        app.host.setProps(app.lastView, new JSONObject("{'range': {'startYear': 2000, 'endYear': 2010}, 'time': '2009-03-05'}"));
        assertEquals(11, wheel(R.id.year).getAdapter().getItemsCount());
        assertEquals(9, wheel(R.id.year).getCurrentItem());
        assertEquals(2, wheel(R.id.month).getCurrentItem());
        assertEquals(31, wheel(R.id.day).getAdapter().getItemsCount());

        // The picker content stays hidden until show is true, and the cancel button hides it
        // again.
        View content = app.lastView.findViewById(R.id.content_container);
        assertEquals(View.GONE, content.getVisibility());
        app.host.setProps(app.lastView, new JSONObject("{'show': true}"));
        assertEquals(View.VISIBLE, content.getVisibility());
        app.lastView.findViewById(R.id.btnCancel).performClick();
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    public void multiPickerConfirmsEachColumnsSelection() throws Exception {
        // Each column has its keys and a default key: hour 8 among 6 to 9, minute 30 among 0 to
        // 45.
        app.view("KGTimePickerMulti", "{'data': [{'value': '时', 'default': '8', 'key': [6, 7, 8, 9]},"
                + " {'value': '分', 'default': '30', 'key': [0, 15, 30, 45]}]}");
        LinearLayout columns = (LinearLayout) app.lastView.findViewById(R.id.content);
        assertEquals(2, columns.getChildCount());
        // Drawing first lays the columns out, so the wheels have a size before they are dragged.
        app.draw();
        // An item is 36 scaled pixels tall; dragging the first column up by one moves it from 8 to
        // 9, while the minute column keeps its default of 30.
        dragUpOneItem(columns.getChildAt(0), 36 * app.current().getResources().getDisplayMetrics().scaledDensity);
        // Confirm emits one confirmEvent holding the selected key of each column, in column order.
        assertEquals(Collections.singletonList("event confirmEvent: {\"result\":[9,30]}"), app.command("confirm", "[]"));
        // new data replaces the columns
        app.host.setProps(app.lastView, new JSONObject("{'data': [{'value': '时', 'default': '7', 'key': [6, 7]}]}"));
        // Only one column is left, and confirm reports its default 7, so nothing of the old
        // columns survives.
        assertEquals(1, columns.getChildCount());
        assertEquals(Collections.singletonList("event confirmEvent: {\"result\":[7]}"), app.command("confirm", "[]"));
    }

    @Test
    public void customPagerShowsRemoteAndLocalImagesAndReportsPages() throws Exception {
        // Both pages point at the same served photo.
        servePhoto("p1.jpg");
        // initData carries remote URLs and the starting page, here 1.
        app.view("KGCustomViewPager", "{'initData': {'position': 1, 'data': ['http://www.app.example/p1.jpg', 'http://www.app.example/p1.jpg']}}");
        ViewPager pager = (ViewPager) app.lastView;
        assertEquals(1, pager.getCurrentItem());
        // Moving to page 0 yields exactly one pageChange event with the new position once the
        // looper is idle.
        pager.setCurrentItem(0);
        assertEquals(Collections.singletonList("event pageChange: {\"position\":0}"), app.idle());

        // A local photo under Cons.BASEPATH, used by the local pages and the scale views below.
        File local = FilesTest.photo(Cons.BASEPATH + "DCIM/local.jpg");
        app.host.setProps(pager, new JSONObject("{'initLocalData': {'position': 0, 'data': ['" + local.getPath() + "']}}"));
        // A local page is cached under images/, named by the path's String.hashCode, and the copy
        // must be non-empty and at most 150 KB.
        File cached = new File(Cons.BASEPATH + "images/" + local.getPath().hashCode());
        assertTrue(cached.length() > 0 && cached.length() <= 150 * 1024);
        // a file that is no image gets no page image
        File notes = new File(Cons.BASEPATH + "DCIM/notes.txt");
        Files.write(notes.toPath(), "run".getBytes("UTF-8"));
        app.host.setProps(pager, new JSONObject("{'initLocalData': {'position': 0, 'data': ['" + notes.getPath() + "']}}"));
        // A non-image path leaves no cache file under its hash.
        assertTrue(!new File(Cons.BASEPATH + "images/" + notes.getPath().hashCode()).exists());

        // The path is accepted as uri or as imageUrl, and either must give the image view a
        // drawable.
        app.view("KGImageScaleView", "{'uri': '" + local.getPath() + "'}");
        assertNotNull(((ImageView) app.lastView).getDrawable());
        app.view("KGImageScaleView", "{'imageUrl': '" + local.getPath() + "'}");
        assertNotNull(((ImageView) app.lastView).getDrawable());
    }

    @Test
    public void imageBrowserOpensAtItsIndex() throws Exception {
        File a = FilesTest.photo(Cons.BASEPATH + "DCIM/b1.jpg");
        File b = FilesTest.photo(Cons.BASEPATH + "DCIM/b2.jpg");
        // The data prop is itself a JSON string holding pics and index, so its inner quotes are
        // escaped inside the outer JSON.
        app.view("RCTImageBrowerView", "{'data': '{\"pics\": [\"" + a.getPath() + "\", \"" + b.getPath() + "\"], \"index\": 1}'}");
        ViewPager pager = (ViewPager) app.lastView.findViewById(R.id.view_pager);
        // One page per picture, opened at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // pages out of the pager's reach are let go
        String five = "\"" + a.getPath() + "\", \"" + b.getPath() + "\", \"" + a.getPath() + "\", \"" + b.getPath() + "\", \"" + a.getPath() + "\"";
        // Five pictures let the pager move far enough that pages leave its reach.
        app.host.setProps(app.lastView, new JSONObject("{'data': '{\"pics\": [" + five + "], \"index\": 0}'}"));
        // Each draw lets the pager lay out and add or drop pages after the jump before the next
        // step.
        app.draw();
        pager.setCurrentItem(4, false);
        app.draw();
        pager.setCurrentItem(0, false);
        app.draw();
        // Back at page 0 only two pages remain as children, page 0 and page 1, so pages 2 to 4
        // were released.
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void lineChartDrawsItsSeriesOverItsWidth() throws Exception {
        // mwidth is a string in dp; five points across 300 dp leave four gaps of 75 dp.
        app.view("RCTLineView", "{'mwidth': '300', 'data': [3, 8, 5, 9, 2]}");
        Bitmap chart = app.draw();
        float density = app.current().getResources().getDisplayMetrics().density;
        // The peak value 9 is point index 3, so its x is 3 * 300 * density / 4, 225 dp; at density
        // 1 that is pixel 225.
        int peakX = (int) (3 * 300 * density / 4);
        // At the peak's x the pixel 3 dp below the top must be fully opaque, and the one 10 pixels
        // above the bottom only partly so.
        assertEquals(255, Color.alpha(chart.getPixel(peakX, (int) (3 * density))));
        assertTrue(Color.alpha(chart.getPixel(peakX, App.HEIGHT - 10)) < 200);
        // Nothing is drawn at the top of the canvas's rightmost column.
        assertEquals(0, Color.alpha(chart.getPixel(App.WIDTH - 1, 10)));
    }

    @Test
    public void blurredImagesShowTheDefaultAvatarsOrTheFile() throws Exception {
        // a file needs no gender
        app.view("KGBlurImageView", "{'localuri': {'uri': '" + FilesTest.photo(Cons.BASEPATH + "DCIM/blue1.jpg").getPath() + "'}}");
        assertNotNull(((ImageView) app.lastView).getDrawable());
        // With uri default the gender chooses the avatar, compared at the centre pixel: F must be
        // redder than blue and M bluer than red.
        app.view("KGBlurImageView", "{'localuri': {'uri': 'default', 'gender': 'F'}}");
        int female = app.draw().getPixel(App.WIDTH / 2, App.HEIGHT / 2);
        app.view("KGBlurImageView", "{'localuri': {'uri': 'default', 'gender': 'M'}}");
        int male = app.draw().getPixel(App.WIDTH / 2, App.HEIGHT / 2);
        assertTrue(Color.red(female) > Color.blue(female) && Color.blue(male) > Color.red(male));
        File blue = FilesTest.photo(Cons.BASEPATH + "DCIM/blue2.jpg");
        // A real file wins over the gender: the blurred blue photo keeps blue above 200 and red
        // below 60.
        app.view("KGBlurImageView", "{'localuri': {'uri': '" + blue.getPath() + "', 'gender': 'F'}}");
        int pixel = app.draw().getPixel(App.WIDTH / 2, App.HEIGHT / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void shimmerTextShowsItsText() throws Exception {
        app.view("KGShimmerTextView", "{'text': 'Run'}");
        assertEquals("Run", ((TextView) app.lastView.findViewById(R.id.shimmer)).getText().toString());
        // a text goes to its own view
        View first = app.lastView;
        app.view("KGShimmerTextView", "{'text': 'Walk'}");
        app.host.setProps(first, new JSONObject("{'text': 'Jog'}"));
        assertEquals("Jog", ((TextView) first.findViewById(R.id.shimmer)).getText().toString());
        assertEquals("Walk", ((TextView) app.lastView.findViewById(R.id.shimmer)).getText().toString());
        // KGdemo also holds a view with the shimmer id.
        app.view("KGdemo", "{}");
        assertNotNull(app.lastView.findViewById(R.id.shimmer));
    }

    @Test
    public void cacheImageShowsThePlaceholderThenTheImage() throws Exception {
        servePhoto("c.jpg");
        // The placeholder resource is shown at once, so the view has a drawable before the
        // download ends.
        app.view("RCTCacheImage", "{'source': {'uri': 'http://www.app.example/c.jpg', 'placeholderImage': 'picker_loading'}}");
        ImageView image = (ImageView) app.lastView;
        assertNotNull(image.getDrawable());
        // Gives the remote fetch 2500 ms to finish, after which the served blue photo has replaced
        // the placeholder.
        app.waitFor(2500);
        int pixel = app.draw().getPixel(App.WIDTH / 2, App.HEIGHT / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void htmlViewReportsPagesLinksAndHeights() throws Exception {
        // Creating the view with html yields onPageFinished as its only event.
        assertEquals(Collections.singletonList("event topChange: {\"type\":\"onPageFinished\"}"),
                app.view("RCTHtmlView", "{'html': '<a href=\"plan://3\">plan</a>', 'screenHeight': 800}"));
        WebView web = (WebView) app.lastView;
        // A scrollY prop becomes a setScroll call with screenHeight 800 and scroll 120, loaded as
        // a javascript: URL.
        app.host.setProps(web, new JSONObject("{'scrollY': '120'}"));
        assertEquals("javascript:setScroll(800,120)", shadowOf(web).getLastLoadedUrl());
        // A link goes through the WebViewClient, and its href appears in the event with slashes
        // escaped as JSONObject writes them.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "plan://3");
        assertEquals(Collections.singletonList("event topChange: {\"type\":\"OnClickATag\",\"href\":\"plan:\\/\\/3\"}"), app.idle());
        // The page reports its height through the JavaScript interface named HTMLOUT; reflection
        // calls getContentHeight as page script would, and setAccessible lets the call through
        // whatever the class's access.
        Object page = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method height = page.getClass().getMethod("getContentHeight", String.class);
        height.setAccessible(true);
        height.invoke(page, "1500");
        // The height stays the string 1500 in the event, not a number.
        assertEquals(Collections.singletonList("event topChange: {\"type\":\"OnHeightChange\",\"height\":\"1500\"}"), app.idle());
    }

    @Test
    public void photosOpenFullScreenAtTheirPosition() throws Exception {
        // jumpPhotoView starts another activity, and app.next returns the one it started.
        app.call("KGCacheImage.jumpPhotoView", "[{'position': 1, 'data': ['http://www.app.example/a.jpg', 'http://www.app.example/b.jpg']}]");
        PhotoViewActivity photos = (PhotoViewActivity) app.next();
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.photo_pager)).getCurrentItem());
        // The index label is one-based over the count, so position 1 of 2 reads 2/2.
        assertEquals("2/2", ((TextView) photos.findViewById(R.id.photo_index)).getText().toString());
    }
}
