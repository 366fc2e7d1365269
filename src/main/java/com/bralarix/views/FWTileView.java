package com.bralarix.views;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.bralarix.activities.PartnerActivity;
import com.bralarix.helpers.FWConfig;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Group;
import com.bralarix.models.Mission;
import com.bralarix.models.Partner;
import com.bralarix.models.Poi;
import com.bralarix.utils.FWBitmapDecoderInAssetsSDCache;
import com.bralarix.utils.FWBitmapDecoderInImageLoaderCache;
import com.qozix.tileview.TileView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a {@link TileView} used to manage every {@link FWPinGroupView} and {@link FWPinMissionView} which are an ImageView on it.<br/>
 * It's the very important class which manage the Zoom/Dezoom to display/hide pins on the tileview, according to the zoomthreshold.<br/>
 * 
 * The zoomthreshold is derived from the zoom_threshold value from the partner conf. <br/>
 * At a scale at or above the zoomthreshold the mission pins are displayed, below it the group pins.<br/>
 */
public class FWTileView extends TileView  {
	
	private FWPinGPSView gpsPinView;
	
	private Point screenSizePoint;
	/** width_for_group_pin is defined to be 1/3 the width of the screen */
	double width_for_group_pin;
	/** height_for_group_pin is defined to be 1/3 the height of the screen */
	double height_for_group_pin;
	/** width_for_mission_pin is defined to be 1/6 the width of the screen */
	double width_for_mission_pin;
	/** height_for_mission_pin is defined to be 1/4 the height of the screen */
	double height_for_mission_pin;
	
	/** The current partner */
	private Partner partner;
	
	/** The out partner activity*/
	private final Context context;
	
	/** The current view which can respond to a touch */
	private View touchableView;
	
	/** List of pins for each Mission to display on the tileview */
	private ArrayList<FWPinMissionView> pinMissionViewsArrayList = new ArrayList<FWPinMissionView>();
	/** List of pins for each Group to display on the tileview */
	private ArrayList<FWPinGroupView> pinGroupViewsArrayList = new ArrayList<FWPinGroupView>();
	
	/** List of pins for each POI to display on the tileview */
	private ArrayList<FWPinPoiView> pinPoiViewsArrayList = new ArrayList<FWPinPoiView>();
	
	/** Boolean that indicate if the pin for mission are displayed. Is used to manage heavy task, we don't want to put pin twice */
	private boolean mPinsMissionDisplayed = false;
	/** Boolean that indicate if the pin for group are displayed. Is used to manage heavy task, we don't want to put pin twice */
	private boolean mPinsGroupDisplayed = true;
	
	/** init forces the group pins to be placed the first time, when the tileview is set up */
	private boolean init = true;
	/** Forces the mission pins to be placed again on the next zoom in */
	private boolean isUpdating = false;
	
	/** Scale at or above which the mission pins are displayed instead of the group pins */
	public float zoomThreshold = 0.5f;
	
	/** Constructor with Context and AttributesSet 
	 * Enables the cache, disables the transitions and sets the decoders of the tileview
	 * @param context of the application
	 * @param attrs to set attribute to the tileview*/
	public FWTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Cache, Tile Decoder, Event Listener
		
		// Enable the caching mechanism of tileview
		this.setCacheEnabled(true);
		// Disable the transition animation of the tileview
		this.setTransitionsEnabled(false);
		
		// Event Listener
		this.addTileViewEventListener(tileViewEventListener);
		
		// Decode : To display the map 
		this.setDecoder(new FWBitmapDecoderInAssetsSDCache());
		
		// Downsample Decoder : To display the preview image before the loading of the full map
		this.setDownsampleDecoder(new FWBitmapDecoderInImageLoaderCache());
		
		// Parameters for pins
		this.screenSizePoint = FWHelper.helper().getDisplaySize();
		// On a 1080 x 1920 screen the group pins are 360 x 640 and the mission pins 180 x 480.
		this.width_for_group_pin = this.screenSizePoint.x * 1.0/3;
		this.height_for_group_pin = this.screenSizePoint.y * 1.0/3;
		this.width_for_mission_pin = this.screenSizePoint.x * 1.0/6;
		this.height_for_mission_pin = this.screenSizePoint.y * 1.0/4;
	}
	
	/**
	 * Marks the mission as done and forces the mission pins to be placed again on the next zoom in
	 * @param missionId id of the mission
	 */
	public void reloadPinMission(int missionId) {
		// Set before updating so the next zoom in rebuilds the mission pins with their new done
		// state.
		isUpdating = true;
		updateMission(missionId);
	}
	
	/**
	 * Every pin whose mission id matches is marked done. An unknown id changes nothing.
	 */
	public void updateMission(int missionId){
		for (FWPinMissionView p : pinMissionViewsArrayList){
			if (p.getMission().id == missionId){
				p.setMissionDone(true);
				p.invalidate();
			}
		}
	}
	
	
	/** Method that set the partner and add 3 intermediate images to display the map (downsizing the original image of the map) 
	 * and then call the {@link #setupMap()} method.
	 * @param partner  current partner */
	public void setPartner(Partner partner) {
		this.partner = partner;
	
		// Full size is eight times the partner map size, so the 1.0 level holds the largest tiles.
		// A 500 x 300 map gives 4000 x 2400 at scale 1.0, 2000 x 1200 at 0.5 and 1000 x 600 at
		// 0.25.
		this.setSize(this.partner.getMapWidth() * 2 * 4, this.partner.getMapHeight() * 2 * 4);
		
		this.defineRelativeBounds(partner.getTopLeftLongitude(),
				partner.getTopLeftLatitude(),
				partner.getBottomRightLongitude(),
				partner.getBottomRightLatitude());
		
		this.addDetailLevel(1.0f, 	"map_1/map_4_%row%_%col%.png", partner.downsample_image);
		this.addDetailLevel(0.5f, 	"map_1/map_2_%row%_%col%.png", partner.downsample_image);
		this.addDetailLevel(0.25f, 	"map_1/map_1_%row%_%col%.png", partner.downsample_image);
		
		// The map starts at the smallest scale, below the threshold, which matches the group pins
		// placed by setupMap.
		this.setScale(0);
		
		// set zoom thresHold

		this.zoomThreshold = FWHelper.helper().partner.zoom_threshold!=0 ? 1/FWHelper.helper().partner.zoom_threshold : 0.5f;
	
		this.setupMap();	
	}
	
	/** method that make onscreen related calls depending types (display missions with group or filter)*/
	private void setupMap() {
		this.createPinsOnMap();
		if (this.partner.list_mode.equalsIgnoreCase("filters")){
			if (this.partner.maps!=null && this.partner.maps.get(0)!=null){
				
				Group g = this.partner.maps.get(0).groups.get(0);
				// In filters mode the context must be a PartnerActivity, because the next
				// statement casts it. Only the first group of the first map is shown.
				this.addPinMissionToLayoutFromGroup(g);
				((PartnerActivity) this.context).filtersButton.setGroup(g);}
		}
		else{
			this.addPinGroupToLayout();
		}
	}
	
	/** Change the view which can respond to the next touch 
	 * @param v Picked from the onClickListener by a {@link FWPinGroupView} or an {@link FWPinMissionView}*/
	public void setTouchableView(View v) {
		// Only the first view set before a tap is kept. onTap clears it, so after each tap the
		// next pin can register.
		if (this.touchableView == null)
			this.touchableView = v;
	}
	
	/** Create Pins {@link FWPinGroupView}, {@link FWPinMissionView} and {@link FWPinPoiView} on the map with the data from the partner */
	private void createPinsOnMap() {
		if (this.partner != null) {

			// POI
			if (FWConfig.POI_ENABLED) {
				if (this.partner.maps.get(0)!=null && this.partner.maps.get(0).pois != null) {
					for (Poi poi : this.partner.maps.get(0).pois) {
						// POI pins are created here but are only placed together with the mission
						// pins, never with the group pins.
						FWPinPoiView pv = new FWPinPoiView(this.context, null, this);
						pv.setPoi(poi);
						this.pinPoiViewsArrayList.add(pv);
					}
				}
			}
			
			if (this.partner.maps.get(0) != null && this.partner.maps.get(0).groups != null)
				for (Group group : this.partner.maps.get(0).groups) {
					FWPinGroupView pg = new FWPinGroupView(this.context, null, this);
					pg.setGroup(group);
					this.pinGroupViewsArrayList.add(pg);
					
					for (Mission mission : group.missions) {
						// The pin holds the mission returned by the helper's addMission rather
						// than the group's own instance.
						Mission m = FWHelper.helper().addMission(mission); 
						FWPinMissionView pm = new FWPinMissionView(this.context, null, this);
						pm.setMission(m, group);
						this.pinMissionViewsArrayList.add(pm);
					}
				}
		}
	}
	
	//-------------------------------------
	// GPS Marker
	//-------------------------------------
	
	/** Remove GPS Pin marker from view, and set the gps pin null for next use*/
	public void removePinGPS() {
		
		if (gpsPinView != null) {
			this.removeGPSMarker(gpsPinView);	
			this.gpsPinView = null;
		}
	}
	
	/** Set or update the GPS marker position
	 * @param location point of the GPS*/
	public void updatePinGPSWithLocation(Location location) {
		
		if (this.gpsPinView == null) {
			gpsPinView = new FWPinGPSView(this.context, null, this);
			
			// The GPS pin is a square using the mission pin width for both sides, centred on the
			// location. It is created on the first location and only moved afterwards.
			this.addGPSMarker(gpsPinView, location.getLongitude(), location.getLatitude(), (int)width_for_mission_pin, (int)width_for_mission_pin, -0.5f, -0.5f);
		}
		else {
			this.updateGPSMarker(location.getLongitude(), location.getLatitude());
		}
	}
	
	//-------------------------------------
	// Group / Mission Marker
	//-------------------------------------
	
	/** filter the mission pins so that only those of the given group remain
	 * @param g Group associated to the mission
	 * @return list mission*/
	private ArrayList<FWPinMissionView> filterPinMissionWithGroup(Group g) {
		
		// The list copy is shallow: the pin views are shared, and removing from the copy leaves
		// the full mission list intact.
		ArrayList<FWPinMissionView> clone = (ArrayList<FWPinMissionView>)this.pinMissionViewsArrayList.clone();
		
		Iterator<FWPinMissionView> i = clone.iterator();
		while (i.hasNext()) {
			FWPinMissionView pm = i.next();
			if(!pm.getGroup().equals(g)) {
				i.remove();
			}
		}
		return clone;
	}
	
	private void addPinMissionToLayout() {
		// After reloadPinMission the mission pins are placed again even if they are already on
		// screen. The flag check below would otherwise skip them.
		if (this.isUpdating) {
			this.addPinMissionToLayoutFromGroup(null);
		}
		else {
			if (this.pinMissionViewsArrayList != null && this.pinMissionViewsArrayList.size() > 0) {
				// Mission pins are placed only when switching away from the group pins. Without
				// this, every zoom that ends above the threshold would place them again.
				if (!this.mPinsMissionDisplayed && this.mPinsGroupDisplayed) {
					this.addPinMissionToLayoutFromGroup(null);
				}
			}
		}		
	}
	
	/**add mission to layout according to the correspondent group
	 * @param g Group associated to the mission*/
	public void addPinMissionToLayoutFromGroup(Group g) {
		
		this.removeMarkers();
		
		
		if (FWConfig.POI_ENABLED && this.pinPoiViewsArrayList!=null && this.pinPoiViewsArrayList.size()>0){
			for (FWPinPoiView pv:this.pinPoiViewsArrayList){
				this.addMarker(pv, pv.getPoi().getLongitude(), pv.getPoi().getLatitude(), (int)width_for_mission_pin, (int)height_for_mission_pin, -0.5f, -0.5f);
			}
		}
		
		if (g == null) {
			for(FWPinMissionView pm : this.pinMissionViewsArrayList) {
				// Mission pins are anchored at their bottom centre (-0.5, -1.0), so the pin tip
				// sits on the coordinate. Group, POI and GPS pins are centred on it.
				addMarker(pm, pm.getMission().getLongitude(), pm.getMission().getLatitude(), (int)width_for_mission_pin, (int)height_for_mission_pin, -0.5f, -1.0f);
			}
		}
		else {
			ArrayList<FWPinMissionView> filteredPinMissionView = this.filterPinMissionWithGroup(g);
			for(FWPinMissionView pm : filteredPinMissionView) {
				addMarker(pm, pm.getMission().getLongitude(), pm.getMission().getLatitude(), (int)width_for_mission_pin, (int)height_for_mission_pin, -0.5f, -1.0f);
			}
		}
						
		// The flags are swapped so the next zoom below the threshold places the group pins again.
		// isUpdating is cleared so a forced reload happens only once.
		this.mPinsMissionDisplayed = true;
		this.mPinsGroupDisplayed = false;
		this.isUpdating = false;
	}
	
	private void addPinGroupToLayout() {
		// The group pins must be placed on the first call even though mPinsGroupDisplayed starts
		// true, which would otherwise block the swap. init is what lets that first placement
		// through.
		if (init || (this.pinGroupViewsArrayList != null && this.pinGroupViewsArrayList.size() > 0
				&& !this.mPinsGroupDisplayed && this.mPinsMissionDisplayed)) {
				
			this.removeMarkers();
			
			for (FWPinGroupView pg : this.pinGroupViewsArrayList) {
				addMarker(pg, pg.getGroup().getLongitude(), pg.getGroup().getLatitude(), (int)width_for_group_pin, (int)height_for_group_pin, -0.5f, -0.5f);
			}
			this.mPinsGroupDisplayed = true;
			this.mPinsMissionDisplayed = false;
			// After the first placement, group pins come back only when mission pins are currently
			// shown.
			init = false;
		}
	}
	

	
	/** TileViewEventListener which implement onZoomComplete method to manage Pin Display*/
	private TileViewEventListenerImplementation tileViewEventListener = new TileViewEventListenerImplementation() {
		
		@Override
		public void onFingerDown(int x, int y) {
			
		}
		
		@Override
		public void onFingerUp(int x, int y) {
			
		}
		
		@Override
		public void onDrag(int x, int y) {
			
		}
		
		@Override
		public void onDoubleTap(int x, int y) {
			
		}
		
		/** According to the view {@link #setTouchableView(View)} calls {@link FWPinGroupView#callClickedAction(int, int)}, {@link FWPinPoiView#callClickedAction(int, int)} or {@link FWPinMissionView#callClickedAction(int, int)}*/
		@Override
		public void onTap(int x, int y) {
			
			if (touchableView != null) {
				// Any view that is neither a group pin nor a POI pin is cast to FWPinMissionView.
				if (touchableView instanceof FWPinGroupView) {
					((FWPinGroupView) touchableView).callClickedAction(x, y);
				} else if (touchableView instanceof FWPinPoiView) {
					((FWPinPoiView) touchableView).callClickedAction(x, y);
				}
				else {
					((FWPinMissionView) touchableView).callClickedAction(x, y);
				}
				// The view is cleared after one tap, so each registration triggers its action at
				// most once.
				touchableView = null;
			}
		}
		
		/** According to the targeted scale, calls method to display group or missions */
		@Override
		public void onZoomComplete(double scale) {
	
			// In filters mode zooming never swaps the layers. The group's mission pins placed by
			// setupMap stay put.
			if (!partner.list_mode.equalsIgnoreCase("filters")){
				// A scale exactly equal to zoomThreshold already shows the mission pins.
				if (scale >= zoomThreshold)
					addPinMissionToLayout();
				else
					addPinGroupToLayout();
			}
				
		}
		
		// *************************
		// UnImplemented Methods
		// *************************
		
		@Override public void onPinch(int x, int y) {	}
		@Override public void onPinchStart(int x, int y) {	}
		@Override public void onPinchComplete(int x, int y) {	}
		@Override public void onFling(int sx, int sy, int dx, int dy) {	}
		@Override public void onFlingComplete(int x, int y) {	}
		@Override public void onScaleChanged(double scale) {	}
		@Override public void onScrollChanged(int x, int y) {	}
		@Override public void onZoomStart(double scale) {	}
		@Override public void onDetailLevelChanged() {	}		
		@Override public void onRenderStart() {	}		
		@Override public void onRenderComplete() {	}
	};
}
