/*
 * Downloads a url in the background into the app's video folder under a name derived from the url,
 * deleting the file when the download fails.
 */
package tool;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads a video in the background into the app's video folder, named by the url's hash code.
 */
public class DownLoadVideo extends AsyncTask<Void, Void, Void> {
    private String url;

    public DownLoadVideo(Context context, String url) {
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Makes sure the folder exists before the output file is opened in it.
        FileUtils fileUtils = new FileUtils("video");
        fileUtils.createSDDir();
        // The name is the url's hashCode, so equal urls give the same name and a repeat download
        // overwrites the file.
        final File file = new File(fileUtils.getFilePath() + url.hashCode());
        try {
            HttpTool.downLoadData(url, new FileOutputStream(file), new HttpTool.IDownCallbak() {
                @Override
                public void process(int fileSize, int hasRead) {
                }

                @Override
                public void success() {
                }

                @Override
                public void fail(String msg) {
                    // Removes the partial file so a failed download leaves nothing behind.
                    file.delete();
                }

                @Override
                public boolean isrun() {
                    return true;
                }
            }, 0L, false);
        } catch (Exception e) {
            // Also covers failures before any callback runs, such as the file not opening.
            file.delete();
        }
        return null;
    }
}
