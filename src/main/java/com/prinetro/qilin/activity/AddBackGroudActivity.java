/*
 * Lets the user pick background images, combining system defaults fetched from the server with
 * custom photos taken by camera or chosen from the album. Images passed in the "backImg" extra are
 * split by systag: "0" items seed the custom list, and "1" items mark matching server defaults as
 * selected once the list arrives. New photos are compressed off the main thread and appended to
 * the custom list. Save joins the selections into comma-separated extras and returns them as the
 * result.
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
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.BackgroudImgAdapter;
import com.prinetro.qilin.adapter.PersonBackgroudImageAdapter;
import com.prinetro.qilin.model.BackImageItem;
import com.prinetro.qilin.model.BackImgItem;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.ImageWay;
import com.prinetro.qilin.view.XtomGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

public class AddBackGroudActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;

	private XtomGridView gv_system_default;

	/**
	 * Images received from the caller; read only by getExras and setSelect.
	 */
	private ArrayList<BackImageItem> imgItems = new ArrayList<BackImageItem>();
	private BackgroudImgAdapter adapter;

	private GridView gridView;
	private PersonBackgroudImageAdapter imageAdapter;
	/**
	 * Labels for the two ImageWay options: camera, then album.
	 */
	private List<String> photo = new ArrayList<>();
	private ImageWay imageWay;
	private String imagePathCamera;

	/**
	 * Server default images; replaced wholesale by each successful list response, with selection
	 * flags kept on the items.
	 */
	private ArrayList<BackImgItem> imgs = new ArrayList<BackImgItem>();

	/**
	 * Custom (systag "0") images shown in gridView, including newly compressed photos.
	 */
	private ArrayList<BackImageItem> backImage = new ArrayList<BackImageItem>();

	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_back_groud);
		super.onCreate(savedInstanceState);
		// The request is issued before the saved camera path is restored; its result arrives later
		// through callBackForServerSuccess.
		getNetWorker().syscompanyBackimgList();
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
		}
		photo.add("拍照");
		photo.add("从相册选择");

		imageWay = new ImageWay(mContext, 1, 2, photo) {

			@Override
			public void album() {
				Intent it = new Intent(AddBackGroudActivity.this.mContext, AlbumActivity.class);
				it.putExtra("limitCount", getCount());
				startActivityForResult(it, albumRequestCode);
			}
		};

		// Uses gridView and rootView, so findView must already have filled them by this point.
		imageAdapter = new PersonBackgroudImageAdapter(mContext, rootView, backImage);
		gridView.setAdapter(imageAdapter);
	}
	
	/**
	 * Remaining slots under a cap of 8 images in total, counting custom images plus selected
	 * defaults, floored at 0. Example: 2 custom and 3 selected defaults give 8 - 2 - 3 = 3, and 6
	 * custom plus 4 selected give -2, reported as 0.
	 */
	public int getCount() {
		int count = 0;
		for (BackImgItem item : imgs) {
			if (item.isSelected()) {
				count++;
			}
		}
		count = 8 - backImage.size() - count;
		if(count < 0) {
			count = 0;
		}
		return count;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SYSCOMPANY_BACKIMG_LIST:
			// The matching cancelProgressDialog is in callAfterDataBack.
			showProgressDialog("正在获取默认背景图片");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SYSCOMPANY_BACKIMG_LIST:
			HemaPageArrayResult<BackImgItem> nResult = (HemaPageArrayResult<BackImgItem>) baseResult;
			imgs = nResult.getObjects();
			setSelect();
			freshData();
			break;

		default:
			break;
		}
	}

	/**
	 * Marks each server default whose id equals the sysid of an incoming systag "1" item, stopping
	 * at the first match; incoming items with no match are ignored.
	 */
	private void setSelect() {
		for (BackImageItem item : imgItems) {
			if (item.getSystag().equals("1")) {
				for (BackImgItem info : imgs) {
					if (info.getId().equals(item.getSysid())) {
						info.setSelected(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Creates the adapter on the first response and afterwards only refreshes it.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new BackgroudImgAdapter(this, gv_system_default, imgs);
			adapter.setEmptyString("抱歉,未搜索到结果");
			gv_system_default.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉,未搜索到结果");
			adapter.notifyDataSetChanged();
		}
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
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);

		text_title = (TextView) findViewById(R.id.text_title);

		gv_system_default = (XtomGridView) findViewById(R.id.gv_system_default);

		gridView = (GridView) findViewById(R.id.gridview);
		rootView = findViewById(R.id.father);
	}

	@Override
	protected void getExras() {
		// Every incoming item's getSystag is called with equals, so each item needs a non-null
		// systag.
		imgItems = mIntent.getParcelableArrayListExtra("backImg");
		for (BackImageItem item : imgItems) {
			if (item.getSystag().equals("0")) {
				backImage.add(item);
			}
		}
	}

	@Override
	protected void setListener() {
		text_title.setText("背景图");
		button_title_right.setText("保存");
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
				// totalImgPath gets selected default paths first, then custom paths, so defaults
				// always lead the combined list.
				StringBuffer totalImgPath = new StringBuffer();
				StringBuffer imgPath = new StringBuffer();
				StringBuffer imgId = new StringBuffer();

				for (int i = 0; i < imgs.size(); i++) {
					// A selected default with no local path is left out of both ids and totalPath.
					if (imgs.get(i).isSelected() && !isNull(imgs.get(i).getLocalPath())){
						imgId.append(imgs.get(i).getId()).append(",");
						totalImgPath.append(imgs.get(i).getLocalPath()).append(",");
					}
				}

				for (int i = 0; i < backImage.size(); i++) {
					if(!isNull(backImage.get(i).getLocalPath())) {
						imgPath.append(backImage.get(i).getLocalPath()).append(",");
						totalImgPath.append(backImage.get(i).getLocalPath()).append(",");
					}
				}
				
				// At least one id or one custom path is required; with neither, the dialog is
				// shown and the activity stays open.
				if(imgPath.toString().length() <= 0 && imgId.toString().length() <= 0) {
					showTextDialog("未选择背景图");
				} else {
					// Each list is built as "x," pieces, so only the last trailing comma is
					// stripped. Example: ids "5,7," becomes "5,7", and an empty list stays "".
					String path = imgPath.toString();
					if(path.endsWith(",")) {
						path = path.substring(0, path.length()-1);
					}
					String ids = imgId.toString();
					if(ids.endsWith(",")) {
						ids = ids.substring(0, ids.length()-1);
					}
					String totalPath = totalImgPath.toString();
					if(totalPath.endsWith(",")) {
						totalPath = totalPath.substring(0, totalPath.length()-1);
					}
					Intent it = new Intent(mContext, CreatCompanyActivity.class);
					it.putExtra("path", path);
					it.putExtra("ids", ids);
					it.putExtra("totalPath", totalPath);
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
			// recreated before the photo returns.
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored; request code 1 is handled as an album result and
		// 2 as a camera result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				album(data);
				break;
			}
			case 2: {
				camera();
				break;
			}
			default:
				break;
			}
		}
	}
	
	private void camera() {
		String imagepath = imageWay.getCameraImage();
		if (isNull(imagepath)) {
			// The activity was recreated while the camera was open: the path saved then.
			imagepath = imagePathCamera;
		}
		new CompressPicTask().execute(imagepath);
	}

	private void album(Intent data) {
		if (data != null) {
			// Each selected image gets its own compression task, so the images are added in the
			// order their tasks finish.
			ArrayList<String> imgList = data.getStringArrayListExtra("images");
			if (imgList != null) {
				for (String img : imgList) {
					log_i(img);
					new CompressPicTask().execute(img);
				}
			}
		}
	}

	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute; each task instance handles exactly one
		 * path.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil
						.getTempFileDir(mContext);
				compressPath = XtomImageUtil
						.compressPictureWithSaveDir(path, 3 * 1000,
								640, 100, savedir, mContext);
				// 0 means success and 1 means an IOException, which onPostExecute turns into the
				// list update or the failure dialog.
				return 0;
			} catch (IOException e) {
				return 1;
			}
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
				// onPostExecute runs on the main thread, so the shared list and its adapter are
				// changed there and not from the background work.
				backImage.add(new BackImageItem(compressPath));
				imageAdapter.notifyDataSetChanged();
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}

	}

}
