/*
 * Shared lookups for the square tests, built on AppTest's server and helpers.
 */
package com.lanlelio.sanfu.square;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;

import java.util.Map;

import org.robolectric.shadows.ShadowToast;

/** Helpers of the square tests: the square tab's pages and their rows. */
abstract class SquareBase extends AppTest {

	/** The list of the square tab's page for a match type, once that page exists. */
	protected static ListView page(MainActivity main, String typeId) {
		// The square fragment is found by its tag and its child pages are scanned; a page counts
		// only once it has a view, so callers poll with waitFor until a non-null list comes back.
		Fragment square = main.getSupportFragmentManager().findFragmentByTag("accost");
		for (Fragment f : square.getChildFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && typeId.equals(f.getArguments().getString("typeId"))) {
				return (ListView) f.getView().findViewById(R.id.accost_one_dropDownListView);
			}
		}
		return null;
	}

	/** The intent as another activity gets it on a device: through a parcel, so extras are copies. */
	protected static Intent delivered(Intent i) {
		// Rewinding to position 0 is needed before reading back what was written; the parcel is
		// recycled once the copy is made.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Map<String, Object> chat(String id) {
		return server.store.find("chats", "id", id);
	}
}
