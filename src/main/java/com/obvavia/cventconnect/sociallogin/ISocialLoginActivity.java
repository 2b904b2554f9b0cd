package com.obvavia.cventconnect.sociallogin;

/**
 * Interface that must be implemented by the social login activity that hosts
 * the social login fragments.
 * 
 */
public interface ISocialLoginActivity {

	/**
	 * Retrieve the api type for which the user is logging in.
	 * 
	 * @return the api type.
	 */
	public SocialLoginApiType getApiType();

	/**
	 * Retrieve the name of the social account service for which we are
	 * logging in.
	 * 
	 * @return the account name.
	 */
	public String getSocialAccountName();

	/**
	 * Called to indicate whether the user was logged in successfully or if they
	 * just logged out.
	 * 
	 * @param isLoggedIn
	 *            - true if user successfully logged in; false if the user
	 *            logged out.
	 */
	public void setLoggedIn(boolean isLoggedIn);

}
