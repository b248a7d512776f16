/*
 * Text field whose drop-down suggestions come from an AutoCompleteAdapter bound to a table name
 * read from the view's tag; each constructor reads the tag and then calls setadapt.
 */
package ralnedor.Infobunda.autocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteSearch extends AutoCompleteTextView { 
	
	AutoCompleteAdapter adapt;
	private String table = "";
	
    public AutoCompleteSearch(Context c) {
        super(c);   
        // Only the code-only constructor checks for a missing tag; the XML constructors call
        // toString on it directly.
        if (getTag() != null) table = getTag().toString();        
        setadapt();
    }
    
    public AutoCompleteSearch(Context context, AttributeSet attrs) {
        super (context, attrs);
        table = getTag().toString();
        setadapt();
    }

    
    public AutoCompleteSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        table = getTag().toString();       
        setadapt();
    }   
    
    private void setadapt(){
    	adapt = new AutoCompleteAdapter(getContext(), android.R.layout.simple_list_item_1);
        adapt.table = table;
        setAdapter(adapt);
        // Suggestions are requested once two characters have been typed.
        setThreshold(2);
    }
}
