/*
 * Builds a full-screen, focusable popup that shows a list of strings with a cancel button, using
 * the popup_goodslist layout. The caller supplies the strings through setitems and row clicks
 * through setlistviewclick, then opens it centred with show or under an anchor view with
 * showAsDropDown. Tapping either the downview area or the cancel button closes it through dimiss,
 * which also fires any listener given to setondismisslisener.
 */
package com.prinetro.qilin.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.PopAdapter;

import java.util.List;

import xtom.frame.XtomAdapter;
import xtom.frame.XtomObject;

public class PopupMenu extends XtomObject {

	private ViewGroup mViewGroup;
	private PopupWindow mWindow;
	private ListView listview;
	private XtomAdapter adapter;
	private TextView btn_cancel;
	private List<String> items;
	private Context mContext;

	public PopupMenu(Context context) {
		mContext=context;
		mWindow=new PopupWindow(mContext);
		mWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// Together with setFocusable(true), a non-null background lets the back key and outside
		// touches close the window.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		// The layout is inflated with no parent, so its size comes from the window's MATCH_PARENT
		// width and height.
		mViewGroup=(ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.popup_goodslist, null);
		View downview=mViewGroup.findViewById(R.id.downview);
		listview=(ListView) mViewGroup.findViewById(R.id.listview);
		btn_cancel = (TextView) mViewGroup.findViewById(R.id.btn_cancel);
		mWindow.setContentView(mViewGroup);
		downview.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dimiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
	}

	public void show(){
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
	}

	public void showAsDropDown(View anchor){
		mWindow.showAsDropDown(anchor);
	}
	
	/**
	 * Row clicks do not close the popup on their own; the listener must call dimiss if it should.
	 */
	public void setlistviewclick(AdapterView.OnItemClickListener l){
		listview.setOnItemClickListener(l);
	}
	
	/**
	 * Nothing shows in the list until this is called at least once; each call shows the list it
	 * is given.
	 */
	public void setitems(List <String> items){
		this.items=items;
		// Each call builds a new adapter around the given list, replacing any earlier one.
		adapter=new PopAdapter(mContext, this.items);
		listview.setAdapter(adapter);
	}
	
	public void setondismisslisener(PopupWindow.OnDismissListener l){
		mWindow.setOnDismissListener(l);
	}

	public void dimiss() {
		mWindow.dismiss();
	}
}
