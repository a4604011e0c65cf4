package x_s_aidl_msg;

// The watch's system service, which runs privileged work for lanralio_msg.
interface IMyService {
	// Runs the shell lines in order; null when they ran, else the error text.
	String mstarc_writesh(in String[] i_sh);
	// null when the OTA update is ready, else the error text.
	String mstarc_init_ota();
	void mstarc_wakeup();
	void mstarc_wakeoff();
	void mstarc_set_sensorhub_jb(float i_height, float i_weight, char i_age, char i_gender, char i_hand);
	String get(String name, String defValue);
	int mstarc_sle97_init();
	int[] mstarc_sle97_reset();
	int[] mstarc_sle97_apdu(in int[] buf);
	int[] mstarc_sle97_write_buf(int cmd, in int[] buf);
	void mstarc_sle97_close();
	void mstarc_put_data_int(String i_name, int i_data);
	void mstarc_put_data_str(String i_name, String i_data);
	int mstarc_get_data_int(String i_name, int defValue);
	String mstarc_get_data_str(String i_name, String defValue);
}
