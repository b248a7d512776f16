/*
 * Plain holder for one name entry and its details, with defaults of zero or empty strings.
 */
package ralnedor.Infobunda.data;

public class namaBayiData {
	public int id = 0;
	public String name = "";
	public String boygirl = "";
	public String comes = "";
	public String des = "";
	public String trans = "";
}
