/*
 * Runs a Facebook login or logout for the shared SNSManager.MANAGER. onCreate picks the direction:
 * a stored, still-valid session is logged out, and no stored session starts authorization.
 * LoginDialogListener forwards the dialog's result to SessionEvents, which calls the auth listener
 * registered in onCreate. On success a "me" request fetches id and name, and saveConfiguration
 * writes them with the token into fbInfo and preferences. Both flows end by casting parentActivity
 * to TwitterDetail.AuthListener and calling authFinished, so parentActivity must be set and
 * implement that interface before onCreate runs.
 */
package com.peldaro.android.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginDialog {
	/**
	 * SNSManager builds its posting client with this same id, so login and posting use one app.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	public Activity parentActivity;
	
	public Facebook mFacebook;
	AsyncFacebookRunner mAsyncRunner;
	
	ProgressDialog mProgressDlg;
	
	SessionEvents.AuthListener mAuthListener;
	SessionEvents.LogoutListener mLogoutListener;
	
	String mUsername;
	String mOwnId;
	
	/**
	 * SNSManager calls this on the UI thread with null. If useState is set but the restored token
	 * gives no valid session, neither logout nor login starts, yet both listeners below are still
	 * registered.
	 */
	public void onCreate(Bundle savedInstanceState) {
		mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        
        // A stored session means the user wants to log out; otherwise start the login flow
        if(SNSManager.MANAGER.fbInfo.useState) {
        	mFacebook.setAccessToken(SNSManager.MANAGER.fbInfo.accessToken);
        	if(mFacebook.isSessionValid()) {
        		showWaitingDlg();
        		
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
				asyncRunner.logout(parentActivity, new LogoutRequestListener());
        	}
        } else {
        	// publish_stream is the permission that SNSManager's later POST to me/feed relies on.
        	mFacebook.authorize(parentActivity, new String[] {"offline_access", "publish_stream"},
                                new LoginDialogListener());
        }
        
		SessionStore.restore(mFacebook, parentActivity);
    	SessionEvents.addAuthListener(mAuthListener = new SessionEvents.AuthListener() {

            public void onAuthSucceed() {
            	removeSessionListeners();
            	parentActivity.runOnUiThread(new Runnable() {
            		
            		@Override
            		public void run() {
            		    showWaitingDlg();	
            		}
            	});
                // Runs asynchronously, and MeRequestListener handles the reply.
                mAsyncRunner.request("me", new MeRequestListener());
            }
            
            public void onAuthFail(String error) {
            	removeSessionListeners();
                Toast.makeText(parentActivity, "Can't connect to Facebook.", Toast.LENGTH_SHORT).show();
            }
        });
        SessionEvents.addLogoutListener(mLogoutListener = new SessionEvents.LogoutListener() {
            public void onLogoutBegin() {
                
            }
            
            public void onLogoutFinish() {
            	removeSessionListeners();
                // This dialog was created by showWaitingDlg in the logout branch of onCreate,
                // before the logout request was sent.
                mProgressDlg.dismiss();
            }
        });
	}
	
	public interface LMKAuthListener {
		public void authFinished();
	};
	
	/**
	 * Maps each dialog outcome onto SessionEvents, treating a cancel as a login error with a fixed
	 * message.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
	
	/**
	 * Only useState is cleared and saved, and the stored token and names are left as they were.
	 * postArticleToFacebook checks useState first, so the next post starts a new login.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		@Override
	    public void onComplete(String response) {
	        SessionEvents.onLogoutFinish();
	        SNSManager.MANAGER.fbInfo.useState = false;
	        SNSManager.MANAGER.saveFBSetting();
	        
			((TwitterDetail.AuthListener)parentActivity).authFinished();
	    }
	}
    
    public class MeRequestListener extends BaseRequestListener {
        public void onComplete(final String response) {
        	// Cleared first, and saveConfiguration runs only after both id and name parse, so an
        	// error response persists nothing.
        	mOwnId = null;
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                JSONObject json = Util.parseJson(response);
                mOwnId = json.getString("id");
                mUsername = json.getString("name");
                
                saveConfiguration();
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
            // Runs on success and on failure alike, so authFinished alone doesn't show whether
            // login worked; callers must read fbInfo.useState.
            mProgressDlg.dismiss();
            
			((TwitterDetail.AuthListener)parentActivity).authFinished();
        }
    }
    
    protected void saveConfiguration() {
    	SNSManager.MANAGER.fbInfo.useState = true;
    	SNSManager.MANAGER.fbInfo.accessToken = mFacebook.getAccessToken();
    	SNSManager.MANAGER.fbInfo.userFBId = mOwnId;
    	SNSManager.MANAGER.fbInfo.userName = mUsername;
    	
    	SNSManager.MANAGER.saveFBSetting();
    }
    
    /**
     * This dialog's login or logout has ended, so a later dialog's events must not reach it.
     */
    private void removeSessionListeners() {
    	SessionEvents.removeAuthListener(mAuthListener);
    	SessionEvents.removeLogoutListener(mLogoutListener);
    }
    
    /**
     * Each call builds a new dialog and replaces mProgressDlg. The back key dismisses it, and
     * returning false leaves the key to default handling. onAuthSucceed posts this call to the UI
     * thread.
     */
    protected void showWaitingDlg() {
        mProgressDlg = new ProgressDialog(parentActivity);
        mProgressDlg.setMessage("Please wait...");
        mProgressDlg.setIndeterminate(true);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.setCancelable(true);
        mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,  KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) 
                    mProgressDlg.dismiss();
                
                return false;
            }
        });
        mProgressDlg.show();
    }
}
