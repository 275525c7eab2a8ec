/*
 * Streams an HTTP response into a caller-supplied OutputStream in 1024-byte chunks and reports
 * through IDownCallbak. downLoadDataThread runs the transfer on a new thread and returns at once,
 * while downLoadData runs it on the calling thread. Both can resume from a byte offset with a
 * Range header and check isrun after every chunk so the caller can stop the transfer. Both close
 * the caller's stream when the transfer finishes without an exception. They report success only if
 * isrun still holds, or call fail with the exception message on any error.
 */
package tool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTool {

    public static void downLoadDataThread(final String purl, final OutputStream outstream, final IDownCallbak callback, final long initLength){
        new Thread(){
            public void run(){
                try {
                    URL url = new URL(purl);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    // An offset above 0 asks the server for the rest of the file, so initLength
                    // 500 sends bytes=500-. With 0, no header is added and the full body is
                    // requested.
                    if(initLength > 0){
                        conn.setRequestProperty("User-Agent", "NetFox");
                        String sProperty = "bytes=" + initLength + "-";
                        conn.setRequestProperty("RANGE", sProperty);
                    }
                    conn.connect();
                    // The content length is -1 when the server does not declare it, and it is
                    // passed to process unchanged.
                    int fileSize = conn.getContentLength();

                    InputStream inputStream = conn.getInputStream();
                    byte[] buf = new byte[1024];
                    int hasread = 0;
                    int numread = 0 ;
                    while(true){
                        numread = inputStream.read ( buf );
                        // A return of -1 marks the end of the stream.
                        if(numread <= 0){
                            break;
                        }
                        hasread += numread;
                        // This variant always reports the size of the latest chunk, not the
                        // running total, so callers have to add the values up.
                        callback.process ( fileSize, numread );
                        outstream.write ( buf, 0, numread );
                        // isrun is checked after the chunk is written, so a stop request still
                        // keeps the chunk that was already read.
                        if(callback.isrun () == false){
                            break;
                        }
                    }
                    inputStream.close ();
                    conn.disconnect ();
                    outstream.close ();
                    // A stopped transfer ends with neither success nor fail.
                    if(callback.isrun ()){
                        callback.success ();
                    }
                }catch(Exception ex){
                    // Any exception, including a malformed URL or a network error, ends in fail,
                    // and its message may be null.
                    callback.fail(ex.getMessage());
                }
            }
        }.start ();
    }

    public static void downLoadData(String purl, OutputStream outstream, IDownCallbak callback, long initLength,boolean isall){
        try {
            URL url = new URL(purl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            if(initLength > 0){
                conn.setRequestProperty("User-Agent", "NetFox");
                String sProperty = "bytes=" + initLength + "-";
                conn.setRequestProperty("RANGE", sProperty);
            }
            conn.connect();
            int fileSize = conn.getContentLength();
            InputStream inputStream = conn.getInputStream();
            byte[] buf = new byte[1024];
            int hasread = 0;
            int numread = 0 ;
            while(true){
                numread = inputStream.read ( buf );
                if(numread <= 0){
                    break;
                }
                hasread += numread;
                // isall decides what process receives: true gives the running total and false
                // gives the chunk size. After reads of 1024, 1024 and 300 bytes, isall passes
                // 1024, 2048 and 2348, and otherwise passes 1024, 1024 and 300.
                if(isall){
                    callback.process ( fileSize, hasread );
                }else {
                    callback.process(fileSize, numread);
                }
                outstream.write ( buf, 0, numread );
                if(callback.isrun () == false){
                    break;
                }
            }
            inputStream.close ();
            conn.disconnect ();
            // The caller's stream is flushed and closed here, so it cannot be reused after the
            // call.
            outstream.flush ();
            outstream.close ();
            if(callback.isrun ()){
                callback.success ();
            }
        }catch(Exception ex){
            callback.fail(ex.getMessage());
        }
    }

    /**
     * process receives the declared size and either a chunk size or a running total, depending on
     * the method. isrun is polled after each chunk and once more before success.
     */
    public interface IDownCallbak{
        void process(int size, int readrow);
        void success();
        void fail(String msg);
        boolean isrun();
    }
}
