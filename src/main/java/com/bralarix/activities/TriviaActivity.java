/*
 * Shows the reward for a mission parsed from the JSON extra "mission": its win title, tip and
 * picture, plus credits when both credits text and URL are set. The close button finishes with the
 * mission id as the result code, while any touch finishes without setting a result. Custom
 * transitions animate the entry and the exit.
 */
package com.bralarix.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Mission;
import com.bralarix.utils.FWGradientStrokeTextView;
import com.bralarix.utils.FWImageLoader;
import com.google.gson.Gson;

public class TriviaActivity extends OFCustomActivity {

	/**
	 * Request code a caller can use to read the mission id this activity returns.
	 */
	public static int TRIVIA_ACTIVITY_REQUEST_CODE = 60939;

	private FWImageLoader imageLoader;
	private FWGradientStrokeTextView trivia_title_textview;
	private ImageView trivia_imageView;
	private TextView trivia_tip_textView;
	private TextView trivia_credits_textView;
	private TextView trivia_credits_url_textView;
	private Button trivia_close_button;

	private Mission mission;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default transition: this screen scales in while the previous one fades out.
		overridePendingTransition(R.anim.scale_overshoot_up, R.anim.alpha_0);
		setContentView(R.layout.trivia_activity);
		trivia_title_textview = (FWGradientStrokeTextView) findViewById(R.id.trivia_tip_title_text_view);
		trivia_title_textview.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		
		trivia_imageView = (ImageView) findViewById(R.id.trivia_image_view);
		
		trivia_tip_textView = (TextView) findViewById(R.id.trivia_tip_text_view);
		trivia_tip_textView.setTypeface(FWHelper.MIKADO_REGULAR_FONT);
		
		trivia_credits_textView = (TextView) findViewById(R.id.trivia_credits_text_view);
		trivia_credits_textView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		
		trivia_credits_url_textView = (TextView) findViewById(R.id.trivia_credits_url_text_view);
		trivia_credits_url_textView.setTypeface(FWHelper.MIKADO_LIGHT_FONT);
		
		trivia_close_button = (Button) findViewById(R.id.trivia_close_button);
		trivia_close_button.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		
		trivia_close_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mission id itself is the result code, so the caller reads it from resultCode
				// rather than from an Intent.
				setResult(mission.id);
				finish();
			}
		});
		
		// Parsed after the listener is set; the listener reads the field only when the button is
		// clicked.
		mission = new Gson().fromJson(getIntent().getStringExtra("mission"), Mission.class);
		
		imageLoader = FWImageLoader.getInstance();
		
		setMission(mission);
	}
	
	@Override
	protected void onPause() {
		// Sets the pending transition for the change that pauses this screen, such as the finish
		// after a close or a touch.
		overridePendingTransition(R.anim.alpha_1, R.anim.translate_anticipate_overshoot_down);
		super.onPause();
	}
	
	private void setMission(Mission mission){
		trivia_title_textview.setText(mission.win_title);
		trivia_tip_textView.setText(mission.win_tip);
		imageLoader.displayImage(mission.win_pic, trivia_imageView);
		
		// Both values must be non-null and non-empty; otherwise the credits views keep the
		// visibility the layout gives them.
		if(mission.credits_text != null && !mission.credits_text.isEmpty() && mission.credits_url != null && !mission.credits_url.isEmpty()){
			trivia_credits_url_textView.setText(mission.credits_url);
			trivia_credits_url_textView.setVisibility(View.VISIBLE);
			// A credits text of "Photo" is shown as "Photo:".
			trivia_credits_textView.setText(mission.credits_text + ":");
			trivia_credits_textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view finishes without setting a result, so the caller
		// gets RESULT_CANCELED.
		finish();
		return true;
	}
}
