/*
 * Shows one picked image in a zoomable TouchImageView and applies a chosen GPUImage filter to it.
 * onCreateView reads only the file's bounds to pick a starting zoom, decodes a downsampled bitmap
 * from imageItem.path, and re-shows a saved filter when the item is not local. changeCover calls
 * setFilter with generate true: after a 500 ms delay, getCopyPath renders the filtered bitmap,
 * which is shown and stored on the item. The dialogs held in ImagePreviewActivity are then closed.
 * setImageItem must be called before the view is created, because onCreateView reads imageItem
 * straight away.
 */
package com.renredex.imagepicker.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.muzhi.camerasdk.library.filter.GPUImageFilter;
import com.muzhi.camerasdk.library.filter.util.ImageFilterTools;
import com.renredex.imagepicker.DialogThridUtils;
import com.renredex.imagepicker.GPUImageUtil;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImagePreviewActivity;
import com.renredex.imagepicker.widget.TouchImageView;

import java.io.File;

import tool.ImageTool;

public class SinglePreviewFragment extends android.support.v4.app.Fragment{
	private View view;
	private TouchImageView touchImageView;

	private String url;
	private Bitmap bitmap;

	private ImageItem imageItem;

	public ImageItem getImageItem() {
		return imageItem;
	}

	public void setImageItem(ImageItem imageItem) {
		this.imageItem = imageItem;
	}
	/**
	 * Static, so one value is shared by every instance. True runs the fit-to-width zoom setup in
	 * onCreateView; false only caps zoom at 10.
	 */
	public static boolean scacle=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static final String KEY_URL = "key_url";
	private GPUImageFilter filter = null;
	/**
	 * Nothing happens while bitmap is null, and then the dialogs stay open. With generate false
	 * and a nonzero filter index, the saved file is shown at once (path when islocal, else
	 * realImage), and the delayed task only closes the dialogs.
	 */
	void setFilter(final int position, final boolean generate) {
		filter = ImageFilterTools.createFilterForType(getActivity(), ImagePreviewActivity.effect_list.get(position).getFilterType());
		if (bitmap != null) {
			if(imageItem.choseFilterIndex == 0){
				touchImageView.setImageBitmap(bitmap);
				clearDialog();
			}else{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (generate) {
							// generate is true in this branch, so islocal becomes position == 0.
							imageItem.islocal = !generate || position  == 0;
							Bitmap tbitmap = getCopyPath();
							touchImageView.setImageBitmap(tbitmap);
							imageItem.setBitmap(tbitmap);
						}
						clearDialog();
					}
				}, 500);
				if (!generate) {
					if (imageItem.islocal) {
						touchImageView.setImageBitmap(BitmapFactory.decodeFile(imageItem.path));
					} else {
						touchImageView.setImageBitmap(BitmapFactory.decodeFile(imageItem.realImage));
					}
				}
			}
		}
	}

	/**
	 * Closes each non-null dialog in the static list that ImagePreviewActivity shares with every
	 * page.
	 */
	void clearDialog() {
		if(ImagePreviewActivity.dialogs != null) {
			for(Dialog dialog : ImagePreviewActivity.dialogs) {
				if(dialog != null) {
					DialogThridUtils.closeDialog(dialog);
				}
			}
		}
	}

	void setLocal() {
		url = imageItem.path;
		File file = new File(url);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, options); // 此时返回bm为空
			// The bounds-only pass fills outWidth/outHeight without allocating pixels, and the
			// sample size is fitted to 720x1280. When the file is missing, bitmap keeps its old
			// value.
			int scale = ImageTool.calculateInSampleSize(options, 720, 1280);
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(url, options);
		}
	}

	void setLocalBitmap() {
		bitmap = imageItem.getBitmap();
	}

	void setImageViewBitmap() {
		if (bitmap != null) {
			touchImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.imagebrower, null);
		getArguments();
		touchImageView = (TouchImageView) view.findViewById(R.id.touchImageView);

		// Worked case: a 300x800 image on a 720x1280 screen takes the last branch. widthper is
		// 0.4167 and heightper is 0.625, so infactWidth = 300/0.625 = 480.
		if(scacle){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageItem.path, options);
			float mwidth = options.outWidth;
			float mheight = options.outHeight;
			float swidth =  getActivity().getResources().getDisplayMetrics().widthPixels;
			float sheight = getActivity().getResources().getDisplayMetrics().heightPixels;
			float widthper,heightper;
			float infactWidth,infactHeight;
			if(mwidth>swidth && mheight>sheight){
				widthper = mwidth / swidth;
				heightper = mheight / sheight;
				if(widthper==heightper){
					infactWidth = swidth;
				}else{
					if(!(heightper>widthper)){
						infactHeight = sheight/widthper;
					}
					if(widthper>heightper){
						infactWidth = swidth;
					}else{
						infactWidth = mwidth/heightper;
					}
				}
			}else if(mwidth<swidth && mheight>sheight){
				float scale = mheight/sheight;
				infactWidth = mwidth/scale;
			}else{
				widthper = mwidth / swidth;
				heightper = mheight / sheight;
				if(widthper<heightper){
					infactWidth =  mwidth/heightper;
				}else{
					infactWidth = swidth;
				}
			}
			// mper is the zoom that stretches the shown width to the screen width. For the 480
			// case it is 1.5, which becomes both the minimum and the starting zoom. A 1440x2560
			// image gives 1, so the zoom is left alone.
			float mper = swidth/infactWidth;
			if(mper!=1){
				touchImageView.setMaxZoom(100f);
				touchImageView.setMinZoom(mper);
				touchImageView.setZoom(mper,0f,0f);
			}

		}else{
			touchImageView.setMaxZoom(10f);
		}


		setLocal();

		setImageViewBitmap();

		// A non-local item with a stored filter is shown from its saved file, without rendering
		// again.
		if(!imageItem.islocal && imageItem.choseFilterIndex!=0){
			setFilter(imageItem.choseFilterIndex , false);
		}
		return view;
	}

	public void clear() {

	}

	public void changeCover(int position){
		setFilter(position, true);
	}

	/**
	 * Returns null for filter index 0; otherwise it applies the filter built by the last setFilter
	 * call.
	 */
	public Bitmap getCopyPath() {
		if (imageItem.choseFilterIndex != 0) {
			return GPUImageUtil.getGPUImageFromBitmap(getActivity(), bitmap, filter);
		}
		return null;
	}

	/**
	 * Asks the media scanner to index path so galleries list it. This is skipped once the fragment
	 * is detached.
	 */
	void scanner(String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(path);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		if(getActivity() != null){
			getActivity().sendBroadcast(mediaScanIntent);
		}
	}

}
