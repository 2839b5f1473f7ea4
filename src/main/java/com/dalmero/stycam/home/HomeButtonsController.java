/*
 * Builds and drives MainActivity's six-slot home-page button grid. The constructor finds the slot
 * layouts and buttons, sets up a default five-button layout and starts a background check for new
 * shop resources. setConfigItems rebuilds the layout from server-supplied HomeItem entries,
 * decides which role goes in which slot, and hides unused slots. It then rebinds labels, icons and
 * release listeners and loads remote icons. Each listener sends a numeric code to
 * handleButtonClick, which opens the matching activity or URL and records statistics, while the
 * shop "NEW" tag state is shared by preloadShopNewResource, openShop and refreshShopNewTag.
 */
package com.dalmero.stycam.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.stat.ActivityStat;
import com.melnetor.stat.ChannelTracker;
import com.melnetor.stat.ClickStat;
import com.melnetor.stat.EventLogger;
import com.melnetor.analytics.EventLogger2;
import com.melnetor.stat.EventStat;
import com.melnetor.stat.EventTracker;
import com.melnetor.event.EventActivity;
import com.melnetor.event.channeltwo.ChannelListActivity;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.shop.ShopActivity;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.GalleryCollageActivity;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.home.widget.HomeBtnItem;
import com.dalmero.stycam.makeup.MKCameraActivity;
import com.cydelor.fresbo.thumb.ThumbLoader;
import com.cydelor.service.channel.ChannelUnreadManager;
import com.cydelor.service.home.HomeItem;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.shop.extension.model.ShopResourceModel;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * main page button
 */
public class HomeButtonsController {
	private MainActivity mainActivity = null;
	private View pageView = null;
	/**
	 * Last non-empty list given to setConfigItems; loadButtonImages iterates it, which is only
	 * safe because setConfigItems assigns it before calling that method.
	 */
	private List<HomeItem>	configItems = null;				// home page buttons config
	
	/**
	 * Index i holds the view found for itemLayoutIds[i]; setConfigItems treats indices 3 to 5 as
	 * the second row when deciding whether to hide it.
	 */
	private RelativeLayout itemLayouts[] = new RelativeLayout[6];  // home page button layouts
	
	/**
	 * Filled in slot order by findViews; the role fields below point at entries of this array, so
	 * one HomeBtnItem can serve a different role after each layout pass.
	 */
	private HomeBtnItem itemButtons[] = new HomeBtnItem[6];	// home page buttons
	/**
	 * Each role field is null when that role got no slot in the current layout, and
	 * bindButtonListeners only binds non-null roles.
	 */
	public HomeBtnItem editButton;
	public HomeBtnItem makeupButton;
	public HomeBtnItem collageButton;
	public HomeBtnItem challengeButton;
	public HomeBtnItem shopButton;
	public HomeBtnItem recommendButton;
	public HomeBtnItem channelButton = null;
	
	private String recommendUrl;
	
	/**
	 * Parallel to itemButtonIds and indexed by the same slot number; findViews loops over
	 * itemButtonIds.length, so both arrays must keep six entries to match the two view arrays.
	 */
	private int itemLayoutIds[] = {R.id.item_one_line_one_rl, R.id.item_one_line_two_rl, R.id.item_one_line_three_rl,
								   R.id.item_two_line_one_rl, R.id.item_two_line_two_rl, R.id.item_two_line_three_rl};
	private int itemButtonIds[] = {R.id.item_one_line_one, R.id.item_one_line_two, R.id.item_one_line_three,
									R.id.item_two_line_one, R.id.item_two_line_two, R.id.item_two_line_three};
	
	/**
	 * Set from item "997" when its url is non-empty, otherwise reset to null; openChannel passes
	 * it on only when non-empty.
	 */
	private String channelUrl = null;
	/**
	 * Starts as the string resource read in the constructor and is replaced only by a non-empty
	 * config title, so an earlier custom title survives later configs without one.
	 */
	private String channelTitle =  "";			
	/**
	 * Limits the unread-badge check to the first time a channel button is bound, although
	 * bindButtonListeners runs again on every layout pass.
	 */
	private boolean firstChannelCheck = true;
	/**
	 * Number of slots made invisible in the last setConfigItems pass; reset by clearButtons, and a
	 * value of 3 collapses the second row.
	 */
	private int hiddenItemCount = 0;
	
	/** whether need show "NEW" in Shop button*/
	private boolean showShopNewTag = false;
	
	/**
	 * Must run after MainActivity has set its content view, because findViews looks up every slot
	 * through findViewById and later code dereferences those views.
	 */
	public HomeButtonsController(MainActivity mainAct) {
		mainActivity = mainAct;
		// getText returns a CharSequence; the cast assumes the resource holds plain text without
		// styling spans.
		channelTitle = (String) mainActivity.getResources().getText(R.string.mainact_str_channel);
		
		findViews();
	}

	private void findViews() {
		// init layout
		pageView = mainActivity.findViewById(R.id.view_page);
		for(int i=0; i<itemButtonIds.length; i++) {
			itemLayouts[i] = (RelativeLayout)mainActivity.findViewById(itemLayoutIds[i]);
			itemButtons[i] = (HomeBtnItem)mainActivity.findViewById(itemButtonIds[i]);
		}
		
		// Gives the screen a usable default layout before any server config arrives.
		initButtons();
		
		preloadShopNewResource();
	}
	
	/**
	 * Default layout used until a config arrives: slots 0 to 4 hold edit, makeup, collage,
	 * challenge and shop. Each button's position is 1-based because ++position runs after the
	 * array index is read, so edit in slot 0 gets position 1.
	 */
	private void initButtons() {
		clearButtons();
		
		int position = 0;
		// edit button
		editButton = itemButtons[position];
		editButton .position = ++position;
		// makeup button
		makeupButton = itemButtons[position];
		makeupButton .position = ++position;
		// collage button
		collageButton = itemButtons[position];
		collageButton .position = ++position;
		// challenge buttom
		challengeButton = itemButtons[position];
		challengeButton .position = ++position;
		//shop button
		shopButton = itemButtons[position];
		shopButton.position = ++position;
		
		// Only the sixth slot is hidden here; hiddenItemCount stays 0 and the second-row container
		// is left visible.
		itemLayouts[5].setVisibility(View.INVISIBLE);
		
		bindButtonListeners();
	}
	
	/**
	 * Drops every role reference so a role missing from the new config is not bound again; the
	 * views' visibility and previously set listeners are not touched here.
	 */
	private void clearButtons() {
		editButton = null;
		makeupButton = null;
		collageButton = null;
		challengeButton = null;
		shopButton = null;
		recommendButton = null;
		channelButton = null;
		
		hiddenItemCount = 0;
	}
	
	public void setConfigItems(List<HomeItem> items) {
		// A null or empty list keeps both the current layout and the previous configItems.
		if(items == null || items.size()==0) {// keep current items
			return;
		}
		
		this.configItems = items;
		
		clearButtons();
		// judge which button to show
		int itemChannel = 0;
		boolean itemChallenge = false;
		int itemRecomm = 0;
		boolean itemMakeup = false;
		for(int i=0; i<this.configItems.size(); i++)
		{
			HomeItem item = this.configItems.get(i);
			// Only these four ids affect which roles appear; ids "7", "6" and "996" are read later
			// just for icons. If an id repeats, the later entry overwrites the earlier one's flags
			// and URLs.
			switch (item.id) {
			case "997":
				// Channel counts as enabled only with a non-empty url, and channelUrl is cleared
				// first so a config without a url leaves no stale link.
				itemChannel = (!TextUtils.isEmpty(item.url) ? 1 : 0);
				channelUrl = null;
				if(itemChannel!=0) {
					if(item.title != null && !item.title.isEmpty()) {
						channelTitle = item.title;
					}
					channelUrl = item.url;
				}
				break;
			case "90":
				itemMakeup = "1".equals(item.status);
				// The makeup flag is also stored on appState so code outside this controller sees
				// the same switch.
				mainActivity.appState.setMakeupEnabled(itemMakeup);
				break;
			case "995":
				// Recommend follows the same non-empty-url rule as channel, and a show event is
				// logged as soon as a usable url is seen.
				itemRecomm = (!TextUtils.isEmpty(item.url) ? 1 : 0);
				recommendUrl = null;
				if(itemRecomm!=0)
				{
					recommendUrl = item.url;
					ClickStat.onEvent(mainActivity.getApplicationContext(), "home_recommend_button_show", "recommendName", recommendUrl);
				}
				break;
			case "999":
				itemChallenge = "1".equals(item.status);
				mainActivity.appState.setChallengeEnabled(itemChallenge);
				break;
			default:
				break;
			}
		}
		
		// Slot order is edit, optional makeup, collage, optional challenge, shop, then either
		// recommend or channel. Example: makeup off, challenge on, recommend on gives edit 0,
		// collage 1, challenge 2, shop 3, recommend 4, so position ends at 5 and one slot is
		// hidden. With every option off, position is 3 and slots 3 to 5 are hidden.
		int position = 0;
		// edit button
		editButton = itemButtons[position];
		editButton .position = ++position;
		// makeup button
		if(itemMakeup) {
			makeupButton = itemButtons[position];
			makeupButton .position = ++position;
			// collage button
			collageButton = itemButtons[position];
			collageButton .position = ++position;
		}
		else {
			// collage button
			collageButton = itemButtons[position];
			collageButton .position = ++position;
		}
		// challenge buttom
		if(itemChallenge) {
			challengeButton = itemButtons[position];
			challengeButton .position = ++position;
			//shop button
			shopButton = itemButtons[position];
			shopButton.position = ++position;
		}
		else {
			shopButton = itemButtons[position];
			shopButton.position = ++position;
		}
		// recommend or channel button
		if(itemChannel!=0 || itemRecomm!=0) {
			if(itemRecomm!=0) {
				recommendButton = itemButtons[position];
				recommendButton.position = ++position;
			}
			else {
				channelButton = itemButtons[position];
				channelButton.position = ++position;
			}
			for(int i=0; i<position; i++) {
				itemLayouts[i].setVisibility(View.VISIBLE);
			}
			for(int i=position; i<itemLayouts.length; i++) {
				itemLayouts[i].setVisibility(View.INVISIBLE);
				hiddenItemCount++;
			}
		} else {
			for(int i=0; i<position; i++) {
				itemLayouts[i].setVisibility(View.VISIBLE);
			}
			for(int i=position; i<itemLayouts.length; i++) {
				itemLayouts[i].setVisibility(View.INVISIBLE);
				hiddenItemCount++;
			}
		}
		// hide second line when need
		if(hiddenItemCount == 3) { 
			pageView.findViewById(R.id.line_two_ll).setVisibility(View.GONE);
		} else {
			pageView.findViewById(R.id.line_two_ll).setVisibility(View.VISIBLE);
		}
		
		// Order matters: binding sets the default drawables first, and loadButtonImages may then
		// replace them with downloaded icons.
		bindButtonListeners();
		loadButtonImages();
	}
	
	/**
	 * Re-applies only the edit button's NEW badge from the region setting, without rebuilding the
	 * layout.
	 */
	public void refreshEditNewTag(){
		if(editButton != null) {
			if(RegionUtil.getInstance(mainActivity).isEditNewTagEnabled()) {
				editButton.setNewImage(R.drawable.tag_new);
			} else {
				editButton.getmNewImage().setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * For every role that holds a slot, sets its default icon, label and badge, and attaches a
	 * listener whose code matches one case in handleButtonClick.
	 */
	private void bindButtonListeners() {
		if(editButton != null)
		{
			editButton.setImage(R.drawable.ic_mainact_gallery_normal);
			editButton.setText(R.string.mainact_str_edit);
			if(RegionUtil.getInstance(mainActivity).isEditNewTagEnabled()) {
				editButton.setNewImage(R.drawable.tag_new);
			} else {
				editButton.getmNewImage().setVisibility(View.GONE);
			}
			
			editButton.setClickListeren(new HomeBtnItem.OnReleaseListener() {
				@Override
				public void onRelease() {
					handleButtonClick(41);
					}
			});
		}
		if(makeupButton != null)
		{
			makeupButton.setImage(R.drawable.main_btn_makeup);
			makeupButton.setText(R.string.makeup_name);
			makeupButton.setClickListeren(new HomeBtnItem.OnReleaseListener() {
				@Override
				public void onRelease() {
					handleButtonClick(4212);
					}
			});
		}
		if(collageButton != null)
		{
			collageButton.setImage(R.drawable.ic_mainact_collage_normal);
			collageButton.setText(R.string.home_btn_collage);
			collageButton.getmNewImage().setVisibility(View.GONE);
			collageButton.setClickListeren(new HomeBtnItem.OnReleaseListener() {
				@Override
				public void onRelease() {
					handleButtonClick(61);
					}
			});
		}
		if(challengeButton != null)
		{
			challengeButton.setImage(R.drawable.ic_mainact_challenge_normal);
			challengeButton.setText(R.string.mainact_str_challenge);
			challengeButton.getmNewImage().setVisibility(View.GONE);
			// Logged on every layout pass that includes the challenge button, not only the first.
			ChannelTracker.onEvent(mainActivity.getApplicationContext(), "home_challenge_button_show");
			challengeButton.setClickListeren(new HomeBtnItem.OnReleaseListener() {
				@Override
				public void onRelease() {
					if(challengeButton.getmNewImage().getVisibility() ==  View.VISIBLE) {
						challengeButton.getmNewImage().setVisibility(View.GONE);
					}
					// The first click while key_challenge_user is set reports "new" and clears the
					// flag, so every later click reports "old".
					if(mainActivity.appState.isFlagSet("key_challenge_user")){
						ChannelTracker.onEvent(mainActivity.getApplicationContext(), "home_challenge_button_click", "new_old_user", "new");
						mainActivity.appState.storeBoolean("key_challenge_user", false); 
					}else{
						ChannelTracker.onEvent(mainActivity.getApplicationContext(), "home_challenge_button_click", "new_old_user", "old");
					}
					
					handleButtonClick(4244);
					}
			});
		}
		if(shopButton != null)
		{
			shopButton.setImage(R.drawable.ic_mainact_shop_normal);
			shopButton.setText(R.string.mainact_str_shop);
			if(showShopNewTag){
				shopButton.setNewImage(R.drawable.tag_new);
			} else {
				shopButton.getmNewImage().setVisibility(View.GONE);
			}
			
			shopButton.setClickListeren(new HomeBtnItem.OnReleaseListener() {
				@Override
				public void onRelease() {
					handleButtonClick(71);
					}
			});
		}
		if(channelButton != null)
		{
			channelButton.setImage(R.drawable.ic_mainact_channel_normal);
			channelButton.setText(R.string.mainact_str_channel);
			channelButton.setClickListeren(new HomeBtnItem.OnReleaseListener() {
				@Override
				public void onRelease() {
					// Same new/old reporting scheme as the challenge button, using its own
					// key_channel_user flag.
					if(mainActivity.appState.isFlagSet("key_channel_user")){
						ChannelTracker.onEvent(mainActivity.getApplicationContext(), "home_channel_button", "new_old_user", "new");
						mainActivity.appState.storeBoolean("key_channel_user", false);
					}else{
						ChannelTracker.onEvent(mainActivity.getApplicationContext(), "home_channel_button", "new_old_user", "old");
					}
					
					handleButtonClick(4228);
					}
			});
			ChannelTracker.onEvent(mainActivity.getApplicationContext(), "home_channel_button_show");
			// If ChannelUnreadManager already holds unread info, the badge is shown at once;
			// otherwise an asynchronous count query runs. Either way this happens only once per
			// controller.
			if(firstChannelCheck) {
				if(TextUtils.isEmpty(ChannelUnreadManager.getInstance().getUnreadInfo())) {
					checkChannelUnread();
				} else {
					channelButton.setNewImage(R.drawable.channel_unread_news_more);
				}
				firstChannelCheck = false;
			}
		}
		if(recommendButton != null)
		{
			recommendButton.setImage(R.drawable.ic_mainact_recommend_normal);
			recommendButton.setText(R.string.mainact_str_recommend);
			recommendButton.setClickListeren(new HomeBtnItem.OnReleaseListener() {
				@Override
				public void onRelease() {
					handleButtonClick(81);
					}
			});
		}		
	}
	
	/**
	 * Codes 41, 4212, 61 and 71 are also the request codes their open methods pass to
	 * startActivityForResult. Unknown codes do nothing, and the method is public so other code can
	 * trigger the same actions.
	 */
	public void handleButtonClick(int id){
		switch(id)	{
		case 41:
			openEdit();
			break;
		case 4212:
			openMakeup();
			break;
		case 4228:
			openChannel();
			break;
		case 81:
			openRecommendUrl();
			break;
		case 61:
			openCollage();
			break;
		case 4244:
			// The activity is launched by class-name string with FLAG_ACTIVITY_NEW_TASK; a missing
			// activity is caught and only printed. The event below is logged even when the
			// activity is finishing or the launch fails.
			if (!mainActivity.isFinishing()) {
				Intent intent = new Intent();
				intent.setClassName(mainActivity, "com.melnetor.beautycontest.HomePageActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				try {
					mainActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}	
			// event
			EventLogger2.onEvent(mainActivity.getApplicationContext(), "home_bk_activity_show");
			break;
		case 71:
			openShop();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Launches only when a network is available; otherwise a toast is shown and nothing is logged.
	 */
	private void openChannel() {	
		if(NetworkUtil.isNetworkAvailable(mainActivity.getApplicationContext())) {
			Intent intent = new Intent();
			intent.setClass(mainActivity, ChannelListActivity.class);
			if(channelUrl != null && !channelUrl.isEmpty()) {
				intent.putExtra("channel_list_url", channelUrl);
			}
			intent.putExtra("channel_list_title", channelTitle);
			mainActivity.startActivity(intent);
			// Opening the list clears both the visible badge and the manager's stored unread
			// state, so the badge does not come back from cached info.
			if(channelButton.getmNewImage().getVisibility() ==  View.VISIBLE) {
				channelButton.getmNewImage().setVisibility(View.GONE);
				ChannelUnreadManager.getInstance().clearUnread();
			}
			// stat
			EventLogger.logEvent(mainActivity.getApplicationContext(), "home_channel_button");
		} else {
			ToastUtil.show(mainActivity.getApplicationContext(), R.string.event_network_error_msg);
		}
	}
	
	/**
	 * Does nothing when recommendUrl is empty. If no app can handle the VIEW intent, the exception
	 * is printed and the click stat is still recorded.
	 */
	private void openRecommendUrl(){
		if(!TextUtils.isEmpty(recommendUrl)) {
			Uri uri = Uri.parse(recommendUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				mainActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// stat
			ClickStat.onEvent(mainActivity.getApplicationContext(), "home_recommend_button_click", "recommendName", recommendUrl);
		}
	}
	
	private void openShop() {
		Intent intent = new Intent(mainActivity, ShopActivity.class);
		mainActivity.startActivityForResult(intent, 71);
		
		ActivityStat.onEvent(mainActivity, "home_shopButton_click");
		
		// Storing hasshow=true keeps the tag hidden on later launches until preloadShopNewResource
		// sees a different resource id.
		if(showShopNewTag) {
			showShopNewTag = false;
			
			AppSettings.instance().storeBoolean("sp_key_shop_new_res_tag_hasshow", true);
			refreshShopNewTag();
		}
	}
	
	/**
	 * Not reached from any button here; it uses its own request code, 233.
	 */
	public void openEvent(){
		Intent intent = new Intent(mainActivity, EventActivity.class);
		mainActivity.startActivityForResult(intent, 233);
	}
	
	private void openCollage(){
		Intent intent = new Intent();
		intent.setClass(mainActivity, GalleryCollageActivity.class);
		mainActivity.startActivityForResult(intent, 61);
		
		EventStat.onEvent(AppSettings.instance().context, "home_collage_click");
	}
	
	public void openMakeup() {
		Intent intent = new Intent(mainActivity, MKCameraActivity.class);
		mainActivity.startActivityForResult(intent, 4212);
		
		EventLogger2.onEvent(mainActivity.getApplicationContext(), "home_makeup_click","is_enter_makeup", "enter");
	}
	
	private void openEdit() {
		// Launches the gallery only when the permission check passes, and sets galleryOpened
		// before the launch.
		if(PermissionChecker.checkPermissions(mainActivity)) {
			mainActivity.appState.galleryOpened = true;
			Intent intent = new Intent();
			intent.setClass(mainActivity, GalleryActivity.class);
			mainActivity.startActivityForResult(intent, 41);
			
			EventTracker.onEvent(AppSettings.instance().context, "home_edit_click");
		}
	}
	
	/**
	 * Returns early until MainActivity reports all bitmaps downloaded. For each known id it resets
	 * the default drawable, then asks ThumbLoader for the remote icon. Only the channel and
	 * recommend cases check their button for null; the other cases use their role field directly.
	 */
	private void loadButtonImages(){
		if(!mainActivity.allBitmapsDownloaded) {
			return;
		}
		
		for(int i=0; i<configItems.size(); i++)	{
			HomeItem item = configItems.get(i);
			switch (item.id) {
			case "997":
				if(!TextUtils.isEmpty(item.url) && channelButton!=null) {
					channelButton.setImage(R.drawable.ic_mainact_channel_normal);
					ThumbLoader.getInstance().load(mainActivity, item.iconUrl,
							createImageCallback(false,channelButton.getImage(), R.drawable.ic_mainact_channel_normal));
				}
				break;
			case "90":
				if("1".equals(item.status)) {
					EventLogger2.onEvent(mainActivity.getApplicationContext(), "home_makeup_button_show");	//event 
					
					ThumbLoader.getInstance().load(mainActivity, item.iconUrl,
							createImageCallback(false, makeupButton.getImage(), R.drawable.main_btn_makeup));
				}
				break;
			case "995":
				if(!TextUtils.isEmpty(item.url) && recommendButton!=null) {
					recommendButton.setImage(R.drawable.ic_mainact_recommend_normal);
					ThumbLoader.getInstance().load(mainActivity, item.iconUrl,
							createImageCallback(false, recommendButton.getImage(), R.drawable.ic_mainact_recommend_normal));
				}
				break;
			case "7":
				editButton.setImage(R.drawable.ic_mainact_gallery_normal);
				ThumbLoader.getInstance().load(mainActivity, item.iconUrl, 
						createImageCallback(false, editButton.getImage(), R.drawable.ic_mainact_gallery_normal));
				break;
			case "6":
				collageButton.setImage(R.drawable.ic_mainact_collage_normal);
				ThumbLoader.getInstance().load(mainActivity, item.iconUrl, 
						createImageCallback(false, collageButton.getImage(), R.drawable.ic_mainact_collage_normal));
				break;
			case "996":
				shopButton.setImage(R.drawable.ic_mainact_shop_normal);
				ThumbLoader.getInstance().load(mainActivity, item.iconUrl, 
						createImageCallback(false, shopButton.getImage(), R.drawable.ic_mainact_shop_normal));
				break;
			default:
				break;
			}
		}
	}
	
/**
 * The listener may be called off the UI thread, so the badge update is posted through
 * mainActivity.handler, and only when the count is positive.
 */
private void checkChannelUnread(){
	ChannelUnreadManager.getInstance().queryUnreadCount(new ChannelUnreadManager.UnreadCountListener() {		
		@Override
		public void onUnreadCount(int count) {
			if(count > 0) {
				mainActivity.handler.post(new Runnable() {
					@Override
					public void run() {
						channelButton.setNewImage(R.drawable.channel_unread_news_more);
					}
				});
			}
		}
	});
}
             
	/**
	 * A null bitmap falls back to defResId, so a failed download leaves the default icon in place.
	 */
	private ThumbLoader.Callback createImageCallback(boolean async, final ImageView imageView, final int defResId) {
		return new ThumbLoader.Callback(){
			@Override
			public void onLoaded(Bitmap bitmap) {
				if(bitmap != null){
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(defResId);
				}
			}
		};
	}
	
	public void release() {
	}

	/**
	 * First reads the saved resource id and the hasshow flag on the calling thread: the tag shows
	 * if an id was saved and has not been shown yet. A background thread then asks the server, but
	 * only on a new day or when no id is saved. Example: saved 12 and server 15 stores 15, resets
	 * hasshow and shows the tag; server 12 changes nothing. Failures are ignored.
	 */
	public void preloadShopNewResource(){
		final AppSettings appSettings = AppSettings.instance();
		final int savedId = appSettings.getInt("sp_key_shop_new_res_tag_mainact", -1);
		if(savedId != -1 && !appSettings.getBooleanOr("sp_key_shop_new_res_tag_hasshow", false)){
			showShopNewTag = true;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// isNewDayRequest records today when it returns true, so further calls on the same
				// day skip the request unless no id has been saved yet.
				if(isNewDayRequest(mainActivity) || savedId == -1){
					ShopResourceModel model = new ShopResourceModel();
					model.requestNewResourceHint(new Callback<ShopResourceNewHintResponse>() {
						@Override
						public void onResponse(Call<ShopResourceNewHintResponse> arg0, Response<ShopResourceNewHintResponse> response) {
							if(response != null && response.body() != null && response.body().isConnectSuccessful()){
								int currentId = response.body().getData().getId();
								if(savedId != currentId){
									appSettings.storeBoolean("sp_key_shop_new_res_tag_hasshow", false);
									appSettings.saveInt("sp_key_shop_new_res_tag_mainact", currentId);
									
									showShopNewTag = true;
									
									refreshShopNewTag();
								}
							}
						}
						@Override
						public void onFailure(Call<ShopResourceNewHintResponse> arg0, Throwable t) {}
					});
				}
			}
		}, "preloadShopNewResourceIdThread").start();
	}
	
	/**
	 * Called from the network callback thread as well as from the UI, so the view update is always
	 * posted with runOnUiThread. On API 17 and later it is skipped once the activity is destroyed,
	 * because isDestroyed exists only from that level.
	 */
	private void refreshShopNewTag(){
		final int currentVersion = android.os.Build.VERSION.SDK_INT;
		if (currentVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if(mainActivity != null && !mainActivity.isDestroyed()) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(shopButton != null) {
							if (showShopNewTag) {
				                shopButton.setNewImage(R.drawable.tag_new);
				            } else {
				                shopButton.getmNewImage().setVisibility(View.GONE);
				            }	
						}
					}
				});	
			}
		} else {
			if(mainActivity != null) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(shopButton != null) {
							if (showShopNewTag) {
				                shopButton.setNewImage(R.drawable.tag_new);
				            } else {
				                shopButton.getmNewImage().setVisibility(View.GONE);
				            }	
						}
					}
				});	
			}
		}
	}
	
	/** whether NEW - request a time per day*/
	public boolean isNewDayRequest(Context context){
		// Compares the day-of-month number from the "dd" pattern with the stored one. Example:
		// stored 14, today 15 stores 15 and returns true, and a second call on the 15th returns
		// false. With nothing stored, the value is -1, so the first call returns true.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		int currentTime = Integer.valueOf(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
		int lastTime = sp.getInt("sp_key_shop_new_res_tag_requesttime", -1);
		if(currentTime != lastTime){
			editor.putInt("sp_key_shop_new_res_tag_requesttime", currentTime);
			editor.apply();
			return true;
		} else {
			return false;
		}
	}
}
