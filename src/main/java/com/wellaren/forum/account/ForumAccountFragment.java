/*
 * Shows a forum module's account screen as two cardslib cards: one lists account actions that
 * depend on sign-in state, the other links to forum people and statistics. onActivityCreated looks
 * up the ForumModule for the module id argument, hides both cards and starts LoadAccountTask. That
 * task fetches any missing config and user off the main thread, then rebuilds both cards, swaps
 * them in and asks MainActivity to rebuild the options menu. Row clicks dispatch on an action
 * string and start activities carrying the module id. The shared account object is changed by the
 * background load and by sign-out, and read each time the cards are built.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.helper.ColorHelper;
import com.wellaren.manager.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.daily.win.bettingtips.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener, so query submit and close are handled by the
 * methods below.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	
	/**
	 * Cast from the activity's application context in onCreate; every card, row and task goes
	 * through it for the theme, forum manager, credential store and starting activities.
	 */
	protected ApplicationContext appContext; 
	/**
	 * Read from "ARG_MODULE_ID" in onActivityCreated and put on every intent this screen starts.
	 */
	protected long moduleId;
	/**
	 * Kept so onQueryTextSubmit can collapse the search view after launching a search.
	 */
	protected MenuItem searchItem = null;	
	
	/**
	 * Looked up once per onActivityCreated; its config and user fields are filled by
	 * LoadAccountTask, and user is set to null on sign-out.
	 */
	private ForumModule account;	
	/**
	 * Held so the refresh action can skip starting a second load while one is still running.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Both card views stay GONE until the first load result builds their cards.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	
	private SearchView searchView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and neither refresh nor search
		// appears.
		setHasOptionsMenu(true);		
		// Must be set here because onCreateView reads the theme from it before anything else runs.
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,			
			Bundle savedInstanceState) {
		// Any PrimaryBgColor other than "DARK" gives the light layout.
		if (this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);
		else 
			return inflater.inflate(R.layout.forum_account_light, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getArguments() must be non-null; if the key is absent, Bundle.getLong returns 0.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.account = appContext.forumManager.getForum(this.moduleId);
		
		// Looked up through the activity rather than the fragment's view, so these ids must be
		// unique in the activity's whole layout.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		
		// Loading starts as soon as the views exist; the cards only become visible in the task's
		// onResult.
		loadTask = new LoadAccountTask();
		loadTask.execute();		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Failures while building the menu, including a bad theme colour, are logged instead of
		// crashing the menu.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			
			// Search shows only when the forum allows guest search or a user is signed in, and
			// only when hosted by MainActivity. Before the first load finishes, the user may not
			// be known yet.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				
				searchView = (SearchView)searchItem.getActionView();

				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					
					// If no SearchManager is available, the view still works through the query
					// listener set below, just without searchable info.
					SearchManager searchManager = (SearchManager)appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
		    	} catch (Exception ex) {
		    		ErrorLogger.log(ex);
		    	}

				// A white contrast colour for the action bar background gives white icons;
				// anything else gives black. The icons are set only in this branch, so when search
				// is hidden the refresh item keeps the icon from the menu resource.
				if (ColorHelper.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			        searchItem.setIcon(R.drawable.ic_search_white_24dp);
				}
				else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			        searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
			else {
				searchItem.setVisible(false);			
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh: {
			//refresh
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}	
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload of the config and user.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}
	
	@Override
	public boolean onQueryTextChange(String value) {
		// Returning false leaves text changes to SearchView's default handling; nothing is
		// filtered live.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String value) {
		// The search runs in its own activity, which gets the module id and the raw query text.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);	    	
    	intent.putExtra("ARG_MODULE_ID", moduleId);
    	intent.putExtra("ARG_SEARCH_QUERY", value);	    	
    	appContext.startActivity(intent);

		// Collapsing returns the search to its icon, and returning true tells SearchView the
		// submit was handled so it does not run its own default action.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onClose() {
		// Returning false lets SearchView do its default close behaviour.
		return false;
	}	
	
	/**
	 * A row of the forum card. Its click listener is installed in the constructor and matches on
	 * action, so action must be set before any click. Only STATISTICS and PEOPLE start anything;
	 * any other action string is ignored.
	 */
	public final  class ForumInfoItem extends CardWithList.DefaultListObject {
		public int iconRes;
		public String action;		

		public String label;
		public String value;
		
		
		public ForumInfoItem(Card parent) {
			super(parent);
			setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(ListObject listObject) {
					ForumInfoItem forumInfoItem = (ForumInfoItem) listObject;
					if (forumInfoItem.action.equals("STATISTICS")) {
						Intent intent = new Intent(appContext, ForumStatisticsActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	appContext.startActivity(intent);
					} else if (forumInfoItem.action.equals("PEOPLE")) {
						Intent intent = new Intent(appContext, ForumPeopleActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	appContext.startActivity(intent);							
					}
				}
			});
		}
		

	}	
	
	/**
	 * Header of the forum card. ForumInfoCard sets only the title, so iconUrl stays empty there
	 * and the icon view is hidden.
	 */
	public final  class ForumInfoHeader extends CardHeader {	
		public String iconUrl;
		
		public ForumInfoHeader(Context context) {
			super(context, R.layout.forum_account_cardwithlist_header_main);
		}		
		
		@Override
		public void setupInnerViewElements(View view) {
			if (view == null) return;
			
			SimpleDraweeView headerIconImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
			if (headerIconImageView != null) {
				final Uri immutableImageUri;
				// An empty or null URL hides the icon view instead of leaving an empty
				// placeholder.
				if (TextUtils.isEmpty(iconUrl)) {	
					headerIconImageView.setVisibility(View.GONE);						
				} else {
					try {
						immutableImageUri = Uri.parse(iconUrl);
						ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(immutableImageUri);
						
						PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
								.setImageRequest(imageRequestBuilder.build());
						// Tap-to-retry is turned off, and passing the current controller as the
						// old one lets Fresco reuse it rather than allocate a fresh one on every
						// bind.
						controllerBuilder.setTapToRetryEnabled(false);
						headerIconImageView.setController(controllerBuilder
								.setOldController(headerIconImageView.getController()).build());
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}					
				}							
			}
			
			TextView title = (TextView) view.findViewById(R.id.card_header_title);
			if (title != null) {
				title.setText(this.mTitle);
				// The title colour follows the same DARK/light rule as the layouts.
				if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {																
					title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));	
				} else {
					title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				}
			}		
			
		}
	}	
	
	/**
	 * Built anew on every load result, so its rows always reflect the account state at that
	 * moment.
	 */
	public final class ForumInfoCard extends CardWithList {
		private List<ListObject> items;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumInfoHeader header = new ForumInfoHeader(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected void initCard() {
			// With no empty view, a card whose list is empty shows nothing in the list area.
			setUseEmptyView(false);
		}
		

		@Override
		protected List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();
			
			// The People row needs a loaded config, an unrestricted account, and either guest
			// people set to "1" or a signed-in user. For example, a null config gives a list with
			// only Statistics, while an unrestricted guest with guestPeopleEnabled "1" gets People
			// then Statistics.
			if (account.config != null && !account.isRestricted() && ((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1")) || account.isSignedIn()))  {
				//People
				ForumInfoItem item1 = new ForumInfoItem(this);
				item1.label = getString(R.string.people);
				item1.action = "PEOPLE";
				item1.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item1);				
			}
			
			// Statistics is added in every case, so this card always has at least one row.
			ForumInfoItem item2 = new ForumInfoItem(this);
			item2.label = getString(R.string.statistics);
			item2.action = "STATISTICS";
			item2.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(item2);
			return items;
		}
		
		@Override
		public int getChildLayoutResourceId() {
			// Rows use the same DARK/light split as the fragment layout.
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else 
				return R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public View setupChildView(ListObject listObject, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			
			ForumInfoItem item = (ForumInfoItem) listObject;			
			label.setText(item.label);
			// No row built here sets value, so setText(null) leaves the value column empty.
			value.setText(item.value);
			 
			icon.setImageResource(item.iconRes);
			// Every row icon gets the same fixed semi-opaque tint, regardless of the drawable's
			// own colours.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}
	}
	
	/**
	 * The account card, rebuilt on each load. Its header and rows are chosen from the sign-in
	 * state and config at build time.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountHeader header = new AccountHeader(getContext());
			// A signed-in user with a non-empty name gets the name and avatar in the header.
			// Otherwise the header shows the generic account title, and avatarUrl stays null, so
			// the themed default avatar is used.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.setTitle(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			}
			else 
				header.setTitle(getString(R.string.account));
			return header;
		}

		@Override
		protected void initCard() {
			setUseEmptyView(false);
		}
		

		@Override
		protected List<ListObject> initChildren() {
			// Rows are added in a fixed order. A guest whose config has signUpEnabled "1" sees
			// Sign in and Sign up. A signed-in user with messages and conversations enabled sees
			// Messages, Conversations, Profile and Sign out.
			items = new ArrayList<ListObject>();
			
			//Sign in
			if (!account.isSignedIn()) {
				AccountItem item1 = new AccountItem(this);
				item1.label = getString(R.string.sign_in);
				item1.action = "SIGNIN";
				item1.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item1);
			}			

			//Sign up
			if (!account.isSignedIn() && (account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1"))) {
				AccountItem item2 = new AccountItem(this);
				item2.label = getString(R.string.sign_up);
				item2.action = "SIGNUP";
				item2.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item2);
			}
			
			//Message
			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountItem item3 = new AccountItem(this);
				item3.label = getString(R.string.messages);
				item3.action = "MESSAGE";
				item3.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item3);
			}					

			//Conversation
			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountItem item4 = new AccountItem(this);
				item4.label = getString(R.string.conversations);
				item4.action = "CONVERSATION";
				item4.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item4);
			}	
			
			//Profile
			if (account.isSignedIn()) {
				AccountItem item5 = new AccountItem(this);
				item5.label = getString(R.string.profile);
				item5.action = "PROFILE";
				item5.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item5);
			}	

			//Sign out
			if (account.isSignedIn()) {
				AccountItem item6 = new AccountItem(this);
				item6.label = getString(R.string.sign_out);
				item6.action = "SIGNOUT";
				item6.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item6);
			}	
			
			return items;
		}
		
		@Override
		public int getChildLayoutResourceId() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else 
				return R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public View setupChildView(ListObject listObject, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			
			AccountItem item = (AccountItem) listObject;			
			label.setText(item.label);
			value.setText(item.value);
			 
			icon.setImageResource(item.iconRes);
			// The same fixed tint is applied here as on the forum card rows.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}
	}

	/**
	 * A row of the account card. The click listener dispatches on the action string; every branch
	 * passes the module id, and an unmatched action does nothing.
	 */
	public final  class AccountItem extends CardWithList.DefaultListObject {
		public int iconRes;
		public String action;
		public String label;
		public String value;
		
		
		public AccountItem(Card parent) {
			super(parent);
			setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(ListObject listObject) {
					AccountItem accountItem = (AccountItem) listObject;
					if (accountItem.action.equals("MESSAGE")) {
						Intent intent = new Intent(appContext, ForumMessageActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	appContext.startActivity(intent);
					} else if (accountItem.action.equals("CONVERSATION")) {
						Intent intent = new Intent(appContext, ForumConversationActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	appContext.startActivity(intent);
					} else if (accountItem.action.equals("SETTINGS")) {
						Intent intent = new Intent(appContext, ForumSettingsActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	appContext.startActivity(intent);
					} else if (accountItem.action.equals("PEOPLE")) {
						Intent intent = new Intent(appContext, ForumPeopleActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	appContext.startActivity(intent);							
					} else if (accountItem.action.equals("PROFILE")) {
						// This guards against account.user, which sign-out sets to null, so a
						// Profile row still on screen after sign-out does nothing when tapped.
						if (account.isSignedIn()) {					
							Intent intent = new Intent(appContext, ForumProfileActivity.class);	    	
					    	intent.putExtra("ARG_MODULE_ID", moduleId);
					    	intent.putExtra("ARG_USER_NAME", account.user.userName);
					    	intent.putExtra("ARG_USER_ID", account.user.userId);
					    	appContext.startActivity(intent);							
						}
					} else if (accountItem.action.equals("SIGNIN")) {						 							
						Intent intent = new Intent(appContext, ForumSignInActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	// Sign in and sign up are started from the host activity with request
				    	// codes 3 and 7, so their results go to the activity's onActivityResult.
				    	getActivity().startActivityForResult(intent, 3);
					} else if (accountItem.action.equals("SIGNUP")) {
						Intent intent = new Intent(appContext, ForumSignUpActivity.class);	    	
				    	intent.putExtra("ARG_MODULE_ID", moduleId);
				    	getActivity().startActivityForResult(intent, 7);
					} else if (accountItem.action.equals("SIGNOUT")) {
						// Sign-out only happens after the user confirms; choosing "no" just
						// dismisses the dialog.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// The user is cleared in memory and the stored username and
									// password are wiped before the server sign-out runs in the
									// background. The menu is rebuilt so search is hidden again
									// when guest search is off.
									account.user = null;
									appContext.credentialStore.setUserName(account, null);
									appContext.credentialStore.setPassword(account, null);
									new ClearSessionTask().execute();
									
									((MainActivity)getActivity()).refreshMenu();
								}
							})
							.setNegativeButton(getString(R.string.no), null);
						alertDialogBuilder.show();						 										
					}
				}
			});
		}
		

	}	
	
	
	/**
	 * Header of the account card. It shows the user's avatar when avatarUrl is set, otherwise a
	 * default avatar drawable chosen by theme. Any failure while loading the image is logged, and
	 * the title is still set.
	 */
	public final  class AccountHeader extends CardHeader {
		public String avatarUrl;
		
		public AccountHeader(Context context) {
			super(context, R.layout.forum_account_cardwithlist_header_main);
		}		
		
		
		@Override
		public void setupInnerViewElements(View view) {
			if (view == null) return;
			
			SimpleDraweeView headerIconImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
			if (headerIconImageView != null) {
				try {
					Uri immutableImageUri;
					if (TextUtils.isEmpty(avatarUrl)) {	
						// no avatar: use the default one for the theme
						if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
							immutableImageUri = UriUtil.getUriForResourceId(R.drawable.default_avatar_dark);
						else
							immutableImageUri = UriUtil.getUriForResourceId(R.drawable.default_avatar_light);	
						
						ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(immutableImageUri);
						PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
								.setImageRequest(imageRequestBuilder.build());
						controllerBuilder.setTapToRetryEnabled(false);
						headerIconImageView.setController(controllerBuilder
								.setOldController(headerIconImageView.getController()).build());
					} else {
						immutableImageUri = Uri.parse(avatarUrl);
						ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(immutableImageUri);
						
						PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
								.setImageRequest(imageRequestBuilder.build());
						controllerBuilder.setTapToRetryEnabled(false);
						headerIconImageView.setController(controllerBuilder
								.setOldController(headerIconImageView.getController()).build());
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}							
			}						
						
			//Title
			TextView title = (TextView) view.findViewById(R.id.card_header_title);
			if (title != null) {
				// mTitle is the user name or the generic account title chosen in
				// AccountCard.initCardHeader.
				title.setText(this.mTitle);
				if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
					title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));	
				} else {
					title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				}					
			}						
		}
	}	
	
	
	/**
	 * Loads the missing forum state off the main thread, then builds and shows both cards on the
	 * result.
	 */
	private final  class LoadAccountTask extends BackgroundTask {

		@Override
		protected void onStart() {
			try {
				//Show progress circle
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
				
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object runInBackground() {
			// The result is not examined by onResult; the cards are built from whatever state the
			// account holds afterwards.
			return loadAccount();
		}

		@Override
		protected void onResult(Object result) {
			// The result can arrive after the fragment is detached; in that case nothing is
			// touched, because getActivity and getString would no longer work.
			if (!isAdded()) return;	
			
			AccountCard accountCard = new AccountCard(appContext);
			accountCard.init();
			// The first load attaches the card; later loads from refresh or onActivityResult swap
			// the old card out.
			if (ForumAccountFragment.this.accountCard.getCard() == null) {
				ForumAccountFragment.this.accountCard.setCard(accountCard);
			}
			else {
				ForumAccountFragment.this.accountCard.replaceCard(accountCard);
			}
			ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
			
			ForumInfoCard forumInfoCard = new ForumInfoCard(appContext);
			forumInfoCard.init();
			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumInfoCard);
			}
			else {
				ForumAccountFragment.this.forumCard.replaceCard(forumInfoCard);
			}
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);				
			// Search shows by the config and user just loaded, so the menu is built again.
			((MainActivity)getActivity()).refreshMenu();

			try {
				//Hide progress circle
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					FadeOutListener fadeout = new FadeOutListener(progress);
					fadeOutAnimation.setAnimationListener(fadeout);
					progress.startAnimation(fadeOutAnimation);				
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}			
			
		}
		
		/**
		 * Fetches only the pieces that are missing: the config first, then the user. An exception
		 * at any step is logged and gives false, leaving whatever was loaded before it in place.
		 */
		private Boolean loadAccount() {
			try {			
				// load the forum configuration if it is missing
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				if (account.user == null) {						
					// restore the saved credentials before loading the user
					if (!appContext.forumManager.hasCredentials()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.setCredentials(username, password);
					}
					appContext.forumManager.loadUser(moduleId);
				}					
				
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}
		@Override
		protected void onCancelled() {
		}
	}
	
	
	/**
	 * Performs the server sign-out, then clears the manager's in-memory username and password, so
	 * the next load falls back to the credential store, which sign-out has already emptied.
	 */
	private final  class ClearSessionTask extends BackgroundTask {
		private boolean sessionCleared;
		
		@Override
		protected void onStart() {
		}

		@Override
		protected Object runInBackground() {
			// The outcome is stored on the task but not read by onResult.
			sessionCleared = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.userName = null;
			appContext.forumManager.password = null;
			return null;
		}

		@Override
		protected void onResult(Object result) {
			try {
				// Only checks that the fragment is still attached; no view is updated after
				// sign-out.
				if (!isAdded()) return;	
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Hides the progress bar once its fade-out ends; without setting GONE, the bar would show
	 * again at full opacity after the animation finished.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar){
			this.progressBar = progressBar;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
	} 

}
