/*
 * Plain mutable record for one classified ad; strings default to empty, and id stays null until
 * assigned.
 */
package ralnedor.Infobunda.iklanbaris;

public class Iklan_Data
{
	public Integer		id = null;
	public String		name = "";
	public String		description = "";
	public String		harga = "";
	public String		urllogo = "";
	public String		see = "";
	public int			lastpost = 0;
	public String		prf_name = "";
}
