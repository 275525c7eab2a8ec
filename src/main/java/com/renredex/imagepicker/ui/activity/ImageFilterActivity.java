/*
 * Shows one image decoded from the path in the intent's "uri" extra, lets the user pick a filter
 * from a horizontal list, and returns the choice to the caller. onCreate runs initView, initData
 * and initEvent in that order, because each later step uses views bound by the one before it. The
 * list click handler and the finish handler share selFilterIndex and newBitmap. Index 0 shows the
 * decoded bitmap unchanged, and any other index renders a filtered copy into newBitmap. Finishing
 * returns RESDULT_OK with a file path and the index, and writes a PNG only when a non-zero filter
 * produced a bitmap.
 */
package com.renredex.imagepicker.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.camerasdk.adapter.Filter_Effect_Adapter;
import com.camerasdk.model.Filter_Effect_Info;
import com.camerasdk.utils.FilterUtils;
import com.muzhi.camerasdk.library.filter.GPUImageFilter;
import com.muzhi.camerasdk.library.filter.util.ImageFilterTools;
import com.renredex.imagepicker.HorizontalListView;
import com.renredex.imagepicker.DialogThridUtils;
import com.renredex.imagepicker.GPUImageUtil;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.widget.TouchImageView;

import java.util.ArrayList;
import java.util.Date;

public class ImageFilterActivity extends Activity {
    private TouchImageView containerImage;
	private HorizontalListView effectListview;
	private Bitmap bitmap, newBitmap;

	public ArrayList<Filter_Effect_Info> effectList = new ArrayList<Filter_Effect_Info>();
	public Filter_Effect_Adapter eAdapter;
	private RelativeLayout circleLinear;
	private Animation circleAnim;
	private ImageView circleImage;
	/**
	 * Result code sent through setResult on finish. A caller must compare against this value, not
	 * Activity.RESULT_OK.
	 */
	public static final int RESDULT_OK = 100014;
/**
 * Position in effectList of the filter on screen; 0 means no filter.
 */
private int selFilterIndex=0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_image_filter);
		initView();
		initData();
		initEvent();
	}

	void initView() {
		this.containerImage = (TouchImageView) findViewById(R.id.container_image);
		this.effectListview = (HorizontalListView) findViewById(R.id.effect_listview);
		this.circleLinear = (RelativeLayout) findViewById(R.id.circle_linear);
		this.circleImage = (ImageView) findViewById(R.id.circle_image);
	}

	void initData() {
		// The list and adapter are built only when missing or empty, so a repeated call reuses the
		// existing adapter instead of replacing it.
		if (eAdapter == null || effectList.size() == 0) {
			effectList = FilterUtils.getEffectList();
			eAdapter = new Filter_Effect_Adapter(ImageFilterActivity.this,
					effectList);
		}
		effectListview.setAdapter(eAdapter);

		String uri=getIntent().getStringExtra("uri");
		int index=getIntent().getIntExtra("index",0);
		// This decoded bitmap is the source for every filter render, so switching filters never
		// stacks effects on top of one another.
		bitmap = BitmapFactory.decodeFile(uri);

		selFilterIndex=index;
		changeFilterBitmap(selFilterIndex);

		// The highlight is set after the filter is applied, so the selected list entry matches the
		// image on screen.
		eAdapter.setSelectItem(selFilterIndex);
		eAdapter.notifyDataSetChanged();

		/**
		 * 初始化动画
		 */
		circleAnim = AnimationUtils.loadAnimation(this, R.anim.circle_image);
		LinearInterpolator interpolator = new LinearInterpolator();
		circleAnim.setInterpolator(interpolator);
	}

	void initEvent() {
		final View finishView = findViewById(R.id.finish_linear);
		finishView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disables the button for two seconds so repeated taps cannot run the save and
				// finish twice.
				delayEnable(finishView);//防止快速点击刷新多次
				show();
				Dialog wait = DialogThridUtils.showWaitDialog(ImageFilterActivity.this,"Loading...",true,true);

				String filepath="";

				// Example: opened with index 3 and finished without changes, the image is still
				// saved as a new PNG, because initData already rendered filter 3 into newBitmap.
				if(selFilterIndex==0||newBitmap==null){//没有选择滤镜或取消滤镜选择
					filepath=getIntent().getStringExtra("uri");
				}else{
					// The name comes from the current time in milliseconds under the external
					// storage "/images/" folder, so each save gets a new file.
					filepath=Environment.getExternalStorageDirectory().getPath()+"/images/"+new Date().getTime()+".png";

					Util.saveBitmap(filepath,newBitmap);
				}

				Intent intent=new Intent( );
				intent.putExtra("uri",filepath);
				intent.putExtra("index",selFilterIndex);
				setResult(RESDULT_OK,intent);
				hidden();
				DialogThridUtils.closeDialog(wait);
				finish();

			}
		});
		effectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping the entry that is already selected does nothing, which avoids a needless
				// re-render.
				if(selFilterIndex!=position) {
					show();
					selFilterIndex=position;
					changeFilterBitmap(position);
					eAdapter.setSelectItem(position);
					eAdapter.notifyDataSetChanged();
					hidden();
				}
			}
		});
		findViewById(R.id.back_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * For position 0 newBitmap is left as it was. It can still hold an earlier filter's output,
	 * which is why the finish handler also checks selFilterIndex == 0.
	 */
	void changeFilterBitmap(int position){
		if(position!=0){
			GPUImageFilter filter = ImageFilterTools.createFilterForType(ImageFilterActivity.this, effectList.get(position).getFilterType());
			newBitmap= GPUImageUtil.getGPUImageFromBitmap(ImageFilterActivity.this,bitmap,filter);
			containerImage.setImageBitmap(newBitmap);
		}else{
			containerImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * 防止快速点击出现界面错乱情况
     */
void delayEnable(final View view){
	view.setEnabled(false);
	// Posts to a Handler created on this thread and re-enables the view after 2000 ms.
	new Handler().postDelayed(new Runnable() {

		@Override
		public void run() {
			view.setEnabled(true);

		}
	}, 2000);
}

	/**
	 * 加载等待动画
	 */
	void show() {
		circleLinear.setVisibility(View.VISIBLE);
		circleImage.startAnimation(circleAnim);

	}
	/**
	 * 取消动画
	 */
	void hidden() {
		circleImage.clearAnimation();
		circleLinear.setVisibility(View.GONE);
	}
}
