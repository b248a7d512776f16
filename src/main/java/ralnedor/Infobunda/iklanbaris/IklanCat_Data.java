/*
 * Plain record for one ad category, filled field by field by IklanCat's parser.
 */
package ralnedor.Infobunda.iklanbaris;

public class IklanCat_Data {
	public Integer id; 
	public String name; 
	public String description; 
	public String iklan_lastpost; 
	public String iklan_nama;
	public String icon;
}
