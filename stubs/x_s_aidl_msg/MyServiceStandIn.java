/*
 * A plain stand-in of the watch's system service, which lives in the watch's firmware and not in
 * this project. It runs no shell line on this machine: it keeps the lines it is handed and answers
 * that they ran. Only the members that lanralio calls are here.
 */
package x_s_aidl_msg;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyServiceStandIn extends IMyService.Stub {
	// Every shell line handed over, in order.
	public List<String> m_lines = new ArrayList<String>();
	// System properties, as the watch's firmware holds gsm.serial.
	public Map<String, String> m_props = new HashMap<String, String>();
	public Map<String, Integer> m_ints = new HashMap<String, Integer>();
	public Map<String, String> m_strs = new HashMap<String, String>();
	public boolean m_awake = true;
	public float m_height, m_weight;
	public char m_age, m_gender, m_hand;
	public boolean m_sle97_open = false;

	/**
	 * Installs i_service into i_app as the watch holds it: a service answering the action
	 * IMyService's name, whose binder bindService hands over.
	 */
	public static void install(Application i_app, MyServiceStandIn i_service) {
		ComponentName t_name = new ComponentName("x_s_aidl_msg", MyServiceStandIn.class.getName());
		ServiceInfo t_info = new ServiceInfo();
		t_info.packageName = t_name.getPackageName();
		t_info.name = t_name.getClassName();
		Shadows.shadowOf(i_app.getPackageManager()).addOrUpdateService(t_info);
		Shadows.shadowOf(i_app.getPackageManager()).addIntentFilterForService(t_name,
				new IntentFilter(IMyService.class.getName()));
		Shadows.shadowOf(i_app).setComponentNameAndServiceForBindService(t_name, i_service);
	}

	@Override
	public String mstarc_writesh(String[] i_sh) {
		for (String t_line : i_sh) {
			m_lines.add(t_line);
		}
		return null;
	}

	@Override
	public String mstarc_init_ota() {
		return null;
	}

	@Override
	public void mstarc_wakeup() {
		m_awake = true;
	}

	@Override
	public void mstarc_wakeoff() {
		m_awake = false;
	}

	@Override
	public void mstarc_set_sensorhub_jb(float i_height, float i_weight, char i_age, char i_gender, char i_hand) {
		m_height = i_height;
		m_weight = i_weight;
		m_age = i_age;
		m_gender = i_gender;
		m_hand = i_hand;
	}

	@Override
	public String get(String name, String defValue) {
		return m_props.containsKey(name) ? m_props.get(name) : defValue;
	}

	@Override
	public int mstarc_sle97_init() {
		m_sle97_open = true;
		return 0;
	}

	@Override
	public int[] mstarc_sle97_reset() {
		// An answer to reset (ATR): direct convention, then one historical byte.
		return new int[] { 0x3B, 0x01, 0x97 };
	}

	@Override
	public int[] mstarc_sle97_apdu(int[] buf) {
		int[] t_ret = new int[buf.length + 2];
		System.arraycopy(buf, 0, t_ret, 0, buf.length);
		t_ret[buf.length] = 0x90;
		t_ret[buf.length + 1] = 0x00;
		return t_ret;
	}

	@Override
	public int[] mstarc_sle97_write_buf(int cmd, int[] buf) {
		int[] t_cmd = new int[buf.length + 1];
		t_cmd[0] = cmd;
		System.arraycopy(buf, 0, t_cmd, 1, buf.length);
		return mstarc_sle97_apdu(t_cmd);
	}

	@Override
	public void mstarc_sle97_close() {
		m_sle97_open = false;
	}

	@Override
	public void mstarc_put_data_int(String i_name, int i_data) {
		m_ints.put(i_name, i_data);
	}

	@Override
	public void mstarc_put_data_str(String i_name, String i_data) {
		m_strs.put(i_name, i_data);
	}

	@Override
	public int mstarc_get_data_int(String i_name, int defValue) {
		return m_ints.containsKey(i_name) ? m_ints.get(i_name) : defValue;
	}

	@Override
	public String mstarc_get_data_str(String i_name, String defValue) {
		return m_strs.containsKey(i_name) ? m_strs.get(i_name) : defValue;
	}
}
