/*
 * Shows the topic list of one fan club in a pull-to-refresh list, taking the club id and name from
 * intent extras, and opens a topic's detail screen or the topic-release screen. getData posts a
 * paged request keyed by an anchor topic id and a pull type. It parses the "list" array into beans
 * and merges them into the shared personBean list that the adapter displays. Pull-down and a
 * returning release result use the head topic as anchor and prepend, while the bottom footer uses
 * the tail topic and appends. Only the first load shows a blocking dialog, and
 * recoverDropDownListView resets the list's header and footer after every response.
 */
package com.lanlelio.sanfu.activity.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.ranking.PersonalFunClubAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PersonFunClubBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: PersonalFunClubActivity 
* @Description: 个人后援会
*
 */
public class PersonalFunClubActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView iv_back;
	TextView tv_release_talk;
	DropDownListView downListView;
	TextView tv_title;
	PersonalFunClubAdapter adapter;

	String fdId = "";
	String fdName = "";
	/**
	 * Backing list for the adapter, changed in place and never replaced, so the adapter built in
	 * initView sees every merge; its first element anchors refreshes and its last anchors
	 * load-more.
	 */
	List<PersonFunClubBean> personBean = new ArrayList<PersonFunClubBean>();

	public static final String TAG = "PersonalFunClubActivity";

	/**
	 * The list refreshes in onActivityResult only when a result arrives with RESULT_CODE for this
	 * REQUEST_CODE.
	 */
	public static int REQUEST_CODE = 10001;
	public static int RESULT_CODE = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ranking_list_personal_funclub);

		initView();
		// Initial load uses anchor "0" since no topic exists yet; both flags false make getData
		// show the loading dialog.
		getData("0", "N", false, false);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.personal_funclub_iv_back);
		tv_release_talk = (TextView) findViewById(R.id.personal_funclub_release_talk);
		tv_title = (TextView) findViewById(R.id.personal_funclub_title);
		downListView = (DropDownListView) findViewById(R.id.personal_funclub_dropdownlv);

		// fdId is part of every request URL, so it must be read here before onCreate calls
		// getData.
		fdId = getIntent().getStringExtra("fdId");
		fdName = getIntent().getStringExtra("fdName");

		tv_title.setText(fdName);

		downListView.setOnDropDownListener(new TopicListDropDownListener());
		downListView.setOnBottomListener(new TopicListBottomListener());

		iv_back.setOnClickListener(this);
		tv_release_talk.setOnClickListener(this);

		adapter = new PersonalFunClubAdapter(this, personBean);
		downListView.setAdapter(adapter);
		downListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(PersonalFunClubActivity.this,
						FunClubTopicDetailActivity.class);
				intent.putExtra("fdName", fdName);
				// The click position is one ahead of the data index: position 1 opens
				// personBean.get(0).
				intent.putExtra("topicId", personBean.get(pos - 1).getId());
				startActivity(intent);

			}
		});
	}

	/**
	 * 
	 * @param topicId
	 * @param pullType
	 *            - N :下拉刷新 ， O:上拉加载更多
	 * @param isDropDown
	 * @param isBottom
	 */
	public void getData(String topicId, final String pullType,
			final boolean isDropDown, final boolean isBottom) {
		// Only a load not triggered by a list gesture shows the modal dialog; gesture loads rely
		// on the list's own indicators.
		if (!isDropDown && !isBottom) {
			showLoadingDialog("请稍候");
		}
		String url = UrlUtils.buildPostUrl("getBackingChat", fdId, topicId,
				pullType);
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// Resetting both indicators first takes the list out of its loading state on every
				// success path, error statuses included.
				recoverDropDownListView();
				if (!isDropDown && !isBottom) {
					dismissLoadingDialog();
				}

				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils
							.showToast(
									PersonalFunClubActivity.this,
									getString(R.string.toast_services_connect_fail));
				} else if (JsonUtils.hasStatusAndIsZero(t)) {
					List<PersonFunClubBean> personNewBean = new ArrayList<PersonFunClubBean>();
					// getString throws if any of the nine fields is missing; the catch only logs,
					// so items parsed before the bad one are still merged.
					try {
						JSONArray jsonArray = new JSONObject(t)
								.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							PersonFunClubBean bean = new PersonFunClubBean();
							JSONObject json = (JSONObject) jsonArray.get(i);
							bean.setId(json.getString("id"));
							bean.setTitle(json.getString("title"));
							bean.setUserName(json.getString("userName"));
							bean.setUserHead(json.getString("userHead"));
							bean.setCredit(json.getString("credit"));
							bean.setViewCount(json.getString("viewCount"));
							bean.setUserId(json.getString("userId"));
							bean.setReplyNum(json.getString("replyNum"));
							bean.setCreateTime(json.getString("createTime"));

							personNewBean.add(bean);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (personNewBean == null) {
						ToastUtils
								.showToast(
										PersonalFunClubActivity.this,
										getString(R.string.toast_json_exception));
					} else {
						// "O" appends after the tail; any other type prepends the whole batch,
						// e.g. [5,4] plus fetched [7,6] gives [7,6,5,4].
						if ("O".equals(pullType)) {
							personBean.addAll(personNewBean);

						} else {
							personBean.addAll(0, personNewBean);
						}

						// With nothing to show after the merge, the load-more footer is removed
						// and the empty-club toast shown.
						if (personBean.isEmpty()) {
							ToastUtils.showToast(PersonalFunClubActivity.this,
									"该后援会没有话题");
							removeDropDownListViewOnBottom(); // 移除底部上拉加载更多
							if (!isDropDown && !isBottom)
								dismissLoadingDialog();
						}
						updateList();
					}
				} else {
					// Status -1 means nothing new in the requested direction: the toast depends on
					// the gesture, and for load-more the footer is removed so no further pages are
					// asked for; on the initial load it shows nothing.
					if (JsonUtils.getStatus(t) == -1) {
						if (isDropDown) {
							ToastUtils
									.showToast(
											PersonalFunClubActivity.this,
											getString(R.string.drop_down_list_header_already_new));
						}

						if (isBottom) {
							ToastUtils
									.showToast(
											PersonalFunClubActivity.this,
											getString(R.string.drop_down_list_footer_no_more_text));
							removeDropDownListViewOnBottom();
						}
					} else {
						ToastUtils
								.showToast(PersonalFunClubActivity.this, JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// String.valueOf turns a null message into the text "null" before logging.
				Log.d(TAG, String.valueOf(t.getMessage()));
				recoverDropDownListView();
				if (!isDropDown && !isBottom) {
					dismissLoadingDialog();
				}
				// The failure toast appears only when AppUtils.isConnectedIfNotToToast returns
				// true.
				if (AppUtils.isConnectedIfNotToToast(PersonalFunClubActivity.this)) {
					ToastUtils.showToast(PersonalFunClubActivity.this,
							getString(R.string.toast_get_reply_fail));
				}
			}
		});
	}

	private void updateList() {

		// initView always creates the adapter, so normally only notifyDataSetChanged runs here.
		if (adapter == null) {
			adapter = new PersonalFunClubAdapter(PersonalFunClubActivity.this,
					personBean);
			downListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		recoverDropDownListView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_funclub_iv_back:
			finish();
			break;

		case R.id.personal_funclub_release_talk:
			if (isStateLogined()) {
				Intent intent = new Intent(PersonalFunClubActivity.this,
						ReleaseTopicActivity.class);
				intent.putExtra("fdId", fdId);
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				ToastUtils.showToast(PersonalFunClubActivity.this, "未登录");
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// After a release, refresh from the head topic (or "0" if empty) as a drop-down, so no
		// modal dialog shows and the new batch is prepended.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			if(personBean.size() == 0) {
				getData("0", "N", true, false);
			} else {
				getData(personBean.get(0).getId(), "N", true, false);
			}
		}
	}

	class TopicListDropDownListener implements
			DropDownListView.OnDropDownListener {
		@Override
		public void onDropDown() {
			if (personBean.size() == 0) {
				getData("0", "N", true, false);
			} else {
				getData(personBean.get(0).getId(), "N", true, false);
			}
		}
	}

	class TopicListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With an empty list, load-more falls back to the initial "0"/"N" request but keeps
			// the bottom flag; otherwise it pages older topics from the last id.
			if (personBean.size() == 0) {
				getData("0", "N", false, true);
			} else {
				getData(personBean.get(personBean.size() - 1).getId(), "O",
						false, true);
			}
		}
	}

	private void recoverDropDownListView() {
		downListView.onDropDownComplete();
		downListView.onBottomComplete();
	}

	/**
	 * Disables further bottom loading; used on an empty list and when the server reports no more
	 * topics.
	 */
	private void removeDropDownListViewOnBottom() {
		downListView.setHasMore(false);
		downListView.setOnBottomStyle(false); // 移除底部上拉加载更多
	}
}
