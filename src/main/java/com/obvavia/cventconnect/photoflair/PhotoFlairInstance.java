/*
 * Holds PhotoFlair appearance settings for the whole process, namely strings, colors, feature
 * flags and drawables, plus a bitmap LruCache, in one instance reached through getInstance.
 * Getters and setters just store and return fields, so anything unset comes back null. The
 * exceptions are autoFrameEnabled, which starts false, and the two button-text getters, which fall
 * back to Constants strings. setImageCache must be called before addBitmapToMemoryCache or
 * getBitmapFromMemCache, because both use the cache directly.
 */
package com.obvavia.cventconnect.photoflair;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

public class PhotoFlairInstance 
{
	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private PhotoFlairInstance()
	{
		
	}

	
	private String customBaseDirectory;
	
	private String serverUrlString;
	private String welcomeString;
	private String sharePromptString;
	private String stockPhotoButtonString;
	private String storeButtonText;
	
	/**
	 * Boxed colors, so null marks a color that was never set rather than a real color value.
	 */
	private Integer titleTextColor;
	private Integer buttonTextColor;
	private Integer storeTitleTextColor;
	private Integer storeCellTextColor;
	private Integer dialogTitleBarTextColor;
	private Integer descriptionTextColor;
	
	private Integer descriptionContainerColor;
	private Integer dialogTitleBarColor;
	
	/**
	 * Boxed flags that stay null until set, so callers reading them must allow for null.
	 */
	private Boolean storeEnabled;
	private Boolean useStockPhotos;

	private BitmapDrawable logoImage;
	private BitmapDrawable packBarBgImage;
	private BitmapDrawable selectedStoreCellBgImage;
	
	private BitmapDrawable takePictureImage;
	private BitmapDrawable choosePictureImage;
	private BitmapDrawable noPhotoImage;
	private BitmapDrawable deleteButtonImage;
	private BitmapDrawable galleryButtonImage;
	private BitmapDrawable shareButtonImage;

	private BitmapDrawable buttonBgImage;
	private BitmapDrawable storeTrayBadgeImage;
	private BitmapDrawable footerImage;
	private BitmapDrawable resetButtonImage;
	private BitmapDrawable backgroundImage;

	/**
	 * Null until setImageCache is called; size and eviction come from the LruCache passed in.
	 */
	private LruCache<String,Bitmap> imageCache;
	/**
	 * The only setting with a non-null default.
	 */
	private Boolean autoFrameEnabled = false;

	
	private static PhotoFlairInstance instance = null;
	
	/**
	 * Creates the instance on the first call and keeps it in a static field, so later calls return
	 * the same object with every setting made so far.
	 */
	public static PhotoFlairInstance getInstance()
	{			
		if(instance == null)
		{
			instance = new PhotoFlairInstance();
		}

		return instance;
	}
	
	public static void destroy()
	{
	}

	public LruCache<String, Bitmap> getImageCache() {
		return imageCache;
	}

	public void setImageCache(LruCache<String, Bitmap> mImageCache) {
		this.imageCache = mImageCache;
	}
	
	public BitmapDrawable getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(BitmapDrawable logoImage) {
		this.logoImage = logoImage;
	}
	
	public BitmapDrawable getPackBarBgImage() {
		return packBarBgImage;
	}

	public void setPackBarBgImage(BitmapDrawable packBarBgImage) {
		this.packBarBgImage = packBarBgImage;
	}

	public BitmapDrawable getSelectedStoreCellBgImage() {
		return selectedStoreCellBgImage;
	}

	public void setSelectedStoreCellBgImage(
			BitmapDrawable selectedStoreCellBgImage) {
		this.selectedStoreCellBgImage = selectedStoreCellBgImage;
	}

	public BitmapDrawable getTakePictureImage() {
		return takePictureImage;
	}

	public void setTakePictureImage(BitmapDrawable takePictureImage) {
		this.takePictureImage = takePictureImage;
	}

	public BitmapDrawable getChoosePictureImage() {
		return choosePictureImage;
	}

	public void setChoosePictureImage(BitmapDrawable choosePictureImage) {
		this.choosePictureImage = choosePictureImage;
	}

	public BitmapDrawable getNoPhotoImage() {
		return noPhotoImage;
	}

	public void setNoPhotoImage(BitmapDrawable noPhotoImage) {
		this.noPhotoImage = noPhotoImage;
	}

	public BitmapDrawable getDeleteButtonImage() {
		return deleteButtonImage;
	}

	public void setDeleteButtonImage(BitmapDrawable deleteButtonImage) {
		this.deleteButtonImage = deleteButtonImage;
	}

	public BitmapDrawable getGalleryButtonImage() {
		return galleryButtonImage;
	}

	public void setGalleryButtonImage(BitmapDrawable galleryButtonImage) {
		this.galleryButtonImage = galleryButtonImage;
	}
	
	public BitmapDrawable getShareButtonImage() {
		return shareButtonImage;
	}

	public void setShareButtonImage(BitmapDrawable shareButtonImage) {
		this.shareButtonImage = shareButtonImage;
	}

	public BitmapDrawable getButtonBgImage() {
		return buttonBgImage;
	}

	public void setButtonBgImage(BitmapDrawable buttonBgImage) {
		this.buttonBgImage = buttonBgImage;
	}

	public BitmapDrawable getStoreTrayBadgeImage() {
		return storeTrayBadgeImage;
	}

	public void setStoreTrayBadgeImage(BitmapDrawable storeTrayBadgeImage) {
		this.storeTrayBadgeImage = storeTrayBadgeImage;
	}

	public BitmapDrawable getFooterImage() {
		return footerImage;
	}

	public void setFooterImage(BitmapDrawable footerImage) {
		this.footerImage = footerImage;
	}

	public BitmapDrawable getResetButtonImage() {
		return resetButtonImage;
	}

	public void setResetButtonImage(BitmapDrawable undoButtonImage) {
		this.resetButtonImage = undoButtonImage;
	}
	
	public BitmapDrawable getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(BitmapDrawable backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	

	public String getCustomBaseDirectory() {
		return customBaseDirectory;
	}
	public void setCustomBaseDirectory(String customBaseDirectory) {
		this.customBaseDirectory = customBaseDirectory;
	}
	
	public String getServerUrlString() {
		return serverUrlString;
	}
	public void setServerUrlString(String serverUrlString) {
		this.serverUrlString = serverUrlString;
	}
	
	/**
	 * A null or empty custom string falls back to the default, e.g. "" returns "Select a photo to
	 * edit".
	 */
	public String getStockPhotoButtonString() {
		if(stockPhotoButtonString == null || stockPhotoButtonString.length() == 0)
			return Constants.STRING_BUTTON_STOCK_PHOTO_DEFAULT;
		else
			return stockPhotoButtonString;
	}
	public void setStockPhotoButtonString(String stockPhotoButtonString) {
		this.stockPhotoButtonString = stockPhotoButtonString;
	}
	
	public String getWelcomeString() {
		return welcomeString;
	}
	public String getSharePromptString() {
		return sharePromptString;
	}

	public void setSharePromptString(String sharePromptString) {
		this.sharePromptString = sharePromptString;
	}
	
	public void setWelcomeString(String welcomeString) {
		this.welcomeString = welcomeString;
	}
	
	public String getStoreButtonText() {
		// Custom text, even an empty string, wins when set. Otherwise the label is "Sticker Store"
		// only when storeEnabled is TRUE; a false or never-set flag gives "New stickers
		// available!".
		return (storeButtonText == null) ? Boolean.TRUE.equals(isStoreEnabled()) ? Constants.STRING_BUTTON_STICKER_STORE : Constants.STRING_BUTTON_STICKER_DOWNLOAD_AVAILABLE : storeButtonText;
	}
	public void setStoreButtonText(String storeButtonText) {
		this.storeButtonText = storeButtonText;
	}

	public Integer getTitleTextColor() {
		return titleTextColor;
	}
	public void setTitleTextColor(Integer titleTextColor) {
		this.titleTextColor = titleTextColor;
	}
	
	public Integer getButtonTextColor() {
		return buttonTextColor;
	}
	public void setButtonTextColor(Integer buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}
	
	public Integer getStoreTitleTextColor() {
		return storeTitleTextColor;
	}
	public void setStoreTitleTextColor(Integer storeTitleTextColor) {
		this.storeTitleTextColor = storeTitleTextColor;
	}
	
	public Integer getStoreCellTextColor() {
		return storeCellTextColor;
	}
	public void setStoreCellTextColor(Integer storeCellTextColor) {
		this.storeCellTextColor = storeCellTextColor;
	}
	
	public Integer getDialogTitleBarTextColor() {
		return dialogTitleBarTextColor;
	}
	public void setDialogTitleBarTextColor(Integer dialogTitleBarTextColor) {
		this.dialogTitleBarTextColor = dialogTitleBarTextColor;
	}
	
	public Integer getDescriptionTextColor() {
		return descriptionTextColor;
	}
	public void setDescriptionTextColor(Integer descriptionTextColor) {
		this.descriptionTextColor = descriptionTextColor;
	}
	
	public Integer getDescriptionContainerColor() {
		return descriptionContainerColor;
	}
	public void setDescriptionContainerColor(Integer descriptionContainerColor) {
		this.descriptionContainerColor = descriptionContainerColor;
	}
	
	public Integer getDialogTitleBarColor() {
		return dialogTitleBarColor;
	}
	public void setDialogTitleBarColor(Integer dialogTitleBarColor) {
		this.dialogTitleBarColor = dialogTitleBarColor;
	}
	
	/**
	 * May return null when the flag was never set.
	 */
	public Boolean isStoreEnabled() {
		return storeEnabled;
	}
	public void setStoreEnabled(Boolean storeEnabled) {
		this.storeEnabled = storeEnabled;
	}
	
	public Boolean isUseStockPhotos() {
		return useStockPhotos;
	}
	public void setUseStockPhotos(Boolean useStockPhotos) {
		this.useStockPhotos = useStockPhotos;
	}


	public void addBitmapToMemoryCache(String key, Bitmap bitmap) 
	{
		  // Stores only when the key has no cached bitmap and both key and bitmap are non-null, so
		  // an existing entry for the key is kept rather than replaced.
		  if (getBitmapFromMemCache(key) == null && (key != null && bitmap != null)) 
		  {
			  imageCache.put(key, bitmap);
		  }
	}

	/**
	 * Returns null when the key is not cached.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
	    return imageCache.get(key);
	}
	
	/**
	 * False unless a setter has changed it; a setter given null makes this return null.
	 */
	public Boolean isAutoFrameEnabled() {
		return autoFrameEnabled;
	} 
	
	public void setAutoFrameEnabled(Boolean autoFrameEnabled) {
		this.autoFrameEnabled = autoFrameEnabled;		
	}
}
