/*
 * Lists the missions done, with FWProfileHeaderView as a non-selectable list header. On create the
 * background fades in and the header slides in. finish is overridden to play closing animations
 * and to call the real finish 200 ms later.
 */
package com.bralarix.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockListActivity;
import com.bralarix.R;
import com.bralarix.adapters.ProfileAdapter;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Mission;
import com.bralarix.views.FWProfileHeaderView;

import java.util.ArrayList;

public class ProfileActivity extends SherlockListActivity {
	
	/**
	 * Read when the instance is constructed, before onCreate, so the list shows the missions done
	 * at that moment.
	 */
	private ArrayList<Mission> missions_done = FWHelper.helper().getRealMissionsDone();
	private BaseAdapter adapter;
	
	private RelativeLayout backgroundLayout;
	private FWProfileHeaderView header;
	
	private Animation openHeaderAnimation;
	private Animation openBackgroundAnimation;
	private Animation closeBackgroundAnimation;
	private Animation closeHeaderAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_black);
		// The adapter is null on each new instance. The header is added here, before
		// setListAdapter, which older ListView versions require.
		if(adapter  == null){
			adapter = new ProfileAdapter(this, missions_done);
			header = new FWProfileHeaderView(this, null);
			getListView().setDivider(null);
			getListView().addHeaderView(header, null, false);
		}
		
		openHeaderAnimation = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.translate_anticipate_overshoot_down_reverse);
		openBackgroundAnimation = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.alpha_1);
		backgroundLayout.startAnimation(openBackgroundAnimation);
		
		closeBackgroundAnimation = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.alpha_0);
		closeBackgroundAnimation.setFillAfter(true);
		closeHeaderAnimation = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.translate_linear_down);
		closeHeaderAnimation.setFillAfter(true);
		
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
		header.startAnimation(openHeaderAnimation);
		// The list reuses the background's fade-in animation object.
		getListView().startAnimation(openBackgroundAnimation);
		
	}

	@Override
	public void finish() {
		getListView().startAnimation(closeBackgroundAnimation);
		backgroundLayout.startAnimation(closeBackgroundAnimation);
		header.startAnimation(closeHeaderAnimation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ProfileActivity.super.finish();
			}
		}, 200);
	}
	
	
}
