package com.prinetro.qilin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.HemaNetWorker;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.model.SysInitInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.server.StandInServer;

/**
 * The stand-in server started in-process on a free port, qilin.sys_root pointing at it, and the real
 * BaseNetWorker of the Robolectric application, whose answers are awaited on the main looper.
 */
public class ServerSession {

	/** What the listener saw for one call: its moments in order, the task and the result. */
	public static class Answer {
		public final List<String> events = new ArrayList<String>();
		public HemaNetTask task;
		public HemaBaseResult result;

		public boolean done() {
			return events.contains("success") || events.contains("failed") || events.contains("error");
		}

		/** The objects of a HemaArrayResult, each checked to be a type. */
		public <T> List<T> array(Class<T> type) {
			assertTrue(events + " " + (result == null ? "" : result.getMsg()), result instanceof HemaArrayResult);
			return checked(((HemaArrayResult<?>) result).getObjects(), type);
		}

		/** The objects of a HemaPageArrayResult, each checked to be a type. */
		public <T> List<T> page(Class<T> type) {
			assertTrue(events + " " + (result == null ? "" : result.getMsg()), result instanceof HemaPageArrayResult);
			return checked(((HemaPageArrayResult<?>) result).getObjects(), type);
		}

		private static <T> List<T> checked(List<?> objects, Class<T> type) {
			List<T> out = new ArrayList<T>();
			for (Object o : objects) {
				out.add(type.cast(o));
			}
			return out;
		}
	}

	public final StandInServer server;
	public final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
	private final BaseNetWorker worker = new BaseNetWorker(application);
	private Answer answer;

	public ServerSession() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("qilin.sys_root", server.url());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetTask task) {
				answer.events.add("pre");
			}

			public void onPostExecute(HemaNetTask task) {
				answer.events.add("post");
			}

			public void onServerSuccess(HemaNetTask task, HemaBaseResult result) {
				seen("success", task, result);
			}

			public void onServerFailed(HemaNetTask task, HemaBaseResult result) {
				seen("failed", task, result);
			}

			public void onExecuteFailed(HemaNetTask task, int failedType) {
				seen("error", task, null);
			}
		});
	}

	private void seen(String event, HemaNetTask task, HemaBaseResult result) {
		answer.events.add(event);
		answer.task = task;
		answer.result = result;
	}

	/** Makes the request and idles the main looper until its answer has been reported. */
	public Answer call(Consumer<BaseNetWorker> request) throws InterruptedException {
		answer = new Answer();
		request.accept(worker);
		for (long end = System.currentTimeMillis() + 10000; !answer.done() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		assertTrue("no answer in 10 s: " + answer.events, answer.done());
		return answer;
	}

	/** INIT (kept by the application, as the launcher does), then a login that sets the user. */
	public User login(final String username, final String password) throws InterruptedException {
		application.setSysInitInfo(call(w -> w.init()).array(SysInitInfo.class).get(0));
		User user = call(w -> w.clientLogin(username, password)).array(User.class).get(0);
		assertNotNull(user.getToken());
		application.setUser(user);
		return user;
	}

	public void stop() {
		server.stop();
		System.clearProperty("qilin.sys_root");
	}
}
