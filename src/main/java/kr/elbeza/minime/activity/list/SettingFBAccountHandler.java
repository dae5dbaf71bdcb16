/*
 * Drives an account-linking settings screen. It shows which sign-in source the saved preferences
 * record, and lets an unlinked user link a Facebook account, open email registration, or switch to
 * a Google account. The Facebook path is a chain of asynchronous steps, each started from the
 * previous step's callback: login button, Graph "me" request, server id-exist check, server
 * connection call, server login, Graph friends request, and a server upload of the friends list,
 * after which the linked view is shown. The Google path picks an account, fetches an OAuth token
 * off the main thread and sends it to the server. The preferences fb_id and pk_id_source, the
 * shared registration record and the loading indicator are the state these steps share.
 */
package kr.elbeza.minime.activity.list;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.widget.FacebookLogin;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.security.CryptUtil;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.facebook.FacebookM;
import kr.elbeza.minime.service.facebook.FacebookThread;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.service.user.LoginM;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.GoogleAccountController;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFBAccountHandler  extends AbstractBaseListUIHandler {

	private ImageCacheManager imageManager;
	/**
	 * Shared registration record taken from the director singleton; doLogin fills it with the
	 * Facebook profile, and checkIDExist, sendRequestForDonut and updateFriendsList read its lid
	 * and fbname.
	 */
	private PocketColonyDirector.Registration registinfo;

	/**
	 * Last result of the checkLoginIdExistAuth call, kept so its existLoginidFlag and
	 * existnickname can be read in the completion handler.
	 */
	private FacebookM.FacebookAuthModel isIDExist = null;
	/**
	 * Facebook access-token string captured in doLogin; it is sent as "pw" to both the
	 * connectionFacebook and the login requests, so those steps need doLogin to have run first.
	 */
	private String FBSvrToken = null;

	private static final List<String> PERMISSIONS = Arrays.asList("basic_info","email", "read_friendlists","user_friends");
	public static final boolean FBLINKED = true;
	/**
	 * Request code for the email registration screen; onActivityResult matches it to refresh the
	 * display when that screen returns.
	 */
	public static int ACCOUNT_REG = 333;
	public final static int FONT_SIZE = 25;
	private FacebookLogin facebookLogin;

	/**
	 * Account data from the last successful Google switch; its idsource, rtoken and loginid are
	 * written into preferences and login bindings.
	 */
	private SettingM.AcountInfoResultData mAccAcountInfoM;
	private GoogleAccountController googleAccountController;

	/**
	 * Rebuilt from scratch on each friends response and then sent whole to the server by
	 * updateFriendsList.
	 */
	private List<FriendInfoHolder> fbfriendslist = null;
	/**
	 * Guard so that only one connectionFacebook request runs at a time; it is cleared before the
	 * request and set back to true on the UI thread once the server has answered.
	 */
	private boolean canSendingRequestForDonut = true;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_mailreg);
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBody(View view) {
		// Opaque light grey (ARGB 0xFFF2F2F2) behind the inflated layout.
		setBackgroundColor(0xFFF2F2F2);

		imageManager = ImageCacheManager.getInstance();
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		return fitLayout((LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.scr_act_setting_account_others, null));
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {
		return null;
	}


	public void checkLogin() {
		// Picks the display case from preferences, in priority order: 0 when fb_id exists and is
		// not "-1", else 1, 2 or 3 when pk_id_source is "PC", "GL" or "GO", else 4. For example
		// fb_id "-1" with pk_id_source "GL" skips the Facebook case and gives 2. The "-1" value is
		// what loginWithOpenId writes while a login is still pending, so a half-finished Facebook
		// link still counts as unlinked here.
		changeDisplay(ResourcesUtil.isContainPreference("fb_id") && !ResourcesUtil.loadStringPreference("fb_id").equals("-1") ? 0 :
				ResourcesUtil.isContainPreference("pk_id_source") &&  ResourcesUtil.loadStringPreference("pk_id_source").equals("PC") ? 1 :
					ResourcesUtil.isContainPreference("pk_id_source") &&  ResourcesUtil.loadStringPreference("pk_id_source").equals( "GL") ? 2 :
					ResourcesUtil.isContainPreference("pk_id_source") &&  ResourcesUtil.loadStringPreference("pk_id_source").equals("GO") ? 3 : 4);
		// A new FacebookLogin is built and initialised on every refresh (initList, onResume,
		// account-registration result, popup buttons, Google success), replacing the one
		// handleButtons and onActivityResult use.
		facebookLogin = new FacebookLogin();
		facebookLogin.init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void initList(ListView list, Bundle param) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		checkLogin();
		// registinfo is assigned only after checkLogin has run, so nothing reached from checkLogin
		// may read it yet.
		registinfo = PocketColonyDirector.getInstance().registInfo;
	}


	public void finalize() {
		DebugManager.printLog("debug03", "finalize() logoutFacebook ");
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLogin();
	}


	@Override
	public boolean handleButtons(View view) {
		if (view.getId() == R.id.i_connect_fb) {

			// The Facebook button is disabled while the chain runs; each failure or end path along
			// the chain enables it again.
			findViewById(R.id.i_connect_fb).setEnabled(false);
			showLoading(true, "");
			facebookLogin.setUpLoginButton(this.getActivity(),
					new FacebookLogin.FacebookLoginCallback() {
				@Override
				public void onLoginStateChanged(AccessToken oldToken, AccessToken newToken) {
					// A null new token means logout or cancellation, so the spinner is hidden and
					// the button enabled again instead of starting the profile request.
					if(newToken != null) {
						doLogin(newToken);
					} else {
						showLoading(false, "");
						findViewById(R.id.i_connect_fb).setEnabled(true);
					}
				}
			});

		} else if (view.getId() == R.id.i_connect_email || view.getId() == R.id.i_setting_account_reg_btn) {
			// Opens the email registration list screen for a result; onActivityResult handles
			// ACCOUNT_REG by calling checkLogin.
			Intent i = new Intent(getBaseContext(), CommonListActivity.class);
			i.putExtra("comlistid", ListId.SETTING_ACCOUNT);
			i.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
			startActivityForResult(i, ACCOUNT_REG);
		} else if (view.getId() == R.id.i_connect_goid) {
		} else if (view.getId() == R.id.i_connect_googleplus) {
			onGoogleAccount();

		} else
			return false;
		return true;
	}

	@Override
	public boolean onClosePressed() {
		closeActivity();
		return true;
	}

	@Override
	public boolean onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}


	/**
	 * Asks the server whether the Facebook id in registinfo.lid is already registered. A flag of
	 * exactly "Y" means it is taken: a dialog names the existing nickname, and the Facebook
	 * session is logged out. Any other answer goes on to sendRequestForDonut, unless a connection
	 * request is already in flight.
	 */
	private void checkIDExist()  {

		FacebookThread request = new FacebookThread("/rpc/usr/checkLoginIdExistAuth");
		request.addParam("loginid", this.registinfo.lid);
		request.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success == true) {
					isIDExist = (FacebookM.FacebookAuthModel) result.getResultData();
					if (isIDExist != null &&
							isIDExist.existLoginidFlag != null &&
							isIDExist.existLoginidFlag.length() > 0 &&
							isIDExist.existLoginidFlag.equals("Y")) {

						String userName = isIDExist.existnickname;
						// The string resource must contain the literal token "[nickname]"; it is
						// replaced with the existing account's nickname, e.g. "Mina".
						final String noti = new String(getString(R.string.m_login_fbid_exist).replace("[nickname]", userName));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bundle notibundle = NotificationDialog.makeBundle(getString(R.string.l_ready_login), noti, 1);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, notibundle);
								logoutFacebook();
								findViewById(R.id.i_connect_fb).setEnabled(true);
							}
						});
					}
					else
					{
						if(canSendingRequestForDonut)
						{

							canSendingRequestForDonut = false;
							sendRequestForDonut(registinfo.lid);
						}
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							findViewById(R.id.i_connect_fb).setEnabled(true);
						}
					});
				}
				// Hides the spinner after every outcome, even when sendRequestForDonut has just
				// been started; later steps show it again themselves.
				showLoading(false, null);
			}
		});
		request.start();
		// Shown after start(), so it can run after a very fast completion handler has already
		// hidden it.
		showLoading(true, "");

	}

	/**
	 * Records Facebook as the id source, then asks the server to connect this Facebook id using
	 * the access token as password. On success, and only when the APPID resource is not "21005",
	 * it goes on to loginWithOpenId on the UI thread; on failure it logs out of Facebook.
	 */
	private void sendRequestForDonut(final String facebookID)
	{
		// Both preferences are written before the request is sent, so they already hold the
		// Facebook values while the server call is pending or if it fails.
		ResourcesUtil.saveStringPreference("fb_id", facebookID);
		ResourcesUtil.saveStringPreference("pk_id_source", "FB");

		FacebookThread request = new FacebookThread("/rpc/setting/connectionFacebook");
		request.addParam("fbid", facebookID);
		request.addParam("pw", FBSvrToken);
		request.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success == true) {
					if(getString(R.string.APPID).equals("21005") == false) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.i_connect_fb).setEnabled(true);
								loginWithOpenId(facebookID);
								canSendingRequestForDonut = true;
							}
						});
					}
				} else {

					logoutFacebook();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.i_connect_fb).setEnabled(true);
							canSendingRequestForDonut = true;
						}
					});

				}
			}
		});
		request.start();
	}


	public   void logoutFacebook(){
		if(facebookLogin != null )
			facebookLogin.getLoginManager().logOut();
	}

	/**
	 * Logs in to the server with the Facebook id as login id, the access token as password and
	 * "FB" as id source. On success it stores the returned mid and starts the friends-list upload;
	 * on failure it shows the server error, logs out of Facebook and enables the button again.
	 */
	private void loginWithOpenId(final String fbUserId) {
		DebugManager.printLog("debug03", "Login id :"+fbUserId);
		// Writing "-1" makes checkLogin treat the account as unlinked until the login succeeds and
		// writes the real id back.
		ResourcesUtil.saveStringPreference("fb_id", "-1");
		UserThread request = new UserThread("/rpc/usr/login");
		request.addParam("loginid", fbUserId);
		request.addParam("pw", FBSvrToken);
		request.addParam("idsrc", "FB");
		request.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success == true) {
					showLoading(false, "");
					final LoginM loginM = (LoginM) result.getResultData();

					ResourcesUtil.saveStringPreference("pk_id_source", "FB");
					ResourcesUtil.saveStringPreference("fb_id", fbUserId);


					// The member id from the login reply becomes the current user's id before the
					// friends list is uploaded.
					PocketColonyDirector.getInstance().setMyMid(loginM.mid);
					retrieveFBFriendsList();


				} else {
					showLoading(false, "");
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
					logoutFacebook();
					findViewById(R.id.i_connect_fb).setEnabled(true);


				}

			}
		});
		request.start();
		showLoading(true, "");
	}

	public void retrieveFBFriendsList()
	{	// Save the friends list to our PocketColony
		// Uses the token held by the SDK, not FBSvrToken, so this only works after the login chain
		// has set the current access token.
		GraphRequest request = GraphRequest.newMyFriendsRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray jsonArray, GraphResponse response) {

						handleResponse(response);
						if (jsonArray != null) {
							fbfriendslist = new ArrayList<FriendInfoHolder>();
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									// Each entry keeps only name and id. optLong yields 0 for a
									// missing or non-numeric id, so such a friend is sent as "0";
									// an id of "1234" round-trips to "1234".
									JSONObject jsonObject = (JSONObject) jsonArray.get(i);
									String name = jsonObject.optString("name");
									long id = jsonObject.optLong("id");
									fbfriendslist.add(new FriendInfoHolder(String.valueOf(id), name));


								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// Called only when the array is not null, so a failed friends request
							// ends the chain without the upload or moveNext.
							updateFriendsList();
						}
					}
				});

		Bundle parameters = new Bundle();
		// Field list sent with the friends request; the callback reads only id and name from each
		// entry.
		parameters.putString("fields", "id,name,email,gender, birthday, friends,albums");
		request.setParameters(parameters);
		request.executeAsync();
	}


	/**
	 * Posts the collected friends list with the user's Facebook name. Success switches to the
	 * linked view through moveNext; failure shows the server error. Both paths hide the spinner on
	 * the UI thread.
	 */
	private void updateFriendsList()
	{
		DebugManager.printLog("debug03", "4444 add fb friend");
		FacebookThread request = new FacebookThread("/rpc/facebook/friend/addList");

		request.addParam("fbfriendslist", fbfriendslist); // Save the friends list to our PocketColony
		request.addParam("fbname", registinfo.fbname);
		request.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if(result.success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							moveNext();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
			}
		});
		request.start();
	}

	public void moveNext() {
		// Case 0 is the linked-Facebook view, the same case checkLogin picks once fb_id holds a
		// real id.
		changeDisplay(0);
	}

	/**
	 * Sets margins and sizes of the connect buttons and the linked image, scaling each design
	 * pixel value by mFactorSW and truncating with the int cast; for example a width of 498 with a
	 * factor of 1.5 gives 747.
	 */
	private View fitLayout(View root) {
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, root.findViewById(R.id.i_connect_fb), -100000, (int)(10*mFactorSW), -100000, -100000, (int)(498 *mFactorSW), (int)(98* mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, root.findViewById(R.id.i_connect_goid), -100000, (int)(30*mFactorSW), -100000, -100000, (int)(498 *mFactorSW), (int)(98* mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, root.findViewById(R.id.i_connect_email), -100000, (int)(30*mFactorSW), -100000, -100000, (int)(498 *mFactorSW), (int)(98* mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, root.findViewById(R.id.i_connect_googleplus), -100000, (int)(30*mFactorSW), -100000, -100000, (int)(488 *mFactorSW), (int)(86* mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, root.findViewById(R.id.i_connect_fb_str), (int)(20*mFactorSW), (int)(20*mFactorSW), (int)(20*mFactorSW), (int)(20*mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, root.findViewById(R.id.i_already_fb), -100000, (int)(50*mFactorSW), -100000, -100000, (int)(370 *mFactorSW), (int)(344* mFactorSW) );
		return root;
	}


	/**
	 * Hides the four connect buttons, then shows the view for one case: 0 the Facebook-linked
	 * image; 1 the stored login id with the change-password section; 2 and 3 the Google-linked
	 * image; 4 the intro text and connect buttons. Any other value leaves everything hidden.
	 */
	private void changeDisplay(int displayCase) {
		findViewById(R.id.i_connect_fb).setVisibility(View.GONE);
		findViewById(R.id.i_connect_email).setVisibility(View.GONE);
		findViewById(R.id.i_connect_googleplus).setVisibility(View.GONE);
		findViewById(R.id.i_connect_goid).setVisibility(View.GONE);
		// Returns without showing anything when one of the views is not in the current layout.
		if (findViewById(R.id.i_connect_fb) == null || findViewById(R.id.i_connect_fb_str) == null ||
				findViewById(R.id.i_connect_goid) == null || findViewById(R.id.i_connect_email) == null ||
				findViewById(R.id.i_connect_googleplus) == null || findViewById(R.id.i_already_fb) == null) return ;

		if(displayCase == 0) {
		    findViewById(R.id.i_already_fb).setVisibility(View.VISIBLE);
		    ((ImageView)findViewById(R.id.i_already_fb)).setImageResource(R.drawable.img_linkedfb);
		} else if(displayCase == 1) {
		    ((TextView)findViewById(R.id.i_setting_email_reg)).setText(PocketColonyDirector.getInstance().getLoginid());

		    findViewById(R.id.change_pass_email_part).setVisibility(View.VISIBLE);

		} else if(displayCase == 2) {
		    findViewById(R.id.i_already_fb).setVisibility(View.VISIBLE);
		    ((ImageView)findViewById(R.id.i_already_fb)).setImageResource(R.drawable.img_linkedg);
		} else if(displayCase == 3) {
		    findViewById(R.id.i_already_fb).setVisibility(View.VISIBLE);
		    ((ImageView)findViewById(R.id.i_already_fb)).setImageResource(R.drawable.img_linkedg);
		} else if(displayCase == 4) {
			findViewById(R.id.i_connect_fb_str).setVisibility(View.VISIBLE);
			findViewById(R.id.i_connect_fb).setVisibility(View.VISIBLE);
			findViewById(R.id.i_connect_email).setVisibility(View.VISIBLE);
			findViewById(R.id.i_connect_googleplus).setVisibility(View.VISIBLE);
			// The extra connect button is shown only when the APPID resource equals "23005".
			if(getString(R.string.APPID).equals("23005"))
				findViewById(R.id.i_connect_goid).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the Google token and account name to the server to switch this account to Google. On
	 * success it stores the new id source, decrypts the returned rtoken, rebinds login info in the
	 * director and service locator, shows a finish dialog and refreshes the display. The activity
	 * is captured up front so the reply is ignored if none was attached.
	 */
	private void updateAccountToGoogle(final String name, String id) {
	    final Activity activity = getActivity();
		SettingThread request = new SettingThread("/rpc/setting/changetogoogleaccount");
		request.addParam("access_token", id);
		request.addParam("email", name);
		request.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
			    if(activity != null) {
			    	activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							if (result.success) {
								mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();
								ResourcesUtil.saveStringPreference("pk_id_source", mAccAcountInfoM.idsource);

								CommonServiceLocator locator = CommonServiceLocator.getInstance();
								PocketColonyDirector director = PocketColonyDirector.getInstance();
								String token = CryptUtil.decryptDes("DES_KEY_PLACEHOLDER", mAccAcountInfoM.rtoken);
								// Keeps the current member id and swaps in the new token and login
								// id, so later requests are authenticated as the Google account.
								director.bindLoginInfo(token, PocketColonyDirector.getInstance().getMyMid(), mAccAcountInfoM.loginid);
								locator.bindElbezaAccount(mAccAcountInfoM.loginid, token, true);

								Bundle notibundle = NotificationDialog.makeBundle("", getString(R.string.f_setting_account_finish_google, name), 1);
								notibundle.putStringArray("buttonNames", new String[] { getString(R.string.l_setting_finish) });
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, notibundle);
								checkLogin();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
				}
			}
		});
		request.start();
		showLoading(true, "");
	}


	/**
	 * The controller is created once and reused, because onActivityResult reads and sets its
	 * accountName across the account-picker and permission round trips.
	 */
	private void onGoogleAccount() {
    	DebugManager.printLog("--------- onGoogleAccount ---------");
    	if(googleAccountController == null) {
    	    googleAccountController = new GoogleAccountController(getActivity());
    	}
		showLoading(true, "");

    	googleAccountController.checkStatus();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent i) {
		// Forwarded first, for every request code, so the Facebook SDK sees its own results before
		// the codes below are matched.
		if(facebookLogin != null)
			facebookLogin.onActivityResult(requestCode, resultCode, i);
		if (requestCode == ACCOUNT_REG) {
			checkLogin();
			return false;
		} else if (requestCode == 37757) {
			if (resultCode == Activity.RESULT_OK) {
				googleAccountController.accountName = i.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				DebugManager.printLog("---------- accountName = " + googleAccountController.accountName + " ---------");
				new GetGoogleToken(this.getActivity(), googleAccountController.accountName).execute();
			} else {
				showLoading(false, "");
			}
			return false;
		} else if (requestCode == 37758 &&
				resultCode == Activity.RESULT_OK) {
			new GetGoogleToken(this.getActivity(), googleAccountController.accountName).execute();
			return false;
		} else if (requestCode == 37758 &&
				resultCode == Activity.RESULT_CANCELED) {
			DebugManager.printLog("--------------- USER_RECOVERABLE_AUTH -------------");
			showLoading(false, "");
			return false;
		}

		return super.onActivityResult(requestCode, resultCode, i);
	}

	/**
	 * Fetches a Google OAuth token with the profile scope on a background thread and hands it to
	 * updateAccountToGoogle. When the user must first grant access, the recovery screen is started
	 * with code 37758 and onActivityResult retries.
	 */
	private class GetGoogleToken extends AsyncTask<Void, String, String> {

		private Activity activity;
		private String email;
		/**
		 * Set only by unexpected exceptions, so onPostExecute can tell a real failure from a
		 * pending recovery.
		 */
		private boolean failed = false;

		public GetGoogleToken(Activity activity, String email) {
			this.activity = activity;
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String token = null;
			try {
				token = GoogleAuthUtil.getToken(
						activity,
						email,
						"oauth2:https://www.googleapis.com/auth/userinfo.profile");
			} catch (UserRecoverableAuthException e) {
				// Leaves token null and failed false, so onPostExecute does nothing and the
				// spinner stays until the recovery result arrives.
				activity.startActivityForResult(e.getIntent(), 37758);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

			return token;
		}

		@Override
		protected void onPostExecute(final String token) {
			if(activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 if(email != null && token != null) {
							 updateAccountToGoogle(email, token);
						 } else if(token==null && (email==null || failed)) {
							 if(!activity.isFinishing()) {
							 	activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", getString(R.string.m_google_login_error)));
							 }
							 showLoading(false,"");
						 }
					}
				});
			}
		}
	}

	@Override
	public boolean handlePopupButtons(View view, int listId, Object obj) {
		// For list id 37760 only the spinner is hidden; every other popup button refreshes the
		// display. The base class handles the button in both cases.
		if (listId == 37760) {
			showLoading(false, "");
		} else {
			checkLogin();
		}
		return super.handlePopupButtons(view, listId, obj);
	}

	// Fetches the signed-in Facebook profile and checks whether its id is already registered
	private void doLogin(AccessToken token) {
		if (token == null) {
			return;
		}
		// Stored before the profile request because later server calls send it as the password.
		FBSvrToken = token.getToken();
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject jsonObject, GraphResponse response) {
						handleResponse(response);
						// handleResponse has already shown any Graph error; the record is filled,
						// and the id check started, only when both profile data and a response
						// arrived.
						if (jsonObject != null && response != null) {
							registinfo = PocketColonyDirector.getInstance().registInfo;
							registinfo.linkFB = true;
							// The Facebook user id becomes the login id used by checkIDExist and
							// the server connection and login calls.
							registinfo.lid = jsonObject.optString("id");
							registinfo.email = jsonObject.optString("email");
							registinfo.nickname = jsonObject.optString("name");
							registinfo.FBSvrToken = FBSvrToken;
							registinfo.fbname = jsonObject.optString("name");
							checkIDExist();
						}
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Shows the Graph error message on the UI thread when one is present; it does not stop the
	 * caller, which still decides from its own data whether to continue.
	 */
	private void handleResponse(final GraphResponse graphResponse) {
		final FacebookRequestError error = graphResponse.getError();
		if (error != null) {
			final String result = error.getErrorMessage();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", result));
				}
			});
		}
	}

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID rid, Object... params) {
    }

    /**
     * Id and name pair for one Facebook friend; updateFriendsList sends a list of these to the
     * server.
     */
    public static class FriendInfoHolder {
		public String fbid = "";
		public String fbname = "";

		public FriendInfoHolder(String id, String name) {
			this.fbid = id;
			this.fbname = name;
			DebugManager.printLog("debug03", "fbname: "+ this.fbname);
			DebugManager.printLog("debug03", "fbid: "+ this.fbid);
		}

		public String getFbid() {
			return fbid;
		}

		public String getFbname() {
			return fbname;
		}
	}

}
