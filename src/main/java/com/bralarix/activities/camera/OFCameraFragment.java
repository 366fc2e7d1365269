package com.bralarix.activities.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.commonsware.cwac.camera.acl.CameraFragment;
import com.bralarix.R;
import com.bralarix.helpers.FWConfig;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWImageLoader;

/**
 * Live preview with a square mask, flash toggle, capture and gallery buttons; captured pictures
 * are handled by OFCameraHost.
 */
public class OFCameraFragment extends CameraFragment {

	private static final String KEY_USE_FFC = "com.commonsware.cwac.camera.demo.USE_FFC";
	/**
	 * The result goes to CameraActivity.onActivityResult, because the activity starts the picker.
	 */
	public final static int PHOTO_FROM_GALLERY_SELECTED = 6556;

	private OFCameraHost cameraHost;	

	private View cameraView;	

	// If we want to add a frame on the picture, this will be the imageview containing it
	private ImageView cameraFrame;

	// button to change the flash mode : ON/OFF
	private ImageButton buttonFlash;
	// button to take a picture itself. 
	private ImageButton buttonCapture;
	// button to take a picture from the gallery instead
	private ImageButton buttonGallery;

	// viewGroup inside the fragment that force the square mask. 
	private RelativeLayout cameraSquare;

	private boolean isFlashTurnedOn;

	/**
	 * The camera choice travels in the arguments so it survives the fragment being recreated.
	 */
	public static OFCameraFragment newInstance(boolean ffc) {
		OFCameraFragment f = new OFCameraFragment();

		Bundle args = new Bundle();
		args.putBoolean(KEY_USE_FFC, ffc);
		f.setArguments(args);

		return (f);
	}
	public void onCreate(Bundle savedInstanceState) {		
		((CameraActivity)this.getActivity()).isFrameActivated = true;
		super.onCreate(savedInstanceState);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cameraHost = new OFCameraHost(getActivity());
		cameraHost.isFrontCameraTurnedOn = getArguments().getBoolean(KEY_USE_FFC);

		// The host must be set before super.onCreateView, which builds the camera view from it.
		setHost(cameraHost);

		cameraView = super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.camera_fragment, null);

		if (FWConfig.CAMERA_SPECIAL_FRAME_ENABLED) {			
			cameraFrame = (ImageView)view.findViewById(R.id.camera_frame);
		}

		buttonFlash = (ImageButton)view.findViewById(R.id.button_flash);
		buttonCapture = (ImageButton)view.findViewById(R.id.button_capture);
		buttonGallery = (ImageButton)view.findViewById(R.id.button_gallery);
		FrameLayout cameraPreviewLayout = (FrameLayout)view.findViewById(R.id.camera_preview);
		// Index 0 puts the preview behind the mask, the frame and the buttons in the layout.
		cameraPreviewLayout.addView(cameraView,0);

		cameraSquare = (RelativeLayout)view.findViewById(R.id.square_layout);
		cameraSquare.setBackgroundColor(getResources().getColor(R.color.transparent)); //make the square mask transparent
		if (FWConfig.CAMERA_SPECIAL_FRAME_ENABLED) {
			cameraSquare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the frame is displayed and it's clicked, we remove it.
					// But it's more than that, it's completly desactivate the frame. The user won't see it on the final render. 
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

		// The mask is a square as wide as the display, e.g. 1080 x 1080 on a 1080-pixel-wide
		// screen.
		int size = FWHelper.helper().getDisplaySize().x;

		ViewGroup.LayoutParams mParams = cameraSquare.getLayoutParams();
		mParams.width = size;
		mParams.height = size;
		cameraSquare.setLayoutParams(mParams);

		buttonCapture.setOnClickListener(buttonCaptureListener);
		buttonFlash.setOnClickListener(buttonFlashListener);
		buttonGallery.setOnClickListener(buttonGalleryListener);

		// Flash stays disabled on devices without the flash feature.
		buttonFlash.setEnabled(((CameraActivity)getActivity()).hasFlash);

		if(FWConfig.CAMERA_SPECIAL_FRAME_ENABLED && 
				FWHelper.helper().partner.frame_image != null && !FWHelper.helper().partner.frame_image.isEmpty() ) {						
			// The frameview need to not be bigger than the crop picture frame 
			ViewGroup.LayoutParams cparams = cameraSquare.getLayoutParams();				
			// The frame shares the square's params, so it covers exactly the mask area.
			cameraFrame.setLayoutParams(cparams);

			FWImageLoader imageLoader = FWImageLoader.getInstance();
			imageLoader.displayImage(FWHelper.helper().partner.frame_image, cameraFrame);			
		}
		return (view);
	}

	@Override
	public void onActivityCreated(Bundle state) {		
		super.onActivityCreated(state);
	}

	// The callback method for the Capture Button. Take the current frame and create a Bitmap with it
	private View.OnClickListener buttonCaptureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for the picture as a Bitmap, which reaches OFCameraHost.saveImage.
			takePicture(true, false);
		}
	};

	// The callback method for the Flash Button. Active or desactive the flash.
	private View.OnClickListener buttonFlashListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The icon shows the new state; the host reads the flag only when the next picture's
			// parameters are adjusted.
			if (!isFlashTurnedOn) { //if the current state of the flash is off, we show the flash on icon
				buttonFlash.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.camera_button_flash_on));
			} else { //the same if the flash mode is ON previously
				buttonFlash.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.camera_button_flash_off));
			}			
			isFlashTurnedOn = !isFlashTurnedOn;
			cameraHost.isFlashTurnedOn = isFlashTurnedOn;
		}
	};

	/**
	 * Opens any app that can return an image.
	 */
	private View.OnClickListener buttonGalleryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			getActivity().startActivityForResult(intent, PHOTO_FROM_GALLERY_SELECTED);
		}
	};
}
