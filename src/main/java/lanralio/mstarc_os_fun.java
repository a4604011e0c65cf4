package lanralio;

/**
 * The caller's callback; callers override dofun.
 */
public class mstarc_os_fun {
	public void dofun(){
		
	}
}
