/*
 * Runs one HTTP request on its own thread and hands the response to the subclass on the activity's
 * UI thread. The constructor escapes spaces in the URL, adds an "imei" post field from
 * Statics.getidentity and prepares the thread without starting it, so callers can add fields or
 * files first. connect then starts it, and request.res decides whether error or success receives
 * the text.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.util.Statics;

public abstract class HttpRequest
{
	private httpget request = null;
	private Thread thread = null;
	
	private String data;
	
	public HttpRequest(final Activity activity, String url)
	{
		url = Util.replaceAll(url, " ", "%20");
		
		String v = Build.BRAND+" ("+Build.MODEL+")- "+Build.VERSION.SDK;
		
		String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		Log.i("Request", url);
		
		Log.i("HttpRequest", android_id);
		
		request = new httpget(url);
		
		addPost("imei", Statics.getidentity(activity));
		
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				data = request.getit();

				try
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{ 
							try
							{
								Log.i("Request Response", data);
								
								// Exceptions thrown by success or error are caught and dropped
								// here.
								if(!request.res) { error(data); }
								else { success(data); }
							}
							catch(Exception e)
							{

							}
						}
					});
					
				}
				catch (Exception e)
				{

				}
			}
		});
	}
	
	/**
	 * beforeLoad runs on the calling thread before the request starts. A Thread can start only
	 * once, so calling connect twice throws IllegalThreadStateException.
	 */
	public void connect()
	{
		beforeLoad();
		
		thread.start();
	}
	
	public void addPost(String key, int value)
	{
		addPost(key, String.valueOf(value));
	}
	
	public void addPost(String key, String value)
	{
		request.addpost(key, value);
	}
	
	public void addFile(String pathincname, String filename)
	{
		request.addfile(pathincname, filename);
	}
	
	public void addfileByBytes(byte[] bytes, String fn)
	{
		request.addfileByBytes(bytes, fn);
	}
	
	protected abstract void beforeLoad();
	
	protected abstract void success(String data);

	protected abstract void error(String message);
}
