/*
 * Checks under Robolectric that the activity held in AppTest's app field opens on the intro
 * screen: it reports e_IntroScreen, shows a PFA_IntroScreen view and holds the demo layout, whose
 * text reads Demo.
 */
package com.taldeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldeza.android.ui.PFA_IntroScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest
{
	@Test
	public void freshInstallStartsOnTheIntroScreen() throws Exception
	{
		assertEquals(TaldeZaAndroidActivity.e_IntroScreen, app.GetCurrentScreen());
		assertTrue(app.GetCurrentView() instanceof PFA_IntroScreen);
		assertNotNull(app.findViewById(R.id.DemoLayout));
		assertEquals("Demo", AppRunner.text(app, R.id.demo_text));
	}
}
