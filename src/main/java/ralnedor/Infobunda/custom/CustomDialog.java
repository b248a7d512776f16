/*
 * A Dialog without a title bar, built from R.layout.dialog, whose icon, title, content area and
 * button row are filled anew for each use. Each openDialog variant first resets the icon and title
 * to the app defaults and empties both areas. It then adds the caller's view, builds buttons from
 * a JSON array and shows the dialog. Buttons get no click handlers here; each gets its JSON id, so
 * a caller can find it in the button row and attach one, as inform does for OK.
 */
package ralnedor.Infobunda.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomDialog extends Dialog {
    private LinearLayout dialogContent;
    private LinearLayout dialogButtons;
    private ImageView dialogIcon;
    private TextView dialogTitle; 
    private Context _context;
    /**
     * Static, so each new dialog replaces the instance that every other dialog sees.
     */
    private static SupportClass _support;

    public CustomDialog(Context context) {
        super(context);
        
        _context = context;
        _support = new SupportClass(_context);
        
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);

        dialogIcon = (ImageView) findViewById(R.id.dialogIcon);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        dialogContent = (LinearLayout) findViewById(R.id.dialogContent);
        dialogButtons = (LinearLayout) findViewById(R.id.dialogButtons);
        
    }    

    /**
     * Variants that skip the icon or title show the defaults that clear sets, not those left from
     * an earlier use.
     */
    public void openDialog(View view, JSONArray buttons){
        this.clear();
        dialogContent.addView(view);        
        this.createButton(buttons);
        show();
    }
    
    public void openDialog(String title, View view, JSONArray buttons){
        this.clear();
        dialogTitle.setText(title);
        dialogContent.addView(view);        
        this.createButton(buttons);
        show();
    }
    
    public void openDialog(int icon, View view, JSONArray buttons){
        this.clear();
        dialogIcon.setImageResource(icon);
        dialogContent.addView(view);        
        this.createButton(buttons);
        show();
    }
    
    public void openDialog(int icon, String title, View view, JSONArray buttons){
        this.clear();
        dialogIcon.setImageResource(icon);
        dialogTitle.setText(title);
        dialogContent.addView(view);        
        this.createButton(buttons);
        show();
    }
    
    public void inform(String content){
    	this.clear();
    	
    	TextView _text = new TextView(_context);
    	
    	// Single OK button with a fixed view id, looked up again below
    	JSONArray buttons = new JSONArray();
		try {
			// The OK icon's resource id is spliced into the JSON text as a number, the same form
			// createButton reads with getInt.
			buttons = new JSONArray("[{\"id\": 212777212, \"icon\": "+R.drawable.ico_ok+", \"label\": \""+"OK"+"\"}]");
		} catch (Exception e) {
        	Log.e("Dialog", "JSONArray: "+e.getMessage());
		}
    	
    	_text.setTextColor(0xFF333333);
    	_text.setTextSize(14);
    	_text.setText(content);
    	dialogContent.addView(_text);
    	this.createButton(buttons);
    	show();
    	
    	// This lookup works only after createButton has run, since that is where 212777212 is set
    	// as the id of the inner button box.
    	LinearLayout bb = (LinearLayout) dialogButtons.findViewById(212777212);
    	bb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Log.i("Dialog","Button OK Pressed");
                    dismiss();
                }
            });
    }
    
    private void clear(){
    	dialogIcon.setImageResource(R.drawable.ib);
    	dialogTitle.setText(R.string.ralnedor_Infobunda_app_name);
    	// Removing all views from both areas drops the previous use's content, so repeated calls
    	// never stack content or buttons.
    	dialogContent.removeAllViews();
    	dialogButtons.removeAllViews();
    }
    
    /**
     * Each entry needs an integer id and a string label; the icon is optional. For example,
     * [{"id":5,"label":"Yes"}] gives one button whose icon view is left as the layout defines it,
     * and a caller finds it later by id 5.
     */
    private void createButton(JSONArray buttons){        
        Log.i("Dialog", String.valueOf(buttons.length()));
        if(buttons.length() > 0){
            for(int i=0;i<buttons.length();i++){
                JSONObject button = new JSONObject();
                // putData records whether entry i was an object; entries that are not are logged
                // and skipped, and the loop goes on.
                boolean putData = false;
                try{
                    button = buttons.getJSONObject(i);
                    putData = true;
                }catch(Exception e){
                	Log.e("Dialog", "JSONObject: "+e.getMessage());
                }
                
                if(putData){
                	// A missing or non-integer icon stays 0 and is only logged, so the button is
                	// still built.
                	int _icon = 0;
                    try{
                        _icon = button.getInt("icon");
                    }catch(Exception e){
                    	Log.e("Dialog", "Button Icon: "+e.getMessage());
                    }
                    
                    try{
                        // A missing id or label throws before inflation, so that entry adds no
                        // button.
                        int _id = button.getInt("id");
                        String _label = button.getString("label");                        
                        Log.i("Dialog", "ID: "+String.valueOf(_id));
                        
                        LinearLayout buttonItem  = (LinearLayout) ((LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.button, null);
                        LinearLayout _button = (LinearLayout) buttonItem.findViewById(R.id.buttonBox);
                        ImageView buttonIcon = (ImageView) buttonItem.findViewById(R.id.buttonIcon);
                        TextView buttonLabel = (TextView) buttonItem.findViewById(R.id.buttonLabel);
                        
                        if(_icon > 0){
                            buttonIcon.setVisibility(View.VISIBLE);
                            buttonIcon.setImageResource(_icon);
                        }                    
                        buttonLabel.setText(_label);
                        
                        // The id goes on the inner buttonBox, not on the inflated root, so
                        // findViewById on dialogButtons returns that box.
                        _button.setId(_id);
                        dialogButtons.addView(buttonItem);
                    }
                    catch(Exception e){
                    	Log.e("Dialog", e.getMessage());
                    }
                }
            }    
        }
    }

	
}
