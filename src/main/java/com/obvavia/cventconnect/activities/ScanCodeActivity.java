package com.obvavia.cventconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvavia.cventconnect.util.FileUtils;

import java.io.File;

/**
 * Scans a QR code: takes a picture with the camera, reads the code in it and returns its text in the
 * SCAN_RESULT extra; no picture, or a picture without a code, returns RESULT_CANCELED
 */
public class ScanCodeActivity extends Activity {

	public static final String SCAN_RESULT = "SCAN_RESULT";

	private static final int CAMERA_ACTIVITY_REQUEST_CODE = 1;

	private File mPicture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPicture = new File(FileUtils.getCacheDirectory(this, "scan", false), "scan.jpg");
		if (savedInstanceState == null) {
			mPicture.delete();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPicture));
			startActivityForResult(intent, CAMERA_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String code = resultCode == RESULT_OK ? readCode(mPicture) : null;
		if (code != null) {
			setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The text of the QR code in the picture, or null */
	private static String readCode(File picture) {
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
