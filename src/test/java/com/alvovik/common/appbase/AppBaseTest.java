/*
 * Checks that AppBase serves the running application with its context and info, refuses a second
 * onCreate, turns on a strict thread policy only for a debuggable app, and throws Error when the
 * application class does not extend it.
 */
package com.alvovik.common.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

import com.alvovik.common.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {

	@Test
	public void servesTheApplicationThatExtendsIt() {
		Application app = RuntimeEnvironment.getApplication();
		assertSame(TestApp.class, app.getClass());
		assertSame(app, AppBase.getApplication());
		assertSame(app.getApplicationContext(), AppBase.getAppContext());
		assertSame(app.getApplicationInfo(), AppBase.getAppInfo());
	}

	@Test
	public void refusesASecondStartAndTurnsStrictModeOnOnlyWhenDebuggable() {
		Application app = RuntimeEnvironment.getApplication();
		String lax = StrictMode.ThreadPolicy.LAX.toString();
		// LAX gives a known policy to compare against. The first repeated onCreate, without the
		// debuggable flag, must leave the policy as it was. The second, with the flag set, must
		// replace it even though it still throws.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		assertThrows(Error.class, app::onCreate);
		assertEquals(lax, StrictMode.getThreadPolicy().toString());
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertThrows(Error.class, app::onCreate);
		assertNotEquals(lax, StrictMode.getThreadPolicy().toString());
		// The failed restart leaves the first application in place.
		assertSame(app, AppBase.getApplication());
	}

	@Test
	@Config(application = Application.class)
	public void throwsWhenTheApplicationDoesNotExtendIt() {
		assertThrows(Error.class, AppBase::getApplication);
		assertThrows(Error.class, AppBase::getAppContext);
	}
}
