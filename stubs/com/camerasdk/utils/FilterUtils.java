// Stand-in for the camera SDK (not served): the filters on offer, position 0 being the original.
package com.camerasdk.utils;

import com.camerasdk.model.Filter_Effect_Info;
import com.muzhi.camerasdk.library.filter.util.ImageFilterTools.FilterType;
import com.syletix.health.R;

import java.util.ArrayList;

/**
 * Builds a new list of seventeen filters on each call, each pairing a title, a drawable from the
 * app's resources and a FilterType, with the "Original" NORMAL entry at position 0.
 */
public class FilterUtils {

    public static ArrayList<Filter_Effect_Info> getEffectList() {
        ArrayList<Filter_Effect_Info> list = new ArrayList<>();
        list.add(new Filter_Effect_Info("Original", R.drawable.camerasdk_filter_normal, FilterType.NORMAL));
        list.add(new Filter_Effect_Info("1977", R.drawable.camerasdk_filter_in1977, FilterType.I_1977));
        list.add(new Filter_Effect_Info("Amaro", R.drawable.camerasdk_filter_amaro, FilterType.I_AMARO));
        list.add(new Filter_Effect_Info("Brannan", R.drawable.camerasdk_filter_brannan, FilterType.I_BRANNAN));
        list.add(new Filter_Effect_Info("Early Bird", R.drawable.camerasdk_filter_early_bird, FilterType.I_EARLYBIRD));
        list.add(new Filter_Effect_Info("Hefe", R.drawable.camerasdk_filter_hefe, FilterType.I_HEFE));
        list.add(new Filter_Effect_Info("Hudson", R.drawable.camerasdk_filter_hudson, FilterType.I_HUDSON));
        list.add(new Filter_Effect_Info("Inkwell", R.drawable.camerasdk_filter_inkwell, FilterType.I_INKWELL));
        list.add(new Filter_Effect_Info("Lomo", R.drawable.camerasdk_filter_lomo, FilterType.I_LOMO));
        list.add(new Filter_Effect_Info("Lord Kelvin", R.drawable.camerasdk_filter_lord_kelvin, FilterType.I_LORDKELVIN));
        list.add(new Filter_Effect_Info("Nashville", R.drawable.camerasdk_filter_nashville, FilterType.I_NASHVILLE));
        list.add(new Filter_Effect_Info("Sierra", R.drawable.camerasdk_filter_sierra, FilterType.I_SIERRA));
        list.add(new Filter_Effect_Info("Sutro", R.drawable.camerasdk_filter_sutro, FilterType.I_SUTRO));
        list.add(new Filter_Effect_Info("Toaster", R.drawable.camerasdk_filter_toaster, FilterType.I_TOASTER));
        list.add(new Filter_Effect_Info("Valencia", R.drawable.camerasdk_filter_valencia, FilterType.I_VALENCIA));
        list.add(new Filter_Effect_Info("Walden", R.drawable.camerasdk_filter_walden, FilterType.I_WALDEN));
        list.add(new Filter_Effect_Info("X-Pro II", R.drawable.camerasdk_filter_xproii, FilterType.I_XPROII));
        return list;
    }
}
