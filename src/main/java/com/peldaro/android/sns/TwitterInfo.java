/*
 * Holds one Twitter account's sign-in flag, user name, email and access token pair as public
 * fields, set one by one after the empty constructor or all at once.
 */
package com.peldaro.android.sns;

public class TwitterInfo {
	/**
	 * Static and not final, so one value is shared by every instance and any code may reassign it.
	 */
	public static String CONSUMER_KEY= "YOUR_CONSUMER_KEY"; //consumer key
	public static String CONSUMER_SECRET= "YOUR_CONSUMER_SECRET"; // consumer secret
	
	public boolean useState;
	public String userName;
	public String userEmail;
	public String accessToken;
	public String accessSecret;
	
	public TwitterInfo(){
		
	}
	
	public TwitterInfo(boolean useState, String userName, String userEmail, 
			String accessToken, String accessSecret){
		this.useState = useState;
		this.userName = userName;
		this.userEmail = userEmail;
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
	}
}
