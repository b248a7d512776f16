/*
 * Form for registering or editing the current user's professional entry. The fields start from a
 * default Data; PageReload gets the user's Facebook id, loads that user's record through
 * Professional.GetData, and reset refills the form from it. Picking the free-text category shows
 * the extra name field. save checks the required fields, builds a POST request, and sends it only
 * after the Facebook id lookup succeeds, adding the user id first. An empty response counts as
 * success: the user sees a confirmation, and closing it opens Profiles and ends this screen.
 */
package ralnedor.Infobunda.professional;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

public class RegisterProfessional extends BaseScreen implements Appconfig
{
	private RegisterProfessional me=this;
	private View root;
	private TextView name;
	private Spinner category;
	private TextView cat_name;
	private TextView email;
	private TextView phone;
	private TextView city;
	private TextView area;
	private TextView address;
	private TextView specialis;
	
	private View other;
	private View submit;
	private View reset;
	
	private CheckBox agrement;
	/**
	 * Starts as a default Data so reset can fill the form at once; after loading it becomes
	 * getItemData's result, which can be null, hence the null checks below.
	 */
	private Professional.Data data=new Professional.Data();
	
	
	@Override
	protected Activity onCreated() {
		setBackground(R.drawable.bg_hamil);
		
		root=addContentView(R.layout.new_register_professioanal);
		name=(TextView)root.findViewById(R.id.name);
		category=(Spinner)root.findViewById(R.id.category);
		cat_name=(TextView)root.findViewById(R.id.category_name);
		email=(TextView)root.findViewById(R.id.email);
		phone=(TextView)root.findViewById(R.id.phone);
		city=(TextView)root.findViewById(R.id.city);
		area=(TextView)root.findViewById(R.id.area);
		address=(TextView)root.findViewById(R.id.address);
		specialis=(TextView)root.findViewById(R.id.specialis);
		agrement=(CheckBox)root.findViewById(R.id.agrement);
		
		other=root.findViewById(R.id.other);
		submit=root.findViewById(R.id.submit);
		reset=root.findViewById(R.id.reset);
		
		// Fills the form from the defaults before the listeners are attached.
		reset();
		
		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Every selection first hides and clears the free-text field, so a name typed for
				// that category does not stay when another one is picked.
				other.setVisibility(View.GONE);
				cat_name.setText("");
				// Position 5 is the free-text category
				if(position==5) {
					other.setVisibility(View.VISIBLE);
					cat_name.requestFocus();
					if(data!=null) {
						cat_name.setText(data.profesi_name);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				me.reset();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				me.save();
			}
		});
		
		PageReload();
		
		return me;
	}
	
	private void PageReload() 
	{
		// The record is loaded only after a Facebook id is returned; a null id shows an alert and
		// nothing is loaded.
		FBLogin.getinstance().getUID(this, new FBLogin.Callback() {
			@Override
			public void onResult(FBLogin fbLogin,String FacebookID) {
				if(FacebookID==null) {
					DialogWindow.Alert(me,"Ada masalah pada saat mengkoneksikan dengan facebook, silahkan ulangi lagi.");
				} else {
					// Asks for the record of the current Global.userID.
					new Professional.GetData(me,Global.userID)
					{
						private ProgressDialog progress=null;
						@Override
						protected void beforeLoad() {
							progress=Util.Progress(me,"Silahkan Tunggu");
						}
						
						@Override
						protected void success(String data) {
							super.success(data);
							// The progress dialog is closed on both success and error.
							if(progress!=null) {
								progress.dismiss();
								progress=null;
							}
							// The last record returned, or null if the response held none; reset
							// then leaves the form unchanged.
							me.data=getItemData();
							reset();
						}
						
						@Override
						protected void error(String message) {
							if(progress!=null) {
								progress.dismiss();
								progress=null;
							}
							DialogWindow.Alert(me, message);	
						}
					}.connect();
				}
			}
		});
	}
	
	private void reset() {
		if(data!=null) {
			name.setText(data.name);
			// Spinner positions are profesi-1: profesi 6 selects position 5, the free-text entry,
			// and the default 1 selects position 0.
			category.setSelection(data.profesi-1);
			cat_name.setText(data.profesi_name);
			email.setText(data.email);
			phone.setText(data.phone);
			city.setText(data.city);
			area.setText(data.area);
			address.setText(data.address);
			specialis.setText(data.specialis);
			// The extra name field is shown only for category 6.
			other.setVisibility(data.profesi==6?View.VISIBLE:View.GONE);
		}
	}
	
	private void save() {
		// Messages collect one per line: with name and city empty the alert reads "Ada Kesalahan:"
		// followed by both messages on separate lines.
		String error="";
		if(name.getText().toString().length()<1) {
			error+="\nSilahkan masukkan nama Anda.";
		}
		
		if(email.getText().toString().length()<1) {
			error+="\nSilahkan masukkan email Anda.";
		}
		
		if(city.getText().toString().length()<1) {
			error+="\nSilahkan masukkan kota Anda.";
		}
		
		if(error.length()>0) {
			DialogWindow.Alert(me,"Ada Kesalahan:"+error);
		} else {
			// The request is built here but sent only from the Facebook id callback below.
			final HttpRequest request = new HttpRequest(me, "http://www.mompages.example/api/professional.php?act=save") {
				private ProgressDialog progress=null;
				@Override
				protected void success(String data) 
				{
					if(progress!=null) {
						progress.dismiss();
						progress=null;
					}
					// Any response body is an error message from the server
					if(data.length()>0) {
						error(data);
					} else {
						// The confirmation adds a line about being shown on the profile only when
						// the agreement box is checked.
						DialogWindow alert=DialogWindow.Alert(me, "Request Anda berhasil diproses."+(agrement.isChecked()?"\nData profesi Anda akan ditampilkan di halaman profil Anda, dan di forum.":""));
						alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
							@Override
							public void onClosed(DialogWindow dialog) {
								// Opens Profiles, then closes this form.
								me.getListener(Profiles.class, null, true).onClick(null);
								me.finish();
							}
						});
					}
				}
				
				@Override
				protected void error(String message) {
					if(progress!=null) {
						progress.dismiss();
						progress=null;
					}
					// The message is read as HTML and shown as plain text; any message containing
					// "404 Not Found" is shown as "Page Not Found".
					String s = Html.fromHtml(message).toString();
					DialogWindow.Alert(me, s.indexOf("404 Not Found")>=0?"Page Not Found":s);
				}
				
				@Override
				protected void beforeLoad() {
					progress=Util.Progress(me,"Silahkan Tunggu");
				}
			};
			
			request.addPost("name", name.getText().toString());
			// Turns the spinner position back into the category id, the reverse of reset.
			request.addPost("category",category.getSelectedItemPosition()+1);
			request.addPost("category_name",cat_name.getText().toString());
			request.addPost("email",email.getText().toString());
			request.addPost("phone",phone.getText().toString());
			request.addPost("city",city.getText().toString());
			request.addPost("area",area.getText().toString());
			request.addPost("address",address.getText().toString());
			request.addPost("specialis",specialis.getText().toString());
			// The checkbox is sent as 1 or 0.
			request.addPost("agrement",agrement.isChecked()?1:0);
			
			FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
				@Override
				public void onResult(FBLogin fbLogin,String FacebookID) {
					if(FacebookID==null) {
						DialogWindow.Alert(me,"Ada masalah pada saat mengkoneksikan dengan facebook, silahkan ulangi lagi.");
					} else {
						// userid is added only after a Facebook id is returned, then the request
						// is sent.
						request.addPost("userid",Global.userID);
						request.connect();
					}
				}
			});
		}
	}
	
}
