package com.prilalio.snowleopard.qrcode.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开/关闭、预览、按请求取一帧预览数据、闪光灯
 */
public final class CameraManager {

	private static CameraManager sCameraManager;

	private final Context mContext;
	private Camera mCamera;
	private boolean mPreviewing;
	private Handler mPreviewHandler;
	private int mPreviewMessage;

	/**
	 * 把一帧预览数据(NV21, 宽, 高)发给请求者，每次请求只发一帧
	 */
	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (mPreviewHandler != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				mPreviewHandler.obtainMessage(mPreviewMessage, size.width, size.height, data).sendToTarget();
				mPreviewHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		mContext = context;
	}

	/**
	 * 用Application初始化，同一Application只建一次
	 */
	public static void init(Context context) {
		if (sCameraManager == null || sCameraManager.mContext != context) {
			sCameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return sCameraManager;
	}

	/**
	 * 当前打开的相机，未打开时为null
	 */
	public Camera getCamera() {
		return mCamera;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("no camera");
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
		}
	}

	public void closeDriver() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mPreviewing = false;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
		mPreviewHandler = null;
	}

	/**
	 * 请求一帧预览，数据以消息what=message发给handler：arg1宽、arg2高、obj为byte[]
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = message;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * 打开闪光灯
	 */
	public void openFlashlight(Context context) {
		setTorch(context, Camera.Parameters.FLASH_MODE_TORCH);
	}

	/**
	 * 关闭闪光灯
	 */
	public void closeFlashlight(Context context) {
		setTorch(context, Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setTorch(Context context, String flashMode) {
		if (mCamera != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(flashMode);
			mCamera.setParameters(parameters);
		}
	}
}
