/*
 * Camera host for the CWAC camera library. It reports the front-camera and flash choices that the
 * camera fragment sets on it, keeps to single-shot still mode without video, and handles the
 * captured bitmap. saveImage squares and scales the picture, overlays the partner frame when
 * enabled, and writes it to the shared tmp file and to a timestamped public copy. It then records
 * the mission as done with the public path, closes the camera activity and opens the congrats
 * screen. The context must be the CameraActivity, since it is cast to read the mission and frame
 * flag and to finish the activity.
 */
package com.bralarix.activities.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.commonsware.cwac.camera.SimpleCameraHost;
import com.bralarix.activities.CongratsActivity;
import com.bralarix.helpers.FWConfig;
import com.bralarix.helpers.FWHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class OFCameraHost extends SimpleCameraHost {

	private Context context;

	/**
	 * MIME type passed to the media scanner for the public copy.
	 */
	private static final String[] SCAN_TYPES={"image/jpeg"};
	public boolean isFrontCameraTurnedOn;
	public boolean isFlashTurnedOn;

	public OFCameraHost(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean useFrontFacingCamera() {		
		return (this.isFrontCameraTurnedOn);
	}

	@Override
	public boolean useSingleShotMode() {
		return(true);
	}

	@Override
	protected boolean mayUseForVideo() {
		return(false);
	}

	@Override
	public Camera.Parameters adjustPictureParameters(Camera.Parameters parameters) {
		// Flash is applied to each picture's parameters, so a toggle made before capture takes
		// effect on that shot.
		setFlashMode(parameters);
		return super.adjustPictureParameters(parameters);
	}

	@Override
	protected File getPhotoPath(){
		return new File(CameraActivity.picture_uri.getPath());
	}

	// If the picture is higher than IMAGE_SIZE_PIXEL, we crop it to a square,
	// resize it to IMAGE_SIZE_PIXEL x IMAGE_SIZE_PIXEL and save it at full JPEG quality
	@Override
	public void saveImage(Bitmap image) {		
		final File photo=getPhotoPath();

		// Any earlier tmp picture is removed first, so nothing from a previous shot stays in the
		// file.
		if (photo.exists()) photo.delete();

		Bitmap scaledSquareBitmap = null;
		Bitmap scaledBitmap = null;
		// Pictures 1024 pixels high or less skip this branch: no file is written, the activity
		// stays open, and only the source bitmap is recycled.
		if (image.getHeight() > CameraActivity.IMAGE_SIZE_PIXEL) {
			int side = Math.min(image.getWidth(), image.getHeight());

			// The square is taken from the top-left corner; for example, a 1600×1200 picture gives
			// a 1200×1200 square, which is then scaled to 1024×1024.
			scaledSquareBitmap = Bitmap.createBitmap(image, 0, 0, side, side);
			scaledBitmap = Bitmap.createScaledBitmap(scaledSquareBitmap, CameraActivity.IMAGE_SIZE_PIXEL, CameraActivity.IMAGE_SIZE_PIXEL, true);
		}				
		if (scaledBitmap != null) {									
			try {
				FileOutputStream out = new FileOutputStream(getPhotoPath());
				// The frame is merged only if its image is already in the image loader cache.
				if (FWConfig.CAMERA_SPECIAL_FRAME_ENABLED && ((CameraActivity) context).isFrameActivated) {
					Bitmap frame_bitmap = FWHelper.lookingForBitmapWithUriInImageLoaderCache(FWHelper.helper().partner.frame_image);
					if (frame_bitmap != null) {
						scaledBitmap = FWHelper.mergeTwoBitmaps(scaledBitmap, frame_bitmap);
					}
				}	
				// The same bitmap is written twice: to the tmp file handed to congrats, and to
				// Pictures/BralaRix as FW_yyyyMMdd_HHmmss.jpg.
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// The mission keeps the public copy's path, while congrats receives the tmp file
				// URI.
				String imagePath = savePublicCopy(context, scaledBitmap);
				FWHelper.helper().addMissionDone(((CameraActivity) context).mission.id, imagePath);
				((CameraActivity) context).finish();
				startCongratsActivity();
			} catch (FileNotFoundException e) {
				handleException(e);
			} catch (IOException e) {
				handleException(e);
			}			
			// Both intermediate bitmaps are recycled whether the save succeeded or threw.
			scaledSquareBitmap.recycle();
			scaledBitmap.recycle();
		} 
		if (image != null ) {	
			image.recycle();
		}
	}

	/**
	 * Writes the picture to Pictures/BralaRix as FW_yyyyMMdd_HHmmss.jpg and returns its path, the
	 * copy that the mission keeps.
	 */
	static String savePublicCopy(Context context, Bitmap scaledBitmap) throws IOException {
		// Names have one-second resolution, so two saves within the same second share a name and
		// the later one overwrites the first.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String mImageName="FW_"+ timeStamp +".jpg";
		String imagePath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES) + "/BralaRix/" + mImageName;
		File output = new File(imagePath);
		// Creates Pictures/BralaRix on first use.
		if(!output.exists()){
			output.getParentFile().mkdirs();
		}
		FileOutputStream outputFile = new FileOutputStream(output);
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputFile);
		outputFile.close();

		// Scanning makes the new file visible to gallery apps without waiting for a system rescan.
		MediaScannerConnection.scanFile(context, new String[] { imagePath },
				SCAN_TYPES, null);
		return imagePath;
	}

	private void startCongratsActivity() {
		Intent congrats_intent = new Intent(context, CongratsActivity.class);
		congrats_intent.putExtra("picture_uri", CameraActivity.picture_uri.toString());
		congrats_intent.putExtra("mission",  new Gson().toJson(((CameraActivity)context).mission));
		context.startActivity(congrats_intent);
	}	

	private void setFlashMode(Camera.Parameters parameters) {
		// Only ON or OFF is ever set, so auto flash is never used.
		if (isFlashTurnedOn) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		} else {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
	}

	@Override
	public void handleException(final Exception e) {
		// The toast is shown on the UI thread
		((CameraActivity)context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});

	}
}
