/*
 * Delegates compression to ImageTool and returns the path of the copy.
 */
package helper;

import tool.ImageTool;

public class VideoHelper {

    //压缩出一份新图片，返回新文件路径，用完由调用方删除
    public static String compress(String path) {
        return ImageTool.compressFile(path);
    }
}
