package com.prilalio.snowleopard.qrcode.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.qrcode.camera.CameraManager;
import com.prilalio.snowleopard.ui.QRCodeScanActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码流程：在解码线程中逐帧解码预览数据，成功后把结果交给Activity，失败则再取下一帧
 */
public final class CaptureActivityHandler extends Handler {

	private final QRCodeScanActivity mActivity;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private final HandlerThread mDecodeThread = new HandlerThread("decode");
	private final Handler mDecodeHandler;
	private boolean mDecoding;

	/**
	 * @param decodeFormats 要识别的格式，null为全部
	 * @param characterSet 字符集，可为null
	 */
	public CaptureActivityHandler(QRCodeScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		mActivity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		mReader.setHints(hints);
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				return true;
			}
		});
		CameraManager.get().startPreview();
		requestDecode();
	}

	private void requestDecode() {
		mDecoding = true;
		CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
		mActivity.drawViewfinder();
	}

	/**
	 * 在解码线程运行：解码整帧NV21预览数据
	 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧未识别
		} finally {
			mReader.reset();
		}
		if (result != null) {
			obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} else {
			sendEmptyMessage(R.id.decode_failed);
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!mDecoding) {
			return;
		}
		if (message.what == R.id.decode_succeeded) {
			mDecoding = false;
			mActivity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
		}
	}

	/**
	 * 停止预览和解码线程，丢弃未处理的结果
	 */
	public void quitSynchronously() {
		mDecoding = false;
		CameraManager.get().stopPreview();
		mDecodeThread.quit();
		try {
			mDecodeThread.join(500);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
