/*
 * Checks SfSensorHub with ChangeXl and ChangeJb overridden to record their arguments in m_calls,
 * over a bound lanralio_msg and MyServiceStandIn. One test fires the repeating alarm and checks
 * both the cat line sent and the values parsed from a dump file written beforehand. The others
 * call the parsing, number-reading, hex-logging and file helpers directly. The hub parses the file
 * named in filename, not the /sdcard path in the cat line, which is how the prepared dump gets
 * read.
 */
package lanralio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x_s_aidl_msg.MyServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SfSensorHubTest {
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	private Application m_app;
	private MyServiceStandIn m_service;
	private SfSensorHub m_hub;
	// Each ChangeXl and ChangeJb call, as "Xl a b c" or "Jb a b c".
	private List<String> m_calls = new ArrayList<String>();

	@Before
	public void setUp() {
		m_app = RuntimeEnvironment.getApplication();
		m_service = new MyServiceStandIn();
		MyServiceStandIn.install(m_app, m_service);
		lanralio_msg t_msg = new lanralio_msg(m_app);
		shadowOf(Looper.getMainLooper()).idle();
		// 5000 is the alarm interval, read back from the scheduled alarm below.
		m_hub = new SfSensorHub(m_app, t_msg, 5000) {
			@Override
			public void ChangeXl(int iXl1, int iXl2, int iXl3) {
				m_calls.add("Xl " + iXl1 + " " + iXl2 + " " + iXl3);
			}

			@Override
			public void ChangeJb(int iJb1, int iJb2, int iJb3) {
				m_calls.add("Jb " + iJb1 + " " + iJb2 + " " + iJb3);
			}
		};
	}

	@Test
	public void samplesOnTheAlarm() throws Exception {
		File t_dump = m_dir.newFile("slog.dat");
		// Tabs and spaces both separate values, so the tab-separated [5] line yields 7 8 9.
		SfSensorHub.writefile(t_dump.getPath(), "[4]: 12 -3 45\n[5]:\t7\t8\t9\n");
		m_hub.filename = t_dump.getPath();
		m_hub.AddGb();
		m_hub.setarlm();
		ShadowAlarmManager t_alarms = shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(5000, t_alarms.peekNextScheduledAlarm().interval);
		t_alarms.fireAlarm(t_alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Xl 12 -3 45", "Jb 7 8 9"), m_calls);
		// One alarm sends one cat line, and its text names /sdcard/slog.dat.
		assertEquals(Arrays.asList(" cat /sys/class/cywee_sensorhub/sensor_hub/raw_data  > /sdcard/slog.dat"), m_service.m_lines);
		// A dump that can't be read is skipped, not parsed.
		t_dump.delete();
		t_alarms.fireAlarm(t_alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, m_calls.size());
		m_hub.unbindService();
		// Unbinding the hub removes its receiver and cancels the alarm.
		assertEquals(0, shadowOf(m_app).getRegisteredReceivers().size());
		assertNull(t_alarms.peekNextScheduledAlarm());
	}

	@Test
	public void parsesOnlyKnownCompleteLines() {
		m_hub.JxMsgToStr("[4]\n[9]: 1 2 3\n[4]:1 2 3\n[5]: 4 5 6");
		assertEquals(Arrays.asList("Xl 1 2 3"), m_calls);
		// Only newline-terminated lines are kept, so the final [5]: 4 5 6 is neither kept nor
		// parsed. [4] with no values and the unknown tag [9] produce no call, while [4]:1 2 3
		// parses without a space after the colon.
		assertEquals(Arrays.asList("[4]", "[9]: 1 2 3", "[4]:1 2 3"), m_hub.m_jx_data);
	}

	@Test
	public void readsNumbersAndBlanks() {
		assertEquals(-3, m_hub.GetJxStrNum("-3x"));
		// GetJxStrNum reads a leading signed number and stops at the first non-digit;
		// jx_str_is_empty returns 3 for three blank characters.
		assertEquals(3, m_hub.jx_str_is_empty(" \t "));
		JxCmpMsg t_msg = new JxCmpMsg("[4]:");
		m_hub.JxStrToInBuf("\t-3x 12\t 45", t_msg);
		// Reading stops at the x after -3, which leaves the other two slots at 0.
		assertArrayEquals(new int[] { -3, 0, 0 }, t_msg.m_data);
		m_hub.JxStrToInBuf(" 1 22\t333", t_msg);
		// A second call fills all three slots of the same message.
		assertArrayEquals(new int[] { 1, 22, 333 }, t_msg.m_data);
	}

	@Test
	public void logsHexCodes() {
		PrintStream t_out = System.out;
		ByteArrayOutputStream t_buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(t_buf));
		try {
			m_hub.showlog_2jz("A1");
		} finally {
			System.setOut(t_out);
		}
		// Each character is printed as its hex code plus a comma: A gives 41 and 1 gives 31.
		assertEquals("41,31,", t_buf.toString().trim());
	}

	@Test
	public void writesAppendsTruncatesAndReads() throws Exception {
		String t_path = new File(m_dir.getRoot(), "f.txt").getPath();
		assertNull(SfSensorHub.get_file_str(t_path));
		SfSensorHub.writefile(t_path, "ab");
		SfSensorHub.writefile(t_path, "cd");
		// writefile appends to an existing file, and get_file_str gives null for a missing one.
		assertEquals("abcd", SfSensorHub.get_file_str(t_path));
		SfSensorHub.writefile(t_path, null);
		// Writing null truncates the file to zero bytes.
		assertEquals(0, SfSensorHub.readfile(t_path).length);
	}
}
