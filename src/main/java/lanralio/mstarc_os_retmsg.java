package lanralio;

/**
 * What every API returns: ret_type 0 when done, -1 when failed; ret_error carries the text.
 */
public class mstarc_os_retmsg {
	public int ret_type = 0;
	public String ret_error = null;
}
