/*
 * Tests the coin screens reached from the Me tab. It covers the balance, the rules page,
 * exchanging goods with a quantity stepper, the exchange records, and binding and unbinding a bank
 * card whose bank is filled in from the number. It also covers an exchange the backend cannot
 * complete. coins builds the home screen with an ActivityController instead of start, so the first
 * test can pause and resume it and see the balance reload. Every test logs in as the same seeded
 * teacher, and its starting balance of 120 is the figure the assertions count down from.
 */
package com.telnorix.risk.activity.aqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CoinTest extends AppTestCase {

    /** The coin screen as the Me tab opens it, with the seeded teacher's balance. */
    private static ActivityController<AnQCoinMainActivity> coins() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_me);
        // Waiting for the Me tab to show a score of 120 makes sure the user data has loaded before
        // the coin screen is opened from it.
        waitFor(() -> "120".equals(text(main, R.id.me_text_score)));
        // setup drives the activity through create, start and resume. The controller is returned
        // so later lifecycle steps can be replayed.
        return Robolectric.buildActivity(AnQCoinMainActivity.class, open(main, R.id.me_text_aqb)).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent open(Activity a, int id) {
        click(a, id);
        return waitForStarted(a);
    }

    private static ListView loadedList(Activity a) {
        ListView list = a.findViewById(R.id.list_topiccontent);
        // Both an adapter and laid-out child rows are required, because tap and the record checks
        // read getChildAt instead of building views.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static Intent tap(Activity a, ListView list, int position) {
        // The laid-out child at that position is passed as the clicked view, and the position is
        // also used as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        return waitForStarted(a);
    }

    @Test
    public void balanceRulesAndAnExchangeThatSpendsCoinsAndIsRecorded() {
        ActivityController<AnQCoinMainActivity> shown = coins();
        AnQCoinMainActivity home = shown.get();
        assertEquals("120", text(home, R.id.aqb_remainder));
        Intent rules = open(home, R.id.aqb_rule);
        assertEquals(NewWebActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("安Q币获取规则", rules.getStringExtra("title"));

        ExchangeActivity goods = start(ExchangeActivity.class, open(home, R.id.aqb_exchange));
        ListView list = loadedList(goods);
        Intent toOrder = tap(goods, list, 0);
        GoodsOrderActivity order = start(GoodsOrderActivity.class, toOrder);
        assertEquals("儿童绘本", text(order, R.id.order_item_goodsname));
        // Quantity starts at 1, so minus is disabled. Two taps on plus make 3 at 50 each, 150,
        // which is more than the 120 balance.
        assertFalse(order.findViewById(R.id.order_item_goodscount_min).isEnabled());
        click(order, R.id.order_item_goodscount_plus);
        click(order, R.id.order_item_goodscount_plus);
        assertEquals("150安Q币", text(order, R.id.order_item_goodstotal));
        click(order, R.id.order_ok);
        waitForToast("安Q币不足");
        // The refused order leaves the balance unchanged.
        assertEquals("120", backend.row("users", "pkey", "k1001").getString("coins"));

        click(order, R.id.order_item_goodscount_min);
        // One minus brings the quantity to 2 and the total to 100. The balance covers that and
        // leaves 20.
        assertEquals("100安Q币", text(order, R.id.order_item_goodstotal));
        click(order, R.id.order_ok);
        waitForToast("兑换成功");
        assertTrue(order.isFinishing());
        assertEquals(120, Shadows.shadowOf(order).getResultCode());
        assertEquals("20", backend.row("users", "pkey", "k1001").getString("coins"));
        assertEquals("5", backend.row("goods", "ARID", "g1").getString("COUNT"));
        // The order's result code 120 and its result intent are delivered to the goods screen
        // through receiveResult, and the looper is idled so the list can refresh before its row is
        // rebuilt.
        Shadows.shadowOf(goods).receiveResult(toOrder, 120, Shadows.shadowOf(order).getResultIntent());
        ShadowLooper.idleMainLooper();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已兑换5件", ((TextView) row.findViewById(R.id.item_aqb_goods_count)).getText().toString());

        // Pausing and resuming the home screen is what makes it show the new balance of 20.
        shown.pause().resume();
        assertEquals("20", text(home, R.id.aqb_remainder));
        ExchangeRecordActivity records = start(ExchangeRecordActivity.class, open(home, R.id.aqb_history));
        ListView recordList = loadedList(records);
        View newest = recordList.getChildAt(0);
        // The newest record comes first. It shows the quantity 2 after the name, the applied
        // status and the 100 coins spent, while row 1 is an older, already exchanged record.
        assertEquals("儿童绘本  X2", ((TextView) newest.findViewById(R.id.item_record_name)).getText().toString());
        assertEquals("已申请", ((TextView) newest.findViewById(R.id.item_record_flag)).getText().toString());
        assertEquals("100", ((TextView) newest.findViewById(R.id.item_record_aqb)).getText().toString());
        assertEquals("已兑换", ((TextView) recordList.getChildAt(1).findViewById(R.id.item_record_flag)).getText().toString());
    }

    @Test
    public void cashGoodsAskForACardWhichIsBoundWithItsBankGuessedThenUnbound() {
        AnQCoinMainActivity home = coins().get();
        ExchangeActivity goods = start(ExchangeActivity.class, open(home, R.id.aqb_exchange));
        ListView list = loadedList(goods);
        // Goods row 1 leads to the card screen while no card is bound, and to the order screen
        // once a card is bound.
        assertEquals(MyCardActivity.class.getName(), tap(goods, list, 1).getComponent().getClassName());

        MyCardActivity card = start(MyCardActivity.class, open(home, R.id.aqb_bankcard));
        EditText number = card.findViewById(R.id.bankcard_cardno);
        // Digits are appended one at a time so the field's formatting runs on each keystroke and
        // groups them in fours.
        for (char digit : "6222021234567890123".toCharArray()) {
            number.append(String.valueOf(digit));
        }
        assertEquals("6222 0212 3456 7890 123", number.getText().toString());
        String bank = text(card, R.id.bankcard_bank);
        // Here the bank is only checked to be non-empty, and later it is compared with what the
        // backend stored.
        assertFalse(bank.isEmpty());
        click(card, R.id.bankcard_ok);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.bankcard_name)).setText("王老师");
        click(card, R.id.bankcard_ok);
        // Once the card is bound the unbind button appears and the name field is locked. The
        // backend keeps the number without spaces.
        waitFor(() -> card.findViewById(R.id.bankcard_cancle).getVisibility() == View.VISIBLE);
        assertFalse(card.findViewById(R.id.bankcard_name).isEnabled());
        JSONObject bound = backend.row("bankcards", "pkey", "k1001");
        assertEquals("6222021234567890123", bound.getString("CARDNUMBER"));
        assertEquals(bank, bound.getString("BANK"));

        assertEquals(GoodsOrderActivity.class.getName(), tap(goods, list, 1).getComponent().getClassName());

        MyCardActivity later = start(MyCardActivity.class, new Intent());
        // A new card screen loads the bound card. Spaces are stripped before comparing because the
        // field shows the number grouped.
        waitFor(() -> "6222021234567890123".equals(text(later, R.id.bankcard_cardno).replace(" ", "")));
        click(later, R.id.bankcard_cancle);
        // Confirming the alert unbinds the card: the bind button returns, the field is cleared and
        // the backend row is removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> later.findViewById(R.id.bankcard_ok).getVisibility() == View.VISIBLE);
        assertEquals("", text(later, R.id.bankcard_cardno));
        assertNull(backend.row("bankcards", "pkey", "k1001"));
    }

    @Test
    public void aCardNumberFromTheLaterPartOfThePrefixTableGetsItsOwnBank() {
        logInAs("13800000001");
        MyCardActivity card = start(MyCardActivity.class, new Intent());
        EditText number = card.findViewById(R.id.bankcard_cardno);
        // This number is typed digit by digit like the first card, and the bank field is expected
        // to show the bank matched for its prefix.
        for (char digit : "9558801234567890123".toCharArray()) {
            number.append(String.valueOf(digit));
        }
        assertEquals("工商银行", text(card, R.id.bankcard_bank));
    }

    @Test
    public void anExchangeTheServerDoesNotAnswerLeavesTheOrderOpen() {
        ExchangeActivity goods = start(ExchangeActivity.class, open(coins().get(), R.id.aqb_exchange));
        GoodsOrderActivity order = start(GoodsOrderActivity.class, tap(goods, loadedList(goods), 0));
        // Removing goods g1 from the backend after the order screen has opened makes the exchange
        // request fail.
        backend.table("goods").remove(backend.row("goods", "ARID", "g1"));
        click(order, R.id.order_ok);
        waitForToast("兑换失败，请重试");
        // On failure the order stays open with its confirm button still shown, and no coins are
        // taken.
        assertFalse(order.isFinishing());
        assertTrue(order.findViewById(R.id.order_ok).isShown());
        assertEquals("120", backend.row("users", "pkey", "k1001").getString("coins"));
    }

    private static void waitForToast(String text) {
        // equals is called on the expected text, so a missing toast returns false and the wait
        // keeps polling.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
