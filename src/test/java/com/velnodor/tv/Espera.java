package com.velnodor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Roda a fila principal ate a atividade abrir outra (timers e AsyncTask usam threads reais). */
final class Espera {

	static Intent proximaAtividade(Activity atividade) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent proxima = shadowOf(atividade).getNextStartedActivity();
			if (proxima != null) {
				return proxima;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
