/*
 * Shows the logged-in user's profile from BaseApplication, lets the user edit it, and saves it to
 * the server. Text fields are filled from UserInfo. Gender and marital status come from popup
 * menus, age from a date picker, tags from AddTagsActivity, and background images from
 * AddPersonBackGroudActivity. The avatar comes from the camera or album and then goes through a
 * crop step. Saving sends the text fields first; when that succeeds, the avatar upload and the
 * background delete-then-upload chain start. The isUploadLog and isUploadBg flags decide when
 * finishSave may close the screen.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.BackgroudImageShowAdapter;
import com.prinetro.qilin.model.BackImageItem;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.UserInfo;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.DatePickerDialog;
import com.prinetro.qilin.view.FlowLayout;
import com.prinetro.qilin.view.ImageWay;
import com.prinetro.qilin.view.PopupMenu;
import com.prinetro.qilin.view.TextDialog;
import com.prinetro.qilin.view.XtomGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

public class PersonalDataActivity extends BaseActivity {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private LinearLayout ll_head_icon; //设置头像按钮
	private LinearLayout ll_gender;  //修改性别按钮
	private LinearLayout ll_age;  //修改年龄按钮
	private LinearLayout ll_back_icon;  //修改背景按钮
	private LinearLayout ll_privacy_set; //隐私设置
	private LinearLayout ll_motion_state; //情感状态
	private FlowLayout fl_industry; // 个人标签
	private TextView tv_null; //未选择时的提示
	private FrameLayout fl_tag; // 个人标签容器
	private FrameLayout fl_personal_label; //个人标签布局
	private ImageView iv_head_icon; //头像
	private XtomGridView gridView; //背景图
	private EditText et_nickname; //昵称
	private EditText et_name;  //真实姓名
	private TextView tv_emotion_state;  //情感状态
	private EditText et_signature;  //签名
	private EditText et_position; //职位
	private EditText et_hometown; //家乡
	private EditText et_school; //在读学校
	private EditText et_pinche; //拼车宣言
	private EditText et_jinyue; //近阅历程
	private TextView tv_gender;  //性别
	private TextView tv_age;  //年龄
	
	private BaseApplication application;
	/**
	 * Popup items, in order; the listeners map popup position 0 and 1 back to these same strings.
	 */
	private List<String> gender = new ArrayList<String>();
	private List<String> motion_state = new ArrayList<String>();
	/**
	 * Choices handed to ImageWay for the avatar source.
	 */
	private List<String> photo = new ArrayList<String>();
	private ImageWay imageWay;
	private DatePickerDialog dpd; //日期选择器
	private UserInfo user; //登录用户信息
	/**
	 * Set by getTempFile each time a crop is started; crop result code 3 copies it into photoPath.
	 */
	private String tempPath;//临时保存路径
	private String imagePathCamera;//拍照获取的临时图片
	private BackgroudImageShowAdapter adapter; //背景图适配器
	/**
	 * Comma-split local paths returned by AddPersonBackGroudActivity under request code 101; stays
	 * null until that screen returns a non-empty path.
	 */
	private String[] backImg; //背景图
	private TextDialog dialog;   //提示框
	private View rootView; 
	/**
	 * Comma-separated tag string, as read from UserInfo or returned by AddTagsActivity.
	 */
	private String tags = ""; //个人标签
	/**
	 * Non-empty only after a crop finishes, and that is what makes a save also upload the avatar.
	 */
	private String photoPath; //头像
	/**
	 * Both flags true means no upload is pending; each is cleared when its upload or delete is
	 * sent and set again in FILE_UPLOAD.
	 */
	private boolean isUploadLog = true; //是否上传log图标
	private boolean isUploadBg = true; //是否上传背景图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_data);
		super.onCreate(savedInstanceState);
		gender.add("男");
		gender.add("女");
		motion_state.add("已婚");
		motion_state.add("未婚");
		photo.add("拍照");
		photo.add("从相册选择");
		// After recreation, the camera path saved in onSaveInstanceState is restored, so camera()
		// still has a file to crop if ImageWay returns no path.
		if (savedInstanceState == null){
			imageWay = new ImageWay(mContext, 1,2, photo);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			imageWay = new ImageWay(mContext, 1,2, photo);
		}
		application = BaseApplication.getInstance();
		user = application.getUserInfo();
		setIcon(); //设置头像
		setContent(); //设置个人信息
	}
	
	
	/**
	 * 设置头像背景图 等
	 */
	private void setIcon() {
		try {
			// An avatar string that is not a valid URL lands in the catch and shows the default
			// icon instead.
			URL url = new URL(user.getAvatar());
			imageWorker.loadImage(new ImageTask(iv_head_icon, url, mContext));
		} catch (MalformedURLException e) {
			iv_head_icon.setImageResource(R.drawable.bg_icon);
		}
		// The grid gets an adapter here only when the server has background images; otherwise it
		// stays empty until a 101 result arrives.
		if (user.getImgItems() != null && user.getImgItems().size() > 0) {
			adapter = new BackgroudImageShowAdapter(mContext, gridView, user.getImgItems(), rootView, true);
			gridView.setAdapter(adapter);
		}
	}
	
	/**
	 * 设置个人信息 
	 */
	private void setContent() {
		if (!isNull(user.getNickname())) {
			et_nickname.setText(user.getNickname());
		} else {
			et_nickname.setText("");
		}
		if (!isNull(user.getRealname())) {
			et_name.setText(user.getRealname());
		} else {
			et_name.setText("");
		}
		if (!isNull(user.getSex())) {
			tv_gender.setText(user.getSex());
		} else {
			tv_gender.setText("");
		}
		if (!isNull(user.getAge())) {
			tv_age.setText(user.getAge());
		} else {
			tv_age.setText("");
		}
		// The server value "0" shows as unmarried and any other non-empty value as married; an
		// empty value leaves the label as it is, which the save handler then sends as "无".
		if (!isNull(user.getMarrage())) {
			if (user.getMarrage().equals("0")) {
				tv_emotion_state.setText("未婚");
			} else {
				tv_emotion_state.setText("已婚");
			}
		}
		if (!isNull(user.getSelfsign())) {
			et_signature.setText(user.getSelfsign());
		} else {
			et_signature.setText("");
		}
		if (!isNull(user.getJobposition())) {
			et_position.setText(user.getJobposition());
		} else {
			et_position.setText("");
		}
		if (!isNull(user.getHome())) {
			et_hometown.setText(user.getHome());
		} else {
			et_hometown.setText("");
		}
		if (!isNull(user.getSchool())) {
			et_school.setText(user.getSchool());
		} else {
			et_school.setText("");
		}
		if (!isNull(user.getCar_sharing())) {
			et_pinche.setText(user.getCar_sharing());
		} else {
			et_pinche.setText("");
		}
		if (!isNull(user.getDating())) {
			et_jinyue.setText(user.getDating());
		} else {
			et_jinyue.setText("");
		}
		// The tag area swaps with the tv_null hint, so exactly one of the two is visible.
		if (!isNull(user.getTaglist())) {
			tv_null.setVisibility(View.GONE);
			fl_industry.setVisibility(View.VISIBLE);
			tags = user.getTaglist();
			String[] tag = tags.split(",");
			if (tags != null) {
				AddTag(tag);
			}
		} else {
			fl_industry.setVisibility(View.GONE);
			tv_null.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears the flow layout and then inflates one item per non-empty piece, each with a 5 dp
	 * margin on every side. Calling it again therefore replaces the old tags instead of appending.
	 * For example, "a,,b" splits into three pieces and yields two tag views.
	 */
	public void AddTag(String[] tag) {
		fl_industry.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < tag.length; i++) {
			if (!isNull(tag[i])) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				View view = inflater.inflate(R.layout.item_person_tag, null);
				TextView mTag = (TextView) view.findViewById(R.id.tv);
				mTag.setText(tag[i]);
				params.setMargins(DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5), 
						DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5));
				fl_industry.addView(view, params);
			}
		}
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation)netTask.getHttpInformation();
		switch (information) {
		case CLIENT_SAVE:
			showProgressDialog("正在保存个人信息");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation)netTask.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation)netTask.getHttpInformation();
		switch (information) {
		case CLIENT_SAVE:  //修改本人信息
			// The avatar upload and the background delete/upload chain are both started from here.
			// finishSave only finishes once both flags are true again.
			if (!isNull(photoPath)) { //头像有改变，重新上传
				isUploadLog = false;
				getNetWorker().fileUpload(application.getUser_2().getToken(), "1", user.getId(), "0", "0", "无", photoPath);
			}
			if (backImg != null && backImg.length > 0
					&& !isNull(backImg[0])) { //修改过背景图，先删除服务器上的
				isUploadBg = false;
				getNetWorker().deleteSysimg(application.getUser_2().getToken(), "13", user.getId());
			} else { //背景图没有改变
				finishSave();
			}
			break;
		case FILE_UPLOAD: //上传头像或背景图成功
			// keytype and orderby are read back from the finished task's params, which tell an
			// avatar upload from a background one and give the index of the image just sent.
			String type = netTask.getParams().get("keytype");
			int orderby = Integer.parseInt(netTask.getParams().get("orderby")); //记录上传到第几张背景图
			// "1" is the keytype used for the avatar upload; its completion only sets the flag.
			if (type.equals("1")) {
				isUploadLog = true;
			}
			if (type.equals("13")) {
				// When more entries remain, the next index is uploaded, and finishSave below does
				// nothing because isUploadBg is still false.
				if (orderby < (backImg.length - 1)) { //上传背景图未上传完成
					orderby += 1;
					// An empty entry ends the sequence early, and the save ends as after the last
					// image.
					if (isNull(backImg[orderby])) { //背景图上传完成
						isUploadBg = true;
						finishSave();
						break;
					} else {
						getNetWorker().fileUpload(application.getUser_2().getToken(), "13", user.getId(), "0", String.valueOf(orderby), "无", backImg[orderby]);
					}
				} else {
					isUploadBg = true;
				}
			}
			// Reached after every upload that does not break out early; it closes the screen only
			// if both flags are now true.
			finishSave();
			break;
		case DELETE_SYSIMG:
			// Runs after the server-side background delete succeeds; the upload chain always
			// starts from index 0.
			if (backImg != null && backImg.length > 0
					&& !isNull(backImg[0])) { //修改过背景图，上传新背景图
				// isUploadBg was cleared when the delete was sent, so a finished avatar upload can't
				// end the save before the backgrounds are up.
				isUploadBg = false;
				getNetWorker().fileUpload(application.getUser_2().getToken(), "13", user.getId(), "0", "0", "无", backImg[0]);
			} else { //背景图没有改变
				finishSave();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 上传头像、背景图、保存个人信息后 刷新 要显示的信息
	 */
	private void finishSave() {
		// Called from several callbacks, but it acts only when both flags are true. It shows the
		// success dialog and posts a user-change MsgEvent on the EventBus so subscribers can
		// refresh. It then closes the dialog and the activity 1500 ms later.
		if (isUploadBg && isUploadLog) {
			cancelProgressDialog();
			dialog = new TextDialog(mContext);
			dialog.setContent("保存成功");
			dialog.hideView();
			dialog.show();
			EventBus.getDefault().post(new MsgEvent("user", "change"));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.cancel();
					finish();
				}
			}, 1500);
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		cancelProgressDialog();
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
		cancelProgressDialog();
		showTextDialog("操作失败");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		ll_head_icon = (LinearLayout) findViewById(R.id.ll_head_icon);
		ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_back_icon = (LinearLayout) findViewById(R.id.ll_back_icon);
		ll_privacy_set = (LinearLayout) findViewById(R.id.ll_privacy_set);
		ll_motion_state = (LinearLayout) findViewById(R.id.ll_motion_state);
		tv_null = (TextView) findViewById(R.id.tv_null);
		iv_head_icon = (ImageView) findViewById(R.id.iv_head_icon);
		gridView = (XtomGridView) findViewById(R.id.gridview);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_emotion_state = (TextView) findViewById(R.id.tv_emotion_state);
		et_signature = (EditText) findViewById(R.id.et_signature);
		et_position = (EditText) findViewById(R.id.et_position);
		et_hometown = (EditText) findViewById(R.id.et_hometown);
		et_school = (EditText) findViewById(R.id.et_school);
		et_pinche = (EditText) findViewById(R.id.et_pinche);
		et_jinyue = (EditText) findViewById(R.id.et_jinyue);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_age = (TextView) findViewById(R.id.tv_age);
		fl_industry = (FlowLayout) findViewById(R.id.fl_industry);
		fl_tag = (FrameLayout) findViewById(R.id.fl_tag);
		fl_personal_label = (FrameLayout) findViewById(R.id.fl_personal_label);
		dpd = new DatePickerDialog(mContext, tv_age);
		rootView = findViewById(R.id.father);
		iv_head_icon.setTag("1");
		iv_head_icon.setTag("2");
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		button_title_right.setText("保存");
		text_title.setText("个人资料");
		// A confirmation dialog; only the right button leaves, and it leaves without saving.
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
		// Nickname, gender and position are required and checked in that order; the first empty
		// one shows a prompt and nothing is sent. Every optional field that is empty is sent as
		// "无". The marital label is mapped back to "0" or "1" for the server, matching how
		// setContent reads it.
		button_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickName = et_nickname.getText().toString().trim();
				if (isNull(nickName)) {
					showTextDialog("请输入昵称");
				} else {
					String gender = tv_gender.getText().toString().trim();
					if (isNull(gender)) {
						showTextDialog("请选择性别");
					} else {
						String position = et_position.getText().toString().trim();
						if (isNull(position)) {
							showTextDialog("请输入职位");
						} else {
							String age = tv_age.getText().toString().trim();
							if (isNull(age)) {
								age = "无";
							}
							String name = et_name.getText().toString().trim();
							if (isNull(name)) {
								name = "无";
							}
							String marrage = tv_emotion_state.getText().toString().trim();
							if (isNull(marrage)) {
								marrage = "无";
							} else if (marrage.equals("未婚")) {
								marrage = "0";
							} else {
								marrage = "1";
							}
							String selfsign = et_signature.getText().toString().trim();
							if (isNull(selfsign)) {
								selfsign = "无";
							}
							// Sent in place of no tags; the tags field itself stays empty, so a
							// later tap on the tag area passes no "无" to AddTagsActivity.
							String taglist = tags;
							if (isNull(taglist)) {
								taglist = "无";
							}
							String home = et_hometown.getText().toString().trim();
							if (isNull(home)) {
								home = "无";
							}
							String school = et_school.getText().toString().trim();
							if (isNull(school)) {
								school = "无";
							}
							String car_sharing = et_pinche.getText().toString().trim();
							if (isNull(car_sharing)) {
								car_sharing = "无";
							}
							String dating = et_jinyue.getText().toString().trim();
							if (isNull(dating)) {
								dating = "无";
							}
							getNetWorker().clientSave(application.getUser_2().getToken(),
									nickName, gender, age, name, marrage, position, selfsign, taglist, home, school, car_sharing, dating);
						}
					}
				}
			}
		});
		ll_gender.setOnClickListener(new GenderListener());
		ll_motion_state.setOnClickListener(new MotionStateListener());
		ll_head_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageWay.show();
			}
		});
		ll_back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current server images are passed along as BackImageItem objects only when
				// UserInfo has a list; the result comes back under request code 101.
				Intent it = new Intent(mContext, AddPersonBackGroudActivity.class);
				if (user.getImgItems() != null) {
					it.putParcelableArrayListExtra("backImg", getBackImageList());
				}
				startActivityForResult(it, 101);
			}
		});
		ll_privacy_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PrivacySetActivity.class));
			}
		});
		// Both tag containers open the same screen with request code 100, passing the current tags
		// only when some exist.
		fl_personal_label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddTagsActivity.class);
				it.putExtra("user", true);
				if (!isNull(tags)) {
					it.putExtra("tags", tags);
				}
				startActivityForResult(it, 100);
			}
		});
		fl_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddTagsActivity.class);
				it.putExtra("user", true);
				if (!isNull(tags)) {
					it.putExtra("tags", tags);
				}
				startActivityForResult(it, 100);
			}
		});
		// The age value comes from the date picker bound to tv_age in findView.
		ll_age.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dpd.showDatePicker();
			}
		});
	}
	
	/**
	 * 得到背景图路径集合
	 */
	private ArrayList<BackImageItem> getBackImageList() {
		ArrayList<BackImageItem> imageList = new ArrayList<>();
		for (ImgItem item : user.getImgItems()) {
			imageList.add(new BackImageItem(item));
		}
		return imageList;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null) {
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			case 3:
				photoPath = tempPath;
				//上传头像设置
				imageWorker.loadImage(new ImageTask(iv_head_icon, photoPath, mContext, new XtomImageTask.Size(180, 180)));
				break;
			case 100:
				// A missing extra leaves tags null, which takes the branch that hides the tag
				// area.
				tags = data.getStringExtra("tags");
				if (isNull(tags)) {
					fl_industry.setVisibility(View.GONE);
					tv_null.setVisibility(View.VISIBLE);
				} else {
					fl_industry.setVisibility(View.VISIBLE);
					tv_null.setVisibility(View.GONE);
					String[] tag = tags.split(",");
					AddTag(tag);
				}
				break;
			case 101: //背景图修改
				String tempBackgroudPath = data.getStringExtra("path"); //得到返回的背景图路径
				// An empty result keeps the previous backImg, so the next save uploads whatever
				// was chosen before.
				if (!isNull(tempBackgroudPath)) {
					backImg =  tempBackgroudPath.split(",");
					adapter = new BackgroudImageShowAdapter(mContext, gridView, backImg, rootView, false);
					gridView.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void camera() {
		// A path from ImageWay wins; otherwise the value restored in onCreate is used.
		String path = imageWay.getCameraImage();
		if (!isNull(path)) {
			imagePathCamera = path;
		}
		log_i("imagePathCamera=" + imagePathCamera);
		editImage(imagePathCamera, 3);
	}
	
	private void album(Intent data) {
		// A null result Intent, as when no image was returned, starts no crop.
		if (data != null) {
			Uri selectedImageUri = data.getData();
			startPhotoZoom(selectedImageUri, 3);
		}
	}
	
	private void editImage(String path, int requestCode) {
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requestCode);
	}
	
	/**
	 * Starts the system crop intent, which writes a square 640×640 JPEG into a fresh temp file.
	 * With return-data set to false, the result is read from tempPath, not from the Intent.
	 * Because getTempUri is called here, tempPath always names the file of the most recent crop.
	 */
	private void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("scaleUpIfNeeded", true);// 黑边

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}
	
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}
	
	private File getTempFile() {
		// Creates the temp directory when it is absent, and names the file with
		// XtomBaseUtil.getFileName() plus ".jpg".
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		tempPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(tempPath);
		// A failure to create the file is ignored, and the path is still returned for the crop to
		// write to.
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}
	
	/** 性别选择 */
	class GenderListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final PopupMenu pop = new PopupMenu(mContext);
			pop.setitems(gender);
			pop.setlistviewclick(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (position == 0) {
						tv_gender.setText("男");
						pop.dimiss();
					} else if (position == 1) {
						tv_gender.setText("女");
						pop.dimiss();
					}
				}
			});
			pop.show();
		}
	}
	
	/** 情感状态 */
	class MotionStateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final PopupMenu pop = new PopupMenu(mContext);
			pop.setitems(motion_state);
			pop.setlistviewclick(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (position == 0) {
						tv_emotion_state.setText("已婚");
						pop.dimiss();
					} else if (position == 1) {
						tv_emotion_state.setText("未婚");
						pop.dimiss();
					}
				}
			});
			pop.show();
		}
	}
	
	/**
	 * The placeholder shown before loading and the image shown on failure both depend on the
	 * view's tag: "1" shows the company icon and anything else shows bg_icon. Since findView last
	 * sets the head icon's tag to "2", the avatar falls back to bg_icon.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}
		
		public ImageTask(ImageView imageView, String path, Object context, XtomImageTask.Size size) {
			super(imageView, path, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(bitmap);
		}
		
		@Override
		public void beforeload() {
			String type = (String) imageView.getTag();
			if (type != null && type.equals("1")) {
				imageView.setImageResource(R.drawable.bg_company_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_icon);
			}
		}
		
		@Override
		public void failed() {
			log_w("Get image " + path + " failed!!!");
			String type = (String) imageView.getTag();
			if (type != null && type.equals("1")) {
				imageView.setImageResource(R.drawable.bg_company_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_icon);
			}
		}
	}
	
}
