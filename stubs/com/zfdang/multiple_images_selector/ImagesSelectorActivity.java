/*
 * Replacement for multiple-images-selector's ImagesSelectorActivity (com.zfdang), which no registry
 * serves: a picker of the device's images. It shows the images of MediaStore (newest first, those
 * smaller than "selector_min_image_size" bytes left out) in a grid; a tap selects or unselects one,
 * up to "selector_max_image_number", starting from "selector_initial_selected_list". The done
 * button returns the selected file paths in "selector_results" with RESULT_OK. It offers no camera
 * ("selector_show_camera"). Layout res/layout/selector_images.xml, strings res/values/strings_selector.xml (and values-en).
 */
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrinor.youyou.R;

import java.io.File;
import java.util.ArrayList;

public class ImagesSelectorActivity extends Activity {
	private final ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> selected;
	private int max;
	private Button done;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_images);
		Intent intent = getIntent();
		max = intent.getIntExtra("selector_max_image_number", 9);
		int minSize = intent.getIntExtra("selector_min_image_size", 0);
		ArrayList<String> initial = intent.getStringArrayListExtra("selector_initial_selected_list");
		selected = initial == null ? new ArrayList<String>() : new ArrayList<String>(initial);

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + " >= ?",
				new String[]{String.valueOf(minSize)}, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}

		final int cell = getResources().getDisplayMetrics().widthPixels / 3;
		adapter = new ArrayAdapter<String>(this, 0, images) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = (ImageView) convertView;
				if (view == null) {
					view = new ImageView(ImagesSelectorActivity.this);
					view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				String path = getItem(position);
				boolean on = selected.contains(path);
				// a selected image gets a thick coloured frame and stays bright; the others are dimmed
				view.setPadding(on ? 8 : 0, on ? 8 : 0, on ? 8 : 0, on ? 8 : 0);
				view.setBackgroundColor(on ? Color.rgb(0xFF, 0x98, 0x00) : Color.TRANSPARENT);
				view.setAlpha(on ? 1f : 0.7f);
				Glide.with(ImagesSelectorActivity.this).load(new File(path)).centerCrop().into(view);
				return view;
			}
		};
		GridView grid = (GridView) findViewById(R.id.selector_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(images.get(position));
			}
		});

		done = (Button) findViewById(R.id.selector_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("selector_results", selected));
				finish();
			}
		});
		showCount();
	}

	private void toggle(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= max) {
			Toast.makeText(this, getString(R.string.selector_too_many, max), Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		done.setText(getString(R.string.selector_done, selected.size(), max));
	}
}
