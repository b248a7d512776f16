/*
 * Asks the user once for a phone number and sends it to a server. The constructor reads the key
 * "PhoneNumber" from the local key store, and if nothing is saved it shows a popup with an input
 * field and two buttons. Saving with an empty field shows an alert and then builds a new instance,
 * which prompts again. A non-empty number is posted together with the device IMEI and, when a
 * birth date is stored, the current week from Kelahiran.weeknr. The number is stored locally only
 * after the server reports success, so skipping or a failed send both leave the key empty and a
 * later construction prompts again.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import ralnedor.Infobunda.Kelahiran;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;

import elvolia.lib.localdata.Basedb;

public class GivePhoneNumber implements Appconfig
{

	private Activity activity;

	public GivePhoneNumber(Activity activity)
	{
		this.activity = activity;
		
		Basedb db = new Basedb(activity);
		String phone = db.getByKey("PhoneNumber");
		db.close();
		
		// Null and empty both count as no number.
		if (phone == null || phone.length() <= 0)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try
			{
				DialogWindow.PopUp popUp = new DialogWindow.PopUp(activity, "Silahkan tulis nomor telepon Bunda agar dapat dihubungi, Jika kami merasa Bunda membutuhkan  informasi.");
				popUp.addContentViews(inflater.inflate(R.layout.new_phone_input, null));
				
				popUp.addButton(new DialogWindow.DialogButton("Simpan")
				{
					@Override
		    		protected void onClick(DialogWindow dialog)
					{
						final String phone = ((TextView) dialog.findViewById(R.id.phone)).getText().toString();
						dialog.dismiss();
						if (phone.length() < 1)
						{
							DialogWindow alert = DialogWindow.Alert(activity, "Silahkan isikan nomor telp Anda terlebih dahulu.");
							alert.setOnDialogClose(new DialogWindow.onDialogClosed()
					    	{
					    		@Override
					    		public void onClosed(DialogWindow dialog)
					    		{
					    			// The new instance re-reads the store, still finds no number
					    			// and shows the prompt again.
					    			new GivePhoneNumber(activity);
					    		}
					    	});
						}
						else
						{
							StorePhoneNumber(activity, phone);
						}
		    		}
		    	});
				popUp.addButton(new DialogWindow.DialogButton("Lewati")
				{
					@Override
		    		protected void onClick(DialogWindow dialog)
					{
						// Stores nothing, so a later construction prompts again.
						dialog.dismiss();
		    		}
		    	});
				popUp.show();
			}
			catch(Exception e){}
		}
	}
	
	private void StorePhoneNumber(final Activity activity, final String phone)
	{
		HttpRequest request = new HttpRequest(activity, "https://www.mom-portal.example/api/store-phone.php")
		{
			private ProgressDialog progress = null;

			@Override
			protected void success(String data) 
			{
				// The null checks and resets keep the progress dialog from being dismissed twice
				// if both callbacks run.
				if (progress != null)
				{
					progress.dismiss();
					progress = null;
				}
				
				Basedb db = new Basedb(activity);
				db.setByKey("PhoneNumber", phone);
				db.close();
			}

			@Override
			protected void error(String message) 
			{
				if (progress != null)
				{
					progress.dismiss();
					progress = null;
				}
				
				DialogWindow.Alert(activity, "Ada kesalahan saat menyimpan data nomor telp Anda, silahkan coba beberapa saat lagi.");
			}
			
			@Override
			protected void beforeLoad()
			{
				// Opened before the request is sent and closed in success or error.
				progress = Util.Progress(activity, "Silahkan tunggu.");
			}
		};
		try
		{
			Basedb db = new Basedb(activity);			
			// Integer.parseInt throws on a missing (null) or non-numeric value, which skips only
			// the curweek field; the request still goes out with imei and phone.
			int ya = Integer.parseInt(db.getByKey("birthyear"));
	    	int ma = Integer.parseInt(db.getByKey("birthmonth"));
	    	int da = Integer.parseInt(db.getByKey("birthday"));
	    	int curweek = Kelahiran.weeknr(ya, ma, da);
	    	db.close();
	    	
	    	request.addPost("curweek", curweek);
		}
		catch(Exception e) {}
		
		request.addPost("imei", Global.imei);
		request.addPost("phone", phone);
		
		request.connect();
	}
}
