/*
 * Turns a compass bearing in degrees into a JSON object holding the Chinese and pinyin names of
 * the nearest of eight directions.
 */
package helper;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiMapTool {
    /// <summary>
    /// 功能描述：根据角度获取方位的中文名和拼音名
    /// </summary>
    /// <param name="c">角度</param>
    /// <returns></returns>
    public static JSONObject GetCoureName(double c) throws JSONException {
        String name = "";
        String enname = "";
        // Each sector is 45 degrees wide and centered on a compass point. North spans both ends of
        // the range. For example, 30 falls in [22.5, 67.5) and gives 东北/dongbei, and 350 gives
        // 正北/zhengbei. Negative values, values of 360 or more, and NaN match no branch, so both
        // names stay "".
        if ((c >= 0 && c < 22.5) || (c >= 337.5 && c < 360)) {
            name = "正北";
            enname = "zhengbei";
        } else if (c >= 22.5 && c < 67.5) {
            name = "东北";
            enname = "dongbei";
        } else if (c >= 67.5 && c < 112.5) {
            name = "正东";
            enname = "zhengdong";
        } else if (c >= 112.5 && c < 157.5) {
            name = "东南";
            enname = "dongnan";
        } else if (c >= 157.5 && c < 202.5) {
            name = "正南";
            enname = "zhengnan";
        } else if (c >= 202.5 && c < 247.5) {
            name = "西南";
            enname = "xinan";
        } else if (c >= 247.5 && c < 292.5) {
            name = "正西";
            enname = "zhengxi";
        } else if (c >= 292.5 && c < 337.5) {
            name = "西北";
            enname = "xibei";
        }
        // The caller reads the keys "name" and "enname"; unmatched bearings still produce both
        // keys with empty strings.
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("enname", enname);
        return obj;
    }
}
