/*
 * Builds a "Legend" panel that lists the map layers marked `showInFilter` as multi-select items
 * with 20-pixel icons, and shows a Reset button while the selection differs from the layer
 * defaults. The constructor reads the client id and maps directory first, then builds the select
 * input, then the button. Toggling an item writes the new state into the shared
 * `CTMapsLegendFilterObject` and decides whether the button is shown. Reset restores the filter
 * object and then copies its layer states back onto the checkboxes. Closing the panel is forwarded
 * to an optional `LegendPanelListener`.
 */
package com.obvavia.cventconnect.maps;

import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTSelectInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerPanel;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.maps.model.CTMapLayerModel;
import com.obvavia.cventconnect.maps.structs.CTMapsLegendFilterObject;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.List;

public class CTMapLegend extends CTContainerPanel implements CTSelectInput.OnItemSelectedListener,
        CTContainerPanel.PanelListener {
    private BaseFragmentActivity mContext;
    private CTSelectInput mSelectInput;
    private CTComponentButton reset;
    private CTMapsLegendFilterObject mFilterObject;
    private CTContainerClear doStuff;
    private LegendPanelListener mListener;
    private String mMapsDir;
    private String mClientId;

    public interface LegendPanelListener {
        public void LegendPanelDismissed();
    }

    public CTMapLegend(BaseFragmentActivity context, final CTMapsLegendFilterObject mapLegendFilterObject ) {
        super(context);
        mContext = context;
        mFilterObject = mapLegendFilterObject;

        // The client id must be set before `getMapsDirectory()` runs, because that path is built
        // from it. A missing "ClientEventID" setting gives "0".
        mClientId = String.valueOf(SeedPreferences.getSettings(context).getInt("ClientEventID", 0));
        mMapsDir = getMapsDirectory();

        // The panel reports its own open and close events here, so `OnPanelClosed` can forward the
        // dismissal.
        setPanelListener(this);
        setTitle("Legend");

        buildSelectInput();
        setupResetButton();
    }

    private void buildSelectInput() {
        mSelectInput = new CTSelectInput(mContext, getRootContainer(), XLayoutAttribute.Padding, null, null, 1, 1, 1);
        int index = 0;

        // First pass: one item per shown layer, in list order. The item positions therefore count
        // only shown layers.
        for (CTMapLayerModel layer:mFilterObject.mAllLayers) {
        	if(layer.showInFilter){
        		mSelectInput.addItem(layer.name, layer.isOn(), layer.imageName, null);
        		mSelectInput.setMultiSelectIcon(null);
        	}
        }

        // Second pass walks the same list with the same filter, so `index` lines up with the item
        // positions. For layers [A shown, B hidden, C shown], A is item 0 and C is item 1.
        for (int i=0; i<mFilterObject.mAllLayers.size(); i++) {
            CTMapLayerModel layer = mFilterObject.mAllLayers.get(i);
            if (!layer.showInFilter) {
                continue;
            }
            CTComponentIcon icon = CTSelectInput.getIconComponentFromItem(mSelectInput.getItem(index), 1);
            icon.setImageName(layer.imageName, mMapsDir);

            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = SeedUtils.getScaledPixels(20, mContext);
            params.height = SeedUtils.getScaledPixels(20, mContext);
            icon.setLayoutParams(params);
            index++;
        }

        mSelectInput.addOnItemSelectedListener(this);
        this.addView(mSelectInput);
    }

    private void setupResetButton() {
        // The button slides in when added and slides out when removed, using position animations
        // from 1.0 to 0.0 and from 0.0 to 1.0.
        reset = new CTComponentButton(mContext, getDoStuffContainer());
        doStuff = getDoStuffContainer();

        CTAnimation slide_in = new CTAnimation(mContext, CTAnimation.AnimationProperty.Position, 1.0f, 0.0f);
        CTAnimation slide_out = new CTAnimation(mContext, CTAnimation.AnimationProperty.Position, 0.0f, 1.0f);
        reset.setOnAddAnimation(slide_in);
        reset.setOnRemoveAnimation(slide_out);
        reset.setText("Reset");
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reset();
                doStuff.removeView(reset);
            }
        });
        
        // The button appears at build time only if the filter is not already at its defaults.
        if(reset != null && reset.getParent() == null && !mFilterObject.isDefaultSelected){
        	doStuff.addView(reset);
        }
        
    }

    /**
     * The filter object must be reset before `resetSelectInput`, because that method reads the
     * restored `isOn()` values to set the checkboxes.
     */
    private void reset() {
        mFilterObject.reset();
        resetSelectInput();
        doStuff.removeView(reset);
    }
    
    private void resetSelectInput() {
        if (mSelectInput != null) {
            // Items are matched by layer name, and only shown layers are touched. Nothing happens
            // if the select input was never built.
            for (int i=0; i<mFilterObject.mAllLayers.size(); i++) {
                CTMapLayerModel layer = mFilterObject.mAllLayers.get(i);
                if(layer.showInFilter){
                	mSelectInput.setSelected(layer.name, layer.isOn());
                }
            }
        }
    }

    private void removeResetButton() {
        doStuff.removeView(reset);
    }

    private void showResetButton() {
        // Android throws if a view that already has a parent is added again, so the parent check
        // makes repeated calls harmless.
        if (reset != null && reset.getParent() == null) {
            doStuff.addView(reset);
        }
    }

    public CTSelectInput getSelectInput() {
        return mSelectInput;
    }

    public void OnPanelClose() {}
    /**
     * This is the only panel callback that does anything; the open and close-start callbacks are
     * empty.
     */
    public void OnPanelClosed() {
        if (mListener != null) {
            mListener.LegendPanelDismissed();
        }
    }
    public void OnPanelOpen() {}
    public void OnPanelOpened() {}

    public void OnItemSelected(String text, boolean selected, View view, List<String> selectedValues) {
        // The item text is used as the layer name for the lookup, so names must match `layer.name`
        // as added in `buildSelectInput`.
        CTMapLayerModel tempLayer = mFilterObject.getLayer(text);
        // Store the layer's new state in the filter object.
        tempLayer.setIsOn(selected);
        
        // The filter-wide default check runs only when this layer is back at its own default.
        // Example: a layer that is on by default is switched off, so `isOn()` is false and
        // `defaultOn` is true; the flag is cleared and the button is shown.
        if(tempLayer.isOn() == tempLayer.defaultOn && mFilterObject.forceCheckIsDefaultSelected()){
            removeResetButton();
        }
        else { 
        	mFilterObject.isDefaultSelected = false;
            showResetButton();
        }
    }

    public void setLegendPanelListener(LegendPanelListener listener) {
        mListener = listener;
    }
    
    public String getMapsDirectory() {
    	// Returns a path template ending in "/shared/%1$s" under the maps cache folder for this
    	// client id.
    	return FileUtils.getCacheDirectory(mContext, "maps", mClientId, true, false) + "/shared/%1$s";
    }


}
