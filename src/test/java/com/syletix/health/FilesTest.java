package com.syletix.health;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackEnd;
import constant.Cons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The file, download and upload jobs, against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {

    /**
     * Kept so tests can read the log bodies it received and set logStatus.
     */
    private BackEnd backEnd;
    private App app;
    /**
     * Files written here are what the back end answers for their URLs.
     */
    private File served;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test serves its own empty directory and uses a new
        // harness.
        backEnd = BackEnd.start();
        served = Files.createTempDirectory("served").toFile();
        backEnd.serve(served);
        app = new App();
    }

    private String serve(String name, int size) throws Exception {
        // Each byte is its index cut to a byte, cycling through all 256 values, so a resumed
        // download can be compared byte for byte with the served file.
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) i;
        }
        Files.write(new File(served, name).toPath(), data);
        // A size of 0 serves an empty file, which the QR test then overwrites.
        return "http://www.app.example/" + name;
    }

    static File photo(String path) throws Exception {
        // A solid blue 200 by 100 bitmap saved as a JPEG at quality 90; the width of 200 is what
        // imageCompress is checked against.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(path);
        // Parent folders are made, so paths under Cons.BASEPATH that don't exist yet can be used.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void kgFileDownloadsItsQueueWithProgressAndReportsSizes() throws Exception {
        // Two queued videos of 40000 and 20000 bytes, 60000 in all.
        String first = serve("a.mp4", 40000);
        String second = serve("b.mp4", 20000);
        String job = "{'type': 'course', 'id': 7, 'data': [{'id': 1, 'video': '" + first + "', 'size': 40000, 'loadnum': 0, 'isload': false},"
                + " {'id': 2, 'video': '" + second + "', 'size': 20000, 'loadnum': 0, 'isload': false}]}";
        // downVideoFile resolves at once with an empty string, and the download goes on in the
        // background.
        assertEquals(Collections.singletonList("resolve KGFile.downVideoFile: \"\""), app.call("KGFile.downVideoFile", "[" + job + "]"));
        List<String> events = app.waitFor(1500);
        // Progress events carry the job as a JSON string in data, so its inner quotes appear
        // escaped twice.
        assertTrue(events.get(0).startsWith("event download: {\"type\":\"downing\",\"data\":\"{\\\"type\\\":\\\"course\\\",\\\"id\\\":7"));
        assertTrue(events.get(events.size() - 1).startsWith("event download: {\"type\":\"finished\""));
        // The final event's data is a JSON string again; parsing it reaches each item's loadnum,
        // which must equal its full size.
        JSONArray items = new JSONObject(((JSONObject) App.json(events.get(events.size() - 1))).getString("data")).getJSONArray("data");
        assertEquals(40000, items.getJSONObject(0).getInt("loadnum"));
        assertEquals(20000, items.getJSONObject(1).getInt("loadnum"));
        // Finished videos are stored under video/ by URL hash, and the .tmp part file is gone once
        // complete.
        File video = new File(Cons.BASEPATH + "video/" + first.hashCode());
        assertEquals(40000, video.length());
        assertFalse(new File(video.getPath() + ".tmp").exists());

        // checkFileSize marks an item whose file exists as loaded and gives its local uri; the
        // item with id 0 and no video gets an empty uri.
        String sizes = app.call("KGFile.checkFileSize", "[[{'id': 1, 'category': 'c', 'times': 2, 'video': '" + first
                + "', 'size': 40000, 'cover': 'x', 'name': 'n', 'duration': 9}, {'id': 0, 'category': 'c', 'times': 1}]]").get(0);
        JSONArray checked = (JSONArray) App.json(sizes);
        assertTrue(checked.getJSONObject(0).getBoolean("isload"));
        assertEquals(video.getPath(), checked.getJSONObject(0).getString("uri"));
        assertEquals("", checked.getJSONObject(1).getString("uri"));
        // size sums the video folder, 40000 + 20000 = 60000, and resolves it as a string.
        assertEquals(Collections.singletonList("resolve KGFile.size: \"60000\""), app.call("KGFile.size", "['video']"));
        // The downloaded file is patterned bytes, not a playable clip, yet the duration comes back
        // as 1.
        assertEquals(Collections.singletonList("resolve KGFile.getVideoDuration: {\"duration\":1}"),
                app.call("KGFile.getVideoDuration", "['" + video.getPath() + "']"));
    }

    @Test
    public void kgFileRemovesOnlyWhatItIsAskedAndStaysInsideStorage() throws Exception {
        String base = Cons.BASEPATH;
        new File(base + "video").mkdirs();
        // File 123 has a leftover .tmp part file beside it; 456 has none.
        Files.write(new File(base + "video/123").toPath(), new byte[10]);
        Files.write(new File(base + "video/123.tmp").toPath(), new byte[0]);
        Files.write(new File(base + "video/456").toPath(), new byte[10]);
        // Removing the video dir deletes 123 yet leaves 456 in place.
        app.call("KGFile.remove", "[{'typ': 'dir', 'data': 'video'}]");
        assertFalse(new File(base + "video/123").exists());
        assertTrue(new File(base + "video/456").exists());
        // Paths are taken relative to Cons.BASEPATH, so /video/456 names base + video/456.
        app.call("KGFile.remove", "[{'typ': 'file', 'data': ['/video/456', '/../outside']}]");
        assertFalse(new File(base + "video/456").exists());
        // An empty argument object is rejected with an exception message; only the first line is
        // compared.
        assertEquals(Collections.singletonList("reject KGFile.remove: exception 数据结构异常"), app.call("KGFile.remove", "[{}]").subList(0, 1));
    }

    @Test
    public void kgFileBlursCreatesAndScansFiles() throws Exception {
        File picture = photo(Cons.BASEPATH + "DCIM/blue.jpg");
        // filterImage writes the blurred copy under images/, named by the source path's hash, and
        // passes that path to callback 0.
        String blurred = Cons.BASEPATH + "images/" + picture.getPath().hashCode();
        assertEquals(Collections.singletonList("callback KGFile.filterImage[0]: " + new JSONArray().put(blurred)),
                app.call("KGFile.filterImage", "['" + picture.getPath() + "']"));
        assertTrue(new File(blurred).length() > 0);
        // createFile resolves names against Cons.BASEPATH.
        assertEquals(Collections.singletonList("callback KGFile.createFile[0]: " + new JSONArray().put(Cons.BASEPATH + "notes.txt")),
                app.call("KGFile.createFile", "['notes.txt']"));
        // Scanning the blurred file gives callback 0 a single empty string.
        assertEquals(Collections.singletonList("callback KGFile.scanerFile[0]: [\"\"]"), app.call("KGFile.scanerFile", "['" + blurred + "']"));
        app.call("KGFile.removeFile", "['" + blurred + "']");
        assertFalse(new File(blurred).exists());
    }

    @Test
    public void movieDownloadResumesAndRenamesWhenDone() throws Exception {
        String url = serve("m.mp4", 30000);
        // The part file is the final name plus tmp with no dot; seeding it with the first 10000
        // bytes of the same pattern makes the download resume from byte 10000.
        File partial = new File(Cons.BASEPATH + "images/" + url.hashCode() + "tmp");
        partial.getParentFile().mkdirs();
        byte[] head = new byte[10000];
        for (int i = 0; i < head.length; i++) {
            head[i] = (byte) i;
        }
        Files.write(partial.toPath(), head);
        app.call("KGFileDownLoad.downLoadMoviewWithPath", "[{'url': '" + url + "', 'folder': 'images'}]");
        List<String> events = app.waitFor(1000);
        String done = Cons.BASEPATH + "images/" + url.hashCode();
        String success = "callback KGFileDownLoad.downLoadMoviewWithPath[0]: " + new JSONArray().put(done);
        // The last line is success callback 0 with the final path, after the part file is renamed.
        assertEquals(success, events.get(events.size() - 1));
        assertTrue(events.get(0).startsWith("event videoDownload: {\"type\":\"progressing\",\"value\":"));
        // All 30000 bytes match the served file, which holds only if the resumed bytes line up
        // with the 10000 already there.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(served, "m.mp4").toPath()), Files.readAllBytes(new File(done).toPath())));
        // Asking again for a finished file calls back success at once, with no waiting.
        assertEquals(Collections.singletonList(success), app.call("KGFileDownLoad.downLoadMoviewWithPath", "[{'url': '" + url + "', 'folder': 'images'}]"));

        // a part file that cannot be written, or made, fails the download once
        String other = serve("n.mp4", 3000);
        // A directory where the part file belongs makes it unwritable.
        new File(Cons.BASEPATH + "images/" + other.hashCode() + "tmp").mkdirs();
        List<String> failed = app.call("KGFileDownLoad.downLoadMoviewWithPath", "[{'url': '" + other + "', 'folder': 'images'}]");
        failed.addAll(app.waitFor(1000));
        tool.FileUtils.deleteFolderFile(Cons.BASEPATH + "images", true);
        failed.addAll(app.call("KGFileDownLoad.downLoadMoviewWithPath", "[{'url': '" + other + "', 'folder': 'images'}]"));
        failed.addAll(app.waitFor(1000));
        // Across both attempts, one against the directory and one after deleteFolderFile removed
        // the images folder, exactly two lines come back, both error callback 1.
        assertEquals(2, failed.size());
        assertTrue(failed.get(0).startsWith("callback KGFileDownLoad.downLoadMoviewWithPath[1]: "));
        assertTrue(failed.get(1).startsWith("callback KGFileDownLoad.downLoadMoviewWithPath[1]: "));
    }

    @Test
    public void videoDownLoadModuleFetchesIntoTheVideoFolder() throws Exception {
        String url = serve("v.mp4", 5000);
        // The download lands under video/ by URL hash with all 5000 bytes.
        app.call("VideoDownLoadModule.download", "['" + url + "']");
        app.waitFor(1000);
        assertEquals(5000, new File(Cons.BASEPATH + "video/" + url.hashCode()).length());
    }

    @Test
    public void postUploadsTheCompressedPhotoWithItsFields() throws Exception {
        File picture = photo(Cons.BASEPATH + "DCIM/post.jpg");
        // With typ local the photo at filePath is uploaded, and the back end answers with the
        // fields and files it stored.
        String params = "{'baseURL': 'http://www.app.example/api_v2/article/add', 'filePath': '" + picture.getPath() + "', 'mtoken': 't1',"
                + " 'typ': 'local', 'param': {'description': 'run', 'topics': '[]', 'ats': '[]', 'apply_article': 3}}";
        app.call("KGMethod.post", "[" + params + "]");
        List<String> lines = app.waitFor(1000);
        JSONObject result = ((JSONArray) App.json(lines.get(0))).getJSONObject(0);
        assertEquals("success", result.getString("result"));
        // .jpg is appended to the file name, so post.jpg becomes post.jpg.jpg.
        assertEquals("post.jpg.jpg", result.getString("imgName"));
        JSONObject stored = new JSONObject(result.getString("data"));
        assertEquals("run", stored.getJSONObject("fields").getString("description"));
        // apply_article travels as a form field, so the number 3 arrives as the string 3.
        assertEquals("3", stored.getJSONObject("fields").getString("apply_article"));
        File sent = new File(stored.getJSONObject("files").getString("kgfile_1"));
        // The sent file is a compressed copy, non-empty and under twice the original size.
        assertTrue(sent.length() > 0 && sent.length() < picture.length() * 2);
        // The compressed copy stays under images/ as the file name plus .tmp.
        assertTrue(new File(Cons.BASEPATH + "images/post.jpg.tmp").exists());
    }

    @Test
    public void aPostThatCannotBeReadLandsInTheErrorLogWhichIsUploaded() throws Exception {
        File picture = photo(Cons.BASEPATH + "DCIM/log.jpg");
        int before = backEnd.logs.size();
        String params = "{'baseURL': 'http://www.app.example/api_v2/upload_log', 'filePath': '" + picture.getPath() + "', 'mtoken': '',"
                + " 'typ': 'net', 'param': {'description': 'd', 'topics': '', 'ats': ''}}";
        app.call("KGMethod.post", "[" + params + "]");
        // The upload_log reply has no data field; reading it throws, and the post calls back with
        // result error.
        assertEquals(Collections.singletonList("callback KGMethod.post[0]: [{\"result\":\"error\"}]"), app.waitFor(1500));
        JSONObject log = new JSONObject(backEnd.logs.get(backEnd.logs.size() - 1)).getJSONArray("logs").getJSONObject(0);
        // Two more log bodies reach the back end, and the first entry of the last one records the
        // failure.
        assertEquals(before + 2, backEnd.logs.size());
        assertEquals("error_serious", log.getString("logtyp"));
        // No value for data is the org.json message for a missing key, stored as the description.
        assertEquals("No value for data", log.getString("desc"));

        // a log that the back end refuses is kept and sent with the next one
        backEnd.logStatus = 10;
        // While logStatus is 10 the back end refuses this log, and the entry stays on the device.
        helper.CommHelper.inert_error_log(app.current(), "refused", Cons.LOGLEVEL);
        app.waitFor(1000);
        backEnd.logStatus = 0;
        // Once logStatus is back to 0, the next upload carries both entries.
        helper.CommHelper.inert_error_log(app.current(), "next", Cons.LOGLEVEL);
        app.waitFor(1000);
        JSONArray sent = new JSONObject(backEnd.logs.get(backEnd.logs.size() - 1)).getJSONArray("logs");
        // The refused entry goes first, ahead of the new one.
        assertEquals(2, sent.length());
        assertEquals("refused", sent.getJSONObject(0).getString("desc"));
    }

    @Test
    public void textMeasuresFollowTheScreenAndFont() throws Exception {
        List<String> widths = app.call("KGMethod.calculateRowWidth", "[['a', 'aaaa']]");
        JSONArray pair = ((JSONArray) App.json(widths.get(0))).getJSONArray(0);
        // Widths come back in input order, and four a's must measure more than three times one a.
        assertTrue(pair.getDouble(1) > pair.getDouble(0) * 3);
        // 200 repetitions give 1000 characters, long enough to wrap over many lines.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            longText.append("word ");
        }
        List<String> heights = app.call("KGMethod.cellLabelHeight", "[{'data': [{'description': 'a'}, {'description': '" + longText + "'}]}]");
        JSONArray rows = ((JSONArray) App.json(heights.get(0))).getJSONArray(0);
        // The result is an array of arrays whose first inner array holds one count per data item:
        // 0 for the one-letter text and more than 1 for the long one.
        assertEquals(0, rows.getInt(0));
        assertTrue(rows.getInt(1) > 1);
    }

    @Test
    public void cacheImageFetchesOnceSavesToTheGalleryAndReadsQrCodes() throws Exception {
        // An empty file is served first and then overwritten with the QR picture below.
        String url = serve("qr.png", 0);
        // Encodes a URL as a 200 by 200 QR matrix with ZXing, paints it black on white and saves
        // it as a lossless PNG, so the code stays readable after caching.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("http://app.example/plan/3", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(served, "qr.png"))) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String cached = Cons.BASEPATH + "images/" + url.hashCode();
        app.call("KGCacheImage.fetch", "['" + url + "']");
        assertEquals(Collections.singletonList("resolve KGCacheImage.fetch: " + JSONObject.quote("file://" + cached)), app.waitFor(500));
        // Deleting the served file shows that fetchScacle uses the cache and resolves with the
        // bare cached path.
        new File(served, "qr.png").delete();
        List<String> again = app.call("KGCacheImage.fetchScacle", "['" + url + "']");
        again.addAll(app.waitFor(300));
        assertEquals(Collections.singletonList("resolve KGCacheImage.fetchScacle: " + JSONObject.quote(cached)), again);
        // readQCodeImage finds the cached picture by its URL and resolves with the decoded text,
        // slashes escaped as JSON writes them.
        assertEquals(Collections.singletonList("resolve KGCacheImage.readQCodeImage: \"http:\\/\\/app.example\\/plan\\/3\""),
                app.call("KGCacheImage.readQCodeImage", "['" + url + "']"));

        // savePhone writes a copy at the same path plus .png and resolves with an empty string.
        assertEquals(Collections.singletonList("resolve KGCacheImage.savePhone: \"\""), app.call("KGCacheImage.savePhone", "['" + cached + "']"));
        assertTrue(new File(cached + ".png").length() > 0);
        // A missing source is rejected with an empty message.
        assertEquals(Collections.singletonList("reject KGCacheImage.savePhone:  "), app.call("KGCacheImage.savePhone", "['/none.png']"));
        app.call("KGCacheImage.removeCache", "[]");
        assertFalse(new File(cached).exists());
        // After removeCache the picture is gone, so reading the code is rejected.
        assertEquals(Collections.singletonList("reject KGCacheImage.readQCodeImage: exception 不存在"),
                app.call("KGCacheImage.readQCodeImage", "['" + url + "']"));
        // a picture with no code in it
        photo(new File(served, "plain.jpg").getPath());
        // The blue photo holds no code, so decoding it after fetching is rejected with no code.
        app.call("KGCacheImage.fetch", "['http://www.app.example/plain.jpg']");
        app.waitFor(500);
        assertEquals(Collections.singletonList("reject KGCacheImage.readQCodeImage: exception no code"),
                app.call("KGCacheImage.readQCodeImage", "['http://www.app.example/plain.jpg']"));
    }

    @Test
    public void cacheImageSavesGifsToThePhone() throws Exception {
        // Bytes that start like a GIF header; only the bytes are compared, so no real frames are
        // needed.
        byte[] gif = "GIF89a-frames".getBytes("US-ASCII");
        // one that the server has not yet is fetched again once it has
        app.call("KGCacheImage.saveGIFToPhone", "['http://www.app.example/run.gif']");
        // Before the server has the file the save is rejected with an error, and that failure
        // doesn't block a later try.
        assertTrue(app.waitFor(1000).get(0).startsWith("reject KGCacheImage.saveGIFToPhone: error"));
        Files.write(new File(served, "run.gif").toPath(), gif);
        app.call("KGCacheImage.saveGIFToPhone", "['http://www.app.example/run.gif']");
        assertEquals(Collections.singletonList("resolve KGCacheImage.saveGIFToPhone: \"\""), app.waitFor(500));
        // and saved once, it is there
        assertEquals(Collections.singletonList("resolve KGCacheImage.saveGIFToPhone: \"\""), app.call("KGCacheImage.saveGIFToPhone", "['http://www.app.example/run.gif']"));
        // GIFs are saved under images/ by URL hash plus .gif, byte for byte.
        assertTrue(Arrays.equals(gif, Files.readAllBytes(new File(Cons.BASEPATH + "images/" + "http://www.app.example/run.gif".hashCode() + ".gif").toPath())));
    }

    @Test
    public void dealFileDownloadsMovesAndFindsFiles() throws Exception {
        // A 3 MB clip, large enough that progress arrives in several events.
        String url = serve("clip.mp4", 3 * 1024 * 1024);
        // downLoadFile stores under stepic/ by URL hash, and loadStoreFile finds the file by that
        // hash.
        String stored = Cons.BASEPATH + "stepic/" + url.hashCode();
        app.call("DealFileModule.downLoadFile", "['" + url + "']");
        assertEquals(Collections.singletonList("resolve DealFileModule.downLoadFile: " + JSONObject.quote(stored)), app.waitFor(1000));
        assertEquals(Collections.singletonList("resolve DealFileModule.loadStoreFile: " + JSONObject.quote(stored)),
                app.call("DealFileModule.loadStoreFile", "['" + url.hashCode() + "']"));
        // moveFile renames within stepic, so the original path no longer exists.
        assertEquals(Collections.singletonList("resolve DealFileModule.moveFile: " + JSONObject.quote(Cons.BASEPATH + "stepic/run.mp4")),
                app.call("DealFileModule.moveFile", "['" + stored + "', 'run.mp4']"));
        assertTrue(new File(Cons.BASEPATH + "stepic/run.mp4").exists() && !new File(stored).exists());
        // moveFileToPath takes the source path, target folder and new name separately.
        assertEquals(Collections.singletonList("resolve DealFileModule.moveFileToPath: \"success\""),
                app.call("DealFileModule.moveFileToPath", "['" + Cons.BASEPATH + "stepic/run.mp4', '" + Cons.BASEPATH + "keep', 'k.mp4']"));
        // Missing sources are rejected: moveFile with an exception and an empty message,
        // loadStoreFile with an empty message.
        assertEquals(Collections.singletonList("reject DealFileModule.moveFile: exception "), app.call("DealFileModule.moveFile", "['/none', 'x']"));
        assertEquals(Collections.singletonList("reject DealFileModule.loadStoreFile:  "), app.call("DealFileModule.loadStoreFile", "['none']"));

        app.call("DealFileModule.downFile", "['" + url + "', 'v1.mp4']");
        List<String> progress = app.waitFor(1000);
        assertEquals("resolve DealFileModule.downFile: " + JSONObject.quote(Cons.BASEPATH + "video/v1.mp4"), progress.get(progress.size() - 1));
        // Each progress event carries the bytes of one chunk, so their sum is the whole file, 3 *
        // 1024 * 1024 = 3145728.
        int received = 0;
        for (String line : progress) {
            received += line.startsWith("event progress: ") ? Integer.parseInt(line.substring(16)) : 0;
        }
        assertEquals(3 * 1024 * 1024, received);
        // checkFileSize here matches the video name under video/ against total.
        String found = app.call("DealFileModule.checkFileSize", "[[{'video': 'v1.mp4', 'total': " + 3 * 1024 * 1024 + ", 'pid': 1, 'cover': 'c', 'name': 'n', 'id': 2}]]").get(0);
        assertTrue(((JSONArray) App.json(found)).getJSONObject(0).getBoolean("isload"));
        // findDownFile answers each downloaded item with its local path in url.
        String one = app.call("DealFileModule.findDownFile", "[[{'id': 2, 'times': 1, 'cover': 'c', 'video': 'v1.mp4', 'name': 'n', 'category': 'x', 'size': 9}]]").get(0);
        assertEquals(Cons.BASEPATH + "video/v1.mp4", ((JSONArray) App.json(one)).getJSONObject(0).getString("url"));
        // deleteDownFile removes files by video name.
        assertEquals(Collections.singletonList("resolve DealFileModule.deleteDownFile: \"\""), app.call("DealFileModule.deleteDownFile", "[[{'video': 'v1.mp4'}]]"));
        assertFalse(new File(Cons.BASEPATH + "video/v1.mp4").exists());
    }

    @Test
    public void dealFileCompressesShootsSizesAndClears() throws Exception {
        // Three inputs: a real photo, a missing path and a text file.
        File picture = photo(Cons.BASEPATH + "stepic/p.jpg");
        File notes = new File(Cons.BASEPATH + "stepic/notes.txt");
        Files.write(notes.toPath(), "run".getBytes("UTF-8"));
        String compressed = app.call("DealFileModule.imageCompress", "[[{'path': '" + picture.getPath() + "'}, {'path': '/none.jpg'}, {'path': '"
                + notes.getPath() + "'}]]").get(0);
        JSONArray images = (JSONArray) App.json(compressed);
        // Three paths give two entries, the second an empty string.
        assertEquals(2, images.length());
        assertEquals("", images.getString(1));
        // The image is Base64 with plus signs written as %2B, restored before decoding; the width
        // stays 200, so this photo isn't scaled down.
        byte[] jpeg = android.util.Base64.decode(images.getString(0).replace("%2B", "+"), android.util.Base64.DEFAULT);
        assertEquals(200, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals(Collections.singletonList("resolve DealFileModule.movePic: \"\""), app.call("DealFileModule.movePic", "['" + picture.getPath() + "']"));

        // takeScreenShot resolves with the path of a non-empty image file.
        String shot = (String) App.json(app.call("DealFileModule.takeScreenShot", "[]").get(0));
        assertTrue(new File(shot).length() > 0);
        String size = (String) App.json(app.call("DealFileModule.getDirectorySize", "[]").get(0));
        // The size has two decimals and an optional K, M or G before B, as in 12.34KB.
        assertTrue(size.matches("\\d+\\.\\d{2}[KMG]?B"));
        assertEquals(Collections.singletonList("resolve DealFileModule.deleteFolder: true"), app.call("DealFileModule.deleteFolder", "[]"));
        // deleteFolder empties stepic but keeps the folder itself.
        assertEquals(0, new File(Cons.BASEPATH + "stepic").list().length);

        app.call("DealFileModule.sendMms", "['see you']");
        // sendMms starts an activity with the text in the sms_body extra.
        android.content.Intent sms = org.robolectric.Shadows.shadowOf(app.current()).getNextStartedActivity();
        assertEquals("see you", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aRunningDownloadIsReportedRefusesASecondAndStops() throws Exception {
        // 30 MB keeps the download running while the next calls are made.
        String url = serve("long.mp4", 30 * 1024 * 1024);
        String job = "{'type': 'course', 'id': 9, 'data': [{'id': 1, 'video': '" + url + "', 'size': " + 30 * 1024 * 1024
                + ", 'loadnum': 0, 'isload': false}]}";
        app.call("KGFile.downVideoFile", "[" + job + "]");
        // A second job while one runs is rejected with a message.
        assertEquals(Collections.singletonList("reject KGFile.downVideoFile: message 正在下载,请稍后重试"), app.call("KGFile.downVideoFile", "[" + job + "]"));
        // getDowningData reports the running job as a JSON string whose id is 9.
        String running = app.call("KGFile.getDowningData", "[]").get(0);
        assertEquals(9, new JSONObject(((JSONArray) App.json(running)).getString(0)).getInt("id"));
        app.call("KGFile.stopDownVideoFile", "[]");
        // After stopping, getDowningData answers through callback 1 with an empty string.
        assertEquals(Collections.singletonList("callback KGFile.getDowningData[1]: [\"\"]"), app.call("KGFile.getDowningData", "[]"));
        app.waitFor(300);
        // Stopping leaves a partial file shorter than the full 30 MB.
        assertTrue(new File(Cons.BASEPATH + "video/" + url.hashCode()).length() < 30 * 1024 * 1024);

        // DealFileModule's download stops on stopDownFile as well, never resolves, and leaves a
        // short file.
        app.call("DealFileModule.downFile", "['" + url + "', 'long.mp4']");
        app.call("DealFileModule.stopDownFile", "[]");
        List<String> stopped = app.waitFor(300);
        assertFalse(stopped.toString().contains("resolve DealFileModule.downFile"));
        assertTrue(new File(Cons.BASEPATH + "video/long.mp4").length() < 30 * 1024 * 1024);
    }
}
