/*
 * Shows a paged list of groups fetched from a server, with a popup menu for switching list mode
 * and a search hook. PageReload clears the list and shows a loading view. It then builds a GetData
 * on a background thread, and back on the UI thread stores totalPage and the rows before calling
 * drawData, which inflates one row per group plus pagination controls. The shared fields page,
 * option and search decide every request, and each mode switch or new search resets page to 0
 * before reloading. GetData builds the query URL from the current user id or imei and fills Data
 * objects from its getxml base's key/value callbacks; when the matching keys appear, it also
 * parses JSON arrays of forums, members, albums and reviews.
 */
package ralnedor.Infobunda.groups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ralnedor.Infobunda.AlbumDetail_data;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.data.Forum_data;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import elvolia.lib.datatransport.getxml;

public class Groups extends BaseScreen {

	/**
	 * Holds the most recently created instance; it is set in onCreated and cleared in onDestroy,
	 * so it reads null once the screen is destroyed.
	 */
	public static Groups me = null;
	private View binder;
	private TextView binderTitle;
	private ImageView more;

	private ViewGroup binderContent;
	/**
	 * True from the start of PageReload until the fetch result is handled on the UI thread;
	 * searchListenerOnText ignores input while it is set.
	 */
	private boolean onProcess = false;
	private Vector<Data> data = new Vector<Data>();

	/**
	 * Zero-based page index sent as the p parameter; totalPage comes from the server's total_page
	 * key, and limit is the row count requested per page.
	 */
	private int page = 0;
	private int limit = 15;
	private int totalPage = 0;
	/**
	 * List mode sent as the opt parameter; search is only appended as key when non-empty, and
	 * every menu mode switch sets it back to null.
	 */
	private Options option = Options.DEFAULT;
	private String search = null;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		binderTitle = (TextView) titleBox.findViewById(R.id.binderTitle);
		more = (ImageView) titleBox.findViewById(R.id.binderOpt);
		binderContent = (ViewGroup) binder.findViewById(R.id.content_menu);

		titleBox.setVisibility(View.VISIBLE);
		binderTitle.setText("Grup");

		// The menu icon is forced to 40dp square and a text label is appended beside it in the
		// same parent.
		more.getLayoutParams().width = (int) Util.convertDpToPixel(this, 40);
		more.getLayoutParams().height = (int) Util.convertDpToPixel(this, 40);
		more.setVisibility(View.VISIBLE);
		more.setImageResource(R.drawable.more);
		TextView moreLabel = new TextView(this);
		moreLabel.setText("Menu");
		((ViewGroup) more.getParent()).addView(moreLabel);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu();
			}
		});

		// The first load runs with page 0, DEFAULT mode and no search text.
		PageReload();
		Util.Toast(this,
				"Silahkan tap pada tombol sebelah kanan \"Grup\" untuk mendapatkan menu opsi.");
		return this;
	}

	@Override
	public void onDestroy() {
		me = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Every time the framework builds the options menu, the current list is fetched again with
		// the existing page, option and search.
		PageReload();
		return true;
	}

	@Override
	public void searchListenerOnText(String text) {
		// Input is dropped while a fetch is running; text shorter than 3 characters only raises an
		// alert. Otherwise page resets to 0 so results start from the first page.
		if (!onProcess) {
			if (text.length() < 3) {
				DialogWindow.Alert(this,
						"Please type text on witch to search");
			} else {
				page = 0;
				search = text;
				option = Options.SEARCH;
				PageReload();
			}
		}
	}

	/**
	 * Starts a fetch for the current page/option/search. The list views and old rows are cleared
	 * first, so stale rows never mix with the new result.
	 */
	public void PageReload() {
		int padding = (int) Util.convertDpToPixel(this, 7);
		onProcess = true;
		binderContent.removeAllViews();
		binderContent.setPadding(padding, padding, padding, padding);
		Util.Loading(this, binderContent, "Silahkan tunggu.");
		data.removeAllElements();
		// The search title is set first, and the LATEST and OWN modes then overwrite it; e.g.
		// SEARCH with search "bayi" gives the title Grup "bayi".
		binderTitle.setText((search != null && search.length() > 0) ? "Grup \""
				+ search + "\"" : "Grup");
		if (option == Options.LATEST) {
			binderTitle.setText("Grup -> Terbaru");
		} else if (option == Options.OWN) {
			binderTitle.setText("Grup Saya");
		}
		// GetData calls parse inside its constructor, so the network work and parsing finish
		// before the constructor returns; that is why it runs off the UI thread and only the
		// result handling is posted back.
		new Thread(new Runnable() {
			public void run() {
				final GetData xml = new GetData(page, limit, option, search);
				Groups.this.runOnUiThread(new Runnable() {
					public void run() {
						onProcess = false;
						// connect is read from the getxml base after parsing; when it is false,
						// only an alert is shown and totalPage and data keep their previous
						// values.
						if (!xml.connect) {
							DialogWindow.Alert(Groups.this,
									R.string.no_internet_connection);
						} else {
							totalPage = xml.totalPage;
							data = xml.getData();
							drawData();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Rebuilds the list from data. Each row gets a footer with the creation date and an
	 * owner/joined badge, plus an image loaded from the web, and tapping a row opens the group
	 * detail.
	 */
	private void drawData() {
		binderContent.removeAllViews();
		// An empty result still gets pagination, so the user can step back from a page past the
		// end.
		if (data.size() < 1) {
			Util.setEmptyInfo(binderContent, "Data Kosong.");
			setPagination();
		} else {
			binderContent.setPadding(0, 0, 0, 0);
			for (int i = 0; i < data.size(); i++) {
				final Data item = data.elementAt(i);
				View root = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView) root
						.findViewById(R.id.avatar);
				final TextView title = (TextView) root.findViewById(R.id.title);
				final TextView desc = (TextView) root.findViewById(R.id.desc);
				final TextView when = (TextView) root.findViewById(R.id.when);
				final ViewGroup itemContent = (ViewGroup) root
						.findViewById(R.id.itemContent);

				View foot = inflater.inflate(R.layout.new_flame_date, null);
				TextView textOther = (TextView) foot.findViewById(R.id.text);
				TextView lastPost = (TextView) foot.findViewById(R.id.when);
				itemContent.addView(foot);

				when.setVisibility(View.GONE);
				avatar.setVisibility(View.VISIBLE);
				title.setText(item.name);
				desc.setText(item.desc);
				// A date of 0 shows "-"; any positive value is formatted by Util.niceDate.
				lastPost.setText(item.date > 0 ? Util.niceDate(item.date) : "-");
				// Ownership wins over membership: a row whose userid equals Global.userID shows
				// the owner badge even when isJoined is also positive.
				if (item.isJoined > 0 || item.userid == Global.userID) {
					textOther
							.setText(item.userid == Global.userID ? "* OWNER *"
									: "* JOINED *");
					textOther.setVisibility(View.VISIBLE);
				}
				// Group image if set, otherwise the owner's avatar
				final Util.getImageFromWeb images = new Util.getImageFromWeb(
						this, Util.urlImage(
								(item.image.length() > 0 ? "group" : "prf"),
								(item.image.length() > 0 ? item.image
										: (item.avatar.length() > 0 ? item.avatar
												: "default.jpg")), 70)) {
					// Writes the downloaded bitmap into this row's avatar view, captured as final;
					// any exception while setting it is swallowed.
					protected void onResult(Bitmap bitmap) {
						try {
							avatar.setImageBitmap(bitmap);
							avatar.invalidate();
						} catch (Exception e) {
						}
					}
				};
				// Rows at odd indexes (1, 3, 5, ...) get the pink background, giving alternating
				// row colours.
				if (i % 2 != 0)
					root.setBackgroundResource(R.xml.bg_fetch_pink);
				// A dashed separator goes before every row but the first, so n rows get n - 1
				// separators.
				if (i > 0) {
					ImageView img = new ImageView(this);
					img.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					img.setImageResource(R.drawable.dashed);
					binderContent.addView(img);
				}
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A group opens only after FBLogin yields a non-null Facebook id; the
						// group id travels as the "id" extra.
						FBLogin.getinstance().getUID(Groups.this,
								new FBLogin.Callback() {
									public void onResult(FBLogin fbLogin,
											String FacebookID) {
										if (FacebookID != null) {
											Intent intent = new Intent(
													Groups.this,
													GroupDetail.class);
											intent.putExtra("id", item.id);
											startActivity(intent);
										}
									}
								});
					}
				});
				binderContent.addView(root);
			}
			setPagination();
		}
	}

	/**
	 * Appends a separator and back/next buttons. Back shows when page > 0, and next shows when
	 * page + 1 < totalPage; e.g. page 0 of 3 shows only next, while page 2 of 3 shows only back.
	 * The separator stays hidden unless at least one button is visible.
	 */
	private void setPagination() {
		ImageView img = new ImageView(this);
		img.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		img.setImageResource(R.drawable.dashed);
		img.setVisibility(View.GONE);
		binderContent.addView(img);
		View root = inflater.inflate(R.layout.new_pagination, null);
		Button back = (Button) root.findViewById(R.id.back);
		Button next = (Button) root.findViewById(R.id.next);
		binderContent.addView(root);
		if (this.page > 0)
			back.setVisibility(View.VISIBLE);
		if ((this.page + 1) < this.totalPage)
			next.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page changes before PageReload, so the new request uses the adjusted index.
				page = (page - 1);
				PageReload();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = (page + 1);
				PageReload();
			}
		});
		if (next.getVisibility() == View.VISIBLE
				|| back.getVisibility() == View.VISIBLE)
			img.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the options popup. The create-group entry always comes first, followed by one entry
	 * for each list mode other than the current one, each preceded by a dashed line. There is no
	 * entry for SEARCH, which only searchListenerOnText sets, so in SEARCH mode all four mode
	 * entries appear.
	 */
	private void popupMenu() {
		View ringPopup = inflater.inflate(R.layout.popup, null);
		ImageView view = (ImageView) ringPopup.findViewById(R.id.icon);
		TextView _title = (TextView) ringPopup.findViewById(R.id.title);
		ViewGroup tracks = (ViewGroup) ringPopup.findViewById(R.id.tracks);
		final PopupWindow popup = new PopupWindow(ringPopup,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		_title.setText("Opsi");

		new AddItemOption(tracks, "Buat Grup Baru",
				"Buat grup sendiri.",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popup.dismiss();
						Intent intent = new Intent(Groups.this,
								GroupEntry.class);
						startActivity(intent);
					}
				});

		if (option != Options.DEFAULT) {
			addLine(tracks);
			new AddItemOption(tracks, "Default",
					"Urutan berdasarkan grup yang tergabung, dan terbaru.",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							popup.dismiss();
							// Switching mode resets page and search before the reload, so the new
							// list starts at its first page without a leftover key.
							page = 0;
							search = null;
							option = Options.DEFAULT;
							PageReload();
						}
					});
		}
		if (option != Options.LATEST) {
			addLine(tracks);
			new AddItemOption(tracks, "Terbaru",
					"Urutan berdasarkan grup yang terbaru.",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							popup.dismiss();
							page = 0;
							search = null;
							option = Options.LATEST;
							PageReload();
						}
					});
		}

		if (option != Options.JOINED) {
			addLine(tracks);
			new AddItemOption(tracks, "Grup yang tergabung",
					"Tampilkan daftar grup dimana Anda bergabung.",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							popup.dismiss();
							// The joined list requires a successful Facebook login; when the
							// returned id is null, the mode and page stay unchanged.
							FBLogin.getinstance().getUID(Groups.this,
									new FBLogin.Callback() {
										public void onResult(FBLogin fbLogin,
												String FacebookID) {
											if (FacebookID != null) {
												page = 0;
												search = null;
												option = Options.JOINED;
												PageReload();
											}
										}
									});
						}
					});
		}

		if (option != Options.OWN) {
			addLine(tracks);
			new AddItemOption(tracks, "Grup Sendiri",
					"Tampilkan daftar grup sendiri.",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							popup.dismiss();
							FBLogin.getinstance().getUID(Groups.this,
									new FBLogin.Callback() {
										public void onResult(FBLogin fbLogin,
												String FacebookID) {
											if (FacebookID != null) {
												page = 0;
												search = null;
												option = Options.OWN;
												PageReload();
											}
										}
									});
						}
					});
		}

		// A background drawable lets the popup be dismissed by touching outside it on older
		// Android releases; it is shown anchored below the menu icon.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAsDropDown(more);
		popup.setFocusable(true);
		popup.update();
	}

	private void addLine(ViewGroup parent) {
		ImageView img = new ImageView(this);
		img.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		img.setImageResource(R.drawable.dashed);
		parent.addView(img);
	}

	/**
	 * Used only for its constructor's side effect of inflating an option row into parent. The
	 * description goes into the "when" view, while the desc view stays hidden; an empty or null
	 * description leaves only the title.
	 */
	private class AddItemOption {
		public AddItemOption(ViewGroup parent, String title, String description,
				View.OnClickListener Listener) {
			View root = inflater.inflate(R.layout.new_fetch_data, null);
			TextView _title = (TextView) root.findViewById(R.id.title);
			TextView _desc = (TextView) root.findViewById(R.id.desc);
			TextView _when = (TextView) root.findViewById(R.id.when);
			_desc.setVisibility(View.GONE);
			_when.setVisibility(View.GONE);
			_title.setText(title);
			if (description != null && description.length() > 0) {
				_when.setVisibility(View.VISIBLE);
				_when.setText(description);
			}
			if (Listener != null)
				root.setOnClickListener(Listener);
			parent.addView(root);
		}
	}

	/**
	 * One group row as filled by GetData.optionvalue. Unset numbers stay 0, except pregnant, which
	 * defaults to -1, and strings default to empty, so the image choice in drawData can call
	 * length() without a null check.
	 */
	public static class Data implements Serializable {
		public int id = 0;
		public int pregnant = -1;
		public int year = 0;
		public int month = 0;
		public String name = "";
		public String desc = "";
		public String text = "";
		public String image = "";
		public int forumid = 0;
		public int date = 0;
		public int isJoined = 0;
		public int totalMember = 0;
		public int userid = 0;
		public String username = "";
		public String avatar = "";
	}

	/**
	 * Fetches and parses group data. Each constructor runs the request and parsing itself, so
	 * results are ready as soon as construction ends. List constructors collect one Data per item
	 * via itemvalue/closeitem, and the id constructor fills the single item.
	 */
	public static class GetData extends getxml implements Appconfig {

		/**
		 * Field initialisers run before the constructor body, so the base query is ready when
		 * parse is called. A positive Global.userID selects the userid parameter, and anything
		 * else sends the imei.
		 */
		private String url = "http://www.app-host.example/api/group.php?"
				+ (Global.userID > 0 ? "userid=" + String.valueOf(Global.userID)
						: "imei=" + Global.imei);
		public int totalPage = 0;
		private Vector<Data> data = new Vector<Data>();
		private Data item;

		public Vector<Forum_data> forums = new Vector<Forum_data>();
		public Vector<GroupMembers.Data> members = new Vector<GroupMembers.Data>();
		public Vector<AlbumDetail_data> albums = new Vector<AlbumDetail_data>();
		public Vector<GroupReviews.Data> reviews = new Vector<GroupReviews.Data>();

		/**
		 * item is created before parsing so that keys arriving through optionvalue outside an item
		 * block land in it, and getItemData can return it.
		 */
		public GetData(int id) {
			this.realcompress = true;
			item = new Data();
			parse(url + "&id=" + String.valueOf(id));
		}

		public GetData(int page, int limit) {
			this.realcompress = true;
			parse(url + "&p=" + String.valueOf(page) + "&limit="
					+ String.valueOf(limit));
		}

		/**
		 * A limit below 1 falls back to 10. Only spaces in the search text are escaped, and the
		 * key is omitted when empty. For example, page 1, limit 15, search "ibu hamil" and SEARCH
		 * append &p=1&limit=15&key=ibu%20hamil&opt=SEARCH.
		 */
		public GetData(int page, int limit, Options option, String search) {
			this.realcompress = true;
			limit = (limit < 1 ? 10 : limit);
			String opt = "&opt=" + option.name();
			parse(url
					+ "&p="
					+ String.valueOf(page)
					+ "&limit="
					+ String.valueOf(limit)
					+ ((search != null && search.length() > 0) ? "&key="
							+ Util.replaceAll(search, " ", "%20") : "") + opt);
		}

		public Vector<Data> getData() {
			return data;
		}

		public Data getItemData() {
			return item;
		}

		/**
		 * Appends the current item only when one is open, then marks it closed, so a close without
		 * any preceding item value adds nothing.
		 */
		@Override
		protected void closeitem() {
			if (initem) {
				data.addElement(item);
				initem = false;
			}
		}

		/**
		 * The first value of an item block opens a fresh Data; later values in the same block go
		 * into that object until closeitem appends it.
		 */
		@Override
		protected void itemvalue(String key, String value) {
			if (!initem) {
				initem = true;
				item = new Data();
			}
			optionvalue(key, value);
		}

		/**
		 * Matches exact key names. Numeric keys go through Integer.valueOf, which throws
		 * NumberFormatException on non-numeric text, and total_page is accepted whether or not an
		 * item is open.
		 */
		@Override
		protected void optionvalue(String key, String value) {
			if (key.equals("total_page"))
				totalPage = Integer.valueOf(value);

			if (key.equals("GROUPID"))
				item.id = Integer.valueOf(value);
			if (key.equals("PREGNANT"))
				item.pregnant = Integer.valueOf(value);
			if (key.equals("YEAR"))
				item.year = Integer.valueOf(value);
			if (key.equals("MONTH"))
				item.month = Integer.valueOf(value);
			if (key.equals("GROUPNAME"))
				item.name = value;
			if (key.equals("DESCRIPTION"))
				item.desc = value;
			if (key.equals("PROFILETEXT"))
				item.text = value;
			if (key.equals("IMAGE"))
				item.image = value;
			if (key.equals("FORUMID"))
				item.forumid = Integer.valueOf(value);
			if (key.equals("CREATED"))
				item.date = Integer.valueOf(value);
			if (key.equals("ISJOINED"))
				item.isJoined = Integer.valueOf(value);
			if (key.equals("TOTALMEMBER"))
				item.totalMember = Integer.valueOf(value);
			if (key.equals("USERID"))
				item.userid = Integer.valueOf(value);
			if (key.equals("USERNAME"))
				item.username = value;
			if (key.equals("AVATAR"))
				item.avatar = value;

			if (key.equals("FORUMS"))
				getForums(value);
			if (key.equals("MEMBERS"))
				getMembers(value);
			if (key.equals("ALBUMS"))
				getAlbums(value);
			if (key.equals("REVIEWS"))
				getReviews(value);
		}

		/**
		 * Replaces forums with the parsed JSON array. An entry missing any field, or with a wrong
		 * type, is skipped, and an unparsable string leaves the list empty. A when of 0 becomes
		 * "-" in lastpost.
		 */
		private void getForums(String forumsString) {
			forums.removeAllElements();
			try {
				JSONArray ForumArray = new JSONArray(forumsString);
				if (ForumArray.length() > 0) {
					for (int i = 0; i < ForumArray.length(); i++) {
						boolean take = true;
						Forum_data item = new Forum_data();
						try {
							JSONObject forumItem = ForumArray.getJSONObject(i);
							item.topics = forumItem.getInt("topicid");
							item.title = forumItem.getString("title");
							item.description = forumItem.getString("content");
							item.lastpost = (forumItem.getInt("when") > 0 ? Util
									.niceDate(forumItem.getInt("when")) : "-");
							item.userid = forumItem.getInt("userid");
							item.username = forumItem.getString("username");
							item.avatar = forumItem.getString("avatar");
						} catch (Exception e) {
							take = false;
						}
						if (take) {
							forums.add(item);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Same pattern as getForums: members is cleared first, entries lacking userid, username or
		 * avatar are skipped, and malformed JSON leaves it empty.
		 */
		private void getMembers(String memberString) {
			members.removeAllElements();
			try {
				JSONArray memberArray = new JSONArray(memberString);
				if (memberArray.length() > 0) {
					for (int i = 0; i < memberArray.length(); i++) {
						boolean take = true;
						GroupMembers.Data item = new GroupMembers.Data();
						try {
							JSONObject memberItem = memberArray.getJSONObject(i);
							item.userid = memberItem.getInt("userid");
							item.username = memberItem.getString("username");
							item.avatar = memberItem.getString("avatar");
						} catch (Exception e) {
							take = false;
						}
						if (take) {
							members.add(item);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * albums is cleared, and only entries carrying all of id, title, album, description and
		 * path are kept.
		 */
		private void getAlbums(String albumString) {
			albums.removeAllElements();
			try {
				JSONArray albumArray = new JSONArray(albumString);
				if (albumArray.length() > 0) {
					for (int i = 0; i < albumArray.length(); i++) {
						boolean take = true;
						AlbumDetail_data item = new AlbumDetail_data();
						try {
							JSONObject albumItem = albumArray.getJSONObject(i);
							item.id = albumItem.getInt("id");
							item.title = albumItem.getString("title");
							item.album = albumItem.getString("album");
							item.description = albumItem
									.getString("description");
							item.path = albumItem.getString("path");
						} catch (Exception e) {
							take = false;
						}
						if (take) {
							albums.add(item);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * reviews is cleared, and an entry is kept only when all six fields parse, including the
		 * numeric id and date.
		 */
		private void getReviews(String reviewString) {
			reviews.removeAllElements();
			try {
				JSONArray reviewArray = new JSONArray(reviewString);
				if (reviewArray.length() > 0) {
					for (int i = 0; i < reviewArray.length(); i++) {
						boolean take = true;
						GroupReviews.Data item = new GroupReviews.Data();
						try {
							JSONObject reviewItem = reviewArray.getJSONObject(i);
							item.userid = reviewItem.getInt("userid");
							item.username = reviewItem.getString("username");
							item.avatar = reviewItem.getString("avatar");

							item.id = reviewItem.getInt("id");
							item.review = reviewItem.getString("review");
							item.date = reviewItem.getInt("date");
						} catch (Exception e) {
							take = false;
						}
						if (take) {
							reviews.add(item);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The constant's name() is sent verbatim as the opt query value, so renaming a constant
	 * changes the request.
	 */
	public enum Options {
		DEFAULT, SEARCH, LATEST, JOINED, OWN;
	}
}
