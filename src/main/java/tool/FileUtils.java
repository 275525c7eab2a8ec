/*
 * Builds paths under Cons.BASEPATH plus a folder name for the instance methods, and gives static
 * helpers that save, copy, move, measure, format and delete files by full path. Each writing
 * helper creates missing parent folders before opening a stream. saveBitmap, copyFile and moveFile
 * report failure as false. IOExceptions in createSDFile, saveBitmap and copyFile are printed, not
 * thrown.
 */
package tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import constant.Cons;

/**
 * Files under one folder of the external storage, and the file helpers that the modules share.
 */
public class FileUtils {

    private String filePath;

    public FileUtils(String folder) {
        // folder is appended directly to BASEPATH. The trailing slash lets callers add a file name
        // with plain concatenation.
        filePath = Cons.BASEPATH + folder + "/";
    }

    //文件夹路径，以"/"结尾
    public String getFilePath() {
        return filePath;
    }

    public File createSDDir() {
        File dir = new File(filePath);
        // Missing parents are created as well, and an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    public File createSDFile(String fileName) {
        File file = new File(filePath + fileName);
        try {
            // An existing file is kept. An IOException, such as one from a missing folder, is only
            // printed, so the folder should exist first.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public void saveMyBitmap(String fileName, Bitmap bitmap) {
        saveBitmap(filePath + fileName, bitmap);
    }

    //".png"结尾保存为png，否则为jpg；写完整才返回true
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        // FileOutputStream cannot create a missing folder, so the folders are made before it
        // opens.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The suffix test is case-sensitive, so "a.PNG" is written as JPEG. Quality 100 only
            // affects JPEG, since PNG is lossless.
            return bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        // try-with-resources closes both streams when the method leaves, also after a failed read
        // or write.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
            // the loop ends only there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //移动文件到destDir，改名为newName
    public static boolean moveFile(String srcPath, String destDir, String newName) {
        File src = new File(srcPath);
        File dest = new File(destDir, newName);
        if (!src.exists()) {
            return false;
        }
        dest.getParentFile().mkdirs();
        // A rename is tried first. If it fails, the file is copied and the source deleted. The
        // result is false if the copy fails, or if the copy succeeds but the delete does not,
        // which leaves both files in place.
        return src.renameTo(dest) || (copyFile(srcPath, dest.getPath()) && src.delete());
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles gives null for a plain file or an unreadable folder, so either adds 0. A plain
        // file passed in directly gives 0, not its length.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    //格式化大小，如 1.50MB
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides until the value is under 1024 or the unit reaches TB: 1572864 becomes 1536, then
        // 1.5, printed as 1.50MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // DecimalFormat follows the default locale, so the decimal separator may be a comma.
        return new DecimalFormat("0.00").format(size) + units[unit];
    }

    //删除文件夹下的文件，deleteThisPath为true时连同文件夹
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are always removed together with their folders, depth first, so each
                // folder is already empty when its own delete runs.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // A plain file path is deleted even when deleteThisPath is false. A folder path is then
        // only emptied.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }
}
