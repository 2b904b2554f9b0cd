/*
 * Fetches a bitmap for an image view in the background, using the view's tag as the URL. The
 * memory cache is tried first; only on a miss with a connection is the image downloaded, decoded
 * and cached. The result is set on the view only if the tag still holds the same URL.
 */
package com.obvavia.cventconnect.photoflair.async_tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.utils.PfConnectionUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the image at the URL in the view's tag into the view, through PhotoFlairInstance's bitmap cache.
 */
public class LazyLoadImage extends AsyncTask<ImageView, Void, Bitmap> {

	private Context mContext;
	private ImageView mView;
	private String mUrl;

	public LazyLoadImage(Context context) {
		mContext = context;
	}

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		mView = params[0];
		mUrl = (String) mView.getTag();
		Bitmap bitmap = PhotoFlairInstance.getInstance().getBitmapFromMemCache(mUrl);
		// A cache hit returns at once; a miss while offline returns null, and the view keeps what
		// it shows.
		if (bitmap != null || !PfConnectionUtils.isConnected(mContext)) {
			return bitmap;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			InputStream in = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			PhotoFlairInstance.getInstance().addBitmapToMemoryCache(mUrl, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// the view may have been handed another image meanwhile
		if (bitmap != null && mUrl.equals(mView.getTag())) {
			mView.setImageBitmap(bitmap);
		}
	}
}
