/*
 * Shows a paged list of pharmacist questions fetched from a web service, filtered by one of five
 * categories or by a search keyword. Each refresh builds a query from the shared static page
 * number and parameter, parses the reply on a worker thread through the inner getxml subclass,
 * then on the UI thread stores the page counts and list and rebuilds either the rows or an empty
 * placeholder. The category dialog, search dialog, options menu and page buttons all change the
 * static urlParam or onPage and then call refresh again. Tapping a row opens TanyaApotekerDetail
 * with that item's fields.
 */
package ralnedor.Infobunda.specialis.pharmacist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.CustomDialog;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.TanyaDokterData;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

/**
 * The page, query and activity reference are static, so they outlive a single instance; me is set
 * in onCreate and is the Context used by the dialogs, image loads and detail intents.
 */
public class TanyaApoteker extends InfoActivity implements Appconfig {
    private static TanyaApoteker me;
    private static String urlTarget  = "http://www.maternity-portal.example/api/tanya-apoteker.php";
    /**
     * Extra query part appended after the start parameter, either "cat=..." from a category choice
     * or "search=..." from the search dialog; when empty, only the page number is sent.
     */
    private static String urlParam   = "";
    private static SupportClass _support;
    /**
     * onPage is the zero-based page that is requested and shown, and fromPage is the total page
     * count reported by the server; both are overwritten after every successful load.
     */
    private static int onPage        = 0;
    private static int fromPage      = 0;
    /**
     * Items of the most recently loaded page; setData and emptyData read it after refresh has
     * replaced it.
     */
    private Vector<TanyaDokterData> data;
    private LinearLayout box_place;
    /**
     * Worker thread started by the latest refresh; it is only assigned and started here.
     */
    private Thread dia;
    private CustomDialog _dialog;

	/**
	 * Collects one page of items while the inherited parser reads the reply: itemvalue fills the
	 * current item, closeitem stores it, and optionvalue records the paging values.
	 */
	private class GetTanyaDokterData extends getxml {
        public Vector<TanyaDokterData> data = new Vector<TanyaDokterData>();
        /**
         * True while an item has been started by itemvalue but not yet stored by closeitem.
         */
        private boolean initem              = false;
        public TanyaDokterData td           = null;
        /**
         * Starts at 20 and is replaced by the "maxart" option when the reply contains one.
         */
        public int maxData                  = 20;
        /**
         * These shadow the outer static fields; refresh copies them out only after a successful
         * connection.
         */
        public int onPage                   = 0;
        public int fromPage                 = 0;

        public GetTanyaDokterData (String url) {
            // The flag is set before parse(url) so that it is already in place when parsing runs
            // inside the constructor, which means building this object performs the whole load.
            realcompress = true;
            parse(url);
        }

        /**
         * Stores the item only if a key was seen since the last close, so a close with no values
         * adds nothing and a repeated close does not add the same item twice.
         */
        protected void closeitem() {
            if (initem) {
                this.data.addElement(td);
                initem = false;
            }
        }

        /**
         * The first key after a close starts a new TanyaDokterData, and later keys fill that same
         * object until closeitem. Unknown keys are ignored, and a non-numeric id makes parseInt
         * throw.
         */
        protected void itemvalue(final String key, final String value) {
            if (!initem) {
                initem = true;
                td = new TanyaDokterData();
            }

            if (key.equals("id")){
                td.id = Integer.parseInt(value);
            }

            if (key.equals("subject")){
                td.subject = value;
            }

            if (key.equals("posted")){
                td.posted = value;
            }

            if (key.equals("question")){
                // The question text has the literal token "[0026]" replaced by an ampersand before
                // it is stored.
                td.question = value.replace("[0026]", "&");
            }

            if (key.equals("username")){
                td.username = value;
            }

            if (key.equals("avatar")){
                td.avatar = value;
            }
        }

        /**
         * Page-level values: onpage and frompage feed the pager, and a non-numeric value makes
         * parseInt throw.
         */
        protected void optionvalue(final String key, final String value) {
            if (key.compareTo("maxart") == 0) {
                maxData = Integer.parseInt(value);
            }
            if (key.equals("onpage")) onPage = Integer.parseInt(value);
            if (key.equals("frompage")) fromPage = Integer.parseInt(value);
        }
    }

    /**
     * on Activity created
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanya_apoteker);

        // setup ad baner
        BaseScreen.setUpBanner(this);

        Button cari = (Button) findViewById(R.id.cariapotheker);
        cari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        Toast.makeText(this, "Tab menu for show the menu.", Toast.LENGTH_LONG).show();
        // Category 1 is the default, used when the intent carries no "cat" extra.
        int sel = 1;
        String pilih = "Pilih Pertanyaan";
        try{
            // getExtras can return null when the intent has no extras; the resulting exception is
            // swallowed, so sel stays 1.
            Bundle params = this.getIntent().getExtras();
            if (params.containsKey("cat")) {
                sel = params.getInt("cat");
            }
        }catch (Exception e) {
        }
        // Each category sets both the query and the label; an unknown number leaves urlParam as it
        // was and keeps the label "Pilih Pertanyaan".
        switch (sel) {
            case 1:
                urlParam = "cat=umum";
                pilih = "Kesehatan Umum";
                break;
            case 2:
                urlParam = "cat=hamil";
                pilih = "Kehamilan & obat-obatan";
                break;
            case 3:
                urlParam = "cat=bayi";
                pilih = "Obat-obatan untuk Bayi";
                break;
            case 4:
                urlParam = "cat=menyusui";
                pilih = "Obat-obatan saat Menyusui";
                break;
            case 5:
                urlParam = "cat=suplemen";
                pilih = "Makanan Suplemen";
                break;
            default:
                // nothing is set
                break;
        }
        if (pilih.compareTo("") != 0) {
            TextView selopt = (TextView) findViewById(R.id.select_opt);
            selopt.setText(pilih);
        }

        // Set here, before the dialog and support helpers are created, because both are built with
        // me as their Context.
        me = this;
        box_place = (LinearLayout) findViewById(R.id.box_place);
        this._dialog = new CustomDialog(me);
        _support = new SupportClass(me);
        _support.header();

        TextView cat = (TextView) findViewById(R.id.select_opt);
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCategory();
            }
        });
        // onPage is static and may still hold a page from an earlier visit, so the first load
        // always starts at page 0.
        onPage = 0;
        refresh();
    } //--end onCreate

    private void openCategory() {

        // Builds the five category choices in a dialog; OK maps the checked button id to a query
        // and reloads from page 0, while Cancel only closes the dialog.
        RadioGroup category = new RadioGroup(me);

        RadioButton opt1 = new RadioButton(me);
        RadioButton opt2 = new RadioButton(me);
        RadioButton opt3 = new RadioButton(me);
        RadioButton opt4 = new RadioButton(me);
        RadioButton opt5 = new RadioButton(me);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The first option is always checked when the dialog opens, so pressing OK without
        // changing it selects "cat=umum" whatever the current category is.
        opt1.setChecked(true);
        opt1.setTextColor(Color.parseColor("#333333"));
        opt2.setTextColor(Color.parseColor("#333333"));
        opt3.setTextColor(Color.parseColor("#333333"));
        opt4.setTextColor(Color.parseColor("#333333"));
        opt5.setTextColor(Color.parseColor("#333333"));

        opt1.setTextSize(14);
        opt2.setTextSize(14);
        opt3.setTextSize(14);
        opt4.setTextSize(14);
        opt5.setTextSize(14);

        // These ids are the values that the OK handler switches on to choose the query.
        opt1.setId(77771);
        opt2.setId(77772);
        opt3.setId(77773);
        opt4.setId(77774);
        opt5.setId(77775);

        opt1.setLayoutParams(layoutParams);
        opt2.setLayoutParams(layoutParams);
        opt3.setLayoutParams(layoutParams);
        opt4.setLayoutParams(layoutParams);
        opt5.setLayoutParams(layoutParams);

        opt1.setText("Kesehatan Umum");
        opt2.setText("Kehamilan & obat-obatan");
        opt3.setText("Obat-obatan untuk Bayi");
        opt4.setText("Obat-obatan saat Menyusui");
        opt5.setText("Makanan Suplemen");

        opt2.setBackgroundColor(0xfff2f2f2);
        opt4.setBackgroundColor(0xfff2f2f2);

        category.addView(opt1);
        category.addView(opt2);
        category.addView(opt3);
        category.addView(opt4);
        category.addView(opt5);
        JSONArray buttons = new JSONArray();
        try {
            // The button ids in this JSON are the same ones looked up with findViewById below,
            // which is how the handlers get attached to the buttons the dialog builds.
            buttons = new JSONArray ("[{\"id\": 212777211, \"icon\": " + R.drawable.ico_ok + ", \"label\": \"OK\"}, {\"id\": 212777213, \"icon\": " + R.drawable.ico_cancel + ", \"label\": \"Cancel\"}]");
        } catch (Exception e) {
        }
        _dialog.openDialog("Pilih Pertanyaan", category, buttons);

        // The lookup comes after openDialog, because the buttons are only inside the dialog once
        // it has been built from the JSON list.
        LinearLayout ok = (LinearLayout) _dialog.findViewById(212777211);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("TanyaDokter", "Dialog Button Ok Pressed");
                int selectedId = category.getCheckedRadioButtonId();
                Log.i("Tanya Dokter", "Option : " + String.valueOf(selectedId));
                // Maps each radio id to its category query; an id outside 77771 to 77775 leaves
                // urlParam unchanged, but the list still reloads from page 0.
                switch (selectedId) {
                    case 77771 :
                        urlParam = "cat=umum";
                        break;
                    case 77772 :
                        urlParam = "cat=hamil";
                        break;
                    case 77773 :
                        urlParam = "cat=bayi";
                        break;
                    case 77774 :
                        urlParam = "cat=menyusui";
                        break;
                    case 77775 :
                        urlParam = "cat=suplemen";
                        break;
                }
                onPage = 0;
                refresh();
                _dialog.dismiss();
            }
        });

        LinearLayout cancel = (LinearLayout) _dialog.findViewById(212777213);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("TanyaDokter", "Dialog Cancel Cari Pressed");
                _dialog.dismiss();
            }
        });
    }

    private void refresh() {
        LibDialog.loading(this);
        dia = new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: onPage 2 and urlParam "cat=bayi" give "?start=2&cat=bayi"; with an
                // empty urlParam the result is only "?start=2".
                final String get = "?start="+String.valueOf(onPage)+ ((urlParam.equals("")) ? "" : "&"+urlParam);
                Log.i("Send URL", urlTarget + get);
                // The constructor fetches and parses synchronously, which is why it runs on this
                // worker thread and not on the UI thread.
                final GetTanyaDokterData xmlData = new GetTanyaDokterData(urlTarget + get);
                // Views can only be changed on the UI thread, so the parsed result is handed back
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On a failed connection the old rows and page values stay as they
                            // were.
                            if (xmlData.connect) {
                                box_place.removeAllViews();
                                // The server's page values replace the requested ones, so the
                                // pager shows what was actually returned.
                                onPage = xmlData.onPage;
                                fromPage = xmlData.fromPage;
                                data = xmlData.data;

                                if (data.size() < 1) {
                                    emptyData();
                                }else {
                                    setData();
                                }
                            }
                            LibDialog.loadingOff();
                        }catch (Exception e) {}
                        // This check sits outside the try block, so the not-connected notice is
                        // shown whenever the connection flag is false.
                        if (!xmlData.connect) {
                            LibDialog.notconnected(me);
                        }
                    }
                });
            }
        });
        dia.start();
    }

    private void emptyData() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Placeholder row shown when a page comes back with no items; box_place was cleared just
        // before.
        LinearLayout item       = (LinearLayout) inflater.inflate(R.layout.empty, null);
        box_place.addView(item);
    }

    private void setData() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (data.size() > 0) {

        ImageButton prev    = (ImageButton) findViewById(R.id.prev);
        ImageButton next    = (ImageButton) findViewById(R.id.next);
        TextView pageText   = (TextView) findViewById(R.id.pageText);

        // Both arrows start hidden and are shown again only when a neighbouring page exists.
        prev.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);

        // navigation action
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows only move onPage by one and reload; the page that ends up displayed
                // is whatever the server then reports.
                onPage--;
                refresh();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPage++;
                refresh();
            }
        });

        // Example: onPage 0 and fromPage 3 show "Page 1/3", with prev hidden because onPage is 0
        // and next shown because 1 is less than 3.
        pageText.setText("Page "+String.valueOf(onPage+1)+"/"+String.valueOf(fromPage));
        if (onPage > 0) {
            prev.setVisibility(View.VISIBLE);
        }
        if ((onPage+1) < fromPage) {
            next.setVisibility(View.VISIBLE);
        }

        for (int i=0; i < data.size(); i++) {
            TanyaDokterData val = data.elementAt(i);
            String shortSubject = val.subject;
            // Subjects longer than 27 characters are cut to 24 characters plus "...", giving 27 in
            // total; for example, a 30-character subject becomes its first 24 characters followed
            // by three dots, and a subject of exactly 27 characters is kept whole.
            if (shortSubject.length() > 27) {
                shortSubject = shortSubject.substring(0, 24) + "...";
            }

            LinearLayout item = (LinearLayout) inflater
                    .inflate(R.layout.tanya_dokter_item, null);

            LinearLayout line = (LinearLayout) item
                    .findViewById(R.id.line);

            TextView _subject = (TextView) item
                    .findViewById(R.id.tanya_dokter_subject);

            TextView _person = (TextView) item
                    .findViewById(R.id.person);

            TextView _date = (TextView) item
                    .findViewById(R.id.tanya_dokter_date);

            TextView _question = (TextView) item
                    .findViewById(R.id.question);

            TextView _answer = (TextView) item
                    .findViewById(R.id.answer);

            ImageButton _avatar = (ImageButton) item
                    .findViewById(R.id.avatar);

            // The row is added before it is filled; the view references found above stay valid, so
            // the later setText calls still reach the added row.
            box_place.addView(item);

            // hide the first line
            if (i > 0) {
                line.setVisibility(View.VISIBLE);
            }

            // An empty username or avatar leaves whatever the row layout shows by default.
            if (val.username.length() > 0) {
                _person.setText(val.username);
            }

            if (val.avatar.length() > 0) {
                // The avatar loads in the background and onResult sets the bitmap later, when the
                // row may already be on screen; any error while setting it is ignored.
                new Util.getImageFromWeb(me, "http://www.maternity-portal.example/lib/thumb.php?wil=/home/siteuser/public_html/members/image/" + val.avatar) {
                    protected void onResult(Bitmap bitmap) {
                        try {
                            _avatar.setImageBitmap(bitmap);
                            _avatar.invalidate();
                        }catch (Exception e){}
                    }
                };
            }

            _subject.setText(shortSubject);
            _date.setText(val.posted);
            _question.setText(val.question);

            // The subject, avatar, name and answer views all open the same detail screen for this
            // item.
            actionDetail(_subject, val);
            actionDetail(_avatar, val);
            actionDetail(_person, val);
            actionDetail(_subject, val);
            actionDetail(_answer, val);
        }

        }
    }

    /**
     * Copies the item's fields into a Bundle that is passed under the "bundle" extra, so
     * TanyaApotekerDetail has to read that nested bundle rather than top-level extras.
     */
    private void actionDetail(View view, final TanyaDokterData data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(me, TanyaApotekerDetail.class);
                //start action bundle
                Bundle p = new Bundle();
                p.putInt("id", data.id);
                p.putString("posted", data.posted);
                p.putString("subject", data.subject);
                p.putString("question", data.question);
                p.putString("username", data.username);
                p.putString("avatar", data.avatar);
                //end action bundle

                intent.putExtra("bundle", p);
                startActivity(intent);
            }
        });
    }

    /**
     * Advance search
     */
    private void search() {
        // Builds a dialog with a label and a text field; Cari turns the text into a search query
        // and reloads from page 0, while Cancel only closes the dialog.
        LinearLayout box = new LinearLayout(me);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView _label = new TextView(me);
        _label.setText("Cari pertanyaan: ");

        _label.setTextColor(Color.parseColor("#333333"));
        _label.setTextSize(14);
        box.addView(_label);
        final EditText _field = new EditText(me);
        _field.setTextColor(Color.parseColor("#333333"));
        _field.setTextSize(14);
        _field.setBackgroundResource(android.R.drawable.editbox_background_normal);
        box.addView(_field);
        JSONArray buttons = new JSONArray();
        try {
            buttons = new JSONArray ("[{\"id\": 212777211, \"icon\": " + R.drawable.ico_search + ", \"label\": \"Cari\"}, {\"id\": 212777213, \"icon\": " + R.drawable.ico_cancel + ", \"label\": \"Cancel\"}]");
        } catch (Exception e) {
        }
        _dialog.openDialog("Cari Pertanyaan", box, buttons);

        LinearLayout cari = (LinearLayout) _dialog.findViewById(212777211);
        cari.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("TanyaDokter", "Dialog Button Cari Pressed");
                String keyword = _field.getText().toString();
                // keep the typed text inside the single query parameter
                try {
                    // Example: "demam anak" becomes "demam+anak", so spaces and symbols such as &
                    // cannot start a new query parameter; if encoding fails, the raw text is used.
                    keyword = URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {}
                // A search replaces any category filter, since urlParam holds only one of them at
                // a time.
                urlParam = "search=" + keyword;
                onPage = 0;
                refresh();
                _dialog.dismiss();
            }
        });

        LinearLayout cancel = (LinearLayout) _dialog.findViewById(212777213);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("TanyaDokter", "Dialog Cancel Cari Pressed");
                _dialog.dismiss();
            }
        });
    }

    /** Menu **/

    // Menu item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tanyadokter, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays true for the items handled here, and otherwise takes the result of the superclass
        // handler.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_post:
                Toast.makeText(me, "Menu Tanya Apoteker", Toast.LENGTH_SHORT).show();
                break;
            // The page is reset before the dialog opens, so cancelling the search keeps page 0 set
            // without reloading.
            case R.id.menu_search:
                onPage = 0;
                search();
                break;
            // Reload keeps the current page and query.
            case R.id.menu_reload:
                refresh();
                break;
            // Each submenu resets to the first page, sets its category query and reloads.
            case R.id.submenu_umum:
                onPage = 0;
                urlParam = "cat=umum";
                refresh();
                break;
            case R.id.submenu_pregnan:
                onPage = 0;
                urlParam = "cat=hamil";
                refresh();
                break;
            case R.id.submenu_childgrow:
                onPage = 0;
                urlParam = "cat=bayi";
                refresh();
                break;
            case R.id.submenu_kontrasepsi:
                onPage = 0;
                urlParam = "cat=menyusui";
                refresh();
                break;
            case R.id.submenu_imunitas:
                onPage = 0;
                urlParam = "cat=suplemen";
                refresh();
                break;
            default:
                // Items not listed here, such as ones the superclass defines, go to the superclass
                // handler.
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }
}
