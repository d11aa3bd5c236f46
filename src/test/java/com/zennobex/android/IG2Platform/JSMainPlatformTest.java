/*
 * Robolectric tests that drive JSMainPlatform through a started JSMainActivity and judge results
 * by the log lines under "MySDKPlatform" and "KZSdkPlatform". Login results are expected to reach
 * the game only on a later update() call, and a repeat login within 500 ms is expected to be
 * dropped. Purchase history lives in KuaiFaHistory.dat in the app's files directory, in the layout
 * that writeHistory and readHistory mirror.
 */
package com.zennobex.android.IG2Platform;

import static com.zennobex.android.TestSupport.declared;
import static com.zennobex.android.TestSupport.field;
import static com.zennobex.android.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Drives JSMainPlatform as the native game does; what reached the game is what its stand-in logged. */
@RunWith(RobolectricTestRunner.class)
public class JSMainPlatformTest {

	private final File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "KuaiFaHistory.dat");

	@Before
	public void noLoginWithin500ms() throws Exception {
		// lastClickTime is static, so it is zeroed before each test; otherwise a login from an
		// earlier test could fall within 500 ms and drop the first login here.
		declared(JSMainPlatform.class, "lastClickTime").setLong(null, 0);
	}

	private JSMainPlatform start() {
		JSMainPlatform platform = Robolectric.buildActivity(JSMainActivity.class).setup().get().myJSPlatform;
		// Clearing the log after setup leaves only what the test's own calls produce, so every
		// count starts at zero.
		ShadowLog.clear();
		return platform;
	}

	private int reported(String status) {
		return Collections.frequency(logs("MySDKPlatform"), "nativeOnLoginFinish " + status);
	}

	@Test
	public void loginReportsOnNextUpdateAndAgainWhenAlreadyLoggedIn() {
		JSMainPlatform platform = start();
		platform.login("");
		// Nothing is reported until update(); two updates still report once, so each result is
		// delivered a single time.
		assertEquals(0, reported("1"));
		platform.update();
		platform.update();
		assertEquals(1, reported("1"));
		assertTrue(platform.isLogined());
		assertNotNull(platform.getToken());
		// Logging in while already logged in reports success again on the next update.
		platform.login("");
		platform.update();
		assertEquals(2, reported("1"));
	}

	@Test
	public void loginWithoutNetworkReportsZeroAndRepeatWithin500msIsDropped() {
		JSMainPlatform platform = start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the sign-in SDK fails the login, which the game receives as
		// status 0.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		platform.login("");
		platform.update();
		assertEquals(1, reported("0"));
		assertFalse(platform.isLogined());
		// This second login follows within 500 ms, so it is dropped and the count of status-0
		// reports stays at 1.
		platform.login("");
		platform.update();
		assertEquals(1, reported("0"));
	}

	@Test
	public void logoutFromGameAndFromUserCenterReportTwo() {
		JSMainPlatform platform = start();
		platform.login("");
		platform.update();
		// userCenter makes the SDK fire its logout listener: the player is logged out at once, yet
		// status 2 reaches the game only on update.
		platform.userCenter();
		assertFalse(platform.isLogined());
		platform.update();
		assertEquals(1, reported("2"));
		// Logging out from the game clears the token at once and, like the user-center case,
		// reports 2 only after update.
		platform.logout();
		assertNull(platform.getToken());
		assertEquals(1, reported("2"));
		platform.update();
		assertEquals(2, reported("2"));
	}

	@Test
	public void shareInviteAndRoleInfoReachTheSdk() throws Exception {
		JSMainPlatform platform = start();
		platform.share("title", "desc", "http://localhost/c", "http://localhost/i.png");
		platform.invite("http://localhost/app", "http://localhost/p.png");
		assertEquals(Arrays.asList("share title desc http://localhost/c http://localhost/i.png",
				"invite http://localhost/app http://localhost/p.png"), logs("KZSdkPlatform"));
		platform.setInfo("7", "r1", "Ann", "12", "s1", "East", "300", "v3", "Guild", "1700000000");
		assertEquals("Info [M_id=7, ServerId=s1, ServerName=East, RoleId=r1, RoleName=Ann, RoleLevel=12, Balance=300,"
				+ " PartyName=Guild, VipLevel=v3, RoleCTime=1700000000]", field(platform, "roleInfo").toString());
	}

	@Test
	public void orderHistoryIsRestoredRequeuedAndRewritten() throws Exception {
		// Two orders: "paid" with status 1 and "open" with status -1; only the status-1 order is
		// expected to be requeued when a purchase starts.
		writeHistory("paid", 1, "open", -1);
		JSMainPlatform platform = start();
		platform.startPurchase(20, 3);
		List<?> queued = (List<?>) field(platform, "mNotifyList");
		assertEquals(1, queued.size());
		assertEquals("paid", field(queued.get(0), "mOrderID"));

		// With the file deleted, finishing an unknown order must not rewrite it, while finishing
		// "paid" rewrites history with only "open", its server status now saved as 0.
		assertTrue(history.delete());
		platform.finishPurchase("unknown");
		assertFalse(history.exists());
		platform.finishPurchase("paid");
		assertEquals(Arrays.asList("open -1 0"), readHistory());

		assertTrue(history.delete());
		// free() saves the remaining orders again.
		platform.free();
		assertEquals(Arrays.asList("open -1 0"), readHistory());
	}

	@Test
	public void payPurchaseKeepsWholePricesOnly() throws Exception {
		JSMainPlatform platform = start();
		// The price "007" parses to the whole number 7 and is stored as "7"; a decimal price such
		// as "9.99" throws.
		platform.payPurchase("gem100", "Gems", "100 gems", "1", "007", "u1", "http://localhost/cb", "data");
		assertEquals(7, platform.iPrice);
		Object order = field(platform, "mCurPayInfo");
		assertEquals("7", field(order, "mPrice"));
		assertEquals("gem100", field(order, "mProductId"));
		assertThrows(NumberFormatException.class,
				() -> platform.payPurchase("gem100", "Gems", "100 gems", "1", "9.99", "u1", "http://localhost/cb", "data"));
	}

	/** Writes orders as id, status pairs, each with server status -1, in save()'s format. */
	private void writeHistory(Object... orders) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(history))) {
			// The count comes first: orders holds id, status pairs, so four arguments give 2.
			out.writeInt(orders.length / 2);
			for (int i = 0; i < orders.length; i += 2) {
				out.writeInt((Integer) orders[i + 1]);
				out.writeInt(-1);
				// Five strings follow the two ints, and the order id is the second of them.
				for (String text : new String[] {"product", (String) orders[i], "http://localhost/cb", "", ""}) {
					out.writeUTF(text);
				}
			}
		}
	}

	/** Each order as "id status serverStatus". */
	private List<String> readHistory() throws IOException {
		List<String> orders = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(history))) {
			for (int n = in.readInt(); n > 0; n--) {
				int status = in.readInt();
				int serverStatus = in.readInt();
				in.readUTF();
				orders.add(in.readUTF() + " " + status + " " + serverStatus);
				in.readUTF();
				in.readUTF();
				in.readUTF();
			}
		}
		return orders;
	}
}
