/*
 * An ImageView that fills its parent's width and sizes its height to keep the drawable's aspect
 * ratio. It shows either a skin image read through FileUtils or a remote image fetched
 * asynchronously by the Universal Image Loader singleton. The constructor reads the selected
 * skin's settings, builds a skin path template, registers the touch listener and sets layout
 * params before loading anything; setImageName loads again later. While taps are enabled, the
 * touch listener tints the image gray on press, clears the tint on release, cancel or moving
 * outside the pressed bounds, then forwards the event to the view's own onTouchEvent. Enlargement
 * opens a dialog with the current name and drawable.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.dialogs.ImageViewDialogFragment;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CTComponentImage extends ImageView {
    // members
    private SeedPreferences mSettings;
    /**
     * Blend mode for every tint set here; SRC_ATOP tints only where the image itself has pixels.
     */
    private PorterDuff.Mode mPortMode;
    /**
     * The view's bounds in parent coordinates, captured on ACTION_DOWN; ACTION_MOVE reads it, so a
     * DOWN must come first.
     */
    private Rect mRect;
    /**
     * Cleared when a move leaves mRect, which has already cleared the tint, so keyUp then has
     * nothing to undo.
     */
    private boolean mInBounds;
    private boolean mEnlargementEnabled;
    private ImageLoader mImageLoader;
    private String mImageName;
    private String mImageSize;
    private FragmentManager mFragmentManager;
    private Drawable mDrawable;
    /**
     * Starts true, so the touch listener swallows every event until setTapEnabled(true) is called.
     */
    private boolean mIsDisabled;
    /**
     * A format template of cache skins directory, selected skin, and a trailing %1$s that
     * setImageName fills with the file name.
     */
    private String mSkinPath;
    /**
     * When false, onMeasure uses ImageView's default measuring instead of the aspect-ratio height.
     */
    private boolean mMeasure;
    private boolean mIsSkinImage;

    public CTComponentImage(final Context context,
            ICTParentContainer parentContainer, String imageName,
            boolean isSkinImage, XLayoutAttribute xLayoutAtt) {
        super(context);
        mEnlargementEnabled = false;
        mPortMode = PorterDuff.Mode.SRC_ATOP;
        mImageSize = "Large";
        mIsDisabled = true;
        mMeasure = true;

        String selectedSkin = SeedPreferences.getSelectedSkin(context);
        setSettings(SeedPreferences.getSettings(context, selectedSkin));
        registerListeners();
        // The third argument is the literal "%1$s", so the result still holds a placeholder for a
        // second String.format.
        mSkinPath = String
                .format("%1$s/%2$s/%3$s", FileUtils.getCacheDirectory(
                        context, "skins", false, true)
                        .getPath(), selectedSkin, "%1$s");
        mIsSkinImage = isSkinImage;
        mImageLoader = ImageLoader.getInstance();
        mImageName = imageName;
        setAdjustViewBounds(true);

        // The WRAP_CONTENT height is replaced by the drawable's scaled height once
        // setImageDrawable runs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;

        if (xLayoutAtt == XLayoutAttribute.Padding) {
            // Only the Padding attribute gives equal left and right margins, taken from the
            // parent's child margin and scaled.
            layoutParams.setMargins(
                    scaledPixels(parentContainer.getXMarginForChildren()), 0,
                    scaledPixels(parentContainer.getXMarginForChildren()), 0);
        }
        setLayoutParams(layoutParams);

        // The shorter constructors pass a null name, so nothing loads until setImageName is
        // called.
        if (mImageName != null) {
            if (isSkinImage) {
                Drawable imageDrawable = FileUtils.getDrawable(context,
                        imageName);
                // A skin file that cannot be read leaves the view without a drawable.
                if (imageDrawable != null) {
                    setImageDrawable(imageDrawable);
                }

            } else {
                loadImage();
            }
        }
    }

    public CTComponentImage(Context context,
            ICTParentContainer parentContainer, boolean isSkinImage,
            XLayoutAttribute xLayoutAtt) {
        this(context, parentContainer, null, isSkinImage, xLayoutAtt);
    }

    public CTComponentImage(Context context,
            ICTParentContainer parentContainer, boolean isSkinImage) {
        this(context, parentContainer, null, isSkinImage, XLayoutAttribute.Padding);
    }

    public CTComponentImage(Context context,
            ICTParentContainer parentContainer, String imageName,
            boolean isSkinImage) {
        this(context, parentContainer, imageName, isSkinImage, XLayoutAttribute.Padding);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The constructor sets layout params before its own setImageDrawable call, so they exist
        // here. A null drawable keeps the previous height.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        mDrawable = drawable;
        if (drawable != null) {
            layoutParams.height = SeedUtils.getScaledPixels(
                    drawable.getIntrinsicHeight(), getContext());
        }
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && mMeasure) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int diw = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, and zero would divide by zero, so
            // both fall back to the default measure.
            if (diw > 0) {
                // Example: a measured width of 1080 and a 400x200 drawable give 1080 * 200 / 400 =
                // 540; integer division truncates.
                int height = width * drawable.getIntrinsicHeight() / diw;
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected int scaledPixels(int rawPixels) {
        return (SeedUtils.getScaledPixels(rawPixels, getContext()));
    }

    protected void loadImage() {
        StringBuilder imageUrl = new StringBuilder();

        // A name containing either scheme anywhere is used as-is. Otherwise the URL is
        // CloudDirectory + "Images/" + size + "/" + name, e.g. "Images/Large/a.png" after the
        // base. The base is appended with no separator, so its trailing slash must come from the
        // stored value.
        if (mImageName.contains("http://") || mImageName.contains("https://")) {
            imageUrl.append(mImageName);
        } else {
            imageUrl.append(mSettings.getString(
                    "CloudDirectory", ""));
            imageUrl.append("Images/");
            imageUrl.append(mImageSize);
            imageUrl.append("/");
            imageUrl.append(mImageName);
        }

        mImageLoader.displayImage(imageUrl.toString(), this);
    }

    private String getSkinPath() {
        return mSkinPath;
    }

    protected void setSettings(SeedPreferences settings) {
        mSettings = settings;
    }

    protected SeedPreferences getSettings() {
        return mSettings;
    }

    /**
     * Remote images are fetched again by URL. Skin images are decoded from the file at the skin
     * path instead. A null name changes nothing on screen.
     */
    public void setImageName(String imageName) {
        mImageName = imageName;
        if (mImageName != null && mImageLoader != null && !mIsSkinImage) {
            loadImage();
        }
        // replace the image
        else if (mImageName != null) {

            setImageDrawable(new BitmapDrawable(getContext().getResources(),
                    String.format(getSkinPath(), imageName)));
        }
    }

    public void setImageSize(String imageSize) {
        mImageSize = imageSize;
    }

    /**
     * A listener is attached only when enable is true and the manager is non-null. Passing false
     * leaves a listener set earlier in place.
     */
    public void enableEnlargment(boolean enable,
            FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            mFragmentManager = fragmentManager;
            if (enable) {
                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        blowUpImage();
                    }
                });
            }
        }
    }

    /**
     * Needs mFragmentManager from enableEnlargment. The dialog gets the last drawable set here
     * along with the name and skin flag.
     */
    public void blowUpImage() {
        ImageViewDialogFragment imageViewFragmentDialog = new ImageViewDialogFragment(
                getContext(), mSettings, mImageName, mDrawable, mIsSkinImage);
        imageViewFragmentDialog.show(mFragmentManager,
                "tag");
    }

    public void setTapEnabled(boolean enabled) {
        mIsDisabled = !enabled;
        // Disabling tints the image and sets mIsDisabled, which makes the touch listener drop
        // taps.
        if (enabled == false) {
            setColorFilter(
                    getResources().getColor(R.color.disabled_btn_white),
                    mPortMode);
        } else {
            setColorFilter(getResources().getColor(R.color.transparent),
                    mPortMode);
        }

    }

    private void registerListeners() {
        {
            setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While disabled, the listener returns true without calling onTouchEvent, so
                    // the event is consumed and no click fires.
                    boolean toReturn = true;
                    if (mIsDisabled == false) {
                        final int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            mRect = new Rect(v.getLeft(), v.getTop(),
                                    v.getRight(), v.getBottom());
                            mInBounds = true;
                            keyDown();
                        } else if (action == MotionEvent.ACTION_UP) {
                            keyUp();
                        } else if (action == MotionEvent.ACTION_CANCEL) {
                            keyCancelled();
                        } else if (action == MotionEvent.ACTION_MOVE) {

                            // getX and getY are relative to the view, so adding left and top moves
                            // them into the parent coordinates of mRect.
                            if (!mRect.contains(v.getLeft()
                                    + (int) event.getX(), v.getTop()
                                    + (int) event.getY())) {
                                mInBounds = false;
                                keyCancelled();
                            }
                        }
                        // Forwarding keeps the normal click handling, including the enlargement
                        // click listener, and returns its result.
                        toReturn = v.onTouchEvent(event);

                    }
                    return toReturn;
                }
            });
        }
    }

    private void keyDown() {
        setColorFilter(getResources().getColor(R.color.selected_btn_gray),
                mPortMode);
    }

    private void keyUp() {
        // A release after the finger left the bounds skips this because keyCancelled already
        // cleared the tint.
        if (mInBounds) {
            setColorFilter(getResources().getColor(R.color.transparent),
                    mPortMode);
        }
    }

    private void keyCancelled() {
        setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
    }

    public void setMeasure(boolean measure) {
        mMeasure = measure;
    }
}
