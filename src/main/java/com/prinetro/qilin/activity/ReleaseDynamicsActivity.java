/*
 * Screen for publishing a post made of text, a checkbox flag and up to eight images. Pictures come
 * from the camera or the album through ImageWay, are compressed in a background task, and are
 * appended to images, which the grid adapter shows. Tapping the right title button sends blogAdd;
 * the returned id then drives a serial chain of file uploads, one image per server success. After
 * the last upload, or at once when there are no images, finishRelease shows a dialog and closes
 * the screen two seconds later.
 */
package com.prinetro.qilin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.SendImageAdapter;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.ImageWay;
import com.prinetro.qilin.view.TextDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * 发布动态
 */
public class ReleaseDynamicsActivity extends BaseActivity {

	// 标题
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;

	// 复选框旁的文字，点击切换勾选
	private TextView tv_release;
	// 显示图片
	private GridView gridView;
	// 根View,队弹窗的位置
	private View rootView;
	// 内容填写框
	private EditText et_content;
	// 发布选项
	private CheckBox checkbox;

	/**
	 * The two option labels handed to ImageWay for its camera/album choice.
	 */
	private List<String> photo = new ArrayList<String>();
	/**
	 * Paths of the compressed images, shared with SendImageAdapter; list order is also the upload
	 * order and the orderby value sent with each file.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private ImageWay imageWay;
	private SendImageAdapter imageAdapter;

	private BaseApplication application;

	// 动态ID
	private String blogId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// gridView and rootView are read right after super.onCreate and are assigned only in
		// findView, which looks them up in this layout.
		setContentView(R.layout.activity_release_dynamics);
		super.onCreate(savedInstanceState);
		photo.add("拍照");
		photo.add("从相册选择");
		imageWay = new ImageWay(mContext, 1, 2, photo) {
			@Override
			public void album() {
				Intent it = new Intent(mContext, AlbumActivity.class);
				// Caps the total at eight. With 3 images already picked, the album may return at
				// most 5 more.
				it.putExtra("limitCount", 8 - images.size());
				// ImageWay was built with 1 and 2, the request codes onActivityResult maps to
				// album and camera.
				startActivityForResult(it, albumRequestCode);
			}
		};
		imageAdapter = new SendImageAdapter(mContext, rootView, images);
		gridView.setAdapter(imageAdapter);

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传动态图片");
			break;
		case BLOG_ADD:
			showProgressDialog("正在添加动态");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Runs after every request, so the dialog opened in callBeforeDataBack closes whatever the
		// outcome.
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// orderby carries the index of the image just uploaded. With 3 images, finishing index
			// 1 sends images[2] with "2". Finishing index 2 fails 2 < 2 and ends the release.
			int lastNum = Integer.parseInt(netTask.getParams().get("orderby"));
			if (lastNum < images.size()-1) {
				getNetWorker().fileUpload(application.getUser_2().getToken(),
						"2", blogId,"0",String.valueOf(lastNum+1),"无", images.get(lastNum+1));
			}else {
				finishRelease();
			}
			break;
		case BLOG_ADD:
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The first returned object is the new post id, which every file upload is attached
			// to.
			blogId = sResult.getObjects().get(0);
			if (images != null && images.size() > 0) {
				getNetWorker().fileUpload(application.getUser_2().getToken(),
						"2", blogId,"0","0","无", images.get(0));
			} else {
				finishRelease();
			}
			break;
		default:
			break;
		}
	}

	// 发布成功后操作
	private void finishRelease() {
		// Sets the shared field so cancelRunnable can close this dialog.
		dialog = new TextDialog(mContext);
		dialog.setContent("动态发布成功");
		dialog.hideView();
		dialog.show();
		// After 2000 ms on et_content's handler, cancelRunnable closes the dialog and the
		// activity.
		et_content.postDelayed(cancelRunnable, 2000);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// The upload chain only advances on success, so after a failure the remaining images are
		// not sent and the screen stays open.
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("操作失败");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		tv_release = (TextView) findViewById(R.id.tv_release);
		gridView = (GridView) findViewById(R.id.gridview);
		rootView = findViewById(R.id.father);
		et_content = (EditText) findViewById(R.id.et_content);
		checkbox = (CheckBox) findViewById(R.id.checkbox);

	}

	@Override
	protected void getExras() {
		// Holds the logged-in user whose token is sent with every request.
		application = BaseApplication.getInstance();
	}

	@Override
	protected void setListener() {
		button_title_right.setText("发布");
		text_title.setText("发布动态");

		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks before leaving. Only the right button finishes the activity, and the left
				// one just closes the dialog.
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
				String content = et_content.getText().toString().trim();
				// isNull decides whether the trimmed text counts as empty. Only non-empty content
				// starts the request chain.
				if(isNull(content)){
					showTextDialog("请输入发布的内容");
				}else{
					// The checkbox state is sent as 1 when checked, else 0.
					getNetWorker().blogAdd(application.getUser_2().getToken(),
							content, checkbox.isChecked() ? 1 : 0);
				}
			}
		});

		tv_release.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkbox.setChecked(!checkbox.isChecked());
			}
		});

	}

	public void showImageWay() {
		imageWay.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so nothing is added to images.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;

			default:
				break;
			}
		}
	}

	// 处理拍照图片
	private void camera() {
		// Path of the photo ImageWay had the camera write to.
		String imagepath = imageWay.getCameraImage();

		new CompressPicTask().execute(new String[] { imagepath });
	}


	// 本地图片处理
	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> imgList = data.getStringArrayListExtra("images");
			if (imgList != null) {
				// Each picked path gets its own compression task. Each one appends when it
				// finishes, so grid order follows completion order.
				for (String img : imgList) {
					log_i(img);
					new CompressPicTask().execute(new String[] { img });
				}
			}
		}
	}

	/**
	 * 压缩图片
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// Writes a compressed copy into the app's temp directory and keeps its path. The
				// original file is left as is.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						3000, 640, 100, savedir, mContext);
			} catch (IOException e) {
				// Result code 1 makes onPostExecute show the compression-failed message instead of
				// adding a path.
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
				// Added on the UI thread, then the grid is refreshed to show the new image.
				images.add(compressPath);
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

	/**
	 * This is shared with cancelRunnable, which cancels it only if finishRelease has set
	 * it.
	 */
	private TextDialog dialog;
	private Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			// Finishing happens even if no dialog was set.
			if (dialog != null)
				dialog.cancel();
			finish();
		}
	};
}
