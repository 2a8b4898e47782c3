/*
 * Collects a company's details, saves them with COMPANY_SAVE and then sends, one request at a
 * time, the uploads that need the returned company id. Each server success lands in
 * callBackForServerSuccess, which records progress in the done flags and backIndex and then calls
 * next(). next() sends the first step still pending or calls done(). The address arrives through
 * BaseApplication in onResume, while the logo, tags and backgrounds come back through
 * onActivityResult. A failure at any step closes the progress dialog and stops the chain; pressing
 * save again sends COMPANY_SAVE anew, which resets the flags and repeats every step.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaImageWay;
import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.AddCompanyAddrInfo;
import com.prinetro.qilin.model.BackImageItem;
import com.prinetro.qilin.model.CompanyDetailInfo;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.view.TextDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 新建公司, or with isModify and company an edit: name, phone, signature, logo, the address (from
 * CompanyAddressActivity through BaseApplication), tags (AddTagsActivity) and backgrounds
 * (AddBackGroudActivity). COMPANY_SAVE comes first; then, one after another, the logo (FILE_UPLOAD
 * keytype 3), on an edit the removal of the old backgrounds (DELETE_SYSIMG keytype 4), the own
 * backgrounds (FILE_UPLOAD keytype 4) and the chosen system backgrounds (UPLOAD_SYSIMG).
 */
public class CreatCompanyActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView iv_logo;
	private EditText et_name;
	private EditText et_tel;
	private EditText et_selfsign;
	private TextView tv_address;
	private TextView tv_tags;
	private TextView tv_backgroud;
	private HemaImageWay imageWay;
	private TextDialog dialog;

	private boolean isModify;
	private CompanyDetailInfo company;
	/** The company's id once saved: an edit's, or the new one's, so a second save edits it. */
	private String companyId = "";
	/**
	 * Set by showCompany or onResume; buildingId and floorId must both be present before saving.
	 */
	private String address, buildingId, floorId, lat, lng;
	private String tags = "";
	/**
	 * Local path of a newly picked logo; while null, the logo step is skipped.
	 */
	private String logoPath;
	/** The backgrounds handed to AddBackGroudActivity. */
	private ArrayList<BackImageItem> backImg = new ArrayList<BackImageItem>();
	/** Set once AddBackGroudActivity returned: own pictures to upload, system ids to add. */
	private boolean backChanged;
	/**
	 * Own pictures from the latest AddBackGroudActivity result, uploaded in list order.
	 */
	private ArrayList<String> backPaths = new ArrayList<String>();
	/**
	 * Comma separated system image ids from the same result.
	 */
	private String sysIds = "";
	/** Progress of the chain after COMPANY_SAVE. */
	private boolean logoDone, deleteDone, sysDone;
	/**
	 * Index of the next own background to upload; it equals backPaths.size() once all are sent.
	 */
	private int backIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creat_company);
		super.onCreate(savedInstanceState);
		// Clears any address left from an earlier pick so onResume only takes one made from this
		// screen.
		BaseApplication.setAddCompanyAddrInfo(null);
		// Request codes 1 and 2 are the two handed to HemaImageWay and come back in
		// onActivityResult; the album path is replaced by AlbumActivity limited to one picture.
		imageWay = new HemaImageWay(mContext, 1, 2) {

			@Override
			public void album() {
				Intent it = new Intent(mContext, AlbumActivity.class);
				it.putExtra("limitCount", 1);
				startActivityForResult(it, albumRequestCode);
			}
		};
		// getExras makes isModify require company, so showCompany never runs without it.
		if (isModify) {
			showCompany();
		}
	}

	private void showCompany() {
		text_title.setText("编辑公司");
		companyId = company.getId();
		et_name.setText(company.getName());
		et_tel.setText(company.getTel());
		et_selfsign.setText(company.getSelfsign());
		address = company.getAddress();
		buildingId = company.getBuilding_id();
		floorId = company.getFloor_id();
		lat = company.getLat();
		lng = company.getLng();
		tv_address.setText(address);
		if (!isNull(company.getTaglist())) {
			tags = company.getTaglist();
			tv_tags.setText(tags);
		}
		if (company.getImgItems() != null) {
			for (ImgItem item : company.getImgItems()) {
				// The company's existing images become the list handed to AddBackGroudActivity;
				// they are not sent again unless that screen returns a result.
				backImg.add(new BackImageItem(item));
			}
			tv_backgroud.setText(backImg.size() + "张背景图");
		}
		if (!isNull(company.getLogo())) {
			imageWorker.loadImage(new XtomImageTask(iv_logo, company.getLogo(), mContext));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CompanyAddressActivity leaves the picked address here rather than in a result.
		AddCompanyAddrInfo info = BaseApplication.getAddCompanyAddrInfo();
		if (info != null) {
			// Cleared at once so a later resume does not apply the same pick again.
			BaseApplication.setAddCompanyAddrInfo(null);
			address = info.getAddress();
			buildingId = info.getBuildingId();
			floorId = info.getFloorId();
			lat = info.getLat();
			lng = info.getLng();
			tv_address.setText(address);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing, and data is only read on RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			ArrayList<String> images = data.getStringArrayListExtra("images");
			if (images != null && images.size() > 0) {
				// Only the first image is used.
				showLogo(images.get(0));
			}
			break;
		case 2:
			showLogo(imageWay.getCameraImage());
			break;
		case 100:
			tags = data.getStringExtra("tags");
			tv_tags.setText(tags);
			break;
		case 101:
			// Any result from the background screen marks the backgrounds as changed, even one
			// that keeps the same images, so the next save replaces them.
			backChanged = true;
			backPaths.clear();
			backImg.clear();
			// Empty pieces are skipped, so "a.jpg,,b.jpg" gives two paths. backImg is rebuilt from
			// the own paths only, and the system choices travel in sysIds.
			for (String path : data.getStringExtra("path").split(",")) {
				if (!isNull(path)) {
					backPaths.add(path);
					backImg.add(new BackImageItem(path));
				}
			}
			sysIds = data.getStringExtra("ids");
			// The count shown is that of totalPath, own and system images together.
			tv_backgroud.setText(data.getStringExtra("totalPath").split(",").length + "张背景图");
			break;
		default:
			break;
		}
	}

	private void showLogo(String path) {
		logoPath = path;
		imageWorker.loadImage(new XtomImageTask(iv_logo, path, mContext, new XtomImageTask.Size(160, 160)));
	}

	private String token() {
		return BaseApplication.getInstance().getUser_2().getToken();
	}

	/** Sends the next step of the chain after COMPANY_SAVE, or ends it. */
	private void next() {
		// For example, an edit with a new logo, two own pictures and sysIds "5,6" sends the
		// keytype 3 upload, the delete, the uploads at index 0 and 1 and then uploadSysimg.
		// Counting the save, that makes six server replies before done runs.
		if (!isNull(logoPath) && !logoDone) {
			getNetWorker().fileUpload(token(), "3", companyId, "0", "0", "无", logoPath);
		} else if (backChanged && isModify && !deleteDone) {
			getNetWorker().deleteSysimg(token(), "4", companyId);
		} else if (backChanged && backIndex < backPaths.size()) {
			// The index goes as the fifth argument; backIndex moves on only when the server
			// confirms this upload.
			getNetWorker().fileUpload(token(), "4", companyId, "0", String.valueOf(backIndex), "无",
					backPaths.get(backIndex));
		} else if (backChanged && !isNull(sysIds) && !sysDone) {
			getNetWorker().uploadSysimg(token(), companyId, sysIds);
		} else {
			done();
		}
	}

	private void done() {
		// The dialog opened for COMPANY_SAVE stays up through the whole chain until here.
		cancelProgressDialog();
		User user = BaseApplication.getInstance().getUser_2();
		// Writes the saved name into the cached user from BaseApplication.
		user.setCompany_name(et_name.getText().toString().trim());
		if (!isModify) {
			// The building ids stay as they are: the 企邻 tab logs in again when it finds none.
			user.setCompany_id(companyId);
			// The creator gets role "1" on the new company.
			user.setCompany_role("1");
		}
		// Subscribers get "change" after an edit and "all" after a creation.
		EventBus.getDefault().post(new MsgEvent("company", isModify ? "change" : "all"));
		dialog = new TextDialog(mContext);
		dialog.setContent(isModify ? "公司信息保存成功" : "公司创建成功");
		dialog.hideView();
		dialog.show();
		// text_title only supplies the handler. After 2000 ms the dialog closes, a new company
		// opens MainActivity, and the screen finishes.
		text_title.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.cancel();
				if (!isModify) {
					startActivity(new Intent(mContext, MainActivity.class));
				}
				finish();
			}
		}, 2000);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only the save opens the dialog; callAfterDataBack does not close it, so it spans the
		// later steps too.
		if (netTask.getHttpInformation() == BaseHttpInformation.COMPANY_SAVE) {
			showProgressDialog("正在保存公司信息");
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		switch ((BaseHttpInformation) netTask.getHttpInformation()) {
		case COMPANY_SAVE:
			// The first object of the reply is the company id, which every later step sends.
			companyId = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			// Reset so a repeated save runs every step again against the returned id.
			logoDone = false;
			deleteDone = false;
			sysDone = false;
			backIndex = 0;
			break;
		case FILE_UPLOAD:
			// The keytype of the finished task tells the logo upload from a background one;
			// anything but "3" advances backIndex.
			if ("3".equals(netTask.getParams().get("keytype"))) {
				logoDone = true;
			} else {
				backIndex++;
			}
			break;
		case DELETE_SYSIMG:
			deleteDone = true;
			break;
		case UPLOAD_SYSIMG:
			sysDone = true;
			break;
		default:
			break;
		}
		// Runs after every success, including the save itself, which is what starts the chain.
		next();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		// Stops the chain; the flags keep their progress, but the next save resets them.
		cancelProgressDialog();
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		cancelProgressDialog();
		showTextDialog("保存公司信息失败");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_selfsign = (EditText) findViewById(R.id.et_selfsign);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tags = (TextView) findViewById(R.id.tv_tags);
		tv_backgroud = (TextView) findViewById(R.id.tv_backgroud);
	}

	@Override
	protected void getExras() {
		isModify = mIntent.getBooleanExtra("isModify", false);
		company = (CompanyDetailInfo) mIntent.getSerializableExtra("company");
		// An edit without a company extra is treated as a creation.
		isModify = isModify && company != null;
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageWay.show();
			}
		});
		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, NearbyHouseActivity.class);
				it.putExtra("type", "creat_company");
				// Started without a result; the pick comes back through BaseApplication in
				// onResume.
				startActivity(it);
			}
		});
		tv_tags.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddTagsActivity.class);
				it.putExtra("user", false);
				// The current tags are passed so that screen starts from them; new ones return
				// under request 100.
				it.putExtra("tags", tags);
				startActivityForResult(it, 100);
			}
		});
		tv_backgroud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddBackGroudActivity.class);
				// Passes the current background list; the answer returns under request 101.
				it.putParcelableArrayListExtra("backImg", backImg);
				startActivityForResult(it, 101);
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				if (isNull(name)) {
					showTextDialog("请输入公司名称");
				} else if (isNull(buildingId) || isNull(floorId)) {
					showTextDialog("请选择公司地址");
				} else {
					// companyId is empty for a new company and set after the first save or on an
					// edit.
					getNetWorker().companySave(token(), name, et_tel.getText().toString().trim(),
							et_selfsign.getText().toString().trim(), address, buildingId, floorId, lat, lng,
							tags, companyId);
				}
			}
		});
	}
}
