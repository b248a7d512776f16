/*
 * Decodes the text that HttpRequest delivers as JSON and passes each object it finds to result.
 * success keeps the raw text and first tries it as an array, sending each element to result.
 * Failing that, it reads the text as an object and checks it with checkJSONObject. That check
 * treats a positive "error" field as a failure and otherwise unwraps "data" as an array or a
 * single object; an object with no integer "error" field goes to result whole. The get helpers
 * return null, false or 0 instead of throwing when a key is missing or has the wrong type.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONRequest extends HttpRequest
{
	private Activity activity;

	/**
	 * Raw text of the last successful response, parsed again by getItem.
	 */
	public String result = null;
	
	public JSONRequest(Activity activity, String url)
	{
		super(activity, url);
		
		this.activity = activity;
	}

	/**
	 * An element that is not an object calls error, but the loop goes on, so error and result can
	 * both fire for one response.
	 */
	protected void getArray(JSONArray data)
	{
		int size = data.length();
		
		if(size > 0)
		{
			for(int i = 0; i < size; i++)
			{
				try
				{
					result(data.getJSONObject(i));
				}
				catch(JSONException e)
				{
					error(e.getMessage());
				}
			}
		}
	}

	protected void checkJSONObject(JSONObject data)
	{
		checkJSONObject(data, "data");
	}

	protected void checkJSONObject(JSONObject data, String key)
	{
		try
		{
			// Examples: {"error":1,"message":"m"} gives error("m"), {"error":0,"data":[{},{}]}
			// calls result twice, and {"id":3} has no "error" and goes to result unchanged. If
			// "data" is neither an array nor an object, error gets the parse message.
			int error = data.getInt("error");
			
			if(error > 0)
			{
				String message = "Ada kesalahaan saat mengambil data.";
				
				try
				{
					message = data.getString("message");
				}
				catch(JSONException e){}
				
				error(message);
			}
			else
			{
				try
				{
					getArray(data.getJSONArray("data"));
				}
				catch(JSONException e)
				{
					try
					{
						result(data.getJSONObject("data"));
					}
					catch(JSONException x)
					{
						error(x.getMessage());
					}
				}
			}
		}
		catch(JSONException e)
		{
			try
			{
				// result may throw; its exception becomes an error call rather than escaping.
				result(data);
			}
			catch(JSONException x)
			{
				error(x.getMessage());
			}
		}
	}

	protected void success(String data)
	{
		result = data;
		
		try
		{
			JSONArray array = new JSONArray(data);
			
			getArray(array);
		}
		catch(JSONException e)
		{
			try
			{
				JSONObject jso = new JSONObject(data);
				
				checkJSONObject(jso);
			}
			catch(JSONException x)
			{
				error(x.getMessage());
			}
		}
	}
	
	/**
	 * Parses the stored response again on each call and returns the key's value as text. Returns
	 * null when the response is not an object or lacks the key.
	 */
	public String getItem(String key)
	{
		String result = null;
		
		try
		{
			JSONObject json = new JSONObject(this.result);
			
			result = getString(json, key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	public Object get(JSONObject data, String key)
	{
		Object result = null;
		
		try
		{
			result = data.get(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	public boolean getBoolean(JSONObject data, String key)
	{
		boolean result = false;
		
		try
		{
			result = data.getBoolean(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	public double getDouble(JSONObject data, String key)
	{
		double result = 0;
		
		try
		{
			result = data.getDouble(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	/**
	 * org.json converts where it can, so a numeric string such as "5" returns 5 and a double is
	 * truncated.
	 */
	public int getInt(JSONObject data, String key)
	{
		int result = 0;
		
		try
		{
			result = data.getInt(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	public JSONArray getJSONArray(JSONObject data, String key)
	{
		JSONArray result = null;
		
		try
		{
			result = data.getJSONArray(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	public JSONObject getJSONObject(JSONObject data, String key)
	{
		JSONObject result = null;
		
		try
		{
			result = data.getJSONObject(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	public long getLong(JSONObject data, String key)
	{
		long result = 0;
		
		try
		{
			result = data.getLong(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	/**
	 * Non-string values are converted to text, so a number 5 returns "5".
	 */
	public String getString(JSONObject data, String key)
	{
		String result = null;
		
		try
		{
			result = data.getString(key);
		}
		catch (JSONException e) { }
		
		return result;
	}
	
	/**
	 * Called once for each JSON object found in the response; every caller here catches a
	 * JSONException thrown from it and turns it into an error call.
	 */
	protected abstract void result(JSONObject data) throws JSONException;
}
