/*
 * Gives the timeline cell a large image. Its layout is inflated into the cell container before the
 * base class sets up its views, each JSON node's first ImageList entry is loaded into that image
 * view, and row 2's line count follows row 1's visibility.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ListCellTimelineLargeView extends ListCellTimelineBaseView {
  public static final int MINIMIZED_HEIGHT_DP = 183;

  protected ImageView mLargeImageView;

  public ListCellTimelineLargeView(Context context, SeedPreferences settings, String skinPath) {
    super(context, settings, skinPath);
  }

  @Override
  protected void onLayoutInflated() {
    ViewGroup cellLayoutContainer = (ViewGroup) this.findViewById(R.id.list_item_cell_layout);
    // Inflating before the base call puts this layout's views in the tree before any lookups run,
    // including the large image lookup below.
    View.inflate(getContext(), R.layout.cell_timeline_large, cellLayoutContainer);

    super.onLayoutInflated();

    mLargeImageView = (ImageView) this.findViewById(R.id.list_item_large_image);
  }

  @Override
  protected CellLayoutType getCellLayoutType() {
    return CellLayoutType.Timeline_Large;
  }

  @Override
  public void populateImageAndInfo(JSONObject node) {
    super.populateImageAndInfo(node);

    try {
      // A null node, or a missing or empty ImageList, throws here; the exception is printed and
      // the image view is not updated.
      String imageUrl = node.getJSONArray("ImageList").getString(0);
      ImageLoader.getInstance().displayImage(imageUrl, mLargeImageView);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setRow1Visibility(int visibility) {
    super.setRow1Visibility(visibility);

    if (mRow2View != null) {
      // With row 1 gone, row 2 is fixed at two lines; otherwise it is fixed at one line.
      if (visibility == View.GONE) {
        mRow2View.setMaxLines(2);
        mRow2View.setMinLines(2);
      } else {
        mRow2View.setMaxLines(1);
        mRow2View.setMinLines(1);
      }
    }
  }
}
