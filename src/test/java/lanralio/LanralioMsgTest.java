/*
 * Checks lanralio_msg against a MyServiceStandIn installed in the Robolectric application. setUp
 * binds a fresh service and message object. Each test calls one API group and asserts on its
 * result and on what the service recorded, mostly the exact shell lines in m_lines. A test can
 * call bind again to swap in a service subclass that answers differently; this reinstalls the
 * service and builds a new lanralio_msg. The connection arrives only after the main looper idles,
 * and the unbound tests rely on skipping that step.
 */
package lanralio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import x_s_aidl_msg.IMyService;
import x_s_aidl_msg.MyServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LanralioMsgTest {
	private Application m_app;
	private MyServiceStandIn m_service;
	private lanralio_msg m_msg;
	/**
	 * Counts onServiceConnected calls from the anonymous subclass; connectsHooksAndUnbinds expects
	 * exactly one after the idle in bind.
	 */
	private int m_connected;

	@Before
	public void setUp() {
		m_app = RuntimeEnvironment.getApplication();
		bind(new MyServiceStandIn());
	}

	/**
	 * The service is installed before the message object is built, so the binding started with the
	 * lanralio_msg resolves to it. Idling the looper then delivers the connection.
	 */
	private void bind(MyServiceStandIn i_service) {
		m_service = i_service;
		MyServiceStandIn.install(m_app, m_service);
		m_msg = new lanralio_msg(m_app) {
			@Override
			public void onServiceConnected() {
				m_connected++;
			}
		};
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> lines() {
		return m_service.m_lines;
	}

	@Test
	public void connectsHooksAndUnbinds() {
		assertEquals(1, m_connected);
		// The action named after IMyService resolves to the MyServiceStandIn component because
		// exactly one installed service answers it.
		Intent t_intent = lanralio_msg.createExplicitFromImplicitIntent(m_app, new Intent(IMyService.class.getName()));
		assertEquals(MyServiceStandIn.class.getName(), t_intent.getComponent().getClassName());
		m_msg.unbindService();
		assertEquals(1, shadowOf(m_app).getUnboundServiceConnections().size());
	}

	@Test
	public void runsShellLines() {
		mstarc_os_retmsg t_ret = m_msg.mstarc_api_adb(m_app, "ls /data");
		assertEquals(0, t_ret.ret_type);
		m_msg.writesh(m_app, new String[] { "a", "b" });
		// mstarc_api_adb and writesh both hand lines over unchanged and in order, one list entry
		// per line.
		assertEquals(Arrays.asList("ls /data", "a", "b"), lines());
	}

	@Test
	public void copiesFiles() {
		assertEquals(0, m_msg.mstarc_api_ota_copy_file(m_app, "/sdcard/a", "/sdcard/b").ret_type);
		m_msg.mstarc_api_ota_copy_data(m_app, "/sdcard/u.zip");
		// The expected text is exact, including the spaces between arguments and the fixed target
		// /data/ota/update.zip, so any change in spacing fails here.
		assertEquals(Arrays.asList("cp '/sdcard/a'   '/sdcard/b'", "cp '/sdcard/u.zip'  /data/ota/update.zip  "), lines());
	}

	@Test
	public void copyQuotesEachPathAsOneArgument() {
		m_msg.mstarc_api_ota_copy_file(m_app, "/sdcard/it's a", null);
		// Each path is wrapped in single quotes, and an inner quote becomes '\'' so that
		// /sdcard/it's a turns into '/sdcard/it'\''s a'. A null target becomes ''.
		assertEquals("cp '/sdcard/it'\\''s a'   ''", lines().get(0));
	}

	@Test
	public void preparesOta() {
		assertEquals(0, m_msg.mstarc_api_ota_initpage().ret_type);
	}

	@Test
	public void otaErrorTextFromTheServiceFails() {
		// Returning text from mstarc_init_ota shows that any non-null answer becomes ret_type -1,
		// with that text as ret_error.
		bind(new MyServiceStandIn() {
			@Override
			public String mstarc_init_ota() {
				return "no space";
			}
		});
		mstarc_os_retmsg t_ret = m_msg.mstarc_api_ota_initpage();
		assertEquals(-1, t_ret.ret_type);
		assertEquals("no space", t_ret.ret_error);
	}

	@Test
	public void sleepsAndWakes() {
		assertEquals(0, m_msg.mstarc_api_walkoff().ret_type);
		assertFalse(m_service.m_awake);
		assertEquals(0, m_msg.mstarc_api_walkup().ret_type);
		assertTrue(m_service.m_awake);
	}

	@Test
	public void handsBodyDataToTheSensorHub() {
		// The chars carry small numbers: age 40, gender 1 and hand 2 reach the service unchanged.
		assertEquals(0, m_msg.mstarc_api_set_sensorhub_jb(180f, 75.5f, (char) 40, (char) 1, (char) 2).ret_type);
		assertEquals(75.5f, m_service.m_weight, 0f);
		assertEquals(40, m_service.m_age);
		assertEquals(2, m_service.m_hand);
	}

	@Test
	public void readsPropertiesAndSerial() {
		m_service.m_props.put("gsm.serial", "SN7");
		assertEquals("SN7", m_msg.mstarc_api_get_sn());
		assertEquals("dflt", m_msg.mstarc_api_get_systemdata("ro.none", "dflt"));
	}

	@Test
	public void talksToTheSecureElement() {
		assertEquals(0, m_msg.mstarc_sle97_init());
		assertNotNull(m_msg.mstarc_sle97_reset());
		// The apdu answer is the command followed by 0x90 and 0x00. write_buf first puts cmd in
		// front of buf, so 0x80 and {5} give {0x80, 5, 0x90, 0}.
		assertArrayEquals(new int[] { 1, 2, 0x90, 0 }, m_msg.mstarc_sle97_apdu(new int[] { 1, 2 }));
		assertArrayEquals(new int[] { 0x80, 5, 0x90, 0 }, m_msg.mstarc_sle97_write_buf(0x80, new int[] { 5 }));
		assertEquals(0, m_msg.mstarc_sle97_close());
		assertFalse(m_service.m_sle97_open);
	}

	@Test
	public void setsTime() {
		m_msg.mstarc_api_set_timezone(m_app, "Europe/Oslo");
		m_msg.mstarc_api_set_time(m_app, "20260101.000000");
		m_msg.mstarc_api_set_audotime(m_app, false);
		// Each setter sends one line, and automatic time false is written as 0.
		assertEquals(Arrays.asList("setprop persist.sys.timezone  'Europe/Oslo'", "system/bin/date -s '20260101.000000'",
				"settings put global auto_time 0"), lines());
	}

	@Test
	public void setsReadsAndReappliesEventModes() {
		m_msg.mstarc_api_settpevent_modem(m_app, true);
		m_msg.mstarc_api_setlcmevent_modem(m_app, true);
		m_msg.mstarc_api_setlcmwgevent_modem(m_app, false);
		m_msg.mstarc_api_setlcmsleepevent_modem(m_app, true);
		assertEquals(1, m_msg.mstarc_api_gettpevent_modem(m_app));
		assertEquals(1, m_msg.mstarc_api_getlcmevent_modem(m_app));
		assertEquals(0, m_msg.mstarc_api_getlcmwgevent_modem(m_app));
		assertEquals(1, m_msg.mstarc_api_getlcmsleepevent_modem(m_app));
		assertTrue(m_service.m_awake);
		// Only a stored 1 is reapplied as on.
		m_service.m_ints.put(lanralio_msg.STR_TP_EVENT_TYPE, 2);
		// Clearing the list first makes the power-on assertion see only the eight echo lines that
		// call writes.
		lines().clear();
		m_msg.mstarc_api_powon_init_event(m_app);
		assertEquals(Arrays.asList("echo 0 > /sys/class/lwq/lwq/val", "echo 40 > /sys/class/lwq/lwq/val",
				"echo 11 > /sys/class/lwq/lwq/val", "echo 41 > /sys/class/lwq/lwq/val", "echo 40 > /sys/class/lwq/lwq/val",
				"echo 20 > /sys/class/lwq/lwq/val", "echo 41 > /sys/class/lwq/lwq/val", "echo 31 > /sys/class/lwq/lwq/val"),
				lines());
		// After power-on, the touch mode reads back as 0 even though 2 was stored.
		assertEquals(0, m_msg.mstarc_api_gettpevent_modem(m_app));
	}

	@Test
	public void lcmSetterReturnsThe41WriteAndGestureSetterTheState() {
		// This service returns an error only for lines starting with echo 41, which shows which
		// write each setter's result comes from.
		bind(new MyServiceStandIn() {
			@Override
			public String mstarc_writesh(String[] i_sh) {
				super.mstarc_writesh(i_sh);
				return i_sh[0].startsWith("echo 41") ? "41 failed" : null;
			}
		});
		assertEquals("41 failed", m_msg.mstarc_api_setlcmevent_modem(m_app, true).ret_error);
		// Under the same service, the gesture setter still reports 0.
		assertEquals(0, m_msg.mstarc_api_setlcmwgevent_modem(m_app, true).ret_type);
	}

	@Test
	public void switchesAirplaneModeThenCallsBack() {
		Activity t_activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] t_calls = new int[1];
		m_msg.mstarc_api_setairplane_modem(t_activity, true, android.R.string.dialog_alert_title, android.R.string.ok);
		m_msg.m_flyfun = new mstarc_os_fun() {
			@Override
			public void dofun() {
				t_calls[0]++;
			}
		};
		Dialog t_dialog = ShadowDialog.getLatestDialog();
		assertTrue(t_dialog.isShowing());
		assertEquals("settings put global airplane_mode_on 1 ", lines().get(0));
		// Not reached yet: a poll in a later second of the wall clock sends the lines again.
		long t_second = new Date().getTime() / 1000;
		// Waits in real time until the wall-clock second changes, so the poll that follows falls
		// in a later second than the first send.
		while (new Date().getTime() / 1000 <= t_second) {
			Thread.yield();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first line plus the lines sent again make four; the callback has not run because the
		// setting is still off.
		assertEquals(4, lines().size());
		assertEquals(0, t_calls[0]);
		// Once the setting is 1, a later poll closes the dialog and calls m_flyfun exactly once.
		Settings.System.putInt(m_app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(t_dialog.isShowing());
		assertEquals(1, t_calls[0]);
	}

	@Test
	public void airplaneModeWithoutTitleShowsNoDialog() {
		// A title resource of 0 shows no dialog, and for false the expected line ends with a
		// newline.
		m_msg.mstarc_api_setairplane_modem(m_app, false, 0, android.R.string.ok);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("settings put global airplane_mode_on 0 \n", lines().get(0));
	}

	@Test
	public void setsBacklight() {
		m_msg.mstarc_api_setbklight(m_app, 200);
		assertEquals(Collections.singletonList("adb shell settings put system screen_brightness 200"), lines());
	}

	@Test
	public void setsLocationProviders() {
		// Only null is rejected with -1, and wifi with -2.
		assertEquals(-1, m_msg.mstarc_api_setlocation_data(m_app, null));
		assertEquals(-2, m_msg.mstarc_api_setlocation_data(m_app, "wifi"));
		for (String t_value : new String[] { "0", "gps", "gps,network", "network" }) {
			assertEquals(0, m_msg.mstarc_api_setlocation_data(m_app, t_value));
			assertEquals("settings put secure location_providers_allowed " + t_value + " ", lines().get(lines().size() - 1));
		}
		// Each accepted value sent one line and the rejected calls sent none, so the count ends at
		// four.
		assertEquals(4, lines().size());
	}

	@Test
	public void storesNamedValues() {
		m_msg.mstarc_put_data(m_app, "n", 9);
		m_msg.mstarc_put_data(m_app, "s", "text");
		// Ints and strings are stored under separate calls, and an unknown name falls back to the
		// caller's default.
		assertEquals(9, m_msg.mstarc_get_data(m_app, "n", 0));
		assertEquals("text", m_msg.mstarc_get_data(m_app, "s", "none"));
		assertEquals("none", m_msg.mstarc_get_data(m_app, "t", "none"));
	}

	@Test
	public void unboundCallsKeepTheirResults() {
		// The connection arrives only when the main looper idles.
		lanralio_msg t_msg = new lanralio_msg(m_app);
		mstarc_os_retmsg t_ret = t_msg.writesh(m_app, new String[] { "ls" });
		assertEquals(-1, t_ret.ret_type);
		assertEquals("IMyService is null", t_ret.ret_error);
		assertEquals(-1, t_msg.mstarc_api_ota_initpage().ret_type);
		assertEquals(-1, t_msg.mstarc_api_walkup().ret_type);
		// While unbound, each call keeps its own failure value: -2 from init, -1 from close, null
		// from reset, and the default from get_data.
		assertEquals(-2, t_msg.mstarc_sle97_init());
		assertEquals(-1, t_msg.mstarc_sle97_close());
		assertNull(t_msg.mstarc_sle97_reset());
		assertEquals(7, t_msg.mstarc_get_data(m_app, "n", 7));
		// Nothing reached the service.
		assertTrue(lines().isEmpty());
	}

	@Test
	public void explicitIntentNeedsExactlyOneService() {
		assertNull(lanralio_msg.createExplicitFromImplicitIntent(m_app, new Intent("no.such.service")));
		ComponentName t_second = new ComponentName("other", "other.Service");
		ServiceInfo t_info = new ServiceInfo();
		t_info.packageName = t_second.getPackageName();
		t_info.name = t_second.getClassName();
		shadowOf(m_app.getPackageManager()).addOrUpdateService(t_info);
		shadowOf(m_app.getPackageManager()).addIntentFilterForService(t_second, new IntentFilter(IMyService.class.getName()));
		// With a second service answering the same action there are two matches, so the result is
		// again null.
		assertNull(lanralio_msg.createExplicitFromImplicitIntent(m_app, new Intent(IMyService.class.getName())));
		// With no single service nothing is bound, so there is nothing to unbind.
		lanralio_msg t_msg = new lanralio_msg(m_app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("IMyService is null", t_msg.writesh(m_app, new String[] { "ls" }).ret_error);
		// The shadow now throws IllegalArgumentException on unbind, so this call passes only if
		// unbindService lets no such exception out.
		shadowOf(m_app).setUnbindServiceShouldThrowIllegalArgument(true);
		t_msg.unbindService();
	}
}
