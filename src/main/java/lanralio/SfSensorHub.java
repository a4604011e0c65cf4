/*
 * Polls a sensor dump on a repeating alarm and logs the values it finds. AddGb registers a
 * receiver for the broadcast that setarlm schedules. On each tick, GetSensorHubData empties the
 * dump file, hands a shell command to m_api_msg and reads the file back. The text is split into
 * lines, and each line is matched against the prefixes in mJxCmpMsg. After a match, three signed
 * integers are parsed into that entry's m_data, and its dofun passes them to ChangeXl or ChangeJb,
 * which append them to a log file.
 */
package lanralio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SfSensorHub {

	public Context m_context;

	public lanralio_msg m_api_msg;

	public String filename = "/sdcard/slog.dat";

	private int mItime = 0;

	/**
	 * Only appends a start marker to the log file; nothing is scheduled or received until AddGb
	 * and setarlm are called.
	 */
	public SfSensorHub(Context i_context, lanralio_msg i_apimsg,
			int i_time) {
		m_context = i_context;
		m_api_msg = i_apimsg;
		mItime = i_time;

		writefile("/sdcard/slog.log", "\n####  start SfSensorHub ####\n\n");

	}

	public void setarlm() {

		Intent intent = new Intent("SENSORHUB_CLOCK");
		PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, intent, 0);
		AlarmManager am = (AlarmManager) m_context
				.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires right away, then one every mItime milliseconds, waking the
		// device each time.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				this.mItime, pi);

	}

	private BroadcastReceiver mReceiver = null;

	public void AddGb() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SENSORHUB_CLOCK");
		// Each alarm broadcast runs one full cycle of dumping, reading and parsing inside
		// onReceive.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				GetSensorHubData();
			}
		};
		m_context.registerReceiver(mReceiver, intentFilter);

	}

	public void unbindService() {
		// Expects AddGb to have run, since it unregisters mReceiver; the alarm is cancelled
		// through an equal PendingIntent with the same action and request code 0.
		m_context.unregisterReceiver(mReceiver);
		// The repeating alarm of setarlm goes with the receiver.
		PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, new Intent("SENSORHUB_CLOCK"), 0);
		((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
	}

	public void GetSensorHubData() {

		// Truncates the dump first, so if nothing is written the file parses to no lines instead
		// of repeating the previous reading.
		writefile("/sdcard/slog.dat", null);
		String t_cmd = " cat /sys/class/cywee_sensorhub/sensor_hub/raw_data  > /sdcard/slog.dat";
		String[] sh_str = { t_cmd };

		m_api_msg.writesh(m_context, sh_str);

		JxGetData();

	}

	/**
	 * Two entries, tried in this order by jx_test_str; each override sends its freshly parsed
	 * m_data to the matching logger.
	 */
	public JxCmpMsg[] mJxCmpMsg = {

			new JxCmpMsg("[4]:") {
				public void dofun() {
					super.dofun();
					ChangeXl(m_data[0], m_data[1], m_data[2]);
				}
			},
			new JxCmpMsg("[5]:") {
				public void dofun() {
					super.dofun();
					ChangeJb(m_data[0], m_data[1], m_data[2]);
				}
			}, };

	public void JxGetData() {
		read_file();
	}
	/**
	 * The spaces in the pattern pad the stamp inside the log line.
	 */
	private String GetTimeLog(){
		SimpleDateFormat formatter = new SimpleDateFormat ("  yyyy-MM-dd HH:mm:ss  ");
		Date  curDate  = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	/**
	 * Appends a timestamp line and a values line, both starting with time:, to slog.log and echoes
	 * the values to stdout.
	 */
	public void ChangeXl(int iXl1, int iXl2, int iXl3) {
		String tXl = "iXl1:" + iXl1 + " iXl2:" + iXl2 + " iXl3:" + iXl3;

		writefile("/sdcard/slog.log", "time:"+ GetTimeLog() + "\n");
		writefile("/sdcard/slog.log", "time:"+ tXl + "\n");
		showlog("ChangeXl iXl1:" + iXl1 + " iXl2:" + iXl2 + " iXl3:" + iXl3);

	}

	public void ChangeJb(int iJb1, int iJb2, int iJb3) {
		String tJb = "iJb1:" + iJb1 + " iJb2:" + iJb2 + " iJb3:" + iJb3;

		writefile("/sdcard/slog.log","time:"+ GetTimeLog() + "\n");
		writefile("/sdcard/slog.log", "time:"+ tJb + "\n");
		showlog("ChangeJb iJb1:" + iJb1 + " iJb2:" + iJb2 + " iJb3:" + iJb3);
	}

	public void read_file() {
		String r_gfile = get_file_str(filename);

		// An unreadable dump gives null and is skipped.
		if (r_gfile != null)
			JxMsgToStr(r_gfile);

	}

	/**
	 * Cleared and refilled by every JxMsgToStr call.
	 */
	public List<String> m_jx_data = new ArrayList<String>();

	public void JxMsgToStr(String i_str) {
		char[] t_ch_buf = i_str.toCharArray();

		String r_str = "";

		m_jx_data.clear();

		for (int i = 0; i < t_ch_buf.length; i++) {

			// Text after the last newline is never added, so a final line without a trailing
			// newline is not parsed.
			if (t_ch_buf[i] != '\n')
				r_str += t_ch_buf[i];
			else {
				m_jx_data.add(r_str);
				r_str = "";
			}

		}

		for (int i = 0; i < m_jx_data.size(); i++) {

			String tGstr = m_jx_data.get(i);
			showlog("JxStr:" + tGstr);
			jx_test_str(tGstr);

		}

	}

	/**
	 * Parses three blank-separated numbers; for " 12 -3 45" it skips 1, reads 12 (m_Intnum 2),
	 * skips 1, reads -3, skips 1, reads 45, then calls dofun.
	 */
	public void JxStrToInBuf(String t_test_str, JxCmpMsg i_data) {
		String t_cmp = "";
		int t_cmpsize = 0;
		int t_kg = 0;
		t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
		t_kg = jx_str_is_empty(t_cmp);
		t_cmpsize += t_kg;
		t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
		i_data.m_data[0] = GetJxStrNum(t_cmp);
		// Advancing by m_Intnum relies on GetJxStrNum having set it on the line just above.
		t_cmpsize += m_Intnum;
		t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
		t_kg = jx_str_is_empty(t_cmp);
		t_cmpsize += t_kg;
		t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
		i_data.m_data[1] = GetJxStrNum(t_cmp);
		t_cmpsize += m_Intnum;
		t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
		t_kg = jx_str_is_empty(t_cmp);
		t_cmpsize += t_kg;
		t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
		i_data.m_data[2] = GetJxStrNum(t_cmp);
		i_data.dofun();
	}

	public void jx_test_str(String t_test_str) {

		for (int j = 0; j < mJxCmpMsg.length; j++) {

			int t_cmpsize = mJxCmpMsg[j].m_cmpstr.length();

			// Lines shorter than 4 characters end the search; both prefixes are 4 characters long,
			// so the substring below stays in range.
			if (t_test_str.length() < 4)
				break;
			String t_cmp = t_test_str.substring(0, t_cmpsize);
			// The first matching prefix wins, and only the text after it is parsed.
			if (t_cmp.equals(mJxCmpMsg[j].m_cmpstr)) {
				t_cmp = t_test_str.substring(t_cmpsize, t_test_str.length());
				JxStrToInBuf(t_cmp, mJxCmpMsg[j]);
				return;
			}

		}
	}

	/**
	 * Counts leading spaces and tabs; an empty or all-blank string returns its whole length.
	 */
	public int jx_str_is_empty(String i_str) {
		int r_num = 0;
		char[] t_ch_buf = i_str.toCharArray();
		for (int i = 0; i < t_ch_buf.length; i++) {
			char t_ch = t_ch_buf[i];
			if (t_ch != ' ' && t_ch != '\t')
				return r_num;
			r_num++;
		}
		return r_num;
	}

	private int m_Intnum;

	/**
	 * Reads a run of digits and minus signs, stopping at any other character, and stores the run
	 * length in m_Intnum. Any minus in the run negates the result, so "-3 45" gives -3 with
	 * m_Intnum 2, and text with no leading digit gives 0.
	 */
	public int GetJxStrNum(String i_str) {
		int r_num = 0;
		int tFs = 0;
		char[] t_ch_buf = i_str.toCharArray();
		m_Intnum = 0;
		for (int i = 0; i < t_ch_buf.length; i++) {
			char t_ch = t_ch_buf[i];

			if (t_ch >= '0' && t_ch <= '9') {
				r_num = (r_num * 10) + (t_ch - '0');
				m_Intnum++;
			} else if (t_ch == '-') {
				tFs = 1;
				m_Intnum++;
			} else
				break;
		}

		if (tFs == 1)
			r_num = 0 - r_num;

		return r_num;
	}

	public void showlog(String i_str) {
		System.out.println(i_str);

	}

	/**
	 * Prints each character's code in hex followed by a comma, so "A1" prints 41,31,.
	 */
	public void showlog_2jz(String i_str) {
		char[] t_ch_buf = i_str.toCharArray();

		String r_str = "";

		for (int i = 0; i < t_ch_buf.length; i++) {
			char t_ch = t_ch_buf[i];
			r_str += Integer.toHexString(t_ch) + ",";

		}
		showlog(r_str);

	}

	// 读取文件
	public static byte[] readfile(String i_filename) {

		try {

			FileInputStream fis = new FileInputStream(i_filename);

			// The buffer is sized from available() and filled by a single read; any exception is
			// printed and the method returns null.
			byte[] b = new byte[fis.available()];

			fis.read(b);
			fis.close();
			return b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null if the file can't be read; otherwise returns its bytes decoded as UTF-8.
	 */
	public static String get_file_str(String i_filename) {
		String t_str = null;
		byte[] t_data = readfile(i_filename);
		if (t_data == null)
			return null;
		try {
			t_str = new String(t_data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return t_str;
	}

	// 写入文件
	public static void writefile(String i_filename, String content) {
		Log.e("sfhub", "SfSensorHub log : writefile="+content);
		try {
			FileOutputStream out;
			// Null content opens the file without append, truncating it to empty; any other
			// content is appended.
			if (content == null) {
				out = new FileOutputStream(i_filename);
				content = "";
			} else {
				out = new FileOutputStream(i_filename, true);
			}
			out.write(content.getBytes());
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}
