/*
 * Main game screen for the partner held in FWHelper: a tile map with mission pins, a score, and
 * filter and GPS buttons that the partner's settings switch on. onCreate wires the buttons and
 * hands the partner to the map. onResume redraws every done pin and compares the done count with
 * the last one seen, to announce progress. onPause stops GPS updates and removes the position pin.
 * FWHelper.helper().partner must be set before this screen starts.
 */
package com.bralarix.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Group;
import com.bralarix.views.FWFiltersPopMenu;
import com.bralarix.views.FWGPSDialog;
import com.bralarix.views.FWGroupFiltersButton;
import com.bralarix.views.FWNotificationPopover;
import com.bralarix.views.FWScoreView;
import com.bralarix.views.FWTileView;

import java.text.MessageFormat;
import java.util.Set;

/**
 * The map of the current partner, under its title and score. In list_mode "filters" a button
 * picks the group whose missions show; with gps_enabled a button shows the user's position.
 */
public class PartnerActivity extends OFCustomActivity
{
    /**
     * Public; taken from the layout in onCreate and updated through setGroup after each filter
     * pick.
     */
    public FWGroupFiltersButton filtersButton;

    private FWTileView tileView;
    private FWScoreView scoreView;
    private LocationManager locationManager;
    /** The done count when the map was last shown, -1 before */
    private int score = -1;

    /**
     * Each GPS fix moves the map's position pin; status and provider changes do nothing.
     */
    private LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            tileView.updatePinGPSWithLocation(location);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_activity);
        tileView = (FWTileView) findViewById(R.id.tileView);
        scoreView = (FWScoreView) findViewById(R.id.score_layout);
        filtersButton = (FWGroupFiltersButton) findViewById(R.id.filters_button);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // list_mode is compared ignoring case, so "Filters" also shows the button.
        if(FWHelper.helper().partner.list_mode.equalsIgnoreCase("filters"))
        {
            filtersButton.setVisibility(View.VISIBLE);
            filtersButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FWFiltersPopMenu menu = new FWFiltersPopMenu(PartnerActivity.this, filtersButton);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // The menu's item titles are group names, and the lookup searches the
                            // partner's first map only.
                            Group group = FWHelper.helper().partner.maps.get(0).getGroupWithName(item.getTitle().toString());
                            // After a pick, the map shows that group's pins and the button shows
                            // that group.
                            tileView.addPinMissionToLayoutFromGroup(group);
                            filtersButton.setGroup(group);
                            return true;
                        }
                    });
                    menu.show();
                }
            });
        }

        if(FWHelper.helper().partner.gps_enabled)
        {
            View gpsButton = findViewById(R.id.gps_button_layout);
            gpsButton.setVisibility(View.VISIBLE);
            gpsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With GPS off, a dialog is shown instead. With GPS on, updates arrive at most
                    // every 1000 ms and only after a move of at least 1 m.
                    if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        new FWGPSDialog(PartnerActivity.this).show();
                    else
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
                }
            });
        }

        tileView.setPartner(FWHelper.helper().partner);
    }

    /**
     * Back from a mission: its pin shows done, the score counts it and a notification says so.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Read again on each resume, because missions finished on other screens are recorded only
        // in the settings.
        Set<Integer> missionsDone = FWHelper.getMissionsDone().keySet();
        for(int missionId : missionsDone)
            tileView.reloadPinMission(missionId);
        int done = missionsDone.size();
        scoreView.setText("" + done);
        // score is -1 on the first resume, so opening the screen never notifies. After that, a
        // notification shows only when the count grew: 3 then 4 notifies, 4 then 4 does not.
        if(score >= 0 && done > score)
            new FWNotificationPopover(this).showWithText(MessageFormat.format(getString(R.string.challenges_pluralize), done) + " done", scoreView);
        // Kept for the next resume's comparison.
        score = done;
    }

    @Override
    protected void onPause()
    {
        // Stops GPS updates while the screen is hidden, whether or not any were requested. It also
        // drops the position pin so an old position is not shown on return.
        locationManager.removeUpdates(locationListener);
        tileView.removePinGPS();
        super.onPause();
    }
}
