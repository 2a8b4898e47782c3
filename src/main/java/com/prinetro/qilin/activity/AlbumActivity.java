/*
 * Lists the paths of the device's images, read from MediaStore once the storage read permission is
 * held, and shows them in a grid with a tick on each. paths holds every row in query order and
 * selected holds the ticked paths. A tap toggles a path in selected, redraws the count on the
 * right title button and refreshes the grid, whose adapter reads both lists. The finish button
 * hands selected back to the caller as the result.
 */
package com.prinetro.qilin.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 相册: the device's pictures (MediaStore), newest first, in a grid with a tick each. Up to the
 * extra limitCount may be ticked; 完成 returns their paths as the string list "images".
 */
public class AlbumActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private GridView gridView;
	private int limitCount;
	/**
	 * Filled once by loadImages; grid positions index into it directly.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Ticked paths in the order they were tapped, which is also the order handed back to the
	 * caller.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private AlbumAdapter adapter = new AlbumAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		super.onCreate(savedInstanceState);
		// gridView must already be found here, so the adapter is attached before any load and
		// loadImages only fills paths and notifies.
		gridView.setAdapter(adapter);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			// The answer comes to onRequestPermissionsResult; code 1 is the only request this
			// activity makes.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode is not checked because there is only one request; a denial or an empty
		// result from a cancelled prompt leaves the grid empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			showTextDialog("未获得读取相册的权限");
		}
	}

	private void loadImages() {
		// Only the DATA column is asked for, sorted by DATE_ADDED descending, so position 0 is the
		// newest picture.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows whose path is null or empty are skipped so every entry in paths can be
				// loaded and compared.
				if (!isNull(cursor.getString(0))) {
					paths.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		if (paths.isEmpty()) {
			showTextDialog("相册中没有图片");
		}
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		// For example, two ticked with a limit of 9 shows 完成(2/9).
		button_title_right.setText("完成(" + selected.size() + "/" + limitCount + ")");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void getExras() {
		// Without the extra the limit is 0, and any tap on an unticked picture then shows the
		// limit dialog.
		limitCount = mIntent.getIntExtra("limitCount", 0);
	}

	@Override
	protected void setListener() {
		// Shows 完成(0/limit) before anything is ticked.
		showCount();
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty selection never finishes, so the caller only gets RESULT_OK with at
				// least one path.
				if (selected.isEmpty()) {
					showTextDialog("请选择图片");
				} else {
					Intent it = new Intent();
					it.putStringArrayListExtra("images", selected);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Unticking is tested first so a full selection can still shrink. With a limit of
				// 3 and 3 ticked, tapping a ticked one drops the count to 2, while tapping an
				// unticked one shows the limit dialog and changes nothing.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= limitCount) {
					showTextDialog("最多只能选择" + limitCount + "张图片");
				} else {
					selected.add(path);
				}
				showCount();
				// Redraws every visible cell so its checkbox follows selected.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			String path = paths.get(position);
			// The view is reused: its former picture goes before the new one loads.
			if (!path.equals(image.getTag())) {
				// The tag records the path now bound, so the rebind after each tap's
				// notifyDataSetChanged skips reloading a cell whose path has not changed.
				image.setTag(path);
				image.setImageDrawable(null);
				// Loads a 160 by 160 version through the base activity's imageWorker.
				imageWorker.loadImage(new XtomImageTask(image, path, mContext, new XtomImageTask.Size(160, 160)));
			}
			// Set on every bind, since a reused view keeps the tick of the row it showed before.
			cb.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
