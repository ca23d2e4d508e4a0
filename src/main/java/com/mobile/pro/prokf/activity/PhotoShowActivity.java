/*
 * Shows the images whose URLs arrive in the "imsgurls" intent list as swipeable pages, opening at
 * the "currentImgIndex" page. The inner pager adapter builds one zoomable PhotoView per page and
 * loads it with Glide. It also records which page is on screen and which pages have finished
 * loading, and the save button reads both before it copies the shown bitmap to the gallery.
 * Tapping a photo, the back image or the finish button closes the screen.
 */
package com.mobile.pro.prokf.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.FileUtil;
import com.yuyh.library.imgsel.utils.StatusBarCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

/**
 * 功能描述:图片浏览
 * 
 */

public class PhotoShowActivity extends BaseActivity {

	private ViewPager mViewPager;
	private List<String> imsgurls;
	private int currentImgIndex;
	private ImageView img_browse_back;
	private Button saveButton,finishButton;
	/**
	 * Created when the field is set, before initView has read the URL list, so nothing may ask it
	 * for a count until that list is assigned.
	 */
	private SamplePagerAdapter adapter = new SamplePagerAdapter();

	@Override
	public Handler getHandler() {
		return null;
	}
	
	@Override
	public void initView() {
		StatusBarCompat.compat(this,ContextCompat.getColor(this,R.color.title_color));
		setContentView(R.layout.activity_photo_show);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		img_browse_back = (ImageView) findViewById(R.id.img_browse_back);
		saveButton=(Button) findViewById(R.id.saveButton);
		finishButton=(Button) findViewById(R.id.finishButton);
		// Required extra, because the adapter's getCount calls size() on this list.
		imsgurls = this.getIntent().getStringArrayListExtra("imsgurls");
		currentImgIndex= this.getIntent().getIntExtra("currentImgIndex", 0);
		// The list is read before this call because setAdapter makes the pager ask getCount at
		// once.
		mViewPager.setAdapter(adapter);
		// ViewPager clamps an out-of-range index into 0..count-1, so an index of 9 with 3 URLs
		// opens the last page.
		mViewPager.setCurrentItem(currentImgIndex);
	}

	@Override
	public void initListener() {
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// shownView is null until the pager reports its first primary page, and
				// contains(null) is false, so that case also shows the "not loaded" toast.
				PhotoView curimage=adapter.shownView; 
				if (!adapter.loadedViews.contains(curimage)) {
					Toast.makeText(PhotoShowActivity.this, "图片未加载完成，无法保存", Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only when onResourceReady has marked this exact view, so the placeholder
				// or error image is never saved.
				BitmapDrawable drawable = (BitmapDrawable) curimage.getDrawable();
				final Bitmap image = drawable.getBitmap();
				 // The gallery write runs on a new thread so the click handler returns straight
				 // away; only the final bitmap reference is passed to it.
				 new Thread() {
                   @Override
                   public void run() {
                   	FileUtil.saveImageToGallery(PhotoShowActivity.this, image);
                   }
               }.start();
			}	
		});
		finishButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}	
		});
		img_browse_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}	
		});
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
		
	/**
	 * Uses each PhotoView itself as the page key and keeps shownView and loadedViews in step with
	 * the pages the pager creates and destroys.
	 */
	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imsgurls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Pages are not recycled: every instantiate call creates a fresh view, and destroyItem
			// drops it.
			final PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			Glide.with(PhotoShowActivity.this)
			 .load(imsgurls.get(position).trim()) 
			 .asBitmap()
			 .placeholder(R.drawable.imgloading) //设置占位图
			 .error(R.drawable.imgloadingfail) //设置错误图片
			 .listener(new RequestListener<String, Bitmap>() {
				 @Override
				 public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					 // On failure the view is taken out of the set, so a page that once loaded and
					 // then failed on a reload cannot be saved.
					 loadedViews.remove(photoView);
					 return false;
				 }

				 @Override
				 public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					 loadedViews.add(photoView);
					 return false;
				 }
			 })
			 .into(photoView);	
			
			photoView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					finish();
				}	
			});
			// The returned object is the view itself, which is why isViewFromObject can compare by
			// identity.
			return photoView;
		}

		// The page on screen, which the save button writes out.
		private PhotoView shownView;

		// Pages whose photo has finished loading.
		private final Set<PhotoView> loadedViews = new HashSet<PhotoView>();

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// ViewPager calls this for the page it is currently showing, so shownView follows
			// every swipe.
			shownView = (PhotoView) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Removing destroyed pages keeps the set limited to live pages and stops a later view
			// from matching a stale entry.
			loadedViews.remove(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
