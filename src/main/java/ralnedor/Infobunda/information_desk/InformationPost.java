/*
 * Builds a form screen for sending a question, with subject, category and an optional file
 * attachment, to a server endpoint. On creation it inflates the form into the binder layout,
 * starts loading categories on a background thread through GetInformationCategory, and wires the
 * cancel, submit and attachment handlers. The onRequestcategory flag is shared between the
 * category loader and the submit handler, and submit is refused until the loader reports back.
 * Category labels and ids are kept in parallel arrays indexed by spinner position, so the posted
 * category id is looked up from the selected position. The request is sent only after FBLogin
 * returns a non-null ID; an empty response reloads InformationDesk if it is open and then closes
 * this screen.
 */
package ralnedor.Infobunda.information_desk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.MediaFile.Gallery;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.Statics;

public class InformationPost extends BaseScreen {
    private InformationPost me;
    private EditText subject;
    private Spinner category;
    private String[] categoryLabel;
    private int[] categoryValue;
    /**
     * Starts true so submit is blocked until requestCategory's UI callback clears it; it is
     * cleared whether the load succeeded or not.
     */
    private boolean onRequestcategory = true;
    private EditText question;
    private Button submit;
    private Button cancel;
    private Button file;
    private TextView fileLabel;
    /**
     * Raw bytes and label of the picked file; both are null when nothing is attached, and submit
     * adds a file part only when attachment is non-null.
     */
    private byte[] attachment = null;
    private String attachmentLabel = null;

    @Override
    protected Activity onCreated() {
        me = this;

        setBackground(R.drawable.bg_hamil);
        addContentView(R.layout.new_ring_binder);

        View titleBox = findContentViewById(R.id.binderTitleBox);
        TextView title = (TextView) findContentViewById(R.id.binderTitle);

        titleBox.setVisibility(View.VISIBLE);
        title.setText("Kirim Pertanyaan");

        ViewGroup binderContent = (ViewGroup) findContentViewById(R.id.content_menu);
        View bodyForm = inflater.inflate(R.layout.new_information_post, null);
        subject = (EditText) bodyForm.findViewById(R.id.subject);
        category = (Spinner) bodyForm.findViewById(R.id.category);
        question = (EditText) bodyForm.findViewById(R.id.question);
        submit = (Button) bodyForm.findViewById(R.id.submit);
        cancel = (Button) bodyForm.findViewById(R.id.cancel);
        file = (Button) bodyForm.findViewById(R.id.attachment);

        fileLabel = (TextView) bodyForm.findViewById(R.id.attachmentLabel);
        binderContent.addView(bodyForm);
        // Category loading begins here, so the spinner has no adapter, and submit shows the
        // loading alert, until the background fetch reports back.
        requestCategory();
        eventPost();

        file.setOnClickListener(new Gallery.OnClickListener(me, 26497,
                new Gallery.OnResultListener() {
                    @Override
                    protected void OnResult(byte[] byteArray, String label) {
                        attachment = byteArray;
                        // The label is kept only together with real bytes, so a null result clears
                        // both fields and the visible label falls back to the no-file text.
                        attachmentLabel = (byteArray != null) ? label : null;

                        fileLabel.setText((byteArray == null) ? "Tidak ada file" : label);
                    }

                    @Override
                    protected void OnCanceled() {
                        Util.Toast(me, "Proses dibatalkan", Toast.LENGTH_SHORT);
                    }
                }));
        return me;
    }

    private void eventPost() {
// cancel.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                try {
                    // "Iya" closes the dialog and finishes the activity; "Tidak" only closes the
                    // dialog.
                    DialogWindow.PopUp dialog = new DialogWindow.PopUp(me, "Apakah Bunda ingin membatalkan?");
                    dialog.addButton(new DialogWindow.DialogButton("Iya") {
                        @Override
                        protected void onClick(DialogWindow window) {
                            window.dismiss();
                            me.finish();
                        }
                    });
                    dialog.addButton(new DialogWindow.DialogButton("Tidak") {
                        @Override
                        protected void onClick(DialogWindow window) {
                            window.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });
// submit.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                // While categories are loading, categoryValue is not yet filled, so submit stops
                // here before any field is read.
                if (onRequestcategory) {
                    DialogWindow.Alert(me, "Sedang meminta data kategori.");
                } else {
                    // Each failed check appends a newline-prefixed line; an empty subject and an
                    // empty question together give two lines after "Ada Kesalahan:".
                    String error = "";
                    if (subject.getText().toString().length() < 1) {
                        error += "\n- Subjek tidak boleh kosong.";
                    }
                    if (question.getText().toString().length() < 1) {
                        error += "\n- Pertanyaan tidak boleh kosong.";
                    }
                    // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) when
                    // nothing is selected, for example when the category list came back empty.
                    if (category.getSelectedItemPosition() < 0) {
                        error += "\n- Silahkan pilih kategori.";
                    }

                    if (error.length() > 0) {
                        DialogWindow.Alert(me, "Ada Kesalahan:" + error);
                    } else {
                        final HttpRequest request = new HttpRequest(me, "http://www.portal.example/api/information-post.php") {
                            // Created in beforeLoad and dismissed in success or error; the null
                            // checks skip the dismiss if no dialog was ever created.
                            ProgressDialog progress = null;

                            @Override
                            protected void success(String html) {
                                if (progress != null) {
                                    progress.dismiss();
                                }
                                // A non-empty body is shown as a server message; only an empty
                                // body is treated as success.
                                if (html.length() > 0) {
                                    DialogWindow.Alert(me, html);
                                } else {
                                    if (InformationDesk.me != null) {
                                        // Refreshes the open desk screen, if any, so its list can
                                        // include the new question.
                                        InformationDesk.me.PageReload("");
                                    }

                                    DialogWindow.PopUp popup = DialogWindow.Alert(me, "Terima kasih,\nPertanyaan Bunda akan segera kami proses.");
                                    popup.setOnDialogClose(new DialogWindow.onDialogClosed() {
                                        @Override
                                        public void onClosed(DialogWindow window) {
                                            // The screen closes only once the thank-you dialog is
                                            // dismissed.
                                            me.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            protected void error(String message) {
                                if (progress != null) progress.dismiss();
                                DialogWindow.Alert(me, R.string.no_internet_connection);
                            }

                            @Override
                            protected void beforeLoad() {
                                progress = Util.Progress(me, "Silahkan tunggu..");
                            }
                        };

                        // Subject and question are sent as typed, and category as the numeric id
                        // at the spinner's selected index; position 2 sends categoryValue[2].
                        request.addPost("imei", Statics.getidentity(me));
                        request.addPost("subject", subject.getText().toString());
                        request.addPost("category", String.valueOf(categoryValue[category.getSelectedItemPosition()]));
                        request.addPost("question", question.getText().toString());

                        if (attachment != null) {
                            request.addfileByBytes(attachment, attachmentLabel);
                        }

                        // The request is built first but sent only inside this callback, and only
                        // when a non-null ID comes back; with a null ID nothing is sent and no
                        // message is shown.
                        FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
                            @Override
                            public void onResult(FBLogin FBObject, String FacebookID) {
                                if (FacebookID != null) {
                                    request.connect();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void requestCategory() {
        onRequestcategory = true;
        // The progress dialog is created on the UI thread before the worker starts and is
        // dismissed from the runOnUiThread callback.
        final ProgressDialog progress = Util.Progress(me, "Silahkan tunggu..");

        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The GetInformationCategory constructor calls parse, so the fetch and parsing run
                // here on the worker thread.
                final GetInformationCategory xml = new GetInformationCategory();

                // Views and the shared fields are updated through runOnUiThread so they are only
                // touched on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onRequestcategory = false;
                        progress.dismiss();
                        // if no Internet detected, no retry.
                        if (xml.connect == false) {
                            // Dismissing this alert finishes the activity, so the form is never
                            // usable without a connection.
                            DialogWindow.PopUp alert = DialogWindow.Alert(me, getString(R.string.no_internet_connection));
                            alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
                                @Override
                                public void onClosed(DialogWindow window) {
                                    me.finish();
                                }
                            });
                        } else if (xml.getData().size() > 0) {
                            // Labels and ids are written at the same index, so spinner position i
                            // maps to categoryValue[i]; items (id 5, "A") and (id 9, "B") give
                            // labels [A, B] and values [5, 9].
                            categoryLabel = new String[xml.getData().size()];
                            categoryValue = new int[xml.getData().size()];
                            for (int i = 0; i < xml.getData().size(); i++) {
                                InformationCategoryData item = xml.getData().elementAt(i);
                                categoryLabel[i] = item.title;
                                categoryValue[i] = item.id;
                            }
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                                    me, android.R.layout.simple_spinner_item, categoryLabel);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            category.setAdapter(spinnerAdapter);
                        }
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Fetches and parses the category list at construction; itemvalue opens a new
     * InformationCategoryData on the first key of an item, and closeitem appends it and resets
     * initem.
     */
    public static class GetInformationCategory extends getxml implements Appconfig {
        private Vector<InformationCategoryData> data = new Vector<InformationCategoryData>();
        private InformationCategoryData item;

        public GetInformationCategory() {
            this.realcompress = true;
            parse("http://www.portal.example/api/information-category.php");
        }

        public Vector<InformationCategoryData> getData() {
            return data;
        }

        @Override
        protected void closeitem() {
            // Appends only when an item was opened, so a close with no preceding values adds
            // nothing.
            if (initem) {
                data.addElement(item);
                initem = false;
            }
        }

        @Override
        protected void itemvalue(String key, String val) {
            // The first key after a close starts a fresh object, so values never carry over from
            // the previous item.
            if (initem == false) {
                initem = true;
                item = new InformationCategoryData();
            }

            if (key.equals("id")) {
                // Integer.parseInt throws NumberFormatException for a non-numeric id; unknown keys
                // are ignored and missing ones keep the defaults below.
                item.id = Integer.parseInt(val);
            }
            if (key.equals("name")) {
                item.title = val;
            }
            if (key.equals("desc")) {
                item.desc = val;
            }
        }

        @Override
        protected void optionvalue(String key, String val) {
        }
    }

    public static class InformationCategoryData {
        /**
         * Defaults remain when the response omits a key: id 0, title and desc empty.
         */
        public int id = 0;
        public String title = "";
        public String desc = "";
    }
}
