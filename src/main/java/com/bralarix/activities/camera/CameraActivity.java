/*
 * Hosts the photo-taking flow for one mission. It decodes the mission from the intent's "mission"
 * JSON extra, builds a custom action bar, and swaps fragments in one container between the live
 * camera view and the crop screen. The camera fragment is shown from onPostCreate and replaced
 * whenever the user switches cameras. A gallery pick comes back through onActivityResult, which
 * decodes the picture into tempBitmap before opening the crop fragment. The public fields are the
 * state those fragments share with this activity: the chosen camera, the decoded bitmap, whether
 * the frame overlay is on, and the action-bar buttons they rewire.
 */
package com.bralarix.activities.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.activities.OFCustomActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Mission;
import com.bralarix.utils.FWSpannableString;
import com.google.gson.Gson;

import java.io.File;

public class CameraActivity extends OFCustomActivity {
	/**
	 * Action-bar states: TYPE_HOST shows the camera switch button and the mission title, while
	 * TYPE_CROPPING shows the rotate button and the crop title.
	 */
	protected enum FragmentType {
		TYPE_HOST, TYPE_CROPPING
	}

	/**
	 * Side length of the square picture that both capture and crop produce.
	 */
	public static final int IMAGE_SIZE_PIXEL = 1024;

	// We dont want textures bigger then MaxTextureSize.
	// So be sure to compute the size of the bitmap before scalling it.
	public static final int OPENGL_TEXTURE_MAX_SIZE = 2048;

	/**
	 * Shared tmp file: the camera host's getPhotoPath and the crop fragment both write the final
	 * JPEG here, and its URI is passed on to the congrats screen.
	 */
	public static final Uri picture_uri = Uri.fromFile(new File(
			Environment.getExternalStorageDirectory() + "/BralaRix" + "/tmp.jpeg"));
	public Uri picture_uri_from_gallery;
	/**
	 * Holds the gallery picture decoded in onActivityResult. The crop fragment reads it when it is
	 * created, so it must be set before switchContent opens the crop.
	 */
	public Bitmap tempBitmap;

	private View customActionBarView;
	public TextView titleText;
	private ImageButton back_button;
	public ImageButton switchCameraButton;
	public ImageButton rotateCameraButton;

	public RelativeLayout backgroundBlack;
	public Animation backgroundAnim;

	public ProgressBar progressBar;

	/**
	 * When true, every transition requested through overridePendingTransition runs with no
	 * animation.
	 */
	public boolean noAnimation = false;

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		if (noAnimation) {
			super.overridePendingTransition(0, 0);
		} else {
			super.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	private static final String TAG_FRAGMENT = "TAG_FRAGMENT";

	public Mission mission;
	/**
	 * Set only when the device reports more than one camera; the switch button is shown and wired
	 * only in that case.
	 */
	public boolean hasFFC = false;
	public boolean hasFlash;
	public boolean useFFC;

	/**
	 * Read when the final picture is written, to decide whether to merge the frame image. The
	 * camera and crop fragments both reset it to true when they are created.
	 */
	public boolean isFrameActivated = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no "mission" extra the mission is null, and setTitle allows for that.
		mission = new Gson().fromJson(getIntent().getStringExtra("mission"), Mission.class);
		setContentView(R.layout.camera_activity);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_camera, null);
		titleText = (TextView) customActionBarView.findViewById(R.id.title_text);
		titleText.setTypeface(FWHelper.MIKADO_BOLD_FONT);

		back_button = (ImageButton) customActionBarView.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPressed(false);
			}
		});
		
		switchCameraButton = (ImageButton) customActionBarView.findViewById(R.id.switch_camera_button);
		if (Camera.getNumberOfCameras() > 1) {
			hasFFC = true;
			switchCameraButton.setVisibility(View.VISIBLE);
			switchCameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					useFFC = !useFFC;
					switchContent(OFCameraFragment.newInstance(useFFC));
				}
			});			
		}

		rotateCameraButton = (ImageButton) customActionBarView.findViewById(R.id.rotate_camera_button);

		getSupportActionBar().setCustomView(customActionBarView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle();

		backgroundBlack = (RelativeLayout)customActionBarView.findViewById(R.id.background_black);
		backgroundAnim = AnimationUtils.loadAnimation(this, R.anim.camera_background);
	}

	public void setTitle() {
		// Names longer than 20 characters are cut to 20 and followed by "...", so a 25-character
		// name keeps its first 20 upper-cased characters. A name exactly 20 long also gets "..."
		// because the check is >= 20.
		if (mission != null && mission.name.length() > 0) {
			int truncateMaxLength = Math.min(mission.name.length(), 20);
			FWSpannableString title = new FWSpannableString();
			title.addString("YOU ARE ABOUT TO \n", new RelativeSizeSpan(0.6f));
			title.addString(mission.name.toUpperCase().substring(0, truncateMaxLength), new StyleSpan(Typeface.BOLD));
			if (truncateMaxLength >= 20) {
				title.addString("...", new StyleSpan(Typeface.BOLD));
			}
			titleText.setText(title.text);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so the action bar and mission that the fragment reads are already
		// set up.
		switchContent(OFCameraFragment.newInstance(this.useFFC));
	}

	public void switchContent(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.camera_activity_layout, fragment, TAG_FRAGMENT);
		// The camera view is never put on the back stack, so Back from it closes the activity
		// rather than returning to an earlier camera.
		if (!(fragment instanceof OFCameraFragment)) {
			ft.addToBackStack(null);
		}
		if (fragment instanceof OFCameraCropFragment) {
			// The action bar moves to the cropping state together with the replace request, before
			// the transaction commits.
			updateFragment(FragmentType.TYPE_CROPPING);
		}
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OFCameraFragment.PHOTO_FROM_GALLERY_SELECTED && resultCode == Activity.RESULT_OK) {
			picture_uri_from_gallery = data.getData();
			try {
				tempBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), picture_uri_from_gallery);
				// Either side at 2048 or more triggers the limit; for example, a 3000×2000 picture
				// is passed to limitBitmap with 2048×2048 bounds.
				if (tempBitmap.getHeight() >= OPENGL_TEXTURE_MAX_SIZE || tempBitmap.getWidth() >= OPENGL_TEXTURE_MAX_SIZE) {
					tempBitmap = FWHelper.limitBitmap(tempBitmap, OPENGL_TEXTURE_MAX_SIZE, OPENGL_TEXTURE_MAX_SIZE);					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// No earlier pick is shown in its place.
				tempBitmap = null;
			}
			// The crop screen opens even after a decoding failure, and with a null bitmap it shows
			// no picture.
			switchContent(new OFCameraCropFragment());
		}
	}

	private void updateFragment(FragmentType type) {
		if (type == FragmentType.TYPE_CROPPING) {
			if (hasFFC) switchCameraButton.setVisibility(View.GONE);
			rotateCameraButton.setVisibility(View.VISIBLE);
			titleText.setText(getResources().getString(R.string.title_crop_fragment));
		} else if (type == FragmentType.TYPE_HOST) {
			if (hasFFC) switchCameraButton.setVisibility(View.VISIBLE);
			rotateCameraButton.setVisibility(View.GONE);
			setTitle();
		}
	}

	@Override
	public void onBackPressed() {
		backPressed(true);
		// backPressed runs first, so it reads the back-stack count before the system pops.
		super.onBackPressed();
	}

	/**
	 * nativeBack true means the system Back will pop afterwards. False means this method pops, and
	 * since popBackStack is asynchronous the counts read next are still pre-pop. An empty stack
	 * closes the activity.
	 */
	public void backPressed(boolean nativeBack) {
		// With only the crop fragment stacked the count is 1, so leaving it restores the host
		// action bar. A count of 2 means a deeper screen is leaving, and the cropping state
		// returns.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			if (!nativeBack) getSupportFragmentManager().popBackStack();
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				updateFragment(FragmentType.TYPE_HOST);
			} else if (getSupportFragmentManager().getBackStackEntryCount() == 2){
				updateFragment(FragmentType.TYPE_CROPPING);
			}
		} else {
			finish();
		}
	}
}
