/*
 * Shows the preview of a camera that has already been opened. surfaceCreated only binds the
 * display. surfaceChanged, which follows creation and every resize, restarts the preview in
 * portrait with the frame callback attached and then asks for autofocus. This class never opens or
 * releases the camera.
 */
package com.dormevio.zhiyue.android.view.activity.qrscan;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;

/**
 * 扫码取景：把相机预览画到 SurfaceView 上，每帧交给 previewCallback，并开始自动对焦
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";

	private final SurfaceHolder mHolder;
	private final Camera mCamera;
	private final PreviewCallback previewCallback;
	private final AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, PreviewCallback previewCb, AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;

		mHolder = getHolder();
		// Registering itself lets the surface lifecycle drive the camera calls below.
		mHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A failure here is only logged; surfaceChanged binds the display again anyway.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// 相机由 QrScanActivity 释放
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			// Stops any running preview so it can be restarted on the current surface; an
			// exception here just means nothing was running yet.
			mCamera.stopPreview();
		} catch (Exception e) {
			// 预览还没开始
		}
		try {
			// 竖屏
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// Autofocus is requested once per restart, after the preview is running.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// Any failure leaves the preview stopped and is only logged.
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}
}
