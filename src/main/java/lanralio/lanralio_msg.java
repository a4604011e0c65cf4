/*
 * Wraps a bound remote service so that callers can run shell command lines, change system settings
 * (time, airplane mode, location, brightness), store small named int and string values, and
 * exchange APDU buffers with a card-style device. The constructor resolves and binds the service;
 * until the binder arrives in the connection callback, mRemoteService stays null and every API
 * returns an error code, null or the caller's default instead of calling out. Most setters build
 * one or two command strings and pass them to writesh, which hands them to lwq_adb together with
 * the service proxy. The event-mode setters also store their flag through the service, so
 * mstarc_api_powon_init_event can replay the saved state. The airplane-mode setter starts a
 * one-second polling loop on a Handler that resends its commands until the system setting matches.
 */
package lanralio;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;
import java.util.List;

import x_s_aidl_msg.IMyService;
import x_s_aidl_msg.lwq_adb;

public class lanralio_msg {
	/**
	 * Binding is asynchronous, so calls made right after construction still see a null proxy.
	 * Subclasses can override onServiceConnected() to learn when the APIs become usable.
	 */
	public lanralio_msg(Context i_context) {
		m_context = i_context;
		
		// 将隐式Intent转换为显式Intent后绑定服务
        Intent intent = new Intent(IMyService.class.getName());
         // Binding a service needs an explicit Intent, so the single matching service is resolved
         // first; without one nothing is bound and every API takes its unbound branch.
         Intent eintent = createExplicitFromImplicitIntent(m_context, intent);
		
		// m_bound records only that bindService was requested, so unbindService calls
		// unbindService only when a matching bind was made.
		m_bound = eintent != null;
		if (m_bound)
			m_context.bindService(eintent, mRemoteConnection, Context.BIND_AUTO_CREATE);
	}
	
	private boolean m_bound = false;
	
	public void unbindService() {
		if (m_bound)
			m_context.unbindService(mRemoteConnection);
	}
	
	 /**
	  * Returns null when the query finds no service or more than one, so an ambiguous match is
	  * never bound. Otherwise it copies the implicit Intent and sets the resolved package and
	  * class as its component.
	  */
	 public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
	        // 根据隐式Intent，检索候选的服务
	        PackageManager pm = context.getPackageManager();
	        List<ResolveInfo> resolveInfo     = pm.queryIntentServices(implicitIntent, 0);

	        // 确认找到了服务
	        if (resolveInfo == null || resolveInfo.size() != 1) {
	            return null;
	        }

	        // 获得服务信息
	        ResolveInfo serviceInfo = resolveInfo.get(0);

	        // 包名 + 服务名，就是显式服务
	        String packageName = serviceInfo.serviceInfo.packageName;
	        String className   = serviceInfo.serviceInfo.name;
	        ComponentName component = new ComponentName(packageName, className);

	        // 创建显式Intent
	        Intent explicitIntent = new Intent(implicitIntent);

	        // 设置显式Intent的组件信息
	        explicitIntent.setComponent(component);

	        return explicitIntent;
	 }
	
	/******************************************************sh命令执行******************************************************/
	//支持ADB，SH命令
	
	private IMyService mRemoteService = null;
	// 服务连接成功后的回调，供子类重写
	public void onServiceConnected(){
	}
	/**
	 * The proxy set here is read by every API method. The hook runs only for a non-null proxy, and
	 * a disconnect clears the proxy, so calls fall back to their unbound branches until the
	 * service connects again.
	 */
	private ServiceConnection mRemoteConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.e("lwq", "lwq aidl test onServiceConnected="+mRemoteService);
			mRemoteService = IMyService.Stub.asInterface(service);
			Log.e("lwq", "lwq aidl test onServiceConnected="+mRemoteService);
			if (mRemoteService != null) {
				lanralio_msg.this.onServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mRemoteService = null;
			Log.e("lwq", "lwq aidl test onServiceDisconnected="+mRemoteService);
		}
	};
	/**
	 * Holds the lwq_adb created by the most recent writesh call; each call replaces it.
	 */
	public lwq_adb m_adb;

	/**
	 * Each call creates a fresh lwq_adb from the constructor's context and passes it the caller's
	 * context, every command line and the proxy. Its result is returned unchanged. When unbound,
	 * the result is ret_type -1 with an explanatory text.
	 */
	public mstarc_os_retmsg writesh(Context i_context , String [] i_str)
	{
		Log.e("lwq","lwq server_sys api writesh");
		mstarc_os_retmsg ret = new mstarc_os_retmsg();
		if(mRemoteService != null)
		{
			m_adb = new lwq_adb(m_context);
			ret = m_adb.writesh(i_context, i_str , mRemoteService);
		}
		else
		{
			ret.ret_type = -1;
			ret.ret_error = "IMyService is null";
		}
		return ret;
	}
	
	// 将参数用单引号括起，作为单个sh参数传递
	private static String shellQuote(String i_arg)
	{
		// A null argument becomes '', which sh reads as one empty word.
		if(i_arg == null)
		{
			return "''";
		}
		// Wrapping in single quotes makes sh read spaces and metacharacters literally as one word.
		// Each embedded quote closes the string, adds an escaped quote and reopens it, so O'Brien
		// becomes 'O'\''Brien'.
		return "'" + i_arg.replace("'", "'\\''") + "'";
	}
	
	//复制文件
	public mstarc_os_retmsg mstarc_api_ota_copy_file(Context i_context , String i_path1 , String i_path2)
	{
		// Both paths are quoted, so names containing spaces stay single cp arguments. The extra
		// spaces between words are ignored by sh.
		String t_cmd = "cp "+shellQuote(i_path1)+"   "+shellQuote(i_path2);
		String [] sh_str = new String[]{t_cmd};
		return writesh(i_context, sh_str);
	}
	
	//执行adb/sh命令
	public mstarc_os_retmsg mstarc_api_adb(Context i_context , String i_adb)
	{
		// The string is sent as a whole command line with no quoting, so the caller supplies every
		// shell word.
		String [] sh_str = new String[]{i_adb};
		return writesh(i_context, sh_str);		
	}

	//复制文件至 /data/ota/update.zip
	public mstarc_os_retmsg mstarc_api_ota_copy_data(Context i_context , String i_path)
	{
		// Only the source is caller-supplied; the destination path is fixed.
		String t_cmd = "cp "+shellQuote(i_path)+"  /data/ota/update.zip  ";
		String [] sh_str = new String[]{t_cmd};
		return writesh(i_context, sh_str);
	}
		
	//初始化
	public mstarc_os_retmsg mstarc_api_ota_initpage()
	{
		mstarc_os_retmsg t_ret = new mstarc_os_retmsg();
		if(mRemoteService == null)
		{
			t_ret.ret_type = -1;
			t_ret.ret_error = "mRemoteService is null";
			return t_ret;
		}

		try {
			// A null reply from the service means success. Any non-null string is taken as the
			// error text and returned with ret_type -1.
			String t_reply = mRemoteService.mstarc_init_ota();
			if(t_reply == null)
			{
				t_ret.ret_type = 0;
				t_ret.ret_error = "mstarc_api_ota_initpage is ok";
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
	
	
	/******************************************************休眠******************************************************/
	//唤醒
	public mstarc_os_retmsg mstarc_api_walkup()
	{
		
		mstarc_os_retmsg t_ret = new mstarc_os_retmsg();
		if(mRemoteService == null)
		{
			t_ret.ret_type = -1;
			t_ret.ret_error = "mRemoteService is null";
			return t_ret;
		}

		try {
			// ret_type 0 means only that the remote call returned without a RemoteException. Such
			// an exception gives -1 with the exception text.
			mRemoteService.mstarc_wakeup();
			t_ret.ret_type = 0;
			t_ret.ret_error = "mstarc_api_walkup is ok";
		} catch (RemoteException e) {
			e.printStackTrace();
			t_ret.ret_type = -1;
			t_ret.ret_error = "mstarc_os_retmsg error:"+e.toString();
		}
		return t_ret;
	}
	
	
	//设置jb
	public mstarc_os_retmsg mstarc_api_set_sensorhub_jb(float height,float weight , char age , char gender , char hand)
	{
		mstarc_os_retmsg t_ret = new mstarc_os_retmsg();
		if(mRemoteService == null)
		{
			t_ret.ret_type = -1;
			t_ret.ret_error = "mRemoteService is null";
			return t_ret;
		}

		try {
			// All five values are forwarded unchanged; the wrapper checks no ranges.
			mRemoteService.mstarc_set_sensorhub_jb(height , weight , age , gender , hand);
			t_ret.ret_type = 0;
			t_ret.ret_error = "mstarc_api_walkup is ok";
		} catch (RemoteException e) {
			e.printStackTrace();
			t_ret.ret_type = -1;
			t_ret.ret_error = "mstarc_os_retmsg error:"+e.toString();
		}
		return t_ret;
	}
	
	
	// get交互
	public String mstarc_api_get_systemdata(String name, String defValue){
		// Returns null both when unbound and when the remote call fails, so null alone cannot tell
		// these apart from a service that itself replied null.
		if(mRemoteService == null)
		{
			return null;
		}
		try {
			return mRemoteService.get(name, defValue);	
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// get SN
	public String mstarc_api_get_sn(){
		return mstarc_api_get_systemdata("gsm.serial", null);
	}
	
	
	//初始化NFC
	
	public int mstarc_sle97_init()
	{
		Log.e("lwq", "lwq nfc log:  mstarc_sle97_init");
		// The return codes are -2 when unbound and -3 when the remote call throws; otherwise the
		// service's own value is passed through.
		if(mRemoteService == null)
		{
			Log.e("lwq", "lwq nfc log:  mstarc_sle97_init mRemoteService=null");
			return -2;
		}
		try {
			return mRemoteService.mstarc_sle97_init();
		} catch (RemoteException e1) {
			Log.e("lwq", "lwq nfc log:  mstarc_sle97_init error="+e1.getMessage());
		}
		return -3;
	}
		
	/**
	 * Returns null when unbound or when the remote call throws, as does mstarc_sle97_apdu below.
	 */
	public int[] mstarc_sle97_reset()
	{
		Log.e("lwq", "lwq nfc log:  mstarc_sle97_reset");
		if(mRemoteService == null)
		{
			Log.e("lwq", "lwq nfc log:  mstarc_sle97_reset mRemoteService=null");
			return null;
		}
		try {
			return mRemoteService.mstarc_sle97_reset();
		} catch (RemoteException e1) {
			Log.e("lwq", "lwq nfc log:  mstarc_sle97_reset error="+e1.getMessage());
		}
		return null;
	}
	
	public int[] mstarc_sle97_apdu(int[] buf)
	{
		Log.e("lwq", "lwq nfc log:  mstarc_sle97_apdu");
		if(mRemoteService == null)
		{
			Log.e("lwq", "lwq nfc log:  mstarc_sle97_apdu mRemoteService=null");
			return null;
		}
		try {
			return mRemoteService.mstarc_sle97_apdu(buf);
		} catch (RemoteException e1) {
			Log.e("lwq", "lwq nfc log:  mstarc_sle97_apdu error="+e1.getMessage());
		}
		return null;
	}
	
	/**
	 * The RemoteException is dropped without logging; the caller sees only null.
	 */
	public int[] mstarc_sle97_write_buf(int cmd,int[] buf)
	{
		if(mRemoteService == null)
		{
			return null;
		}
		try {
			return mRemoteService.mstarc_sle97_write_buf(cmd,buf);
		} catch (RemoteException e1) {
		}
		return null;
	}
	
	/**
	 * Returns 0 on success, -1 when unbound and -2 when the remote call throws.
	 */
	public int mstarc_sle97_close()
	{
		if(mRemoteService == null)
		{
			return -1;
		}
		try {
			 mRemoteService.mstarc_sle97_close();
			 return 0;
		} catch (RemoteException e1) {
		}
		return -2;
	}
	
	
	
	public mstarc_os_retmsg mstarc_api_walkoff()
	{
		
		mstarc_os_retmsg t_ret = new mstarc_os_retmsg();
		if(mRemoteService == null)
		{
			t_ret.ret_type = -1;
			t_ret.ret_error = "mRemoteService is null";
			return t_ret;
		}
		
		try {
			mRemoteService.mstarc_wakeoff();
			t_ret.ret_type = 0;
			t_ret.ret_error = "mstarc_api_walkup is ok";
		} catch (RemoteException e) {
			e.printStackTrace();
			t_ret.ret_type = -1;
			t_ret.ret_error = "mstarc_os_retmsg error:"+e.toString();
		}
		return t_ret;
	}
	
	
	
	
	
	/******************************************************时间管理******************************************************/
	
	private Context m_context;
	/**
	 * These keys name the 0/1 flags that the event-mode setters store through the service; each
	 * getter reads its key with a default of 0.
	 */
	public static String STR_TP_EVENT_TYPE = "tp_event";
	public static String STR_LCM_EVENT_TYPE = "lcm_event";
	public static String STR_SH_LCM_WG_EVENT_TYPE = "lcm_wg_event";
	public static String STR_SH_LCM_SLEEP_EVENT_TYPE = "lcm_sleep_event";
	public static String STR_TSX_EVENT_TYPE = "tsx_event";
	
	/**
	 * The zone string is quoted, so setprop receives it as a single value argument.
	 */
	public mstarc_os_retmsg mstarc_api_set_timezone(Context i_context , String i_timezone)
	{
		String t_cmd = "setprop persist.sys.timezone  ";
		t_cmd += shellQuote(i_timezone);
		String [] sh_str = new String[]{t_cmd};
		return writesh(i_context, sh_str);		
	}
	
	/**
	 * The time string is quoted as one argument; its format is whatever date -s accepts.
	 */
	public mstarc_os_retmsg mstarc_api_set_time(Context i_context , String i_time)
	{
		String t_cmd = "system/bin/date -s ";
		t_cmd += shellQuote(i_time);
		String [] sh_str = new String[]{t_cmd};
		return writesh(i_context, sh_str);		
	}
	
	//自动更新
	public mstarc_os_retmsg mstarc_api_set_audotime(Context i_context ,boolean i_type)
	{
		String t_cmd = "";
		if(i_type)
		{
			t_cmd = "settings put global auto_time 1";
		}
		else
		{
			t_cmd = "settings put global auto_time 0";
		}
		
		String [] sh_str = new String[]{t_cmd};
		return writesh(i_context, sh_str);	
	}
	
	
	/**
	 * Each stored flag reads 0 when missing or when unbound, and any value other than 1 takes the
	 * false branch. For example, a stored 1 for tp_event resends the "echo 1" code. The replay
	 * order is tp, lcm, lcm wg, then lcm sleep, and the last also toggles wake-off and wake-up.
	 * When unbound, the puts are skipped and each writesh returns -1, so nothing changes.
	 */
	public void mstarc_api_powon_init_event(Context i_context)
	{
		if(mstarc_api_gettpevent_modem(i_context) == 1)
		{
			mstarc_api_settpevent_modem(i_context,true);
		}
		else
		{
			mstarc_api_settpevent_modem(i_context,false);
		}
		
		if(mstarc_api_getlcmevent_modem(i_context) == 1)
		{
			mstarc_api_setlcmevent_modem(i_context,true);
		}
		else
		{
			mstarc_api_setlcmevent_modem(i_context,false);
		}
		
		if(mstarc_api_getlcmwgevent_modem(i_context) == 1)
		{
			mstarc_api_setlcmwgevent_modem(i_context , true);
		}
		else
		{
			mstarc_api_setlcmwgevent_modem(i_context , false);
		}
		
		if(mstarc_api_getlcmsleepevent_modem(i_context) == 1)
		{
			mstarc_api_setlcmsleepevent_modem(i_context , true);
		}
		else
		{
			mstarc_api_setlcmsleepevent_modem(i_context , false);
		}
	}

	/**
	 * The sysfs node every event setter writes with echo; each setter has its own pair of codes,
	 * one for true and one for false.
	 */
	private String m_key_pth = "/sys/class/lwq/lwq/val";
	//触发方式/sys/class/lwq/lwq
	
	public mstarc_os_retmsg mstarc_api_settpevent_modem(Context i_context ,boolean i_type)
	{
		String t_cmd = "";
		if(i_type)
		{
			t_cmd = "echo 1 > "+m_key_pth;
			// The flag is stored before the command runs, so it is saved even if writesh then
			// fails.
			mstarc_put_data(i_context, STR_TP_EVENT_TYPE, 1);
		}
		else
		{
			t_cmd = "echo 0 > "+m_key_pth;
			mstarc_put_data(i_context, STR_TP_EVENT_TYPE, 0);
		}
		
		String [] sh_str = new String[]{t_cmd};
		return writesh(i_context, sh_str);	
	}

	public int mstarc_api_gettpevent_modem(Context i_context)
	{
		return mstarc_get_data(i_context, STR_TP_EVENT_TYPE,0);

	}
	
	public int mstarc_api_getlcmevent_modem(Context i_context)
	{
		return mstarc_get_data(i_context, STR_LCM_EVENT_TYPE,0);
	}
	
	public mstarc_os_retmsg mstarc_api_setlcmevent_modem(Context i_context ,boolean i_type)
	{
		// The mode code is bracketed between writes of 40 and 41 to the same node.
		mstarc_api_adb(i_context, "echo 40 > "+m_key_pth);
		String t_cmd = "";
		if(i_type)
		{
			t_cmd = "echo 11 > "+m_key_pth;
			mstarc_put_data(i_context, STR_LCM_EVENT_TYPE, 1);
		}
		else
		{
			t_cmd = "echo 10 > "+m_key_pth;
			mstarc_put_data(i_context, STR_LCM_EVENT_TYPE, 0);
		}
		
		String [] sh_str = new String[]{t_cmd};
		for(int k= 0 ;k < sh_str.length ; k++)
		{
			Log.e("lwq", "lwq server_sys mstarc_api_setlcmevent_modem sh_str["+k+"] ="+sh_str[k]);
		}
		
		writesh(i_context, sh_str);	
		// The method returns the result of the closing 41 write; the result of the mode write
		// itself is discarded.
		return mstarc_api_adb(i_context, "echo 41 > "+m_key_pth);
	}
	
	
	public int mstarc_api_getlcmwgevent_modem(Context i_context)
	{
		return mstarc_get_data(i_context, STR_SH_LCM_WG_EVENT_TYPE,0);
	}
	
	public mstarc_os_retmsg mstarc_api_setlcmwgevent_modem(Context i_context ,boolean i_type)
	{
		String t_cmd = "";
		// Uses the same 40/41 bracket as the lcm setter, but keeps and returns the result of the
		// mode write.
		mstarc_api_adb(i_context, "echo 40 > "+m_key_pth);
		if(i_type)
		{
			t_cmd = "echo 21 > "+m_key_pth;
			mstarc_put_data(i_context, STR_SH_LCM_WG_EVENT_TYPE, 1);
		}
		else
		{
			t_cmd = "echo 20 > "+m_key_pth;
			mstarc_put_data(i_context, STR_SH_LCM_WG_EVENT_TYPE, 0);
		}
		
		String [] sh_str = new String[]{t_cmd};
		for(int k= 0 ;k < sh_str.length ; k++)
		{
			Log.e("lwq", "lwq server_sys mstarc_api_setlcmevent_modem sh_str["+k+"] ="+sh_str[k]);
		}
		mstarc_os_retmsg ret = writesh(i_context, sh_str);	
		mstarc_api_adb(i_context, "echo 41 > "+m_key_pth);
		return ret;
	}
	
	
	
	public int mstarc_api_getlcmsleepevent_modem(Context i_context)
	{
		return mstarc_get_data(i_context, STR_SH_LCM_SLEEP_EVENT_TYPE,0);
	}
	
	/**
	 * This setter has no 40/41 bracket. After the write it toggles wake-off and wake-up, and their
	 * results are not returned.
	 */
	public mstarc_os_retmsg mstarc_api_setlcmsleepevent_modem(Context i_context ,boolean i_type)
	{
		String t_cmd = "";
		if(i_type)
		{
			t_cmd = "echo 31 > "+m_key_pth;
			mstarc_put_data(i_context, STR_SH_LCM_SLEEP_EVENT_TYPE, 1);
		}
		else
		{
			t_cmd = "echo 30 > "+m_key_pth;
			mstarc_put_data(i_context, STR_SH_LCM_SLEEP_EVENT_TYPE, 0);
		}
		
		String [] sh_str = new String[]{t_cmd};
		for(int k= 0 ;k < sh_str.length ; k++)
		{
			Log.e("lwq", "lwq server_sys mstarc_api_setlcmevent_modem sh_str["+k+"] ="+sh_str[k]);
		}
		mstarc_os_retmsg ret =  writesh(i_context, sh_str);	
	
		mstarc_api_walkoff();
		try {
			// Thread.sleep blocks the calling thread for 100 ms between wake-off and wake-up.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mstarc_api_walkup();
		return ret;
		
	}
	
	
	
	private long m_flymodetime = 0;
	public void mstarc_api_setairplane_modem(Context i_context , boolean i_type , int i_title,int i_msg)
	{
		// m_flyfun is cleared here, so a completion callback must be assigned after this call
		// returns. The first poll runs one second later on the Handler's thread.
		m_flyfun = null;
		Date date = new Date();
		m_flymodetime = date.getTime()/1000;
		
		m_flymode_context = i_context;
		m_flymode_type = i_type;
		// Commands are sent at once; the polling loop started below then compares the live setting
		// against the stored target.
		mstarc_api_setairplane_modem_data(m_flymode_context , m_flymode_type);
		show_resetmsg_flymodem(i_context,i_title , i_msg);
		return ;
	}
	
	
	private mstarc_os_retmsg mstarc_api_setairplane_modem_data(Context i_context , boolean i_type)
	{
		Date date = new Date();
		// The send time is stamped again on every send, and the polling loop compares the clock
		// against this value.
		m_flymodetime = date.getTime()/1000;
		Log.d("lwq", "#### fxms mstarc_api_setairplane_modem_data=" + m_flymodetime);
		
		// The setting is written first, then the airplane-mode broadcast is sent with the same
		// state.
		String [] sh_str = new String[2];
		if(i_type)
		{
			sh_str[0] = "settings put global airplane_mode_on 1 ";
			sh_str[1] = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true ";
		}
		else
		{
			sh_str[0] = "settings put global airplane_mode_on 0 \n";
			sh_str[1] = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false ";
		}
		
		return writesh(i_context, sh_str);	
		
	}
	private boolean m_flymode_type = true;
	private Context m_flymode_context = null;
	private ProgressDialog dialog_flymodem = null;
	public void show_resetmsg_flymodem(Context i_context,int i_title,int i_msg)
	{
		if(dialog_flymodem == null)
		{
			// A dialog is shown only when both resource ids are non-zero; with a zero id, polling
			// still starts but with no dialog.
			if(i_title != 0 && i_msg != 0)
			{
				dialog_flymodem = ProgressDialog.show(i_context, i_context.getString(i_title), i_context.getString(i_msg));
			}
			// Polling is posted only while no dialog is held, so a repeat call during an open
			// dialog adds no second loop.
			handler_flymodem.postDelayed(runnable_flymodem , 1000);
		}
		return ;
	}
	public mstarc_os_fun m_flyfun = null;
	/**
	 * new Handler() binds to the Looper of the thread constructing this object, so that thread
	 * needs a Looper and the runnable runs on it.
	 */
	private Handler handler_flymodem  = new Handler();
	// 每秒检查飞行模式是否已切换到目标状态，未切换则重新下发命令
	private Runnable runnable_flymodem = new Runnable(){

		@Override
		public void run() 
		{
			Log.d("lwq", "#### fxms 3333 m_flymode_type=" + m_flymode_type);
			// On a match, polling stops, any dialog is cancelled and the callback runs once.
			// Otherwise the loop resends if needed and reschedules itself.
			if(isAirplaneModeOn(m_flymode_context) == m_flymode_type)
			{
				handler_flymodem.removeCallbacks(runnable_flymodem);
				if(dialog_flymodem != null)
				{
					dialog_flymodem.cancel();
					dialog_flymodem = null;
				}
				if(m_flyfun != null)
				{
					m_flyfun.dofun();
				}
			}
			else
			{
				Date date = new Date();
				long t_time = date.getTime()/1000;
				// Commands are resent when the current second is past the stamp, or when the clock
				// has gone back more than 10 seconds. Example: stamp 100 and a tick at 101 gives
				// 101 > 100, so the commands are resent and the stamp becomes 101. A tick still at
				// 100 skips the resend.
				if((m_flymodetime-t_time) > 10 || t_time >m_flymodetime)
				{
					mstarc_api_setairplane_modem_data(m_flymode_context,m_flymode_type);
				}
				handler_flymodem.postDelayed(runnable_flymodem , 1000);
			}
			return ;
		}
	};
	
	
	@SuppressWarnings("deprecation")
	private boolean isAirplaneModeOn(Context i_context) 
	{		
		// Reads Settings.System with a default of -1 when the value is missing; only 1 counts as
		// on.
		int modeIdx = Settings.System.getInt(i_context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
	    boolean isEnabled = modeIdx == 1;
	    Log.d("lwq", "#### isAirplaneModeOn fxms=" + isEnabled + " modeIdx=" + modeIdx);
	    return isEnabled;
	}
	
	public void mstarc_api_setbklight(Context i_context , int i_num)
	{
		String [] sh_str = new String[1];
		// The brightness value is appended as an int, with no range check here.
		sh_str[0] = "adb shell settings put system screen_brightness "+i_num;
		  
		writesh(i_context, sh_str);	
		return;
	}
	
	public int mstarc_api_setlocation_data(Context i_context , String i_str)
	{
		String [] sh_str = new String[1];
		Log.d("lwq", "#### mstarc_api_setlocation_data ####");
		// Only four exact strings are accepted: null returns -1 and any other value returns -2.
		// Once the command is handed to writesh, the method returns 0 regardless of writesh's
		// result.
		if(i_str == null)
		{
			return -1;
		}
		if(i_str.equals("0"))
		{
			sh_str[0] = "settings put secure location_providers_allowed 0 ";
		}
		else if(i_str.equals("gps"))
		{
			sh_str[0] = "settings put secure location_providers_allowed gps ";
		}
		else if(i_str.equals("gps,network"))
		{
			sh_str[0] = "settings put secure location_providers_allowed gps,network ";
		}
		else if(i_str.equals("network"))
		{
			sh_str[0] = "settings put secure location_providers_allowed network ";
		}
		else
		{
			return -2;
		}
		
		writesh(i_context, sh_str);	
		return 0;
	}
	
	//get-set
	public void mstarc_put_data(Context i_context , String i_name , int i_data)
	{
		try {
			Log.e("lwq", "lwq aidl test mstarc_put_data="+mRemoteService);
			// When unbound the put does nothing, and a remote failure is only printed, so the
			// caller gets no signal either way.
			if(mRemoteService != null)
			{
				mRemoteService.mstarc_put_data_int(i_name, i_data);
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}
	
	public void mstarc_put_data(Context i_context , String i_name , String i_data)
	{
		try {
			Log.e("lwq", "lwq aidl test mstarc_put_data="+mRemoteService);
			if(mRemoteService != null)
			{
				mRemoteService.mstarc_put_data_str(i_name,i_data);
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}
	
	
	
	public int mstarc_get_data(Context i_context , String i_name , int defValue)
	{
		try {
				Log.e("lwq", "lwq aidl test mstarc_get_data="+mRemoteService);
				// defValue is returned both when unbound and on remote failure, so the caller
				// cannot tell these from a stored value equal to the default.
				if(mRemoteService == null)
				{
					return defValue;
				}
				else
				{
					return mRemoteService.mstarc_get_data_int(i_name,defValue);
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		return defValue;
	}
	
	public String mstarc_get_data(Context i_context , String i_name , String defValue)
	{
		try {
			Log.e("lwq", "lwq aidl test mstarc_get_data="+mRemoteService);
			if(mRemoteService == null)
			{
				return defValue;
			}
			else
			{
				// Same contract as the int overload: the caller's default is returned when unbound
				// or when the remote call fails.
				return mRemoteService.mstarc_get_data_str(i_name,defValue);
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		return defValue;
	}

}
