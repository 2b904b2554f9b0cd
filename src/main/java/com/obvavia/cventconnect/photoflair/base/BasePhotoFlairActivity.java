package com.obvavia.cventconnect.photoflair.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;
import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.complete.CompleteFragment;
import com.obvavia.cventconnect.photoflair.editor.EditorFragment;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.gallery.GalleryFragment;
import com.obvavia.cventconnect.photoflair.stockPhotos.StockPhotosFragment;
import com.obvavia.cventconnect.photoflair.store.StoreFragment;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.File;
import java.util.HashMap;

import org.codehaus.jackson.JsonNode;

public abstract class BasePhotoFlairActivity extends SherlockFragmentActivity {

    /* Flurry Constants */
    public static final String FLURRY_PARAM_INSTANCE_ID = "instance_id";
    private HashMap<String, String> mParams = null;

    /* Temp Settings Keys */
    protected final static String SETTINGS_KEY_EVENT_NAME = "EventName";
    protected final static String SETTINGS_KEY_PE_DIRECTORY_NAME = "PFDirectoryName";
    protected final static String SETTINGS_KEY_PHOTOS_DIRECTORY_NAME = "PhotosDirectoryName";

    /* Local Declarations */
    private View mRoot;
    private int mContainerID;
    private IPhotoFlairFrag mFragment, mCurrentFragment;
    /**
     * This is not final, so a subclass may replace the text before onCreate shows it.
     */
    protected static String STRING_SETUP_ERROR_TOAST = "Setup Incomplete.  See Logs.";
    private String mClassName, mPackageName, mVersionName;
    private JsonNode mAssetsJson;
    private File mPhotosDirectory, mImageFile;
    private Runnable mShowNewFragmentRunnable;
    private Drawable mProgressDrawable;
    private Bitmap mCompletedImage, mSelectedImage;
    private boolean mIsActivityResumed = false;
    private String mBase64Image, mSelectedImageName;
    private int mStoreID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key "ImageFilePath" must match the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("ImageFilePath") != null) {
                setImageFile(new File(savedInstanceState.getString("ImageFilePath")));
            }
        }
        mPackageName = getPackageName();
        // %1$s is a placeholder for a class name. For package "a.b" and name "Foo", String.format
        // gives "a.b.activities.Foo".
        mClassName = mPackageName + ".activities.%1$s";
        try {
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Fall back to the version code
            try {
                mVersionName = String.valueOf(getPackageManager().getPackageInfo(
                        getPackageName(),
                        0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                mVersionName = "";
            }
        }

        // maxMemory() is in bytes, so dividing by 1024 gives kilobytes. For example, a 64 MB heap
        // gives 65536 KB and a cache of 8192 KB.
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        PhotoFlairInstance.getInstance().setImageCache(new LruCache<String, Bitmap>(cacheSize) {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() / 1024
                        : (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
            }
        });

        // Subclass configuration must run after the image cache exists and before verification
        // reads the instance.
        photoFlairSetup();

        // Ensure that the client has setup all of the PhotoFlair assets properly.
        if (passesSetupVerification()) {
            replaceCurrentFragment(PhotoFlairFragType.GALLERY);
        } else {

            // On failed verification no fragment is shown; the activity finishes and the toast
            // reports the problem.
            finish();
            Toast.makeText(this, STRING_SETUP_ERROR_TOAST, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null file is saved, so a restore without the key leaves mImageFile unset.
        if (mImageFile != null) {
            // The absolute path is stored so the file can be rebuilt with new File() on restore.
            outState.putString("ImageFilePath", this.mImageFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * @param fragment
     *            the mFragment to set
     */
    public void setFragment(IPhotoFlairFrag fragment) {
        this.mFragment = fragment;
    }

    /**
     * This method allows for access to the mFragment property.
     * 
     * @return the mFragment
     */
    public IPhotoFlairFrag getFragment() {
        return this.mFragment;
    }

    /**
     * Gallery is the screen shown after a successful setup.
     */
    public IPhotoFlairFrag initializeGalleryFragment() {
        IPhotoFlairFrag result = new GalleryFragment();

        return result;
    }

    /**
     * This method will return an instance of the Complete Fragment class
     * 
     * @return The CompleteFragment instance
     */
    public IPhotoFlairFrag initializeCompleteFragment() {
        IPhotoFlairFrag result = null;

        // This branches on the type of mFragment, so mFragment must be non-null. The result is
        // null when mFragment is neither the editor nor the gallery, or is the gallery with no
        // selected image name.
        if (this.mFragment.getFragType() == PhotoFlairFragType.EDITOR) {
            result = new CompleteFragment(CompleteFragment.ViewType.COMPLETEVIEW);
        } else if (this.mFragment.getFragType() == PhotoFlairFragType.GALLERY) {
            if (mSelectedImageName != null) {
                result = new CompleteFragment(CompleteFragment.ViewType.IMAGEVIEW);
            }
        }
        return result;
    }

    /**
     * This method will return an instance of the Editing Fragment class
     * 
     * @return The EditingFragment instance
     */
    public IPhotoFlairFrag initializeEditingFragment() {
        IPhotoFlairFrag result = null;
        // Only a request from the stock photos fragment skips cropping; every other source gets
        // the cropping editor.
        if (this.mFragment.getFragType() == PhotoFlairFragType.STOCKPHOTOS) {
            result = new EditorFragment(EditorFragment.ViewType.NO_CROPPING);
        } else {
            result = new EditorFragment(EditorFragment.ViewType.CROPPING);
        }

        return result;
    }

    /**
     * This method will return an instance of the Store Fragment class
     * 
     * @return the StoreFragment instance
     */
    public IPhotoFlairFrag initializeStoreFragment() {
        IPhotoFlairFrag result = null;

        result = new StoreFragment();

        return result;
    }

    /** This method will return an instance of the StockPhotos Fragment class. */
    public IPhotoFlairFrag initializeStockPhotosFragment() {
        // Local Declarations
        IPhotoFlairFrag result = null;

        // Build our fragment
        result = new StockPhotosFragment();

        // Return our result
        return result;
    }

    /**
     * This method allows for access to the mCurrentFragment property
     * 
     * @param currentFragment
     *            the mCurrentFragment to set
     */
    public void saveCurrentFragment(IPhotoFlairFrag currentFragment) {
        this.mCurrentFragment = currentFragment;
    }

    /**
     * This method will set the mFragment variable and replace the currently
     * displayed fragment once the activity is resumed.
     */
    public void showFragment(final PhotoFlairFragType fragType, BasePhotoFlairFragment currentFrag) {

        // Cast our current fragment to the mFragment property
        this.mFragment = (IPhotoFlairFrag) currentFrag;

        // The container id is read again from the subclass on each call.
        this.mContainerID = getFragmentContainerId();

        // Initialize a new Runnable so the transaction is run in safe-way
        this.mShowNewFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                replaceCurrentFragment(fragType);
            }
        };

        // mIsActivityResumed is cleared in onPause and set again in onResume, so it decides
        // between running now and deferring.
        if (mIsActivityResumed) {
            this.mShowNewFragmentRunnable.run();
            this.mShowNewFragmentRunnable = null;
        }

    }

    /**
     * This method will transition through the fragments- remove the current
     * fragment and replace it with the appropriate desired one.
     * 
     * @param fragType
     */
    public int replaceCurrentFragment(PhotoFlairFragType fragType) {

        // Preserve the current fragment
        saveCurrentFragment(this.getFragment());

        // Now grab the proper fragment
        setFragment(PhotoFlairFragType.getFragmentFromType(this, fragType));

        // The transaction is never added to the back stack, so commit() returns a negative id.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(getFragmentContainerId(), (Fragment) this.mFragment);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // The menu is rebuilt through mFragment.onCreateOptionsMenu, so mFragment must already
        // hold the new fragment at this point.
        supportInvalidateOptionsMenu();
        return t.commit();
    }

    /**
     * This method will verify that the client has properly added all of the
     * right settings.
     * 
     * @return boolean indicating success
     */
    private boolean passesSetupVerification() {
        // Local Declarations
        boolean result = false;
        StringBuilder sb = new StringBuilder();
        PhotoFlairInstance instance = PhotoFlairInstance.getInstance();

        // Check for our various options
        if (instance.getLogoImage() == null) {
            sb.append("setLogoImage(BitmapDrawable);\n");
        }
        if (instance.getPackBarBgImage() == null) {
            sb.append("setPackBarBgImage(BitmapDrawable);\n");
        }
        if (instance.getSelectedStoreCellBgImage() == null) {
            sb.append("setSelectedStoreCellBgImage(BitmapDrawable);\n");
        }
        if (instance.getTakePictureImage() == null) {
            sb.append("setTakePictureImage(BitmapDrawable);\n");
        }
        if (instance.getChoosePictureImage() == null) {
            sb.append("setChoosePictureImage(BitmapDrawable);\n");
        }
        if (instance.getNoPhotoImage() == null) {
            sb.append("setNoPhotoImage(BitmapDrawable);\n");
        }
        if (instance.getDeleteButtonImage() == null) {
            sb.append("setDeleteButtonImage(BitmapDrawable);\n");
        }
        if (instance.getGalleryButtonImage() == null) {
            sb.append("setGalleryButtonImage(BitmapDrawable);\n");
        }
        if (instance.getShareButtonImage() == null) {
            sb.append("setShareButtonImage(BitmapDrawable);\n");
        }
        if (instance.getButtonBgImage() == null) {
            sb.append("setButtonBgImage(BitmapDrawable);\n");
        }
        if (instance.getStoreTrayBadgeImage() == null) {
            sb.append("setStoreTrayBadgeImage(BitmapDrawable);\n");
        }
        if (instance.getFooterImage() == null) {
            sb.append("setFooterImage(BitmapDrawable);\n");
        }
        if (instance.getResetButtonImage() == null) {
            sb.append("setResetButtonImage(BitmapDrawable);\n");
        }
        if (instance.getBackgroundImage() == null) {
            sb.append("setBackgroundImage(BitmapDrawable);\n");
        }
        if (instance.getServerUrlString() == null) {
            sb.append("setServerUrlString(String);\n");
        }
        if (instance.getWelcomeString() == null) {
            sb.append("setWelcomeString(String);\n");
        }
        if (instance.getTitleTextColor() == null) {
            sb.append("setTitleTextColor(Integer);\n");
        }
        if (instance.getButtonTextColor() == null) {
            sb.append("setButtonTextColor(Integer);\n");
        }
        if (instance.getStoreTitleTextColor() == null) {
            sb.append("setStoreTitleTextColor(Integer);\n");
        }
        if (instance.getStoreCellTextColor() == null) {
            sb.append("setStoreCellTextColor(Integer);\n");
        }
        if (instance.getDialogTitleBarTextColor() == null) {
            sb.append("setDialogTitleBarTextColor(Integer);\n");
        }
        if (instance.getDescriptionTextColor() == null) {
            sb.append("setDescriptionTextColor(Integer);\n");
        }
        if (instance.getDescriptionContainerColor() == null) {
            sb.append("setDescriptionContainerColor(Integer);\n");
        }
        if (instance.getDialogTitleBarColor() == null) {
            sb.append("setDialogTitleBarColor(Integer);\n");
        }
        if (instance.isStoreEnabled() == null) {
            sb.append("setStoreEnabled(Boolean);\n");
        }
        if (instance.isUseStockPhotos() == null) {
            sb.append("setUseStockPhotos(Boolean);\n");
        }

        // Throw our log message
        result = sb.toString().length() <= 0;
        if (!result) {
            Log.e(Constants.STRING_PHOTOFLAIR_TAG, "PhotoFlair Setup Issue:\nThe following methods need to be set in the photoFlairSetup() method:\n"
                    + sb.toString());
        }
        // Return our result
        return result;
    }

    /**
     * This method is to be used entirely for PE configuration. If you are
     * building an app or a project and want to use PE in it, here is where you
     * should set all of the values. The required values are checked right
     * after this method returns.
     */
    public abstract void photoFlairSetup();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resumed flag is set before the pending transaction runs, so a showFragment call made
        // during that run commits at once instead of being deferred again.
        setActivityResumed(true);

        if (this.mShowNewFragmentRunnable != null) {
            this.mShowNewFragmentRunnable.run();
            this.mShowNewFragmentRunnable = null;
        } else if (this.mFragment == null) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, showFragment only stores its request.
        mIsActivityResumed = false;
    }

    @Override
    public void onStop() {
        /* Destroy all memory instances */

        // Evict to the PhotoFlair Image Cache
        PhotoFlairInstance.getInstance().getImageCache().evictAll();

        // Destroy PhotoFlair Instance
        PhotoFlairInstance.destroy();

        super.onStop();
    }

    @Override
    public void onLowMemory() {

        /* Destroy all memory instances */

        // Evict to the PhotoFlair Image Cache
        PhotoFlairInstance.getInstance().getImageCache().evictAll();

        super.onLowMemory();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method is implemented so that we can intercept any clicks on the
     * back button to perform certain actions before exiting the application.
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // Determine fragment type
        switch (this.mFragment.getFragType()) {
        case GALLERY:

            // Simply exit the app
            super.onBackPressed();
            break;
        case EDITOR:

            // Exit the Editor, but not the app
            EditorFragment ef = (EditorFragment) this.mFragment;
            // The editor is cast directly, so any fragment reporting EDITOR must be an
            // EditorFragment.
            ef.launchStarOverModal();
            break;
        case STOCKPHOTOS:

            // Fall down to the handler below
        case STORE:
            // Fall down to the handler below
        case COMPLETE:

            // Launch the Gallery fragment
            replaceCurrentFragment(PhotoFlairFragType.getPhotoFlairFragType(PhotoFlairFragType.GALLERY.getValue()));

            break;

        default:
            super.onBackPressed();
            break;
        }
    }

    /**
     * This method will allow us to display an indeterminate progress animation
     * on a progress bar.
     * 
     * @param v
     *            The progress bar whose drawable we wish to animate
     */
    protected void showLoading(ProgressBar v) {

        // Set the progress bar to indeterminate mode
        v.setIndeterminate(true);

        // Check for progress drawable
        // presence
        if (mProgressDrawable == null) {
            mProgressDrawable = v.getIndeterminateDrawable();
        } else {
            // Assign progress drawable
            v.setIndeterminateDrawable(mProgressDrawable);

            // Check for animatable element
            if ((this.mProgressDrawable instanceof AnimationDrawable)) {
                final AnimationDrawable a = (AnimationDrawable) mProgressDrawable;

                // Start the animation
                a.start();
            }
        }

        // Turn on discrete visibility
        v.setVisibility(ProgressBar.VISIBLE);
    }

    /**
     * This method allows for access to the mClassName property.
     * 
     * @return the mClassName
     */
    protected String getClassName() {
        return this.mClassName;
    }

    public abstract int getFragmentContainerId();

    /**
     * This method allows for access via derived types to the parent property
     * mIsActivityResumed
     * 
     * @param isActivityResumed
     */
    protected void setActivityResumed(boolean isActivityResumed) {
        this.mIsActivityResumed = isActivityResumed;
    }

    /**
     * @param assetsJson
     *            the mAssetsJson to set
     */
    public void setAssetsJson(JsonNode assetsJson) {
        this.mAssetsJson = assetsJson;
    }

    /**
     * @return the mAssetsJson
     */
    public JsonNode getAssetsJson() {
        return this.mAssetsJson;
    }

    /**
     * @param currentImage
     *            the mBase64Image to set
     */
    public void setBase64Image(String currentImage) {
        this.mBase64Image = currentImage;
    }

    public String getCurrentBase64() {
        return this.mBase64Image;
    }

    /**
     * @return the mCompletedImage
     */
    public Bitmap getCurrentCompletedImage() {
        return this.mCompletedImage;
    }

    /**
     * @param borderedImage
     *            the mCompletedImage to set
     */
    public void replaceCurrentCompletedImage(Bitmap borderedImage) {
        this.mCompletedImage = borderedImage;
    }

    public void readAndSaveCompleteImage(String base64wHeader) {
        // Local Declarations
        Bitmap bitmap;
        // The input must be non-null. Only the PNG data-URI prefix is removed; any other prefix
        // stays in the text given to the decoder. Base64.decode throws IllegalArgumentException on
        // malformed input.
        String base64 = base64wHeader.replace("data:image/png;base64,", "");

        // Decode our string into an array of bytes
        final byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        // If decoding fails, the previously completed image is kept.
        if (bitmap != null) {
            this.mCompletedImage = bitmap;
        }
    }

    /**
     * @return the mSelectedImage
     */
    public Bitmap getSelectedImage() {
        return this.mSelectedImage;
    }

    /**
     * @param borderedImage
     *            the mSelectedImage to set
     */
    public void setSelectedImage(Bitmap borderedImage) {
        this.mSelectedImage = borderedImage;
    }

    /**
     * @param mSelectedImageName
     *            the mSelectedImageName to set
     */
    public void setSelectedImageName(String mSelectedImageName) {
        this.mSelectedImageName = mSelectedImageName;
    }

    /**
     * @return the mSelectedImageName
     */
    public String getSelectedImageName() {
        return mSelectedImageName;
    }

    /**
     * @return the mStoreID
     */
    public int getCurrentStoreID() {
        return mStoreID;
    }

    public String getDirectoryName() {
        String result = "";

        // This always returns "photos".
        if (TextUtils.isEmpty(result)) {
            result = "";
            if (TextUtils.isEmpty(result)) {
                result = "photos";
            }
        }
        return result;
    }

    /**
     * @param mImageFile
     *            the mImageFile to set
     */
    public void setImageFile(File mImageFile) {
        // Null is ignored, so once a file is set this setter cannot clear it.
        if (mImageFile != null) {
            this.mImageFile = mImageFile;
        }
    }

    /**
     * @return the mImageFile
     */
    public File getImageFile() {
        return mImageFile;
    }

    /**
     * @param mPhotosDirectory
     *            the mPhotosDirectory to set
     */
    public void setPhotosDirectory(File mPhotosDirectory) {
        this.mPhotosDirectory = mPhotosDirectory;
    }

    /**
     * @return the mPhotosDirectory
     */
    public File getPhotosDirectory() {
        // The directory is looked up again when it was never set or has been deleted from disk.
        if (this.mPhotosDirectory == null || !this.mPhotosDirectory.exists()) {
            this.setPhotosDirectory(PfFileUtils.getCacheDirectory(this, this.getDirectoryName(), false));
        }
        return this.mPhotosDirectory;
    }

    protected void setRootView(View value) {
        this.mRoot = value;
    }

    protected View getRootView() {
        return this.mRoot;
    }

    /**
     * @param id
     *            the mStoreID to set
     */
    public void setStoreID(int id) {
        this.mStoreID = id;
    }

    /**
     * @return the mVersionName
     */
    protected String getVersionName() {
        return this.mVersionName;
    }

    /**
     * The following are set methods providing the developer with the ability to
     * set a variety of different look and feel options.
     * 
     * @param logoImage
     *            the logo image to set
     */
    public void setLogoImage(BitmapDrawable logoImage) {
        PhotoFlairInstance.getInstance().setLogoImage(logoImage);
    }

    /**
     * @param packBarBgImage
     *            the pack bar background image to set
     */
    public void setPackBarBgImage(BitmapDrawable packBarBgImage) {
        PhotoFlairInstance.getInstance().setPackBarBgImage(packBarBgImage);
    }

    /**
     * @param selectedStoreCellBgImage
     *            the selected store cell background image to set
     */
    public void setSelectedStoreCellBgImage(BitmapDrawable selectedStoreCellBgImage) {
        PhotoFlairInstance.getInstance().setSelectedStoreCellBgImage(selectedStoreCellBgImage);
    }

    /**
     * @param takePictureImage
     *            the take picture image to set
     */
    public void setTakePictureImage(BitmapDrawable takePictureImage) {
        PhotoFlairInstance.getInstance().setTakePictureImage(takePictureImage);
    }

    /**
     * @param choosePictureImage
     *            the choose picture image to set
     */
    public void setChoosePictureImage(BitmapDrawable choosePictureImage) {
        PhotoFlairInstance.getInstance().setChoosePictureImage(choosePictureImage);
    }

    /**
     * @param noPhotoImage
     *            the no photo image to set
     */
    public void setNoPhotoImage(BitmapDrawable noPhotoImage) {
        PhotoFlairInstance.getInstance().setNoPhotoImage(noPhotoImage);
    }

    /**
     * @param deleteButtonImage
     *            the delete button image to set
     */
    public void setDeleteButtonImage(BitmapDrawable deleteButtonImage) {
        PhotoFlairInstance.getInstance().setDeleteButtonImage(deleteButtonImage);
    }

    /**
     * @param galleryButtonImage
     *            the gallery button image to set
     */
    public void setGalleryButtonImage(BitmapDrawable galleryButtonImage) {
        PhotoFlairInstance.getInstance().setGalleryButtonImage(galleryButtonImage);
    }

    /**
     * @param shareButtonImage
     *            the share button image to set
     */
    public void setShareButtonImage(BitmapDrawable shareButtonImage) {
        PhotoFlairInstance.getInstance().setShareButtonImage(shareButtonImage);
    }

    /**
     * @param buttonBgImage
     *            the button background image to set
     */
    public void setButtonBgImage(BitmapDrawable buttonBgImage) {
        PhotoFlairInstance.getInstance().setButtonBgImage(buttonBgImage);
    }

    /**
     * @param storeTrayBadgeImage
     *            the store tray badge image to set
     */
    public void setStoreTrayBadgeImage(BitmapDrawable storeTrayBadgeImage) {
        PhotoFlairInstance.getInstance().setStoreTrayBadgeImage(storeTrayBadgeImage);
    }

    /**
     * @param footerImage
     *            the footer image to set
     */
    public void setFooterImage(BitmapDrawable footerImage) {
        PhotoFlairInstance.getInstance().setFooterImage(footerImage);
    }

    /**
     * @param serverUrlString
     *            the server URL string to set
     */
    public void setServerUrlString(String serverUrlString) {
        PhotoFlairInstance.getInstance().setServerUrlString(serverUrlString);
    }

    /**
     * @param buttonTextColor
     *            the button text color to set
     */
    public void setButtonTextColor(int buttonTextColor) {
        PhotoFlairInstance.getInstance().setButtonTextColor(buttonTextColor);
    }

    /**
     * @param storeTitleTextColor
     *            the store title text color to set
     */
    public void setStoreTitleTextColor(int storeTitleTextColor) {
        PhotoFlairInstance.getInstance().setStoreTitleTextColor(storeTitleTextColor);
    }

    /**
     * @param storeCellTextColor
     *            the store cell text color to set
     */
    public void setStoreCellTextColor(int storeCellTextColor) {
        PhotoFlairInstance.getInstance().setStoreCellTextColor(storeCellTextColor);
    }

    /**
     * @param dialogTitleBarTextColor
     *            the dialog title bar text color to set
     */
    public void setDialogTitleBarTextColor(int dialogTitleBarTextColor) {
        PhotoFlairInstance.getInstance().setDialogTitleBarTextColor(dialogTitleBarTextColor);
    }

    /**
     * @param descriptionTextColor
     *            the description text color to set
     */
    public void setDescriptionTextColor(int descriptionTextColor) {
        PhotoFlairInstance.getInstance().setDescriptionTextColor(descriptionTextColor);
    }

    /**
     * @param descriptionContainerColor
     *            the description container color to set
     */
    public void setDescriptionContainerColor(int descriptionContainerColor) {
        PhotoFlairInstance.getInstance().setDescriptionContainerColor(descriptionContainerColor);
    }

    /**
     * @param dialogTitleBarColor
     *            the dialog title bar color to set
     */
    public void setDialogTitleBarColor(int dialogTitleBarColor) {
        PhotoFlairInstance.getInstance().setDialogTitleBarColor(dialogTitleBarColor);
    }

    /**
     * @param storeEnabled
     *            whether the store is enabled
     */
    public void setStoreEnabled(boolean storeEnabled) {
        PhotoFlairInstance.getInstance().setStoreEnabled(storeEnabled);
    }

    /**
     * @param useStockPhotos
     *            whether stock photos are used
     */
    public void setUseStockPhotos(boolean useStockPhotos) {
        PhotoFlairInstance.getInstance().setUseStockPhotos(useStockPhotos);
    }

    /**
     * @param undoButtonImage
     *            the reset button image to set
     */
    public void setResetButtonImage(BitmapDrawable undoButtonImage) {
        PhotoFlairInstance.getInstance().setResetButtonImage(undoButtonImage);
    }

    /**
     * @param backgroundImage
     *            the background image to set
     */
    public void setBackgroundImage(BitmapDrawable backgroundImage) {
        PhotoFlairInstance.getInstance().setBackgroundImage(backgroundImage);
    }

    /**
     * @param customBaseDirectory
     *            the custom base directory to set
     */
    public void setCustomBaseDirectory(String customBaseDirectory) {
        PhotoFlairInstance.getInstance().setCustomBaseDirectory(customBaseDirectory);
    }

    /**
     * @param stockPhotoButtonString
     *            the stock photo button string to set
     */
    public void setStockPhotoButtonString(String stockPhotoButtonString) {
        PhotoFlairInstance.getInstance().setStockPhotoButtonString(stockPhotoButtonString);
    } // END "setStockPhotoButtonString()" method definition

    /**
     * @param welcomeString
     *            the welcome string to set
     */
    public void setWelcomeString(String welcomeString) {
        PhotoFlairInstance.getInstance().setWelcomeString(welcomeString);
    } // END "setWelcomeString()" method definition

    /**
     * @param sharePromptString
     *            the share prompt string to set
     */
    public void setSharePromptString(String sharePromptString) {
        PhotoFlairInstance.getInstance().setSharePromptString(sharePromptString);
    } // END "setSharePromptString()" method definition

    /**
     * @param titleTextColor
     *            the title text color to set
     */
    public void setTitleTextColor(Integer titleTextColor) {
        PhotoFlairInstance.getInstance().setTitleTextColor(titleTextColor);
    }

    /**
     * @param storeButtonText
     *            the store button text to set
     */
    public void setStoreButtonText(String storeButtonText) {
        PhotoFlairInstance.getInstance().setStoreButtonText(storeButtonText);
    } // END "setStoreButtonText()" method definition

    /**
     * @param enabled
     *            the autoFrameEnabled to set
     */
    public void setAutoFrameEnabled(Boolean enabled) {
        PhotoFlairInstance.getInstance().setAutoFrameEnabled(enabled);
    } // END "setAutoFrameEnabled()" method definition

    /**
     * @return whether the activity is currently resumed
     */
    protected boolean isActivityResumed() {
        return mIsActivityResumed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // It is up to the fragment to fill out the menu,
        // but we must pass it to onCreateOptionsMenu so
        // it has the ability to do this.
        return super.onCreateOptionsMenu(this.mFragment.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Allow the fragment's onOptionsItemSelected an
        // override of this method, and return it back.
        return super.onOptionsItemSelected(this.mFragment.onOptionsItemSelected(item));
    }
}
