package com.obvavia.cventconnect.contactcapture;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.Installation;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * AsyncTask used to collate the entry values together and send them to google docs.
 */
public class ContactCaptureSubmitTask extends AsyncTask<ContactCaptureControl[], Void, Void>{
	// Fields
	public boolean mSuccess;
	/**
	 * This is used only to look up the form URL. The field ids are read from a second settings
	 * object, built in doInBackground from the application context.
	 */
	public SeedPreferences mSettings;
	public ContactCaptureFragment.FormType mFormType = ContactCaptureFragment.FormType.ContactCapture;
	public String mCollateralId = "";
	
	/**
	 * Task used to save the entered data.
	 * @param settings Preferences used by this event.
	 */
	public ContactCaptureSubmitTask(SeedPreferences settings){
		this(settings, null);
	}
	
	/**
	 * Task used to save the entered data with a listener for the result.
	 * @param settings Preferences used by this event.
	 * @param listener Listener notified about the result of the submit.
	 */
	public ContactCaptureSubmitTask(SeedPreferences settings ,ContactCaptureSubmitListener listener){
		mSettings = settings;
		// The listener may be null when the one-argument constructor is used, and then every
		// callback is skipped.
		mListener = listener;
	}
	
	/**
	 * Sets the type of form that is being submitted.
	 * @param formType Type of form that is being submitted.
	 */
	public void setFormType(ContactCaptureFragment.FormType formType){
		mFormType = formType;
	}
	
	public void setCollateralId (String collateralId){
		mCollateralId = collateralId;
	}
	
	@Override
	protected Void doInBackground(final ContactCaptureControl[]... params) {
		StringBuilder urlString = new StringBuilder();
		// Params is the body that is actually posted. urlString mirrors it and serves only to
		// compute Content-Length.
		HashMap<String, String> Params = new HashMap<String, String>();
		ContactCaptureControl[] variableParams = null;
		
		Context context = EventApplication.getContext();
		SeedPreferences settings = SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context));
		
		// Cancellation is checked before building, after each key and just before the post. Once
		// the post has started it runs to completion.
		if(isCancelled()){
			mSuccess = false;
			return null;
		}
		
		try{
			// Determines if the entries key/value pairs should be stored.
			for(final ContactCaptureControl[] dataControlArray : params){
				variableParams = dataControlArray;
				
				for(ContactCaptureControl thisControl : variableParams){
					Map<String, String> entries = thisControl.getEntries();
					Iterator<String> keySet = entries.keySet().iterator();
					int i = 0;
					
					// Adds the each key and value in the entries to the request (encodes it in UTF-8)
					while(keySet.hasNext()){
						String key = keySet.next();
						
						// Returns here in case the task has been cancelled to avoid unnecessary processing.
						if(isCancelled()){
							mSuccess = false;
							return null;
						}
						
						// If two controls return the same key, the later value replaces the
						// earlier one in Params.
						Params.put(key, entries.get(key));
						if(i > 0){
							urlString.append("&");
						}
						
						urlString.append(key);
						urlString.append("=");
						urlString.append(URLEncoder.encode(entries.get(key), "UTF-8"));
						i++;
					}
				}
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			mSuccess = false;
			return null;
		}
		
		// Adds manual entries to the outgoing data
		try{
			String defaultFormTypeId = "entry.960714910";
			String defaultEnableNewsletterId = "entry.988023878";
			String defaultCollateralId = "entry.1702273658";
			
			// Each field id can be overridden in settings, and the literal ids are used when no
			// override exists.
			String CventFormType = settings.getString("CventFormType", defaultFormTypeId);
			String CventNewsletterOptIn = settings.getString("CventNewsletterOptIn", defaultEnableNewsletterId);
			String CventCollateralId = settings.getString("CventCollateralId", defaultCollateralId);
			
			String CventDeviceId = settings.getString("CventDeviceId", "entry.769586229");
			String CventInstanceId = settings.getString("CventInstanceId", "entry.970188583");
			
			String formTypeNameToSubmit = "";
			
			switch(mFormType){
				case CollateralRequest:
					formTypeNameToSubmit = "Request Collateral";
					break;
				case DemoRequest:
					formTypeNameToSubmit = "Schedule Demo";
					break;
				case ContactCapture:
				default:
					formTypeNameToSubmit = "Contact Capture";
					break;
			}
			
			Params.put(CventFormType, formTypeNameToSubmit);
			urlString.append("&");
			urlString.append(CventFormType);
			urlString.append("=");
			urlString.append(URLEncoder.encode(formTypeNameToSubmit, "UTF-8"));
			
			// The newsletter opt-in is sent as "1" only for the contact capture form. Every other
			// form sends "0".
			String newsletterOptInNameToSubmit = (mFormType == ContactCaptureFragment.FormType.ContactCapture) ? "1":"0";
			
			Params.put(CventNewsletterOptIn, newsletterOptInNameToSubmit);
			urlString.append("&");
			urlString.append(CventNewsletterOptIn);
			urlString.append("=");
			urlString.append(URLEncoder.encode(newsletterOptInNameToSubmit, "UTF-8"));
			
			// Adds an entry for the Collateral ID
			Params.put(CventCollateralId, mCollateralId);
			urlString.append("&");
			urlString.append(CventCollateralId);
			urlString.append("=");
			urlString.append(URLEncoder.encode(mCollateralId, "UTF-8"));

			String uniqueId = Installation.id(EventApplication.getContext());
			
			Params.put(CventDeviceId, uniqueId);
			urlString.append("&");
			urlString.append(CventDeviceId);
			urlString.append("=");
			urlString.append(URLEncoder.encode(uniqueId, "UTF-8"));
			
			Params.put(CventInstanceId, String.valueOf(Instance.getSelectedInstanceId(settings)));
			urlString.append("&");
			urlString.append(CventInstanceId);
			urlString.append("=");
			urlString.append(URLEncoder.encode(String.valueOf(Instance.getSelectedInstanceId(settings)), "UTF-8"));
			
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		HashMap<String, String> headers = new HashMap<String, String>();

		headers.put("Content-Length", String.valueOf(urlString.length()));
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("Accept", "application/xml");


		if(isCancelled()){
			mSuccess = false;
			return null;
		}
		
		// Creates a post response object based on the URL and settings provided through the settings object.
		String contactCaptureFormUrl =  mSettings.getString("ContactCaptureFormUrl", "https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/formResponse");
		HTTPRequestHelper postBuilder = new HTTPRequestHelper();
		Bundle results = postBuilder.performPostResponse(contactCaptureFormUrl, null, null, headers, Params);
		
		int responseCode = (results.getInt("STATUSCODE"));
		
		// Only 200, 201 and 202 count as success. A result without STATUSCODE reads as 0 and is
		// treated as a failure.
		mSuccess = (responseCode == 200 || responseCode == 201 || responseCode == 202);
		
		return null;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
        if(mListener != null){
        	// mSuccess is still false at this point unless the post finished before the cancel
        	// took effect.
        	mListener.onCancelSubmit(mSuccess);
        }
	}

	@Override
	protected void onPostExecute(Void arg0) {
        if(mListener != null){
        	if(this.isCancelled()){
        		mListener.onCancelSubmit(mSuccess);
        	} else if(!mSuccess){
        		mListener.onFailedSubmit();
        	} else{
        		mListener.onSuccessfulSubmit();
        	}
        }
	}
    public ContactCaptureSubmitListener mListener;

    public interface ContactCaptureSubmitListener {
    	/**
    	 * Returned when submitting is cancelled.
    	 * @param successfulPriorToCancel If it was successful prior to any cancels.
    	 */
        public void onCancelSubmit(boolean successfulPriorToCancel);
        
        /**
         * Returned when the submit is unsuccessful.
         */
        public void onFailedSubmit();
        
        /**
         * Returned when the submit is successful.
         */
        public void onSuccessfulSubmit();
    }
}
