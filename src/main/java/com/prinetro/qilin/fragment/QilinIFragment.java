/*
 * Shows the tenants of one office building. It fetches the building tree (buildings, then units,
 * then floors, then companies) and an ad list, removes empty branches, and picks one of four
 * layouts. The layout depends on whether the building and unit levels hold real entries or only
 * placeholders. A horizontal selector lists buildings or units, and the chosen unit fills a floor
 * list and a company list, which scrolling and clicking keep in step. Server callbacks drive every
 * state change: a building reload may trigger a re-login that re-selects the user's unit, and a
 * 403 swaps in a join-company panel.
 */
package com.prinetro.qilin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.hemaapp.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.AdvertActivity;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.LoginActivity;
import com.prinetro.qilin.activity.NearbyHouseActivity;
import com.prinetro.qilin.activity.SearchCompanyActivity;
import com.prinetro.qilin.activity.SearchOfficeBuildActivity;
import com.prinetro.qilin.adapter.ADPagerAdapter;
import com.prinetro.qilin.adapter.BuildAdapter;
import com.prinetro.qilin.adapter.BuildUnitAdapter;
import com.prinetro.qilin.adapter.CompanyAdapter;
import com.prinetro.qilin.adapter.FloorAdapter;
import com.prinetro.qilin.model.ADinfo;
import com.prinetro.qilin.model.BuildInfo;
import com.prinetro.qilin.model.CompanyInfo;
import com.prinetro.qilin.model.FloorInfo;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.OfficeBuildInfo;
import com.prinetro.qilin.model.UnitInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.result.OfficeBuildResult;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.view.AutoScrollViewPager;
import com.prinetro.qilin.view.TextDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class QilinIFragment extends BaseFragment {
	private RecyclerView rcv_floors;
	private ListView rcv_floor;
	private XtomListView rcv_company;
	private Button btn_new_company;
	private Button btn_add_company;
	private Button button_title_left;
	private ImageButton button_title_right;
	private TextView text_title;
	private LinearLayout ll_my_company;
	private OfficeBuildInfo officeBuildInfo;
	private User user;
	private BuildUnitAdapter buildUnitAdapter;
	private BuildAdapter buildAdapter;
	private ArrayList<FloorInfo> floorList = new ArrayList<FloorInfo>();
	private ArrayList<CompanyInfo> companyList = new ArrayList<CompanyInfo>();
	private FloorAdapter floorAdapter;
	private CompanyAdapter companyAdapter;
	/**
	 * First visible row of the company list that the scroll listener last handled; showUnit resets
	 * it to -1 so the next scroll event always updates the floor highlight.
	 */
	private int position = -1;
	/**
	 * Index of the selected building in officeBuildInfo's children; together with unit it picks
	 * which floors showUnit displays.
	 */
	private int bulid = 0;
	/**
	 * Index of the selected unit within the selected building, or -1 when that building has no
	 * units, which makes showUnit show empty lists.
	 */
	private int unit = 0;
	private LinearLayout ll_point;
	private FrameLayout fl_ad;
	private LinearLayout ll_add_company;
	private AutoScrollViewPager autoScrollViewPager;
	private ArrayList<ADinfo> aDInfos;
	private ImageView iv_advert_close;
	private ProgressBar progressbar;
	private Button btn_freash;
	private TextDialog dialog;
	private RefreshLoadmoreLayout layout;
	/**
	 * Layout kind from getLayoutType (0 to 3); getUnit and setSelected read it, so it must be set
	 * before they run.
	 */
	private int type;
	/**
	 * Only the first successful building load rebuilds the selection from the user's
	 * building_no_id; later loads keep the current building and unit, clamped to the new data.
	 */
	private boolean isFirst = true;
	private String keyword2 = "无";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_qilin);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		getNetWorker().indexadList("1", "0");
		buildingGet();
	}

	/**
	 * Refreshes the cached user before each request so the call uses the current token; the
	 * CLIENT_LOGIN and BUILDING_GET callbacks also read this field.
	 */
	private void buildingGet() {
		user = BaseApplication.getInstance().getUser_2();
		getNetWorker().buildingGet(user.getToken(), "", "无", "", "1");
	}

	/**
	 * Shows a wait indicator per request kind; callAfterDataBack hides the same indicator for the
	 * same kinds.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showProgressDialog("正在获取用户信息");
			break;
		case BUILDING_GET:
		case INDEXAD_LIST:
		case CANCEL_COMPANY_REQUEST:
			progressbar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			cancelProgressDialog();
			break;
		case BUILDING_GET:
		case INDEXAD_LIST:
			progressbar.setVisibility(View.GONE);
			break;
		case CANCEL_COMPANY_REQUEST:
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			// The first returned user replaces the cached one, and the selection is rebuilt from
			// its building_no_id. A building with no units (type 0) has nothing to show.
			HemaArrayResult<User> userResult = (HemaArrayResult<User>) baseResult;
			user = userResult.getObjects().get(0);
			BaseApplication.getInstance().setUser(user);
			// getUnit must run before setSelected, because setSelected reads the building and unit
			// indices that getUnit writes.
			getUnit();
			setSelected();
			if (type != 0) {
				showUnit(bulid, unit);
			}
			break;
		case BUILDING_GET:
			ll_add_company.setVisibility(View.GONE);
			ll_my_company.setVisibility(View.VISIBLE);
			layout.refreshSuccess();
			OfficeBuildResult uResult = (OfficeBuildResult) baseResult;
			officeBuildInfo = uResult.getOfficeBuildInfo();
			// A missing building id on the cached user means its data is stale: other listeners
			// are notified and a login runs, and the CLIENT_LOGIN success branch then re-selects
			// the user's unit.
			if (isNull(user.getBuilding_id())) {
				EventBus.getDefault().post(new MsgEvent("company", "main"));
				login();
			}
			// Pruning has to come before getLayoutType, so the layout kind reflects only branches
			// that still contain companies.
			sortOffice();
			text_title.setText(officeBuildInfo.getName());
			type = getLayoutType();
			if (type == 0) {// 无数据
				button_title_right.setVisibility(View.GONE);
			} else {
				button_title_right.setVisibility(View.VISIBLE);
				// With a placeholder building and a placeholder unit there is nothing to choose,
				// so the first building and its first unit are always shown.
				if (type == 1) {
					bulid = 0;
					unit = 0;
				}
				if (type == 2) {
					// Type 2 has a single placeholder building, so its index is 0. Clamp the kept
					// unit index when the refreshed list is shorter. For example, unit 3 with only
					// 2 units falls back to 0.
					bulid = 0;
					if (officeBuildInfo.getChildren().get(0).getChildren()
							.size() < unit + 1) {
						unit = 0;
					}
					officeBuildInfo.getChildren().get(0).getChildren()
							.get(unit).setChecked(true);
					// A new adapter on every load, as for type 3, so it holds this load's units.
					buildUnitAdapter = new BuildUnitAdapter(this,
							officeBuildInfo.getChildren().get(0)
									.getChildren());
					rcv_floors.setAdapter(buildUnitAdapter);
					rcv_floors.scrollToPosition(unit);
					// 单元楼
				}
				if (type == 3) {
					// Clamps a building index kept from an earlier load. For example, building 4
					// after a reload with 3 buildings falls back to 0; the unit index is clamped
					// the same way, or set to -1 when the building has no unit list.
					if (officeBuildInfo.getChildren().size() < bulid + 1) {
						bulid = 0;
					}
					if (officeBuildInfo.getChildren().get(bulid).getChildren() != null) {
						if (officeBuildInfo.getChildren().get(bulid)
								.getChildren().size() < unit + 1) {
							unit = 0;
						}
					} else {
						unit = -1;
					}
					officeBuildInfo.getChildren().get(bulid).setChecked(true);
					buildAdapter = new BuildAdapter(this,
							officeBuildInfo.getChildren(), bulid, unit);
					rcv_floors.setAdapter(buildAdapter);
					rcv_floors.scrollToPosition(bulid);
				}
				// On the first load getUnit can move bulid and unit away from the values the
				// adapters were just built with, so setSelected pushes the new choice into the
				// current adapter.
				if (isFirst) {
					getUnit();
					setSelected();
				}
				showUnit(bulid, unit);
				isFirst = false;
			}
			break;
		case INDEXAD_LIST:
			HemaPageArrayResult<ADinfo> nResult = (HemaPageArrayResult<ADinfo>) baseResult;
			aDInfos = nResult.getObjects();
			// The ad area stays hidden unless at least one ad came back.
			if (aDInfos != null && aDInfos.size() > 0) {
				fl_ad.setVisibility(View.VISIBLE);
				initAD();
			}
			break;
		case CANCEL_COMPANY_REQUEST:
			// 取消申请成功,重新获取大楼信息
			getNetWorker().buildingGet(user.getToken(), "", "无", "", "1");
			dialog = new TextDialog(getActivity());
			dialog.setContent("取消申请成功");
			dialog.hideView();
			dialog.show();
			// The Handler posts to the looper of the thread that creates it, so the dialog closes
			// after 2000 ms on that same thread.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dialog.cancel();
				}
			};
			handler.postDelayed(runnable, 2000);
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the user's building_no_id first among building ids, then among each building's unit
	 * ids. A building match selects unit 0, or -1 if the building has no units; a unit match
	 * selects that building and unit. If nothing matches, or the id is empty, or type is 1, the
	 * current indices stay unchanged.
	 */
	private void getUnit() {
		String id = user.getBuilding_no_id();
		if (!isNull(id) && type != 1) {
			for (int i = 0; i < officeBuildInfo.getChildren().size(); i++) {
				if (officeBuildInfo.getChildren().get(i).getId().equals(id)) {
					this.bulid = i;
					this.unit = 0;
					if (officeBuildInfo.getChildren().get(i).getChildren()
							.size() == 0) {
						this.unit = -1;
					}
					return;
				}
				for (int j = 0; j < officeBuildInfo.getChildren().get(i)
						.getChildren().size(); j++) {
					if (officeBuildInfo.getChildren().get(i).getChildren()
							.get(j).getId().equals(id)) {
						this.bulid = i;
						this.unit = j;
						return;
					}
				}
			}
		}
	}

	/**
	 * Syncs the horizontal adapter's highlight with bulid and unit. Type 3 passes the building
	 * index plus the unit's name, or an empty name when unit is -1; type 2 passes only the unit
	 * index.
	 */
	private void setSelected() {
		if (type == 3 && buildAdapter != null) {
			String str = "";
			if (unit >= 0) {
				str = officeBuildInfo.getChildren().get(bulid).getChildren()
						.get(unit).getName();
			}
			buildAdapter.changeSelected(bulid, str);
		}
		if (type == 2 && buildUnitAdapter != null) {
			buildUnitAdapter.changeSelected(unit);
		}
	}

	/**
	 * Classifies the pruned tree and also shows or hides the building/unit selector. Type 0 means
	 * no buildings, or a placeholder building without units. Type 1 means a placeholder building
	 * whose first unit is also a placeholder. Type 2 means a placeholder building with real units,
	 * so the selector lists units. Type 3 means real buildings, and the selector lists buildings.
	 */
	private int getLayoutType() {
		int type;
		if (officeBuildInfo.getChildren().size() == 0) {
			type = 0;
			rcv_floors.setVisibility(View.GONE);
		} else {
			// Only the first child is checked for the placeholder name, the same value buildingGet
			// sends in its request.
			if (officeBuildInfo.getChildren().get(0).getName().equals("无")) {
				if (officeBuildInfo.getChildren().get(0).getChildren().size() == 0) {
					type = 0;
					rcv_floors.setVisibility(View.GONE);
				} else if (officeBuildInfo.getChildren().get(0).getChildren()
						.get(0).getName().equals("无")) {
					type = 1;
					rcv_floors.setVisibility(View.GONE);
				} else {
					type = 2;
					rcv_floors.setVisibility(View.VISIBLE);
				}
			} else {
				type = 3;
				rcv_floors.setVisibility(View.VISIBLE);
			}
		}
		return type;
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// This local shadows the field, so the 403 branch clears ids on the application's current
		// user object.
		final User user = BaseApplication.getInstance().getUser_2();
		switch (information) {
		case CLIENT_LOGIN:
			dialog = new TextDialog(getActivity());
			dialog.setContent("获取用户信息失败,进行重新登录");
			dialog.hideView();
			dialog.show();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dialog.cancel();
					getActivity().finish();
					toLogin();
				}
			};
			handler.postDelayed(runnable, 2000);
			break;
		case BUILDING_GET:
			// A 403 hides the company views and the search button and shows the panel for finding
			// or joining a company. If a company id is still stored, listeners are told and the
			// stored building and company ids are cleared.
			if (baseResult.getError_code() == 403) {
				ll_my_company.setVisibility(View.GONE);
				ll_add_company.setVisibility(View.VISIBLE);
				button_title_right.setVisibility(View.GONE);
				// 清除本地保存的大楼和公司信息
				if (!isNull(user.getCompany_id())) {
					EventBus.getDefault().post(new MsgEvent("company", "main"));
					user.setBuilding_id("");
					user.setCompany_id("");
				}
			} else {
				showTextDialog(baseResult.getMsg());
			}
			// Ends the pull-to-refresh animation whether or not the error was a 403.
			if (layout != null) {
				layout.refreshSuccess();
				layout.loadmoreSuccess();
			}
			break;
		case INDEXAD_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Network-level failures stop the refresh animation first, for every request kind.
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
		switch (information) {
		case CLIENT_LOGIN:
			dialog = new TextDialog(getActivity());
			dialog.setContent("获取用户信息失败,进行重新登录");
			dialog.hideView();
			dialog.show();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dialog.cancel();
					getActivity().finish();
					toLogin();
				}
			};
			handler.postDelayed(runnable, 2000);
			break;
		case BUILDING_GET:
			showTextDialog("获取写字楼信息失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新UI
	 */
	public void showUnit(final int bulid, final int unit) {
		// Flattens the chosen unit into the company list: each floor adds a header row followed by
		// its companies, and all of these rows carry the floor's index. A floor's start is the
		// position of its header row and its end is the position of its last company. For example,
		// floors with 2 and 3 companies give floor 0 start 0 end 2, and floor 1 start 3 end 6 with
		// its companies at rows 4 to 6.
		this.bulid = bulid;
		this.unit = unit;
		// Either index being -1 means there are no floors to list, so both lists get empty
		// adapters instead of indexing into the tree.
		if ((bulid == -1) || (unit == -1)) {
			// 其内没有楼层
			showUnit();
			return;
		}
		position = -1;
		int start = 0;
		// Set to the first floor that has companies, and it stays -1 when the unit has no floors,
		// so showFloor then does nothing.
		int fristCompanyFloor = -1;
		floorList = officeBuildInfo.getChildren().get(bulid).getChildren()
				.get(unit).getChildren();
		companyList = new ArrayList<CompanyInfo>();
		for (int i = 0; i < floorList.size(); i++) {
			floorList.get(i).setIndex(i);
			ArrayList<CompanyInfo> companyInfos = floorList.get(i)
					.getCompanylist();
			int count = companyInfos.size();
			if (count > 0 && fristCompanyFloor == -1) {
				fristCompanyFloor = i;
			}
			CompanyInfo companyInfo = new CompanyInfo(
					floorList.get(i).getName(), true);
			companyInfo.setIndex(i);
			companyList.add(companyInfo);
			int end = start + count;
			floorList.get(i).setStart(start);
			floorList.get(i).setEnd(end);
			if (i == 0) {
				floorList.get(i).setSelected(true);
			}
			// The next floor's header sits one row past this floor's last company, because the
			// header row itself takes a position.
			start = end + 1;
			for (int j = 0; j < count; j++) {
				CompanyInfo info = companyInfos.get(j);
				info.setIndex(i);
				companyList.add(info);
			}
		}
		// 对楼层和公司列表赋值
		floorAdapter = new FloorAdapter(getActivity(), floorList);
		// New adapters are created on every call, which is why the scroll listener and showFloor
		// notify whichever floorAdapter is current.
		companyAdapter = new CompanyAdapter(this, companyList, rcv_company);
		rcv_floor.setAdapter(floorAdapter);
		rcv_company.setAdapter(companyAdapter);
		showFloor(fristCompanyFloor);
	}

	/**
	 * 空数据处理
	 */
	public void showUnit() {
		floorAdapter = new FloorAdapter(getActivity(),
				new ArrayList<FloorInfo>());
		companyAdapter = new CompanyAdapter(this,
				new ArrayList<CompanyInfo>(), rcv_company);
		rcv_floor.setAdapter(floorAdapter);
		rcv_company.setAdapter(companyAdapter);
	}

	@Override
	protected void findView() {
		rcv_floors = (RecyclerView) this.findViewById(R.id.rcv_floors);
		rcv_floor = (ListView) this.findViewById(R.id.rcv_floor);
		rcv_company = (XtomListView) this.findViewById(R.id.rcv_company);
		btn_new_company = (Button) this.findViewById(R.id.btn_new_company);
		btn_add_company = (Button) this.findViewById(R.id.btn_add_company);
		button_title_left = (Button) this.findViewById(R.id.button_title_left);
		button_title_right = (ImageButton) this
				.findViewById(R.id.button_title_right);
		text_title = (TextView) this.findViewById(R.id.text_title);
		ll_my_company = (LinearLayout) this.findViewById(R.id.ll_my_company);
		fl_ad = (FrameLayout) this.findViewById(R.id.fl_ad);

		// Horizontal layout so the building or unit selector scrolls sideways.
		rcv_floors.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));

		ll_point = (LinearLayout) this.findViewById(R.id.ll_point);
		ll_add_company = (LinearLayout) this.findViewById(R.id.ll_add_company);
		autoScrollViewPager = (AutoScrollViewPager) this
				.findViewById(R.id.autoScrollViewPager);
		iv_advert_close = (ImageView) this.findViewById(R.id.iv_advert_close);
		progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
		btn_freash = (Button) this.findViewById(R.id.btn_freash);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}

	@SuppressLint("NewApi")
	@Override
	protected void setListener() {
		text_title.setText("企邻");
		rcv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showFloor(position);
			}
		});
		rcv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Floor header rows share this list with companies, but only company rows open a
				// company page.
				if (!companyList.get(position).isFloor()) {
					Intent it = new Intent(getActivity(),
							CompanyHomePageActivity.class);
					it.putExtra("id", companyList.get(position).getId());
					startActivity(it);
				}
			}
		});
		rcv_company.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem is a company-list row, and its stored index is the floor it
				// belongs to. That floor gets highlighted and the floor list scrolls to it.
				// Skipping the same row avoids repeating this on every scroll frame.
				if (companyList.size() > 0 && position != firstVisibleItem) {
					position = firstVisibleItem;
					int floor = companyList.get(firstVisibleItem).getIndex();
					changeSelected(floor);
					floorAdapter.notifyDataSetChanged();
					// The smooth scroll keeps the floor 100dp from the top; older platforms fall
					// back to jumping with setSelection.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 在安卓版本11以下滚动滚动不了
						rcv_floor.smoothScrollToPositionFromTop(
								floor,
								DensityUtils.dp2px(
										QilinIFragment.this.getActivity(), 100));
					} else {
						rcv_floor.setSelection(floor);
					}
				}
			}
		});
		/**
		 * 刷新新数据
		 */
		btn_freash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildingGet();
			}
		});
		/**
		 * 查看周边
		 */
		btn_new_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						NearbyHouseActivity.class));
			}
		});
		/**
		 * 搜索公司
		 */
		btn_add_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						SearchCompanyActivity.class));
			}
		});
		/**
		 * 左边按钮
		 */
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						NearbyHouseActivity.class));
			}
		});
		/**
		 * 右边按钮
		 */
		button_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The building search needs the user's building id; without it, only a message is
				// shown.
				if (isNull(user.getBuilding_id())) {
					showTextDialog("写字楼编号获取失败，无法继续查找，请刷新后再试！");
				} else {
					Intent it = new Intent(getActivity(),
							SearchOfficeBuildActivity.class);
					it.putExtra("keyword", "无");
					it.putExtra("keyword2", keyword2);
					it.putExtra("id", user.getBuilding_id());
					startActivity(it);
				}
			}
		});
		/**
		 * 关闭广告
		 */
		iv_advert_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fl_ad.setVisibility(View.GONE);
			}
		});
		layout.setOnStartListener(new StartListener());
		// Refresh reloads the building through StartListener; load-more is turned off because the
		// whole tree arrives in one response.
		layout.setLoadmoreable(false);
	}

	/**
	 * 楼层选择改变
	 */
	private void changeSelected(int floor) {
		// Exactly one floor stays selected; floor must be a valid index into floorList.
		for (int i = 0; i < floorList.size(); i++) {
			floorList.get(i).setSelected(false);
		}
		floorList.get(floor).setSelected(true);

	}

	/**
	 * 楼层选择显示公司列表,定位到制定楼
	 * 
	 * @param floor
	 */
	private void showFloor(int floor) {
		// Jumps the company list so the floor's header row, at its start position, comes first,
		// then highlights that floor; -1 means there is no floor to show.
		if (floor != -1) {
			int start = floorList.get(floor).getStart();
			rcv_company.setSelection(start);
			changeSelected(floor);
			floorAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化广告
	 */
	private void initAD() {
		// Each ad click opens the advert screen with its URL if set, otherwise with its id, and
		// always with its name.
		autoScrollViewPager.setAdapter(new ADPagerAdapter(getActivity(),
				autoScrollViewPager, ll_point, aDInfos,
				R.drawable.indicator_focus, R.drawable.indicator_unfocus) {
			@Override
			public void onItemClick(int position) {
				Intent it = new Intent(QilinIFragment.this.getActivity(), AdvertActivity.class);
				if (!QilinIFragment.this.isNull(aDInfos.get(position).getUrl())) {
					it.putExtra("url", aDInfos.get(position).getUrl());
				} else if (!QilinIFragment.this.isNull(aDInfos.get(position).getId())) {
					it.putExtra("id", aDInfos.get(position).getId());
				}
				it.putExtra("name", aDInfos.get(position).getName());
				QilinIFragment.this.startActivity(it);
			}
		});
		// Starting at the ad count times 100 (300 for 3 ads) puts the pager on a multiple of the
		// ad count.
		autoScrollViewPager.setCurrentItem((aDInfos.size()) * 100);
	}

	/**
	 * Logs in again with the credentials saved in shared preferences, or sends the user to the
	 * login screen if either is missing; the CLIENT_LOGIN callbacks handle the result.
	 */
	private void login() {
		String username = XtomSharedPreferencesUtil.get(getActivity(),
				"username");
		String password = XtomSharedPreferencesUtil.get(getActivity(),
				"password");
		if (isNull(username) || isNull(password)) {
			toLogin();
		} else {
			getNetWorker().clientLogin(username, password);
		}
	}

	public void onEventMainThread(MsgEvent event) {
		String msg = "onEventMainThread收到了消息：" + event.getType() + ","
				+ event.getMsg();
		log_i(msg);
		// This fragment posts its own company events with the message "main", so skipping those
		// keeps its own posts from starting another reload.
		if (event.getType().equals("company") && !event.getMsg().equals("main")) {
			buildingGet();
		}
	}

	/**
	 * Removes empty branches from the bottom up: floors without companies, then units left with no
	 * floors, then buildings left with no units. Removal goes through the iterators so it is valid
	 * during traversal.
	 */
	private void sortOffice() {
		if (officeBuildInfo != null && officeBuildInfo.getChildren() != null
				&& officeBuildInfo.getChildren().size() > 0) {
			Iterator<BuildInfo> build = officeBuildInfo.getChildren()
					.iterator();
			while (build.hasNext()) {
				BuildInfo buildInfo = build.next();
				Iterator<UnitInfo> unit = buildInfo.getChildren().iterator();
				while (unit.hasNext()) {
					UnitInfo unitInfo = unit.next();
					Iterator<FloorInfo> floor = unitInfo.getChildren()
							.iterator();
					while (floor.hasNext()) {
						FloorInfo floorInfo = floor.next();
						if (floorInfo.getCompanylist().size() <= 0) {
							floor.remove();
						}
					}
					if (unitInfo.getChildren().size() <= 0) {
						unit.remove();
					}
				}

				if (buildInfo.getChildren().size() <= 0) {
					build.remove();
				}
			}
		}
	}

	/**
	 * Opens the login screen and closes the hosting activity.
	 */
	private void toLogin() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
		getActivity().finish();
	}

	/**
	 * Unregisters the EventBus subscription made in onCreate before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Pull-to-refresh reloads the whole building, and onStartLoadmore is left empty because
	 * load-more is disabled in setListener.
	 */
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			buildingGet();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
		}

	}

}
