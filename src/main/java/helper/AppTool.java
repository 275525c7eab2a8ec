/*
 * App-level helpers. One checks a runtime permission, choosing the API by device level and the
 * app's target SDK. One reads the installed version name. One builds the camera filter menu. The
 * shared React context is kept in a static field that some other code must assign.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import bean.Filter_Info;

import com.facebook.react.bridge.ReactApplicationContext;
import com.muzhi.camerasdk.library.filter.util.ImageFilterTools;
import com.syletix.health.R;

import java.util.ArrayList;

/**
 * 本类主要是处理一些APP工具方法类，用来处理一些需要跟业务结合在一块或者工具类里不好处理的方法
 */
public class AppTool {

    /**
     * Not set in this class; it holds whatever a caller last assigned and stays null until then.
     */
    public static ReactApplicationContext reactContext;

    /// <summary>
    /// 判断单个权限是否已授权
    /// </summary>
    /// <param name="permission"></param>
    /// <returns>返回授权结果：True：该权限已经授权；否则，false</returns>
    public static boolean selfPermissionGranted(Activity activity, String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        // Stays 0 if the package lookup fails, which sends Android M and later devices down the
        // PermissionChecker branch.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Below API 23, permissions are granted at install time, so result keeps its initial true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = activity.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(activity, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        // True only if the chosen check returned the granted constant, or if the device is below
        // Android M.
        return result;

    }

    /**
     * Returns "" if any exception occurs, because the catch block swallows it. It can return null
     * if the package has no versionName.
     */
    public static String getLocalVersion(Context context) {
        String verName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            verName = info.versionName;
        } catch (Exception e) {
        }
        return verName;
    }

    /**
     * Builds a fresh list on each call, with 18 entries. Each entry pairs a display label, a
     * thumbnail drawable and a filter type. The order the entries are added is their list order,
     * so callers that index by position depend on this sequence.
     */
    public static ArrayList<Filter_Info> getEffectList() {
        ArrayList<Filter_Info> effect_list = new ArrayList<>();
        effect_list.add(new Filter_Info("原图", R.drawable.camerasdk_filter_normal, ImageFilterTools.FilterType.I_1977));
        effect_list.add(new Filter_Info("创新", R.drawable.camerasdk_filter_in1977, ImageFilterTools.FilterType.I_1977));
        effect_list.add(new Filter_Info("流年", R.drawable.camerasdk_filter_amaro, ImageFilterTools.FilterType.I_AMARO));
        effect_list.add(new Filter_Info("淡雅", R.drawable.camerasdk_filter_brannan, ImageFilterTools.FilterType.I_BRANNAN));
        effect_list.add(new Filter_Info("怡尚", R.drawable.camerasdk_filter_early_bird, ImageFilterTools.FilterType.I_EARLYBIRD));
        effect_list.add(new Filter_Info("优格", R.drawable.camerasdk_filter_hefe, ImageFilterTools.FilterType.I_HEFE));
        effect_list.add(new Filter_Info("胶片", R.drawable.camerasdk_filter_hudson, ImageFilterTools.FilterType.I_HUDSON));
        effect_list.add(new Filter_Info("黑白", R.drawable.camerasdk_filter_inkwell, ImageFilterTools.FilterType.I_INKWELL));
        effect_list.add(new Filter_Info("个性", R.drawable.camerasdk_filter_lomo, ImageFilterTools.FilterType.I_LOMO));
        effect_list.add(new Filter_Info("回忆", R.drawable.camerasdk_filter_lord_kelvin, ImageFilterTools.FilterType.I_LORDKELVIN));
        effect_list.add(new Filter_Info("不羁", R.drawable.camerasdk_filter_nashville, ImageFilterTools.FilterType.I_NASHVILLE));
        effect_list.add(new Filter_Info("森系", R.drawable.camerasdk_filter_rise, ImageFilterTools.FilterType.I_NASHVILLE));
        effect_list.add(new Filter_Info("清新", R.drawable.camerasdk_filter_sierra, ImageFilterTools.FilterType.I_SIERRA));
        effect_list.add(new Filter_Info("摩登", R.drawable.camerasdk_filter_sutro, ImageFilterTools.FilterType.I_SUTRO));
        effect_list.add(new Filter_Info("绚丽", R.drawable.camerasdk_filter_toaster, ImageFilterTools.FilterType.I_TOASTER));
        effect_list.add(new Filter_Info("优雅", R.drawable.camerasdk_filter_valencia, ImageFilterTools.FilterType.I_VALENCIA));
        effect_list.add(new Filter_Info("日系", R.drawable.camerasdk_filter_walden, ImageFilterTools.FilterType.I_WALDEN));
        effect_list.add(new Filter_Info("新潮", R.drawable.camerasdk_filter_xproii, ImageFilterTools.FilterType.I_XPROII));

        return effect_list;
    }
}
