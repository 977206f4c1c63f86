/*
 * Shows the selected vehicle's achievements: a header with the current level, medal and points to
 * the next level, an expandable list that splits badges into participation and driving groups, and
 * a detail panel with a share menu for a tapped badge. On resume or vehicle change,
 * loadAchievementsFromDB reads cached OverallAchievement and Achievement rows and either renders
 * them or enqueues two server tasks. Those task handlers, and handleResponseFromServer, read the
 * database again and redraw. A click handler stores the tapped badge in selectedAchievement before
 * showpopup calls refreshPopup. Views are bound in onCreateView and onViewCreated, which must run
 * before onResume triggers loadAchievementsFromDB.
 */
package com.evvivan.ruc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.childadapter.AchievementAdapter;
import com.evvivan.ruc.childadapter.BadgeAdapter;
import com.evvivan.ruc.driverinsight.commtasks.AchievementListCommTask;
import com.evvivan.ruc.driverinsight.commtasks.OverallAchievementCommTask;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.Achievement;
import com.evvivan.ruc.driverinsight.dbobject.OverallAchievement;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The fragment is its own click, item-click, item-selection and popup-dismiss listener, so it can
 * be registered directly on the share button, the grid and both share popups.
 */
public class RUCBadgeFragment extends BaseFragment
		implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, PopupWindow.OnDismissListener{

	/**
	 * handleResponseFromServer compares the intent action to this value to choose the
	 * overall-level branch; every other action, including a null one, takes the achievement-list
	 * branch.
	 */
	private static final String OVERALL_ACHIEVEMENT = "OVERALL_ACHIEVEMENT";
	private static final String ACHIEVEMENT_LIST = "ACHIEVEMENT_LIST";
	
	/**
	 * The detail-panel fields from here on are bound in setupViews from the badge_popup_view
	 * subtree and are written only by refreshPopup.
	 */
	TextView title;
	TextView points;
	TextView desc;
	ImageView badgeImage;
	ImageView starOne;
	ImageView starTwo;
	ImageView starThree;
	View sharePanel;
	TextView achievementType;
	TextView achievementPoints;
	TextView lastEarned;
	View pointsGainedLayout;
	LinearLayout earnedLayout;
	TextView secretNotEarned;
	/**
	 * Bound last in setupViews from the header layout; refreshUI writes the upper-cased level name
	 * here and colours it by level.
	 */
	TextView titlePlacebo;
	TextView currentPoints;
	TextView pointsTillNextLevel;
	TextView nextLevelPlacebo;
	TextView pointsEarnedLabel;
	TextView pointsDesc;
	LinearLayout untilLayout;
	ImageView medalImage;
	ImageView imageView;
	ImageView shareImage;
	View popup;
	/**
	 * Built by setupSharePopup and opened or closed by toggleSharePopup; stays null if
	 * setupSharePopup got a null anchor.
	 */
	private PopupWindow sharePopupWindow;
	GridView mGridView;
	/**
	 * Built by setupSpinner; showSharepopup is the only method that shows it.
	 */
	private ListPopupWindow listPopupWindow;
	
	/**
	 * Rebuilt by refreshList as earned badges, then unearned non-secret ones, then unearned secret
	 * ones; badgesAdapter wraps this list, so grid positions index into this order.
	 */
	ArrayList<Achievement> achievements;
	
	/**
	 * Null until the first refreshList. onItemClick and onItemSelected call getItem on it, so grid
	 * events before that point would fail.
	 */
	AchievementAdapter badgesAdapter;
	ShareListArrayAdapter shareListAdapter;
	
	/**
	 * Written by every click path before showpopup; refreshPopup reads it without a null check, so
	 * showpopup is the only guard.
	 */
	Achievement selectedAchievement;
	
	/**
	 * Grid View and Adapter Attributes
	 */
	ExpandableListView mExpandablelistView;
	/**
	 * Created once in prepareListData over listDataHeader and listDataChild; refreshList changes
	 * the map contents and sets this same adapter again instead of creating a new one.
	 */
	BadgeAdapter mExpandableListAdapter;
	ArrayList<String> listDataHeader;
	/**
	 * Keyed by the header strings themselves, so renaming a header must keep refreshList's get(0)
	 * and get(1) lookups consistent.
	 */
	HashMap<String,ArrayList<Achievement>> listDataChild;
	
	/** Map Containing Achievement internal key name and corresponding local achievement image 
	*/
	HashMap<String, Integer> achievementBadgeHashMap;
	
	/**
	 * Create a map for corresponding achievements with images
	 */
	private void createBadgeImageMap()
	{	achievementBadgeHashMap = new HashMap<String,Integer>();
		// Keys are matched against Achievement.achievementKey in refreshPopup. A key that is not
		// in this map leaves badgeImage showing whatever it showed before, for example the locked
		// image from a secret badge viewed earlier.
		achievementBadgeHashMap.put("achievement.i.could.walk", R.drawable.ic_badges_walked);
		achievementBadgeHashMap.put("achievement.perfection", R.drawable.ic_badges_perfection);
		achievementBadgeHashMap.put("achievement.rolling.stone", R.drawable.ic_badges_rolling_stone);
		achievementBadgeHashMap.put("achievement.sunday.driver", R.drawable.ic_badges_sundaydriver);
		achievementBadgeHashMap.put("achievement.glutton.punishment", R.drawable.ic_badges_glutton);
		achievementBadgeHashMap.put("achievement.need.some.coffie", R.drawable.ic_badges_needcoffee);
		achievementBadgeHashMap.put("achievement.are.we.there.yet", R.drawable.ic_badges_arewethereyet);
		achievementBadgeHashMap.put("achievement.1k.club", R.drawable.ic_badges_1kclub);
		achievementBadgeHashMap.put("achievement.driving.instructor", R.drawable.ic_badges_drivinginstructor);
		achievementBadgeHashMap.put("achievement.smooth.driver", R.drawable.ic_badges_smooth_driver);
		achievementBadgeHashMap.put("achievement.nothing.but.net", R.drawable.ic_badges_nbnet);
		achievementBadgeHashMap.put("achievement.parking.good.score", R.drawable.ic_badges_parkingscore);
		achievementBadgeHashMap.put("achievement.completionist", R.drawable.ic_badges_completionist);
		achievementBadgeHashMap.put("achievement.silver.completionist", R.drawable.ic_badges_silvercomplst);
		achievementBadgeHashMap.put("achievement.gold.completionist", R.drawable.ic_badges_goldcompletionst);
		achievementBadgeHashMap.put("achievement.top.dog", R.drawable.ic_badges_topdog);
		achievementBadgeHashMap.put("achievement.pumpkin", R.drawable.ic_badges_pumpkin);
		achievementBadgeHashMap.put("achievement.start.engines", R.drawable.ic_badges_starturengine);
		achievementBadgeHashMap.put("achievement.look.i.am.safe", R.drawable.ic_badges_safe1);
		achievementBadgeHashMap.put("achievement.look.i.am.safe.2", R.drawable.ic_badges_safe2);
		achievementBadgeHashMap.put("achievement.overachiever", R.drawable.ic_badges_overachiever);
		achievementBadgeHashMap.put("achievement.just.faqs", R.drawable.ic_badges_faqs);
		achievementBadgeHashMap.put("achievement.feedback.gift", R.drawable.ic_badges_feedbackisagift);
		achievementBadgeHashMap.put("achievement.all.in.the.family", R.drawable.ic_badges_allinthefamily);
		achievementBadgeHashMap.put("achievement.long.in.the.tooth", R.drawable.ic_badges_longintooth);
		achievementBadgeHashMap.put("achievement.aced.it", R.drawable.ic_badges_acedit);
		achievementBadgeHashMap.put("achievement.slow.and.steady", R.drawable.ic_badges_slowandsteady);
	}
	
	/**
	 * Restores the idle share icon and closes sharePopupWindow. Because the fragment is the
	 * dismiss listener, onDismiss then repeats both steps.
	 */
	private void dismissPopup()
	{
		shareImage.setImageResource(R.drawable.ic_share_icon_t);
		sharePopupWindow.dismiss();
	}

	/**
	 * Chooses between cache and server. The cache path draws the header and list right away. The
	 * server path draws nothing here and leaves redrawing to the response handlers.
	 */
	private void loadAchievementsFromDB()
	{
		// Get the currently selected vehicle ID from the parent activity
		String selectedVehicleId = parentActivity.getSelectedVehicle().vehicleId;
		VehicleRecord selectedVehicle = parentActivity.getSelectedVehicle();
		// The preference is set elsewhere and is cleared to false by any successful
		// handleResponseFromServer.
		boolean isUpdateNeeded = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).isAchievementUpdatedFaq();
		System.out.println("is achievement updated:"+isUpdateNeeded);

		ArrayList<OverallAchievement> resultSet
			= (ArrayList<OverallAchievement>) DatabaseManager.getInstance().query(
				OverallAchievement.class, "VEHICLE_ID='" + selectedVehicleId + "'");

		// Any one condition forces a fetch. For example, if the preference is false, one
		// OverallAchievement row exists and flag 1 is clear, the cache is used; if the vehicle
		// still has flag 1, both server tasks are enqueued even when rows exist.
		if (isUpdateNeeded || resultSet == null || resultSet.size() == 0 || selectedVehicle.hasFlag(1)) {
			getOverallAchievementFromServer();
		} else {
			// Only the first row is used when several rows match the vehicle ID.
			refreshUI(resultSet.get(0));

			// This ordering is kept inside each group after refreshList splits the rows into
			// earned, unearned and secret, because that split appends items in the order they
			// arrive.
			String orderBy = "ACHIEVEMENT_CATEGORY DESC, L_UPDATED_AT DESC, ACHIEVEMENT_POINTS_GAINED DESC, ACHIEVEMENT_SECRET ASC";

			ArrayList<Achievement> achievementRows = (ArrayList<Achievement>) DatabaseManager.getInstance().query(Achievement.class, "VEHICLE_ID='"
				+ selectedVehicleId + "'", orderBy);

			refreshList(achievementRows);
		}

	}

	/**
	 * Close popup window
	 */
	private void hidepopup() {
		// Hide the pane
		parentActivity.setBackPressHandler(null);
		// Reverses the three steps of showpopup: clears the back-press handler, hides the panel
		// and turns swipe refresh back on. It is harmless to call when the panel is already
		// hidden, as onVehicleChanged does.
		popup.setVisibility(View.GONE);
		parentActivity.enableSwipeRefresh();

	}

	
	/**
	 * Takes no arguments; the fragment reads all its state from the parent activity and the
	 * database.
	 */
	public static RUCBadgeFragment newInstance() {
		RUCBadgeFragment frag = new RUCBadgeFragment();
		return frag;
	}
	
	/**
	 * Creating List and Child Data for the Expandable list View.
	 * This includes two elements in list data i.e Participation and Driving badges.
	 * Corresponding data is set for child list
	 */
	private void prepareListData()
    {
	  // Called from onViewCreated. The child map starts empty, so both groups have no rows until
	  // refreshList fills them.
	  listDataHeader = new ArrayList<String>();
	  listDataChild = new HashMap<String, ArrayList<Achievement>>();

	  /**
	   *  Add data headers
	   */
	  listDataHeader.add("Participation Badges");
	  // Index 0 must stay participation and index 1 driving: refreshList stores the lists under
	  // get(0) and get(1) and expands groups 0 and 1.
	  listDataHeader.add("Driving Badges");
	
	  /**
	   * Set adapter for Expandable list View
	   */
	  mExpandableListAdapter = new BadgeAdapter(parentActivity,this, listDataHeader, listDataChild);
	  mExpandablelistView.setAdapter(mExpandableListAdapter);
	  
	  // Returning true consumes every group tap, so the user cannot collapse the groups that
	  // refreshList expands.
	  mExpandablelistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				 return true;
			}
		});
	  
	  parentActivity.setListView(mExpandablelistView);
  
	  /**Defines the on child click listener of the ExpandableListView. 
	  */
	  mExpandablelistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
	  
			// This file reads lastClickTime but never sets it. With a last click at 1000 ms, a tap
			// at 1200 ms is ignored (200 < 300) and a tap at 1300 ms opens the panel.
			long nowTime = System.currentTimeMillis();
			if (nowTime - parentActivity.lastClickTime < 300L) {
				return true;
			}
			// The child comes from the adapter's current lists, which refreshList replaced most
			// recently.
			selectedAchievement = mExpandableListAdapter.getChild(groupPosition, childPosition);
			showpopup();
			return true;
		}
	  });
	  
	}

	/**
	 * Refresh the view with latest data from database
	 * 
	 * @param items
	 */
	private void refreshList(ArrayList<Achievement> items)
	{
		// On a null result the previous lists and adapters stay on screen unchanged.
		if (items == null) {
			return;
		}
		
		ArrayList<Achievement> list = new ArrayList<Achievement>();
		ArrayList<Achievement> secretItems = new ArrayList<Achievement>();
		ArrayList<Achievement> unEarnedItems = new ArrayList<Achievement>();
		
		// Only pointsGained greater than zero counts as earned. For example, A(5 points), B(0,
		// secret), C(0, not secret) and D(3) become A, D, C, B.
		for (Achievement achievement : items) {
			if (achievement.pointsGained > 0) {
				list.add(achievement);
			} else {
				if (achievement.secret) {
					secretItems.add(achievement);
				} else {
					unEarnedItems.add(achievement);
				}
			}
		}
		
		list.addAll(unEarnedItems);
		list.addAll(secretItems);
		
		achievements = list;

		/**
		 * Split the achievements into participation and driving badges.
		 */
		ArrayList<Achievement> participation = new ArrayList<Achievement>();
		ArrayList<Achievement> driving = new ArrayList<Achievement>();
		
		// Only the exact lowercase string "driving" goes to the driving group; every other
		// category goes to participation. The category must not be null, because equals is called
		// on it.
		for(Achievement item : achievements)
		{
			
		    if (item.category.equals("driving"))
		    {
		    	driving.add(item);
		    }
		    
		    else
		    {
		    	participation.add(item);
		    }
			
		}
		
		/**
		 *  Add Participation items and then driving to the child data
		 */
		
		listDataChild.put(listDataHeader.get(0), participation);
		listDataChild.put(listDataHeader.get(1), driving);
		
		// The grid adapter is recreated over the merged list so that grid positions match the
		// order above.
		badgesAdapter = new AchievementAdapter(parentActivity, achievements);
		
		// Setting the same adapter again makes the list redraw from the updated child map, and
		// both groups are then opened explicitly.
		mExpandablelistView.setAdapter(mExpandableListAdapter);
	    mExpandablelistView.expandGroup(0);			// Participation
	    mExpandablelistView.expandGroup(1);			// Driving
	}
	
	/**
	 * Refresh popup with latest data
	 * Sets the Share button visibility, and earned, last earned, star values and achievement image
	 */
	private void refreshPopup()
	{
	
		// A secret badge with no points gets a locked view with almost every field hidden. A
		// secret badge that has been earned falls through to the normal branch and shows its real
		// name and image.
		if (selectedAchievement.secret && selectedAchievement.pointsGained == 0) {
			achievementType.setText("Secret Achievement");
			achievementType.setTextColor(parentActivity.getResources().getColor(R.color.greyed_out));
			title.setText("Achievement locked");
			secretNotEarned.setText("Not yet earned");
			badgeImage.setImageResource(R.drawable.ic_badges_locked);
			lastEarned.setVisibility(View.INVISIBLE);
			points.setVisibility(View.GONE);
			desc.setVisibility(View.INVISIBLE);
			lastEarned.setVisibility(View.INVISIBLE);
			achievementPoints.setVisibility(View.INVISIBLE);
			starThree.setVisibility(View.INVISIBLE);
			starTwo.setVisibility(View.INVISIBLE);
			starOne.setVisibility(View.INVISIBLE);
			sharePanel.setVisibility(View.GONE);
			pointsGainedLayout.setVisibility(View.INVISIBLE);
			shareImage.setVisibility(View.INVISIBLE);
			// The alpha is reset in both branches because an unearned non-secret badge dims the
			// image to 0.25, and the same ImageView is reused for the next badge.
			badgeImage.setAlpha(1f);

		} else {
			// Undoes every visibility the locked branch changed, since the panel views are shared
			// between badges.
			secretNotEarned.setText(" earned");
			achievementPoints.setVisibility(View.VISIBLE);
			lastEarned.setVisibility(View.VISIBLE);
			points.setVisibility(View.VISIBLE);
			desc.setVisibility(View.VISIBLE);
			lastEarned.setVisibility(View.VISIBLE);
			lastEarned.setVisibility(View.VISIBLE);
			starThree.setVisibility(View.VISIBLE);
			starTwo.setVisibility(View.VISIBLE);
			starOne.setVisibility(View.VISIBLE);
			// The share panel stays hidden in both branches; sharing goes through shareImage and
			// its popup instead.
			sharePanel.setVisibility(View.GONE);
			pointsGainedLayout.setVisibility(View.VISIBLE);
			shareImage.setVisibility(View.VISIBLE);
			badgeImage.setAlpha(1f);

			achievementType.setTextColor(parentActivity.getResources().getColor(R.color.graph_mileage_blue));
			title.setText(selectedAchievement.achievementName);

			String lastEarnedStr = null;

			// Driving badges show the server string as given. Participation badges format
			// updatedAtMillis with the full month name, a two-digit day and a four-digit year. A
			// value of 0 leaves lastEarnedStr null, and the line below then clears the text.
			// updatedAtMillis must not be null, because longValue is called on it.
			if ("driving".equals(selectedAchievement.category)) {
				achievementType.setText("Driving Badge");
				lastEarnedStr = selectedAchievement.updatedAtString;		// Last updated
			} else {
				achievementType.setText("Participation Badge");
				Calendar cal = Calendar.getInstance();

				if (selectedAchievement.updatedAtMillis.longValue() != 0) {
					cal.setTimeInMillis(selectedAchievement.updatedAtMillis);
					lastEarnedStr = new SimpleDateFormat("MMMM dd, yyyy").format(cal.getTime());
				}
			}

			if (lastEarnedStr != null) {
				lastEarned.setText("Last earned on " + lastEarnedStr);
			} else {
				lastEarned.setText("");
			}

			points.setText(selectedAchievement.pointsGained + " total points");
			desc.setText(selectedAchievement.description);

			/**
			 * Get the achievement image from the achievement ID mapped in the
			 * hashmap
			 */
			if (achievementBadgeHashMap
					.containsKey(selectedAchievement.achievementKey))
				badgeImage
						.setImageResource(achievementBadgeHashMap
								.get(selectedAchievement.achievementKey));

			achievementPoints.setText(selectedAchievement.achievementPoints + "");

			// Stars fill from starOne upward. For example, 2 gives gold on stars one and two and
			// grey on star three. Any value other than 1, 2 or 3, including 0 or a negative
			// number, shows all three grey.
			int stars = selectedAchievement.noOfStars;

			if (stars == 3) {
				starThree.setImageResource(R.drawable.ic_stargold);
				starTwo.setImageResource(R.drawable.ic_stargold);
				starOne.setImageResource(R.drawable.ic_stargold);
			} else if (stars == 2) {
				starThree.setImageResource(R.drawable.ic_stargrey);
				starTwo.setImageResource(R.drawable.ic_stargold);
				starOne.setImageResource(R.drawable.ic_stargold);
			} else if (stars == 1) {
				starThree.setImageResource(R.drawable.ic_stargrey);
				starTwo.setImageResource(R.drawable.ic_stargrey);
				starOne.setImageResource(R.drawable.ic_stargold);
			} else {
				starThree.setImageResource(R.drawable.ic_stargrey);
				starTwo.setImageResource(R.drawable.ic_stargrey);
				starOne.setImageResource(R.drawable.ic_stargrey);
			}

			// Only non-secret badges with zero points reach this block, because secret zero-point
			// badges took the first branch. The badge is dimmed to 25 %, sharing is hidden and the
			// total-points text is cleared.
			if (selectedAchievement.pointsGained == 0) {
				badgeImage.setAlpha(0.25f);
				shareImage.setVisibility(View.INVISIBLE);
				secretNotEarned.setText("Not yet earned");
				points.setText("");
			}
		}
	}
	
	/**
	 * Refresh the UI with given Overall Achievement data
	 * 
	 * @param achievement
	 */
	private void refreshUI(OverallAchievement achievement)
	{
		// currentLevelName must not be null. Points to go is the required total minus the current
		// total; for example, 1500 required and 1200 current shows "300".
		titlePlacebo.setText(achievement.currentLevelName.toUpperCase());
		currentPoints.setText(achievement.currentTotalPoints + "");
		pointsEarnedLabel.setVisibility(View.VISIBLE);
		pointsTillNextLevel.setText((achievement.nextLevelRequiredPoints-achievement.currentTotalPoints)+"");
		nextLevelPlacebo.setText(" points until " + achievement.nextLevelName);
		String currentLevel = achievement.currentLevelName;

		// The medal and colour are chosen by the first letter of the level name, and the match is
		// case-sensitive. A name starting with any other letter leaves the previous medal image
		// and colour in place.
		if (currentLevel.startsWith("O")) {
			medalImage.setImageResource(R.drawable.ic_medals_onyx);
			titlePlacebo.setTextColor(Color.parseColor("#000000"));
		} else if (currentLevel.startsWith("G")) {
			medalImage.setImageResource(R.drawable.ic_medals_gold);
			titlePlacebo.setTextColor(Color.parseColor("#b29647"));
		} else if (currentLevel.startsWith("B")) {
			medalImage.setImageResource(R.drawable.ic_medals_bronze);
			titlePlacebo.setTextColor(Color.parseColor("#a67f4b"));
		} else if (currentLevel.startsWith("D")) {
			medalImage.setImageResource(R.drawable.ic_medals_diamond);
			titlePlacebo.setTextColor(Color.parseColor("#757d85"));
		} else if (currentLevel.startsWith("P")) {
			medalImage.setImageResource(R.drawable.ic_medals_platinum);
			titlePlacebo.setTextColor(Color.parseColor("#787878"));
		} else if (currentLevel.startsWith("S")) {
			medalImage.setImageResource(R.drawable.ic_medals_silver);
			titlePlacebo.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	/**
	 * onCreate overwrites this with 200 dp converted to pixels for the current screen density; for
	 * example, a density of 2.0 gives 400.
	 */
	float px=400;
	
	/**
	 * Builds a focusable popup that wraps a ListView of share targets. Item positions map to share
	 * calls on the parent activity, so the order of the adapter's items must match the position
	 * checks in the listener.
	 */
	private void setupSharePopup(View anchor)
	{		
		// With a null anchor, sharePopupWindow stays null; toggleSharePopup checks for this, but
		// dismissPopup and onDismiss do not.
		if(anchor == null) {
			Log.e("ParentActivity", "Unable to find zone picker anchor odometer_image_holder 2131362532");
			return;
		}
		
		ArrayList<String> shareItems = new ArrayList<String>();
		
		shareListAdapter = new ShareListArrayAdapter(parentActivity, R.layout.share_item, shareItems);
		
		ListView listView = new ListView(parentActivity);
		listView.getLayoutParams();
		listView.getLayoutParams();
		
		
		// The final true makes the window focusable, so it takes key events, such as back, while
		// it is open.
		sharePopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		sharePopupWindow.setContentView(listView);

		// setting the listener
		sharePopupWindow.setOnDismissListener(this);

		// PopupWindow needs a background drawable to react to outside touches, so the next line's
		// outside-touch dismissal depends on this.
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Dismiss on a touch outside the popup
		sharePopupWindow.setOutsideTouchable(true);

		sharePopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		
		listView.setAdapter(shareListAdapter);
		listView.setDividerHeight(0);
				
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each branch restores the idle icon and dismisses the window after starting the
				// share call, so the icon is reset even if the share opens another screen.
				if(position == 0){
					parentActivity.loginAndShareToFacebook(selectedAchievement);
					shareImage.setImageResource(R.drawable.ic_share_icon_t);
					sharePopupWindow.dismiss();					
				}
				else if(position == 1){					
					parentActivity.shareToTwitter(selectedAchievement);
					shareImage.setImageResource(R.drawable.ic_share_icon_t);
					sharePopupWindow.dismiss();					
				}
				else if(position == 2){
					shareImage.setImageResource(R.drawable.ic_share_icon_t);
					parentActivity.shareToGooglePlus(selectedAchievement);
					sharePopupWindow.dismiss();					
				}
			}
		});
		// Position 0 is the first added item and position 1 the second; the listener above relies
		// on this order.
		shareListAdapter.clear();
		shareListAdapter.add("Facebook");
		shareListAdapter.add("Twitter");
		listView.setAdapter(shareListAdapter);		
	}
	
	/**
	 * Setup the Share Pop up window
	 * 
	 * @param anchor
	 */
	private void setupSpinner(View anchor)
	{
		
		// The ListPopupWindow alternative is anchored to the share button, 150 px wide and modal.
		// Every row, whatever its position, starts the same share call.
		if(anchor == null) {
			Log.e("ParentActivity", "Unable to find zone picker anchor odometer_image_holder 2131362532");
			return;
		}
		
		ArrayList<String> shareItems = new ArrayList<String>();
		shareListAdapter = new ShareListArrayAdapter(parentActivity, R.layout.share_item, shareItems);
		
		listPopupWindow = new ListPopupWindow(parentActivity, null);

		listPopupWindow.setWidth(150);
		listPopupWindow.setAnchorView(anchor);
		listPopupWindow.setHorizontalOffset(0);
			
		listPopupWindow.setAdapter(shareListAdapter);
		listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				parentActivity.loginAndShareToFacebook(selectedAchievement);
				listPopupWindow.dismiss();
			}
		});
		listPopupWindow.setModal(true);
		
		// The fragment's onDismiss runs when this list closes too, and it resets the icon and
		// dismisses sharePopupWindow.
		listPopupWindow.setOnDismissListener(this);
		
		shareListAdapter.clear();
		shareListAdapter.add("FB");
		shareListAdapter.add("FB");
		shareListAdapter.add("FB");

		listPopupWindow.setAdapter(shareListAdapter);
		
	}

		/**
		 * Called from onCreateView. It binds every view that refreshUI and refreshPopup write, so
		 * those methods cannot run before it. Both share popups are built here because they need
		 * shareImage as their anchor.
		 */
		private void setupViews(View view)
		{
		
			/* Top bar */
			
			View textLayout = view.findViewById(R.id.text_files);
			
			// The return value is discarded; titlePlacebo is bound at the end of this method from
			// header_image_layout instead.
			textLayout.findViewById(R.id.title_placebo);
					
			currentPoints = (TextView)textLayout.findViewById(R.id.current_points_placebo);
			
			pointsEarnedLabel = (TextView)textLayout.findViewById(R.id.points_earned_label);
			
			pointsTillNextLevel = (TextView)textLayout.findViewById(R.id.points_till_next_level_placebo);
			
			nextLevelPlacebo = (TextView)textLayout.findViewById(R.id.middle_text);
			
			medalImage = (ImageView)view.findViewById(R.id.header_image);
			
			shareImage = (ImageView) view.findViewById(R.id.share_button_badges);
			
			shareImage.setOnClickListener(this);
						
			// Both popups are built on every view creation, and the second call replaces
			// shareListAdapter with its own instance.
			setupSpinner(shareImage);
			setupSharePopup(shareImage);
			
			popup = view.findViewById(R.id.badge_popup_view);
			
			/* Prevent background elements from being clicked */
			
			popup.setOnTouchListener(new View.OnTouchListener() {

				// Returning true consumes every touch on the detail panel, so taps do not reach
				// the badge list underneath while the panel is open.
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
				
			});
					
			title = (TextView)popup.findViewById(R.id.badge_name);
			
			achievementType = (TextView)popup.findViewById(R.id.badge_type_badges);
			
			points = (TextView)popup.findViewById(R.id.points_earned_badges);
			
			desc = (TextView)popup.findViewById(R.id.badge_description);
			
			lastEarned = (TextView)popup.findViewById(R.id.badge_last_earned_desc);
			
			badgeImage = (ImageView)popup.findViewById(R.id.badge_image);
						
			achievementPoints = (TextView)popup.findViewById(R.id.points_badge_popup);
			
			secretNotEarned = (TextView)popup.findViewById(R.id.secret_not_earned);
			
			starThree = (ImageView)popup.findViewById(R.id.star_three);
			
			starTwo = (ImageView)popup.findViewById(R.id.star_two);
			
			starOne = (ImageView)popup.findViewById(R.id.star_one);
			
			sharePanel = popup.findViewById(R.id.share_panel);
			
			pointsGainedLayout = popup.findViewById(R.id.points_gained_layout);
			
			View parent = view.findViewById(R.id.header_image_layout);

			titlePlacebo = (TextView)parent.findViewById(R.id.title_placebo);
			
		}
		
	private void showSharepopup()
	{
		if (listPopupWindow != null && listPopupWindow.isShowing()) {
			dismissPopup();
			return;
		}
		
		// Show the drop down
		if (listPopupWindow != null) {
			// If setupSpinner returned early, listPopupWindow is null and this method does
			// nothing.
			listPopupWindow.show();
		}
		
	}
	
	private void toggleSharePopup()
	{
		// A second tap on the share button closes an open menu; otherwise it shows the active icon
		// and opens the menu directly below the button with no offset.
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			shareImage.setImageResource(R.drawable.ic_share_icon_t);
			dismissPopup();
			return;
		}
		
		// Show the drop down
		if (sharePopupWindow != null) {
			shareImage.setImageResource(R.drawable.ic_share_icon);
			sharePopupWindow.showAsDropDown(shareImage, 0, 0);
		}
		
	}

	/**
	 * Runs whenever either popup closes, including an outside touch, so the share icon always goes
	 * back to its idle image.
	 */
	@Override
	public void onDismiss() {
		shareImage.setImageResource(R.drawable.ic_share_icon_t);
		sharePopupWindow.dismiss();
	}
	
	/**
	 * Show the badge info popup
	 */
	private void showpopup() {
		// onVehicleChanged clears selectedAchievement, so a panel request after a vehicle switch
		// and before a new tap does nothing.
		if(selectedAchievement == null)
			return;
		
		// setBackPressHandler(this) here pairs with setBackPressHandler(null) in hidepopup. Swipe
		// refresh stays off while the popup is open.
		parentActivity.setBackPressHandler(this);
		// The panel is made visible before refreshPopup fills it; both happen in the same call, so
		// no stale content is drawn in between.
		popup.setVisibility(View.VISIBLE);
		
		refreshPopup();
		
		parentActivity.disableSwipeRefresh();
	}
	
	/**
	 * Fetch the achievement data from the server. After which update the
	 * database and refresh the UI if required.
	 */
	public void getOverallAchievementFromServer() {
		// The two tasks are enqueued independently and may finish in either order; each handler
		// redraws only its own part: the header, or the list. Neither handler reads data from the
		// message; both query the database again after success.
		String selectedVehicleId = parentActivity.getSelectedVehicle().vehicleId;
		final OverallAchievementCommTask overallAchvCommTask = new OverallAchievementCommTask(
			selectedVehicleId, new ResponseHandler() {
				@Override
				public void handleMessage(Message msg) {
					// Progress is dismissed on every outcome, including failure and responses that
					// arrive while the fragment is not resumed.
					ActivityUiManager.getInstance().dismissProgress();
					switch(msg.what){
						case ResponseHandler.SUCCESS:
							// Responses that arrive after the fragment is paused or detached leave
							// the views alone; the next onResume reads the cache again through
							// loadAchievementsFromDB.
							if (isResumed() && !isDetached()) {

								String selectedVehicleId = parentActivity.getSelectedVehicle().vehicleId;

								ArrayList<OverallAchievement> resultSet
								= (ArrayList<OverallAchievement>) DatabaseManager.getInstance().query(
									OverallAchievement.class, "VEHICLE_ID='" + selectedVehicleId + "'");

								if (resultSet == null || resultSet.size() == 0) {
									return;
								}

								refreshUI(resultSet.get(0));
							}
							break;
						case ResponseHandler.FAIL:
							// Network failures show nothing here. Other failures show the server's
							// message, or a generic error when that message is blank.
							if(isNetworkError(msg)){
								
							}
							else{
								String msgStr = DriverInsightUtils.getMessageError(msg);

								if (DriverInsightUtils.isBlank(msgStr)) {
									ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
								} else {
									ActivityUiManager.getInstance().showErrorMessage(msgStr);
								}
							}
							break;
					}
				}
			});

		CommunicationService.getInstance().enqueue(overallAchvCommTask);
	
		final AchievementListCommTask achievementListCommTask
			= new AchievementListCommTask(selectedVehicleId, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().dismissProgress();
				switch (msg.what) {
					case ResponseHandler.SUCCESS:
						// Same resumed and attached guard as the overall task, so the flag
						// handling below is skipped when the response arrives while the fragment
						// is not resumed.
						if (isResumed() && !isDetached()) {

							if (!manualRefresh) {
								VehicleRecord vRec = parentActivity.getSelectedVehicle();
								// A fetch that was not a manual refresh clears flag 1 on the
								// vehicle and saves it. loadAchievementsFromDB uses hasFlag(1) to
								// decide whether to go to the server. A manual refresh leaves the
								// flag alone, and manualRefresh is cleared for the next fetch.
								if (vRec.hasFlag(1)) vRec.toggleFlag(1);
								DatabaseManager.getInstance().update(vRec);
							}

							manualRefresh = false;

							String selectedVehicleId = parentActivity.getSelectedVehicle().vehicleId;

							String orderBy = "ACHIEVEMENT_CATEGORY DESC, L_UPDATED_AT DESC, ACHIEVEMENT_POINTS_GAINED DESC, ACHIEVEMENT_SECRET ASC";
							ArrayList<Achievement> resultSet = (ArrayList<Achievement>) DatabaseManager.getInstance().query(Achievement.class,
								"VEHICLE_ID='" + selectedVehicleId + "'", orderBy);

							refreshList(resultSet);
						}
						break;
					case ResponseHandler.FAIL:
						if (isNetworkError(msg)) {

						} else {
							String msgStr = DriverInsightUtils.getMessageError(msg);

							if (DriverInsightUtils.isBlank(msgStr)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showErrorMessage(msgStr);
							}
						}
						break;
				}
			}
		});

		// Enqueue the task with the communication service
		CommunicationService.getInstance().enqueue(achievementListCommTask);
	}

	/**
	 * A second way results are delivered, chosen by the intent action. result must not be null,
	 * since equals is called on it.
	 */
	@Override
	public void handleResponseFromServer(Intent intent, String result, Message message) {
		
		if(result.equals("SUCCESS")) {
			// Any success clears the achievement-updated preference, so the next
			// loadAchievementsFromDB can read from cache instead of the server.
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setAchievementUpdatedFaq(false);
			
			// A null action goes to the list branch below, like any action other than
			// OVERALL_ACHIEVEMENT.
			if (intent.getAction() != null && intent.getAction().equals(OVERALL_ACHIEVEMENT)) {
				String selectedVehicleId = parentActivity.getSelectedVehicle().vehicleId;

				ArrayList<OverallAchievement> resultSet
					= (ArrayList<OverallAchievement>) DatabaseManager.getInstance().query(OverallAchievement.class,
						"VEHICLE_ID='" + selectedVehicleId + "'");

				if (resultSet == null || resultSet.size() == 0) {
					return;
				}

				refreshUI(resultSet.get(0));
			} else {
				if (!manualRefresh) {
					VehicleRecord vRec = parentActivity.getSelectedVehicle();
					// This is the same flag clearing and manualRefresh reset as in the list task
					// handler, so both response paths keep the vehicle flag in step.
					if (vRec.hasFlag(1)) vRec.toggleFlag(1);
					DatabaseManager.getInstance().update(vRec);
				}

				manualRefresh = false;

				String selectedVehicleId = parentActivity.getSelectedVehicle().vehicleId;

				String orderBy = "ACHIEVEMENT_CATEGORY DESC, L_UPDATED_AT DESC, ACHIEVEMENT_POINTS_GAINED DESC, ACHIEVEMENT_SECRET ASC";
				ArrayList<Achievement> resultSet
					= (ArrayList<Achievement>) DatabaseManager.getInstance().query(Achievement.class,
						"VEHICLE_ID='" + selectedVehicleId + "'", orderBy);

				refreshList(resultSet);
			}
		}
		else {		
			// Failures show a long toast unless message.obj is a CommunicationException whose
			// errorCode is -101; that case stays silent.
			if(!(message.obj != null && message.obj instanceof CommunicationException && ((CommunicationException)message.obj).errorCode == -101))
				Toast.makeText(parentActivity, "Something's not right,please check your connection and try again.", Toast.LENGTH_LONG).show();
		}
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onViewCreated, so mGridView is already bound when the
		// listener is attached.
		mGridView.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onBackPressed() {
		
		// The back handler is registered only while the panel is open (see showpopup), so back
		// closes the panel rather than leaving the screen.
		popup.getVisibility();
		hidepopup();
	}

	/**
	 * Only the share button is routed here; other views that register this listener are ignored.
	 */
	public void onClick(View view) {
		if(view == shareImage)
		{
			toggleSharePopup();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * Creating a Hash Map of ID and Images
		 */
		
		createBadgeImageMap();
		
		// Converts 200 dp to pixels with the display density; this needs getResources, which is
		// available once the fragment is attached.
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_achievement_ruc, container, false);

		setupViews(view);

		// The parent activity's title bar, navigation and vehicle selector are set up each time
		// the view is created, so this screen's chrome is restored when it comes back.
		parentActivity.showNavBar();
		parentActivity.showUserButton();
		parentActivity.showVehicleSelector();
		parentActivity.setTitleText(getFragmentDisplayName().toUpperCase());
		parentActivity.enableHomeButton();
		parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);

		return view;
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/* Listener for list items */	

	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Grid taps use the same 300 ms guard as list child clicks, and the position indexes into
		// the merged list built by refreshList.
		long nowTime = System.currentTimeMillis();
		if (nowTime - parentActivity.lastClickTime < 300L) {
			return;
		}
		selectedAchievement = badgesAdapter.getItem(position);
		showpopup();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// A pull to refresh always goes to the server and skips the cache checks in
		// loadAchievementsFromDB.
		getOverallAchievementFromServer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume rereads the cache, and goes to the server only under the conditions in
		// loadAchievementsFromDB.
		loadAchievementsFromDB();
	}
	
	@Override
	public void onVehicleChanged(VehicleRecord newVehicleRecord) {
		// Closes the panel and drops the selection before reloading, so the panel never shows a
		// badge from the previous vehicle. The new vehicle's own flag and cache then decide
		// whether to fetch.
		hidepopup();
		selectedAchievement = null;
		loadAchievementsFromDB();
	}
	@Override
	public void refreshData() {

	}
	@Override
	protected String getFragmentDisplayName() {
		
		// Used upper-cased as the activity title in onCreateView.
		return "Badges";
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState)
	{
		
		super.onViewCreated(view, savedInstanceState);
		
		// The list must be bound before prepareListData, which attaches the adapter and listeners
		// to it.
		mExpandablelistView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
		prepareListData();
		
		mGridView = (GridView)view.findViewById(R.id.gridview_badge);
	}
	
	/**
	 * Takes the achievement directly instead of a position, with the same 300 ms guard as the
	 * other click paths.
	 */
	public void onItemSelected(Achievement item) {
		long nowTime = System.currentTimeMillis();
		if (nowTime - parentActivity.lastClickTime < 300L) {
			return;
		}
		selectedAchievement = item;
		showpopup();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// Selection events have no 300 ms guard, unlike clicks. They also show a short toast with
		// the position before opening the panel.
		selectedAchievement = badgesAdapter.getItem(position);
		
		Toast.makeText(parentActivity, "Item selected is: "+position, Toast.LENGTH_SHORT).show();
		
		showpopup();
		
	}

	/**
	 * Losing the selection leaves the panel and selectedAchievement unchanged.
	 */
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
}
