package com.facebook.login;

import android.app.Activity;

/**
 * Stand-in for Facebook sign-in (a sign-in service, not had here). With no Facebook here, a sign-in
 * is cancelled unless a test has set the account that signs in.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private String userId, name;

	public interface Callback {
		void onSuccess(String userId, String name);

		void onCancel();
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/** For tests only: the account the next sign-ins give. */
	public void setTestAccount(String userId, String name) {
		this.userId = userId;
		this.name = name;
	}

	public void logIn(Activity activity, Callback callback) {
		if (userId == null)
			callback.onCancel();
		else
			callback.onSuccess(userId, name);
	}

	public void logOut() {
	}
}
