/*
 * Full-screen translucent dialog that shows the new_rollout layout and closes from its cross view
 * or the back key. The constructor keeps the context and calls initialize, which records the
 * instance in a static field and builds the window.
 */
package ralnedor.Infobunda.support;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ralnedor.Infobunda.R;

public class RollUp extends Dialog {
	private static RollUp me = null;
	private View viewRoot = null;
	private Context context = null;
	
	public RollUp(Context context) throws Exception {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		initialize();
	}

	private void initialize()  {
		RollUp.me = this;
		this.viewRoot = getInflater(this.context).inflate(R.layout.new_rollout, null);

		Window window = getWindow();           
        window.setGravity(Gravity.CENTER);
		// Fills the screen in both directions; the centre gravity only matters if the layout is
		// smaller.
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        // Requested before setContentView, because Android requires window features before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.viewRoot);
        // Lets the back key dismiss the dialog.
        setCancelable(true);
        
		View cross = this.viewRoot.findViewById(R.id.cross);
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses only while the dialog is showing.
				if(RollUp.this.isShowing()) RollUp.this.dismiss();
			}
		});
	}

	private static LayoutInflater getInflater(Context context)
	{
		// Fetches the inflater from the given context's system services.
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
