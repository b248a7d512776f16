/*
 * Plain holder of contact fields, each defaulting to an empty string.
 */
package ralnedor.Infobunda.bankend;

public class contact {
	public String name = "";
	public String contactid = "";
	public String Uristring = "";
	public String phonenr = "";
	public String searchphone = "";
}
