package com.obvavia.cventconnect.photoflair.modal;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.modal.ConfirmationModalView.ConfirmationListener;
import com.obvavia.cventconnect.photoflair.modal.DownloadProgressModalView.DownloadProgressListener;
import com.obvavia.cventconnect.photoflair.modal.StartOverModalView.StartOverListener;

/**
 * A single Dialog class whose content is chosen by the listener type passed to the constructor.
 */
public class PhotoFlairModal extends Dialog {
    
    BasePhotoFlairActivity mActivity;
    DownloadProgressModalView mDownloadModal; 

    /**
     * Creates a start over modal view as the dialog content. It displays a title bar, a "start over" text, and two buttons
     * signifying Yes or no. The title bar color is taken from the PhotoFlairInstance.
     */
    public PhotoFlairModal(Context context, StartOverListener callBack) {
        super(context);
        // context must be a BasePhotoFlairActivity; any other Context throws ClassCastException
        // here.
        mActivity = (BasePhotoFlairActivity)context;
        // This must come before setContentView or Dialog throws. It removes the default title,
        // since each content view draws its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StartOverModalView modalView = new StartOverModalView(mActivity, callBack);
        this.setContentView(modalView);
    }
    /**
     * Creates a delete confirmation modal view as the dialog content. It displays a title bar, a question text, and two buttons
     * signifying Yes or no. The title bar color is taken from the PhotoFlairInstance.
     */
    public PhotoFlairModal(Context context, ConfirmationListener callBack){
        super(context);
        mActivity = (BasePhotoFlairActivity)context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConfirmationModalView modalView = new ConfirmationModalView(mActivity, callBack);
        this.setContentView(modalView);
    }
    /**
     * Creates a download progress modal view as the dialog content. It displays a title bar, a "downloading content" text,
     * a progress bar and a cancel button.
     */
    public PhotoFlairModal(Context context, DownloadProgressListener callBack){
        super(context);
        mActivity = (BasePhotoFlairActivity)context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only this constructor sets mDownloadModal; the other two leave it null.
        mDownloadModal = new DownloadProgressModalView(mActivity,callBack);
        this.setContentView(mDownloadModal);
    }
    /**
     * Used specifically to update a progress bar for the download modal view. It stores a reference during
     * construction so there is no reference needed up here, its created and referenced internally.
     */
    public void setDownloadProgress(int progress){

        // Only valid on a dialog built with a DownloadProgressListener. On the other kinds
        // mDownloadModal is null and this throws NullPointerException.
        mDownloadModal.setProgress(progress);
    }
}
