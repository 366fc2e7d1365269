/*
 * Stand-in for the camera library's SimpleCameraHost (the camera is a device; no registry serves
 * the library): the settings a CameraFragment asks of its host, and where the taken picture goes.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class SimpleCameraHost {
    private final Context context;

    public SimpleCameraHost(Context context) {
        this.context = context;
    }

    public boolean useFrontFacingCamera() {
        return false;
    }

    /** True: the preview stops once a picture is taken */
    public boolean useSingleShotMode() {
        return false;
    }

    protected boolean mayUseForVideo() {
        return true;
    }

    public Camera.Parameters adjustPictureParameters(Camera.Parameters parameters) {
        return parameters;
    }

    /**
     * Every shot goes to one fixed photo.jpg, overwriting the last; the library instead names each
     * photo by its time.
     */
    protected File getPhotoPath() {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.jpg");
    }

    /** Receives the picture that the fragment took */
    public void saveImage(Bitmap image) {
        try (FileOutputStream out = new FileOutputStream(getPhotoPath())) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void handleException(Exception e) {
        Log.e("SimpleCameraHost", "camera", e);
    }
}
