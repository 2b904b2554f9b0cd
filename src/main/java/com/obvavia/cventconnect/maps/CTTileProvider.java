/*
 * Supplies map tiles to a Google Maps tile overlay, either from a local directory of PNG files or
 * by downloading from a URL template. For local files, the constructor scans the directory once,
 * storing the lowest and highest zoom found and an index of every zoom, x and y present; getTile
 * checks that index. A local tile missing above the highest stored zoom is built by enlarging a
 * quarter of a parent tile, and one below the lowest stored zoom by stitching four child tiles and
 * shrinking them. Remote tiles are fetched only for zooms inside the range set through the
 * setters.
 */
package com.obvavia.cventconnect.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CTTileProvider implements TileProvider {
	
	private static int DEFAULT_WIDTH = 256;
	private static int DEFAULT_HIEGHT = 256;
	private static int DEFAULT_MIN_ZOOM = 0;
	private static int DEFAULT_MAX_ZOOM = 19;
	/**
	 * Under-zoom stitching recurses through finer zooms only while the zoom stays within this many
	 * levels below the smallest stored zoom; past that depth, missing quadrants are left blank.
	 */
	private static int MINIMUM_GENERATION_OFFSET = 5;
	private static CTTileProtocol DEFAULT_PROTOCOL_STRING = CTTileProtocol.Http;
	/**
	 * Appended to the base path and formatted with zoom, x and y in that order, so a tile at zoom
	 * 12, x 345, y 678 becomes "/tile_12_345-678.png".
	 */
	private static String DEFAULT_FILE_NAME_STRING = "/tile_%d_%d-%d.png";
	
	/**
	 * Nested index from zoom to x to y; the presence of a non-null entry is all that marks a file
	 * as existing.
	 */
	protected SparseArray<SparseArray<SparseArray<Object>>> mFileMap;
	/**
	 * Start outside any real zoom so that the first scanned file replaces both; with no files
	 * found they keep these starting values.
	 */
	protected int mBiggestTile = -10000,
			mSmallestTile = 100000;
	protected int mWidth,
			mHeight,
			mMinZoom,
			mMaxZoom;
	protected CTTileProtocol mProtocol;
	protected String mBaseUrlString,
			mFileNameString;

	public enum CTTileProtocol{
		File, Http, Https;

		@Override
		public String toString() {
			return this == File ?
					"file://" :
						this == Http ?
								"http://" :
									this == Https ?
											"https://" :
												super.toString();
		}
	}
	
	/**
	 * The base path must be set before the two scans, which both read it; files added to the
	 * directory later are never indexed. When the base is not a directory, such as a URL,
	 * listFiles gives null and the index stays empty.
	 */
	public CTTileProvider(int width, int hieght, CTTileProtocol protocol, String baseUrlString,
			String fileNameString){
		mWidth = width;
		mHeight = hieght;
		mMinZoom = DEFAULT_MIN_ZOOM;
		mMaxZoom = DEFAULT_MAX_ZOOM;
		mProtocol = protocol;
		mBaseUrlString = baseUrlString;
		mFileNameString = fileNameString;

		findMaxMinTiles();
		generateFileMap();

	}

	public CTTileProvider(CTTileProtocol protocol, String baseUrlString){
		this(DEFAULT_WIDTH, DEFAULT_HIEGHT, protocol, baseUrlString, DEFAULT_FILE_NAME_STRING);
	}
	public CTTileProvider(String baseUrlString, String fileNameString){
		this(DEFAULT_WIDTH, DEFAULT_HIEGHT, DEFAULT_PROTOCOL_STRING, baseUrlString, fileNameString);
	}
	public CTTileProvider(CTTileProtocol protocol, String baseUrlString, String fileNameString){
		this(DEFAULT_WIDTH, DEFAULT_HIEGHT, protocol, baseUrlString, fileNameString);
	}

	/**
	 * Each file name's first three digit runs that are followed by _, . or - become zoom, x and y:
	 * "tile_12_345-678.png" gives 12, 345 and 678. A name with fewer such runs ends the whole
	 * scan, so files listed after it are not indexed.
	 */
	private void generateFileMap(){
		mFileMap = new SparseArray<SparseArray<SparseArray<Object>>>();
		SparseArray<SparseArray<Object>> xArray = new SparseArray<SparseArray<Object>>();
		SparseArray<Object> yArray = new SparseArray<Object>();
		File baseDir = new File(mBaseUrlString);
		File[] myFileArray = baseDir.listFiles();
		Integer x, y, z;
		String fileString;

		Pattern intsOnlyPattern = Pattern.compile("((\\d)+(?=[_\\.-]))");
		Matcher matcher;

		if(myFileArray != null){
			for(File file : myFileArray){
				fileString = file.getName();
				matcher = intsOnlyPattern.matcher(fileString);

				if(!matcher.find()){
					return;
				}
				z = Integer.valueOf(matcher.group(1));
				if(!matcher.find()){
					return;
				}
				x = Integer.valueOf(matcher.group(1));
				if(!matcher.find()){
					return;
				}
				y = Integer.valueOf(matcher.group(1));

				// Existing inner arrays are reused so tiles sharing a zoom or column add up
				// instead of replacing each other.
				xArray = mFileMap.get(z) != null ?
						mFileMap.get(z) :
							new SparseArray<SparseArray<Object>>();
				yArray = xArray.get(x) != null ?
						xArray.get(x) :
							new SparseArray<Object>();

						yArray.put(y, new Object());
						xArray.put(x, yArray);
						mFileMap.put(z, xArray);
			}

		}
	}
	
	/**
	 * Only the first number in each name, the zoom, is read; a name with no number stops the scan
	 * early.
	 */
	private void findMaxMinTiles(){
		File baseDir = new File(mBaseUrlString);
		File[] myFileArray = baseDir.listFiles();
		String fileString;
		int curZ;
		
		Pattern intsOnlyPattern = Pattern.compile("((\\d)+(?=[_\\.-]))");
		Matcher matcher;
		
		if(myFileArray != null){
			for(File file : myFileArray){
				fileString = file.getName();
				matcher = intsOnlyPattern.matcher(fileString);
				
				if(!matcher.find()){
					return;
				}
				
				curZ = Integer.valueOf(matcher.group(1));
				if(curZ < this.mSmallestTile){
					this.mSmallestTile = curZ;
				} 
				if(curZ > this.mBiggestTile){
					this.mBiggestTile = curZ;
				}
			}
			
		}
	}
	
	@Override
	public Tile getTile(int x, int y, int z) {
		Bitmap returnBitmap = null;
		String url;

		// Synthesis applies only to the File protocol; a missing tile whose zoom lies between the
		// smallest and biggest stored zooms falls through to a decode that yields null.
		if(!checkTileExists(x, y, z)){
			if(mProtocol != CTTileProtocol.File){
				return null;
			}
			else if(z > mBiggestTile){
				returnBitmap = getOverZoom(x, y, z);
			} else if(z < mSmallestTile){
				returnBitmap = getUnderZoom(x, y, z);
			}
		} 

		switch(mProtocol){

			case File:
				url = String.format((mBaseUrlString + mFileNameString), z, x, y);
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();

				bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// A bitmap already built by over- or under-zoom is kept instead of being decoded
				// from disk.
				returnBitmap = (returnBitmap == null)?
						BitmapFactory.decodeFile(url, bmOptions) :
							returnBitmap;

				break;
			case Http:
			case Https:
			default:
				// The base string is a template holding {z}, {x} and {y}; when it lacks a scheme,
				// https is prefixed whatever the chosen protocol is.
				url = (mBaseUrlString.startsWith("http://") || mBaseUrlString.startsWith("https://"))?
					mBaseUrlString :
					"https://" + mBaseUrlString;

				url = url.replace("{z}", String.valueOf(z));
				url = url.replace("{x}", String.valueOf(x));
				url = url.replace("{y}", String.valueOf(y));

				try {
					// An IOException is only printed, leaving the bitmap null so that null is
					// returned.
					returnBitmap = BitmapFactory.decodeStream(new URL(url).openStream());
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
		}

		if(returnBitmap == null){
			return mProtocol == CTTileProtocol.File ? NO_TILE : null;
		}
		// The size is fixed at 256 by 256, matching what both synthesizing methods produce.
		return new Tile(256, 256, getBytesFromBitmap(returnBitmap));
	}


	public byte[] getBytesFromBitmap(Bitmap bitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 70 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
		return stream.toByteArray();
	}

	/**
	 * The four children at zoom z+1 are drawn into a 512 by 512 canvas and scaled down to 256; for
	 * x 3, y 5, z 9 they are (6,10), (7,10), (6,11) and (7,11) at zoom 10.
	 */
	private Bitmap getUnderZoom(int x, int y, int z){
		int         upZoom = z + 1;
		int[]       topLeft = {x * 2, y * 2},
					topRight = {x * 2 + 1, y * 2},
					botLeft = {x * 2, y * 2 + 1},
					botRight = {x * 2 + 1, y * 2 + 1};
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap 		bitmap = Bitmap.createBitmap(512, 512, config);
        Canvas 		canvas = new Canvas(bitmap);

        drawFileInCanvas(canvas, topLeft, upZoom, 0, 0);
        drawFileInCanvas(canvas, topRight, upZoom, 256, 0);
        drawFileInCanvas(canvas, botLeft, upZoom, 0, 256);
        drawFileInCanvas(canvas, botRight, upZoom, 256, 256);

		return Bitmap.createScaledBitmap(bitmap, 256, 256, true);
	}

	/**
	 * The parent at zoom z-1 is (x/2, y/2), enlarged to 512 by 512, and the quadrant at (x%2, y%2)
	 * times 256 is cropped; x 5, y 6, z 12 takes parent (2,3) at zoom 11, offset (256,0).
	 */
	private Bitmap getOverZoom(int x, int y, int z){
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap returnBitmap;
        String url;
        int downZoom = z - 1;
        int halfSized_Image = 512;
		int x_tile_of_large_image = x / 2;
		int y_tile_of_large_image = y / 2;
		int x_off_set_large_image = x % 2;
		int y_off_set_large_image = y % 2;

		if(checkTileExists(x_tile_of_large_image, y_tile_of_large_image, downZoom)){

			url = String.format((mBaseUrlString + mFileNameString),
                    downZoom,
                    x_tile_of_large_image,
                    y_tile_of_large_image);

			bmOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
			Bitmap holderBitmap = BitmapFactory.decodeFile(url, bmOptions);
			if(holderBitmap == null){
				return null;
			}
			Bitmap largeBitmap = Bitmap.createScaledBitmap(holderBitmap, halfSized_Image, halfSized_Image, false);

			returnBitmap = Bitmap.createBitmap(largeBitmap,x_off_set_large_image * 256, y_off_set_large_image * 256, 256, 256);
		} else {
			// A missing parent leads to recursion one zoom further out, which stops with null once
			// the parent zoom reaches the smallest stored zoom.
			if(downZoom <= mSmallestTile){
				return null;
			}
			Bitmap smallBitmap = getOverZoom(x_tile_of_large_image, y_tile_of_large_image, downZoom);
			if(smallBitmap == null){
				return null;
			}
			Bitmap largeBitmap = Bitmap.createScaledBitmap(smallBitmap,
                    halfSized_Image,
                    halfSized_Image,
                    false);
			returnBitmap = Bitmap.createBitmap(largeBitmap, x_off_set_large_image * 256, y_off_set_large_image * 256, 256, 256);
		}

		return returnBitmap;
	}

	/**
	 * Fills one 256 by 256 quadrant in one of three ways: recursive stitching when close enough
	 * below the smallest zoom, the stored file when it is indexed, or a blank bitmap.
	 */
	private void drawFileInCanvas(Canvas canvas, int[] tileToDraw, int z, int aBitmapX, int aBitmapY){
		String 	  url;
		Bitmap    aBitmap;
		Paint 	  paint = null;

		if(z < mSmallestTile && z > (mSmallestTile - MINIMUM_GENERATION_OFFSET)){
			aBitmap = getUnderZoom(tileToDraw[0], tileToDraw[1], z);
			canvas.drawBitmap(aBitmap, aBitmapX, aBitmapY, paint);
		}
		else if(checkTileExists(tileToDraw[0], tileToDraw[1], z)){
			url = String.format((mBaseUrlString + mFileNameString), z, tileToDraw[0], tileToDraw[1]);

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();

			aBitmap = BitmapFactory.decodeFile(url, bmOptions);
			if(aBitmap != null){
				canvas.drawBitmap(aBitmap, aBitmapX, aBitmapY, paint);
			}
		} else {
			// A newly created bitmap is fully transparent, so the quadrant stays empty.
			aBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);
			canvas.drawBitmap(aBitmap, aBitmapX, aBitmapY, paint);
		}
	}

	private boolean checkTileExists(int x, int y, int z){
		boolean exists = false;
		SparseArray<SparseArray<Object>> yArray;
		SparseArray<Object> zArray;

		// For Http and Https nothing is checked on disk; only the zoom range decides.
		switch(mProtocol){
			case File:
				if((yArray = mFileMap.get(z)) != null){
					if((zArray = yArray.get(x)) != null && zArray.get(y) != null){
						exists = true;
					}
				}
				break;
			case Http:
			case Https:
				exists = (z < mMinZoom || z > mMaxZoom) ? 
						false :
							true;
				break;
			default:
				break;
		}
		return exists;
	}

	/**
	 * Affects only later Http and Https requests; File lookups ignore the range.
	 */
	public void setMinZoom(int min){
		mMinZoom = min;
	}

	public void setMaxZoom(int max){
		mMaxZoom = max;
	}

	public void setProtocolString(CTTileProtocol protocolString){
		this.mProtocol = protocolString;
	}

	/**
	 * The index built at construction is not rebuilt, so lookups still use the names scanned then.
	 */
	public void setFileNameString(String fileNameString){
		this.mFileNameString = fileNameString;
	}
}
