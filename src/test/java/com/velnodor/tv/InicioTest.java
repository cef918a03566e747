/*
 * Robolectric tests that drive the splash, player and no-connection screens, with the network
 * state forced through the shadow ConnectivityManager. The state these activities share through
 * statics, the channel list and the error flag, is reset before each test. Screens that act later
 * are awaited with Espera or with a sleep followed by a looper drain.
 */
package com.velnodor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** O inicio, o player e a tela sem conexao, juntos como o app os junta. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Before
	public void limpa() {
		// Two channels; split on '#', index 2 is "Canal Um" and index 3 is "Canal Dois".
		TelaLoginActivity.ListaCanais.Lista = "#EXTM3U#EXTINF:-1,Canal Umhttp://127.0.0.1/um.ts#EXTINF:-1,Canal Doishttp://127.0.0.1/dois.ts";
		TelaSemConexao.ErroConexaoVideoView.erroConexao = false;
	}

	/**
	 * Passing false leaves no active network, which SplashActivity treats as offline; true
	 * installs a connected Wi-Fi NetworkInfo.
	 */
	private void rede(boolean conectado) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(conectado ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void inicioAbreLoginComRedeESemConexaoSemRede() throws Exception {
		// No rede call has been made yet, so the shadow's default connected network is what sends
		// the splash to login.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(TelaLoginActivity.class.getName(), Espera.proximaAtividade(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		rede(false);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(TelaSemConexao.class.getName(), Espera.proximaAtividade(splash).getComponent().getClassName());
	}

	@Test
	public void playerTocaCanalInicialEVoltaAoMesmoCanalAposErro() throws Exception {
		// Index 3 picks the second channel of the fixture.
		VideoViewActivity.canalInicial = 3;
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
		VideoView video = player.findViewById(R.id.videoView);
		assertEquals("http://127.0.0.1/dois.ts", shadowOf(video).getVideoURIString());
		assertEquals("Canal Dois", ((TextView) player.findViewById(R.id.nomeCanal)).getText().toString());
		assertEquals(TutorialActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		rede(false);
		// Fires the player's error listener directly, as a failed stream would. The player should
		// save its channel and switch to the no-connection screen.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertTrue(player.isFinishing());
		Intent semConexao = shadowOf(player).getNextStartedActivity();
		assertEquals(TelaSemConexao.class.getName(), semConexao.getComponent().getClassName());

		TelaSemConexao tela = Robolectric.buildActivity(TelaSemConexao.class, semConexao).setup().get();
		// A real sleep, then a looper drain: while the network is still down, nothing may be
		// started.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(tela).getNextStartedActivity());

		rede(true);
		// Emptying the list proves that the resumed player plays the channel saved at the error,
		// not one parsed from the list.
		TelaLoginActivity.ListaCanais.Lista = "";
		Intent volta = Espera.proximaAtividade(tela);
		assertEquals(VideoViewActivity.class.getName(), volta.getComponent().getClassName());

		player = Robolectric.buildActivity(VideoViewActivity.class, volta).setup().get();
		assertEquals("http://127.0.0.1/dois.ts", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
		assertEquals("Canal Dois", ((TextView) player.findViewById(R.id.nomeCanal)).getText().toString());
		// Resuming must clear the flag and must not reopen the tutorial.
		assertFalse(TelaSemConexao.ErroConexaoVideoView.erroConexao);
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void semConexaoSemErroDoPlayerVoltaAoInicio() throws Exception {
		// fechada antes da rede voltar, nao abre mais nada
		rede(false);
		// This screen is created and then destroyed while offline.
		TelaSemConexao fechada = Robolectric.buildActivity(TelaSemConexao.class).setup().pause().stop().destroy().get();
		rede(true);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(fechada).getNextStartedActivity());

		// With no player error pending, a screen that sees the network come back goes to the
		// splash.
		TelaSemConexao tela = Robolectric.buildActivity(TelaSemConexao.class).setup().get();
		assertEquals(SplashActivity.class.getName(), Espera.proximaAtividade(tela).getComponent().getClassName());
	}
}
