/*
 * Hosts the five bottom tabs in one container and keeps the title bar and a red dot on the me tab
 * in step with them. Tab clicks go through switchTab, which adds each fragment under its tag on
 * first use and afterwards only shows or hides it. A receiver registered in onCreate and removed
 * in onDestroy flags new messages and refreshes the me fragment. A version check that runs once at
 * startup may pop an update dialog.
 */
package com.lanlelio.sanfu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.AccostSearchActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeSearchActivity;
import com.lanlelio.sanfu.activity.ranking.FansSearchActivity;
import com.lanlelio.sanfu.activity.ranking.FunClubActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.UpdateVersionBean;
import com.lanlelio.sanfu.dialog.UpdateVersionDialog;
import com.lanlelio.sanfu.fragment.accost.AccostFragment;
import com.lanlelio.sanfu.fragment.knowledge.KnowledgeFragment;
import com.lanlelio.sanfu.fragment.match.MatchFragment;
import com.lanlelio.sanfu.fragment.me.MeFragment;
import com.lanlelio.sanfu.fragment.ranking.RankingListFragment;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 主页：底部五个标签（广场、排行榜、赛事、知识、我）切换各自的 Fragment
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "MainActivity";

	/**
	 * Every array here is indexed by tab position in the same order, so index 2 is the match tab
	 * in TAGS, TAB_IDS, IC_CURR, IC_MOR and TITLES alike; they must keep equal length.
	 */
	private static final String[] TAGS = { "accost", "ranking", "match", "knowledge", "me" };
	private static final int[] TAB_IDS = { R.id.img_Accost, R.id.img_RankingList, R.id.img_Match,
			R.id.img_Knowledge, R.id.img_Me };
	private static final int[] IC_CURR = { R.drawable.ic_main_accost_curr, R.drawable.ic_main_ranking_list_curr,
			R.drawable.ic_main_match_curr, R.drawable.ic_main_knowledge_curr, R.drawable.ic_main_me_curr };
	private static final int[] IC_MOR = { R.drawable.ic_main_accost_mor, R.drawable.ic_main_ranking_list_mor,
			R.drawable.ic_main_match_mor, R.drawable.ic_main_knowledge_mor, R.drawable.ic_main_me_mor };
	private static final int[] TITLES = { R.string.app_accost_titlebar, R.string.app_ranking_list_titilebar,
			R.string.app_match_titlebar, R.string.app_knowledge_titlebar, R.string.app_me_titlebar };
	/**
	 * Positions of the tabs that change the title bar; the ranking tab is compared as the literal
	 * 1.
	 */
	private static final int TAB_MATCH = 2;
	private static final int TAB_ME = 4;

	private ImageView[] mTabImgs = new ImageView[TAGS.length];
	private TextView mTitle;
	private View mBtnSearch;
	private View mBtnFans;
	private ImageView mRedPointMe;
	/**
	 * -1 means no tab is shown yet, so the first switchTab(0) is never skipped by the same-tab
	 * check.
	 */
	private int mCurrentTab = -1;
	/**
	 * Written by the checkVersion callback and read through hasNewVersion(). It stays false until
	 * a response says otherwise, and also when the request fails.
	 */
	private boolean hasNewVersion = false;
	private MainReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setVisibility(View.GONE);
		// The ranking tab's title button opens the fan clubs.
		mBtnFans = titlebar.findViewById(R.id.btn_titlebar_right);
		((TextView) mBtnFans).setText(R.string.fragment_ranking_fans);
		((TextView) mBtnFans).setTextColor(Color.WHITE);
		mBtnFans.setBackgroundColor(Color.TRANSPARENT);
		mBtnFans.setOnClickListener(this);
		mTitle = (TextView) titlebar.findViewById(R.id.title);
		mBtnSearch = titlebar.findViewById(R.id.imgbtn_titlebar_right);
		((ImageView) mBtnSearch).setImageResource(R.drawable.ic_search_white);
		mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
		mBtnSearch.setOnClickListener(this);
		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabImgs[i] = (ImageView) findViewById(TAB_IDS[i]);
			mTabImgs[i].setOnClickListener(this);
		}
		mRedPointMe = (ImageView) findViewById(R.id.img_RedPoint_Me);
		// The dot is restored from the PKMessage preference, which switchTab clears when the me
		// tab opens.
		if (getSharedPreferences("PKMessage", MODE_PRIVATE).getBoolean("hasPK", false)) {
			mRedPointMe.setVisibility(View.VISIBLE);
		}

		mReceiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.logout");
		filter.addAction("com.lanlelio.sanfu.pk.messgae");
		filter.addAction("com.lanlelio.sanfu.private.letter");
		filter.addAction("com.lanlelio.sanfu.system.message");
		// The receiver changes mRedPointMe and the fragments, so it is unregistered in onDestroy
		// before the views go away.
		registerReceiver(mReceiver, filter);

		switchTab(0);
		checkVersion();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnFans) {
			startActivity(new Intent(this, FunClubActivity.class));
			return;
		}
		if (v == mBtnSearch) {
			Intent intent;
			// The search button is hidden on the match and me tabs, so a visible button means tab
			// 0, 1 or 3; anything else falls to the knowledge search.
			if (mCurrentTab == 0) {
				intent = new Intent(this, AccostSearchActivity.class);
			} else if (mCurrentTab == 1) {
				intent = new Intent(this, FansSearchActivity.class);
				intent.putExtra("ac_type", FansSearchActivity.FRAG_RANKING);
			} else {
				intent = new Intent(this, KnowledgeSearchActivity.class);
			}
			startActivity(intent);
			return;
		}
		// Any other click is one of the tab icons. Clicking the current tab does nothing because
		// switchTab returns early.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v == mTabImgs[i]) {
				switchTab(i);
			}
		}
	}

	/**
	 * Shows the tab's fragment (created on first use) and hides the others, so each tab keeps its
	 * state while the user moves between them.
	 */
	private void switchTab(int index) {
		if (index == mCurrentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (f == null) {
					// On the first visit the fragment is added under its tag, so later
					// findFragmentByTag calls reuse it instead of creating a duplicate.
					ft.add(R.id.layout_Fragment, newTabFragment(i), TAGS[i]);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			mTabImgs[i].setImageResource(i == index ? IC_CURR[i] : IC_MOR[i]);
		}
		// All adds, shows and hides are committed together, so the container never shows two tabs
		// at once.
		ft.commit();
		mCurrentTab = index;
		mTitle.setText(TITLES[index]);
		// The match pages have their own search button; the me page has no search.
		mBtnSearch.setVisibility(index == TAB_MATCH || index == TAB_ME ? View.GONE : View.VISIBLE);
		// The fans button belongs only to the ranking tab at index 1.
		mBtnFans.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		if (index == TAB_ME) {
			mRedPointMe.setVisibility(View.GONE);
			// Opening the me tab clears the saved flag as well as the dot, so the dot stays off
			// after a restart until a new message arrives.
			SharedPreferences.Editor edit = getSharedPreferences("PKMessage", MODE_PRIVATE).edit();
			edit.putBoolean("hasPK", false);
			edit.commit();
		}
	}

	private Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new AccostFragment();
		case 1:
			return new RankingListFragment();
		case 2:
			return new MatchFragment();
		case 3:
			return new KnowledgeFragment();
		default:
			return new MeFragment();
		}
	}

	/**
	 * 新版本：服务端版本号大于当前版本时，“我”页面的关于应用显示红点
	 */
	public boolean hasNewVersion() {
		return hasNewVersion;
	}

	/**
	 * 检测新版本，有新版本时弹出更新提示
	 */
	private void checkVersion() {
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getTerminalVersion", "A"), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// Bodies that do not parse as JSON, or for which hasStatus is true, end the check
				// without a dialog.
				if (JsonUtils.getJsonObj(t) == null || JsonUtils.hasStatus(t)) {
					return;
				}
				final UpdateVersionBean info = JsonUtils.getUpdateVersionInfo(t);
				if (info == null) {
					return;
				}
				try {
					// The update counts as new only when the comparison with the installed version
					// name is positive. If the comparison throws, the flag keeps its previous
					// value, which is false on the first run.
					hasNewVersion = AppUtils.compareVersion(info.getVersion(),
							AppUtils.getAppVersionName(MainActivity.this)) > 0;
				} catch (Exception e) {
					Log.w(TAG, "checkVersion: " + e.getMessage());
				}
				// The response can arrive after the user has left, and no dialog is shown on a
				// finishing activity.
				if (!hasNewVersion || isFinishing()) {
					return;
				}
				// The me page is refreshed before the dialog so that it can read the new flag.
				refreshMe();
				final UpdateVersionDialog dialog = new UpdateVersionDialog(MainActivity.this);
				dialog.setCancelButtonText(getString(R.string.app_update_version_btn_wait));
				dialog.getBtnCancelView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.getBtnCommitView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AppUtils.intentToWebView(MainActivity.this, info.getUrl());
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
			}
		});
	}

	private void refreshMe() {
		// The fragment is null until the me tab has been opened once, and a found fragment may not
		// be attached, so both are checked before calling refresh.
		MeFragment me = (MeFragment) getSupportFragmentManager().findFragmentByTag(TAGS[TAB_ME]);
		if (me != null && me.isAdded()) {
			me.refresh();
		}
	}

	/**
	 * 退出登录后刷新“我”页面；PK、私信、系统通知到达时在“我”标签上显示红点
	 */
	class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Logout resets the logged-in state. Every other registered action lights the dot
			// unless the me tab is already showing, and the me fragment is refreshed in all cases.
			if ("com.lanlelio.sanfu.logout".equals(action)) {
				setStateLogined(false);
			} else if (mCurrentTab != TAB_ME) {
				mRedPointMe.setVisibility(View.VISIBLE);
			}
			refreshMe();
		}
	}
}
