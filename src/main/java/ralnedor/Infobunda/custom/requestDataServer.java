/*
 * Runs a server request off the UI thread and delivers the result on it. The constructor calls
 * beforeLoad, then prosess starts a thread that calls request and posts the outcome through
 * runOnUiThread, so the context must be an Activity. A getxml with connect set goes to success;
 * otherwise, or if success throws, error receives a message.
 */
package ralnedor.Infobunda.custom;

import android.app.Activity;
import android.content.Context;

import elvolia.lib.datatransport.getxml;

public abstract class requestDataServer {
	
	private static Context mContext;
	private static String _log = "Request Data";
	
	
	/**
	 * beforeLoad runs inside this constructor, before any subclass field initializers have run.
	 */
	public requestDataServer(Context context){
		mContext = context;
		beforeLoad();
		prosess();
	}
	
	protected abstract void beforeLoad();
	protected abstract getxml request();
	protected abstract void success(getxml result);
	protected abstract void error(String error);
	
	protected void prosess(){
		Thread thread = new Thread(new Runnable(){
		    @Override
		    public void run() {
		    	final getxml xmlData = request();
		        ((Activity) mContext).runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try{
		            	if(xmlData.connect){
		            		success(xmlData);
		            	}else{
		            		error("Could not connect with the internet.");
		            	}
		            	}catch(Exception e){
		            		error(e.getMessage() != null ? e.getMessage() : "Could not connect with the internet.");
		            	}
		            }       
		        }); 
		    }
		});

		thread.start();  
	}
	
}
