/*
 * Reply bar with an emoji panel. After inflation it finds the input, the panel and two pagers,
 * fills each pager with grids of emojis from FaceConversionUtil, and wires up the face button,
 * tabs and input touch. Small emojis go into the input as image spans, and the last cell of each
 * small page deletes backwards. Big emojis are only passed to the listener with type 1. Opening
 * the panel hides the keyboard, and touching the input hides the panel. The layout must contain
 * every looked-up child id, because they are used without null checks.
 */
package com.lanlelio.sanfu.utils.faceutil;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带表情面板的回复栏(layout_reply). 表情按钮切换面板; 面板有两页签:
 * 小表情(类型0)插入输入框, 末格删除; 大表情(类型1)交给监听器单独发送.
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {

	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji, int emojiType);

		void onCorpusDeleted();
	}

	/** 每页小表情数(另加一格删除)与大表情数 */
	private static final int SMALL_PAGE_SIZE = 20;
	private static final int BIG_PAGE_SIZE = 8;

	/**
	 * Optional; every call on it is null-checked.
	 */
	private OnCorpusSelectedListener mListener;
	private EditText et_sendmessage;
	/**
	 * The emoji panel that the face button shows and hides.
	 */
	private View view;
	private View vp_small, vp_big, tab_small, tab_big;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		et_sendmessage = (EditText) findViewById(R.id.cedit_Reply);
		view = findViewById(R.id.ll_face_choose);
		// The pagers are built before the tabs are selected, because selectTab needs vp_small and
		// vp_big to be non-null.
		vp_small = initPager(R.id.vp_e_contains, false);
		vp_big = initPager(R.id.vp_b_contains, true);
		tab_small = findViewById(R.id.iv_base_image_e);
		tab_big = findViewById(R.id.iv_base_image_b);
		findViewById(R.id.imgbtn_Face).setOnClickListener(this);
		tab_small.setOnClickListener(this);
		tab_big.setOnClickListener(this);
		// The bar opens on the small-emoji tab.
		selectTab(false);
		et_sendmessage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideFaceView();
				}
				// Returning false lets the EditText still handle the touch, so it places the
				// cursor and shows the keyboard.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgbtn_Face) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} else {
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
				view.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.iv_base_image_e) {
			selectTab(false);
		} else if (id == R.id.iv_base_image_b) {
			selectTab(true);
		}
	}

	/**
	 * 隐藏表情面板
	 * 
	 * @return 面板原先是否显示
	 */
	public boolean hideFaceView() {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private void selectTab(boolean big) {
		vp_small.setVisibility(big ? View.GONE : View.VISIBLE);
		vp_big.setVisibility(big ? View.VISIBLE : View.GONE);
		tab_small.setBackgroundColor(big ? Color.TRANSPARENT : Color.LTGRAY);
		tab_big.setBackgroundColor(big ? Color.LTGRAY : Color.TRANSPARENT);
	}

	/** 表情分页, 每页一个GridView */
	private View initPager(int pagerId, final boolean big) {
		ViewPager pager = (ViewPager) findViewById(pagerId);
		List<ChatEmoji> emojis = FaceConversionUtil.getInstace().getEmojis(getContext());
		int pageSize = big ? BIG_PAGE_SIZE : SMALL_PAGE_SIZE;
		final List<View> pages = new ArrayList<View>();
		// Splits the list into pages. For example, 45 emojis with page size 20 give pages of 20,
		// 20 and 5, and each small page then gets a trailing null delete cell. With no emojis the
		// pager has no pages.
		for (int i = 0; i < emojis.size(); i += pageSize) {
			// Copied into a new list so adding the delete cell does not change the shared emoji
			// list.
			final List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(i, Math.min(i + pageSize, emojis.size())));
			if (!big) {
				page.add(null); // 删除
			}
			GridView grid = new GridView(getContext());
			grid.setNumColumns(big ? 4 : 7);
			grid.setAdapter(new FaceAdapter(page, big));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Each grid's listener captures its own page, so a position maps to that
					// page's emoji, or to null for the delete cell.
					onFaceClick(page.get(position), big);
				}
			});
			pages.add(grid);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View v, Object object) {
				// Each page is itself the key object, so comparing identity is enough.
				return v == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return pager;
	}

	private void onFaceClick(ChatEmoji emoji, boolean big) {
		if (big) {
			if (mListener != null) {
				mListener.onCorpusSelected(emoji, 1);
			}
			return;
		}
		Editable text = et_sendmessage.getText();
		// getSelectionStart returns -1 when there is no selection, so it is clamped to 0.
		int selection = Math.max(et_sendmessage.getSelectionStart(), 0);
		if (emoji == null) {
			// 删除光标前的一个表情代码或一个字
			if (selection > 0) {
				int start = selection - 1;
				// If the character before the cursor ends a code, the whole code is removed. For
				// example, in "hi[smile]" with the cursor at 9, ']' is at 8 and '[' is at 2, so
				// 2..9 is deleted, leaving "hi".
				if (text.charAt(start) == ']') {
					int open = text.toString().lastIndexOf('[', start);
					// A ']' between the found '[' and the cursor means that '[' belongs to an
					// earlier code, so only the one character is deleted.
					if (open >= 0 && text.toString().lastIndexOf(']', start - 1) < open) {
						start = open;
					}
				}
				text.delete(start, selection);
			}
			// The listener is told of a delete even when the cursor was at the start and nothing
			// was removed.
			if (mListener != null) {
				mListener.onCorpusDeleted();
			}
			return;
		}
		text.insert(selection, FaceConversionUtil.getInstace().addFace(getContext(), emoji));
		if (mListener != null) {
			mListener.onCorpusSelected(emoji, 0);
		}
	}

	private class FaceAdapter extends BaseAdapter {
		private final List<ChatEmoji> data;
		private final boolean big;

		FaceAdapter(List<ChatEmoji> data, boolean big) {
			this.data = data;
			this.big = big;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated cells are reused; the image and label are set on every call so recycled
			// cells show the right emoji.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(big ? R.layout.item_face_big : R.layout.item_face,
						parent, false);
			}
			ChatEmoji emoji = data.get(position);
			ImageView iv = (ImageView) convertView.findViewById(big ? R.id.item_iv_face_big : R.id.item_iv_face);
			// Null is the delete cell. Big pages never hold null, so emoji is always set when the
			// name label below is filled.
			iv.setImageResource(emoji == null ? R.drawable.emoji_delete : emoji.getId());
			if (big) {
				((TextView) convertView.findViewById(R.id.item_tv_face_big)).setText(emoji.getCharacter());
			}
			return convertView;
		}
	}
}
