/*
 * Helpers for knowledge tests: they open the knowledge tab, choose a type, tap the row carrying a
 * title and start the content page from the recorded intent. Rows are matched by walking visible
 * TextViews for a substring. listShows builds rows through the adapter, whether on screen or not,
 * while tapRow needs a laid-out child. shareSheet and collect drive the page's share sheet and
 * hand its result back to the page.
 */
package com.lanlelio.sanfu.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.dialog.ShareActivityDialog;

/** Ways through the knowledge screens that several tests take. */
public abstract class KnowledgeScreens extends AppTest {

	/** The list of the knowledge tab's type shown now. */
	protected static ListView list(MainActivity main) {
		// The frame holds one child per type; the first visible child's dropDownListView is
		// returned, or null when none is visible.
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_KnowledgeContent);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ListView) frame.getChildAt(i).findViewById(R.id.dropDownListView);
			}
		}
		return null;
	}

	/** Whether a row of the list (drawn by its adapter, on screen or not) shows the text. */
	protected static boolean listShows(ListView l, String text) {
		// The adapter is checked on every pass, so a list without one counts as not showing; rows
		// are built fresh, header rows included.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (row != null && rowShows(row, text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the list's row on screen that shows the text, as a finger would. */
	protected static void tapRow(ListView l, String text) {
		// Only the children currently laid out are searched; when none matches, the search fails
		// with an AssertionError.
		for (int i = 0; i < l.getChildCount(); i++) {
			View row = l.getChildAt(i);
			if (rowShows(row, text)) {
				// Clicks the adapter position of the row, so any header rows are counted as they
				// would be for a real tap.
				l.performItemClick(row, l.getPositionForView(row), 0);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Depth-first search: a visible TextView matches when its text contains the string, and a
	 * visible group matches when any child does. A hidden view hides its whole subtree.
	 */
	private static boolean rowShows(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			return ((TextView) v).getText().toString().contains(text);
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (rowShows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the knowledge tab, the list of the given type button and the row with the title. */
	protected KnowledgeContentActivity open(int typeButton, String title) {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Knowledge).performClick();
		settle(100);
		main.findViewById(typeButton).performClick();
		waitFor(() -> listShows(list(main), title));
		// the main screen's other loads end first: their answers close whatever loading dialog shows
		finishRequests();
		tapRow(list(main), title);
		return start(KnowledgeContentActivity.class, nextIntent(main));
	}

	/** Opens the page's share sheet from its title bar (after isMyFavorites answers). */
	protected ShareActivityDialog shareSheet(KnowledgeContentActivity a) {
		// Each get consumes one recorded start, so after the loop the next start recorded is the
		// sheet's.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
			// drops the pages started before
		}
		a.findViewById(R.id.imgbtn_titlebar_right).performClick();
		// The sheet is started only after the page's favourite check answers, so the test polls
		// with peek before consuming it.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return start(ShareActivityDialog.class, shadowOf(a).getNextStartedActivityForResult().intent);
	}

	/** Taps collect on the page's share sheet; its result goes back to the page. */
	protected ShareActivityDialog collect(KnowledgeContentActivity a) {
		ShareActivityDialog d = shareSheet(a);
		d.findViewById(R.id.layout_Collect).performClick();
		// Passes the sheet's result code and data to the page through its shadow, because the
		// sheet runs as a separately started activity.
		shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		return d;
	}
}
