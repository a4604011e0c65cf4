package x_s_aidl_msg;

import android.content.Context;
import android.os.RemoteException;

import lanralio.mstarc_os_retmsg;

/**
 * Hands shell lines to the system service and turns its answer into a result.
 */
public class lwq_adb {
	public lwq_adb(Context i_context) {
	}

	public mstarc_os_retmsg writesh(Context i_context, String[] i_str, IMyService i_service)
	{
		mstarc_os_retmsg t_ret = new mstarc_os_retmsg();
		try {
			// A null reply means the lines ran; any string is the service's error text.
			String t_reply = i_service.mstarc_writesh(i_str);
			if(t_reply == null)
			{
				t_ret.ret_type = 0;
				t_ret.ret_error = "writesh is ok";
			}
			else
			{
				t_ret.ret_type = -1;
				t_ret.ret_error = t_reply;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			t_ret.ret_type = -1;
			t_ret.ret_error = "mstarc_os_retmsg error:"+e.toString();
		}
		return t_ret;
	}
}
