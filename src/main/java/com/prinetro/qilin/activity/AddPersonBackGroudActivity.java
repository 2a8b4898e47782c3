/*
 * Lets the user collect background images, taken by camera or picked from the album, show them in
 * a grid and return their local paths to the caller. The starting list comes from the intent extra
 * "backImg" and is held in backImage, which the grid adapter shares. onActivityResult sends album
 * results and camera shots to a CompressPicTask each. Each task compresses one image in the
 * background and then appends it to backImage and refreshes the grid. The save button joins every
 * item's local path with commas and returns it as the result extra "path", and the network
 * callbacks are left empty.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.PersonBackgroudImageAdapter;
import com.prinetro.qilin.model.BackImageItem;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.ImageWay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

public class AddPersonBackGroudActivity extends BaseActivity {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private GridView gridView;

	/**
	 * Chooser offering the two entries in photo, and its album() override opens AlbumActivity for
	 * a limited number of extra images.
	 */
	private ImageWay imageWay;
	private String imagePathCamera;//拍照获取的临时图片, restored after the activity is recreated

	private List<String> photo = new ArrayList<String>();

	private PersonBackgroudImageAdapter imageAdapter;

	private ArrayList<BackImageItem> backImage = new ArrayList<BackImageItem>();
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_person_back_groud);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			imagePathCamera = savedInstanceState.getString("imagePathCamera");

		photo.add("拍照");
		photo.add("从相册选择");
		imageWay = new ImageWay(mContext, 1, 2, photo) {

			@Override
			public void album() {
				Intent it = new Intent(mContext, AlbumActivity.class);
				// Album picks are capped so the list stays at eight, so with 3 images already held
				// the album may return at most 8 - 3 = 5.
				it.putExtra("limitCount", 8 - backImage.size());
				startActivityForResult(it, albumRequestCode);
			}
		};

		// The adapter receives whatever list backImage holds at this point, so later adds through
		// this field show up after notifyDataSetChanged.
		imageAdapter = new PersonBackgroudImageAdapter(mContext, rootView, backImage);
		gridView.setAdapter(imageAdapter);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
										   HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
											int failedType) {

	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) this.findViewById(R.id.button_title_left);
		button_title_right= (Button) this.findViewById(R.id.button_title_right);
		text_title = (TextView) this.findViewById(R.id.text_title);
		gridView = (GridView) this.findViewById(R.id.gridview);
		rootView = findViewById(R.id.father);
	}

	@Override
	protected void getExras() {
		// Replaces the empty list created at the field declaration with the caller's list.
		backImage = mIntent.getParcelableArrayListExtra("backImg");
	}

	@Override
	protected void setListener() {
		text_title.setText("背景图");
		button_title_right.setText("保存");
		// Leaving by the title back button asks for confirmation, and confirming finishes without
		// setting a result.
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonDialog dialog = new ButtonDialog(mContext);
				dialog.setText("您可能尚未修改，确定返回吗?");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("确定");
				dialog.setButtonTextColor(0xff1091e2);
				dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(ButtonDialog dialog) {
						dialog.cancel();
						finish();
					}

					@Override
					public void onLeftButtonClick(ButtonDialog dialog) {
						dialog.cancel();
					}
				});
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer imgPath = new StringBuffer();
				// Every path is followed by a comma, so two items "a" and "b" give "a,b,".
				for (int i = 0; i < backImage.size(); i++) {
					imgPath.append(backImage.get(i).getLocalPath()).append(",");
				}
				// An empty backImage leaves the buffer empty, so a dialog is shown instead of
				// returning a result.
				if( imgPath.toString().length() <= 0) {
					showTextDialog("未选择背景图");
				} else {
					// Drops the trailing comma, so "a,b," becomes "a,b".
					String path = imgPath.toString().substring(0, imgPath.toString().length() - 1);
					Intent it = new Intent(mContext, PersonalDataActivity.class);
					it.putExtra("path", path);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}

	public void showImageWay() {
		imageWay.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null) {
			// Keeps the pending camera file path so camera() can still find it if the activity is
			// recreated before the shot returns.
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, and only request codes 1 (album) and 2 (camera)
		// are handled.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case 1:// 从文件获取图片
					album(data);
					break;
				case 2:// 拍照
					camera();
					break;
			}
	}

	/**
	 * 相机获取图片
	 */
	private void camera() {
		String imagepath = imageWay.getCameraImage();
		// A recreated activity has a new ImageWay without the path: the saved one is used then.
		if (isNull(imagepath))
			imagepath = imagePathCamera;
		new CompressPicTask().execute(imagepath);
	}

	/**
	 * 图库获取图片
	 *
	 * @param data
	 */
	private void album(Intent data) {
		// A result without data adds nothing.
		if (data == null) {
			return;
		}
		ArrayList<String> imgList = data.getStringArrayListExtra("images");
		if (imgList != null) {
			for (String img : imgList) {
				log_i(img);
				// Each selected image gets its own task, so several compressions can run one after
				// another or together.
				new CompressPicTask().execute(img);
			}
		}
	}

	/**
	 * Compresses one image into the app's temp directory and reports 0 on success or 1 when an
	 * IOException is thrown.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Set in the background step and read in onPostExecute, and one instance serves exactly
		 * one image.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext); // 压缩后图片另存储到此文件夹
				compressPath = XtomImageUtil.compressPictureWithSaveDir(
						path,
						3000,
						640,
						100,
						savedir,
						mContext);
			} catch (IOException e) {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
				case 0:
					// Only a successful compression adds an item, so failed images never reach the
					// grid or the saved path list.
					backImage.add(new BackImageItem(compressPath));
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:
					showTextDialog("图片压缩失败");
					break;
			}
		}

	}

	/**
	 * Counter kept apart from backImage.size(), capped at 8 by addTotal and floored at 0 by
	 * removeTotal.
	 */
	private int totalCount = 0;
	public boolean addTotal() {
		// At 8, the call only shows a toast and returns false, leaving the count at 8.
		if (totalCount >= 8) {
			XtomToastUtil.showShortToast(mContext, "最多只能选择8张图片哦。");
			return false;
		}
		totalCount++;
		return true;
	}

	public boolean removeTotal() {
		// At 0, it returns false and does not go negative.
		if (totalCount < 1) {
			return false;
		}
		totalCount--;
		return true;
	}
}
