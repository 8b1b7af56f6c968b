/*
 * Checks the points screen, exchanging goods for points, the address list on the exchange screen
 * and the exchange records, starting from u1's 320 points. The helpers chain: points opens the
 * points list from the me tab and waits for it to fill, goods clicks a named product and returns
 * its exchange screen, and integral reads u1's points back from the server store. The tests check
 * that a successful exchange lowers the points, that address adds, edits and deletes reach the
 * store, and that a refusal leaves both the points and the orders table untouched.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.me.EditorAddressActivity;
import com.lanlelio.sanfu.activity.me.ExchangeRecordsActivity;
import com.lanlelio.sanfu.activity.me.IntegralExchangeActivity;
import com.lanlelio.sanfu.activity.me.MyIntegralActivity;

import java.util.Map;

import org.junit.Test;

/** Points, goods exchange, addresses and exchange records. */
public class PointsTest extends MeTest {

	private MyIntegralActivity points(MainActivity main) {
		main.findViewById(R.id.me_layout_my_integral).performClick();
		MyIntegralActivity p = open(main, MyIntegralActivity.class);
		// The wait uses the first product row, so a caller of goods always scans a filled list.
		waitFor(() -> row(p, R.id.my_integral_dropDownListView, "运动水壶") != null);
		return p;
	}

	private IntegralExchangeActivity goods(MyIntegralActivity p, String name) {
		ListView lv = (ListView) p.findViewById(R.id.my_integral_dropDownListView);
		// Each row's view is built fresh from the adapter, and every row whose view contains the
		// name is clicked, so the name should match exactly one product.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (has(lv.getAdapter().getView(i, null, lv), name)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		IntegralExchangeActivity x = open(p, IntegralExchangeActivity.class);
		assertEquals(name, text(x, R.id.exchange_product_name));
		return x;
	}

	private int integral() {
		// The store keeps points as a boxed Integer. A missing field would fail when unboxed.
		return (Integer) user("u1").get("integral");
	}

	@Test
	public void exchangeLowersPointsAndShowsInRecords() {
		MainActivity main = meTab();
		waitFor(() -> text(main, R.id.me_tv_topicnum).equals("3"));
		MyIntegralActivity p = points(main);
		assertEquals("我的积分：320", text(p, R.id.my_integral_tv));
		IntegralExchangeActivity x = goods(p, "运动水壶");
		// The fixture address must be listed before the exchange button is tapped, because the
		// exchange is sent to a listed address.
		waitFor(() -> row(x, R.id.exchange_list_noscroll, "体育西路1号") != null);
		tap(x, R.id.exchange_want_btn);
		waitFor(() -> "兑换成功".equals(toast()));
		// 320 - 220 = 100, so this product costs 100 points.
		assertEquals(220, integral());
		// A successful exchange opens the records screen by itself; no click is made here.
		ExchangeRecordsActivity records = open(x, ExchangeRecordsActivity.class);
		waitFor(() -> row(records, R.id.exchange_records_dropDownListView, "运动水壶") != null);
		assertTrue(has(row(records, R.id.exchange_records_dropDownListView, "运动水壶"), "体育西路1号"));
		x.finish();
		// Returning to the points screen must refresh its label to the lowered total.
		returnTo(p, x);
		assertEquals("我的积分：220", text(p, R.id.my_integral_tv));
	}

	@Test
	public void addressesAreCheckedSavedEditedAndDeleted() {
		MainActivity main = meTab();
		IntegralExchangeActivity x = goods(points(main), "速干毛巾");
		waitFor(() -> row(x, R.id.exchange_list_noscroll, "体育西路1号") != null);
		tap(x, R.id.exchange_product_add_address);
		EditorAddressActivity add = open(x, EditorAddressActivity.class);
		// Each case breaks one field (empty name, empty address, a seven-digit phone) and gives
		// the toast expected for it. All three fields are retyped each round, so only one fault is
		// present at a time.
		String[][] cases = { { "", "天河路2号", "13800000001", "请输入联系人姓名" }, { "小芳", "", "13800000001", "请输入详细地址" },
				{ "小芳", "天河路2号", "1380000", "请输入正确的手机号" } };
		for (String[] c : cases) {
			type(add, R.id.editor_edit_your_name, c[0]);
			type(add, R.id.editor_edit_detail_address, c[1]);
			type(add, R.id.editor_edit_phone, c[2]);
			tap(add, R.id.btn_titlebar_right);
			assertEquals(c[3], toast());
		}
		// After the loop the name and address still hold valid values, so only the phone needs a
		// valid number.
		type(add, R.id.editor_edit_phone, "13900000001");
		// The lady option is what stores sex as f in the saved row.
		tap(add, R.id.editor_check_lady_layout);
		tap(add, R.id.btn_titlebar_right);
		returnTo(x, add);
		waitFor(() -> row(x, R.id.exchange_list_noscroll, "天河路2号") != null);
		// The same map is read again after the edit, so the edit must change this row in place.
		Map<String, Object> saved = server.store.find("addresses", "address", "天河路2号");
		assertEquals("u1|小芳|f|13900000001", saved.get("userId") + "|" + saved.get("consignee") + "|" + saved.get("sex")
				+ "|" + saved.get("tel"));

		row(x, R.id.exchange_list_noscroll, "天河路2号").findViewById(R.id.address_editor_img).performClick();
		EditorAddressActivity edit = open(x, EditorAddressActivity.class);
		assertEquals("小芳", text(edit, R.id.editor_edit_your_name));
		type(edit, R.id.editor_edit_detail_address, "天河路3号");
		tap(edit, R.id.btn_titlebar_right);
		returnTo(x, edit);
		waitFor(() -> row(x, R.id.exchange_list_noscroll, "天河路3号") != null);
		assertEquals("天河路3号", saved.get("address"));

		// the first of the two deleted: the exchange goes to the one left
		row(x, R.id.exchange_list_noscroll, "体育西路1号").findViewById(R.id.address_editor_img).performClick();
		EditorAddressActivity del = open(x, EditorAddressActivity.class);
		tap(del, R.id.editor_remove_address);
		returnTo(x, del);
		waitFor(() -> row(x, R.id.exchange_list_noscroll, "体育西路1号") == null);
		// The stored address is longer than the listed text; the lookup uses the full stored
		// value.
		assertNull(server.store.find("addresses", "address", "广州市天河区体育西路1号"));
		assertNotNull(row(x, R.id.exchange_list_noscroll, "天河路3号"));
		tap(x, R.id.exchange_want_btn);
		waitFor(() -> "兑换成功".equals(toast()));
		// The order table holds a single order, and it carries the remaining address.
		assertEquals("天河路3号", server.store.table("orders").get(0).get("address"));
	}

	@Test
	public void tooFewPointsOrNoAddressIsRefused() {
		MainActivity main = meTab();
		MyIntegralActivity p = points(main);
		IntegralExchangeActivity ball = goods(p, "比赛用篮球");
		waitFor(() -> row(ball, R.id.exchange_list_noscroll, "体育西路1号") != null);
		// This product costs more than 320 points, so the exchange is refused: the points stay the
		// same and no order is written.
		tap(ball, R.id.exchange_want_btn);
		waitFor(() -> "积分不足".equals(toast()));
		assertEquals(320, integral());
		assertTrue(server.store.table("orders").isEmpty());

		server.store.table("addresses").clear();
		// The addresses were cleared before this screen opened, so its list stays empty. There is
		// no row to wait on, hence the fixed settle.
		IntegralExchangeActivity towel = goods(p, "速干毛巾");
		settle(500);
		tap(towel, R.id.exchange_want_btn);
		assertEquals("请添加收货地址", toast());
		assertEquals(320, integral());
	}
}
