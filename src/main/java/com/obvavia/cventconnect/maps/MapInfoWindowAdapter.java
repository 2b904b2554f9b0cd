/*
 * Supplies Google Maps with custom info-window views for markers and reacts to taps on those
 * windows. A marker's snippet holds a MarkerType name that picks the behaviour, and its title
 * holds an integer key into the map model's drop-pin or annotation maps. Each time the map asks
 * for a window, getInfoWindow builds a new CTAnnotationCallout, which inflates the layout, fills
 * it from the model and settings, and draws optional shadows and a pointer below. An annotation
 * image loads asynchronously into the shared mBitmap, and the window is shown again so the rebuilt
 * callout uses it. Tapping a drop pin's window opens an Edit/Remove menu whose edit dialog saves
 * through the model and the fragment, while annotation taps go to the registered listener.
 */
package com.obvavia.cventconnect.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.EnumUtil;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.MapActionSource;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.maps.model.CTMapAnnotationModel;
import com.obvavia.cventconnect.maps.model.CTMapDropPinModel;
import com.obvavia.cventconnect.maps.model.CTMapModel;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.TopCropImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter,
        GoogleMap.OnInfoWindowClickListener {
    private BaseFragmentActivity mActivity;
    private SeedPreferences mSettings;
    private CTMapModel mMapModel;
    private CTMapsFragment mFragment;
    /**
     * Integer title of the marker whose image mBitmap holds; it starts at 0 and changes only in
     * getInfoWindow.
     */
    private int mMarkerId;
    /**
     * Image loaded for the marker in mMarkerId. It lives on the adapter rather than on a callout,
     * so the callout built after the load finishes can show it without loading again.
     */
    private Bitmap mBitmap;
    private OnAnnotationClickListener mAnnotationClickListener;

    public MapInfoWindowAdapter(BaseFragmentActivity activity,
                                CTMapModel mapModel, CTMapsFragment fragment) {
        mActivity = activity;
        // Settings are read once here, but colours and option flags are looked up from them each
        // time a callout is built.
        mSettings = SeedPreferences.getSettings(mActivity);
        mMapModel = mapModel;
        mFragment = fragment;
    }

    /**
     * Callback triggered when the user taps on the info window
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The snippet must carry a MarkerType name; a marker without one only gets a log entry and
        // no action.
        if (!StringUtils.isNullOrEmpty(marker.getSnippet())) {
            if (marker.getSnippet().equals(MarkerType.DropPin.name())) {
                getDropPinMenuDialog(marker).show();
            }

            // The two checks are independent, but the names differ, so at most one of them
            // matches.
            if (marker.getSnippet().equals(MarkerType.Annotation.name())
                    && mAnnotationClickListener != null) {
                // With no listener set, taps on annotation windows do nothing.
                mAnnotationClickListener.onAnnotationClickListener(marker);
            }
        } else {
            Log.e(getClass().getSimpleName(), "No marker type associated with marker. Need to call Marker.snippet(MarkerType.name()");
        }
    }

    /**
     * Dialog which contains a menu with an edit option and a remove option.
     */
    private AlertDialog getDropPinMenuDialog(final Marker mDropPin) {
        // The order in which the entries are added fixes the indices handled in the click listener
        // below.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.select_dialog_item);
        arrayAdapter.add("Edit");
        arrayAdapter.add("Remove");

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which is the row index: 0 is "Edit" and 1 is "Remove", matching the adapter
                // order.
                switch (which) {
                    case 0: {
                        getEditDialog(mDropPin).show();
                        // The keyboard is toggled right after the edit dialog is shown; either
                        // dialog button later calls hideSoftKeyboard.
                        showSoftKeyboard();
                        break;
                    }
                    case 1: {
                        // An empty title marks a pin that was never saved, so there is no model
                        // entry to delete and only the map marker goes. A non-empty title must be
                        // a key present in dropPinsMap.
                        if (!StringUtils.isNullOrEmpty(mDropPin.getTitle())) {
                            mMapModel.dropPinsMap.get(
                                    Integer.valueOf(mDropPin.getTitle()))
                                    .delete(mActivity);
                        }
                        // The window is hidden first, then the marker is taken off the map.
                        mDropPin.hideInfoWindow();
                        mDropPin.remove();
                        break;
                    }
                }
            }

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setAdapter(
                arrayAdapter, clickListener).setCancelable(true);
        return builder.create();
    }

    /**
     * Dialog which encapsulates an editable text box. The user is able to give
     * the drop pin a name.
     */
    private AlertDialog getEditDialog(final Marker mDropPin) {
        // The EditText is the dialog's only content; its text becomes the pin name on Save.
        final EditText editText = new EditText(mActivity);
        editText.setGravity(Gravity.LEFT);

        // A saved pin opens with its stored name, and the cursor is placed after the last
        // character.
        if (!StringUtils.isNullOrEmpty(mDropPin.getTitle())) {
            editText.setText(mMapModel.dropPinsMap.get(
                    Integer.parseInt(mDropPin.getTitle())).name);
            editText.setSelection(editText.getText().length());
        }

        // setCancelable(false) below means the dialog closes only through one of its buttons, and
        // each one calls hideSoftKeyboard.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setView(editText)
                .setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // An empty title means a new pin; a title means an existing model
                                // entry that is updated in place.
                                if (StringUtils.isNullOrEmpty(mDropPin
                                        .getTitle())) {
                                    // Drop Pin hasn't been saved yet
                                    CTMapDropPinModel newDropPin = new CTMapDropPinModel(
                                            mMapModel.domainId, editText
                                            .getText().toString(),
                                            mDropPin.getPosition().latitude,
                                            mDropPin.getPosition().longitude, mMapModel);
                                    // _id is read only after save(), and the marker title is set
                                    // from it so later Edit or Remove taps take the saved-pin
                                    // branches.
                                    newDropPin.save(mActivity);
                                    mDropPin.setTitle(String
                                            .valueOf(newDropPin._id));
                                    mFragment.saveDropPin(newDropPin._id,
                                            mDropPin);
                                } else {
                                    // The existing entry gets the new name and the marker's
                                    // current coordinates, then is saved and passed to the
                                    // fragment under the same id.
                                    CTMapDropPinModel dropPin = mMapModel.dropPinsMap
                                            .get(Integer.parseInt(mDropPin
                                                    .getTitle()));
                                    dropPin.name = editText.getText()
                                            .toString();
                                    dropPin.lat = mDropPin.getPosition().latitude;
                                    dropPin.lng = mDropPin.getPosition().longitude;
                                    dropPin.save(mActivity);
                                    mFragment.saveDropPin(dropPin._id, mDropPin);
                                }
                                // Showing the window again makes the map call getInfoWindow, so
                                // the callout is rebuilt with the new name.
                                mDropPin.showInfoWindow();
                                hideSoftKeyboard();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                hideSoftKeyboard();
                            }
                        }).setCancelable(false);
        return builder.create();
    }

    /**
     * Toggles the soft input with SHOW_FORCED; a missing InputMethodManager is skipped.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Called from both edit-dialog buttons; it makes the same toggleSoftInput call as
     * showSoftKeyboard.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // A different marker invalidates the cached image
        String markerId = marker.getTitle();
        // The title must parse as an int. Example: showing marker "7" after "3" clears mBitmap and
        // stores 7, while showing "7" again keeps the image. An empty title, as on an unsaved drop
        // pin, leaves the cache alone.
        if (!StringUtils.isNullOrEmpty(markerId)
                && mMarkerId != Integer.parseInt(markerId)) {
            mBitmap = null;
            mMarkerId = Integer.parseInt(markerId);
        }

        // A new callout is built on every call; only the bitmap carries over between calls.
        return getMapAnnotation(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used; getInfoWindow supplies the whole window.
        return null;
    }

    /**
     * Returns a fresh callout for the marker; nothing is reused between calls.
     */
    public CTAnnotationCallout getMapAnnotation(Marker marker) {
        return new CTAnnotationCallout(mActivity, marker);
    }

    /**
     * Callout view: the inflated annotation layout with a pointer view under it. When the settings
     * flag is on, it also draws gradient shadows around the layout.
     */
    private class CTAnnotationCallout extends RelativeLayout {
        private RelativeLayout mLayoutRoot;
        private Marker mMarker;
        private TextView mText;
        /**
         * w and h hold the measured size of mLayoutRoot, not of the callout itself, and onDraw
         * places every shadow from them.
         */
        private int w;
        private int h;
        private ImageView mImage;
        private ImageView mActionIndicator;
        private static final String IMAGE_ACTION_INDICATOR = "ind_link.png";

        public CTAnnotationCallout(Context context, Marker marker) {
            super(context);
            mMarker = marker;
            init();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Taken from the inner layout, which sits inside the callout offset by its margins.
            this.h = mLayoutRoot.getMeasuredHeight();
            this.w = mLayoutRoot.getMeasuredWidth();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The flag is checked on each draw; with it off, only the child views appear.
            if (SeedPreferences.hasFlag(GeneralSettingsFlags.MapDropShadowsEnabled)) {
                // With s = shadowWidth, all strips sit at offsets of s to 4s from the layout's
                // size. For example, with s = 4, w = 200 and h = 100, the left line runs at x = 4
                // from y = 8 to 108.
                int shadowWidth = SeedUtils.getScaledPixels(2, getContext());

                int triangleSize = SeedUtils.getScaledPixels(10,
                        getContext());

                // Each gradient goes from a partly transparent colour to the same RGB with zero
                // alpha, repeating every 2s, so the strip fades outward.
                Paint lsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Left side shadow
                lsPaint.setShader(new LinearGradient(0.0f, 0.0f,
                        shadowWidth * -2, 0.0f, 0x66313335, 0x313335,
                        Shader.TileMode.REPEAT));
                lsPaint.setStrokeWidth(SeedUtils.getScaledPixels(4,
                        getContext()));
                lsPaint.setStyle(Style.STROKE);

                canvas.drawLine(shadowWidth, shadowWidth * 2, shadowWidth, h
                        + shadowWidth * 2, lsPaint);

                // Top side shadow
                Paint tsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                tsPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f,
                        shadowWidth * -2, 0x66313335, 0x313335,
                        Shader.TileMode.REPEAT));
                tsPaint.setStrokeWidth(SeedUtils.getScaledPixels(4,
                        getContext()));
                tsPaint.setStyle(Style.STROKE);

                // Top strip: at y = s from x = 2s to w + 2s; with the numbers above, y = 4 from x
                // = 8 to 208.
                canvas.drawLine(shadowWidth * 2, shadowWidth, w + shadowWidth
                        * 2, shadowWidth, tsPaint);

                // Right side shadow
                Paint rsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                rsPaint.setShader(new LinearGradient(0.0f, 0.0f, shadowWidth
                        * 2, 0.0f, 0x66313335, 0x313335, Shader.TileMode.REPEAT));
                rsPaint.setStrokeWidth(SeedUtils.getScaledPixels(4,
                        getContext()));
                rsPaint.setStyle(Style.STROKE);

                // Right strip at x = w + 3s (212 in the example), spanning the same heights as the
                // left strip.
                canvas.drawLine(w + shadowWidth * 3, shadowWidth * 2, w
                        + shadowWidth * 3, h + shadowWidth * 2, rsPaint);

                // Bottom shadow left portion
                Paint bs1Paint = new Paint();
                bs1Paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f,
                        shadowWidth * -2, 0x313335, 0x66313335,
                        Shader.TileMode.REPEAT));
                bs1Paint.setStyle(Style.FILL);

                canvas.save();
                // The translation makes the bottom rectangles' y values relative to h, so they
                // cover h + 2s to h + 4s.
                canvas.translate(0, h);
                int halfWidth = w / 2;
                // The bottom edge is split around a gap of 2 * triangleSize centred at w / 2,
                // where the pointer hangs. With w = 200, s = 4 and triangleSize = 20, the left
                // part covers x 8..88 and the right part x 128..208.
                canvas.drawRect(shadowWidth * 2, shadowWidth * 2,
                        halfWidth - triangleSize + shadowWidth * 2,
                        shadowWidth * 4, bs1Paint);

                Paint bs2Paint = new Paint();
                // Bottom shadow right portion
                bs2Paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f,
                        shadowWidth * -2, 0x313335, 0x66313335,
                        Shader.TileMode.REPEAT));
                bs2Paint.setStyle(Style.FILL);

                canvas.drawRect(halfWidth + triangleSize + shadowWidth * 2,
                        shadowWidth * 2, w + shadowWidth * 2, shadowWidth * 4,
                        bs2Paint);

                // Restoring drops the translation before the corners, which use absolute
                // coordinates.
                canvas.restore();

                // Top left corner
                Paint tlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Each corner is a 2s square filled by a radial gradient of radius 2s, centred on
                // the square's inner corner so the fade curves around the strips' ends.
                tlPaint.setShader(new RadialGradient(shadowWidth * 2,
                        shadowWidth * 2, shadowWidth * 2, 0x66313335, 0x313335,
                        Shader.TileMode.MIRROR));
                tlPaint.setStyle(Style.FILL);

                canvas.drawRect(0, 0, shadowWidth * 2, shadowWidth * 2, tlPaint);

                // Top right corner
                Paint trPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                trPaint.setShader(new RadialGradient(w + shadowWidth * 2,
                        shadowWidth * 2, shadowWidth * 2, 0x66313335, 0x313335,
                        Shader.TileMode.MIRROR));
                trPaint.setStyle(Style.FILL);

                canvas.drawRect(shadowWidth * 2 + w, 0, shadowWidth * 4 + w,
                        shadowWidth * 2, trPaint);

                // bottom left corner
                Paint blPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                blPaint.setShader(new RadialGradient(shadowWidth * 2, h
                        + shadowWidth * 2, shadowWidth * 2, 0x66313335,
                        0x313335, Shader.TileMode.MIRROR));
                blPaint.setStyle(Style.FILL);

                canvas.drawRect(0, shadowWidth * 2 + h, shadowWidth * 2, h
                        + shadowWidth * 4, blPaint);

                // bottom right corner
                Paint brPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                brPaint.setShader(new RadialGradient(shadowWidth * 2 + w,
                        shadowWidth * 2 + h, shadowWidth * 2, 0x66313335,
                        0x313335, Shader.TileMode.MIRROR));
                brPaint.setStyle(Style.FILL);

                canvas.drawRect(shadowWidth * 2 + w, shadowWidth * 2 + h,
                        shadowWidth * 4 + w, shadowWidth * 4 + h, brPaint);
            }
        }

        private void init() {
            // Screen width in pixels bounds the callout width.
            Display display = ((WindowManager) mActivity
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);

            int deviceWidth = size.x;

            // leave room at the screen edges
            int maxWidth = deviceWidth
                    - SeedUtils.getScaledPixels(40, mActivity);

            mLayoutRoot = (RelativeLayout) View.inflate(getContext(),
                    R.layout.map_annotation, null);
            int margin = SeedUtils.getScaledPixels(4, getContext());
            // Fixed width with wrap-content height; the bottom margin is 0 so the pointer sits
            // directly under the layout.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                    maxWidth, LayoutParams.WRAP_CONTENT);
            rp.setMargins(margin, margin, margin, 0);
            mLayoutRoot.setLayoutParams(rp);
            // Colour strings come from settings with a fixed default; the same key colours the
            // pointer, so both match.
            mLayoutRoot.setBackgroundColor(Color.parseColor(mSettings.getString(
                    "CellTitleBackColor", "#664B3CF1")));

            mText = (TextView) mLayoutRoot.findViewById(R.id.annotation_title);
            mText.setTextColor(Color.parseColor(mSettings.getString(
                    "CellTitleTextColor", "#000000")));

            // The snippet must be non-null here; a snippet matching neither type leaves the title
            // text unset.
            if (mMarker.getSnippet().equals(MarkerType.DropPin.name())) {
                initDropPinInfoView();
            } else if (mMarker.getSnippet().equals(MarkerType.Annotation.name())) {
                initAnnotationInfoView();
            }

            // The layout root is added before the pointer, which is positioned BELOW the view with
            // id root and centred horizontally.
            addView(mLayoutRoot);

            // Add carrot below the annotation
            CarrotView carrot = new CarrotView(
                    getContext(),
                    Color.parseColor(mSettings.getString(
                            "CellTitleBackColor",
                            "#664B3CF1")));

            // The pointer view is 20 by 10 scaled units, close to the 2 * triangleSize gap left in
            // the bottom shadow.
            RelativeLayout.LayoutParams relativelayoutparams = new RelativeLayout.LayoutParams(
                    SeedUtils.getScaledPixels(20, getContext()),
                    SeedUtils.getScaledPixels(10, getContext()));
            relativelayoutparams.addRule(RelativeLayout.BELOW, R.id.root);
            relativelayoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            carrot.setLayoutParams(relativelayoutparams);

            addView(carrot);
        }

        private void initDropPinInfoView() {
            FrameLayout titleContainer = (FrameLayout) mLayoutRoot
                    .findViewById(R.id.annotation_title_container);
            // Center the title horizontally
            titleContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) titleContainer.getLayoutParams())
                    .addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            mText.setGravity(Gravity.CENTER);

            // Set drop pin name
            if (StringUtils.isNullOrEmpty(mMarker.getTitle())) {
                mText.setText(R.string.ctmaps_drop_pin_hint);
            } else {
                CTMapDropPinModel dropPinModel = mMapModel.dropPinsMap
                        .get(Integer.valueOf(mMarker.getTitle()));
                mText.setText(dropPinModel.name);
            }
        }

        private void initAnnotationInfoView() {
            // The title must parse as an int that keys allAnnotationsMap; otherwise parsing or the
            // name lookup throws.
            CTMapAnnotationModel data = mMapModel.allAnnotationsMap.get(Integer.parseInt(mMarker.getTitle()));
            mText.setText(data.name);

            // Option flags are stored under the parent data type's settings prefix plus "Flags";
            // the default 0 sets no flags, so no image is shown.
            String settingsPrefix = DataType.getSettingsPrefix(
                    data.getParentDataType(), 0);
            int mOptionFlags = mSettings.getInt(settingsPrefix + "Flags", 0);

            boolean isShowImage = EnumUtil.hasFlag(mOptionFlags,
                    OptionSettingsFlags.ShowImageList);
            boolean isImageFill = EnumUtil.hasFlag(mOptionFlags,
                    OptionSettingsFlags.ImageFillList);

            // An image appears only for data-type items whose settings enable list images and that
            // name an image file.
            if (data.isDataType && isShowImage
                    && !StringUtils.isNullOrEmpty(data.dataImageName)) {
                FrameLayout imageHolder = ((FrameLayout) mLayoutRoot
                        .findViewById(R.id.annotation_image_holder));
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) imageHolder
                        .getLayoutParams());
                // The holder is resized to 75 by 50 scaled units before it is made visible.
                layoutParams.height = SeedUtils.getScaledPixels(50,
                        getContext());
                layoutParams.width = SeedUtils.getScaledPixels(75,
                        getContext());
                imageHolder.setLayoutParams(layoutParams);
                imageHolder.setVisibility(View.VISIBLE);

                // In fill mode the stock image view is hidden and a TopCropImageView with a
                // placeholder is added; otherwise the stock view fits the image inside the holder.
                if (isImageFill) {
                    mLayoutRoot.findViewById(R.id.annotation_image)
                            .setVisibility(View.GONE);
                    mImage = new TopCropImageView(getContext());
                    mImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.default_no_image));
                    imageHolder.addView(mImage);
                } else {
                    mImage = (ImageView) mLayoutRoot
                            .findViewById(R.id.annotation_image);
                    mImage.setScaleType(ScaleType.FIT_CENTER);
                }

                // With no cached bitmap, the image is loaded from the "Medium" directory; once it
                // arrives, the callout built after the window is shown again takes the else
                // branch.
                if (mBitmap == null) {
                    String mediumImagePath = FileUtils.getImageDirectory(
                            getContext(), "Medium");
                    ImageLoader.getInstance().displayImage(
                            mediumImagePath + data.dataImageName, mImage,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(
                                        String imageUri, View view,
                                        Bitmap loadedImage) {
                                    // The bitmap is cached on the adapter before the refresh, so
                                    // the callout rebuilt by showInfoWindow finds it.
                                    mBitmap = loadedImage;
                                    refreshInfoWindow(imageUri);
                                }

                                @Override
                                public void onLoadingCancelled(
                                        String imageUri, View view) {
                                }
                            });
                } else {
                    mImage.setImageDrawable(new BitmapDrawable(getResources(),
                            mBitmap));
                }

                // Add action indicator
                if (showActionIndicator(data)) {
                    mLayoutRoot.findViewById(
                            R.id.annotation_action_indicator_holder)
                            .setVisibility(View.VISIBLE);
                    mActionIndicator = (ImageView) mLayoutRoot
                            .findViewById(R.id.annotation_action_indicator);
                    mActionIndicator.setImageDrawable(FileUtils
                            .getDrawable(mActivity,
                                    IMAGE_ACTION_INDICATOR));
                }
            }
        }

        private void refreshInfoWindow(String imageUri) {
            // The window is shown again only if it is still open, so a window closed during
            // loading is not reopened.
            if (mMarker != null && mMarker.isInfoWindowShown()) {
                mMarker.showInfoWindow();
            }
        }

        /**
         * Data-type items show the indicator when the map's action source is ListAction, or when
         * dispatchAction is non-null and the source is MapItemDispatch. Other items show it
         * whenever dispatchAction is non-empty.
         */
        private boolean showActionIndicator(CTMapAnnotationModel data) {
            return (data.isDataType && (mMapModel.actionSource == MapActionSource.ListAction || (data.dispatchAction != null && mMapModel.actionSource == MapActionSource.MapItemDispatch)))
                    || (!data.isDataType && !StringUtils.isNullOrEmpty(data.dispatchAction));
        }

        /**
         * Pointer under the callout: a filled square rotated so that its lower half forms a
         * downward triangle, with optional shadows on the two visible edges.
         */
        class CarrotView extends View {
            /**
             * Nothing in this file changes degrees, so the canvas is always rotated by 45.
             */
            float degrees = 0;
            int width;
            int height;
            int mColor;

            public CarrotView(Context context, int color) {
                super(context);
                mColor = color;

                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                this.width = w;
                this.height = h;
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // d is the side of a square whose diagonal equals the view width; with width 20, d
                // is about 14.14.
                double diagonalLength = (width / Math.sqrt(2));

                Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint lsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                lsPaint.setShader(new LinearGradient(0.0f, 0.0f, SeedUtils.getScaledPixels(3, getContext()), 0.0f, 0x66313335,
                        0x313335, Shader.TileMode.REPEAT));
                lsPaint.setStrokeWidth(SeedUtils.getScaledPixels(3, getContext()));
                lsPaint.setStyle(Style.STROKE);

                Paint bsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bsPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, SeedUtils.getScaledPixels(3, getContext()), 0x66313335,
                        0x313335, Shader.TileMode.REPEAT));
                bsPaint.setStrokeWidth(SeedUtils.getScaledPixels(3, getContext()));
                bsPaint.setStyle(Style.STROKE);

                paint2.setStyle(android.graphics.Paint.Style.FILL);
                paint2.setColor(mColor);

                // Draw parent view rotated
                canvas.rotate(degrees + 45);
                canvas.drawRect(0, (int) -diagonalLength,
                        (int) (diagonalLength), 0, paint2);

                if (SeedPreferences.hasFlag(GeneralSettingsFlags.MapDropShadowsEnabled)) {
                    // The outer save is restored after both shadows. The right-shadow line,
                    // shifted to x = d, follows the square's edge that becomes the triangle's
                    // lower-right side. The line at y = 1 scaled unit follows the edge from (0,0)
                    // to (d,0), which becomes the lower-left side.
                    canvas.save();
                    // Draw right shadow
                    canvas.save();
                    canvas.translate((float) diagonalLength, 0.0f);
                    canvas.drawLine(SeedUtils.getScaledPixels(1, getContext()), (int) -diagonalLength,
                            SeedUtils.getScaledPixels(1, getContext()), 0.0f, lsPaint);
                    canvas.restore();

                    // Draw bottom shadow
                    canvas.drawLine(0.0f,
                            SeedUtils.getScaledPixels(1, getContext()),
                            (int) (diagonalLength),
                            SeedUtils.getScaledPixels(1, getContext()), bsPaint);
                    canvas.restore();
                }
            }
        }

    }

    /**
     * Without a listener, annotation window taps are ignored.
     */
    public void setOnAnnotationClickListener(
            OnAnnotationClickListener listener) {
        mAnnotationClickListener = listener;
    }

    /**
     * The name() of these constants is what marker snippets must hold for onInfoWindowClick and
     * the callout to recognise the marker.
     */
    public enum MarkerType {
        DropPin, Annotation
    }

    /**
     * Receives the tapped annotation marker; its title is the key into allAnnotationsMap.
     */
    public interface OnAnnotationClickListener {
        public void onAnnotationClickListener(Marker marker);
    }

}
