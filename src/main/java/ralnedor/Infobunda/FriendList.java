/*
 * Lists a member's friends as rows that open Profiles when tapped. With a "bundle" extra, the
 * title uses its username and prf_id is loaded at once. Without it, nothing loads until FBLogin
 * reports an id, and then Global.userID is loaded. load posts the userid through a JSONRequest
 * whose hooks show a loading view, clear it, and add one TextView per friend.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.JSONRequest;
import ralnedor.Infobunda.support.Util;

public class FriendList extends BaseScreen {
	private FriendList me;
	private ViewGroup content;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		View binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		TextView title = (TextView) titleBox.findViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		content = (ViewGroup) binder.findViewById(R.id.content_menu);
		Bundle friends = getIntent().getBundleExtra("bundle");
		if (friends != null) {
			title.setText("Teman " + friends.getString("username"));
			load(friends.getInt("prf_id"));
		} else {
			title.setText("Teman Bunda");
			FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
				@Override
				public void onResult(FBLogin fbLogin, String FacebookID) {
					// A null id leaves the content empty, with no loading view and no alert.
					if (FacebookID != null) load(Global.userID);
				}
			});
		}
		return me;
	}

	private void load(int userid) {
		JSONRequest request = new JSONRequest(me, "http://www.appserver.example/api/friends.php?act=list") {
			@Override
			protected void beforeLoad() {
				Util.Loading(me, content, "Silahkan tunggu.");
			}

			@Override
			protected void success(String data) {
				// Content is cleared before super.success runs, so any rows added while it runs
				// land in an empty group.
				content.removeAllViews();
				super.success(data);
				// The child count is checked after super.success, so the empty notice appears only
				// when no rows were added.
				if (content.getChildCount() == 0) Util.setEmptyInfo(content, "Belum ada teman.");
			}

			@Override
			protected void error(String message) {
				content.removeAllViews();
				DialogWindow.Alert(me, R.string.no_internet_connection);
			}

			@Override
			protected void result(JSONObject friend) throws JSONException {
				Bundle b = new Bundle();
				// Each row's Bundle carries that friend's userid into the listener that opens
				// Profiles.
				b.putInt("userid", getInt(friend, "userid"));
				TextView row = new TextView(me);
				row.setText(getString(friend, "name"));
				row.setPadding(16, 16, 16, 16);
				row.setOnClickListener(getListener(Profiles.class, b));
				content.addView(row);
			}
		};
		request.addPost("userid", userid);
		request.connect();
	}
}
