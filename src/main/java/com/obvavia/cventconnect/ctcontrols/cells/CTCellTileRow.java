/*
 * Lays out a horizontal row of fixed scaled height holding one or two tiles built from the first
 * two entries of an int array. The getters fetch the tiles back by child position and return null
 * when that position is empty.
 */
package com.obvavia.cventconnect.ctcontrols.cells;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.ctcontrols.components.CTComponentTile;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTCellTileRow extends LinearLayout {
    private static final int COMPONENT_TILE_PADDING = 10;
    private static final int CELL_HEIGHT = 140;

    public CTCellTileRow(Context context, int[] pTileDataSet) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(CELL_HEIGHT, getContext())));
        this.setOrientation(HORIZONTAL);

        //Setup our left tile
        final CTComponentTile componentTileLeft = new CTComponentTile(context, pTileDataSet[0]);
        this.addView(componentTileLeft);

        //If we have two tiles setup the second
        if (pTileDataSet.length > 1) {
            final CTComponentTile componentTileRight = new CTComponentTile(context, pTileDataSet[1]);
                    // Only the right tile gets padding, 10 scaled units on its top and right,
                    // while the left tile keeps its own padding.
                    componentTileRight.setPadding(0, SeedUtils.getScaledPixels(COMPONENT_TILE_PADDING, context), SeedUtils.getScaledPixels(COMPONENT_TILE_PADDING, context), 0);
            this.addView(componentTileRight);
        }
    }

    public CTComponentTile getLeftChild(){
        if(getChildCount() > 0){
            // The cast assumes only tiles are added as children of this row.
            return (CTComponentTile) getChildAt(0);
        }
        return null;
    }

    public CTComponentTile getRightChild(){
        if(getChildCount() > 1){
            return (CTComponentTile) getChildAt(1);
        }
        return null;
    }
}
