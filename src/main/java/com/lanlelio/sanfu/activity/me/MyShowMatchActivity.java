/*
 * Hosts a MeMatchContentFragment that lists the user's matches, with two buttons switching it
 * between rematch and final. onCreate stores the intent's "name" in the static field before
 * calling initView, because initView copies name and the user id into the fragment's arguments.
 * Each button highlights itself, dims the other, and calls fragment.switchShowMatch with "rematch"
 * or "final".
 */
package com.lanlelio.sanfu.activity.me;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.fragment.me.MeMatchContentFragment;

public class MyShowMatchActivity extends BaseActivity implements View.OnClickListener {
	public final static String TAG = "MyShowMatchActivity";
	private ImageView iv_btn_back;
	/**
	 * 重赛和决赛
	 */
	private Button btnRemach, btnFinal;


	public void initView() {
		iv_btn_back = (ImageView) findViewById(R.id.fragment_me_my_favorites_iv_back);

		conView = findViewById(R.id.me_show_match_context);
		// Hides layout_index_match inside the content view.
		conView.findViewById(R.id.layout_index_match).setVisibility(View.GONE);
		btnRemach = (Button) conView.findViewById(R.id.btn_Rematch);

		btnFinal = (Button) conView.findViewById(R.id.btn_Finals);
		mFragManager = getSupportFragmentManager();

		fragment = new MeMatchContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("userId", getUserId_2());
		fragment.setArguments(bundle);
		// The fragment is added in every onCreate, and commit is applied asynchronously rather
		// than at this line.
		mFragManager.beginTransaction().add(R.id.layout_MatchContent, fragment, "fragment").commit();

		btnRemach.setOnClickListener(this);
		btnFinal.setOnClickListener(this);
		iv_btn_back.setOnClickListener(this);
	}

	/**
	 * Static, so one value is shared by all instances and each onCreate overwrites it.
	 */
	public static String name;
	private View conView;
	private MeMatchContentFragment fragment;
	private FragmentManager mFragManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_show_match);
		name = getIntent().getStringExtra("name");

		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_me_my_favorites_iv_back:
			finish();
			break;
		// Selected button: black background and red text; the other gets the reply-item background
		// and white text.
		case R.id.btn_Rematch:
			btnRemach.setBackgroundColor(getResources().getColor(R.color.app_backgound_style_black));
			btnRemach.setTextColor(getResources().getColor(R.color.app_color_style_red));
			btnFinal.setBackgroundColor(getResources().getColor(R.color.app_backgound_reply_item));
			btnFinal.setTextColor(getResources().getColor(android.R.color.white));
			fragment.switchShowMatch(false, "rematch",0 ,false,false);
			break;
		case R.id.btn_Finals:
			btnFinal.setBackgroundColor(getResources().getColor(R.color.app_backgound_style_black));
			btnFinal.setTextColor(getResources().getColor(R.color.app_color_style_red));
			btnRemach.setBackgroundColor(getResources().getColor(R.color.app_backgound_reply_item));
			btnRemach.setTextColor(getResources().getColor(android.R.color.white));
			fragment.switchShowMatch(false, "final",0 ,false,false);
			break;
		default:
			break;
		}
	}
}
