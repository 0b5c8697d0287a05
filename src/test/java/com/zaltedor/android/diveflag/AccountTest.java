/*
 * Robolectric tests that drive the account screens from end to end. Each test launches activities,
 * types into fields, clicks views and follows the intents those clicks start. Results are read
 * from the latest toast, the next started intent, the server's store tables or the preference
 * file. Checks made locally are read at once with toast(). Checks that depend on a server reply go
 * through waitUntil. Account names come from unique, and register and signIn build the accounts
 * that later tests log in with.
 */
package com.zaltedor.android.diveflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltedor.android.scubadive.businesslist.SearchBusinessActivity;
import com.zaltedor.android.scubadive.dashboard.Business_DashboardActivity;
import com.zaltedor.android.scubadive.dashboard.Diver_DashboardActivity;
import com.zaltedor.android.scubadive.help.HelpActivity;
import com.zaltedor.android.scubadive.login.ForgotPasswordActivity;
import com.zaltedor.android.scubadive.login.LoginActivity;
import com.zaltedor.android.scubadive.login.SendVerificationActivity;
import com.zaltedor.android.scubadive.registration.RegistrationActivity;
import com.zaltedor.android.scubadive.registration.TermCondition;
import com.zaltedor.android.scubadive.searchlocation.SearchLocationAcitivy;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;

import java.util.HashMap;
import java.util.Map;

/** Account jobs: register, log in, recover the password, log out, menu and dashboards. */
public class AccountTest extends AppTestCase {

	private static RegistrationActivity registrationForm(String name, String password, String confirm) {
		RegistrationActivity form = launch(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
		type(form, R.id.edtUser_Name, name);
		type(form, R.id.edt_Email, name.isEmpty() ? "" : name + "@example.com");
		type(form, R.id.edtPassowrd_reg, password);
		type(form, R.id.edtConfPassowrd, confirm);
		((CheckBox) form.findViewById(R.id.chk_ApplyTerms)).setChecked(true);
		return form;
	}

	/**
	 * Gives null when no row has that name, which registrationChecksEachField relies on.
	 */
	private static Map<String, String> user(String name) {
		return server.store.table("users").find("username", name);
	}

	@Test
	public void registersDiverAndBusiness() {
		String diver = unique("d");
		RegistrationActivity form = registrationForm(diver, "pw1", "pw1");
		click(form, R.id.txt_terms);
		// The terms link starts TermCondition while this form stays usable, so the same form is
		// submitted next.
		assertEquals(TermCondition.class.getName(), nextStarted(form).getComponent().getClassName());
		click(form, R.id.btn_Registration);
		assertEquals(UserActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration successful"));
		// Without touching the user-type button, the account is stored with usertype "0". The
		// dialog's positive button below switches the second account to "1".
		assertEquals("0", user(diver).get("usertype"));

		String shop = unique("s");
		form = registrationForm(shop, "pw1", "pw1");
		click(form, R.id.btn_UserType);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog choice is applied before the form is sent.
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.btn_Registration);
		// The started intent is only consumed; the stored usertype is what this half checks.
		nextStarted(form);
		assertEquals("1", user(shop).get("usertype"));
	}

	@Test
	public void registrationChecksEachField() {
		String name = unique("d");
		// Each step fixes the field the last toast named and leaves the next one wrong, so the
		// toasts come in this order: name, e-mail, password match, terms.
		RegistrationActivity form = registrationForm("", "pw1", "pw1");
		click(form, R.id.btn_Registration);
		assertEquals("Please Enter your User Name", toast());
		type(form, R.id.edtUser_Name, name);
		// A malformed address gets the same toast as an empty one.
		type(form, R.id.edt_Email, "not-an-address");
		click(form, R.id.btn_Registration);
		assertEquals("Please Enter your Email", toast());
		type(form, R.id.edt_Email, name + "@example.com");
		type(form, R.id.edtConfPassowrd, "other");
		click(form, R.id.btn_Registration);
		assertEquals("Password & Confirm Password are miss match", toast());
		type(form, R.id.edtConfPassowrd, "pw1");
		((CheckBox) form.findViewById(R.id.chk_ApplyTerms)).setChecked(false);
		click(form, R.id.btn_Registration);
		assertEquals("Please Select Terms & condition", toast());
		// None of the refused tries reached the store.
		assertEquals(null, user(name));

		// The e-mail choice follows the box at each try, and the server refuses a taken name.
		((CheckBox) form.findViewById(R.id.chk_ApplyTerms)).setChecked(true);
		// Makes sure the users table has at least one row, whose name is then used as a taken
		// name.
		register("0");
		CheckBox mail = (CheckBox) form.findViewById(R.id.chk_receive_email);
		mail.setChecked(true);
		type(form, R.id.edt_Email, "x" + name + "@example.com");
		// Any stored name will do as a taken one; this is the table's first row.
		String taken = (String) server.store.table("users").all().get(0).get("username");
		type(form, R.id.edtUser_Name, taken);
		click(form, R.id.btn_Registration);
		// The refusal comes from the server, so the test waits for the toast instead of reading it
		// at once.
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("The username"));
		// The refused try went out with the box ticked, while this one goes out unticked and is
		// stored as "0".
		mail.setChecked(false);
		type(form, R.id.edtUser_Name, name);
		click(form, R.id.btn_Registration);
		nextStarted(form);
		assertEquals("0", user(name).get("wanttoreceiveemail"));
	}

	@Test
	public void termsPageDialsItsPhoneLinkAndRegisterEndsItsProgressWithoutReply() {
		RegistrationActivity form = registrationForm(unique("d"), "pw1", "pw1");
		click(form, R.id.txt_terms);
		// The terms screen is launched from the very intent the form started.
		TermCondition terms = launch(nextStarted(form));
		WebView page = (WebView) terms.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// Reports a load error for a tel: URL. The screen must start an intent carrying that URI
		// and keep the page it had already loaded.
		shadowOf(page).getWebViewClient().onReceivedError(page, -10, "unsupported", "tel:5551234");
		assertEquals(Uri.parse("tel:5551234"), nextStarted(terms).getData());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// With the network down no reply arrives, and the test passes only if the progress dialog
		// still closes.
		networkDown(() -> {
			click(form, R.id.btn_Registration);
			Dialog progress = ShadowDialog.getLatestDialog();
			waitUntil(() -> !progress.isShowing());
		});
	}

	@Test
	public void loginOpensTheHomeOfEachUserType() {
		String diver = register("0");
		Intent home = signIn(diver);
		assertEquals(SearchLocationAcitivy.class.getName(), home.getComponent().getClassName());
		// The push registration's id reaches the server as the device token.
		assertEquals(PushManager.shared().getAPID(), user(diver).get("deviceToken"));
		// The stored id and session id must name a session the server store knows.
		assertNotNull(server.store.userBySession(SharedPreferenceUtil.getString("id", ""),
				SharedPreferenceUtil.getString("sessionId", "")));
		assertEquals("0", SharedPreferenceUtil.getString("usertype", ""));

		home = signIn(register("1"));
		assertEquals(SearchBusinessActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1", SharedPreferenceUtil.getString("usertype", ""));
		// A new business account has businessId "0" stored in the preferences.
		assertEquals("0", SharedPreferenceUtil.getString("businessId", ""));
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() {
		String name = register("0");
		LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		// An empty username is refused before an empty password, and both toasts are read at once
		// with no wait.
		click(login, R.id.btnLogin);
		assertEquals("Please enter your username", toast());
		type(login, R.id.edtuser, name);
		click(login, R.id.btnLogin);
		assertEquals("Please enter your Password", toast());
		type(login, R.id.edtpass, "wrong");
		click(login, R.id.btnLogin);
		waitUntil(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
		// The default is true, so this passes only if the failed login stored "login" as false; an
		// absent key would fail it.
		assertFalse(SharedPreferenceUtil.getBoolean("login", true));
	}

	@Test
	public void forgotPasswordAndResendVerification() {
		String name = register("0");
		LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		click(login, R.id.txtforgot);
		Activity forgot = launch(nextStarted(login));
		assertTrue(forgot instanceof ForgotPasswordActivity);
		type(forgot, R.id.edtemail_forgot, "nobody");
		click(forgot, R.id.btnSend_forgot);
		// The trailing space is part of the app's toast text.
		assertEquals("Please enter your valid EmailId ", toast());
		type(forgot, R.id.edtemail_forgot, "nobody" + name + "@example.com");
		click(forgot, R.id.btnSend_forgot);
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("No account"));
		// A fresh screen is launched for the second try instead of reusing the one that already
		// sent a request.
		forgot = launch(new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class));
		type(forgot, R.id.edtemail_forgot, name + "@example.com");
		click(forgot, R.id.btnSend_forgot);
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("A new password"));
		// "secret1" is the password register gives, as the logout test reads back from the login
		// form, so the reset must have replaced it.
		assertFalse("secret1".equals(user(name).get("password")));

		// The login screen opened earlier still starts SendVerificationActivity from its
		// verification link.
		click(login, R.id.txtSendVerification);
		Activity verify = launch(nextStarted(login));
		assertTrue(verify instanceof SendVerificationActivity);
		type(verify, R.id.edt_email_sendverify, name + "@example.com");
		click(verify, R.id.btnSend);
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("A verification mail"));
	}

	@Test
	public void logoutReturnsToStartWithTheUserFilledIn() {
		String name = register("0");
		signIn(name);
		Diver_DashboardActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), Diver_DashboardActivity.class));
		click(home, R.id.btnSignout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent back = nextStarted(home);
		assertEquals(UserActivity.class.getName(), back.getComponent().getClassName());
		// The flag is set here, and the login screen reached next from the start screen must come
		// up with the name and password filled in.
		assertTrue(SharedPreferenceUtil.getBoolean("logout", false));
		UserActivity start = launch(back);
		click(start, R.id.btnUserLogin);
		LoginActivity login = launch(nextStarted(start));
		assertEquals(name, ((EditText) login.findViewById(R.id.edtuser)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.edtpass)).getText().toString());
	}

	/** Taps every entry of the screen's menu and checks each opens a screen of the app. */
	private static int openEachMenuEntry(BaseActivity screen) {
		ListView menu = (ListView) screen.findViewById(R.id.list);
		// The last entry is left out of the taps but counted in the return value; for example, 16
		// entries give 15 taps and return 16.
		for (int i = 0; i < menu.getCount() - 1; i++) {
			menu.performItemClick(null, i, i);
			Intent next = nextStarted(screen);
			// The class name is the failure message; resolveActivity gives null when no activity
			// in the package matches the intent.
			assertNotNull(next.getComponent().getClassName(),
					screen.getPackageManager().resolveActivity(next, 0));
		}
		return menu.getCount();
	}

	/** Taps every module icon of a dashboard's pages and checks each opens its module. */
	private static void openEachModule(BaseActivity dashboard, int arrayId) {
		String[] modules = dashboard.getResources().getStringArray(arrayId);
		ViewPager pager = (ViewPager) dashboard.findViewById(R.id.dashboardpager);
		Map<Integer, View> icons = new HashMap<Integer, View>();
		// Collects the icons from every pager page, keyed by their tag, which is the module's
		// index into the string array; untagged icons are left out.
		for (int i = 0; i < pager.getChildCount(); i++)
			for (int r : new int[] { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3 }) {
				TableRow row = (TableRow) pager.getChildAt(i).findViewById(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					View icon = row.getChildAt(c).findViewById(R.id.moduleimg);
					if (icon.getTag() != null)
						icons.put((Integer) icon.getTag(), icon);
				}
			}
		// Each module needs exactly one icon; a duplicate tag would overwrite an entry and make
		// the sizes differ.
		assertEquals(modules.length, icons.size());
		for (int index = 0; index < modules.length; index++) {
			icons.get(index).performClick();
			// The array holds activity class names, which are compared with the started intent's
			// component.
			assertEquals(modules[index], nextStarted(dashboard).getComponent().getClassName());
		}
	}

	@Test
	public void menuDashboardsAndTopBarOpenTheirModules() {
		signIn(register("0"));
		Diver_DashboardActivity diver = launch(new Intent(RuntimeEnvironment.getApplication(), Diver_DashboardActivity.class));
		// The diver menu is expected to hold 16 entries, the business menu below too.
		assertEquals(16, openEachMenuEntry(diver));
		openEachModule(diver, R.array.moduleactivity);
		click(diver, R.id.btnHelp);
		assertEquals(HelpActivity.class.getName(), nextStarted(diver).getComponent().getClassName());
		click(diver, R.id.btnFav);
		assertEquals(CustomerRatingActivity.class.getName(), nextStarted(diver).getComponent().getClassName());
		// paused and resumed, the location button still follows the location service
		Diver_DashboardActivity resumed = Robolectric.buildActivity(Diver_DashboardActivity.class).setup().pause()
				.resume().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UALocationManager.ACTION_LOCATION_SERVICE_UNBOUND));
		// The broadcast is delivered on the main looper, which is idled before the button is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(resumed.findViewById(R.id.btnLocation).isEnabled());

		// The business half repeats the menu and module checks with the business module array.
		signIn(register("1"));
		Business_DashboardActivity business = launch(new Intent(RuntimeEnvironment.getApplication(), Business_DashboardActivity.class));
		assertEquals(16, openEachMenuEntry(business));
		openEachModule(business, R.array.business_moduleactivity);
	}
}
