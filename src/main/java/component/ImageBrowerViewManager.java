/*
 * Shows local image files as pages in a ViewPager exposed to React Native as "RCTImageBrowerView".
 * The "data" prop is a JSON string holding a "pics" array of file paths and a start "index". Each
 * update installs a new adapter over those paths. The adapter builds a PictureView per position,
 * decoding the file into a bitmap, and the pager then jumps to the index without animation. A JSON
 * error stops the update, and the stack trace is printed.
 */
package component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.syletix.health.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.PictureView;

public class ImageBrowerViewManager extends SimpleViewManager<View> {
    /**
     * Looked up again from the given view on every data update, then replaced.
     */
    private ViewPager viewPager;
    private Context context;
    @Override
    public String getName() {
        return "RCTImageBrowerView";
    }

    @Override
    protected View createViewInstance(ThemedReactContext themedReactContext) {
        context=themedReactContext;
        // Inflating with a null parent means the layout's root layout params are ignored.
        View rootView = LayoutInflater.from(themedReactContext).inflate(R.layout.view_pager, null);
        return rootView;
    }

    @ReactProp(name = "data")
    public void data(View parentView,String data){
        // The layout must contain a view with id view_pager.
        viewPager=(ViewPager)parentView.findViewById(R.id.view_pager);
        try {
            JSONObject jsonObject = new JSONObject(data);
            final JSONArray array = jsonObject.getJSONArray("pics");
            // Sized to the number of paths, so there is one page per path. Pages are stored here
            // as they are created.
            final PictureView[] imageViews = new PictureView[array.length()];
            final int index = jsonObject.getInt("index");
            viewPager.setAdapter(new PagerAdapter() {

                // A page that leaves the pager's reach is removed, and made again when it comes
                // back.
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return imageViews.length;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    PictureView imageView = new PictureView(context);
                    try {
                        // decodeFile returns null for a file it cannot read or decode, which
                        // leaves that page empty. The image is decoded at full size.
                        Bitmap bitmap = BitmapFactory.decodeFile(array.getString(position), null);
                        imageView.setImageBitmap(bitmap);
                        // If reading the path throws JSONException, the page is returned without
                        // being added to the container.
                        container.addView(imageView);
                        imageViews[position] = imageView;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return imageView;
                }
            });
            // ViewPager clamps the index into range. For example, with 3 paths an index of 5 opens
            // the last page.
            viewPager.setCurrentItem(index, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
