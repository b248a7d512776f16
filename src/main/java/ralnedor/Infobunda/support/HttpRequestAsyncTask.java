/*
 * Performs one HTTP request as an AsyncTask. Post fields, at most one file path and at most one
 * byte payload are collected before execution and replayed onto a new httpget in doInBackground.
 * onBeforeLoad runs on the UI thread first; afterwards onSuccess gets a non-null result, or
 * onError gets the stored message.
 */
package ralnedor.Infobunda.support;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.util.Vector;

import elvolia.lib.datatransport.httpget;

public abstract class HttpRequestAsyncTask extends AsyncTask<String, Integer, String>
{
	private String url = "";
	
	private Vector<PostData> postData = new Vector<PostData>();
	
	private FileData fileData = null;
	private FileBytes fileBytes = null;
	private String errorMessage = null;
	
	public HttpRequestAsyncTask(String url)
	{
		this.url = url;
	}
	
	/**
	 * Lets callers start the task without arguments; the stored url becomes urls[0].
	 */
	public void execute()
	{
		super.execute(url);
	}
	
	public void addPost(String key, String value)
	{
		PostData item = new PostData();
		
		item.key = key;
		item.value = value;
		
		postData.addElement(item);
	}
	
	/**
	 * Keeps only one file, so a later call replaces the earlier one; addFileByBytes works the same
	 * way.
	 */
	public void addFile(String pathIncName, String fileName)
	{
		fileData = new FileData();
		
		fileData.pathIncName = pathIncName;
		fileData.fileName = fileName;
	}
	
	public void addFileByBytes(byte[] bytes, String fn)
	{
		fileBytes = new FileBytes();
		
		fileBytes.bytes = bytes;
		fileBytes.name = fn;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		onBeforeLoad();
	}
	
	@Override
	protected String doInBackground(String... urls)
	{
		String url = urls[0], myResult = null;
		
		// An invalid URL skips the request and returns null, with a message for onError.
		if(URLUtil.isValidUrl(url))
		{
			httpget request = new httpget(url);
			    
		    if(postData.size() > 0)
		    {
		    	for(int i = 0; i < postData.size(); i++)
			    {
			    	PostData item = postData.elementAt(i);
			    	
			    	request.addpost(item.key, item.value);
			    }
		    }
	    	
	    	if(fileData != null)
	    	{
	    		request.addfile(fileData.pathIncName, fileData.fileName); 
	    	}
	    	
	    	if(fileBytes != null)
			{
				request.addfileByBytes(fileBytes.bytes, fileBytes.name); 
			}
			
			// A task cancelled before the request returns null without sending anything.
			if(isCancelled())
			{
				myResult = null;
			}
			else
			{
				myResult = request.getit();
				
				// A failed request discards any response text, so onError receives the fixed
				// connection message.
				if(!request.res)
				{
					errorMessage = "Tidak terkoneksi dengan internet.";
					
					myResult = null;
				}
			}
		}
		else
		{
			errorMessage = "Url Anda tidak mendukung.";
		}
		
		return myResult;
	}
	
	protected void onProgressUpdate(Integer... progress)
	{
		onProgress(progress[0]);
	}
	
	/**
	 * A null result with no message calls neither callback.
	 */
	protected void onPostExecute(String result)
	{
		if(result != null)
		{
			onSuccess(result);
		}
		else if(errorMessage != null)
		{
			onError(errorMessage);
		}
	}
	
	/**
	 * Empty by default; subclasses override it to react to published progress.
	 */
	protected void onProgress(Integer progress)
	{
		
	}

	protected abstract void onBeforeLoad();
	
	protected abstract void onSuccess(String result);
	
	protected abstract void onError(String message);
	
	private class PostData
	{
		public String key = "", value = "";
	}
	
	private class FileData
	{
		public String pathIncName = "";
		public String fileName = "";
	}
	
	private class FileBytes
	{
		public byte[] bytes = null;
		public String name = "";
	}
}
