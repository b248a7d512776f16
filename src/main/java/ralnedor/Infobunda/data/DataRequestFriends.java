/*
 * Plain holder for one friend request, with fields defaulting to zero or empty.
 */
package ralnedor.Infobunda.data;

public class DataRequestFriends {
	public int userid = 0;
	public int confirmed = 0;
	public String name = "";
	public String message = "";
	public String date = "";
}
