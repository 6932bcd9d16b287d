/*
 * Robolectric tests of the shop's pay grid against a local GameServer: setUp mounts external
 * storage, starts the server, sets Utils.one and shows the splash for a game started with userid
 * u1. Each test then opens the shop through Luach_Input and reads the grid inside
 * Pay_LineraLayout.dialog_Pay. What the game receives is read back from log tag Unity, where
 * UnitySendMessage writes it.
 */
package com.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elnovex.shissyfp.TestGame;
import com.elnovex.shissyfp.shissyfpProxyActivity;
import com.myview.MyProgressBar;
import com.utils.Utils;

import gameserver.GameServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Kept in a field that tests reassign when they restart the server, so tearDown stops the
		// latest one.
		server = TestGame.startServer();
		Utils.one = true;
		// the game starts, shows its splash (which sizes the pay cells), then opens the shop
		Splash.ShowSplash(TestGame.start(new Intent().putExtra("userid", "u1")));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private GridView grid() {
		// Looked up on every call, so the conditions passed to waitFor read whatever dialog_Pay
		// holds at that moment.
		return (GridView) Pay_LineraLayout.dialog_Pay.findViewById(R.id.window_Center_GridView);
	}

	private GridView openShop() {
		// Shop and OnPay come back as object and method in the game's message, and 101 as its uid,
		// as the expected Shop.OnPay text with uid 101 shows.
		shissyfpProxyActivity.Luach_Input("Shop", "OnPay", 101, 0, 17);
		TestGame.waitFor(() -> grid().getAdapter() != null && grid().getCount() == 3);
		return grid();
	}

	private String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** Chooses the item and returns what the game received. */
	private String choose(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		TestGame.waitFor(() -> !Pay_LineraLayout.dialog_Pay.isShowing());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Exactly one message is allowed, so a choice that reports twice fails here.
		assertEquals(1, logs.size());
		return logs.get(0).msg;
	}

	@Test
	public void chosenItemIsOrderedAndTheAnswerReachesTheGame() {
		GridView grid = openShop();
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("300金币", text(cell, R.id.pay_gridview_item_Info));
		assertEquals("￥30", text(cell, R.id.pay_gridview_item_Rmb));
		assertEquals(Utils.imageType_Info.payitem_param.width, cell.getLayoutParams().width);

		// order is 1 because the fresh server's counter starts at zero and this is its first
		// order; paid is 0 because setPaid is never called.
		assertEquals("Shop.OnPay({\"order\":\"1\",\"uid\":\"101\",\"itemid\":\"2\",\"price\":\"30\",\"paid\":\"0\"})",
				choose(grid, 1));
	}

	@Test
	public void laterOpeningsReadTheSavedListAndAFailedOrderTellsTheGame() {
		openShop();
		Pay_LineraLayout.dialog_Pay.dismiss();
		// With the server down, the second opening still has to show three items, and the order
		// request can only fail.
		server.stop();

		GridView grid = openShop();
		assertEquals("Shop.OnPay(fail)", choose(grid, 0));
	}

	@Test
	public void failedListDownloadOffersARetryAndTellsTheGameNothing() throws Exception {
		server.stop();
		shissyfpProxyActivity.Luach_Input("Shop", "OnPay", 101, 0, 17);
		MyProgressBar bar = (MyProgressBar) Pay_LineraLayout.dialog_Pay.findViewById(R.id.center_YinLian_Bar);
		TestGame.waitFor(() -> "加载失败，请点击重试".equals(ReflectionHelpers.getField(bar, "text")));
		assertTrue(Utils.one);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

		server = TestGame.startServer();
		// The retry reaches the server started just before, which then fills the grid.
		bar.performClick();
		TestGame.waitFor(() -> grid().getCount() == 3);
	}
}
