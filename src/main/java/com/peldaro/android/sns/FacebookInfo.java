/*
 * Facebook login state that SNSManager loads from and saves to preferences; useState true means a
 * stored login whose accessToken is used for posting.
 */
package com.peldaro.android.sns;

public class FacebookInfo {
	public static String APPLICATION_ID = "";
	
	public boolean useState;
	public String userName;
	public String userFBId;
	public String accessToken;
	
	public FacebookInfo() {
		
	}
	
	public FacebookInfo(boolean useState, String username, String userfbId, String accessToken) {
		this.useState = useState;
		this.userName = username;
		this.userFBId = userfbId;
		this.accessToken = accessToken;
	}
}
