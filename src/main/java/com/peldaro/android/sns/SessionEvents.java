/*
 * Fans Facebook login and logout outcomes out to every registered listener, through two static
 * lists shared by the whole process. A listener must be registered before the event fires. The
 * fire methods call each listener in registration order, on the thread that fired the event.
 */
package com.peldaro.android.sns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide Facebook session events. Listeners stay until they are removed, and events may
 * come from a worker thread.
 */
public class SessionEvents {
	/**
	 * Copy-on-write lists let each fire loop iterate a snapshot, so a listener that removes itself
	 * or adds another during a callback does not break the loop; the change takes effect from the
	 * next event.
	 */
	private static List<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static List<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();
	
	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}
	
	public interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}
	
	/**
	 * Adding the same listener twice makes it receive every event twice, and one remove call drops
	 * only one of the two entries.
	 */
	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}
	
	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}
	
	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}
	
	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}
	
	public static void onLoginSuccess() {
		for(AuthListener listener : mAuthListeners)
			listener.onAuthSucceed();
	}
	
	public static void onLoginError(String error) {
		for(AuthListener listener : mAuthListeners)
			listener.onAuthFail(error);
	}
	
	public static void onLogoutFinish() {
		for(LogoutListener listener : mLogoutListeners)
			listener.onLogoutFinish();
	}
}
