package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.teldaza.interlife.activity.BuyGoodsActivity;
import com.teldaza.interlife.activity.BuyVipActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.MyOrderActivity;
import com.teldaza.interlife.activity.PaymentFailedActivity;
import com.teldaza.interlife.activity.PaymentQuestionActivity;
import com.teldaza.interlife.activity.ShowUrlActivity;
import com.teldaza.interlife.activity.VipBuyActivity;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import paymentprovider.PaidForTests;

/**
 * VIP and payments: buy VIP, payment failed, pending payments, my orders, VIP terms page,
 * VIP with gold and the gold shop. The payment provider stand-in answers unpaid unless a test sets it.
 */
public class PaymentsTest extends AppTestBase {

	private static final long DAY = 86400L;

	@After
	public void providerAnswersUnpaidAgain() {
		PaidForTests.setAnswerPaid(false);
	}

	/**
	 * Buying VIP with gold (and the gold shop): gold bought with money covers the package, the buy
	 * is confirmed, and the server's role, end time and balance are stored.
	 */
	@Test
	public void vipPaidFullyWithGoldStoresRoleAndEndTime() {
		register();
		buyGold(1);
		assertEquals(1000, user().getGoldNum());

		BuyVipActivity buy = buyVipScreen();
		assertEquals(View.VISIBLE, buy.findViewById(R.id.vip_hold_lin).getVisibility());
		assertEquals("$0.0", text(buy, R.id.vip_pay_price));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(buy, R.id.buy_vip);
		AlertDialog confirm = latestDialog(before);
		assertEquals(buy.getString(R.string.vip_is_buy).replace("_", "1 month"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitUntil("VIP", () -> user().getVipStatusResult());
		assertEquals("vip", user().getRole());
		assertNear(Utils.getTimestamp() + 30 * DAY, user().getVipEndTime());
		assertEquals(10, user().getGoldNum());
		AlertDialog done = latestDialog(confirm);
		assertEquals(buy.getString(R.string.vip_buy_success), shadowOf(done).getMessage().toString());
	}

	/**
	 * Buying VIP with gold held against part of the price: the rest is paid with money, the server takes
	 * the held gold, and its role and end time are stored.
	 */
	@Test
	public void vipPaidPartlyWithGoldAndRestWithMoneyStoresVip() {
		String uid = register();
		buyGold(0);
		assertEquals(500, user().getGoldNum());

		BuyVipActivity buy = buyVipScreen();
		assertEquals("$4.99", text(buy, R.id.vip_pay_price));
		buyVip(buy);
		assertNear(Utils.getTimestamp() + 30 * DAY, user().getVipEndTime());
		assertEquals(0, user().getGoldNum());
		assertEquals(0, new PaymentDBHelper(buy).getPaymentMsg(uid).size());
	}

	/**
	 * Buying VIP with money left to pay, payment failed and pending payments while unpaid: the provider answers unpaid, so the
	 * order is saved and the failure screen opens; sending it again from there or from the pending
	 * list keeps it saved, and nothing sets VIP.
	 */
	@Test
	public void unpaidMoneyOrderIsSavedForRetryAndGrantsNothing() {
		String uid = register();
		PaymentFailedActivity failed = unpaidVipOrder(0);
		List<PayMent> saved = new PaymentDBHelper(failed).getPaymentMsg(uid);
		assertEquals(1, saved.size());
		String orderId = saved.get(0).getOrderID();
		assertTrue(text(failed, R.id.pay_fail_tx).contains(orderId));
		assertEquals(9.99, saved.get(0).getPrice(), 0.001);
		assertFalse(user().getVipStatusResult());

		buttonOf(failed, "Retry").performClick();
		waitForToast(failed.getString(R.string.order_top_fail));
		assertFalse(failed.isFinishing());
		assertEquals(1, new PaymentDBHelper(failed).getPaymentMsg(uid).size());

		PaymentQuestionActivity pending = launch(PaymentQuestionActivity.class, new Intent());
		ListView list = pending.findViewById(R.id.payment_question_lv);
		waitUntil("the pending order", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals(pending.getString(R.string.orderid_str) + orderId, text(row, R.id.orderid_tv));
		ShadowToast.reset();
		row.findViewById(R.id.commit_btn).performClick();
		waitForToast(pending.getString(R.string.order_top_fail));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new PaymentDBHelper(pending).getPaymentMsg(uid).size());
		assertFalse(user().getVipStatusResult());
	}

	/**
	 * Order status 1: an unpaid order lists with "pay now"; paid through the provider it shows as paid,
	 * VIP is stored and the saved order is removed.
	 */
	@Test
	public void myOrdersPaysAnUnpaidOrder() {
		String uid = register();
		unpaidVipOrder(0);

		MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
		ListView list = orders.findViewById(R.id.my_order_lv);
		waitUntil("the order", () -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals(orders.getString(R.string.orderstatus1), text(row, R.id.order_status));
		assertEquals(orders.getString(R.string.imm_pay), text(row, R.id.status_btn));

		PaidForTests.setAnswerPaid(true);
		row.findViewById(R.id.status_btn).performClick();
		waitForToast(orders.getString(R.string.order_top_success));
		waitUntil("the paid order", () -> text(row(list, 0), R.id.order_status).equals(orders.getString(R.string.orderstatus2)));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.status_btn).getVisibility());
		assertTrue(user().getVipStatusResult());
		assertEquals(0, new PaymentDBHelper(orders).getPaymentMsg(uid).size());
	}

	/**
	 * Payment failed once paid: an order paid at the provider but refused because its held gold was spent
	 * stays saved on the failure screen until the gold is there; then sending it again removes
	 * the saved order and stores the new gold, role and end time.
	 */
	@Test
	public void failureScreenConfirmsPaidOrderOnceGoldSuffices() {
		String uid = register();
		PaymentFailedActivity failed = paidButUnconfirmedOrder();
		List<PayMent> saved = new PaymentDBHelper(failed).getPaymentMsg(uid);
		assertEquals(1, saved.size());
		assertFalse(saved.get(0).getTypeOrderID().isEmpty());
		long endTime = user().getVipEndTime();

		buttonOf(failed, "Retry").performClick();
		waitForToast(failed.getString(R.string.order_top_fail));
		assertEquals(1, new PaymentDBHelper(failed).getPaymentMsg(uid).size());
		assertEquals(endTime, user().getVipEndTime());

		buyGold(1);
		ShadowToast.reset();
		buttonOf(failed, "Retry").performClick();
		waitForToast(failed.getString(R.string.order_top_success));
		assertTrue(failed.isFinishing());
		assertEquals(0, new PaymentDBHelper(failed).getPaymentMsg(uid).size());
		assertEquals(10, user().getGoldNum());
		assertEquals("vip", user().getRole());
		assertEquals(endTime + 90 * DAY, user().getVipEndTime());
	}

	/**
	 * Order status 7: the order paid but not confirmed lists with "resubmit", which confirms it without
	 * paying again, stores the new gold, role and end time and removes the saved order.
	 */
	@Test
	public void myOrdersResubmitsPaidButUnconfirmedOrder() {
		String uid = register();
		paidButUnconfirmedOrder();
		long endTime = user().getVipEndTime();
		buyGold(1);

		MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
		ListView list = orders.findViewById(R.id.my_order_lv);
		waitUntil("the orders", () -> list.getAdapter().getCount() == 4);
		int at = rowWithButton(list);
		assertEquals(orders.getString(R.string.orderstatus7), text(row(list, at), R.id.order_status));
		assertEquals(orders.getString(R.string.repet_submit), text(row(list, at), R.id.status_btn));
		row(list, at).findViewById(R.id.status_btn).performClick();
		waitForToast(orders.getString(R.string.order_top_success));
		waitUntil("the confirmed order", () -> text(row(list, at), R.id.order_status).equals(orders.getString(R.string.orderstatus2)));
		assertEquals(0, new PaymentDBHelper(orders).getPaymentMsg(uid).size());
		assertEquals(endTime + 90 * DAY, user().getVipEndTime());
		assertEquals(10, user().getGoldNum());
	}

	/** Pending payments once paid: the pending list sends the order paid but not confirmed, drops it and stores VIP. */
	@Test
	public void pendingListConfirmsPaidOrderOnceGoldSuffices() {
		String uid = register();
		paidButUnconfirmedOrder();
		long endTime = user().getVipEndTime();
		buyGold(1);

		PaymentQuestionActivity pending = launch(PaymentQuestionActivity.class, new Intent());
		ListView pendingList = pending.findViewById(R.id.payment_question_lv);
		waitUntil("the pending order", () -> pendingList.getAdapter() != null && pendingList.getAdapter().getCount() == 1);
		ShadowToast.reset();
		row(pendingList, 0).findViewById(R.id.commit_btn).performClick();
		waitForToast(pending.getString(R.string.order_top_success));
		assertEquals(0, pendingList.getAdapter().getCount());
		assertEquals(0, new PaymentDBHelper(pending).getPaymentMsg(uid).size());
		assertEquals(endTime + 90 * DAY, user().getVipEndTime());
		assertEquals(10, user().getGoldNum());
	}

	/** The VIP privileges link opens a titled web page on the intro URL. */
	@Test
	public void vipPrivilegesOpenTheIntroPage() {
		register();
		BuyVipActivity buy = buyVipScreen();
		click(buy, R.id.vip_privilege);
		ShowUrlActivity page = next(buy, ShowUrlActivity.class);
		assertEquals(page.getString(R.string.viponly), text(page, R.id.topbar_center_txt));
		WebView web = page.findViewById(R.id.show_url_wv);
		assertEquals("http://www.learning.example/" + MyApplication.getInstance().getLanguage() + "/vip/intro?product=hsk",
				shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Without gold the package is refused and the dialog leads to the gold shop; with the gold
	 * bought there the same package is bought with gold and VIP is stored.
	 */
	@Test
	public void vipWithGoldRefusedWithoutGoldThenBought() {
		register();
		VipBuyActivity vip = launch(VipBuyActivity.class, new Intent());
		ListView list = vip.findViewById(R.id.buy_goods_lv);
		waitUntil("VIP packages", () -> list.getAdapter().getCount() == 3);
		assertEquals("0", text(vip, R.id.setting_hsbi_value));

		AlertDialog refused = latestDialog(buyPackageWithGold(list, null));
		assertEquals("Not enough gold", shadowOf(refused).getMessage().toString());
		assertFalse(user().getVipStatusResult());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BuyGoodsActivity shop = next(vip, BuyGoodsActivity.class);
		PaidForTests.setAnswerPaid(true);
		buyGoldIn(shop, 1);
		PaidForTests.setAnswerPaid(false);
		assertEquals(1000, user().getGoldNum());

		buyPackageWithGold(list, refused);
		waitUntil("VIP", () -> user().getVipStatusResult());
		assertEquals("vip", user().getRole());
		assertNear(Utils.getTimestamp() + 30 * DAY, user().getVipEndTime());
		waitUntil("the new balance", () -> "10".equals(text(vip, R.id.setting_hsbi_value)));
	}

	// ------------------------------------------------------------------------------ steps

	/** Registers a new account through the register screen; returns its uid. */
	private static String register() {
		registerAccount("pay");
		waitUntil("the registered user", () -> user().getUid() != null);
		return user().getUid();
	}

	/** Buys VIP package index with money while the provider answers unpaid; returns the failure screen. */
	private static PaymentFailedActivity unpaidVipOrder(int index) {
		BuyVipActivity buy = buyVipScreen();
		row(buy.findViewById(R.id.vip_buy_lv), index).findViewById(R.id.vip_lin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(buy, R.id.buy_vip);
		shadowOf(latestDialog(before)).clickOnItem(0);
		return next(buy, PaymentFailedActivity.class);
	}

	/**
	 * An order paid at the provider that the server could not confirm: 1000 gold is held by an
	 * unpaid order for the 3-month package, then spent on the 1-month package with gold, and then
	 * the first order is paid from my orders.
	 */
	private static PaymentFailedActivity paidButUnconfirmedOrder() {
		buyGold(1);
		unpaidVipOrder(1);

		VipBuyActivity vip = launch(VipBuyActivity.class, new Intent());
		ListView vipList = vip.findViewById(R.id.buy_goods_lv);
		waitUntil("VIP packages", () -> vipList.getAdapter().getCount() == 3);
		buyPackageWithGold(vipList, null);
		waitUntil("VIP", () -> user().getVipStatusResult());
		assertEquals(10, user().getGoldNum());

		MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
		ListView list = orders.findViewById(R.id.my_order_lv);
		waitUntil("the orders", () -> list.getAdapter().getCount() == 3);
		int at = rowWithButton(list);
		PaidForTests.setAnswerPaid(true);
		try {
			row(list, at).findViewById(R.id.status_btn).performClick();
			PaymentFailedActivity failed = next(orders, PaymentFailedActivity.class);
			ShadowToast.reset();
			return failed;
		} finally {
			PaidForTests.setAnswerPaid(false);
		}
	}

	/** Picks the first package on the VIP-with-gold screen and confirms; returns the confirm dialog. */
	private static AlertDialog buyPackageWithGold(ListView list, AlertDialog previous) {
		AlertDialog before = previous != null ? previous : ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).performItemClick(0);
		AlertDialog confirm = latestDialog(before);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return confirm;
	}

	// ------------------------------------------------------------------------------ looking

	private static void waitForToast(String text) {
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown row at position, laid out (scrolled to when off screen). */
	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		return row;
	}

	/** The position of the one row whose action button shows. */
	private static int rowWithButton(ListView list) {
		int found = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).findViewById(R.id.status_btn).getVisibility() == View.VISIBLE) {
				assertEquals(-1, found);
				found = i;
			}
		}
		assertTrue(found >= 0);
		return found;
	}

	private static void assertNear(long expected, long actual) {
		assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 120);
	}
}
