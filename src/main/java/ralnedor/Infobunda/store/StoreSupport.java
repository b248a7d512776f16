/*
 * Shared shop state and the network requests behind the shop screens. Static lists hold
 * categories, brands and the cart; AddToChart merges a product into the cart and DrawChart pushes
 * the item count and money total to each open shop screen. RequestPartner and RequestShop post
 * query fields to the shop endpoint and turn each returned object into a PartnerData or ShopData
 * in their vectorData. RequestCheckout posts a user id and splits the reply into personal data,
 * shipping options and payments before calling its abstract success(). The nested classes are
 * plain Serializable records with empty defaults.
 */
package ralnedor.Infobunda.store;

import android.app.Activity;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.JSONRequest;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSupport {

	/** Shop Start **/
	public static Vector<Categories> Categories = new Vector<StoreSupport.Categories>();
	public static Vector<Categories> Brands = new Vector<StoreSupport.Categories>();
	/**
	 * The cart: one ShopData per product id, with qty as the count in the cart.
	 */
	public static Vector<ShopData> Chart = new Vector<ShopData>();
	
	/**
	 * Sums qty and qty times price over the cart, e.g. items (2 x 5000) and (1 x 3000) give count
	 * 3 and total 13000. The sums are written to every shop screen that is set and not finishing.
	 */
	public static void DrawChart() {
		Activity activity[] = new Activity[] {
			StorePartners.me,
			Store.me,
			ProductDetail.me
		};
		
		for (final Activity act : activity) {
			if (act == null || act.isFinishing()) continue;
			
			int qtyNow = 0;
			int total = 0;
			
			if (Chart.size() > 0) {
				for (int i=0; i<Chart.size(); i++) {
					qtyNow += Chart.get(i).qty;
					total += Chart.get(i).qty * Chart.get(i).price;
				}
			}
			
			// On a screen without these views findViewById returns null; the exception is caught
			// so the remaining screens still update.
			try {
				TextView qty = (TextView) act.findViewById(R.id.qty);
				qty.setText(String.valueOf(qtyNow));
				
				TextView jumlah = (TextView) act.findViewById(R.id.total);
				jumlah.setText(Util.FormatCurrency(total));
			} catch (Exception e) { }
		}
	}
	
	public static class AddToChart {
		/**
		 * Finds the cart entry with the same id; a new product is stored with qty as given, an
		 * existing one has qty added. Adding id 7 with 2 and then 3 leaves one entry of 5. The bar
		 * is then redrawn.
		 */
		public AddToChart(ShopData product, int qty) {
			int pos = -1;
			if (Chart.size() > 0) {
				for (int i=0; i<Chart.size(); i++) {
					// The loop has no break, so the last matching index is the one kept.
					if (Chart.get(i).id == product.id) pos = i;
				}
			}
			
			if (pos < 0) {
				// The caller's object is stored as is and its qty overwritten, so later changes to
				// it show in the cart.
				product.qty = qty;
				Chart.addElement(product);
			} else {
				Chart.get(pos).qty += qty;
			}
			
			DrawChart();
		}
	}
	/** Shop End **/
	
	/** Shop:Http Request Start **/
	public static abstract class RequestPartner extends JSONRequest
	implements Appconfig {
		public Vector<PartnerData> vectorData = new Vector<PartnerData>();
		
		/**
		 * Posts type default with the page number and page size.
		 */
		public RequestPartner(Activity activity, int page, int limit) {
			super(activity, "https://www.shop-portal.example/api/shop.php");
			addPost("type", "default");
			addPost("p", page);
			addPost("limit", limit);
			vectorData.removeAllElements();
		}
		
		/**
		 * Maps one partner object into a PartnerData; a missing key throws JSONException up to the
		 * caller.
		 */
		@Override protected void result(JSONObject data) throws JSONException {
			PartnerData item = new PartnerData();
			
			item.id = getInt(data, "id");
			item.name = getString(data, "name");
			item.address = getString(data, "address");
			item.place = getString(data, "place");
			item.phone = getString(data, "phone");
			item.logo = getString(data, "url_logo");
			item.text = getString(data, "text");
			item.specials = getString(data, "specials");
			item.userid = getInt(data, "prf_id");
			item.username = getString(data, "owner");
			vectorData.add(item);
		}
	}
	
	public static abstract class RequestShop extends JSONRequest
	implements Appconfig {
		public Vector<ShopData> vectorData = new Vector<ShopData>();
		
		/**
		 * With no search text, category or brand, search becomes shop:<id> and cat and brand are
		 * not sent. Otherwise a value of 0 or less is sent as an empty string, e.g. category 0 and
		 * brand 4 give cat "" and brand "4". search must not be null.
		 */
		public RequestShop(Activity activity, int shopid, String search, int category, int brand, int page, int limit) {
			super(activity, "https://www.shop-portal.example/api/shop.php");
			addPost("type", "shop");
			addPost("shopid", shopid);
			if (search.length() > 0 || category > 0 || brand > 0) {
				addPost("search", search);
				addPost("cat", (category>0)?String.valueOf(category):"");
				addPost("brand", (brand>0)?String.valueOf(brand):"");
			} else {
				addPost("search", "shop:"+String.valueOf(shopid));
			}
			
			addPost("p", page);
			addPost("limit", limit);
			vectorData.removeAllElements();
		}
		
		/**
		 * Maps one product; qty stays 0 until AddToChart sets it.
		 */
		@Override protected void result(JSONObject data) throws JSONException {
			ShopData item = new ShopData();
			
			item.id = getInt(data, "id");
			item.name = getString(data, "name");
			item.description = getString(data, "description");
			item.sku = getString(data, "sku");
			item.logo = getString(data, "url_logo");
			item.brandid = getInt(data, "brandid");
			item.shopid = getInt(data, "shopid");
			item.stock = getInt(data, "instock");
			item.price = getInt(data, "price");
			item.weight = getInt(data, "weight");
			item.sequence = getInt(data, "sequence");
			item.specials = getString(data, "specials");
			vectorData.add(item);
		}
	}
	
	public static abstract class RequestCheckout extends HttpRequest
	implements Appconfig {
		
		private Activity activity;
		public String result = "";
		public PersonalData personalData = new PersonalData();
		public Vector<ShippingOption> shippingOptions = new Vector<ShippingOption>();
		public Vector<ShippingPayment> shippingPayments = new Vector<ShippingPayment>();
		
		/**
		 * Posts type personal and the user id.
		 */
		public RequestCheckout(Activity activity, int userid) {
			super(activity, "https://www.shop-portal.example/api/checkout.php");
			this.activity = activity;
			
			addPost("type", "personal");
			addPost("userid", userid);
			
			shippingOptions.removeAllElements();
			shippingPayments.removeAllElements();
		}
		
		/**
		 * Keeps the raw reply in result. A missing personal, shipping-option or shipping-payment
		 * key sends the exception message to error() and success() is never called.
		 */
		@Override protected void success(String data) {
			result = data;
			try {
				JSONObject obj = new JSONObject(data);
				JSONObject personal = obj.getJSONObject("personal");
				JSONArray shipOption = obj.getJSONArray("shipping-option");
				JSONArray shipPayment = obj.getJSONArray("shipping-payment");
				
				ParsePersonalData(personal);
				ParseShippingOption(shipOption);
				ParseShippingPayment(shipPayment);
				success();
			} catch (JSONException e) {
				error(e.getMessage());
			}
		}
		
		/**
		 * Fields are read in order; a missing key leaves the remaining fields at their empty
		 * defaults while earlier ones stay set.
		 */
		private void ParsePersonalData(JSONObject json) {
			try {
				personalData.name = json.getString("name");
				personalData.email = json.getString("email");
				personalData.city = json.getString("city");
				personalData.address = json.getString("address");
			} catch (JSONException e) { }
		}
		
		/**
		 * Malformed entries are skipped; the loop continues with the next one.
		 */
		private void ParseShippingOption(JSONArray array) {
			if (array.length() > 0) {
				for (int i=0; i<array.length(); i++) {
					try {
						ShippingOption item = new ShippingOption();
						JSONObject json = array.getJSONObject(i);
						item.id = json.getInt("id");
						item.name = json.getString("name");
						item.description = json.getString("description");
						
						shippingOptions.add(item);
					} catch (JSONException e) { }
				}
			}
		}
		
		private void ParseShippingPayment(JSONArray array) {
			if (array.length() > 0) {
				for (int i=0; i<array.length(); i++) {
					try {
						ShippingPayment item = new ShippingPayment();
						JSONObject json = array.getJSONObject(i);
						item.id = json.getInt("id");
						item.name = json.getString("name");
						item.action = json.getInt("action");
						
						shippingPayments.add(item);
					} catch (JSONException e) { }
				}
			}
		}
		
		/**
		 * Called only after all three parts have been parsed.
		 */
		protected abstract void success();
	}
	
	/** Shop:Http Request End **/
	
	public static class Categories implements Serializable {
		public int id = 0;
		public String name = "";
	};
	
	public static class PartnerData implements Serializable {
		public int id = 0;
		public String name = "";
		public String address = "";
		public String place = "";
		public String phone = "";
		public String logo = "";
		public String text = "";
		public String specials = "";
		public int userid = 0;
		public String username = "";
		public String avatar = "";
	};
	
	public static class ShopData implements Serializable {
		public int id = 0;
		public String name = "";
		public String description = "";
		public String sku = "";
		public String logo = "";
		public int brandid = 0;
		public int shopid = 0;
		public int stock = 0;
		public int price = 0;
		public int weight = 0;
		public int sequence = 0;
		public String specials = "";
		public int qty = 0;
	};
	
	public static class PersonalData implements Serializable {
		public String name = "";
		public String email = "";
		public String city = "";
		public String address = "";
	};
	
	public static class ShippingOption implements Serializable {
		public int id = 0;
		public String name = "";
		public String description = "";
	}
	
	public static class ShippingPayment implements Serializable {
		public int id = 0;
		public String name = "";
		public int action = 0;
	}
}
