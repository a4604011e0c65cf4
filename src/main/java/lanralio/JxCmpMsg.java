/*
 * Holds a line prefix, three parsed values and an overridable action.
 */
package lanralio;

class JxCmpMsg{
	public String m_cmpstr;
	public int[] m_data = new int[3];
	JxCmpMsg(String i_cmpstr){
		m_cmpstr = i_cmpstr;
	}

	public void dofun(){
		
	}
}
