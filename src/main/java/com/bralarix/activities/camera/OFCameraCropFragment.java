package com.bralarix.activities.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.bralarix.R;
import com.bralarix.activities.CongratsActivity;
import com.bralarix.helpers.FWConfig;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWImageLoader;
import com.google.gson.Gson;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user pan and zoom the picture, then saves the visible square, with the optional frame,
 * to picture_uri and opens the congrats screen.
 */
public class OFCameraCropFragment extends SherlockFragment{

	private ImageButton buttonValid; 
	private ImageViewTouch cameraPreview; //given by Imageview Touch lib, because we can manipulate the image with your hands :-)  

	private ImageView cameraFrame;

	private Uri picture_uri;
	private Bitmap tempBitmap;

	public void onCreate(Bundle savedInstanceState) {
		// Copied before super.onCreate; the activity is already attached when onCreate runs.
		picture_uri = CameraActivity.picture_uri;
		tempBitmap = ((CameraActivity)getActivity()).tempBitmap;
		((CameraActivity)getActivity()).isFrameActivated = true;

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.camera_crop_fragment, null);

		buttonValid = (ImageButton)view.findViewById(R.id.button_valid);
		buttonValid.setOnClickListener(buttonValidListener);

		cameraPreview = (ImageViewTouch)view.findViewById(R.id.camera_preview);
		if (FWConfig.CAMERA_SPECIAL_FRAME_ENABLED) {
			cameraPreview.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
				public void onSingleTapConfirmed() {
					// cameraFrame is assigned further down; the listener reads it only when a tap
					// happens.
					if (cameraFrame.isShown()) {
						((CameraActivity)getActivity()).isFrameActivated = false;
						cameraFrame.setVisibility(View.GONE);
					} else {
						((CameraActivity)getActivity()).isFrameActivated = true;
						cameraFrame.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if (FWConfig.CAMERA_SPECIAL_FRAME_ENABLED) {			
			cameraFrame = (ImageView)view.findViewById(R.id.camera_frame);
		}

		((CameraActivity)getActivity()).rotateCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap replaces tempBitmap with a copy turned 90 degrees, so four taps bring
				// back the starting orientation.
				tempBitmap = FWHelper.rotateBitmap(tempBitmap, 90);
				cameraPreview.setImageBitmap(tempBitmap);
			}
		});

		if (tempBitmap != null) {
			cameraPreview.setImageBitmap(tempBitmap);
		}
		// The frame is shown only when frames are enabled and the partner has a non-empty frame
		// image.
		if (FWConfig.CAMERA_SPECIAL_FRAME_ENABLED && FWHelper.helper().partner.frame_image != null 
				&& !FWHelper.helper().partner.frame_image.isEmpty()) {
			// The frameview need to not be bigger than the crop picture frame 
			ViewGroup.LayoutParams mParams = cameraPreview.getLayoutParams();
			// The frame reuses the preview's layout params, so both share the same bounds.
			cameraFrame.setLayoutParams(mParams);

			FWImageLoader imageLoader = FWImageLoader.getInstance();
			imageLoader.displayImage(FWHelper.helper().partner.frame_image, cameraFrame);
		}

		return view;
	}

	///// CROP ////////////////////////////////////////////////////////////////////////////////

	private void cropPicture() {
		// We get the surface of the TouchImageView
		cameraPreview.setDrawingCacheEnabled(true);
		// we save a copy of this surface to a bitmap
		Bitmap croppedBitmap = cameraPreview.getDrawingCache();
		// we define to take only a square bitmap
		int side = Math.min(croppedBitmap.getWidth(), croppedBitmap.getHeight());
		// we cut a square of the side defined above; the surface already shows the user's zoom and pan
		croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, side, side);
		// if this side is higher than CameraActivity.IMAGE_SIZE_PIXEL, we reduce its size
		croppedBitmap = FWHelper.limitBitmap(croppedBitmap, CameraActivity.IMAGE_SIZE_PIXEL, CameraActivity.IMAGE_SIZE_PIXEL);
		//if a frame has been defined, we try to load it and overlay it to the picture 
		if (FWConfig.CAMERA_SPECIAL_FRAME_ENABLED && ((CameraActivity)getActivity()).isFrameActivated) {
			// The frame is taken only from the image-loader cache; if it is not cached, the
			// picture is saved without it.
			Bitmap frame_bitmap = FWHelper.lookingForBitmapWithUriInImageLoaderCache(FWHelper.helper().partner.frame_image);
			if (frame_bitmap != null) {
				croppedBitmap = FWHelper.mergeTwoBitmaps(croppedBitmap, frame_bitmap);
			}
		}

		// we try to save the bitmap into the external file /BralaRix/tmp.jpeg
		if (croppedBitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(picture_uri.getPath());
				croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// The mission records a lasting copy, as a capture does, not the tmp file.
				FWHelper.helper().addMissionDone(((CameraActivity)getActivity()).mission.id, OFCameraHost.savePublicCopy(getActivity(), croppedBitmap));
			} catch (FileNotFoundException e) {
				handleException(e);
				return;
			} catch (IOException e) {
				handleException(e);
				return;
			}
			//we can finish our camera activity
			getActivity().finish();
			// A save error is shown as a toast and keeps the crop open, so it never gets here.
			startCongratsActivity();
		}
		//we keep the drawing cache of this surface enabled
		cameraPreview.setDrawingCacheEnabled(true);
	}

	private View.OnClickListener buttonValidListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cropPicture();	
		}
	};

	private void startCongratsActivity() {
		Intent congrats_intent = new Intent(getActivity(), CongratsActivity.class);
		// Passes the same "mission" JSON key that CameraActivity reads.
		congrats_intent.putExtra("picture_uri", picture_uri.toString());
		congrats_intent.putExtra("mission",  new Gson().toJson(((CameraActivity)getActivity()).mission));
		getActivity().startActivity(congrats_intent);
	}

	public void handleException(Exception e) {
		Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
	}


}
