/*
 * Checks the app's start path. The launch intent the package manager gives for the app's own
 * package must open the start screen, and that screen's two buttons must start registration and
 * login. The test also checks that the running application object is the app's own application
 * class.
 */
package com.zaltedor.android.diveflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zaltedor.android.scubadive.login.LoginActivity;
import com.zaltedor.android.scubadive.registration.RegistrationActivity;

public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensLoginAndRegister() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DiveFlagApplication);
		// The intent comes from the manifest's launcher entry, so a change to that entry shows up
		// here.
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		UserActivity start = launch(main);
		click(start, R.id.btnUserRegister);
		// nextStarted takes each started intent off the queue, so the second button is checked
		// against its own intent and not the first one's.
		assertEquals(RegistrationActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		click(start, R.id.btnUserLogin);
		assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
	}
}
