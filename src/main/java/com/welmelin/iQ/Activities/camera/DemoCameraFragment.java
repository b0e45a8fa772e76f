/*
 * Shows a camera preview on a SurfaceView and saves each picture taken through takeSimplePicture.
 * The preview starts only once both the camera (opened in onResume) and the surface holder (set in
 * surfaceCreated) exist, so whichever arrives second starts it. onPause releases the camera. Each
 * picture is written to the public pictures folder and inserted into MediaStore, and the preview
 * restarts unless the host asks for single shots.
 */
package com.welmelin.iQ.Activities.camera;

import android.app.Fragment;
import android.content.ContentValues;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera preview that takes a picture on request and saves it as a JPEG in the public pictures
 * folder, registered in MediaStore so that the host can read it as the newest image. The host
 * activity implements Contract.
 */
public class DemoCameraFragment extends Fragment implements SurfaceHolder.Callback {

    public interface Contract {
        boolean isSingleShotMode();

        void setSingleShotMode(boolean mode);
    }

    private Camera camera;
    private SurfaceHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the first back-facing camera on each resume, since onPause gives it up.
        camera = Camera.open();
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            // Released on every pause so other apps can use the camera. Setting it to null keeps
            // surfaceCreated from starting a preview on a released camera.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder keeps onResume from binding the preview to a destroyed surface.
        holder = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failed binding is only logged, and the preview stays off until the next resume or
            // new surface.
            e.printStackTrace();
        }
    }

    /**
     * Call only while resumed, because camera is null after onPause.
     */
    public void takeSimplePicture() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                savePicture(data);
                // The preview stops after a picture; it goes on unless the host wants one shot.
                if (!((Contract) getActivity()).isSingleShotMode()) {
                    cam.startPreview();
                }
            }
        });
    }

    private void savePicture(byte[] data) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Names files by local time to the second, as IMG_yyyyMMdd_HHmmss.jpg, with Locale.US
        // keeping the digits ASCII. Two shots within one second get one name, and the later write
        // replaces the earlier file.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is registered in MediaStore when writing fails.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN records the save time in milliseconds, not the moment of capture.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
