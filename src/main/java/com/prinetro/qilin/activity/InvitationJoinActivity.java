/*
 * Loads the contacts' phone numbers into a list with ticks once the contacts read permission is
 * held, and fetches the invitation text from the server at the same time. names and mobiles are
 * parallel lists filled together, so one position gives both, and selected holds the ticked
 * numbers. The invite button joins selected into one comma separated string for the server. On
 * success, a notice shows for two seconds and the screen closes.
 */
package com.prinetro.qilin.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.view.TextDialog;

import java.util.ArrayList;

/**
 * 邀请加入: the phone numbers of the contacts, each with a tick, under the invitation text of
 * INVITE_CONTENT_GET; 邀请 sends the ticked numbers through MOBILE_LIST.
 */
public class InvitationJoinActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView tv_content;
	private ListView listView;
	/**
	 * Same length and order as mobiles; index i of each comes from one phone row.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> mobiles = new ArrayList<String>();
	/**
	 * Keyed by number, so two contacts sharing a number tick and untick together.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private ContactAdapter adapter = new ContactAdapter();
	private TextDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invitation_join);
		super.onCreate(savedInstanceState);
		listView.setAdapter(adapter);
		// Sent before the permission check, so the text loads even if contacts are refused.
		getNetWorker().inviteContentGet(token());
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			// Answered in onRequestPermissionsResult; code 1 is the only request here.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			showTextDialog("未获得读取通讯录的权限");
		}
	}

	private String token() {
		return BaseApplication.getInstance().getUser_2().getToken();
	}

	private void loadContacts() {
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mobile = cursor.getString(1);
				// Rows without a number are dropped, keeping names and mobiles aligned.
				if (!isNull(mobile)) {
					names.add(cursor.getString(0));
					// Spaces and dashes are removed, so "138 0013-8000" becomes "13800138000".
					mobiles.add(mobile.replaceAll("[\\s-]", ""));
				}
			}
			cursor.close();
		}
		if (mobiles.isEmpty()) {
			showTextDialog("通讯录中没有号码");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only sending the invitations shows the progress dialog; the text fetch runs without one.
		if (netTask.getHttpInformation() == BaseHttpInformation.MOBILE_LIST) {
			showProgressDialog("正在发送邀请");
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		if (netTask.getHttpInformation() == BaseHttpInformation.INVITE_CONTENT_GET) {
			// The invitation text is the first object of the reply.
			tv_content.setText(((HemaArrayResult<String>) baseResult).getObjects().get(0));
			return;
		}
		// Any other success is MOBILE_LIST, the only other request sent here.
		dialog = new TextDialog(mContext);
		dialog.setContent("邀请已发送");
		dialog.hideView();
		dialog.show();
		// listView only supplies the handler for the 2000 ms delay before closing.
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.cancel();
				finish();
			}
		}, 2000);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// A failed text fetch shows nothing and leaves tv_content as it was.
		if (netTask.getHttpInformation() == BaseHttpInformation.MOBILE_LIST) {
			showTextDialog("发送邀请失败");
		}
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		tv_content = (TextView) findViewById(R.id.tv_content);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selected.isEmpty()) {
					showTextDialog("请选择要邀请的联系人");
					return;
				}
				// For example, ticking 13800138000 and then 13900139000 sends
				// "13800138000,13900139000", in tap order and with no trailing comma.
				StringBuilder list = new StringBuilder();
				for (String mobile : selected) {
					if (list.length() > 0) {
						list.append(",");
					}
					list.append(mobile);
				}
				getNetWorker().mobileList(token(), list.toString());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String mobile = mobiles.get(position);
				// remove returns false when the number was not ticked, so one call both tests and
				// unticks.
				if (!selected.remove(mobile)) {
					selected.add(mobile);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mobiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mobiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(names.get(position));
			((TextView) convertView.findViewById(R.id.tv_mobile)).setText(mobiles.get(position));
			((CheckBox) convertView.findViewById(R.id.cb)).setChecked(selected.contains(mobiles.get(position)));
			// Name, number and tick are all set on every bind because convertView may still show
			// another row.
			return convertView;
		}
	}
}
