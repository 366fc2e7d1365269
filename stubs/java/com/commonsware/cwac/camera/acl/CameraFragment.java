/*
 * Stand-in for the camera library's CameraFragment for ActionBarSherlock (the camera is a device;
 * no registry serves the library): a preview of the camera its host names, over
 * android.hardware.Camera, that hands the taken picture to the host as a Bitmap.
 */
package com.commonsware.cwac.camera.acl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.camera.SimpleCameraHost;

public class CameraFragment extends SherlockFragment implements SurfaceHolder.Callback {
    private SimpleCameraHost host;
    private Camera camera;
    private SurfaceHolder holder;

    public void setHost(SimpleCameraHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        int facing = host.useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing)
                camera = Camera.open(id);
        }
        startPreview();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /** The picture goes to the host's saveImage as a Bitmap when needBitmap is set */
    public void takePicture(final boolean needBitmap, boolean needByteArray) {
        // needByteArray goes unused: only a Bitmap ever reaches the host, whereas the library also
        // hands the host the raw JPEG bytes when that flag is set.
        camera.setParameters(host.adjustPictureParameters(camera.getParameters()));
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                if (!host.useSingleShotMode())
                    startPreview();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (needBitmap && bitmap != null)
                    host.saveImage(bitmap);
            }
        });
    }

    private void startPreview() {
        if (camera == null || holder == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            host.handleException(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }
}
