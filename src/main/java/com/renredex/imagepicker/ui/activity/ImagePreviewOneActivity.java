/*
 * Full-screen preview of the current image set for choosing images, with a strip of thumbnails of
 * the selected images along the bottom. An ImagePreviewFragment shows the pages and reports page
 * changes and taps back through the listener interfaces. The shared AndroidImagePicker instance
 * holds the selection and calls onImageSelectChange when it changes. The checkbox, the thumbnail
 * strip, the index label and the OK button are all refreshed from that shared selection. The OK
 * button ends with RESULT_OK, while back and rechoose end with IMAGE_PREVIEW_RESULT. The edit
 * button opens ImagePreviewActivity and rebuilds the fragment when that activity returns
 * IMAGE_PREVIEW_RESULT.
 */
package com.renredex.imagepicker.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.camerasdk.model.Filter_Effect_Info;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.HorizontalListView;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.adapter.ImageMinSelAdapter;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.ImagePreviewFragment;
import com.renredex.imagepicker.ui.SinglePreviewFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单选预览界面
 */
public class ImagePreviewOneActivity extends FragmentActivity implements
		View.OnClickListener,
		ImagePreviewFragment.OnImageSingleTapClickListener,
		ImagePreviewFragment.OnImagePageSelectedListener,
		AndroidImagePicker.OnImageSelectedChangeListener {


	/**
	 * Set as the result on back and rechoose, and also the code onActivityResult waits for from
	 * ImagePreviewActivity.
	 */
	public static final int IMAGE_PREVIEW_RESULT = 100001;



	private static final String TAG = ImagePreviewActivity.class.getSimpleName();

	TextView selImageIndexTxt;
	TextView mBtnOk;
	CheckBox mCbSelected;
	TextView mTitleCount;
	ImagePreviewFragment mFragment;
	private HorizontalListView hlistView;
	private ImageMinSelAdapter imageMinSelAdapter;
	/** 当前的图片*/
	public static int currentIndex = 0;
	public static  boolean showFilter = false;
	public static ArrayList<Filter_Effect_Info> effect_list = new ArrayList<Filter_Effect_Info>();

	/**
	 * Page to open on, read from "key_pic_selected" and passed to the fragment under the same key.
	 */
	int mShowItemPosition = 0;
	//是否是用代码调用 滚动事件
	private boolean isActionChecked=true;

	List<ImageItem> mImageList;

	public static List<Dialog> dialogs;
	private TextView edit_text;
	private List<View> selViews;
	AndroidImagePicker androidImagePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_preview_one);
		ImagePreviewActivity.instanceFilter(this);

		SinglePreviewFragment.scacle=true;
		dialogs = new ArrayList<>();
		selViews = new ArrayList<>();
		androidImagePicker=AndroidImagePicker.getInstance();
		// Registered here and removed in onDestroy; the two calls must stay paired.
		androidImagePicker.addOnImageSelectedChangeListener(this);
		edit_text = (TextView)findViewById(R.id.edit_text);
		edit_text.setVisibility(AndroidImagePicker.getInstance().needFilter?View.VISIBLE:View.GONE);

		mImageList = AndroidImagePicker.getInstance().getImageItemsOfCurrentImageSet();


		mShowItemPosition = getIntent().getIntExtra("key_pic_selected", 0);

		hlistView = (HorizontalListView) findViewById(R.id.hlist_view);
		imageMinSelAdapter = new ImageMinSelAdapter(this);
		hlistView.setAdapter(imageMinSelAdapter);
		currentIndex = mShowItemPosition;




		mBtnOk = (TextView) findViewById(R.id.btn_ok);
		selImageIndexTxt = (TextView) findViewById(R.id.sel_image_index_txt);
		mBtnOk.setOnClickListener(this);

		mCbSelected = (CheckBox) findViewById(R.id.btn_check);

		mTitleCount = (TextView) findViewById(R.id.tv_title_count);

		// The title starts as "1/N"; onImagePageSelected rewrites it as position + 1 over the list
		// size.
		mTitleCount.setText(1 + "/"
				+ mImageList.size());

		int selectedCount = AndroidImagePicker.getInstance().getSelectImageCount();
		// Calls its own listener once with the current count so the OK button text is correct
		// before any selection changes.
		onImageSelectChange(0, null, selectedCount, androidImagePicker.getSelectLimit());

		hlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// position indexes the selected-images list, not mImageList, because
				// initSelImageView fills the strip adapter with getSelectedImages().
				ImageItem mImageItem = androidImagePicker.getSelectedImages().get(position);
				mFragment.changeViewPagerPosition(mImageItem);
				imageMinSelAdapter.setCurrentImageItem(mImageItem);
				imageMinSelAdapter.notifyDataSetChanged();


			}
		});

		findViewById(R.id.btn_backpress).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				initChoseImageItems();

				finish();

			}
		});

		edit_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("key_pic_selected", currentIndex);
				intent.setClass(ImagePreviewOneActivity.this, ImagePreviewActivity.class);
				startActivityForResult(intent, 2347);
			}
		});


		mCbSelected.setOnClickListener(new View.OnClickListener() {
			// 当点击时选择是否选中图片
			@Override
			public void onClick(View v) {
				// The count is checked after the tap has already changed the check state. If it
				// exceeds the limit while checked, toggle unchecks the box, which fires the change
				// listener again, and a toast names the limit.
				if (androidImagePicker.getSelectImageCount() > androidImagePicker.getSelectLimit()) {
					// 限制图片的选择个数
					if (mCbSelected.isChecked()) {
						mCbSelected.toggle();
						int maxSelectLimit = androidImagePicker.getSelectLimit();
						String toast = getResources().getString(R.string.you_have_a_select_limit, String.valueOf(maxSelectLimit));
						Toast.makeText(ImagePreviewOneActivity.this, toast, Toast.LENGTH_SHORT).show();

					}

				}

			}
		});

		mCbSelected
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// When isActionChecked is false, the change came from onImagePageSelected
						// syncing the box to a new page. The selection is left alone and the flag
						// is re-armed.
						if(isActionChecked) {
							mFragment.selectCurrent(isChecked);
							// After one second the strip scrolls to its last entry.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									hlistView.setSelection(imageMinSelAdapter
											.getCount() - 1);
								}
							},1000);

						}else{
							isActionChecked=true;
						}
						// Runs for both user and code-driven changes, so the strip and index label
						// always follow the shared selection.
						initSelImageView();

					}
				});

		initMainFragment();
		initSelImageView();
	}

	/**
	 * Because of replace, calling this again (as onActivityResult does) swaps in a new fragment
	 * built from mImageList and mShowItemPosition.
	 */
	void initMainFragment(){
		mFragment = new ImagePreviewFragment();
		Bundle b = new Bundle();
		b.putSerializable("key_pic_path", (Serializable) mImageList);
		b.putInt("key_pic_selected", mShowItemPosition);
		mFragment.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
	}

	/**
	 * 根据当前页码更新缩便
	 */
	public void changePagerIndex() {

		// Marks the current page in the strip and shows its 1-based place among the selected
		// images. Example: if the page is the third selected image, index ends at 2 and the label
		// reads "3"; if it is not selected, the label is blank.
		mShowItemPosition = currentIndex;
		imageMinSelAdapter.setCurrentImageItem(AndroidImagePicker.getInstance().getImageItemsOfCurrentImageSet().get(currentIndex));
		imageMinSelAdapter.notifyDataSetChanged();

		int index = -1;
		for (int i = 0; i < androidImagePicker.getSelectedImages().size(); i++) {
			if (androidImagePicker.getSelectedImages().get(i).path.equals(mImageList.get(currentIndex).path)) {
				index = i;
			}
		}

		if (index >= 0) {

			selImageIndexTxt.setText(String.valueOf(index + 1));
		} else {

			selImageIndexTxt.setText("");
		}

	}

	/**
	 * 加载预览图条，指定上次预览的图片
	 *
	 */
	public void initSelImageView() {

		List<ImageItem> imageItems = androidImagePicker.getSelectedImages();
		imageMinSelAdapter.setData(imageItems);

		changePagerIndex();

		// The bottom strip and its divider view are hidden while nothing is selected.
		if(imageItems.size()==0){
			findViewById(R.id.bottom_relative).setVisibility(View.GONE);
			findViewById(R.id.view).setVisibility(View.GONE);
		}else{
			findViewById(R.id.bottom_relative).setVisibility(View.VISIBLE);
			findViewById(R.id.view).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {

			setResult(RESULT_OK);
			//没有图片被选择
			if(androidImagePicker.getSelectedImages().size()==0){
				mFragment.selectCurrent(true);
				initSelImageView();
				mCbSelected.setChecked(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},750);

			}else{
				finish();
			}

		}else if(v.getId() == R.id.btn_pic_rechoose){

			setResult(IMAGE_PREVIEW_RESULT);
			finish();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code 2347. On IMAGE_PREVIEW_RESULT the
		// pages are rebuilt and the strip reloaded from the selection.
		if(resultCode==IMAGE_PREVIEW_RESULT){
			initMainFragment();
			List<ImageItem> imageItems = androidImagePicker.getSelectedImages();
			imageMinSelAdapter.setData(imageItems);
			imageMinSelAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 图片点击屏幕回调
	 */
	@Override
	public void onImageSingleTap(MotionEvent event) {
		View topbar = findViewById(R.id.top_bar);
		View bottombar = findViewById(R.id.bottom_bar);

		// The top bar's visibility decides the direction, and both bars are animated out or in
		// together.
		if (topbar.getVisibility() == View.VISIBLE) {
			topbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
			bottombar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			topbar.setVisibility(View.GONE);
			bottombar.setVisibility(View.GONE);
		} else {
			topbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
			bottombar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			topbar.setVisibility(View.VISIBLE);
			bottombar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onImagePageSelected(int position, ImageItem item, boolean isAdd,boolean isChecked) {
		//是否由于点击缩略图 触发的切换page
		isActionChecked=isChecked;
		mTitleCount.setText(position + 1 + "/" + mImageList.size());
		mCbSelected.setChecked(item.isSelected());

		if(!item.isSelected()){
			isActionChecked=true;
		}

	}

	// 当ImageSet选择的图片有变化时会回调此方法
	@Override
	public void onImageSelectChange(int position, ImageItem item, int selectedItemsCount, int maxSelectLimit) {
		// The button is enabled either way. Only the text differs: a count-and-limit label when
		// images are selected, a plain "complete" label when none are.
		if (selectedItemsCount > 0) {
			mBtnOk.setEnabled(true);
			mBtnOk.setText(getResources().getString(R.string.select_complete, String.valueOf(selectedItemsCount), String.valueOf(maxSelectLimit)));

		} else {

			mBtnOk.setText(getResources().getString(R.string.complete));
			mBtnOk.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		androidImagePicker.removeOnImageItemSelectedChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets IMAGE_PREVIEW_RESULT before the default back handling closes the activity, matching
		// the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initChoseImageItems();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the back button and the back key so both return the same result code.
	 */
	void initChoseImageItems(){

		setResult(IMAGE_PREVIEW_RESULT);
	}
}
