/*
 * Fragment counterpart of BaseActivity: the subclass inflates its layout with setContentView
 * before calling super.onCreate, which builds the image worker and then runs findView and
 * setListener, and onCreateView hands back that single inflated view. Requests go through a lazily
 * built BaseNetWorker whose answers reach this fragment's own five callbacks, while dialogs and
 * the stored city are delegated to the hosting BaseActivity.
 */
package com.prinetro.qilin;

import xtom.frame.image.load.XtomImageWorker;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.HemaNetWorker;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;

/**
 * Base of the app's fragments. The subclass calls setContentView and then super.onCreate, which
 * calls findView and setListener; onCreateView returns that view. The dialog and stored-city
 * helpers are those of the hosting BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

	public XtomImageWorker imageWorker;
	private View rootView;
	private BaseNetWorker netWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageWorker = new XtomImageWorker(getActivity());
		// findView runs here, so setContentView must already have set rootView, or findViewById
		// dereferences null.
		findView();
		setListener();
	}

	public void setContentView(int layoutResId) {
		// Inflated with no parent; onCreateView returns it and the fragment manager attaches it to
		// the container.
		rootView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same view is returned each time the view is rebuilt, for example after a detach and
		// attach; a view still in its old parent can't be added to a new one, so it is removed
		// first.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private BaseActivity host() {
		// The cast holds only when the host activity extends BaseActivity; any other host fails
		// here with ClassCastException.
		return (BaseActivity) getActivity();
	}

	/**
	 * The worker of this fragment: its answers come back to the five callbacks below.
	 */
	public BaseNetWorker getNetWorker() {
		if (netWorker == null) {
			// Built on the activity's context, but the listener below sends every answer to this
			// fragment's callbacks, not the activity's.
			netWorker = new BaseNetWorker(getActivity());
			netWorker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
				public void onPreExecute(HemaNetTask task) {
					callBeforeDataBack(task);
				}

				public void onPostExecute(HemaNetTask task) {
					callAfterDataBack(task);
				}

				public void onServerSuccess(HemaNetTask task, HemaBaseResult result) {
					callBackForServerSuccess(task, result);
				}

				public void onServerFailed(HemaNetTask task, HemaBaseResult result) {
					callBackForServerFailed(task, result);
				}

				public void onExecuteFailed(HemaNetTask task, int failedType) {
					callBackForGetDataFailed(task, failedType);
				}
			});
		}
		return netWorker;
	}

	public void showTextDialog(String text) {
		host().showTextDialog(text);
	}

	public void showProgressDialog(String text) {
		// The dialog is the activity's, so one progress dialog is shared by the activity and all
		// of its fragments.
		host().showProgressDialog(text);
	}

	public void cancelProgressDialog() {
		host().cancelProgressDialog();
	}

	public boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public void log_i(String msg) {
		Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}

	public String getCityName() {
		return host().getCityName();
	}

	public void saveCityName(String name) {
		host().saveCityName(name);
	}

	public void saveDistrictName(String name) {
		host().saveDistrictName(name);
	}

	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	protected abstract void findView();

	protected abstract void setListener();
}
