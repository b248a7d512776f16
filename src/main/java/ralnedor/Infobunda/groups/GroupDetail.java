/*
 * Shows one group's detail screen as five stacked ring-binder panels: the group info with its
 * action menu, then the member, forum, review and album lists. onCreated reads the group id from
 * the intent extras and creates the panels in that order. pageReload puts loading placeholders in
 * every panel, clears the shared fields and fetches everything on a background thread through
 * Groups.GetData. The results are swapped into the shared fields on the UI thread, and each draw
 * method then rebuilds its own panel from them. Join, leave and delete go through joinOrUnjoin,
 * which posts to the group-action endpoint and then reloads or closes the screen.
 */
package ralnedor.Infobunda.groups;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.AlbumDetail_data;
import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.ShowImage;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.club.TopicUi;
import ralnedor.Infobunda.club.data.Forum_data;
import ralnedor.Infobunda.club.data.Getforum;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;
import ralnedor.Infobunda.support.views.MenuGroups;
import ralnedor.Infobunda.support.views.fb.Like;

import java.util.Vector;

public class GroupDetail extends BaseScreen
{
	/**
	 * Set to this in onCreated and used as the Context inside the anonymous listeners and
	 * runnables below.
	 */
	private GroupDetail me;
	private TextView title;
	/**
	 * Group id from the "id" extra; stays 0 when the extras cannot be read, which onCreated treats
	 * as "group not found".
	 */
	private int id=0;
	private boolean automatic=false;
	/**
	 * Group record from the last successful load. It is null before the first load and again from
	 * the start of each pageReload, so the panel button handlers check it before use.
	 */
	private Groups.Data data=null;
	/**
	 * These lists are replaced wholesale by the fetched vectors in pageReload, not filled in
	 * place; they start empty so the draw methods can show empty states before any data arrives.
	 */
	private Vector<Forum_data> forums=new Vector<Forum_data>();
	private Vector<GroupMembers.Data> members=new Vector<GroupMembers.Data>();
	private Vector<AlbumDetail_data> albums=new Vector<AlbumDetail_data>();
	private Vector<GroupReviews.Data> reviews=new Vector<GroupReviews.Data>();

	/**
	 * Root views of the five panels. binder is created in onCreated and the others by their draw
	 * methods on the first call, so later calls reuse the same panel instead of adding another.
	 */
	private View
		binder=null
	,	binderForum=null
	,	binderMember=null
	,	binderAlbum=null
	,	binderReview=null
	;
	
	/**
	 * Returns null only in the not-found branch, after showing an alert whose close handler
	 * finishes the activity.
	 */
	@Override
	protected Activity onCreated()
	{
		me=this;
		Activity returnIfError=me;
		
		// Any exception while reading the extras, such as getExtras returning null, is swallowed;
		// id then stays 0 and the not-found branch runs.
		try
		{
			Bundle b=getIntent().getExtras();
			id=b.getInt("id");
			automatic=b.getBoolean("automatic");
		}
		catch(Exception E){}
		
		setBackground(R.drawable.bg_hamil);

		// Ids below 1, including the default 0, never reach the network.
		if(id<1)
		{
			DialogWindow.PopUp popup=DialogWindow.Alert(me, "Grup tidak ditemukan.");
			popup.setOnDialogClose(new DialogWindow.onDialogClosed()
			{
				public void onClosed(DialogWindow dialog)
				{
					me.finish();
				}
			});
			returnIfError=null;
		}
		else
		{
			binder=addContentView(R.layout.new_ring_binder);

			View titleBox=binder.findViewById(R.id.binderTitleBox);
			title=(TextView)binder.findViewById(R.id.binderTitle);
			
			titleBox.setVisibility(View.VISIBLE);
			title.setText("Grup");
			
			// Calling the draw methods while the lists are still empty creates the member, forum,
			// review and album panels in that order below the info panel; pageReload then swaps
			// their content for loading indicators.
			drawMember();
			drawForum();
			drawReview();
			drawAlbum();
			
			pageReload();
		}
		
		return returnIfError;
	}
	
	/**
	 * Puts a loading indicator in every existing panel, clears the shared state, then fetches the
	 * whole group in one background request and redraws all panels from the result.
	 */
	private void pageReload()
	{
		final ViewGroup contentMenu=(ViewGroup)binder.findViewById(R.id.content_menu);
		contentMenu.removeAllViews();
		Util.Loading(me, contentMenu, "Silahkan Tunggu.");

		if(binderMember!=null)
		{
			ViewGroup contentMenu2=(ViewGroup)binderMember.findViewById(R.id.content_menu);
			contentMenu2.removeAllViews();
			Util.Loading(me, contentMenu2, "Silahkan Tunggu.");
		}
		
		if(binderForum!=null)
		{
			ViewGroup contentMenu2=(ViewGroup)binderForum.findViewById(R.id.content_menu);
			contentMenu2.removeAllViews();
			Util.Loading(me, contentMenu2, "Silahkan Tunggu.");
		}
		
		if(binderReview!=null)
		{
			ViewGroup contentMenu2=(ViewGroup)binderReview.findViewById(R.id.content_menu);
			contentMenu2.removeAllViews();
			Util.Loading(me, contentMenu2, "Silahkan Tunggu.");
		}
		
		if(binderAlbum!=null)
		{
			ViewGroup contentMenu2=(ViewGroup)binderAlbum.findViewById(R.id.content_menu);
			contentMenu2.removeAllViews();
			Util.Loading(me, contentMenu2, "Silahkan Tunggu.");
		}

		// With data null, the panel buttons' handlers return early until the new fetch finishes.
		data=null;
		forums.removeAllElements();
		members.removeAllElements();
		albums.removeAllElements();
		reviews.removeAllElements();
		
		new Thread(new Runnable()
		{
			public void run()
			{
				// GetData is built on the worker thread, and its connect flag is checked
				// afterwards, so the request stays off the UI thread.
				final Groups.GetData xml=new Groups.GetData(id);

				// Fields and views are only touched on the UI thread; the worker thread just
				// builds the result.
				runOnUiThread(new Runnable()
				{
					public void run()
					{						
						// On failure only an alert is shown, and every panel keeps its loading
						// indicator.
						if(!xml.connect)
						{
							DialogWindow.Alert(me,me.getString(R.string.no_internet_connection));
						}
						else
						{
							data=xml.getItemData();
							forums=xml.forums;
							members=xml.members;
							reviews=xml.reviews;
							albums=xml.albums;
							
							// drawData clears and redraws the info panel only when getItemData
							// returned a record, so a null record leaves that panel on its loading
							// indicator while the four lists are still redrawn.
							drawData();
							drawForum();
							drawMember();
							drawReview();
							drawAlbum();
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Appends a Like box for this group's public page below the info box. It reads data.id, so it
	 * runs only from drawData after the null check.
	 */
	private void addFacebookSystem()
	{
		ViewGroup contentMenu=(ViewGroup)binder.findViewById(R.id.content_menu);
		
		View fbBox=inflater.inflate(R.layout.new_facebook_box, null);
		
		Like like=(Like)fbBox.findViewById(R.id.fbRealLike);
		Util.fbLikeInit(like,"http://www.momportal.example/pages/group/groupprofile.php?groupid="+String.valueOf(data.id));
		
		contentMenu.addView(fbBox);
		// Adds 7 dp of top padding, converted to pixels for this screen.
		fbBox.setPadding(0, (int)Util.convertDpToPixel(me, 7), 0, 0);

		like.setVisibility(View.VISIBLE);
	}
	private void drawData()
	{
		Getforum.oldtime=0;
		
		if(data!=null)
		{
			final ViewGroup contentMenu=(ViewGroup)binder.findViewById(R.id.content_menu);
			contentMenu.removeAllViews();
			title.setText(data.name);
		
			// The info box is added before the photo, the Like box and the menu are filled in, so
			// those appear in that order inside content_menu.
			final View box=inflater.inflate(R.layout.new_group_detail, null);
			ViewGroup photoBox=(ViewGroup)box.findViewById(R.id.photoBox);
			final TextView desc=(TextView)box.findViewById(R.id.desc);
			final TextView text=(TextView)box.findViewById(R.id.text);
			final View button=box.findViewById(R.id.button);
			final ImageView img=(ImageView)button.findViewById(R.id.image);
			final TextView label=(TextView)button.findViewById(R.id.label);
			final TextView textL=(TextView)box.findViewById(R.id.textLabel);
			final TextView buttonL=(TextView)box.findViewById(R.id.buttonLabel);
			
			contentMenu.addView(box);
			
			FotoFrameView photo=new FotoFrameView(me);
			// The photo frame is 40% of the display width; on a 720 px wide screen that is 288 px.
			photo.setWidth((int)(Util.getDisplayWidth(me)*.4));
			// The placeholder shows until the remote image set below replaces it.
			photo.setImage(R.drawable.no_image);
			photoBox.addView(photo);
			
			// When data.pregnant is zero or more, the photo, both labels and the owner button are
			// hidden, and every edit, delete, join and leave item below is skipped too, since they
			// all require pregnant below 0.
			if(data.pregnant>=0)
			{
				photoBox.setVisibility(View.GONE);
				textL.setVisibility(View.GONE);
				buttonL.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
			}
			
			// Picks the group image first under the "group" path, otherwise the avatar under
			// "prf", otherwise "default.png" under "prf". For example, image "" and avatar "a.jpg"
			// gives urlImage("prf", "a.jpg", 400).
			String imgPath="prf", img_url=data.image.length()>0?data.image:data.avatar.length()>0?data.avatar:"default.png";
			if(data.image.length()>0)
			{
				imgPath="group";
			}
			photo.setImage(Util.urlImage(imgPath, img_url, 400));
	
			desc.setText(data.desc);
			text.setText(data.text);
			
			// The owner's avatar loads asynchronously into the owner button only when it is
			// non-empty; otherwise the layout's image stays.
			if(data.avatar.length()>0)
			{
				new Util.getImageFromWeb(me,Util.urlImage("prf", data.avatar,80))
				{
					protected void onResult(Bitmap bitmap)
					{
						img.setImageBitmap(bitmap);
						img.invalidate();
					}
				};
			}
			
			label.setText(data.username);
			
			// The owner button opens Profiles with the owner's userid.
			Bundle b=new Bundle();
			b.putInt("userid", data.userid);
			button.setOnClickListener(getListener(Profiles.class, b, true));
			
			addFacebookSystem();
			
			MenuGroups menu=new MenuGroups(me,contentMenu);
			
			// Only the group owner sees the edit and delete items, and only when pregnant is below
			// 0.
			if(data.userid==Global.userID && data.pregnant<0)
			{
				menu.addItem(R.drawable.edit, "Ubah",new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Hands the whole record to GroupEntry as an extra and finishes this
						// screen after starting the editor.
						Intent intent=new Intent(GroupDetail.this,GroupEntry.class);
						intent.putExtra("data",data);
						startActivity(intent);
						finish();
					}
				});
				menu.addItem(R.drawable.ico_remove, "Hapus Grup",new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							// Only the first button of this confirmation runs
							// joinOrUnjoin("delete"), which finishes this screen on success.
							DialogWindow.PopUp popup=new DialogWindow.PopUp(GroupDetail.this,"Apakah Bunda akan meninggalkan grup \""+data.name+"\"?");
							popup.addButton(new DialogWindow.DialogButton("Hapus")
							{
								protected void onClick(DialogWindow dialog)
								{
									dialog.dismiss();
									joinOrUnjoin("delete");
								}
							});	popup.addButton(new DialogWindow.DialogButton("Tidak")
							{
								protected void onClick(DialogWindow dialog)
								{
									dialog.dismiss();
								}
							});
							popup.show();
						}
						catch(Exception e)
						{
							
						}
					}
				});
			}

			// The member count item shows an alert instead of opening GroupMembers when the count
			// is below 1.
			menu.addItem(R.drawable.users, String.valueOf(data.totalMember)+" Member",new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(data.totalMember<1)
					{
						DialogWindow.Alert(me, "Member masih kosong");
					}
					else
					{
						Intent intent=new Intent(me,GroupMembers.class);
						intent.putExtra("id",data.id);
						intent.putExtra("name",data.name);
						startActivity(intent);
					}
				}		
			});
			
			// The join item shows whenever isJoined is below 1. Otherwise the leave item shows
			// only to non-owners, so an owner who has joined gets delete but no leave.
			if(data.isJoined<1 && data.pregnant<0)
			{
				menu.addItem(R.drawable.join, "Gabung",new View.OnClickListener()
				{
					public void onClick(View v)
					{
						joinOrUnjoin("join");
					}		
				});
			}				
			else if(data.pregnant<0 && data.userid!=Global.userID)
			{
				menu.addItem(R.drawable.unjoin, "Tinggalkan Grup",new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							DialogWindow.PopUp popup=new DialogWindow.PopUp(GroupDetail.this,"Apakah Bunda akan meninggalkan grup \""+data.name+"\"?");
							popup.addButton(new DialogWindow.DialogButton("Tinggalkan Grup")
							{
								protected void onClick(DialogWindow dialog)
								{
									dialog.dismiss();
									joinOrUnjoin("un-join");
								}
							});	popup.addButton(new DialogWindow.DialogButton("Tidak")
							{
								protected void onClick(DialogWindow dialog)
								{
									dialog.dismiss();
								}
							});
							popup.show();
						}
						catch(Exception e)
						{
							
						}
					}		
				});
			}
			
			// The forum, review and album items are always added, whatever the membership or
			// pregnant values.
			menu.addItem(R.drawable.forum, "Forum",new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent topic=new Intent(me,TopicUi.class);
					topic.putExtra("title", data.name);
					topic.putExtra("forumid", data.forumid);
					startActivity(topic);
				}		
			});
			menu.addItem(R.drawable.review, "Ulasan",new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent=new Intent(me,GroupReviews.class);
					intent.putExtra("id",data.id);
					intent.putExtra("name",data.name);
					startActivity(intent);
				}		
			});
			menu.addItem(R.drawable.club_album, "Album",new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent=new Intent(me,GroupPictures.class);
					intent.putExtra("id",data.id);
					intent.putExtra("name",data.name);
					me.startActivity(intent);
				}		
			});
			
			contentMenu.addView(menu);
		}
	}
	/**
	 * Posts groupid, action and userid; the actions used here are "join", "un-join" and "delete".
	 * An empty response body counts as success, and any non-empty body is shown as the error text.
	 * On success the Groups list is reloaded if Groups.me is set, then the screen finishes for
	 * "delete" or reloads for the other actions.
	 */
	private void joinOrUnjoin(final String action)
	{
		final HttpRequest request=new HttpRequest(GroupDetail.this,"http://www.momportal.example/api/group-action.php")
		{
			// Created in beforeLoad; the null checks cover a callback arriving when no dialog was
			// made.
			private ProgressDialog progress=null;
			protected void success(String result)
			{	
				if(progress!=null)
					progress.dismiss();

				if(result.length()>0)
					DialogWindow.Alert(GroupDetail.this, "Ada Kesalahan:\n"+result);
				else
				{
					if(Groups.me!=null)
						Groups.me.PageReload();
					
					if(action.equals("delete"))
						finish();
					else
						pageReload();
				}
			}
			
			protected void error(String msg)
			{
				if(progress!=null)
					progress.dismiss();
				DialogWindow.Alert(GroupDetail.this, msg);
			}
			
			protected void beforeLoad()
			{
				progress=Util.Progress(GroupDetail.this, "Silahkan Tunggu");
			}
		};
		request.addPost("groupid", String.valueOf(data.id));
		request.addPost("action", action);
		
		// Without a userID, a Facebook id is asked for first; the request is sent only when that
		// returns non-null, and userid is posted from Global.userID as it stands inside the
		// callback.
		if(Global.userID>0)
		{
			request.addPost("userid", String.valueOf(Global.userID));
			request.connect();
		}
		else
		{
			FBLogin
				.getinstance()
					.getUID(this, new FBLogin.Callback()
					{
						public void onResult(FBLogin fb, String FacebookID)
						{
							if(FacebookID!=null)
							{
								request.addPost("userid", String.valueOf(Global.userID));
								request.connect();
							}
						}
					})
						;
		}
	}
	/**
	 * Builds the member panel on first use, then refills it on every call. An empty list shows the
	 * empty text without touching the "Semuanya" button; otherwise that button opens the full
	 * GroupMembers list and each member becomes a menu item that opens Profiles.
	 */
	private void drawMember()
	{
		if(binderMember==null)
		{
			binderMember=addContentView(R.layout.new_ring_binder);

			View titleBox=binderMember.findViewById(R.id.binderTitleBox);
			TextView title=(TextView)binderMember.findViewById(R.id.binderTitle);
			
			titleBox.setVisibility(View.VISIBLE);
			title.setText("Member");
		}
		
		final ViewGroup contentMenu=(ViewGroup)binderMember.findViewById(R.id.content_menu);
		contentMenu.removeAllViews();
		
		if(members.size()<1)
		{
			Util.setEmptyInfo(contentMenu,"Data Member Kosong.");
		}
		else
		{
			Button b=(Button)binderMember.findViewById(R.id.binderButton);
			b.setVisibility(View.VISIBLE);
			b.setText("Semuanya");

			b.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The field is null while a reload is in progress.
					if(data==null)
						return;
					if(data.totalMember<1)
					{
						DialogWindow.Alert(me, "Member masih kosong");
					}
					else
					{
						Intent intent=new Intent(me,GroupMembers.class);
						intent.putExtra("id",data.id);
						intent.putExtra("name",data.name);
						startActivity(intent);
					}
				}		
			});
			
			MenuGroups menu=new MenuGroups(me,contentMenu);
			
			for(int i=0;i<members.size();i++)
			{
				final GroupMembers.Data item=members.elementAt(i);

				// This local Bundle shadows the data field for the rest of the loop body.
				Bundle data=new Bundle();
				data.putInt("userid", item.userid);

				// Avatars are requested at size 80, falling back to "default.jpg" when the member
				// has none.
				menu.addItem(
					Util.urlImage("prf", item.avatar.length()>0?item.avatar:"default.jpg",80)
				,	item.username
				,	getListener(Profiles.class, data)
				)
				;
			}
				
			contentMenu.addView(menu);
		}
	}
	/**
	 * Builds the forum panel on first use, then refills it with one row per forum entry. Each row
	 * shows title, description, last post and author, and opens that entry's topics in PostUi.
	 */
	private void drawForum()
	{
		if(binderForum==null)
		{
			binderForum=addContentView(R.layout.new_ring_binder);

			View titleBox=binderForum.findViewById(R.id.binderTitleBox);
			TextView title=(TextView)binderForum.findViewById(R.id.binderTitle);
			
			titleBox.setVisibility(View.VISIBLE);			
			title.setText("Forum");
		}
		
		final ViewGroup contentMenu=(ViewGroup)binderForum.findViewById(R.id.content_menu);
		contentMenu.removeAllViews();
		
		if(forums.size()<1)
		{
			Util.setEmptyInfo(contentMenu,"Data Forum Kosong.");
		}
		else
		{
			// The 50 dp avatar size in pixels, passed to the image loader as the target width and
			// height.
			int dim=(int) Util.convertDpToPixel(me,50);
			Button b=(Button)binderForum.findViewById(R.id.binderButton);
			b.setVisibility(View.VISIBLE);
			b.setText("Semuanya");
			
			b.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(data==null)
						return;
					Intent topic=new Intent(me,TopicUi.class);
					topic.putExtra("title", data.name);
					topic.putExtra("forumid", data.forumid);
					startActivity(topic);
				}		
			});
			
			for(int i=0;i<forums.size();i++)
			{
				// This local shadows the data field, so the row listener below uses the forum
				// entry, while the panel button above still uses the group record.
				final Forum_data data=forums.elementAt(i);

				View box=inflater.inflate(R.layout.new_fetch_data,null);
				final ImageView avatar=(ImageView)box.findViewById(R.id.avatar);
				TextView tvTitle=(TextView)box.findViewById(R.id.title);
				TextView tvDesc=(TextView)box.findViewById(R.id.desc);
				TextView tvWhen=(TextView)box.findViewById(R.id.when);
				
				avatar.setVisibility(View.VISIBLE);
				tvTitle.setText(data.title);
				tvDesc.setText(data.description);
				tvWhen.setText(data.lastpost+" by: "+data.username);
				
				if(data.avatar.length()>0)
				{
					new Util.getImageFromWeb(me,Util.urlImage("prf", data.avatar.length()>0?data.avatar:"default.jpg",80),dim,dim)
					{
						protected void onResult(Bitmap image)
						{
							// Exceptions while setting the downloaded bitmap are swallowed, so a
							// failed image leaves the row as it is.
							try
							{
								avatar.setImageBitmap(image);
								avatar.invalidate();
							}
							catch(Exception E){}
						}
					};
				}
				
				// A dashed separator goes before every row except the first, so n rows get n-1
				// separators.
				if(i>0)
				{
					ImageView line=new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					contentMenu.addView(line);
				}
				
				box.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent=new Intent(me,PostUi.class);
						intent.putExtra("topic", data.topics);
						intent.putExtra("title", data.title);
						// A start of -1 is passed to PostUi along with the topic and title.
						intent.putExtra("start", -1);
						startActivity(intent);
					}		
				});
				
				contentMenu.addView(box);
			}
		}
	}
	/**
	 * Builds the review panel on first use, then refills it. Unlike the other panels, its button
	 * is shown even with no reviews: fewer than 3 reviews labels it "Kirim Ulasan" and adds
	 * post=true to the GroupReviews intent, while 3 or more labels it "Semuanya" with no post
	 * extra. For example, 2 reviews opens GroupReviews with post set to true.
	 */
	private void drawReview()
	{
		if(binderReview==null)
		{
			binderReview=addContentView(R.layout.new_ring_binder);

			View titleBox=binderReview.findViewById(R.id.binderTitleBox);
			TextView title=(TextView)binderReview.findViewById(R.id.binderTitle);
			
			titleBox.setVisibility(View.VISIBLE);
			title.setText("Ulasan");
		}
		
		final ViewGroup contentMenu=(ViewGroup)binderReview.findViewById(R.id.content_menu);
		contentMenu.removeAllViews();
		
		int dim=(int) Util.convertDpToPixel(me,50);
		
		Button b=(Button)binderReview.findViewById(R.id.binderButton);
		b.setVisibility(View.VISIBLE);
		b.setText(reviews.size()<3?"Kirim Ulasan":"Semuanya");
		b.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(data==null)
					return;
				Intent intent=new Intent(me,GroupReviews.class);
				intent.putExtra("id",data.id);
				intent.putExtra("name",data.name);
				
				// Uses the same fewer-than-3 test as the label, counted when the button is
				// clicked.
				if(reviews.size()<3)
					intent.putExtra("post",true);
					
				startActivity(intent);
			}		
		});
		
		if(reviews.size()<1)
		{
			Util.setEmptyInfo(contentMenu,"Data Ulasan Kosong.");
		}
		else
		{
			for(int i=0;i<reviews.size();i++)
			{
				final GroupReviews.Data data=reviews.elementAt(i);

				View box=inflater.inflate(R.layout.new_fetch_data,null);
				final ImageView avatar=(ImageView)box.findViewById(R.id.avatar);
				TextView tvTitle=(TextView)box.findViewById(R.id.title);
				TextView tvDesc=(TextView)box.findViewById(R.id.desc);
				TextView tvWhen=(TextView)box.findViewById(R.id.when);
				
				avatar.setVisibility(View.VISIBLE);
				tvTitle.setText(data.username);
				tvDesc.setText(data.review);
				// A date above 0 is formatted with niceDate; otherwise "-" is shown.
				tvWhen.setText((data.date>0?Util.niceDate(data.date):"-")+" by: "+data.username);
				
				if(data.avatar.length()>0)
				{
					new Util.getImageFromWeb(me,Util.urlImage("prf", data.avatar.length()>0?data.avatar:"default.jpg",80),dim,dim)
					{
						protected void onResult(Bitmap image)
						{
							try
							{
								avatar.setImageBitmap(image);
								avatar.invalidate();
							}
							catch(Exception E){}
						}
					};
				}
				
				if(i>0)
				{
					ImageView line=new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					contentMenu.addView(line);
				}
				
				box.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent=new Intent(me,GroupReviews.class);
						// The qualified field is needed because the loop's local data holds the
						// review, not the group.
						intent.putExtra("id",GroupDetail.this.data.id);
						intent.putExtra("name",GroupDetail.this.data.name);
						startActivity(intent);
					}		
				});
				
				contentMenu.addView(box);
			}
		}
	}
	/**
	 * Builds the album panel on first use, then refills it with one menu item per album entry.
	 * Each thumbnail comes from the image-resize endpoint at width 100, and tapping it opens
	 * ShowImage with the entry's id and path.
	 */
	private void drawAlbum()
	{
		if(binderAlbum==null)
		{
			binderAlbum=addContentView(R.layout.new_ring_binder);
			
			View titleBox=binderAlbum.findViewById(R.id.binderTitleBox);
			TextView title=(TextView)binderAlbum.findViewById(R.id.binderTitle);
			
			titleBox.setVisibility(View.VISIBLE);
			title.setText("Album");
		}

		final ViewGroup contentMenu=(ViewGroup)binderAlbum.findViewById(R.id.content_menu);

		contentMenu.removeAllViews();
		
		if(albums.size()<1)
		{
			Util.setEmptyInfo(contentMenu,"Data Album Kosong.");
		}
		else
		{
			Button b=(Button)binderAlbum.findViewById(R.id.binderButton);
			b.setVisibility(View.VISIBLE);
			b.setText("Semuanya");

			b.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(data==null)
						return;
					Intent intent=new Intent(me,GroupPictures.class);
					intent.putExtra("id",data.id);
					intent.putExtra("name",data.name);
					me.startActivity(intent);
				}		
			});
			
			MenuGroups menu=new MenuGroups(me,contentMenu);
			
			for(int i=0;i<albums.size();i++)
			{
				final AlbumDetail_data item=albums.elementAt(i);

				// Another local Bundle named data that shadows the field inside the loop.
				Bundle data=new Bundle();
				data.putInt("img_id", item.id);
				data.putString("image", item.path);

				menu.addItem(
					"http://www.momportal.example/lib/imageresize.php?width=100&picture="+item.path
				,	item.title
				,	getListener(ShowImage.class, data)
				)
				;
			}
				
			contentMenu.addView(menu);
		}
	}
}
