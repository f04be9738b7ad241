/*
 * Shows one image loaded from a URL, with a progress bar during the load; a tap on the photo
 * closes the host activity. newInstance stores the URL in the fragment arguments, onCreate reads
 * it back, and onCreateView starts the load through the application's shared imageLoader.
 */
package com.fenrinor.youyou.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.view.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * @Description Image Load Detail Fragment
 *
 */
public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    
    /**
     * Arguments are kept by the framework when the fragment is recreated, so the URL survives
     * where a plain field would not.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL stays null and no image is requested.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        // PhotoViewAttacher adds zoom handling to the plain ImageView and reports taps on the
        // photo.
        mAttacher = new PhotoViewAttacher(mImageView);
    	mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}

		});
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        // A null or empty URL skips loading, which leaves the image and the progress bar as the
        // layout defines them.
        if(!TextUtils.isEmpty(mImageUrl)){
        	MyApplication.getInstance().imageLoader.displayImage(mImageUrl, mImageView, new ImageLoadingListener() {

    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    				// Loading shows the bar, and each of the three end callbacks (failed,
    				// complete, cancelled) hides it again.
    				progressBar.setVisibility(View.VISIBLE);
    			}

    			@Override
    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    				progressBar.setVisibility(View.GONE);
    			}

    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				progressBar.setVisibility(View.GONE);
    			}

    			@Override
    			public void onLoadingCancelled(String imageUri, View view) {
    				progressBar.setVisibility(View.GONE);
    			}
    		});
        }
        return v;
    }



}
