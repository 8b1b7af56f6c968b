package com.lanlelio.sanfu.fragment.me;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.AccostFollowActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeCollectActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MyFansActivity;
import com.lanlelio.sanfu.activity.me.MyIntegralActivity;
import com.lanlelio.sanfu.activity.me.MyPKListActivity;
import com.lanlelio.sanfu.activity.me.MyPrivateLetterActivity;
import com.lanlelio.sanfu.activity.me.MyShowMatchActivity;
import com.lanlelio.sanfu.activity.me.MySweepResultActivity;
import com.lanlelio.sanfu.activity.me.MyTopicActivity;
import com.lanlelio.sanfu.activity.me.SettingAboutAppActivity;
import com.lanlelio.sanfu.activity.me.SystemMsgListActivity;
import com.lanlelio.sanfu.activity.me.UserinfoActivity;
import com.lanlelio.sanfu.activity.ranking.FansSearchActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.db.PrivateLetterListDataBase;
import com.lanlelio.sanfu.db.SystemMsgDataBase;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * “我”页面：头像、昵称、获赞数，话题/PK/秀场/粉丝计数，以及各个个人功能入口。
 * 未登录时各入口转到登录页（搜索和关于应用除外）。
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "MeFragment";
	/** Barcode Scanner 的扫码界面，扫描结果在 "SCAN_RESULT" 中返回 */
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	private static final int REQUEST_SWEEP = 1;

	private static final int[] CLICK_IDS = { R.id.fragment_me_imageview_head, R.id.fragment_me_textview_username,
			R.id.fragment_me_linear_topic, R.id.fragment_me_linear_pk, R.id.fragment_me_linear_match,
			R.id.fragment_me_linear_fans, R.id.me_layout_my_search, R.id.me_layout_my_sweep,
			R.id.me_layout_my_concern, R.id.me_layout_my_letter, R.id.me_layout_my_notifi,
			R.id.me_layout_my_favorites, R.id.me_layout_my_integral, R.id.me_layout_about_app };

	private ImageView mHeadImg;
	private TextView mUserName, mLike, mTopicNum, mPkNum, mMatchNum, mFansNum, mConcernNum, mLetterNum, mNotifiNum;
	private View mAboutPoint;
	private int mIntegral;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		for (int id : CLICK_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		mHeadImg = (ImageView) view.findViewById(R.id.fragment_me_imageview_head);
		mUserName = (TextView) view.findViewById(R.id.fragment_me_textview_username);
		mLike = (TextView) view.findViewById(R.id.fragment_me_textview_like);
		mTopicNum = (TextView) view.findViewById(R.id.me_tv_topicnum);
		mPkNum = (TextView) view.findViewById(R.id.me_tv_pknum);
		mMatchNum = (TextView) view.findViewById(R.id.me_tv_matchnum);
		mFansNum = (TextView) view.findViewById(R.id.me_tv_fansnum);
		mConcernNum = (TextView) view.findViewById(R.id.me_my_concern_num);
		mLetterNum = (TextView) view.findViewById(R.id.me_my_letter_num);
		mNotifiNum = (TextView) view.findViewById(R.id.me_my_notifi_num);
		mAboutPoint = view.findViewById(R.id.me_about_app_point);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 按登录状态刷新页面：已登录时先显示本地保存的资料和未读数，再向服务端取计数
	 */
	public void refresh() {
		if (mBaseActivity == null) {
			return;
		}
		mAboutPoint.setVisibility(((MainActivity) mBaseActivity).hasNewVersion() ? View.VISIBLE : View.INVISIBLE);
		SharedPreferences user = mBaseActivity.getSharedPreferences(Constants.PREFERENCE_USER_DATA, 0);
		mIntegral = user.getInt("integral", 0);
		if (!mBaseActivity.isStateLogined()) {
			mUserName.setText(R.string.fragment_me_click_login);
			mHeadImg.setImageResource(R.drawable.img_user_header_cache);
			setCounts("0", "0", "0", "0", "0", "0");
			mLetterNum.setText("");
			mNotifiNum.setText("");
			return;
		}
		mUserName.setText(user.getString("nickname", ""));
		mBaseActivity.mBaseFinalBitmap.display(mHeadImg, Constants.URL_DOWNLOAD_IMG + mBaseActivity.getMyHeadUrl(), 180,
				180, BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap);
		String userId = mBaseActivity.getUserId_2();
		mLetterNum.setText(unreadText(unreadLetters(userId)));
		mNotifiNum.setText(unreadText(unreadSystemMsgs(userId)));
		getUserInfo(userId);
	}

	private void setCounts(String like, String topic, String pk, String match, String fans, String concern) {
		mLike.setText(like);
		mTopicNum.setText(topic);
		mPkNum.setText(pk);
		mMatchNum.setText(match);
		mFansNum.setText(fans);
		mConcernNum.setText(concern);
	}

	private void getUserInfo(String userId) {
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getUserInfo", userId), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (!isAdded() || JsonUtils.getJsonObj(t) == null || !mBaseActivity.isStateLogined()) {
					return;
				}
				mUserName.setText(JsonUtils.getStringField(t, "name"));
				mBaseActivity.mBaseFinalBitmap.display(mHeadImg,
						Constants.URL_DOWNLOAD_IMG + JsonUtils.getStringField(t, "headUrl"), 180, 180,
						BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap);
				mIntegral = JsonUtils.getIntField(t, "integral");
				setCounts(JsonUtils.getIntField(t, "fdTotalPraiseCount") + "",
						JsonUtils.getIntField(t, "chatCount") + "", JsonUtils.getIntField(t, "chatPkCount") + "",
						JsonUtils.getIntField(t, "taskCount") + "", JsonUtils.getIntField(t, "beAttertionCount") + "",
						JsonUtils.getIntField(t, "myAttertionCount") + "");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
			}
		});
	}

	private String unreadText(int count) {
		return count > 0 ? count + "" : "";
	}

	/** 私信列表中各会话未读数之和 */
	private int unreadLetters(String userId) {
		SQLiteDatabase db = new PrivateLetterListDataBase(getActivity(), userId).getReadableDatabase();
		Cursor cursor = db.query("my_private_letter_list", new String[] { "unread_num" }, null, null, null, null, null);
		int sum = 0;
		while (cursor.moveToNext()) {
			try {
				sum += Integer.parseInt(cursor.getString(0));
			} catch (NumberFormatException e) {
			}
		}
		cursor.close();
		db.close();
		return sum;
	}

	/** 未读系统通知条数 */
	private int unreadSystemMsgs(String userId) {
		SQLiteDatabase db = new SystemMsgDataBase(getActivity(), userId).getReadableDatabase();
		Cursor cursor = db.query("system_msg", null, "has_read=?", new String[] { "false" }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.me_layout_my_search) {
			Intent intent = new Intent(getActivity(), FansSearchActivity.class);
			intent.putExtra("ac_type", FansSearchActivity.FRAG_ME);
			startActivity(intent);
			return;
		}
		if (id == R.id.me_layout_about_app) {
			startActivity(new Intent(getActivity(), SettingAboutAppActivity.class));
			return;
		}
		if (!mBaseActivity.isStateLogined()) {
			ToastUtils.showToast(getActivity(), getString(R.string.toast_please_login));
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		Intent intent = null;
		switch (id) {
		case R.id.fragment_me_imageview_head:
		case R.id.fragment_me_textview_username:
			intent = new Intent(getActivity(), UserinfoActivity.class);
			break;
		case R.id.fragment_me_linear_topic:
			intent = new Intent(getActivity(), MyTopicActivity.class);
			break;
		case R.id.fragment_me_linear_pk:
			intent = new Intent(getActivity(), MyPKListActivity.class);
			break;
		case R.id.fragment_me_linear_match:
			intent = new Intent(getActivity(), MyShowMatchActivity.class);
			intent.putExtra("name", mUserName.getText().toString());
			break;
		case R.id.fragment_me_linear_fans:
			intent = new Intent(getActivity(), MyFansActivity.class);
			break;
		case R.id.me_layout_my_concern:
			intent = new Intent(getActivity(), AccostFollowActivity.class);
			break;
		case R.id.me_layout_my_letter:
			intent = new Intent(getActivity(), MyPrivateLetterActivity.class);
			break;
		case R.id.me_layout_my_notifi:
			intent = new Intent(getActivity(), SystemMsgListActivity.class);
			break;
		case R.id.me_layout_my_favorites:
			intent = new Intent(getActivity(), KnowledgeCollectActivity.class);
			break;
		case R.id.me_layout_my_integral:
			intent = new Intent(getActivity(), MyIntegralActivity.class);
			intent.putExtra("integral", mIntegral);
			break;
		case R.id.me_layout_my_sweep:
			try {
				startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SWEEP);
			} catch (ActivityNotFoundException e) {
				ToastUtils.showToast(getActivity(), getString(R.string.toast_me_no_scanner));
			}
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SWEEP && resultCode == android.app.Activity.RESULT_OK && data != null) {
			Intent intent = new Intent(getActivity(), MySweepResultActivity.class);
			intent.putExtra("result", data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
	}
}
