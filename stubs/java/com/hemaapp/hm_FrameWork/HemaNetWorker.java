/*
 * Stand-in for the network part of hm_FrameWork: runs a HemaNetTask off the main thread as an HTTP
 * POST (form fields, or multipart when it carries files), reads the JSON answer through the app's
 * parse, and reports back on the main thread.
 */
package com.hemaapp.hm_FrameWork;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hemaapp.hm_FrameWork.result.HemaBaseResult;

public abstract class HemaNetWorker {

	/** failedType of onExecuteFailed: no answer, or an answer that can't be read. */
	public static final int FAILED_HTTP = 1;
	public static final int FAILED_DATAPARSE = 2;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/** Receives the five moments of a task, always on the main thread. */
	public interface OnTaskExecuteListener {
		void onPreExecute(HemaNetTask task);

		void onPostExecute(HemaNetTask task);

		void onServerSuccess(HemaNetTask task, HemaBaseResult result);

		void onServerFailed(HemaNetTask task, HemaBaseResult result);

		void onExecuteFailed(HemaNetTask task, int failedType);
	}

	protected Context mContext;
	private OnTaskExecuteListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public HemaNetWorker(Context context) {
		mContext = context;
	}

	public void setOnTaskExecuteListener(OnTaskExecuteListener listener) {
		this.listener = listener;
	}

	/** Turns the JSON answer of a task into the result type its callers cast to. */
	protected abstract HemaBaseResult parse(HemaNetTask task, JSONObject json) throws Exception;

	public void executeTask(final HemaNetTask task) {
		listener.onPreExecute(task);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HemaBaseResult result = null;
				int failedType = FAILED_HTTP;
				try {
					String answer = post(task);
					failedType = FAILED_DATAPARSE;
					result = parse(task, new JSONObject(answer));
				} catch (Exception e) {
					android.util.Log.w("HemaNetWorker", task + " failed", e);
				}
				final HemaBaseResult done = result;
				final int type = failedType;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPostExecute(task);
						if (done == null) {
							listener.onExecuteFailed(task, type);
						} else if (done.isSuccess()) {
							listener.onServerSuccess(task, done);
						} else {
							listener.onServerFailed(task, done);
						}
					}
				});
			}
		});
	}

	private String post(HemaNetTask task) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(task.getHttpInformation()
				.getUrlPath()).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		if (task.getFiles().isEmpty()) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : task.getParams().entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		} else {
			String boundary = "----qilin" + System.nanoTime();
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			for (Map.Entry<String, String> entry : task.getParams().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, String> entry : task.getFiles().entrySet()) {
				File file = new File(entry.getValue());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		copy(in, answer);
		in.close();
		connection.disconnect();
		return answer.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
