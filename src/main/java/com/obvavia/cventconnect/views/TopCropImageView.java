/*
 * Scales its image to fill the view while keeping the aspect ratio. A too-tall image is cropped at
 * the bottom rather than the centre, and a too-wide one is centred horizontally. The matrix is
 * rebuilt in setFrame during layout from the measured size, so it follows each size change.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

    public TopCropImageView(final Context context) {
        super(context);
        
        // MATRIX scale type makes ImageView draw with the image matrix set in setFrame.
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // With no drawable there is nothing to scale, so only the frame is applied.
        if (this.getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        final float imageViewHtoWRatio =  (float)this.getMeasuredHeight() / (float)this.getMeasuredWidth() ;
        final float imageHtoWRatio =(float)this.getDrawable().getIntrinsicHeight()/(float)this.getDrawable().getIntrinsicWidth() ;

        final boolean frameChanged;
        // When the image is relatively taller than the view, it is scaled to the view width from
        // the top-left corner, so the overflow hangs below and is cut off. Example: a 400x200 view
        // and a 1000x1000 image give factor 0.4, a 400px-tall image, and the lower 200px hidden.
        if(imageHtoWRatio > imageViewHtoWRatio){
            final Matrix matrix = this.getImageMatrix();  
            final float scaleFactor = (float)this.getMeasuredWidth() /(float)this.getDrawable().getIntrinsicWidth();
           
            matrix.setScale(scaleFactor, scaleFactor, 0, 0); 
            this.setImageMatrix(matrix);            
            frameChanged = super.setFrame(l, t, r, b);  
        } else{
            final int intHeight = this.getDrawable().getIntrinsicHeight();
            final int intWidth  = this.getDrawable().getIntrinsicWidth();
            final int measWidth = this.getMeasuredWidth();            
            // Otherwise the image is scaled to the view height and shifted left by half the
            // overflow. Example: a 400x400 view and a 1000x500 image give factor 0.8, width 800,
            // offset (800-400)/2 = 200.
            final float scaleFactor = ((float)this.getMeasuredHeight() / (float)intHeight);            
            
            final float scaledWidth = intWidth * scaleFactor;            
            final float offset = (int)(scaledWidth - measWidth)/2;  
            
            final Matrix matrix = this.getImageMatrix();
            matrix.setScale(scaleFactor, scaleFactor);
            // Center the scaled image horizontally
            matrix.postTranslate(-offset, 0);    
            this.setImageMatrix(matrix);             
            frameChanged = super.setFrame(l, t, r, b);

        }             
        return frameChanged;
    }
}
