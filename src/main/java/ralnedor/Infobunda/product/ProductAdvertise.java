/*
 * Shows a product contact form inside the ring-binder layout and posts the four filled-in fields
 * to the server. onCreated takes the product id and title from the launching intent's extras,
 * keeping the field defaults when there are none, then inflates the form into the content area.
 * The send button first asks FBLogin.getUID for an ID and calls SendAds only when a non-null ID
 * comes back. SendAds checks the fields and posts them on a worker thread, then returns to the UI
 * thread to show the server's reply, clearing the form once that dialog is closed.
 */
package ralnedor.Infobunda.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;

import elvolia.lib.datatransport.httpget;

public class ProductAdvertise extends BaseScreen{
	private static String urlTarget = "http://www.portal.example/api/";
	
	/**
	 * Kept so the anonymous listeners and worker-thread runnables can pass the activity as their
	 * context.
	 */
	private ProductAdvertise me;

	private View detail;
	private View comment;
	private EditText txt_nama, txt_email, txt_nohp, txt_pesan;
	
	private SupportClass _support;
	
	/**
	 * Defaults that stay in effect only when the intent carries no extras.
	 */
	public int pro_id = 133;
	public String pro_title = "Lactamil Ibu Hamil";
	
	@Override
	public Activity onCreated() {
		me = this;
		
        setBackground(R.drawable.bg_hamil);
        
		detail = this.addContentView(R.layout.new_ring_binder);
        View titleBox = detail.findViewById(R.id.binderTitleBox);
        TextView title = (TextView)detail.findViewById(R.id.binderTitle);
        titleBox.setVisibility(View.VISIBLE);
        
        Bundle params= null;
        
        // Any failure while reading the extras leaves params null, so the defaults above are kept.
        try{
        	params = getIntent().getExtras();
        }catch(Exception e){
        	
        }
        
        if(params != null){
        	// Once a bundle exists, missing keys still overwrite the defaults, because getInt
        	// gives 0 and getString gives null.
        	pro_id = params.getInt("pro_id");
        	pro_title = params.getString("pro_title");
        }
        
        title.setText(pro_title);
        
        final ViewGroup mainMenu = (ViewGroup)detail.findViewById(R.id.content_menu);
        // Clears what the binder layout placed in the content area before the form is added.
        mainMenu.removeAllViews();
        
        View prod = inflater.inflate(R.layout.product_advertise, null);
        
        txt_nama = (EditText)prod.findViewById(R.id.txt_nama);
        txt_email = (EditText)prod.findViewById(R.id.txt_email);
        txt_nohp = (EditText)prod.findViewById(R.id.txt_nohp);
        txt_pesan = (EditText)prod.findViewById(R.id.txt_pesan);
        Button btn_kirim = (Button)prod.findViewById(R.id.btn_kirim);
        
        btn_kirim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sending is gated on getUID, and a null ID means nothing is sent and no message
				// is shown.
				FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					@Override
					public void onResult(FBLogin fblogin, String FacebookID)
					{
						if(FacebookID != null)
							SendAds();
					}
				});
			}
		});
        
        mainMenu.addView(prod);
        return this;
	}
	
	private void SendAds()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String error = "";
				
				// Each empty field appends its own line, so with the name and phone empty the
				// alert shows the heading followed by two lines.
				if(txt_nama.getText().toString().length() < 1)
					error += "\n- Silahkan isikan nama Bunda.";
				if(txt_email.getText().toString().length() < 1)
					error += "\n- Silahkan isikan email Bunda.";
				if(txt_nohp.getText().toString().length() < 1)
					error += "\n- Silahkan isikan No HP Bunda.";
				if(txt_pesan.getText().toString().length() < 1)
					error += "\n- Silahkan isikan pesan Bunda.";
					
				if(error.length() > 0)
				{
					final String message = "Ada Kesalahan:"+error;
					// The alert is built through runOnUiThread because this code is running on the
					// worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogWindow.Alert(me, message);
						}
					});
				}
				else
				{
					// getit blocks this worker thread until the reply arrives, and pro_id is sent
					// as text through string concatenation.
					final httpget h = new httpget("https://www.portal.example/api/productAdvertisePost.php");
					h.addpost("pro_id", ""+pro_id);
					h.addpost("imei", Global.imei);
					h.addpost("txt_nama", txt_nama.getText().toString());
					h.addpost("txt_email", txt_email.getText().toString());
					h.addpost("txt_nohp", txt_nohp.getText().toString());
					h.addpost("txt_pesan", txt_pesan.getText().toString());
					
					final String hasil = h.getit();
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try{
								String error_msg = hasil;
								
								// A very short response is the server's acknowledgement; anything longer is shown as is
								if(hasil.length() > 0 && hasil.length() < 3)
									error_msg = "Terimakasih! Pesan Anda akan segera kami proses. Jika tidak ada balasan dalam maximal 3 hari, Anda dapat menghubungi kami di info@portal.example dengan subject 'ProductADS[nama produk Anda]'";
								
								// The close handler dismisses the dialog and empties the form, so
								// the fields are cleared only after the user closes the reply.
								final DialogWindow.PopUp Alert = DialogWindow.Alert(me, error_msg);
								
								Alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
									
									@Override
									public void onClosed(DialogWindow dialog) {
										dialog.dismiss();
										EmptyFields();
									}
								});
							}catch(Exception e){}
							
                            // Runs even when the dialog code above threw, since that block catches
                            // its own exceptions.
                            if(h.res == false)
                                Toast.makeText(me, "Not connect", Toast.LENGTH_LONG).show();
						}
					});
					
				}
				
			}
		}).start();
	}
	
	/**
	 * Called from the reply dialog's close handler to reset all four inputs.
	 */
	private void EmptyFields()
	{
		txt_nama.setText("");
		txt_email.setText("");
		txt_nohp.setText("");
		txt_pesan.setText("");
	}
}
