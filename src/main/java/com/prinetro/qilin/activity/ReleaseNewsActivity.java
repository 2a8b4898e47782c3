/*
 * A signed-in user writes a news title and body here, attaches pictures, and publishes them.
 * Confirm sends newsAdd, and the returned news id is used to upload the images one at a time, with
 * each upload's success handler starting the next. After the last upload, or when there are no
 * images, a success dialog closes the activity. Pictures from the album or camera are compressed
 * on an AsyncTask and added to the images list, which SendImageAdapter also shows.
 */
package com.prinetro.qilin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class ReleaseNewsActivity extends BaseActivity{
	private ImageButton button_title_left; // 标题栏返回按钮
	private Button button_title_right; // 标题栏确定按钮
	private TextView text_title; // 标题
	private EditText et_title,et_content;
	private BaseApplication application;
	private ImageWay imageWay;//选取图片框
	private List<String> photo = new ArrayList<String>();//选项
	private SendImageAdapter imageAdapter;//图片适配器
	/**
	 * Holds the compressed file paths in the order their compression finished; the upload chain
	 * sends them in this order.
	 */
	private ArrayList<String> images = new ArrayList<String>();//图片集合
	private GridView gridView;
	private View rootView;
	private TextDialog dialog;
	
	/**
	 * Set from the newsAdd reply and attached to every image upload, so it must be set before any
	 * upload starts.
	 */
	private String newsId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// gridView is assigned in findView and used later in this method, so the layout has to be
		// set and the views found before the adapter is attached.
		setContentView(R.layout.activity_release_news);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		photo.add("拍照");
		photo.add("从相册选择");
		imageWay = new ImageWay(mContext, 1, 2, photo) {//拍照和相册
			@Override
			public void album() {//相册
				Intent it = new Intent(mContext,AlbumActivity.class);
				// The album only allows the remaining slots, e.g. with 3 images already picked it
				// may return at most 5 more.
				it.putExtra("limitCount", 8 - images.size());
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
			showProgressDialog("正在上传新闻图片");
			break;
		case NEWS_ADD:
			showProgressDialog("正在发布新闻");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs for every request, closing the progress dialog that callBeforeDataBack opened.
	 */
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
		case FILE_UPLOAD:
			// The orderby parameter holds the index of the image just uploaded. With 3 images,
			// index 0 leads to 1, then to 2, and at 2 the check fails and the release finishes.
			int lastNum = Integer.parseInt(netTask.getParams().get("orderby"));
			if (lastNum < images.size() - 1) {
				getNetWorker().fileUpload(application.getUser_2().getToken(), "14", newsId, "0", String.valueOf(lastNum + 1),  "无", images.get(lastNum+1));
			}else {
				finishRelease();
			}
			break;
		case NEWS_ADD:
			@SuppressWarnings("unchecked")
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The first returned object is the new news id that the uploads refer to.
			newsId = sResult.getObjects().get(0);
			if (images != null && images.size() > 0) {
				getNetWorker().fileUpload(application.getUser_2().getToken(),
						 "14", newsId, "0", "0",  "无", images.get(0));
			}
			else {
				finishRelease();
			}
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * Run by finishRelease after the success dialog has shown, to close it and leave the screen.
	 */
	private Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			// dialog is only created in finishRelease, so it can be null here.
			if (dialog != null) {
				dialog.cancel();
			}
			finish();
		}
	};
	
	private void finishRelease() {
		dialog = new TextDialog(mContext);
		dialog.setContent("发布新闻成功");
		dialog.hideView();
		dialog.show();
		// text_title only serves as the view whose handler runs the delayed close.
		text_title.postDelayed(cancelRunnable, 2000);// 显示两秒
	}
	
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// A failed upload does not call the next one, so later images are not sent and
		// finishRelease is not reached.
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
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		gridView = (GridView) findViewById(R.id.gridview);
		rootView = findViewById(R.id.father);
	}


	@Override
	protected void getExras() {
		
	}


	@Override
	protected void setListener() {
		text_title.setText("发布新闻");
		button_title_right.setText("确定");
		button_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving asks for confirmation: the right button closes the activity and the left
				// one only closes the dialog.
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
				String title = et_title.getText().toString();
				String content = et_content.getText().toString();
				// Both title and body are required before the request is sent; images are
				// optional.
				if (isNull(title)||isNull(content)) {
					showTextDialog("请输入标题及内容");
					return;
				}
				
				getNetWorker().newsAdd(BaseApplication.getInstance().getUser_2().getToken(), content, title);
			}
		});
	}

	public void showImageWay() {
			imageWay.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1://相册返回的图片
				album(data);
				break;
			case 2://获取拍照图片保存路径
				camera();
				break;
			default:
				break;
			}
		}
	}
	
	private void camera() {
		String imagepath = imageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}
	
	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> imgList = data.getStringArrayListExtra("images");
			if (imgList != null) {
				for (String string : imgList) {
					log_i(string);
					// Each selected path gets its own task, so each one shows and cancels its own
					// progress dialog.
					new CompressPicTask().execute(string);
					
				}
			}

		}
	}
	
	/**
	 * 压缩图片
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Written in doInBackground and read in onPostExecute of the same task instance.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// A null or missing path is not checked here; only an IOException is turned into
				// the failure code.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(
						path, 3000, 640, 100, savedir, mContext);
			} catch (IOException e) {
				// Code 1 makes onPostExecute show the failure message instead of adding a path.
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
				// Only a successful compression adds a path. The adapter shares this list, so it
				// is refreshed to show the new picture.
				images.add(compressPath);// 获得图片路径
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
