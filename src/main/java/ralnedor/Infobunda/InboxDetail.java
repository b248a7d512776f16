/*
 * Opens one message by id, marks it read on the server, and offers reply and delete actions.
 * onCreated reads id and push from the intent and stops when no valid id is given. Otherwise it
 * fires the read request and starts the fetch. The push flag decides whether the message is looked
 * up by device identity or by Global.userID. A confirmed delete reloads the open Inbox list and
 * closes this screen.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ralnedor.Infobunda.data.DataInbox;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import elvolia.lib.util.Statics;

public class InboxDetail extends BaseScreen {
	private InboxDetail me;
	private TextView title;

	private int id = 0;
	private boolean push = false;
	private DataInbox data = null;

	@Override
	protected Activity onCreated() {
		me = this;
		removeNotifications(me);
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		title = (TextView) findContentViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Inbox");
		// Each extra has its own try, so a failure on one still keeps the other; they default to 0
		// and false.
		try {
			id = getIntent().getExtras().getInt("id");
		} catch (Exception e) {
		}
		try {
			push = getIntent().getExtras().getBoolean("push");
		} catch (Exception e) {
		}
		// An id below 1 ends setup before any request or content load, leaving only the "Inbox"
		// title.
		if (id < 1)
			return null;
		Util.Log("GET INBOX ID", String.valueOf(id));
		// The read request is sent independently of the fetch, and its callbacks are empty, so its
		// outcome is never checked.
		setAsRead();
		pageReload();
		return this;
	}

	private void setAsRead() {
		HttpRequest request = new HttpRequest(me, "http://www.momguide.example/api/inbox_action.php?action=read") {
			@Override
			protected void beforeLoad() {

			}

			@Override
			protected void success(String result) {

			}

			@Override
			protected void error(String message) {

			}
		};
		request.addPost("id", String.valueOf(id));
		request.connect();
	}

	private void pageReload() {
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		new Thread(new Runnable() {
			public void run() {
				// In push mode the device identity fills both the imei argument and, inside the
				// constructor, myimei.
				final Inbox.GetDataInbox xml = push ? new Inbox.GetDataInbox(me, Statics.getidentity(me), id) : new Inbox.GetDataInbox(Global.userID, id);
				me.runOnUiThread(new Runnable() {
					public void run() {
						if (!xml.connect) {
							DialogWindow.Alert(me, "Tidak terhubung dengan internet.");
						} else {
							// Null when the server returns no item, which DrawData reports to the
							// user.
							data = xml.getFirstData();
							DrawData();
						}
					}
				});
			}
		}).start();
	}

	private void DrawData() {
		// Returns before the content is cleared, so the loading view stays behind the alert.
		if (data == null) {
			DialogWindow.Alert(me, "Data kosong");
			return;
		}
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		View root = inflater.inflate(R.layout.new_message_open, null);
		TextView _to = (TextView) root.findViewById(R.id.to);
		TextView _subject = (TextView) root.findViewById(R.id.subject);
		TextView _message = (TextView) root.findViewById(R.id.message);
		Button _reply = (Button) root.findViewById(R.id.reply);
		Button _remove = (Button) root.findViewById(R.id.remove);

		mainMenu.addView(root);
		title.setText(data.subject);
		_to.setText(data.senderName);
		_subject.setText(data.subject);
		_message.setText(data.message);
		_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me, ComposeMessage.class);
				// ComposeMessage receives the original sender, subject, message and time together
				// with type 1 for a reply.
				intent.putExtra("to", data.sender);
				intent.putExtra("toLabel", data.senderName);
				intent.putExtra("subject", data.subject);
				intent.putExtra("message", data.message);
				intent.putExtra("when", data.posttime);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DialogWindow.PopUp _dialog = new DialogWindow.PopUp(me, "Apakah Anda akan menghapus pesan ini?");
					_dialog.addButton(new DialogWindow.DialogButton("Hapus") {
						@Override
						protected void onClick(final DialogWindow dialog) {
							HttpRequest request = new HttpRequest(me, "http://www.momguide.example/api/inbox_action.php?action=remove") {
								@Override
								protected void beforeLoad() {
								}

								@Override
								protected void success(String result) {
									// Refreshes the list screen if one has been created, so the
									// deleted message is gone there.
									if (Inbox.me != null)
										Inbox.me.pageReload();
									dialog.dismiss();
									me.finish();
								}

								// On error nothing happens, and the confirm dialog stays open.
								@Override
								protected void error(String message) {
								}
							};
							request.addPost("id", String.valueOf(id));
							request.connect();
						}
					});
					_dialog.addButton(new DialogWindow.DialogButton("Tidak") {
						@Override
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
						}
					});
					// Any exception while building or showing the dialog is swallowed, and the
					// button then does nothing.
					_dialog.show();
				} catch (Exception e) {
				}
			}
		});
	}
}
