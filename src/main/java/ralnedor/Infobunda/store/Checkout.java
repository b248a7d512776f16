/*
 * Builds the checkout screen: a cart summary header plus a buyer form whose customer details and
 * shipping and payment choices are filled from a server request once a Facebook user ID is
 * available. Submit checks the form, then either posts the order with the cart items or, for
 * payment position 1, goes to prepareSubmitPaypal. A single onRequest flag is shared by both
 * network requests, so a new submit is ignored while either request is running. Placing an order
 * depends on RequestData having filled both spinners first, because the order takes option ids
 * from the lists at the spinner positions.
 */
package ralnedor.Infobunda.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.bankend.MyFirebaseInstanceIDService;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvolia.lib.localdata.Basedb;

public class Checkout extends BaseScreen {
    private View root;
    /**
     * Anonymous listeners and request subclasses use this reference to reach the activity, since
     * their own "this" is the inner object.
     */
    private Checkout me = this;
    private EditText name, phone, email, city, address, message;
    private Spinner courier, payment;

    /**
     * These hold the server data from RequestData; the spinners list the two vectors in index
     * order, so a spinner position picks the same index in its vector.
     */
    private StoreSupport.PersonalData personal = new StoreSupport.PersonalData();
    public Vector<StoreSupport.ShippingOption> shippingOptions = new Vector<StoreSupport.ShippingOption>();
    public Vector<StoreSupport.ShippingPayment> shippingPayments = new Vector<StoreSupport.ShippingPayment>();
    /**
     * Set to true in each request's beforeLoad and back to false in its success or error, so
     * Submit clicks do nothing while a request is running.
     */
    private boolean onRequest = false;

    @Override
    protected Activity onCreated() {
        setBackground(R.drawable.bg_hamil);
        // The cart header layout is added first and the checkout form below it; DrawChart later
        // finds the qty and total views of that header through the activity.
        addContentView(R.layout.new_shop_chart);

        root = addContentView(R.layout.new_order_checkout);
        name = (EditText) root.findViewById(R.id.name);
        phone = (EditText) root.findViewById(R.id.phone);
        email = (EditText) root.findViewById(R.id.email);
        city = (EditText) root.findViewById(R.id.city);
        address = (EditText) root.findViewById(R.id.address);
        message = (EditText) root.findViewById(R.id.message);
        courier = (Spinner) root.findViewById(R.id.courier);
        payment = (Spinner) root.findViewById(R.id.payment);

        View Submit = findContentViewById(R.id.submit);
        View Cancel = findContentViewById(R.id.cancel);

        Submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if(onRequest){
                    return;
                }
                // Each empty or invalid field adds one "\n- ..." line, so every problem is listed
                // together in one alert instead of stopping at the first.
                String error = "";
                if(name.getText().toString().length() < 1){
                    error += "\n- Nama tidak boleh kosong.";
                }
                if(phone.getText().toString().length() < 1){
                    error += "\n- No Telepon tidak boleh kosong.";
                }
                if(email.getText().toString().length() < 1){
                    error += "\n- Email tidak boleh kosong.";
                }else if(!Util.isEmailValid(email.getText().toString())){
                    error += "\n- Email tidak valid.";
                }
                if(city.getText().toString().length() < 1){
                    error += "\n- Kota tidak boleh kosong.";
                }
                if(address.getText().toString().length() < 1){
                    error += "\n- Alamat tidak boleh kosong.";
                }
                if(error.length() > 0){
                    DialogWindow.Alert(me, "Ada Kesalahan:"+error);
                }else{
                    // Only the second payment entry takes the separate path; any other position,
                    // including the first, posts the order at once.
                    if(payment.getSelectedItemPosition() == 1){
                        prepareSubmitPaypal();
                    }else {
                        submitNow();
                    }
                }
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Any exception while building or showing the popup is caught and dropped, so the
                // click then does nothing.
                try {
                    DialogWindow.PopUp  popUp = new DialogWindow.PopUp(me, "Apakah Anda akan membatalkan proses ini?");
                    popUp.addButton(new DialogWindow.DialogButton("Batalkan") {
                        @Override
                        protected void onClick(DialogWindow dialog) {
                            dialog.dismiss();
                            // Confirming the cancel opens the cart screen and closes this one, so
                            // Back does not return to the form.
                            Intent intent = new Intent(me, ShopCart.class);
                            me.startActivity(intent);
                            me.finish();
                        }
                    });

                    popUp.addButton(new DialogWindow.DialogButton("Tidak") {
                        @Override
                        protected void onClick(DialogWindow dialog) {
                            dialog.dismiss();
                        }
                    });

                    popUp.show();
                }catch (Exception e){}
            }
        });

        // DrawChart only uses the current cart; the person and spinner fields stay empty until the
        // async load in PageReload returns.
        DrawChart();
        PageReload();
        return me;
    }

    /**
     * Adds up item count and price from the shared cart, e.g. lines (qty 2, price 5000) and (qty
     * 1, price 3000) give qty 3 and total 2*5000 + 1*3000 = 13000.
     */
    private void DrawChart(){
        int qty = 0;
        int total = 0;
        if(StoreSupport.Chart.size() > 0){
            for(int i = 0; i < StoreSupport.Chart.size(); i++){
                qty += StoreSupport.Chart.get(i).qty;
                total += StoreSupport.Chart.get(i).qty * StoreSupport.Chart.get(i).price;
            }
        }
        try {
            ((TextView) activity.findViewById(R.id.qty)).setText(String.valueOf(qty));
            ((TextView) activity.findViewById(R.id.total)).setText(Util.FormatCurrency(total));
        }catch (Exception e){}
    }

    /**
     * Fills the form, picking the phone from the local "PhoneNumber" key first and the service
     * value only if the field is still empty; for email the service value comes first and
     * personal.email is used only if that leaves the field empty.
     */
    private void DrawPerson(){
        name.setText(personal.name);
        try {
            Basedb db = new Basedb(activity);
            String phoneNumber = db.getByKey("PhoneNumber");
            db.close();

            if(phoneNumber != null && phoneNumber.length() > 0){
                phone.setText(phoneNumber);
            }
        }catch (Exception e){}
        if(phone.getText().toString().length() < 1) {
            try {
                phone.setText(MyFirebaseInstanceIDService.getPhoneNumber(me));
            } catch (Exception e) {}
        }

        try {
            email.setText(MyFirebaseInstanceIDService.getOwnEmail(me));
        }catch (Exception e){}
        if(email.getText().toString().length() < 1) {
            email.setText(personal.email);
        }
        city.setText(personal.city);
        address.setText(personal.address);
    }

    /**
     * Each label is "name - description"; if the list is empty the spinner keeps its old adapter.
     */
    private void DrawShippingOption() {
        if(shippingOptions.size() > 0){
            List<String> items = new ArrayList<String>();
            for(int i = 0; i < shippingOptions.size(); i++){
                items.add(shippingOptions.get(i).name + " - " + shippingOptions.get(i).description);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(me, android.R.layout.simple_spinner_item, items);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            courier.setAdapter(dataAdapter);
        }
    }

    private void DrawShippingPayment() {
        if(shippingPayments.size() > 0){
            List<String> items = new ArrayList<String>();
            for(int i = 0; i < shippingPayments.size(); i++){
                items.add(shippingPayments.get(i).name);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(me, android.R.layout.simple_spinner_item, items);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            payment.setAdapter(dataAdapter);
        }
    }

    /**
     * The checkout data is requested only when the login callback gives a non-null ID; with null
     * the form stays unfilled.
     */
    private void PageReload(){
        FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
            @Override
            public void onResult(FBLogin fb, String FacebookID) {
                if(FacebookID != null){
                    RequestData();
                }
            }
        });
    }

    /**
     * The anonymous subclass handles the request lifecycle: beforeLoad shows a progress dialog and
     * sets onRequest, and error or success clears both before showing results.
     */
    private void RequestData(){
        new StoreSupport.RequestCheckout(me, Global.userID){
            ProgressDialog progress = null;
            protected void beforeLoad(){
                onRequest = true;
                progress = Util.Progress(me, "Silahkan Tunggu.");
            }
            protected void error(String message){
                onRequest = false;
                if(progress != null){progress.dismiss();progress = null;}
                DialogWindow.Alert(me, "Ada Kesalahan:\n" + message);
            }
            protected void success(){
                onRequest = false;
                if(progress != null){progress.dismiss();progress = null;}

                // The fetched values are stored on the screen first, because the Draw methods and
                // submitNow read these fields.
                me.personal = personalData;
                me.shippingOptions = shippingOptions;
                me.shippingPayments = shippingPayments;

                DrawPerson();
                DrawShippingOption();
                DrawShippingPayment();
            }
        }.connect();
    }

    /**
     * Sends each cart line as {"productid": id, "amount": qty} with both values as strings, e.g.
     * id 7 and qty 2 give {"productid":"7","amount":"2"}; on a fresh object accumulate acts like
     * put.
     */
    private void submitNow(){
        JSONArray items = new JSONArray();
        for(int i = 0; i < StoreSupport.Chart.size(); i++){
            StoreSupport.ShopData item = StoreSupport.Chart.get(i);

            JSONObject obj = new JSONObject();
            try {
                obj.accumulate("productid", String.valueOf(item.id));
                obj.accumulate("amount", String.valueOf(item.qty));
            } catch (JSONException e) {}

            items.put(obj);
        }

        HttpRequest req = new HttpRequest(me, "https://www.mother-store.example/api/final-order.php"){
            ProgressDialog progress = null;
            protected void success(String Html){
                onRequest = false;
                if(progress != null){progress.dismiss();progress = null;}

                // An empty reply body means the order succeeded; any other text is shown to the
                // user as the error message.
                if(Html.length() > 0){
                    error(Html);
                }else{
                    // The shared cart is emptied and its header redrawn before the thank-you
                    // alert, and closing that alert ends this screen.
                    StoreSupport.Chart.removeAllElements();
                    StoreSupport.DrawChart();

                    DialogWindow dialog = DialogWindow.Alert(me, "Terima kasih, Pesanan Anda akan segera kami proses.");
                    dialog.setOnDialogClose(new DialogWindow.onDialogClosed() {
                        @Override
                        public void onClosed(DialogWindow dialog) {
                            me.finish();
                        }
                    });
                }
            }
            protected void error(String message){
                onRequest = false;
                if(progress != null){progress.dismiss();progress = null;}
                DialogWindow.Alert(me, "Ada Kesalahan:\n" + message);
            }
            protected void beforeLoad(){
                onRequest = true;
                progress = Util.Progress(me, "Silahkan Tunggu.");
            }
        };

        req.addPost("name", name.getText().toString());
        req.addPost("phone", phone.getText().toString());
        req.addPost("email", email.getText().toString());
        req.addPost("profileid", Global.userID);
        req.addPost("address", address.getText().toString());
        req.addPost("city", city.getText().toString());
        // The shop id comes from the first cart line; ProductDetail clears the cart when an item
        // from another shop is added, so all lines share one shop.
        req.addPost("shopid", StoreSupport.Chart.get(0).shopid);
        // Spinner positions index straight into the lists fetched by RequestData, so both lists
        // must be filled before submit.
        req.addPost("paymentoptionid", shippingPayments.get(payment.getSelectedItemPosition()).id);
        req.addPost("shippingoptionid", shippingOptions.get(courier.getSelectedItemPosition()).id);
        req.addPost("request_user", message.getText().toString());
        req.addPost("items", items.toString());
        req.connect();
    }

    /**
     * Adds up qty * price over the cart into a local total, the same way as DrawChart.
     */
    private void prepareSubmitPaypal(){
        int totalprice = 0;
        for(int i = 0; i < StoreSupport.Chart.size(); i++){
            StoreSupport.ShopData item = StoreSupport.Chart.get(i);
            int price = item.qty * item.price;
            totalprice += price;
        }
    }

    /**
     * Only RESULT_OK results go on to the base class handler; any other result code is dropped
     * here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
