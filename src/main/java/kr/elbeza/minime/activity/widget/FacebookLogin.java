/*
 * Wraps the Facebook SDK's LoginManager with one CallbackManager. init must run before
 * setUpLoginButton, which registers the result callback and starts the read-permission login at
 * once. The hosting activity must forward its onActivityResult here so the SDK can deliver that
 * result.
 */
package kr.elbeza.minime.activity.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook sign-in: starts the login and tells the caller the access token before and after it
 * (null after when the login was cancelled or failed).
 */
public class FacebookLogin {

	public interface FacebookLoginCallback {
		void onLoginStateChanged(AccessToken oldAccessToken, AccessToken newAccessToken);
	}

	private CallbackManager callbackManager;

	public void init() {
		callbackManager = CallbackManager.Factory.create();
	}

	public void setUpLoginButton(Activity activity, final FacebookLoginCallback callback) {
		// Captured before the login starts, so every callback reports the token as it stood before
		// this attempt.
		final AccessToken oldAccessToken = AccessToken.getCurrentAccessToken();
		getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				callback.onLoginStateChanged(oldAccessToken, result.getAccessToken());
			}

			@Override
			public void onCancel() {
				callback.onLoginStateChanged(oldAccessToken, null);
			}

			@Override
			public void onError(FacebookException error) {
				callback.onLoginStateChanged(oldAccessToken, null);
			}
		});
		// Asks for public_profile and user_friends read permissions.
		getLoginManager().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs init first; otherwise callbackManager is null.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public LoginManager getLoginManager() {
		return LoginManager.getInstance();
	}
}
