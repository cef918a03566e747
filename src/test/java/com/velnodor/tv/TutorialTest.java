/*
 * Checks that the tutorial's timer text counts down from 4 to 0, one value at a time, and that the
 * screen is finishing only after it has shown 0.
 */
package com.velnodor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void tutorialContaCincoSegundosEFecha() throws Exception {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		TextView tempo = tutorial.findViewById(R.id.textViewTimer);
		for (int segundos = 4; segundos >= 0; segundos--) {
			assertFalse(tutorial.isFinishing());
			// Each value is awaited for up to 40 polls of 50 ms, two seconds in all, draining the
			// main looper so that timer posts run.
			for (int i = 0; i < 40 && !tempo.getText().toString().equals(String.valueOf(segundos)); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(String.valueOf(segundos), tempo.getText().toString());
		}
		assertTrue(tutorial.isFinishing());
	}
}
