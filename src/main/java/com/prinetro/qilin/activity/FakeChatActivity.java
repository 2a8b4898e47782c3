/*
 * Shows a chat with one other user, loading its messages over the network and sending new text
 * messages. While the screen is shown, a list request for page "0" is polled through loadRunnable,
 * which is posted on the refresh layout. Pull-to-refresh asks for pages 1, 2 and so on instead.
 * Every list reply is merged into chatMsgs by message id, and the list scrolls down when it was
 * already at the bottom. Sending cancels the pending poll before its reply is handled and starts
 * one at once after it, so the new message appears quickly.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.FakeChatAdapter;
import com.prinetro.qilin.model.ChatMsg;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**聊天内容界面
 */
public class FakeChatActivity extends BaseActivity{

	private View rootView;

	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;

	private EditText editText;
	private Button sendButton;

	/**
	 * Id of the other user, read from the intent extras and sent with every list and send request;
	 * to_nickname becomes the title text.
	 */
	private String to_id;
	private String to_nickname;

	/**
	 * Messages kept in id order by dealMsgs; handed to the adapter when it is first created and
	 * redisplayed later through notifyDataSetChanged.
	 */
	private ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
	private FakeChatAdapter chatAdapter;
	/** shown from onResume to onStop; queued while loadRunnable waits to run. */
	private boolean shown, queued;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fakechat);
		super.onCreate(savedInstanceState);
	}

	/**
	 * page is a string, "0" for polls and 1 upward for pull-to-refresh; callBackForServerSuccess
	 * reads this param back to tell the two apart.
	 */
	private void msgList(String page){
		String token = getApplicationContext().getUser_2().getToken();
		getNetWorker().msgList(token, to_id, page);
	}

	/**
	 * msgtype "1" is the only value passed, from SendListener.
	 */
	private void msgAdd(String msgtype, String content){
		String token = getApplicationContext().getUser_2().getToken();
		getNetWorker().msgAdd(token, to_id, msgtype, content);
	}

	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// Cleared before the request so that the reply to this poll may schedule the next one.
			queued = false;
			msgList("0");
		}
	};

	/** Runs the poll after delay ms, in place of any queued one, while the screen is shown. */
	private void poll(int delay) {
		if (!shown)
			return;
		layout.removeCallbacks(loadRunnable);
		layout.postDelayed(loadRunnable, delay);
		queued = true;
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case MSG_ADD:
				// Drops a poll waiting in the queue while the send reply is handled; poll(0) in
				// callAfterDataBack then queues a fresh one at once.
				layout.removeCallbacks(loadRunnable);
				break;
			default:
				break;
		}
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case MSG_ADD:
				poll(0);
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case MSG_LIST:
				// Every finished list request (a poll or a refresh), successful or failed, schedules
				// the next poll 5000 ms later unless one is queued already, and only while the
				// screen is shown, so one polling chain runs while the screen is visible.
				if (!queued)
					poll(5000);
				// Page "0" replies come from polling and only merge data. Other pages come from
				// pull-to-refresh, so the spinner is stopped. An empty page there turns refreshing
				// off and shows a short toast.
				String page = netTask.getParams().get("page");
				HemaPageArrayResult<ChatMsg> cResult = (HemaPageArrayResult<ChatMsg>) baseResult;
				ArrayList<ChatMsg> chatMsgs = cResult.getObjects();
				if("0".equals(page)){
					freshData(chatMsgs);
					break;
				}
				layout.refreshSuccess();
				if(chatMsgs.size() > 0){
					freshData(chatMsgs);
					break;
				}
				layout.setRefreshable(false);
				XtomToastUtil.showShortToast(this, "已经到最后啦");
				break;
			case MSG_ADD:
				log_i("消息发送成功");
				break;
			default:
				break;
		}
	}

	/**
	 * An incoming message is skipped if already held (by ChatMsg equals), put at the front if its
	 * id is below the first held id, or appended if its id is above the last; into an empty list
	 * it is simply added. Example: with held ids 10 to 20, a lone incoming 5 goes to index 0 and
	 * 25 goes to the end.
	 */
	private void dealMsgs(ArrayList<ChatMsg> chatMsgs){
		for (ChatMsg chatMsg:
				chatMsgs) {
			int size = this.chatMsgs.size();
			if(size > 0){
				if(this.chatMsgs.contains(chatMsg))
					continue;
				ChatMsg fistMsg = this.chatMsgs.get(0);
				ChatMsg lastMsg = this.chatMsgs.get(size - 1);
				// Ids are parsed with Integer.parseInt, so a non-numeric or empty id throws
				// NumberFormatException.
				int fistID = Integer.parseInt(fistMsg.getId());
				int lastID = Integer.parseInt(lastMsg.getId());
				int id = Integer.parseInt(chatMsg.getId());
				if(id < fistID)
					this.chatMsgs.add(0, chatMsg);
				if(id > lastID)
					this.chatMsgs.add(chatMsg);
				continue;
			}
			this.chatMsgs.add(chatMsg);
		}
	}

	private void freshData(ArrayList<ChatMsg> chatMsgs){
		// Checked before merging, because afterwards the count has grown and the last visible row
		// no longer equals the last index.
		boolean isBottom = isNeedToBottom();
		dealMsgs(chatMsgs);
		if(chatAdapter == null){
			chatAdapter = new FakeChatAdapter(this, rootView, this.chatMsgs, listView);
			chatAdapter.setEmptyString("没有聊天消息");
			listView.setAdapter(chatAdapter);
		}else{
			chatAdapter.setEmptyString("没有聊天消息");
			chatAdapter.notifyDataSetChanged();
		}
		if(isBottom)
			listView.postDelayed(bottomRunable, 300);
	}

	private boolean isNeedToBottom(){
		// True when no adapter exists yet or the last visible row is the last item; with 20 items,
		// row 19 visible gives true and row 15 gives false.
		boolean flag = true;
		if(chatAdapter != null){
			int last = listView.getLastVisiblePosition();
			int count = chatAdapter.getCount();
			count--;
			if(last != count)
				flag = false;
		}
		return flag;
	}

	private Runnable bottomRunable = new Runnable() {
		@Override
		public void run() {
			// Runs 300 ms after freshData has refreshed the adapter, moving the list to its end.
			listView.smoothScrollToPosition(chatAdapter.getCount());
		}
	};



	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		// Both refresh and load-more indicators are stopped, whichever request failed.
		if(layout != null){
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
		switch (information){
			case MSG_LIST:
				if (!queued)
					poll(5000);
				log_i("获取消息失败");
				break;
			case MSG_ADD:
				showTextDialog("消息发送失败");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Same handling as callBackForServerFailed, for the failedType path.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		if(layout != null){
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
		switch (information){
			case MSG_LIST:
				if (!queued)
					poll(5000);
				log_i("获取消息失败");
				break;
			case MSG_ADD:
				showTextDialog("消息发送失败");
				break;
			default:
				break;
		}
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.rootView);
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		editText = (EditText) findViewById(R.id.edittext);
		sendButton = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		to_id = mIntent.getStringExtra("to_id");
		to_nickname = mIntent.getStringExtra("to_nickname");
	}

	@Override
	protected void setListener() {
		titleText.setText(to_nickname);
		titleRight.setVisibility(View.INVISIBLE);
		editText.addTextChangedListener(new OnTextChangeListener());
		sendButton.setOnClickListener(new SendListener());
		listView.setXtomSizeChangedListener(new SizeChangedListener());
		layout.setOnStartListener(new StartListener());
		// Older pages come only through pull-to-refresh; load-more stays off.
		layout.setLoadmoreable(false);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class SizeChangedListener implements XtomListView.XtomSizeChangedListener{
		@Override
		public void onSizeChanged(XtomListView view, int w, int h, int oldw, int oldh) {
			final ListAdapter adapter = view.getAdapter();
			if (adapter != null) {
				// Scrolls to the end only when the list's height shrinks, not when it grows.
				if (oldh > h) {
					view.smoothScrollToPosition(adapter.getCount());
				}
			}
		}
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener{
		/**
		 * Starts at 0 so the first refresh asks for page 1, leaving page 0 to the poll; it is
		 * never reset within this listener.
		 */
		private Integer currPage = 0;
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout xtomRefreshLayout) {
			currPage++;
			msgList(currPage.toString());
		}
		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomRefreshLayout) {
		}
	}

	private class SendListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String content = editText.getText().toString();
			msgAdd("1", content);
			// Clearing the field fires afterTextChanged, which runs checkSendable again on the
			// empty text.
			editText.setText(null);
		}
	}

	private class OnTextChangeListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			checkSendable();
		}
	}

	private void checkSendable() {
		String content = editText.getText().toString();
		boolean can = true;
		// isNull comes from the base class; whatever it treats as empty disables the send button.
		if (isNull(content))
			can = false;
		if (can) {
			sendButton.setEnabled(true);
		} else
			sendButton.setEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling starts on resume. It is cancelled in onStop and onDestroy, and a request that
		// finishes after onStop schedules none, so it does not run off screen.
		shown = true;
		poll(0);
	}

	@Override
	public void onStop() {
		super.onStop();
		shown = false;
		// Cancels a queued poll; with shown false, replies that arrive later queue no new one.
		layout.removeCallbacks(loadRunnable);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the callback again before the activity goes away; removing one that is not
		// queued does nothing.
		layout.removeCallbacks(loadRunnable);
	}

}
