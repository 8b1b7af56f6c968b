/*
 * Helpers shared by the ranking tests: opening the ranking tab, finding one match type's page
 * among nested fragments, and flattening list rows into text so that whole lists can be compared
 * as strings. page and rows only read what the screens already hold; the waiting is done by
 * AppTest's waitFor.
 */
package com.lanlelio.sanfu.ranking;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.fragment.ranking.RankingFragmentOne;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the ranking and fan club tests. */
public abstract class RankingAppTest extends AppTest {

	/**
	 * Settling after the tap gives the ranking fragment time to attach before page() searches for
	 * it.
	 */
	protected MainActivity openRankingTab() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_RankingList).performClick();
		settle(300);
		return main;
	}

	/** The ranking page of a match type, once its view is there. */
	protected RankingFragmentOne page(MainActivity main, String typeId) {
		// A one-element array stands in for a local that the lambda can assign; each poll walks
		// the ranking tab's child fragments again until one with this typeId has its view created.
		RankingFragmentOne[] found = new RankingFragmentOne[1];
		waitFor(() -> {
			Fragment tab = main.getSupportFragmentManager().findFragmentByTag("ranking");
			for (Fragment f : tab.getChildFragmentManager().getFragments()) {
				if (f instanceof RankingFragmentOne && typeId.equals(f.getArguments().getString("typeId"))
						&& f.getView() != null) {
					found[0] = (RankingFragmentOne) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** What each row of the list shows: its texts joined by "|". */
	protected static List<String> rows(ListView list) {
		// Unwrapping the HeaderViewListAdapter leaves header and footer views out of the rows; a
		// list with no adapter gives an empty list.
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		// For example, a row holding the texts "1" and " 8 " becomes "1|8".
		for (int i = 0; a != null && i < a.getCount(); i++) {
			StringBuilder b = new StringBuilder();
			texts(a.getView(i, null, list), b);
			rows.add(b.toString());
		}
		return rows;
	}

	/**
	 * Walks the tree depth first and keeps visible TextViews with non-blank trimmed text; only
	 * each view's own visibility is checked, not its parents'.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty()) {
				b.append(b.length() > 0 ? "|" : "").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/**
	 * String.valueOf turns "no toast yet" into the text "null", so equals calls inside waits never
	 * throw.
	 */
	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
