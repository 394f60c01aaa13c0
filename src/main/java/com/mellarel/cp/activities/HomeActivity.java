/*
 * Main screen after login. It holds a drawer menu, a row of category tabs built from the server's
 * service list, an expandable list of services for the chosen tab, a search bar and a basket
 * badge. onCreate binds the views and needs a customer in global data for the drawer header.
 * getServices then downloads the tabs, and createTabItems turns each tab into a button and builds
 * a ServicesAdapter for each services tab, keyed by position; the first tab is then selected. The
 * search field filters whichever adapter the list shows. onResume compares the installed version
 * with server metadata, and the basket screen's result refreshes the list and the badge kept from
 * ServicesAdapter's static basket.
 */
package com.mellarel.cp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mellarel.cp.R;
import com.mellarel.cp.adapters.MenuAdapter;
import com.mellarel.cp.entities.Metadata;
import com.mellarel.cp.entities.Tab;
import com.mellarel.cp.enums.MenuItems;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;
import com.mellarel.cp.util.ServicesAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class HomeActivity extends BaseActivity implements MenuAdapter.CustomOnItemClickListener {
	/**
	 * Request code for the basket screen, matched in onActivityResult.
	 */
	private static final int BASKET_INTENT=22;
	/**
	 * Result code that makes onActivityResult only redraw the list, unlike RESULT_OK, which also
	 * clears it.
	 */
	public static final int MODIFIED=12;
	RecyclerView.Adapter mAdapter;
	RecyclerView.LayoutManager mLayoutManager;
	RecyclerView mRecyclerView;
	DrawerLayout drawerLayout;
	ExpandableListView expListView;
	Button viewBasket, currentTab,serviceCount;
	View upperHeader, toolbarChild,categoriesHeader;
	RelativeLayout searchHeader;
	EditText searchField;
	
	// Maps a tab's layout type to its group layout
	static Map<String,Integer> layoutMap = new HashMap<String,Integer>();
	/**
	 * Any layout type other than these three keys gives a null layout to the adapter built for
	 * that tab.
	 */
	static 
	{
		layoutMap.put("small_overlay", R.layout.salon_service_group);
		layoutMap.put("large_overlay", R.layout.salon_service_group_bridal);
		layoutMap.put("small_no_overlay", R.layout.salon_service_group_offer);
		
	}
	
	/**
	 * Holds one adapter per services tab, keyed by the tab's position. Positions of other tab
	 * types have no entry.
	 */
	Map<Integer, ServicesAdapter> servicesAdapterMap=new HashMap<>();
	
	/**
	 * Tab buttons indexed by position, filled by createTabItems. Each button's view id equals its
	 * index.
	 */
	Button[] tabs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		serviceCount=(Button) findViewById(R.id.serviceCount);
		viewBasket=(Button) findViewById(R.id.viewBasket);
		upperHeader = findViewById(R.id.upperHeader); 
		toolbarChild = findViewById(R.id.toolbarChild);
		searchField=(EditText) findViewById(R.id.searchText);
		searchHeader=(RelativeLayout) findViewById(R.id.upperHeaderSearch);
		categoriesHeader=findViewById(R.id.categoriesHeader);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
	    
	    // The drawer header reads the customer's name and image URL, so a customer must be set in
	    // global data before this screen opens.
	    mAdapter = new MenuAdapter(this, MenuItems.values(), globalData().getCustomer().name, globalData().getCustomer().userImageUrl);
	    mRecyclerView.setAdapter(mAdapter);
	    
	    mLayoutManager = new LinearLayoutManager(this);
	    mRecyclerView.setLayoutManager(mLayoutManager);
	    
		expListView = (ExpandableListView) findViewById(R.id.servicesList);

		// Each change re-filters the adapter the list currently shows. Before the services load
		// there is no adapter, and typing does nothing.
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				if (expListView.getExpandableListAdapter()!=null)
				{
					((ServicesAdapter)expListView.getExpandableListAdapter()).search(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The tabs and the service list appear only once this request returns.
		getServices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the drawer header picture from the cached bitmap on each resume, once both the
		// bitmap and the header view exist.
		if (globalData().getCustomer().userImageBitmap!=null && ((MenuAdapter)mAdapter).headerPic!=null)
		{
			((MenuAdapter)mAdapter).headerPic.setImageBitmap(globalData().getCustomer().userImageBitmap);
		}
		
		Metadata metadata = CommonUtil.getMetadata(this);
		
		if (metadata != null) {
			// Version limits are read from the entry keyed CUSTOMER.
			Metadata.VersionInfo versionInfo = metadata.getAppVersion().get("CUSTOMER");
			int currentVersion = CommonUtil.getVersionInfo(this).versionCode;
			// Take minimum 5 and latest 8. An installed 6 gets the optional prompt while
			// askForUpdate holds, and an installed 4 gets the forced prompt, which has no Later
			// button. The forced prompt comes back on each resume.
			if (currentVersion < versionInfo.getMinVersion()) {
				checkAppUpdate(HomeActivity.this, true, metadata.getObsoleteVersionMessage());
			}
			else if (globalData().askForUpdate && currentVersion < versionInfo.getLatestVersion() )
			{
				checkAppUpdate(HomeActivity.this, false, metadata.getNewVersionMessage());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.viewBasket:
		case R.id.basketIcon:
			Intent intent = new Intent(HomeActivity.this, BasketActivity.class);
			// Started for a result so the list and the badge can be refreshed when the basket
			// closes.
			startActivityForResult(intent, BASKET_INTENT);
			break;
		case R.id.menu:
			toggleMenu();
			break;
		case R.id.search:
			toggleSearch(true);
			break;
		case R.id.searchBack:
			toggleSearch(false);
			break;
		case R.id.crossSearch:
			// Clearing the text also fires the watcher, which resets the filter.
			searchField.setText("");
			break;
		}
	}

	private void toggleSearch(boolean isOpen) {
		if (isOpen) {
			categoriesHeader.setVisibility(View.GONE);
			upperHeader.setVisibility(View.GONE);
			searchHeader.setVisibility(View.VISIBLE);
			CommonUtil.showKeyboard(HomeActivity.this);
			searchField.requestFocus();
		} else {
			categoriesHeader.setVisibility(View.VISIBLE);
			upperHeader.setVisibility(View.VISIBLE);
			searchHeader.setVisibility(View.GONE);
			// Closing search clears the filter so the full list shows again.
			if (expListView.getExpandableListAdapter() != null)
				((ServicesAdapter) expListView.getExpandableListAdapter())
						.search("");
			searchField.setText("");
			CommonUtil.hideSoftKeyboard(HomeActivity.this);
		}
	}

	private void toggleMenu() {
		// The drawer holding the recycler view is closed if it is open and opened otherwise.
		if (drawerLayout.isDrawerOpen(mRecyclerView)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			drawerLayout.openDrawer(mRecyclerView);
		}
	}

	private void setServices(final int position) {
		changeCurrentTab(position);
		// Switches the tab highlight, then shows the adapter stored for that position in
		// servicesAdapterMap.
		expListView.setAdapter(servicesAdapterMap.get(position));
	}
	
	private void changeCurrentTab(final int desiredPosition)
	{
		// Relies on each tab button's id being its position. With tab 0 highlighted, a call for 1
		// restores tab 0's dim style and highlights tab 1, while a call for 0 changes nothing.
		if (currentTab==null || currentTab.getId()!=desiredPosition)
		{
			final Button selectedTab=tabs[desiredPosition];
			if (currentTab!=null)
			{
				currentTab.setBackgroundResource(R.drawable.disabled_normal);
				currentTab.setTextColor(getResources().getColor(R.color.opague_white));
			}
			
			
			selectedTab.setBackgroundResource(R.drawable.enabled_normal);
			selectedTab.setTextColor(getResources().getColor(R.color.white));
			currentTab=selectedTab;
		}
	}
	
	public void getServices() {
		globalData()
			.getWebServices(this)
			.getSalonServices(globalData().accessToken, new ResponseResolver<JsonObject>(this) {

				@Override
				public void onSuccess(final JsonObject result, Response response) {
					
					Gson gson = new Gson();
					Type listType = new TypeToken<List<Tab>>() {}.getType();
					// The reply must hold a tabs array, which Gson parses into Tab objects.
					final List<Tab> tabs = gson.fromJson(result.get("tabs").getAsJsonArray().toString(), listType);

					createTabItems(tabs);
					
					// The first tab is selected as soon as the tabs exist.
					setServices(0);
					
					// The offer message is optional and is shown only when present and non-empty.
					if (result.has("LatestOffer"))
					{
						String offer=result.get("LatestOffer").getAsString();
						if (!TextUtils.isEmpty(offer))
						{
							CommonUtil.showDialog(HomeActivity.this, "Offer", offer, false, false);
						}
					}
				}

				@Override
				public void onFailure(RestError error) {

				}
			});
	}

	@Override
	public void onItemClick(View v, int position) {
		toggleMenu();
		final MenuItems menuItem = MenuItems.getItemFromPosition(position);
		// Delay so the drawer can close before the next screen opens
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				switch(menuItem)
				{
					case MY_BOOKING:
						Intent intent = new Intent(HomeActivity.this,AppointmentActivity.class);
						startActivity(intent);
						break;
					case MY_PROFILE:
						Intent profileActivity = new Intent(HomeActivity.this,ProfileActivity.class);
						startActivity(profileActivity);
						break;
					case TELL_YOUR_FRIENDS:
						Intent tellFriendsActivity = new Intent(HomeActivity.this,TellYourFriends.class);
						startActivity(tellFriendsActivity);
						break;
					case FAQ:
						Intent faqActivity = new Intent(HomeActivity.this,FAQActivity.class);
						startActivity(faqActivity);
						break;
					case CONTACT_US:
						final CharSequence[] items = { "Send us an email", "Call us" };

						AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Choice 0 opens a mail chooser and shows a toast if no app can
								// handle it. Choice 1 opens the dialer with the number filled in,
								// without placing the call.
								if (item == 0) {
									Intent contactActivity = new Intent(Intent.ACTION_SEND);
									contactActivity.setDataAndType(Uri.parse("mailto:"), "text/plain");
									String[] TO = { "customercare@beauty-app.example" };
									contactActivity.putExtra(Intent.EXTRA_EMAIL, TO);
									try {
										startActivity(Intent.createChooser(contactActivity, "Send Mail"));
									} catch (ActivityNotFoundException ex) {
										Toast.makeText(HomeActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
									}

								} else {
									Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "5550100100"));
									startActivity(callIntent);
								}
							}
						});
						builder.show();
						break;
					case RATE_MELLAREL:
						Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellarel.cp"));
						startActivity(rateIntent);
						break;
					case FEEDBACK:
						Intent feedbackActivity = new Intent(HomeActivity.this,FeedbackActivity.class);
						startActivity(feedbackActivity);
						break;
					case LOGOUT:
						// Logout clears the saved token, the customer, the in-memory token and the
						// shared basket before opening the start screen.
						CommonUtil.saveAccessToken("", HomeActivity.this);
						globalData().setCustomer(null);
						globalData().accessToken="";
						ServicesAdapter.basket.clear();
						Intent getStartedActivity = new Intent(HomeActivity.this,GetStarted.class);
						startActivity(getStartedActivity);
						finish();
						break;
					default:
						break;
				}
			}
		}, 400 );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_OK clears the adapter's data, collapses every group and redraws, while MODIFIED
		// only redraws. The badge is refreshed for any result from the basket.
		if (requestCode == BASKET_INTENT)
		{
			if (resultCode == RESULT_OK && expListView.getExpandableListAdapter() != null)
			{
				ServicesAdapter servicesAdapter= (ServicesAdapter) expListView.getExpandableListAdapter();
				servicesAdapter.clearData();
				for(int i=0;i<servicesAdapter.getGroupCount();i++)
				{
					expListView.collapseGroup(i);
				}
				servicesAdapter.notifyDataSetChanged();
			}else if(resultCode==MODIFIED && expListView.getExpandableListAdapter() != null){
				((ServicesAdapter) expListView.getExpandableListAdapter()).notifyDataSetChanged();
			}
			
			basketUpdated();
		}
	}
	public void basketUpdated() {
		// The badge is hidden when the shared basket is empty. Otherwise it shows the basket's
		// size, for example 3 for three items.
		if (ServicesAdapter.basket.size()==0)
		{
			serviceCount.setVisibility(View.GONE);
		}
		else
		{
			serviceCount.setVisibility(View.VISIBLE);
			serviceCount.setText(Integer.toString(ServicesAdapter.basket.size()));
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open search bar, and only then falls through to the default
		// behaviour.
		if (searchHeader.getVisibility()==View.VISIBLE)
		{
			toggleSearch(false);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Builds an update prompt that back or an outside tap cannot cancel. When forceUpdate is true
	 * the Later button is left out, so Update is the only choice.
	 */
	private static void checkAppUpdate(final Activity ctx, boolean forceUpdate, String message)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ctx);
		builder.setTitle("Update");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellarel.cp"));
				// Update opens the app's store listing.
				ctx.startActivity(rateIntent);
			}
		});
		if (!forceUpdate)
		{
			// Later clears askForUpdate, so onResume stops offering the optional update while that
			// global data lives. The forced check does not read this flag.
			builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((BaseActivity)ctx).globalData().askForUpdate=false;
				}
			});
		}
		
		// The dialog is shown only while the activity is marked active.
		if (((BaseActivity)ctx).isActive)
		{
			builder.show();
		}
		
	}
	
	private void createTabItems(final List<Tab> tabList)
	{
		// The array is sized to the list, and i tracks each tab's position.
		tabs=new Button[tabList.size()];
		int i=0;
		LinearLayout categoriesParent=(LinearLayout) findViewById(R.id.categoriesHeader);
		
		for (final Tab tab : tabList)
		{
			Button button = new Button(HomeActivity.this);
			// The view id doubles as the tab position
			button.setId(i++);
			// Zero width with weight 1 gives every tab an equal share of the row, at 35 dp high.
			button.setLayoutParams(new LinearLayout.LayoutParams(0,CommonUtil.dpToPx(HomeActivity.this, 35),1.0f));
			button.setText(tab.name);
			button.setBackgroundResource(R.drawable.disabled_normal);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tabs_text_size));
			
			button.setTextColor(getResources().getColor(R.color.opague_white));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch(tab.type)
					{
						case SERVICES:
							// The clicked button's id is its position, which selects the matching
							// adapter.
							setServices(v.getId());
							break;
						case ACTIVITY:
							// getClass here is the anonymous listener's class, so the name
							// resolves in this activity's package. A name with no matching class
							// opens nothing.
							String activityToStart = getClass().getPackage().getName()+ "."+tab.activityName;
							try {
								Class<?> c = Class.forName(activityToStart);
								Intent vendorsNearMe=new Intent(HomeActivity.this,c);
								startActivity(vendorsNearMe);
							} catch (ClassNotFoundException e) {
							}
							break;
						default:
							break;
					}
				}
			});
			categoriesParent.addView(button);
			// setId has already incremented i, so i-1 is this tab's position.
			tabs[i-1]=button;
			
			if (tab.type==Tab.Type.SERVICES)
			{
				// Only services tabs get an adapter, built from the tab's services and the group
				// layout for its layout type.
				servicesAdapterMap.put(i-1, new ServicesAdapter(HomeActivity.this, tab.services, layoutMap.get(tab.layoutType)));
			}
		}
	}
}
