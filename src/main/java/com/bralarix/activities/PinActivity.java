/*
 * Shows one mission's pin card. onCreate binds the views, parses the Mission from the JSON string
 * extra "mission", and fills the title, rules and three images through setMission. It also
 * schedules a repeating wobble of the animal image, and onPostCreate then plays the opening
 * animations. The camera button hands the same mission JSON to CameraActivity and finishes this
 * screen. A touch or the back key plays the closing animations once, guarded by isFinished, and
 * finishes 400 ms later; onDestroy stops the wobble.
 */
package com.bralarix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.activities.camera.CameraActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Mission;
import com.bralarix.utils.FWAutoResizeTextView;
import com.bralarix.utils.FWGradientStrokeTextView;
import com.bralarix.utils.FWImageLoader;
import com.google.gson.Gson;

public class PinActivity extends OFCustomActivity{
	
	
	private FWImageLoader imageLoader;
	
	private RelativeLayout backgroundLayout;
	private RelativeLayout containerLayout;
	private LinearLayout rulesLayout;
	private ImageView pinBackgroundImageView;
	private TextView challengeTextView;
	private TextView takePictureTextView;
	private FWGradientStrokeTextView missionTitleTextview;
	private FWAutoResizeTextView pinMissionRulesTextview;
	private ImageView pinAnimalImageView;
	private ImageView pinSampleImageView;
	private Button pinButtonCameraView;
	
	private Mission mission;
	/**
	 * Set by the first touch or back press so exitActivity runs only once; later events are only
	 * consumed.
	 */
	private boolean isFinished;
	
	private Animation openBackgroundAnimation;
	private Animation openContainerAnimation;
	private Animation openRulesAnimation;
	private Animation closeBackgroundAnimation;
	private Animation closeContainerAnimation;
	private Animation closeRulesAnimation;
	
	/**
	 * Milliseconds between wobbles; animationRunnable reposts itself with this delay.
	 */
	private static int wobble_frequency_in_ms = 4000;
	/**
	 * Bound to the main looper, so the wobble runnable always runs on the UI thread, where it may
	 * touch views.
	 */
	private Handler animationHandler = new Handler(Looper.getMainLooper());
	private Animation wobblesAnimation;
	
	/**
	 * Restarts the wobble and then reposts itself, so it repeats every wobble_frequency_in_ms
	 * (4000 ms) after the first 1000 ms delay set in onCreate, until onDestroy removes it.
	 */
	private Runnable animationRunnable = new Runnable() {
		
		@Override
		public void run() {
			pinAnimalImageView.startAnimation(wobblesAnimation);
			animationHandler.postDelayed(this, wobble_frequency_in_ms);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_activity);
		
		pinBackgroundImageView = (ImageView) findViewById(R.id.pin_background_image_view);
		
		challengeTextView = (TextView) findViewById(R.id.pin_mission_challenge_text_view);
		challengeTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		
		takePictureTextView = (TextView) findViewById(R.id.pin_mission_take_picture_text_view);
		takePictureTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		
		missionTitleTextview = (FWGradientStrokeTextView) findViewById(R.id.pin_mission_title_text_view);
		missionTitleTextview.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		missionTitleTextview.bringToFront();
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_black);
		containerLayout = (RelativeLayout) findViewById(R.id.container_layout);
		rulesLayout = (LinearLayout) findViewById(R.id.pin_rules_layout);
		pinMissionRulesTextview = (FWAutoResizeTextView) findViewById(R.id.pin_mission_rules_text_view);
		pinMissionRulesTextview.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		pinAnimalImageView = (ImageView) findViewById(R.id.pin_animal_view);
		pinSampleImageView = (ImageView) findViewById(R.id.pin_sample_view);
		pinButtonCameraView = (Button) findViewById(R.id.pin_button_camera_view);
		pinButtonCameraView.setTypeface(FWHelper.AWESOME_FONT);
		
		// The mission arrives as a JSON string and must be parsed before setMission below reads
		// its fields.
		mission = new Gson().fromJson(getIntent().getStringExtra("mission"), Mission.class);
		imageLoader = FWImageLoader.getInstance();
		
		//init listeners
		pinButtonCameraView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled at once so a quick second tap cannot start a second CameraActivity
				// before finish takes effect.
				pinButtonCameraView.setEnabled(false);
				Intent camera_intent = new Intent(PinActivity.this, CameraActivity.class);
				// Serialised again under the same "mission" key this activity reads, so
				// CameraActivity receives it in the same form.
				camera_intent.putExtra("mission", new Gson().toJson(mission));
				startActivity(camera_intent);
				finish();
			}
		});
		
		//Start loading images
		setMission();
		
		//Set Animations
		openBackgroundAnimation = AnimationUtils.loadAnimation(PinActivity.this, R.anim.alpha_1);
		openContainerAnimation =  AnimationUtils.loadAnimation(PinActivity.this, R.anim.scale_overshoot_up);
		openRulesAnimation = AnimationUtils.loadAnimation(PinActivity.this, R.anim.translate_anticipate_overshoot_up);
		
		closeBackgroundAnimation = AnimationUtils.loadAnimation(PinActivity.this, R.anim.alpha_0);
		// Fill-after keeps each closing animation's last frame, so the views stay closed until the
		// delayed finish instead of snapping back.
		closeBackgroundAnimation.setFillAfter(true);
		closeContainerAnimation = AnimationUtils.loadAnimation(PinActivity.this, R.anim.scale_linear_down);
		closeContainerAnimation.setFillAfter(true);
		closeRulesAnimation = AnimationUtils.loadAnimation(PinActivity.this, R.anim.translate_anticipate_overshoot_down);
		closeRulesAnimation.setFillAfter(true);
		
		wobblesAnimation = AnimationUtils.loadAnimation(this, R.anim.wobble);
		// The first wobble comes after 1000 ms; animationRunnable then repeats it every 4000 ms.
		animationHandler.postDelayed(animationRunnable, 1000);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		// The opening animations are started here, once onCreate and start-up are done, rather
		// than in onCreate.
		backgroundLayout.startAnimation(openBackgroundAnimation);
		containerLayout.startAnimation(openContainerAnimation);
		rulesLayout.startAnimation(openRulesAnimation);
		super.onPostCreate(savedInstanceState);
	}
	
	private void setMission(){
		
		missionTitleTextview.setText(mission.name);
		// Counts the characters of the title just set. A 32-character name hides the challenge
		// label and a 29-character one keeps it; GONE also frees the label's layout space.
		if(missionTitleTextview.length() >= 30){
			challengeTextView.setVisibility(View.GONE);
		}
		
		pinMissionRulesTextview.setText(mission.rules, TextView.BufferType.NORMAL);
		
		// The background image comes from the partner held by FWHelper; the other two come from
		// the mission.
		imageLoader.displayImage(FWHelper.helper().partner.alert_image, pinBackgroundImageView);
		imageLoader.displayImage(mission.icon_url, pinAnimalImageView);
		imageLoader.displayImage(mission.header_url, pinSampleImageView);
	}
	
	private void exitActivity(){
		backgroundLayout.startAnimation(closeBackgroundAnimation);
		containerLayout.startAnimation(closeContainerAnimation);
		rulesLayout.startAnimation(closeRulesAnimation);
		
		// Posts to the looper of the calling thread, which is the UI thread for the touch and back
		// callbacks that call this method.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs 400 ms after the closing animations start, which gives them time to play.
				finish();
			}
		}, 400);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, but only the first one starts the exit.
		if (!isFinished) {
			isFinished = true;
			exitActivity();
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Removes the pending wobble so the runnable stops reposting itself once the activity is
		// destroyed.
		animationHandler.removeCallbacks(animationRunnable);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes at once; it plays the same one-time exit as
		// a touch.
		if (!isFinished) {
			isFinished = true;
			exitActivity();
		}
	}
}
