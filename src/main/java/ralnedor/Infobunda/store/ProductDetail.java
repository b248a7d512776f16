/*
 * Shows one product passed in the launching intent, lets the user pick a quantity between 1 and
 * the product's stock, and adds it to the shared cart. The cart is kept to a single shop: when the
 * product's shop differs from the last cart line, the user must confirm clearing the cart before
 * the add. After an add, a popup offers the cart screen, and closing that popup finishes this
 * screen. A missing product shows an alert and finishes without building the layout.
 */
package ralnedor.Infobunda.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;

public class ProductDetail extends BaseScreen {
    /**
     * Static reference set on each creation, so it points at the most recently created detail
     * screen.
     */
    public static ProductDetail me = null;
    private View root;
    private StoreSupport.ShopData product = null;
    /**
     * Kept in step with the qty label by ruleQty and DrawQTY; the plus and minus handlers keep it
     * between 1 and product.stock.
     */
    private int quantity = 1;

    @Override
    protected Activity onCreated() {
        setBackground(R.drawable.bg_hamil);

        try {
            // A missing extras bundle, a missing "data" entry or a wrong type all leave product
            // null and go to the not-found path below.
            product =  (StoreSupport.ShopData) getIntent().getExtras().getSerializable("data");
        }catch (Exception e){}

        me = this;
        // Returns before any content view is added, so the close listener only has to finish the
        // activity.
        if(product == null){
            DialogWindow dialog = DialogWindow.Alert(me, "Produk tidak ditemukan.");
            dialog.setOnDialogClose(new DialogWindow.onDialogClosed() {
                public void onClosed(DialogWindow dialog) {
                    me.finish();
                }
            });
            return me;
        }

        addContentView(R.layout.new_shop_chart);
        View common = me.findViewById(R.id.common);
        // Tapping the cart header opens the cart screen; DrawChart then refreshes the header from
        // the shared cart.
        common.setOnClickListener(getListener(ShopCart.class));
        StoreSupport.DrawChart();

        root = addContentView(R.layout.new_product);
        ViewGroup frame = (ViewGroup) root.findViewById(R.id.frame);
        TextView shop = (TextView) root.findViewById(R.id.shop);
        TextView brand = (TextView) root.findViewById(R.id.brand);
        TextView harga = (TextView) root.findViewById(R.id.harga);
        TextView berat = (TextView) root.findViewById(R.id.berat);
        TextView stock = (TextView) root.findViewById(R.id.stock);
        TextView extra = (TextView) root.findViewById(R.id.extra);
        TextView description = (TextView) root.findViewById(R.id.description);
        TextView qty = (TextView) root.findViewById(R.id.qty);
        View beli = root.findViewById(R.id.take);

        // Must run after root is set, since it looks up the qty views inside root.
        ruleQty();

        FotoFrameView icon = new FotoFrameView(me);
        // The frame is 30% of the display width, e.g. 324 px on a 1080 px wide display.
        icon.setWidth((int) (Util.getDisplayWidth(me) * 0.3));
        icon.setImage(R.drawable.no_image);
        frame.addView(icon);

        setHeadTitle(root, R.drawable.shop, product.name);
        shop.setText(product.name);
        // Scans every brand and sets the text for each matching id, so the last match wins and no
        // match keeps the layout's default text.
        for (StoreSupport.Categories item : StoreSupport.Brands) if (item.id == product.brandid) brand.setText(item.name);
        harga.setText(Util.FormatCurrency(product.price));
        berat.setText(product.weight + " kg");
        stock.setText(String.valueOf(product.stock));
        extra.setText(product.specials);
        description.setText(product.description);
        icon.setImage("http://www.mother-store.example/lib/imageresize.php?width=200&picture="+product.logo+"&commerce");

        beli.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if(quantity < 1){
                    DialogWindow.Alert(me, "Jumlah barang yang dibeli tidak boleh kosong.");
                }else{
                    // Only the last cart line's shop is compared; since mixed shops are cleared on
                    // confirm, that line stands for the whole cart.
                    if(StoreSupport.Chart.size() > 0){
                        int last = StoreSupport.Chart.size() - 1;
                        if(StoreSupport.Chart.get(last).shopid != product.shopid){
                            try {
                                DialogWindow.PopUp  popUp = new DialogWindow.PopUp(me, "Barang yang akan Anda beli berbeda dengan Toko sebelumnya.\nApakah Anda ingin meneruskan? (Jika Anda meneruskan, maka data yang akan Anda beli sebumnya akan diganti dengan data yang baru)");
                                    popUp.addButton(new DialogWindow.DialogButton("Teruskan") {
                                        @Override
                                        protected void onClick(DialogWindow dialog) {
                                            dialog.dismiss();
                                            StoreSupport.Chart.removeAllElements();
                                            AddChart();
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
                            // Returns so the add waits for the popup choice; only "Teruskan"
                            // clears the cart and adds.
                            return;
                        }
                    }
                    AddChart();
                }
            }
        });

        return me;
    }

    private void AddChart(){
        // The item is added to the cart by constructing StoreSupport.AddToChart with the chosen
        // product and quantity.
        new StoreSupport.AddToChart(product, quantity);
        try {
            DialogWindow.PopUp  popUp = new DialogWindow.PopUp(me, "Barang berhasil dimasukkan ke keranjang belanja.\nTekan tombol \"Keranjang Belanja\" untuk melihat daftar belanjaan Anda, atau tekan tombol \"Kembali\" untuk melihat barang-barang yang akan dibeli.");
            popUp.addButton(new DialogWindow.DialogButton("Keranjang Belanja") {
                @Override
                protected void onClick(DialogWindow dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(me, ShopCart.class);
                    me.startActivity(intent);
                }
            });

            popUp.addButton(new DialogWindow.DialogButton("Kembali") {
                @Override
                protected void onClick(DialogWindow dialog) {
                    dialog.dismiss();
                }
            });
            // Both buttons only dismiss the popup; this close listener then finishes the screen,
            // so after "Keranjang Belanja" the cart screen stays and this one is gone.
            popUp.setOnDialogClose(new DialogWindow.onDialogClosed() {
                public void onClosed(DialogWindow dialog) {
                    me.finish();
                }
            });
            popUp.show();
        }catch (Exception e){}
    }

    /**
     * Starts quantity from the label's number, or 1 if that number is not positive, and sets up
     * the plus and minus buttons.
     */
    private void ruleQty(){
        TextView qty = (TextView) root.findViewById(R.id.qty);
        Button qty_plus = (Button) root.findViewById(R.id.qty_plus);
        Button qty_minus = (Button) root.findViewById(R.id.qty_minus);
        quantity = (Integer.parseInt(qty.getText().toString()) > 0) ? Integer.parseInt(qty.getText().toString()) : 1;

        qty_plus.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                // Plus stops at the stock count, e.g. with stock 3 the quantity goes no higher
                // than 3.
                if((quantity+1) <= product.stock) {
                    quantity = quantity+1;
                    DrawQTY();
                }
            }
        });
        qty_minus.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                // Minus works only from 2 upward, so the quantity never drops below 1.
                if(quantity >= 2) {
                    quantity = quantity - 1;
                    DrawQTY();
                }
            }
        });
    }
    /**
     * Pads single digits to two characters, e.g. 5 shows as "05" and 12 stays "12".
     */
    private void DrawQTY(){
        TextView qty = (TextView) root.findViewById(R.id.qty);
        String val = String.valueOf(quantity);
        if(val.length() < 2){
            val = "0"+val;
        }
        qty.setText(val);
    }

    /**
     * Sets the icon and title views found in the given root, not in the whole activity.
     */
    private void setHeadTitle(View root, int icon, String title){
        ImageView 	viewIcon  = (ImageView) root.findViewById(R.id.icon);
        TextView 	viewTitle = (TextView) root.findViewById(R.id.title);

        viewIcon.setImageResource(icon);
        viewTitle.setText(title);
    }
}
