/*
 * Keeps app-wide state in static fields and supplies static helpers that screens share. When the
 * application starts, onCreate turns on Crashlytics crash reporting, stores the instance that
 * getInstance returns, gives httpget the application context and starts the BackendServer service.
 * The helpers show the baby-birth dialog, play a notification sound, keep flags and the
 * immunisation history in the local Basedb key store, and fetch default data through HttpRequest.
 * The nested getxml subclasses turn server XML into bannerData or GroupData items, and getGroups
 * writes its results straight into the shared groups and groupsText fields.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.bankend.BackendServer;
import ralnedor.Infobunda.cache.Cache;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.facebook.FacebookConnect;

import io.fabric.sdk.android.Fabric;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.datatransport.httpget;
import elvolia.lib.localdata.Basedb;

public class Global extends MultiDexApplication implements Appconfig
{
	public static Activity activity = null;
	
	public static int userID = 0;
	public static boolean premium = false;
	public static String premiumActive = "";
	public static String activeUntil = "";
	public static int appointmentLeft = 0;
	public static String UserName = "";
	public static String ChatUser = null;
	public static String ChatPassword = null;
	public static String ChatBackground = "";	
	public static String imei = "";
	public static Bitmap avatar = null;
	public static FacebookConnect FB = null;
	public static String Facebookpicurl = "";
	public static String Facebookuid = null;
	public static String Facebookname = "";
	public static String facebookToken = "";
	public static boolean login = false;
	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	static public Global _global = null;
	public static boolean sendittoserver = false;
	public static boolean register = false;
	
	public static Vector<bannerData> banners = new Vector<bannerData>();
	public static Vector<bannerData> plugins = new Vector<bannerData>();
	
	/**
	 * Each getGroups constructor replaces this with a new Vector, so code holding the old
	 * reference keeps the previous list.
	 */
	public static Vector<GroupData> groups = new Vector<GroupData>();
	public static int pushBabyMonth = -1;
	public static int weekPregArticle = -1;
	public static int weekChildArticle = -1;
	public static JSONObject messages = null;
	/**
	 * Holds the parsed groups as JSON-like object text, rebuilt by getGroups alongside groups.
	 */
	public static String groupsText = "";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Crash reporting starts first so failures in the later startup steps are reported too.
		Fabric.with(this, new Crashlytics());
		
		_global = this;
		
		// Uses the application context because it lives as long as the process, unlike an
		// activity.
		httpget.context = this;
		startService(new Intent(this, BackendServer.class));
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	public static Global getInstance()
	{
		return _global;
	}
	
	/**
	 * Shows an info dialog with the birth icon and the HTML message. The first button leads toward
	 * the profile screen to add a child. The second button closes the dialog and, when the
	 * checkbox is ticked, stops it from showing again. Any failure while building the dialog is
	 * only logged.
	 */
	public static void setDialogBabyBirth(final Activity context, final String message)
	{
		try
		{
			DialogWindow.PopUp dialog = new DialogWindow.PopUp(context, R.layout.new_dialog_info);
			
			dialog.setOnDialogOpen(new DialogWindow.onDialogOpened()
			{				
				public void onOpen(DialogWindow dialog)
				{
					Global.PlaySound(context);
					
					View root = dialog.findViewById(R.id.dialog_body);
					
					ImageView view = (ImageView)root.findViewById(R.id.logo);
					ViewGroup content = (ViewGroup)root.findViewById(R.id.content);
					CheckBox box = (CheckBox)root.findViewById(R.id.dont_show_anymore);
					
					view.setImageResource(R.drawable.ico_birth);
					
					TextView mes = new TextView(context);
					
					// Html.fromHtml renders tags in the message, so the text can carry markup such
					// as bold or line breaks.
					mes.setText(Html.fromHtml(message));
					
					content.addView(mes);
				}
			});
			
			dialog.addButton(new DialogWindow.DialogButton("Tambah Daftar Anak")
			{				
				protected void onClick(DialogWindow dialog)
				{
					// Looks up the UID asynchronously; the profile screen opens only when a
					// non-null ID comes back in the callback.
					FBLogin.getinstance().getUID(context, new FBLogin.Callback() {
						@Override
						public void onResult(FBLogin fbLogin,String FacebookID){
							if (FacebookID !=null) {
						   		Util.Toast(context,"Untuk menambahkan anak, Bunda bisa menekan tombol \"Tambah Anak\" pada halaman profil.");
								
								Intent profile = new Intent(context, Profiles.class);
								Bundle own = new Bundle();
								// Passes the current Global.userID under "userid" inside a Bundle
								// stored as the "bundle" extra.
								own.putInt("userid", Global.userID);
								profile.putExtra("bundle", own);
								context.startActivity(profile);
					       	}
						}
					});
					
					// Runs right after the lookup starts, so the dialog closes without waiting for
					// the callback.
					dialog.dismiss();
				}
			});
			
			dialog.addButton(new DialogWindow.DialogButton("Tutup")
			{
				protected void onClick(DialogWindow dialog)
				{
					View cv = dialog.findViewById(R.id.dialog_body);
					
					CheckBox box = (CheckBox)cv.findViewById(R.id.dont_show_anymore);
					
					// The opt-out is recorded in two places. Locally it is stored as "0" under
					// "baby_birth", so getBabyBirthShow returns false, and it is also sent to the
					// server. A local write failure is ignored and the server call still goes out.
					if(box.isChecked())
					{
						try
						{	
							Basedb _db = new Basedb(context);
					
							_db.setByKey("baby_birth", "0");
						
							_db.close();
								
						}
						catch(Exception e)
						{
									
						}
						
						// The server reply and any error are ignored; nothing waits on this
						// request.
						new HttpRequest(context, "http://www.parentapp.example/api/cron_baby_birth.php?act=update&show=0")
						{				
							protected void success(String data)
							{									
								// do nothing
							}
							
							protected void error(String message)
							{
								// do nothing
							}
							
							protected void beforeLoad()
							{
								// do nothing
							}
						}.connect();
					}
					
					dialog.dismiss();
				}
			});
			
			dialog.show();

		}
		catch(Exception e)
		{
			Util.Log("BABY BIRTH", e.getMessage(), true);
		}
	}
	
	/**
	 * Plays the bundled notify.mp3 asset once. Any failure, such as a missing asset, is swallowed,
	 * so the caller just gets silence.
	 */
	public static void PlaySound(Context context)
	{
		MediaPlayer m = new MediaPlayer();

		try
		{
		  AssetFileDescriptor descriptor = context.getAssets().openFd("notify.mp3");
		  
		  m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
	
		  // Closing the descriptor is allowed once setDataSource has returned, because the player
		  // keeps its own reference to the data.
		  descriptor.close();
	
		  m.prepare();
	
		  m.start();
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Decides from the "baby_birth" key whether the baby-birth dialog should show. A missing or
	 * empty value, including one left after a database failure, means show.
	 */
	public static boolean getBabyBirthShow(Context context)
	{
		String babyBirth = "";
		
		try
		{
			Basedb _db = new Basedb(context);
			
			babyBirth = _db.getByKey("baby_birth");
			
			_db.close();
				
		}
		catch(Exception e)
		{
			
		}
		
		if(babyBirth == null || babyBirth.length() < 1)
		{
			return true;
		}
		else
		{
			int _value = Integer.parseInt(babyBirth);
			
			// Any positive number keeps the dialog showing, while "0" (written by the dialog's
			// opt-out) or a negative value hides it. Example: "1" gives true, "0" gives false.
			if(_value > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
			
		}
	}
	
	/**
	 * Stays null until the first default-data response arrives; getDefaultData sends a request
	 * only while it is null.
	 */
	public static DefaultData defaultData = null;
	
	public static void getDefaultData(Activity activity)
	{
		if(defaultData == null)
		{
			new HttpRequest(activity, "http://www.parentapp.example/api/getglobal.php")
			{				
				protected void success(String data)
				{
					// Assigned before parsing, so even an unparseable reply leaves a non-null
					// object with zero fields, and later calls send no new request.
					defaultData = new DefaultData();
					
					JSONObject json = null;
					
					try
					{
						json = new JSONObject(data);
					}
					catch(JSONException e)
					{
						return;
					}
					
					try
					{
						// A missing or non-integer key leaves the field at 0; the two keys are
						// read independently.
						defaultData.userid = json.getInt("userid");
					}
					catch(JSONException e){ }
					
					try
					{
						defaultData.countChild = json.getInt("countChild");
					}
					catch(JSONException e){ }
				}
				
				protected void error(String message){}
				
				protected void beforeLoad(){}
			}.connect();
		}
	}
	
	public void Login(Context context){
		if(!login){
			
		}
	}
	
	/**
	 * Appends one entry by rebuilding both stored lists from the current history plus the new
	 * pair, then writing them back as JSON string arrays. Example: with stored months ["3"] and
	 * children ["A"], adding 5 and "B" stores ["3","5"] and ["A","B"]. Failures are swallowed.
	 */
	public static void addImunisasiHistory(Context context, int month, String child)
	{
		try
		{
			Basedb database = new Basedb(context);
			
			Vector<imunisasiHistory> data = new Vector<imunisasiHistory>();
			
			try
			{
				// If reading the history fails, the empty vector stays and the new entry starts a
				// fresh list.
				data = getImunisasiHistory(context);
			}
			catch(Exception e)
			{
				
			}
			
			String months = "";
			String childs = "";
			
			if(data.size() > 0)
			{				
				months = "[";
				
				childs = "[";
					
				for(int i = 0; i < data.size(); i++)
				{
					imunisasiHistory item = data.elementAt(i);
					
					if(i > 0) { months += ","; childs += ","; }
					
					// Months are stored as quoted strings; getImunisasiHistory still reads them
					// with getInt, which accepts numeric strings.
					months += "\"" + String.valueOf(item.month) + "\"";
					childs += "\"" + item.child + "\"";
				}
				
				months += ",\"" + String.valueOf(month) + "\"]";
				childs += ",\"" + child + "\"]";
			}
			else
			{
				months = "[\"" + String.valueOf(month) + "\"]";
				childs = "[\"" + child + "\"]";
			}
			
			database.setByKey("imunisasimonth", months);
			database.setByKey("imunisasichild", childs);
			
			database.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Rebuilds entries by pairing the two stored arrays index by index. Returns an empty vector
	 * when either key is missing, empty or not a JSON array.
	 */
	public static Vector<imunisasiHistory> getImunisasiHistory(Context context)
	{
		Vector<imunisasiHistory> data = new Vector<imunisasiHistory>();
		
		Basedb database = new Basedb(context);
		
		String months = null;
		String childs = null;
	
		try
		{
			months = database.getByKey("imunisasimonth");
			childs = database.getByKey("imunisasichild");
		}
		catch(Exception e)
		{
			
		}
		
		database.close();
		
		if((months != null && months.length() > 0) && (childs != null && childs.length() > 0))
		{
			try
			{
				JSONArray _months = new JSONArray(months);
				JSONArray _childs = new JSONArray(childs);

				if(_months.length() > 0)
				{
					// The months array sets the count. If the children array is shorter, getString
					// fails and that entry keeps child "", and a bad month keeps 0.
					for(int i = 0; i < _months.length(); i++)
					{
						imunisasiHistory item = new imunisasiHistory();
						
						try
						{
							item.month = _months.getInt(i);
						}
						catch(Exception e){}
						
						try
						{
							item.child = _childs.getString(i);
						}
						catch(Exception e){}
						
						data.addElement(item);
					}
				}
			}
			catch(Exception e)
			{
				
			}
		}

		
		return data;
	}
	
	/**
	 * Posts the feed entry only when FacebookConnect.getuid returns a non-empty string.
	 */
	public static void postifloggedin(Activity a, String text,String link){
					if (FacebookConnect.getuid(a).compareTo("") != 0)
						FBLogin.getinstance().PostFeed(a,text,link);
	}
	
	public static class imunisasiHistory
	{
		public int month = 0;
		public String child = "";
	}
	
	/**
	 * Serializable, so items can travel in Intent extras or Bundles.
	 */
	public static class bannerData implements Serializable
	{
		public int id = 0;
		public String title = "";
		public String banner = "";
		public String link = "";
		public String screen = "";
		public String position = "";
		public int date = 0;
	}
	
	/**
	 * Turns banner XML into bannerData items: itemvalue opens and fills an item, closeitem appends
	 * it to data, and getData returns the collected list.
	 */
	public static class getBanners extends getxml implements Appconfig
	{
		private bannerData item;
		private Vector<bannerData> data = new Vector<bannerData>();
		
		private Activity activity = null;

		/**
		 * Requests banners for this device, adding the app's versionCode when it can be read.
		 * Example: versionCode 12 appends "&version=12"; a failed lookup leaves 0 and the
		 * parameter is omitted.
		 */
		public getBanners(Activity activity)
		{
			this.activity = activity;
			
			int version = 0;
			
			try
			{
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	
				version = pInfo.versionCode;
			}
			catch (Exception e){ }
			
			// Field initializers run before the constructor body, so data is ready and activity is
			// set when parsing starts.
			parse("https://www.parentapp.example/api/getbanner.php?imei="+ imei + (version < 1 ? "" : "&version=" + String.valueOf(version)));
		}
		
		/**
		 * Loads the plugins list through Cache rather than directly, then parses that text.
		 * Because activity stays null here, any "invite" value is not saved.
		 */
		public getBanners(boolean plugin, Context c)
		{
			String xml = Cache.getInstance(c).getAndRefreshCache("https://www.parentapp.example/api/plugins.php?imei="+ imei, true);
			parseXml(xml);
			
		}

		public Vector<bannerData> getData(){ return data; }
		
		/**
		 * Adds only an item that itemvalue opened, so a close with no values adds nothing.
		 */
		protected void closeitem()
		{
			if(initem)
			{
				data.addElement(item);
				
				initem = false;
			}
		}

		/**
		 * The first value after a close starts a new bannerData. Unknown keys are ignored, except
		 * that "invite" is saved to Basedb when an Activity was given.
		 */
		protected void itemvalue(String key, String value)
		{
			if(!initem)
			{
				initem = true;
				
				item = new bannerData();
			}
			
			if (key.equals("id")) item.id = Integer.parseInt(value);
			if (key.equals("title")) item.title = value;
			if (key.equals("banner")) item.banner = value;
			if (key.equals("link")) item.link = value;
			if (key.equals("screen")) item.screen = value;
			if (key.equals("position")) item.position = value;
			if (key.equals("date")) item.date = Integer.parseInt(value);
				
			if(activity != null)
			{
				if(key.equals("invite"))
				{
					try
					{
						Basedb db = new Basedb(activity);
						
						db.setByKey("invite", value);
						
						db.close();
					}
					catch (Exception e) { }
				}
			}
		}
		protected void optionvalue(String key, String value) {}
	}
	
	public static class GroupData implements Serializable
	{
		public int id = 0;
		public int pregnant = -1;
		public String name = "";
		public String description = "";
		public String text = "";
		public String image = "";
		public int userid = 0;
		public String username = "";
		public String avatar = "";
		public int total_member = 0;
		public int date = 0;
	}
	
	/**
	 * Fetches the automatic groups and replaces the shared Global.groups and groupsText with the
	 * parsed result; getData returns that shared list.
	 */
	public static class getGroups extends getxml implements Appconfig
	{
		private GroupData item;
		
		/**
		 * True at the start of each item, so no comma comes before its first key.
		 */
		private boolean first = true;
		
		public getGroups()
		{
			groupsText = "";
			
			groups = new Vector<GroupData>();
			
			parse("https://www.parentapp.example/api/automatic-group.php?imei="+ imei);
		}
		
		/**
		 * Sends the same request with the given value added as preg_month.
		 */
		public getGroups(String date)
		{
			groupsText = "";
			
			groups = new Vector<GroupData>();
			
			parse("https://www.parentapp.example/api/automatic-group.php?imei="+ imei + "&preg_month=" + date);
		}
		
		public Vector<GroupData> getData(){ return groups; }
		
		protected void closeitem()
		{
			if(initem)
			{
				groupsText += "}";
				
				groups.addElement(item);
				
				initem = false;
			}
		}

		/**
		 * Each value is copied into the matching GroupData field and also appended to groupsText.
		 * Example: GROUPID=7 then GROUPNAME=X builds {"GROUPID":"7", "GROUPNAME":"X"} once
		 * closeitem adds the closing brace.
		 */
		protected void itemvalue(String key, String value)
		{
			if(!initem)
			{
				initem = true;
				
				item = new GroupData();
				
				groupsText += "{";
				
				first = true;
			}
			
			if(!first) { groupsText += ", "; }
			
			groupsText += "\"" + key + "\":\"" + value + "\"";
			
			first = false;
			
			if(key.equals("GROUPID")) { item.id = Integer.parseInt(value); }
			// An empty PREGNANT value is kept as -1 instead of being parsed.
			if(key.equals("PREGNANT")) { item.pregnant = (value.length() > 0 ? Integer.parseInt(value) : -1);      }
			if(key.equals("GROUPNAME")) { item.name = value; }
			if(key.equals("DESCRIPTION")) { item.description = value; }
			if(key.equals("PROFILETEXT")) { item.text = value; }
			if(key.equals("IMAGE")) { item.image = value; }
			if(key.equals("USERID")) { item.userid = Integer.parseInt(value); }
			if(key.equals("USERNAME")) { item.username = value; }
			if(key.equals("AVATAR")) { item.avatar = value; }
			if(key.equals("TOTAL_MEMBER")) { item.total_member = Integer.parseInt(value); }
			if(key.equals("CREATED")) { item.date = Integer.parseInt(value); }
		}
		
		protected void optionvalue(String key, String value) {}
	}
	
	public static class DefaultData implements Serializable
	{
		public int userid = 0;
		public int countChild = 0;
	}
}
