/*
 * Activity screen that lists shop partners and keeps the cart summary bar current. onCreated
 * stores itself in the static me, stacks the chart bar and partner layouts, points the common view
 * at ShopCart, fills the bar through StoreSupport.DrawChart, then calls PageReload. PageReload
 * sends a partner request. On success it rebuilds the shared category and brand lists from the raw
 * response and draws the partners as menu items that open Store. The reload icon repeats the
 * request.
 */
package ralnedor.Infobunda.store;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePartners extends BaseScreen {

	/**
	 * Static handle read by StoreSupport.DrawChart so it can update this screen's qty and total
	 * views.
	 */
	public static StorePartners me = null;
	private View box;
	private ViewGroup content;
	private Vector<StoreSupport.PartnerData> data = new Vector<StoreSupport.PartnerData>();
	
	@Override
	protected Activity onCreated() {
		setBackground(R.drawable.bg_hamil);
		
		me = this;
		addContentView(R.layout.new_shop_chart);
		
		box = addContentView(R.layout.new_partner);
		content = (ViewGroup) box.findViewById(R.id.content);
		
		View common = me.findViewById(R.id.common);
		common.setOnClickListener(getListener(ShopCart.class));
		
		// Runs after both layouts are added, so the qty and total views it writes already exist.
		StoreSupport.DrawChart();
		PageReload();
		return me;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		setIconReload(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageReload();
			}
		});
		return true;
	}
	
	public void PageReload() {
		// Asks for page 0 with limit 10; the screen has no paging beyond this first request.
		new StoreSupport.RequestPartner(me, 0, 10) {
			@Override protected void beforeLoad() {
				content.removeAllViews();
				Util.Loading(me, content, "Silahkan Tunggu");
			}
			
			@Override protected void success(String data) {
				// The base handler runs first; only then are the shared lists rebuilt and the menu
				// drawn.
				super.success(data);
				ExpandCategories();
				ExpandBrands();
				// The request's vector is assigned, not copied, so the screen holds the same list
				// object.
				me.data = vectorData;
				DrawData();
			}
			
			@Override protected void error(String message) {
				content.removeAllViews();
				Util.setEmptyInfo(content, message);
				DialogWindow.Alert(me, "Ada Kesalahan:\n" + message);
				
			}
			
			protected void ExpandBrands() {
				try {
					// The shared list is cleared before parsing, so a response without a brand
					// array leaves it empty rather than stale; an entry that fails to parse is
					// skipped and the rest still load.
					StoreSupport.Brands.removeAllElements();
					JSONObject obj = new JSONObject(result);
					JSONArray brands = obj.getJSONArray("brand");
					if (brands.length() > 0) {
						for (int i=0; i<brands.length(); i++) {
							try {
								StoreSupport.Categories item = new StoreSupport.Categories();
								JSONObject raw = brands.getJSONObject(i);
								item.id = getInt(raw, "id");
								item.name = getString(raw, "name");
								
								StoreSupport.Brands.add(item);
							} catch (JSONException e) { }
						}
					}
				} catch (JSONException e) { }
			}
			
			protected void ExpandCategories() {
				try {
					// The field StoreSupport.Categories is the static list, while new
					// StoreSupport.Categories() builds the nested item type; Java resolves the
					// same name by context.
					StoreSupport.Categories.removeAllElements();
					JSONObject obj = new JSONObject(result);
					JSONArray categories = obj.getJSONArray("cat");
					if (categories.length() > 0) {
						for (int i=0; i<categories.length(); i++) {
							try {
								StoreSupport.Categories item = new StoreSupport.Categories();
								JSONObject raw = categories.getJSONObject(i);
								item.id = getInt(raw, "id");
								item.name = getString(raw, "name");
								
								StoreSupport.Categories.add(item);
							} catch (JSONException e) { }
						}
					}
				} catch (JSONException e) { }
			}
		}.connect();
	}
	
	private void DrawData() {
		content.removeAllViews();
		// An empty result shows an empty-data message instead of a menu.
		if (data.size() < 1) {
			Util.setEmptyInfo(content, "Data Kosong.");
		} else {
			MenuGroups menu = new MenuGroups(me, content);
			for (int i=0; i<data.size(); i++) {
				final StoreSupport.PartnerData item = data.elementAt(i);
				// The logo is fetched through a resize endpoint at width 90; a tap starts Store
				// with the Serializable PartnerData as the data extra.
				menu.addItem("https://www.shop-portal.example/lib/imageresize.php?width=90&picture=" + item.logo + "&commerce", item.name,
						new View.OnClickListener() {
							@Override public void onClick(View v) {
								Intent intent = new Intent(me, Store.class);
								intent.putExtra("data", item);
								me.startActivity(intent);
							}
						}
				);
			}
			content.addView(menu);
		}
	}
}
