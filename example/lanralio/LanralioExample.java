/*
 * Drives the library end to end in one Robolectric test. It installs a MyServiceStandIn holding a
 * serial property, builds a lanralio_msg bound to it, and idles the main looper so the connection
 * arrives before any call. Each API group then runs in turn, and the test prints either its result
 * or the state the service recorded. The airplane-mode callback and the SfSensorHub alarm only run
 * once the main looper is idled or advanced after they are started.
 */
package lanralio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import x_s_aidl_msg.MyServiceStandIn;

/**
 * Starts the library as a watch app would, bound to the stand-in of the system service, and uses
 * each of its APIs once. Run it with: mvn -B test -Dtest=LanralioExample
 */
@RunWith(RobolectricTestRunner.class)
public class LanralioExample {
	@Test
	public void run() throws Exception {
		Application t_app = RuntimeEnvironment.getApplication();
		MyServiceStandIn t_service = new MyServiceStandIn();
		// mstarc_api_get_sn reads this property through the service's get, so the serial printed
		// later is this value.
		t_service.m_props.put("gsm.serial", "WATCH-0042");
		MyServiceStandIn.install(t_app, t_service);

		lanralio_msg t_msg = new lanralio_msg(t_app) {
			@Override
			public void onServiceConnected() {
				System.out.println("connected to the system service");
			}
		};
		// The connection is delivered only when the main looper runs. Any call made before this
		// would fail with IMyService is null, as LanralioMsgTest shows.
		shadowOf(Looper.getMainLooper()).idle();

		show("shell line", t_msg.mstarc_api_adb(t_app, "echo hello"));
		show("copy file", t_msg.mstarc_api_ota_copy_file(t_app, "/sdcard/my song.mp3", "/sdcard/music/"));
		show("copy OTA package", t_msg.mstarc_api_ota_copy_data(t_app, "/sdcard/update.zip"));
		show("OTA init", t_msg.mstarc_api_ota_initpage());
		show("sleep", t_msg.mstarc_api_walkoff());
		System.out.println("awake: " + t_service.m_awake);
		show("wake", t_msg.mstarc_api_walkup());
		System.out.println("awake: " + t_service.m_awake);
		show("body data", t_msg.mstarc_api_set_sensorhub_jb(172.5f, 68f, (char) 31, (char) 1, (char) 0));
		// m_age is a char, so it is cast to int to print 31 rather than the character with code
		// 31.
		System.out.println("body data held: " + t_service.m_height + " cm, " + t_service.m_weight + " kg, age "
				+ (int) t_service.m_age);
		System.out.println("serial number: " + t_msg.mstarc_api_get_sn());

		System.out.println("SLE97 init: " + t_msg.mstarc_sle97_init());
		System.out.println("SLE97 reset: " + Arrays.toString(t_msg.mstarc_sle97_reset()));
		// MyServiceStandIn echoes the command and appends 0x90 and 0x00, so this prints six
		// values.
		System.out.println("SLE97 APDU: " + Arrays.toString(t_msg.mstarc_sle97_apdu(new int[] { 0x00, 0xA4, 0x04, 0x00 })));
		System.out.println("SLE97 close: " + t_msg.mstarc_sle97_close());

		show("time zone", t_msg.mstarc_api_set_timezone(t_app, "Asia/Shanghai"));
		show("time", t_msg.mstarc_api_set_time(t_app, "20261216.120000"));
		show("automatic time", t_msg.mstarc_api_set_audotime(t_app, true));

		show("touch event mode", t_msg.mstarc_api_settpevent_modem(t_app, true));
		show("LCM event mode", t_msg.mstarc_api_setlcmevent_modem(t_app, false));
		show("LCM gesture event mode", t_msg.mstarc_api_setlcmwgevent_modem(t_app, true));
		show("LCM sleep event mode", t_msg.mstarc_api_setlcmsleepevent_modem(t_app, false));
		System.out.println("event modes read back: touch " + t_msg.mstarc_api_gettpevent_modem(t_app) + ", LCM "
				+ t_msg.mstarc_api_getlcmevent_modem(t_app) + ", gesture " + t_msg.mstarc_api_getlcmwgevent_modem(t_app)
				+ ", sleep " + t_msg.mstarc_api_getlcmsleepevent_modem(t_app));
		// The line count is taken first so the print below shows only the lines the power-on call
		// added.
		int t_before = t_service.m_lines.size();
		t_msg.mstarc_api_powon_init_event(t_app);
		System.out.println("reapplied at power-on: " + t_service.m_lines.subList(t_before, t_service.m_lines.size()));

		Activity t_activity = Robolectric.buildActivity(Activity.class).setup().get();
		t_msg.mstarc_api_setairplane_modem(t_activity, true, android.R.string.dialog_alert_title, android.R.string.ok);
		// Assigning m_flyfun after the call still takes effect, because the check that calls it
		// back runs only when the looper advances below.
		t_msg.m_flyfun = new mstarc_os_fun() {
			@Override
			public void dofun() {
				System.out.println("airplane mode holds: the caller's callback ran");
			}
		};
		// The watch's part: once the line has arrived, the setting is switched.
		if (t_service.m_lines.contains("settings put global airplane_mode_on 1 ")) {
			Settings.System.putInt(t_activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		}
		// Advancing the looper runs the library's polling with the setting already at 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		t_msg.mstarc_api_setbklight(t_app, 128);
		System.out.println("location: " + t_msg.mstarc_api_setlocation_data(t_app, "gps,network"));
		t_msg.mstarc_put_data(t_app, "steps", 8012);
		t_msg.mstarc_put_data(t_app, "owner", "Ada");
		System.out.println("stored values: steps " + t_msg.mstarc_get_data(t_app, "steps", 0) + ", owner "
				+ t_msg.mstarc_get_data(t_app, "owner", "nobody"));

		File t_dump = File.createTempFile("slog", ".dat");
		// The dump is written ahead of time because MyServiceStandIn only records the cat line and
		// writes no file. Lines tagged [4] reach ChangeXl and lines tagged [5] reach ChangeJb, as
		// SfSensorHubTest checks.
		SfSensorHub.writefile(t_dump.getPath(), "[4]: 12 -3 45\n[5]:\t170\t65\t31\n");
		// 60000 becomes the alarm's repeat interval, as SfSensorHubTest reads back 5000 from the
		// scheduled alarm.
		SfSensorHub t_hub = new SfSensorHub(t_app, t_msg, 60000);
		t_hub.filename = t_dump.getPath();
		// AddGb and setarlm together arm sampling, so firing the scheduled alarm by hand and
		// idling the looper runs one read of the dump.
		t_hub.AddGb();
		t_hub.setarlm();
		ShadowAlarmManager t_alarms = shadowOf((AlarmManager) t_app.getSystemService(Context.ALARM_SERVICE));
		t_alarms.fireAlarm(t_alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("lines the service received:");
		for (String t_line : t_service.m_lines) {
			System.out.println("  " + t_line);
		}
		// Unbinding the hub also drops its receiver and alarm, as SfSensorHubTest checks.
		t_hub.unbindService();
		t_msg.unbindService();
		t_dump.delete();
	}

	private static void show(String i_name, mstarc_os_retmsg i_ret) {
		System.out.println(i_name + ": " + i_ret.ret_type + " " + i_ret.ret_error);
	}
}
