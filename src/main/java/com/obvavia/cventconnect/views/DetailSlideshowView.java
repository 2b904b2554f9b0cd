/*
 * Builds a photo-feed preview from a feed id. The constructor derives the path of the cached
 * feed.json from the id and starts a download that refreshes that file from the cloud directory.
 * It also runs a parse task that reads the first entry's ImageList and loads its first URL into an
 * image view that fits the available width. When the file is already cached, parsing starts at
 * once and the download runs without a callback; otherwise the download's callback starts the
 * parse. A tap on the image launches a screen given the feed file path, and a skin play icon is
 * laid over the centre.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.FeedinatorInterface;
import com.obvavia.cventconnect.asynctasks.GetFeedinatorFileAsyncTask;
import com.obvavia.cventconnect.asynctasks.GetFeedinatorPhotosAsyncTask;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * Shows the first image of a Feedinator photo feed, with a play indicator on top.
 * Uses slideshow.html from the slideshow cache directory.
 */
public class DetailSlideshowView extends RelativeLayout implements FeedinatorInterface {
    private SeedPreferences mSettings;
    private ImageLoader mImageLoader;
    private String mSkin;
    private String mSkinPath;
    /**
     * mJsonFactory is created by each parse task's constructor; mJsonParser and mNode are written
     * by that task's background parse and then read in the same task.
     */
    private MappingJsonFactory mJsonFactory;
    private JsonParser mJsonParser;
    private JsonNode mNode;
    private String mFeedUri;
    private StretchedImageView mImage;
    /**
     * These ids travel through the fetch tasks, and startFeedinatorFetch and feedinatorResults
     * compare them to tell parsing from downloading.
     */
    private static final long PARSE_PHOTOS = 1;
    private static final long FETCH_FEED = 2;
    private String mDirectory;
    private String mFileName;
    private int mClientEventId;
    private File mCacheDir;
    private ImageView mPlayImage;

    /**
     * Base height before density scaling; a constructor argument of -1 selects it.
     */
    private final int DEFAULT_IMAGE_HEIGHT = 320;
    private int mMaxImageHeight = DEFAULT_IMAGE_HEIGHT;

    public DetailSlideshowView(Context context, SeedPreferences settings, String skin, long feedId) {
        this(context, settings, skin, feedId, -1);
    }

    public DetailSlideshowView(Context context, SeedPreferences settings, String skin, long feedId, int maxImageHeight) {
        super(context);
        // setSettings must run before setFeedUri, which reads ClientEventID from the settings.
        setSettings(settings);
        mImageLoader = ImageLoader.getInstance();
        mSkin = skin;
        this.setGravity(Gravity.CENTER);

        setFeedUri(feedId);

        // if no max height param specified, set the default
        if (maxImageHeight == -1) {
            setMaxImageHeight(DEFAULT_IMAGE_HEIGHT);
        } else {
            setMaxImageHeight(maxImageHeight);
        }

        this.init(null);
    }

    public void init(RelativeLayout.LayoutParams lp) {
        String feedUri = getFeedUri();
        // Takes the text after the last "feeds" through the last slash, so a path like
        // .../feeds/Feedinator/-1/42/feed.json gives "/Feedinator/-1/42/". That string serves both
        // as the local sub-directory for parsing and as the path segment of the download URL.
        mDirectory = feedUri.substring(feedUri.lastIndexOf("feeds") + 5, feedUri.lastIndexOf("/") + 1);
        mFileName = "feed.json";
        mClientEventId = getSettings().getInt("ClientEventID", 0);
        mCacheDir = FileUtils.getFeedCacheDirectory(getContext(), mClientEventId, "slideshow", null, true, false);

        // With a cached file, getCachedFeed has already started parsing with this view as
        // delegate, so the download runs with no delegate. Without a cached file, this view is the
        // download's delegate and feedinatorResults starts the parse when it completes.
        if (getCachedFeed(feedUri)) {
            startFeedinatorFetch(mDirectory, mFileName, null, FETCH_FEED, false);
        } else {
            startFeedinatorFetch(mDirectory, mFileName, this, FETCH_FEED, false);
        }

        // The letterbox colour fills the space around the photo, and Color.parseColor throws
        // IllegalArgumentException for an unparsable setting.
        this.setBackgroundColor(Color.parseColor(getSettings().getString("flickrLetterbox", "#ff000000")));

        // mImage is assigned after the tasks start; their onPostExecute, which uses it, runs on
        // the main thread, so it comes after init returns when the view is built there.
        mImage = new StretchedImageView(getContext());
        mImage.setAdjustViewBounds(true);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.addRule(CENTER_IN_PARENT);
        mImage.setLayoutParams(imgParams);

        addView(mImage);

        // mSkinPath is a format template ending in %1$s, filled with a file name from this skin's
        // folder in the skins cache.
        StringBuilder skinPathBuilder = new StringBuilder(FileUtils.getCacheDirectory(getContext(), "skins", false, true).getPath());
        skinPathBuilder.append("/");
        skinPathBuilder.append(mSkin);
        skinPathBuilder.append("/%1$s");
        mSkinPath = skinPathBuilder.toString();

        try {
            BitmapFactory.Options skinOptions = new BitmapFactory.Options();
            // Only the bounds are decoded, which gives the icon's pixel size without loading the
            // bitmap; that size is scaled for the screen and sizes the play icon.
            skinOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(String.format(mSkinPath, "ind_detail_play.png")), null, skinOptions);
            RelativeLayout.LayoutParams playRectParams = new RelativeLayout.LayoutParams(SeedUtils.getScaledSkinDimension(skinOptions.outWidth, getContext()),
                    SeedUtils.getScaledSkinDimension(skinOptions.outHeight, getContext()));
            playRectParams.addRule(RelativeLayout.BELOW, R.id.main_countdown_timer_layout);
            playRectParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mPlayImage = new ImageView(getContext());
            mPlayImage.setLayoutParams(playRectParams);
            mPlayImage.setBackgroundDrawable(FileUtils.getDrawable(getContext(), "ind_detail_play.png"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (mPlayImage != null) {
            addView(mPlayImage);
        }
    }

    /**
     * Scales the image to the available width, capped at the max image height.
     */
    class StretchedImageView extends ImageView {
        public StretchedImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Drawable d = getDrawable();

            if (d != null) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int diw = d.getIntrinsicWidth();
                if (diw > 0) {
                    // Integer division truncates, so 1080 * 601 / 800 gives 811, not 811.35.
                    int height = width * d.getIntrinsicHeight() / diw;
                    if (height <= getMaxImageHeight()) {
                        setMeasuredDimension(width, height);
                    } else {
                        double ratio = (double)getMaxImageHeight() / height;
                        width = (int)Math.round(width * ratio);
                        setMeasuredDimension(width, getMaxImageHeight());
                    }
                } else {
                    // A drawable without an intrinsic width, such as a colour fill reporting -1,
                    // falls back to the default measure.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                // Until loadImage delivers a bitmap there is no drawable, so the default measure
                // applies.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Load image into the layout using UniversalImageLoader.
     * @param imageUrlString
     */
    protected void loadImage(String imageUrlString) {
        // Delegates to the shared ImageLoader singleton, which sets the loaded bitmap on mImage
        // itself.
        mImageLoader.displayImage(imageUrlString, mImage);
    }

    /**
     * Downloads the image at the given url and returns it as a drawable
     * @param url
     * @throws IOException
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        // This blocks on the network, so it must run off the main thread, and BitmapFactory
        // returns null for data it cannot decode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        Bitmap bmp = BitmapFactory.decodeStream(input);
        return new BitmapDrawable(bmp);
    }

    /**
     * Scales the base height by screen density: for 320, a density of 3 or more gives 480, a
     * density from 2 to under 3 gives 320, and anything lower gives 160.
     */
    public void setMaxImageHeight(int imageHeight) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.density >= 3) {
            mMaxImageHeight = (int)(imageHeight * 1.5);
        } else if (metrics.density >= 2) {
            mMaxImageHeight = imageHeight;
        } else {
            mMaxImageHeight = imageHeight / 2;
        }
    }

    public int getMaxImageHeight() {
        return mMaxImageHeight;
    }

    /**
     * Set the feed Uri
     * @param feedId
     */
    public void setFeedUri(long feedId) {
        // The feed id becomes a fixed Feedinator/-1/<id>/ sub-directory of the feeds cache; only
        // the path is stored, and the file need not exist yet.
        String feedSubDir = "Feedinator/-1/" + feedId + "/";
        String fileName = "feed.json";
        File feedDir = FileUtils.getFeedCacheDirectory(EventApplication.getContext(), getSettings().getInt("ClientEventID", 0), "feeds", feedSubDir, true, true);
        File feedFile = new File(feedDir, fileName);
        mFeedUri = feedFile.getPath();

    }

    /**
     * @return the feed Uri
     */
    public String getFeedUri() {
        return mFeedUri;
    }

    /**
     * @return the mSettings
     */
    public SeedPreferences getSettings() {
        return mSettings;
    }

    /**
     * @param settings the mSettings to set
     */
    public void setSettings(SeedPreferences settings) {
        this.mSettings = settings;
    }

    public void invalidateImageView() {
        if (mImage != null) {
            mImage.invalidate();
        }
    }

    private File getCachedDir() {
        return mCacheDir;
    }

    /**
     * Besides testing for the file, this starts the parse when it exists, so true means parsing
     * has begun.
     */
    private Boolean getCachedFeed(String uri) {
        File feed = new File(uri);
        if (feed.exists()) {
            startFeedinatorFetch(mDirectory, mFileName, this, PARSE_PHOTOS, false);
            return true;
        }
        return false;
    }

    /**
     * Parses a local feed file off the main thread, then loads the first image and sets up the tap
     * handler on the main thread.
     */
    class GetFeedinatorPhotoAsyncTask extends GetFeedinatorPhotosAsyncTask {
        private File mFeedFile;
        private String mResultString;

        public GetFeedinatorPhotoAsyncTask(FeedinatorInterface delegate) {
            super(delegate);
            // The factory is stored in the outer view, where parseJsonFile reads it.
            mJsonFactory = new MappingJsonFactory();
        }

        @Override
        protected FeedinatorInterfaceObject doInBackground(Object... params) {
            FeedinatorInterfaceObject result = null;
            // params must be the feed File followed by the Long id, as startFeedinatorFetch passes
            // them.
            mFeedFile = (File)params[0];
            parseJsonFile(mFeedFile);

            // Each get returns null when its entry is missing, so an empty array, a first element
            // without ImageList or an empty ImageList all yield no result, and the view shows no
            // image.
            if (getJsonObject(0) != null && getJsonObject(0).get("ImageList") != null && getJsonObject(0).get("ImageList").get(0) != null) {
                String s = getJsonObject(0).get("ImageList").get(0).getValueAsText();
                result = new FeedinatorInterfaceObject();
                result.resultString = s;
                result.id = (Long)params[1];
            }

            return result;
        }

        @Override
        protected void onPostExecute(FeedinatorInterfaceObject result) {
            if (result != null) {
                if (result.resultString != null) {
                    mResultString = result.resultString;
                    loadImage(mResultString);
                    mImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes launch code 1001 and the cached feed file's path.
                            ClassUtils.launchClass(getContext(), mSettings, null, 1001, -1L, "", mFeedFile.getPath());
                        }
                    });
                    // super.onPostExecute is reached only when an image URL was found.
                    super.onPostExecute(result);
                }
            }
        }

        /**
         * On a parse or I/O failure mNode keeps its previous value, which is null on first use.
         */
        private void parseJsonFile(File file) {
            try {
                mJsonParser = mJsonFactory.createJsonParser(file);
                mJsonParser.nextToken();
                mNode = mJsonParser.readValueAsTree();
                mJsonParser.close();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * When mNode is null, the exception is caught and null is returned; JsonNode.get also
         * returns null for an index out of range or a non-array node.
         */
        private JsonNode getJsonObject(int index) {
            JsonNode temp = null;
            try {
                temp = mNode.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temp;
        }
    }

    @Override
    public <T> void startFeedinatorFetch(T directory, T fileName, FeedinatorInterface di, Long id, boolean overwrite) {
        // id is unboxed for these comparisons, so it must not be null. A parse starts only if the
        // cached file exists; otherwise nothing runs and no callback follows.
        if (id == PARSE_PHOTOS) {
            File feedDir = FileUtils.getFeedCacheDirectory(getContext(), mClientEventId, "feeds", (String)directory, true, true);
            File feedFile = new File(feedDir, (String)fileName);
            if (feedFile.exists()) {
                GetFeedinatorPhotoAsyncTask getPhotosAsyncTask = new GetFeedinatorPhotoAsyncTask(di);
                getPhotosAsyncTask.execute(feedFile, id);
            }

        } else if (id == FETCH_FEED) {
            GetFeedinatorFileAsyncTask getFeedinatorFeedAsyncTask = new GetFeedinatorFileAsyncTask(di);
            // With mDirectory "/Feedinator/-1/42/", the URL is the CloudDirectory setting followed
            // by Feeds/Feedinator/-1/42/feed.json.
            String url = mSettings.getString("CloudDirectory", "") + "Feeds" + (String)directory + (String)fileName;
            getFeedinatorFeedAsyncTask.execute(url, id, "", mClientEventId);
        }
    }

    @Override
    public <T> void feedinatorCancelled(T result) {
        // Other cancel codes are ignored.
        if (result == GetFeedinatorFileAsyncTask.CancelCode.NoDataConnection) {
            SeedUtils.showNoConnectionDialog(getContext());
        }
    }

    @Override
    public <T> void feedinatorResults(T result) {
        FeedinatorInterfaceObject item = (FeedinatorInterfaceObject)result;

        if (item.id == PARSE_PHOTOS) {
            String rawFeedData = item.resultString;
            try {
                if (!StringUtils.isNullOrEmpty(rawFeedData)) {
                    StringBuilder builder = new StringBuilder(getCachedDir().getPath());
                    builder.append("/slideshow.html");
                    try {
                        FileReader fr = new FileReader(builder.toString());
                        BufferedReader br = new BufferedReader(fr);

                        StringBuilder sb = new StringBuilder();

                        String line = null;

                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                            sb.append('\n');
                        }

                        // The marker "%%javascript%%" is 14 characters long, hence the replace
                        // end. It is swapped for the feed data followed by slideshowPosition = 0;,
                        // and a template without the marker is left as read.
                        int startPositionLabelIndex = sb.indexOf("%%javascript%%");

                        String startPosition = String.format("slideshowPosition = %1$s;", 0);

                        if (startPositionLabelIndex != -1) {
                            sb.replace(startPositionLabelIndex, startPositionLabelIndex + 14, rawFeedData + startPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (item.id == FETCH_FEED) {
            // A finished download starts the parse of the refreshed file, with this view as
            // delegate.
            startFeedinatorFetch(mDirectory, mFileName, this, PARSE_PHOTOS, false);
        }
    }
}
