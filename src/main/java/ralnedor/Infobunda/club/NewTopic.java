/*
 * Lets a user start a new topic in one forum. On creation it reads the forum id and title from the
 * intent extras and closes through an alert when the id is missing or below 1. Otherwise it draws
 * the title and post form, then asks FBLogin for a user id and closes when none comes back. Submit
 * checks that both fields are non-empty, clears GetTopics.oldurl, and posts the topic with the
 * device identity and Facebook profile values. A reply containing "error" is shown; any other
 * reply reloads an open TopicUi and closes this screen.
 */
package ralnedor.Infobunda.club;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.data.GetTopics;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

public class NewTopic extends BaseScreen {
    private View binder;
    private TextView title;
    private int forum = 0;
    private String forumTitle = null;
    private NewTopic me;

    @Override
    protected Activity onCreated() {

        me = this;
        GetTopics.oldtime = 0;

        setBackground(R.drawable.bg_hamil);

        // Missing extras throw and leave forum at 0, which the check below rejects.
        try {
            forum = getIntent().getExtras().getInt("forum");
        } catch (Exception e) {
        }

        try {
            forumTitle = getIntent().getExtras().getString("title");
        } catch (Exception e) {
        }


        if (forum < 1) {
            DialogWindow.PopUp alert = DialogWindow.Alert(me, "Forum tidak ditemukan.");
            alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
                @Override
                public void onClosed(DialogWindow dialog) {
                    me.finish();
                }
            });

            // Returns null after setting up the alert; no form is drawn, and the screen finishes
            // when the alert closes.
            return null;
        }

        binder = addContentView(R.layout.new_ring_binder);

        View titleBox = binder.findViewById(R.id.binderTitleBox);
        title = (TextView) binder.findViewById(R.id.binderTitle);

        titleBox.setVisibility(View.VISIBLE);
        // For example, a forum title of Umum gives the header: Topik Baru "Umum"; without a title
        // the header is just Topik Baru.
        title.setText("Topik Baru" + (forumTitle == null ? "" : (" \"" + forumTitle + "\"")));

        drawForm();

        // The form is drawn before this check; a null Facebook id shows an alert that finishes the
        // screen when it is closed.
        FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
            @Override
            public void onResult(FBLogin fbLogin, String facebookID) {
                if (facebookID == null) {
                    DialogWindow.PopUp alert = DialogWindow.Alert(me, "Bunda belum login");
                    alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
                        @Override
                        public void onClosed(DialogWindow dialog) {
                            me.finish();
                        }
                    });
                }
            }
        });

        return this;
    }

    private void drawForm() {
        ViewGroup binderContent = (ViewGroup) binder.findViewById(R.id.content_menu);
        binderContent.removeAllViews();

        View root = inflater.inflate(R.layout.new_topic_form, null);

        // These local title and post fields shadow the field title, which holds the header
        // TextView.
        final EditText title = (EditText) root.findViewById(R.id.title);
        final EditText post = (EditText) root.findViewById(R.id.post);
        Button submit = (Button) root.findViewById(R.id.submit);
        Button cancel = (Button) root.findViewById(R.id.cancel);

        binderContent.addView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DialogWindow.PopUp confirm = new DialogWindow.PopUp(me, "Apakah Bunda ingin membatalkan?");
                    confirm.addButton(new DialogWindow.DialogButton("Iya") {
                        @Override
                        protected void onClick(DialogWindow dialog) {
                            dialog.dismiss();
                            me.finish();
                        }
                    });
                    confirm.addButton(new DialogWindow.DialogButton("Tidak") {
                        @Override
                        protected void onClick(DialogWindow dialog) {
                            dialog.dismiss();
                        }
                    });
                    confirm.show();
                } catch (Exception e) {
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = "";

                // Each empty field adds its own line, so leaving both empty gives a two-line list
                // after "Ada Kesalahan:".
                if (title.getText().toString().length() < 1) error += "\n- Judul Topik tidak boleh kosong.";
                if (post.getText().toString().length() < 1) error += "\n- Isi postingan tidak boleh kosong.";

                if (error.length() > 0) {
                    DialogWindow.Alert(me, "Ada Kesalahan:" + error);
                } else {
                    GetTopics.oldurl="";
                    HttpRequest request = new HttpRequest(me, "https://www.momforum.example/api/forumpost.php") {
                        private ProgressDialog progress = null;

                        @Override
                        protected void success(String data) {
                            if (progress != null) progress.dismiss();
                            // The server reports failure in the reply body: any reply containing
                            // "error" is shown as it is, and the screen stays open.
                            if (data.indexOf("error") >= 0) {
                                DialogWindow.Alert(me, data);
                            } else {
                                // TopicUi.me is a static reference to an open topic list;
                                // reloading it lets the new topic appear there.
                                if (TopicUi.me != null) TopicUi.me.PageReload();
                                me.finish();
                            }
                        }

                        @Override
                        protected void error(String message) {
                            // Transport failures show the generic no-connection message instead of
                            // the error message passed in.
                            if (progress != null) progress.dismiss();
                            DialogWindow.Alert(me, me.getString(R.string.no_internet_connection));
                        }

                        @Override
                        protected void beforeLoad() {
                            progress = Util.Progress(me,"Request Bunda sedang diproses.\nSilahkan tunggu.");
                        }
                    };

                    request.addPost("imei", Global.imei);
                    request.addPost("forum", String.valueOf(forum));
                    request.addPost("title", title.getText().toString());
                    request.addPost("post", post.getText().toString());
                    request.addPost("topicid", "-1");
                    // The Facebook values come from Global statics; the try makes sure a failing
                    // addPost still lets the request go ahead.
                    try {
                        request.addPost("facebookuid", Global.Facebookuid);
                        request.addPost("facebookpicurl", Global.Facebookpicurl);
                        request.addPost("facebookname", Global.Facebookname);
                    } catch (Exception e) {
                    }

                    // connect starts the request; beforeLoad shows the progress dialog, which both
                    // success and error dismiss.
                    request.connect();
                }
            }
        });
    }
}
