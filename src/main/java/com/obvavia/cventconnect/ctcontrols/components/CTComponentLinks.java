/*
 * Builds a vertical, bordered list of link cells for a detail screen, either from a cursor the
 * caller supplies or from a query of the Links table by parent id and type. Each constructor first
 * runs init for layout, colors and border, then hands a cursor to populateList. populateList adds
 * one ListCellLinkView or MapLinkCellView per row with dividers between them, or a single message
 * view when the cursor has no rows. Colors and texts come from SeedPreferences, and onDraw strokes
 * a border around the whole container.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.ListCellLinkView;
import com.obvavia.cventconnect.views.MapLinkCellView;

public class CTComponentLinks extends LinearLayout {

	/**
	 * In-memory cursor for callers that already hold link data; its columns come from
	 * getCursorForPopulatingLinks.
	 */
	public static class CTLinksCursor extends MatrixCursor{

		public CTLinksCursor(String[] columnNames, int initialCapacity) {
			super(columnNames, initialCapacity);
		}

		public CTLinksCursor(String[] columnNames) {
			super(columnNames);
		}	

		/**
		 * Values are stored by position, so they must follow the column order _id, Name, URL used
		 * by getCursorForPopulatingLinks; returning this lets calls be chained.
		 */
		public CTLinksCursor addLink(int Id, String Name, String Url){	
			this.addRow(new Object[]{ Id, Name, Url });
			return this;
		}
	}

	private int mWeight;
	private Context mContext;
	private String mSkinPath;

	private long mParentId;

	private DataType mParentDataType;

	private int mBorderColor;

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_URL = "URL";

	public static final String SETTING_CELL_TEXT_COLOR = "DetailTextColor";
	public static final String SETTING_CELL_DIVIDER_COLOR = "DetailTextColor";
	public static final String SETTING_DETAIL_CONTAINER_BORDER_COLOR = "DetailContainerBorderColor";
	public static final String SETTING_DETAIL_CONTAINER_BACKGROUND_COLOR = "DetailContainerBackgroundColor";
	public static final String SETTING_EMPTY_DETAIL_LINKS_LIST = "NoRecordsDetailLinksList";

	public static final String DEFAULT_CELL_TEXT_COLOR = "#FF000000";
	public static final String DEFAULT_EMPTY_DETAIL_LINKS_LIST = "There are no links associated with this record.";
	public static final String DEFAULT_CELL_DIVIDER_COLOR = "#FF474747";

	/**
	 * When true, every row becomes a MapLinkCellView instead of a ListCellLinkView; it is set only
	 * from the isMapQuery argument.
	 */
	private boolean mLaunchMapLinks;

	public static final int EMPTY_LIST_PADDING = 10;
	public static final int EMPTY_LIST_HEIGHT = 78;
	public static final int DIVIDER_HEIGHT = 1;

	public CTComponentLinks(Context context, String skinPath, ICTParentContainer parent, Cursor cursor) {
		this(context, skinPath, parent, cursor, false);
	}

	/**
	 * Shows the rows of a cursor built elsewhere, for example with getCursorForPopulatingLinks and
	 * addLink; the cursor must be non-null because populateList moves it at once.
	 */
	public CTComponentLinks(Context context, String skinPath, ICTParentContainer parent, Cursor cursor, boolean isMapQuery) {
		super(context);
		init(context, skinPath, parent, 0, isMapQuery);
		populateList(cursor);
	}

	/**
	 * Parent id and type must be stored before getCursor runs, because buildQuery reads both to
	 * filter the Links table.
	 */
	public CTComponentLinks(Context context, String skinPath, ICTParentContainer parent, long parentId, DataType parentDataType) {	
		super(context);
		init(context, skinPath, parent, 0, false);
		setParentId(parentId);
		setParentDataType(parentDataType);
		Cursor links = getCursor();
		populateList(links);
	}

	/**
	 * parent must be non-null, since its horizontal margin is applied on both sides. Every
	 * constructor passes weight 0, so the FILL_PARENT width branch is the one taken.
	 */
	private void init(Context context, String skinPath, ICTParentContainer parent, int weight, boolean launchMapLinks) {
		this.mContext = context;
		this.mSkinPath = skinPath;
		this.mWeight = weight;
		this.mLaunchMapLinks = launchMapLinks;
		LinearLayout.LayoutParams params;

		if (this.mWeight > 0) {
			params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, this.mWeight);
		} else {
			params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		params.setMargins(parent.getXMarginForChildren(), 0, parent.getXMarginForChildren(), 0);
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.VERTICAL);
		// An empty setting leaves the default background; a non-empty value goes to
		// Color.parseColor, which throws on a string it cannot parse.
		String backgroundColor = getSettings().getString(SETTING_DETAIL_CONTAINER_BACKGROUND_COLOR, "");
		if (backgroundColor != null && backgroundColor.length() > 0) {
			this.setBackgroundColor(Color.parseColor(backgroundColor));
		}
		this.mBorderColor = ColorUtils.parseColorSetting(getSettings().getString(SETTING_DETAIL_CONTAINER_BORDER_COLOR, "#000000"));
		// A LinearLayout, being a ViewGroup, skips onDraw by default; clearing this flag lets the
		// border drawing run.
		setWillNotDraw(false);
	}

	private void setParentId(long parentId) {
		this.mParentId = parentId;
	}

	private long getParentId() {
		return this.mParentId;
	}

	private void setParentDataType(DataType dataType) {
		this.mParentDataType = dataType;
	}

	private DataType getParentDataType() {
		return this.mParentDataType;
	}

	/**
	 * The content URI is the sql_uri resource formatted with the package name; the whole SELECT
	 * from buildQuery is passed as the selection, with null projection, arguments and sort order.
	 */
	private Cursor getCursor() {
		return this.mContext.getContentResolver().query(
				Uri.parse(String.format(this.mContext.getResources().getString(R.string.sql_uri),
						this.mContext.getPackageName())), null, buildQuery(), null, null);
	}

	/**
	 * For parent id 42 the filter reads "(ParentID = 42 AND ParentType = " followed by the
	 * DataType's toString and ")"; columns are aliased to the COLUMN_ constants that the cells
	 * read, and rows are sorted by name.
	 */
	private String buildQuery() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("Links._id").append(" AS ").append(COLUMN_ID).append(", ");
		query.append("Links.Name").append(" AS ").append(COLUMN_NAME).append(", ");
		query.append("Links.Url").append(" AS ").append(COLUMN_URL);
		query.append(" FROM ").append("Links");
		query.append(" WHERE ");
		query.append("(ParentID = ").append(this.getParentId());
		query.append(" AND ");
		query.append("ParentType = ").append(this.getParentDataType()).append(")");
		query.append(" ORDER BY ").append("Links.Name");
		return query.toString();
	}

	public String getEmptyListText() {
		return getSettings().getString(SETTING_EMPTY_DETAIL_LINKS_LIST, DEFAULT_EMPTY_DETAIL_LINKS_LIST);
	}

	/**
	 * A false moveToFirst means no rows, so the empty message is shown instead of cells. Divider
	 * height is 1 dp in pixels, and one params object and one color are computed before the loop
	 * and reused for each divider.
	 */
	protected void populateList(Cursor cursor) {
		if (!cursor.moveToFirst()) {
			displayEmptyListView();
		} else {
			int targetDividerHeight = SeedUtils.getScaledPixels(DIVIDER_HEIGHT, getContext());
			int dividerColor = ColorUtils.parseColorSetting(getSettings().getString(SETTING_CELL_DIVIDER_COLOR, DEFAULT_CELL_DIVIDER_COLOR));
			RelativeLayout.LayoutParams dividerRules = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, targetDividerHeight);
			do {
				ListCellLinkView linkCell;
				if (mLaunchMapLinks){
					linkCell = new MapLinkCellView(getContext(), getSettings(), getSkinPath());
				}else{
					linkCell = new ListCellLinkView(getContext(), getSettings(), getSkinPath());
				}

				linkCell.populateInfo(cursor);
				addView(linkCell);

				// Adds a divider only between cells: with 3 rows, dividers follow positions 0 and
				// 1, but none follows the last row at position 2.
				if (cursor.getPosition() < cursor.getCount() - 1) {
					View divider = new View(getContext());
					divider.setLayoutParams(dividerRules);
					divider.setBackgroundColor(dividerColor);
					addView(divider);
				}
			} while (cursor.moveToNext());
		}

		this.invalidate();
	}

	private SeedPreferences getSettings() {
		return SeedPreferences.getSettings(this.mContext);
	}

	public String getSkinPath() {
		return this.mSkinPath;
	}

	/**
	 * Fills the container with one centered message 78 dp tall with 10 dp side padding, both
	 * converted to pixels.
	 */
	protected void displayEmptyListView() {
		int adjustedEmptyListHeight = SeedUtils.getScaledPixels(EMPTY_LIST_HEIGHT, getContext());
		int adjustedEmptyListPadding = SeedUtils.getScaledPixels(EMPTY_LIST_PADDING, getContext());
		TextView emptyListText = new TextView(getContext());
		emptyListText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, adjustedEmptyListHeight));
		emptyListText.setGravity(Gravity.CENTER);
		emptyListText.setText(getEmptyListText());
		emptyListText.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(SETTING_CELL_TEXT_COLOR, DEFAULT_CELL_TEXT_COLOR)));
		emptyListText.setPadding(adjustedEmptyListPadding, 0, adjustedEmptyListPadding, 0);
		addView(emptyListText);
	}

	/**
	 * The rectangle spans (1,1) to (width-1, height-1), so the scaled 1 dp stroke stays within the
	 * view; it is drawn before super.onDraw, so anything the super draws lies on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();

		paint.setColor(mBorderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(SeedUtils.getScaledPixels(1,getContext()));

		Rect screenLayout = new Rect(1, 1, 1, 1);
		screenLayout.right = getWidth() - 1;
		screenLayout.bottom = getHeight() - 1;

		canvas.drawRect(screenLayout, paint);

		super.onDraw(canvas);
	}

	/**
	 * Returns an empty cursor whose columns match those buildQuery aliases, so once filled it can
	 * be given to the cursor constructors.
	 */
	public static CTLinksCursor getCursorForPopulatingLinks(){
		return new CTLinksCursor(new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_URL});
	}
}
