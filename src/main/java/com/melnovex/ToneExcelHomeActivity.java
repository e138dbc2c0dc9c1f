/*
 * Hosts the app's main screen: a single container where screen fragments are added on a back
 * stack, plus a header title, a balance line, a member id line and an inbox star. On start it
 * reads the intent extras and shows the home fragment. It also sends a SOAP agent login, whose
 * reply reaches onResult and fills in the balance. Three JSON requests compare the newest chat,
 * news and training ids with ids stored in SessionPrefs; the results set the inbox star and the
 * two flags that showMenu turns into red asterisks. Opening the matching screen stores the newest
 * id, so the marker clears.
 */
package com.melnovex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnovex.api.RemoteApi;
import com.melnovex.model.BalanceInfo;
import com.melnovex.model.TopupResult;
import com.melnovex.screens.ActivationReportFragment;
import com.melnovex.screens.BillPaymentFragment;
import com.melnovex.screens.ChangePasswordFragment;
import com.melnovex.screens.ChatFragment;
import com.melnovex.screens.ExcelHomeFragment;
import com.melnovex.screens.NewOrderFragment;
import com.melnovex.screens.NewsFragment;
import com.melnovex.screens.OrdersFragment;
import com.melnovex.screens.OrdersHistoryFragment;
import com.melnovex.screens.OtherReloadFragment;
import com.melnovex.screens.ProfileFragment;
import com.melnovex.screens.RegistrationFragment;
import com.melnovex.screens.ReportDetailFragment;
import com.melnovex.screens.SalesHomeFragment;
import com.melnovex.screens.TopupFragment;
import com.melnovex.screens.TrainingHomeFragment;
import com.melnovex.screens.TransactionReportFragment;
import com.melnovex.screens.WalletFragment;
import com.melnovex.net.SoapCallback;
import com.melnovex.net.SoapTask;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.ServerUrl;
import com.melnovex.util.SessionPrefs;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToneExcelHomeActivity extends BaseActivity implements
		PopupMenu.OnMenuItemClickListener, View.OnClickListener, FragmentHost,
		SoapCallback {
	/**
	 * Read from the "kind" extra in onCreate and empty when that extra is absent; getKind returns
	 * it.
	 */
	public String kind;
	/**
	 * Holds the last reply passed to onResult, cast to TopupResult.
	 */
	TopupResult response;
	private TextView memberIdText;
	ImageView inboxStar;
	/**
	 * Sent as the "time" parameter of the chat status request.
	 */
	String defaultDate = "0000-00-00";
	/**
	 * -1 means no id has been read yet; the inbox and menu handlers check for it, so -1 is never
	 * written to SessionPrefs.
	 */
	int latestChatId = -1;
	int latestNewsId = -1;
	int latestTrainingId = -1;
	/**
	 * Set only by the news and training loaders when a newer item exists, read by showMenu, and
	 * cleared when the matching menu item is chosen.
	 */
	boolean hasNewNews = false;
	boolean hasNewTraining = false;
	private TextView balanceText, titleText;
	/**
	 * Set by each loginAgent call so that onResult can log the request that produced the reply.
	 */
	private String soapUrl = "", soapBody = "", soapAction = "";
	private SessionPrefs session;

	/**
	 * Inflates a fresh menu on every tap, so titles start from the menu resource and only the
	 * flags add the marker. The span from 0 to 1 colours just the leading asterisk red. The flags
	 * are set by asynchronous requests, so a menu opened before they return shows no marker.
	 */
	private void showMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.main);
		if (hasNewNews) {
			MenuItem mi = popup.getMenu().findItem(R.id.item_news_events);
			SpannableString st = new SpannableString("* News & Events");
			st.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);
			mi.setTitle(st);
		}
		if (hasNewTraining) {
			MenuItem mi = popup.getMenu().findItem(R.id.item_product_training);
			SpannableString st = new SpannableString("* Product Training");
			st.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);
			mi.setTitle(st);
		}
		popup.show();
	}

	private void clearBackStack() {
		FragmentManager fmgr = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count does not drop inside the loop and one pop is
		// queued for each entry present at the start.
		for (int i = 0; i < fmgr.getBackStackEntryCount(); i++) {
			fmgr.popBackStack();
		}
	}

	/**
	 * Posts the account parameters plus the time value and expects a JSON array of chat entries,
	 * whose last element's id is taken as the newest. Example: a last id of "42" against a stored
	 * id of 40 shows the star. An empty array, an id that cannot be parsed or a failed request
	 * leaves the star as it was.
	 */
	private void loadChatStatus() {

		RequestParams params = AppState.account.toQueryParams();
		params.put("time", defaultDate);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, ServerUrl.of("https://203.0.113.10/TEDMS/api/chat.php"), params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseBody,
							Throwable throwable) {

					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONArray response) {
						try {
							if (statusCode == 200 && response != null
									&& response.length() > 0) {
								// Get ID of latest entry
								JSONObject lastChatItem = response.getJSONObject(response
										.length() - 1);
								latestChatId = Integer.parseInt(CommonUtils.sanitizeString(lastChatItem
										.getString("id")));
								int prevId = session.getTeMessageId();
								if (latestChatId > prevId) {
									// Display the star
									inboxStar.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {

						}
					}
				});

	}

	/**
	 * Expects an object with success and data fields; only when success is "1" is the data array
	 * read, and its last entry's id is taken as the newest. Any parse error is caught, including
	 * an empty data array where index -1 throws, and hasNewNews is left unchanged. The flag is
	 * only ever set to true here.
	 */
	private void loadNewsStatus() {
		RequestParams params = AppState.account.toQueryParams();
		params.put("method", "newsevent");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, ServerUrl.of("https://203.0.113.10/TEDMS/api/newslist.php"),params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							if (response != null) {
								try {										
									// Retrieve attributes success , message									
									String success = CommonUtils.sanitizeString(response
											.getString("success"));
									String message = CommonUtils.sanitizeString(response
											.getString("message"));
									
									// If success = 1 , means there are news
									if (success.equalsIgnoreCase("1")) {
										JSONArray array = response
												.getJSONArray("data");
										// This array contains many newsitems
										// Select last one , get from last index
										JSONObject lastNewsItem = array
												.getJSONObject(array.length() - 1);
										// Get ID of last item	
										latestNewsId = Integer
												.parseInt(CommonUtils.sanitizeString(lastNewsItem
														.getString("id")));
										// Load prev used id, and compare with latest news id
										int prevId = session.getTeEventId();
										if (latestNewsId > prevId) {
											//Set the boolean
											hasNewNews = true;
										}
										
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseBody,
							Throwable throwable) {

					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

					}
				});

	}

	/**
	 * Sends only the username. A status of 0 means the result array is read and its last auto_id
	 * is taken as the newest training id. Example: an auto_id of 15 against a stored 12 sets
	 * hasNewTraining. Errors are swallowed, including an empty result array.
	 */
	private void loadTrainingStatus() {
		RequestParams params = new RequestParams();
		params.put("username", AppState.account.getUsername());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, ServerUrl.of("https://203.0.113.10/TEDMS/api/gettrainingid.php"),
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseBody,
							Throwable throwable) {

					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						try {
							if (statusCode == 200 && response != null) {
								int status = CommonUtils.parseIntOrDefault(
										response.getString("status"), 0);
								if (status == 0) {
									JSONArray dataArray = response
											.getJSONArray("result");
									JSONObject lastTrainingItem = dataArray
											.getJSONObject(dataArray.length() - 1);
									latestTrainingId = Integer
											.parseInt(CommonUtils.sanitizeString(lastTrainingItem
													.getString("auto_id")));
									// Load prev used id, and compare with
									// latest training id
									int prevId = session.getTeTrainingId();
									if (latestTrainingId > prevId) {
										hasNewTraining = true;
									}
								}
							}
						} catch (Exception e) {

						}
					}
				});
	}

	// The root screen, its title and the member id prefix; TonePlusHomeActivity gives its own.
	protected BaseFragment newHomeFragment() {
		return ExcelHomeFragment.newInstance();
	}

	protected boolean isHomeFragment(Fragment frag) {
		return frag instanceof ExcelHomeFragment;
	}

	protected String getHomeTitle() {
		return "TONE EXCEL";
	}

	protected String getMemberIdPrefix() {
		return "ID M91-M-";
	}

	/**
	 * Maps the fragment's type to a header title. Any type not listed, including null, gets the
	 * home title. Showing the home fragment also re-runs the three status checks, so the markers
	 * refresh each time home appears.
	 */
	public void updateTitle(Fragment frag) {
		String title = getHomeTitle();
		if (isHomeFragment(frag)) {
			title = getHomeTitle();
			setTitle(title);
			loadChatStatus();
			loadNewsStatus();
			loadTrainingStatus();
			return;
		} else if (frag instanceof SalesHomeFragment) {
			title = "SALES";
		} else if (frag instanceof TopupFragment) {
			title = "TUNE TALK";
		} else if (frag instanceof OtherReloadFragment) {
			title = "OTHER RELOAD";
		} else if (frag instanceof BillPaymentFragment) {
			title = "BILL PAYMENT";
		} else if (frag instanceof RegistrationFragment) {
			title = "MEMBER REGISTRATION";
		} else if (frag instanceof WalletFragment) {
			title = "MY WALLET";
		} else if (frag instanceof ProfileFragment) {
			title = "PROFILE";
		} else if (frag instanceof ChatFragment) {
			title = "CHAT";
		} else if (frag instanceof NewsFragment) {
			title = "NEWS & EVENTS";
		} else if (frag instanceof TrainingHomeFragment) {
			title = "PRODUCT TRAINING";
		} else if (frag instanceof ReportDetailFragment) {
			title = "TRANSACTION HISTORY";
		} else if (frag instanceof ChangePasswordFragment) {
			title = "CHANGE PASSWORD";
		} else if (frag instanceof OrdersFragment) {
			title = "ORDERS";
		} else if (frag instanceof NewOrderFragment) {
			title = "NEW ORDER";
		}

		else if (frag instanceof OrdersHistoryFragment) {
			title = "ORDER HISTORY";
		} else if (frag instanceof TransactionReportFragment) {
			title = "TRANSACTION REPORT";
		} else if (frag instanceof ActivationReportFragment) {
			title = "ACTIVATION REPORT";
		}

		setTitle(title);
	}

	/**
	 * Queues popCount pops and then the add, and the fragment manager runs them in that order.
	 * Example: popCount 2 on a stack A, B, C leaves A with the new fragment on top.
	 */
	@Override
	public void popAndPushFragment(BaseFragment frag, int popCount) {
		for (int i = 0; i < popCount; i++) {
			try {
				getSupportFragmentManager().popBackStack();
			} catch (Exception e) {
			}
		}
		try {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, frag, frag.getFragmentTag())
					.addToBackStack(frag.getFragmentTag())
					.commitAllowingStateLoss();
		} catch (Exception e) {

		}
	}

	@Override
	public void pushFragment(BaseFragment frag, boolean isRoot) {
		// Because the pops are queued before the add, a root push leaves the new fragment as the
		// only back stack entry.
		if (isRoot) {
			clearBackStack();
		}
		// The fragment is added rather than replacing anything, so earlier screens stay in the
		// container under it. Its tag serves as both the fragment tag and the back stack entry
		// name. commitAllowingStateLoss lets the push run even after the activity state has been
		// saved.
		try {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, frag, frag.getFragmentTag())
					.addToBackStack(frag.getFragmentTag())
					.commitAllowingStateLoss();
		} catch (Exception e) {

		}

		updateTitle(frag);
	}

	/**
	 * Handles the agent login reply from SoapTask. Before RemoteApi.sendLog, the session token is
	 * masked in the logged reply and the authKey is masked in the logged request. On a "Success"
	 * description, the unmasked token is stored and the wallet parsed from the same message
	 * becomes the balance line. Any other description is shown in an alert, and an unsuccessful
	 * call alerts with the raw message.
	 */
	@Override
	public void onResult(Object webResult) {
		response = (TopupResult) webResult;
		if (response.isSuccess()) {
			String result = CommonUtils.parseResultDescription(response
					.getMessage());
			// Stays null unless the description is Success, so the replace below only runs when a
			// token was actually parsed.
			String sessionToken = null;
			if (result.equalsIgnoreCase("Success")) {
				sessionToken = CommonUtils.parseSessionToken(response
						.getMessage());
			}
			String loggedMessage = response.getMessage();
			if (loggedMessage != null && sessionToken != null
					&& sessionToken.length() > 0) {
				loggedMessage = loggedMessage.replace(sessionToken, "****");
			}
			RemoteApi.sendLog(soapAction, soapUrl, maskAuthKey(soapBody),
					loggedMessage);
			if (result.equalsIgnoreCase("Success")) {
				session.setSessionToken(sessionToken);
				BalanceInfo info = CommonUtils.parseWallet(response
						.getMessage());
				balanceText.setText("Balance : " + info.getCurrency() + " "
						+ CommonUtils.formatDecimal(info.getAmount()));
				return;
			}
			CommonUtils.showAlert(this, "Alert", result);
			return;
		}
		CommonUtils.showAlert(this, "Alert", response.getMessage());
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns true for handled ids so the popup treats the click as consumed; unknown ids fall
		// through to false.
		switch (item.getItemId()) {
		case R.id.item_home:
			pushFragment(newHomeFragment(), true);
			return true;
		case R.id.item_report_transaction:
			pushFragment(TransactionReportFragment.newInstance(), false);
			return true;
		case R.id.item_report_activation:
			pushFragment(ActivationReportFragment.newInstance(), false);
			return true;
		case R.id.item_product_training:
			// Storing the newest id means the next training check only flags items with a higher
			// auto_id.
			if (latestTrainingId != -1) {
				// Update shared pref
				session.setTeTrainingId(latestTrainingId);
			}
			hasNewTraining = false;
			item.setTitle("Product Training");
			pushFragment(TrainingHomeFragment.newInstance(), false);
			return true;
		case R.id.item_news_events:
			// The same rule applies to news: after the id is stored, only a higher news id sets
			// the flag again.
			if (latestNewsId != -1) {
				// Update shared pref
				session.setTeEventId(latestNewsId);
			}
			hasNewNews = false;
			// Update menu item
			item.setTitle("News & Events");
			pushFragment(NewsFragment.newInstance(), false);
			return true;
		case R.id.item_password:
			pushFragment(ChangePasswordFragment.newInstance(), false);
			return true;
		case R.id.item_faq:
			CommonUtils.openUrl(this, "http://www.company.example/faqs");
			return true;
		case R.id.item_logout:
			confirmLogout();
			return true;
		}
		return false;
	}

	@Override
	public void goBack() {
		onBackPressed();

	}

	@Override
	public String getKind() {
		return this.kind;
	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

	/**
	 * CLEAR_TASK combined with NEW_TASK removes every activity in the task before the splash
	 * screen starts, so back cannot return here.
	 */
	public void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert");
		builder.setMessage("Do you really want to Log out ?");
		builder.setCancelable(true);
		builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ToneExcelHomeActivity.this,
						SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Unlike confirmLogout, this finishes only this activity and starts the menu screen without
	 * clearing the rest of the task.
	 */
	public void confirmLogoutToMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert");
		builder.setMessage("Do you really want to Log out ?");
		builder.setCancelable(true);
		builder.setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				startActivity(new Intent(ToneExcelHomeActivity.this,
						MenuActivity.class));
			}
		});
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Builds a SOAP 1.2 agent login envelope from the stored terminal id and key, with a fresh
	 * transaction id and timestamp on each call. It runs the request on SoapTask with this
	 * activity as the callback, so the reply lands in onResult. The url, action and body are
	 * stored in fields first because onResult logs them.
	 */
	public void loginAgent() {
		// Credentials go into element text; without escaping, a key containing < would end the
		// element early.
		String terminalId = escapeXml(session.getTerminalId());
		String authKey = escapeXml(session.getTerminalKey());
		String transId = CommonUtils.getShortTimestamp();
		String dateTime = CommonUtils.getCurrentTimestamp();
		soapUrl = "https://api.atx.my:9047/agent?wsdl";
		soapAction = "http://soap.api.novatti.com/cws/service"+ "/AgentLogin";
		soapBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> \n"
				+ "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"> \n"
				+ "<env:Header/> \n"
				+ "<env:Body>\n"
				+ "<ns3:SoapAgentLoginRequest xmlns:ns3=\"http://soap.api.novatti.com/types\" xmlns:ns4=\"urn:secureHaiService/types\">\n"
				+ "<header>\n"
				+ "<authentication>\n"
				+ "<terminalId>"
				+ terminalId
				+ "</terminalId>\n"
				+ "<authKey>"
				+ authKey
				+ "</authKey>\n"
				+ "</authentication>\n"
				+ "<agentVersion>scp-1.4.7.0_S966</agentVersion>\n"
				+ "<agentTransactionId>"
				+ transId
				+ "</agentTransactionId>\n"
				+ "<agentTerminalId>1</agentTerminalId>\n"
				+ "<agentTimeStamp>"
				+ dateTime
				+ "</agentTimeStamp>\n"
				+ "<languageCode>en</languageCode>\n"
				+ "</header>\n"
				+ "</ns3:SoapAgentLoginRequest>\n"
				+ "</env:Body>\n" + "</env:Envelope>\n";

		SoapTask soapTask = new SoapTask(this, this, soapUrl, soapAction,
				soapBody, true);
		soapTask.execute();
	}

	// Replaces the content of the authKey element for logging
	private static String maskAuthKey(String body) {
		if (body == null) {
			return null;
		}
		// (?s) lets the dot match line breaks, and the lazy .*? stops at the first closing tag, so
		// each authKey element is masked on its own. Example: <authKey>k1</authKey> becomes
		// <authKey>****</authKey>.
		return body.replaceAll("(?s)<authKey>.*?</authKey>",
				"<authKey>****</authKey>");
	}

	// Escapes XML special characters so stored credentials cannot alter the request
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the ampersands added by the later entities are not escaped again.
		// Example: a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	
	/**
	 * Handles three stack sizes. An empty stack finishes the activity. A single entry either asks
	 * to log out to the menu, when it is the home fragment, or rebuilds home as the root.
	 * Otherwise the title is taken from the entry under the top, which becomes visible once super
	 * pops the top. Any exception is swallowed.
	 */
	@Override
	 public void onBackPressed() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0) {
				finish();
				return;
			}

			// Entry names equal fragment tags because pushFragment passes the same tag to add and
			// addToBackStack.
			String fragmentTag = fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 1).getName();
			Fragment frag = getSupportFragmentManager().findFragmentByTag(
					fragmentTag);

			// Home was itself added on the back stack, so letting super pop the last entry would
			// remove it; this case is handled here instead.
			if (fm.getBackStackEntryCount() == 1) {
				if (isHomeFragment(frag)) {
					setTitle(getHomeTitle());
					confirmLogoutToMenu();
				} else {
					pushFragment(newHomeFragment(), true);
				}
				return;
			}
			String prevFragmentTag = fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 2).getName();
			Fragment prevFragment = getSupportFragmentManager()
					.findFragmentByTag(prevFragmentTag);

			// The title is set before the pop, from the fragment that will be on top afterwards.
			updateTitle(prevFragment);

			super.onBackPressed();
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// The menu button shows the popup and the balance line re-runs the agent login to refresh
		// the balance; both return without navigating.
		int id = v.getId();
		BaseFragment navigateFragment = null;
		if (id == R.id.btn_menu) {

			showMenu(v);
			return;
		} else if (id == R.id.txt_myprofile) {
			navigateFragment = ProfileFragment.newInstance();
		} else if (id == R.id.txt_myinbox) {
			// Opening the inbox hides the star and records the newest chat id, so the star comes
			// back only for a higher id.
			if (inboxStar.getVisibility() == View.VISIBLE) {
				inboxStar.setVisibility(View.GONE);
				if (latestChatId != -1) {
					session.setTeMessageId(latestChatId);
				}
			}
			navigateFragment = ChatFragment.newInstance();
		} else if (id == R.id.txt_balance) {
			loginAgent();
			return;
		}

		if (navigateFragment != null) {
			pushFragment(navigateFragment, false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up after setContentView, and session is assigned before any loader
		// runs, since the loaders' callbacks read stored ids from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excel_home);
		session = SessionPrefs.getInstance(this);
		inboxStar = (ImageView) findViewById(R.id.img_inbox_star);
		inboxStar.setVisibility(View.GONE);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		memberIdText = (TextView) findViewById(R.id.txt_login_member_id);
		balanceText = (TextView) findViewById(R.id.txt_balance);
		balanceText.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		findViewById(R.id.txt_myprofile).setOnClickListener(this);
		findViewById(R.id.txt_myinbox).setOnClickListener(this);
		kind = "";
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// The default keeps kind non-null when the extra is missing, so the Log.i call below
			// always gets a message.
			kind = bundle.getString("kind", "");

			memberIdText.setText(getMemberIdPrefix()
					+ bundle.getString("login_member_id", ""));
			memberIdText.setSelected(true);
		}

		Log.i("AA", kind);

		// When the activity is recreated, the fragment manager restores the back stack itself, so
		// home is pushed only on a fresh start.
		if (savedInstanceState == null) {
			pushFragment(newHomeFragment(), true);
		}
		loginAgent();
		loadChatStatus();
		loadNewsStatus();
		loadTrainingStatus();

	}
}
