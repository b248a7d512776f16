/*
 * Parses the JSON body of a finished HttpRequest. It feeds subclasses through setItem for each
 * item and through result once the items are given. A top-level array is a list of items. An
 * object is read as a wrapper with optional total, error and data fields, or else taken as the
 * single item. Parse failures go to error.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetData extends HttpRequest
{
	/**
	 * Static, so shared by all instances and overwritten by every response carrying a numeric
	 * total; left as is when the field is missing.
	 */
	public static int total = 0;
	private boolean isArray = true;
	private GetData me;
	
	public GetData(Activity activity, String src)
	{
		super(activity, src);
		me = this;
	}

	@Override
	public void success(String data) 
	{
		System.out.println(data);
		try
		{
			if (data.startsWith("["))
			{
				JSONArray obj = new JSONArray(data);
				parseJSONArray(obj);
			}
			else
			{
				JSONObject json = new JSONObject(data);
				try {total = json.getInt("total");}catch(Exception e){}
				
				try
				{
					// Example: {"total":5,"error":0,"data":[{...},{...}]} sets total to 5, calls
					// setItem twice and result once. A missing "error" key throws and lands in the
					// catch below.
					if (json.getInt("error") > 0)
					{
						error(json.getString("data"));
					}
					else if (String.valueOf(json.getString("data").charAt(0)).compareTo("[") == 0)
					{
						parseJSONArray(json.getJSONArray("data"));
					}
					else 
					{
						isArray = false;
						parseJSONObject(json.getJSONObject("data"));
					}
				}
				catch(Exception e)
				{
					// no "error"/"data" wrapper: the whole object is the item
					isArray = false;
					parseJSONObject(json);
				}
			}
		}
		catch(JSONException e)
		{
			System.out.println("Error : " + e.toString());
			error("Error : " + e.toString());
		}
	}

	private void parseJSONArray(JSONArray jsonArr)
	{
		// A bad element reports error and the loop goes on with the rest; result is still called
		// once at the end, even for an empty array.
		for(int i = 0; i < jsonArr.length(); i++)
    	{
            try
            {
            	JSONObject obj = jsonArr.getJSONObject(i);
            	setItem(obj);
            }
            catch(JSONException e)
            {
            	error("JSONArray Error: " + e.toString());
            }
    	}
		me.result();
	}
	
	private void parseJSONObject(String JSON)
	{
		try
		{
			JSONObject json = new JSONObject(JSON);
			parseJSONObject(json);
		}
		catch(JSONException e)
		{
			error("JSONObject Error: " + e.toString());
		}
	}
	
	private void parseJSONObject(JSONObject json)
	{
		setItem(json);
		if (!isArray) me.result();
	}
	
	public abstract void result();
	public abstract void setItem(JSONObject item);
}
