/*
 * Shared constants: storage root, server, image and asset bases, third-party share keys, API
 * endpoint URLs, cache keys and log levels, plus one mutable update flag.
 */
package constant;

import android.os.Environment;

public class Cons {

    //判断是否是测试版本
    private final static boolean isdev = false;

    /**
     * Evaluated once when the class loads; the trailing slash lets callers append a file name
     * directly.
     */
    public final static String BASEPATH = Environment.getExternalStorageDirectory().getPath() + "/";

    public final static String API_ADDRESS = "http://www.app.example";                //api地址
    public final static String LOCALFILE_PRE = "file://";
    public final static String IMAGE_PATH = "http://oss.app.example/images/";
    public final static String RESOURCEBASE = "http://assets.app.example";

    //第三方分享
    public final static String QQAPPID = "1";
    public final static String QQAPPKEY = "2";
    public final static String WEIXINGONGZHONGHAO = "3";
    public final static String WEIXINSCRECT = "4";
    public final static String SINA_APPKEY = "";

    //接口地址
    public final static String GET_APP_VERSION = API_ADDRESS + "/api_v2/mem/get_health_version";

    public static final String UPLOAD_MAI_URL = API_ADDRESS + "/api_v2/upload_log";

    public static final String UPLOAD_DEVICE_MSG = API_ADDRESS + "/api_v2/health_statistics/register_device";

    public static final String DOWN_APP = API_ADDRESS + "/app_down/than";

    //视频海报和缓存key的配置
    public final static String VIDEOCOVER = "http://oss.app.example/images/{0}.jpg?x-oss-process=image/resize,m_fill,h_768,w_461/quality,Q_80";
    public final static String APP_SEX = "gender";
    public final static String USER_INFO = "appConf";
    
    //log level
    public final static String LOGLEVEL = "error_serious";
    public final static String LOGLEXCEPTION = "error_exception";
    /**
     * The only non-final member, so it is process-wide state that any code can change at runtime.
     */
    public static boolean mustUpdate = false;


}
