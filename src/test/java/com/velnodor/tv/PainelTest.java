/*
 * Robolectric tests of login and of the channel grid against PainelServidor, a local HTTP server
 * that is started once for the whole class. Each test first clears the shared channel list, the
 * logged-in user and the server's response delay. It then waits for the login to finish with
 * Espera or with looper drains. The cases cover saved and unsaved logins, refusals shown in a
 * dialog, and switching channel from the grid back to the player.
 */
package com.velnodor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import painel.PainelServidor;

/** O login e a grade de canais contra o stand-in do painel. */
@RunWith(RobolectricTestRunner.class)
public class PainelTest {

	private static PainelServidor painel;

	@BeforeClass
	public static void iniciaPainel() throws Exception {
		painel = new PainelServidor();
	}

	@AfterClass
	public static void paraPainel() {
		painel.para();
	}

	@Before
	public void limpa() {
		TelaLoginActivity.ListaCanais.Lista = "";
		VideoViewActivity.UsuarioPlayer.usuario = "";
		// Server threads read the delay on every response, so a leftover value would slow later
		// tests.
		PainelServidor.demora = 0;
	}

	/**
	 * Opens login, types the CPF, sets the save box and clicks. It returns at once, without
	 * waiting for the server's answers.
	 */
	private TelaLoginActivity entra(String cpf, boolean salvar) {
		TelaLoginActivity login = Robolectric.buildActivity(TelaLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.campo_cpf)).setText(cpf);
		((CheckBox) login.findViewById(R.id.check_salvar_senha)).setChecked(salvar);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginSalvoAbrePlayerNoPrimeiroCanalEEntraSozinhoDepois() throws Exception {
		// com o painel lento, o clique volta antes das respostas
		PainelServidor.demora = 500;
		long inicio = System.currentTimeMillis();
		TelaLoginActivity login = entra("123.456.789-09", true);
		// Each response sleeps 500 ms, so returning within that time shows that the click makes
		// its network calls off the main thread.
		assertTrue(System.currentTimeMillis() - inicio < 500);
		assertEquals(VideoViewActivity.class.getName(), Espera.proximaAtividade(login).getComponent().getClassName());
		// The button keeps its loading label after the player is started.
		assertEquals("Carregando...", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
		assertEquals("123.456.789-09", VideoViewActivity.UsuarioPlayer.usuario);
		// The saved pair is joined by '|', with the typed CPF on both sides.
		assertEquals("123.456.789-09|123.456.789-09", login.LerUsuarioSenha());

		// cdn.m3u com os canais de BuscaChannels nas suas posicoes
		String[] canais = TelaLoginActivity.ListaCanais.Lista.split("#");
		// Eight pieces after splitting on '#'. Positions 2, 3 and 5 must hold the channels that
		// BuscaChannels adds, each name followed by a local URL.
		assertEquals(8, canais.length);
		assertTrue(canais[2].startsWith("EXTINF:-1,Noticiashttp://127.0.0.1/"));
		assertTrue(canais[3].startsWith("EXTINF:-1,Novelashttp://127.0.0.1/"));
		assertTrue(canais[5].startsWith("EXTINF:-1,Musicahttp://127.0.0.1/"));
		assertEquals(2, VideoViewActivity.canalInicial);

		// With the list cleared, a new login screen must fill the CPF from storage, log in on its
		// own and reload all eight pieces.
		TelaLoginActivity.ListaCanais.Lista = "";
		TelaLoginActivity deNovo = Robolectric.buildActivity(TelaLoginActivity.class).setup().get();
		assertEquals("123.456.789-09", ((EditText) deNovo.findViewById(R.id.campo_cpf)).getText().toString());
		assertEquals(VideoViewActivity.class.getName(), Espera.proximaAtividade(deNovo).getComponent().getClassName());
		assertEquals(8, TelaLoginActivity.ListaCanais.Lista.split("#").length);
	}

	@Test
	public void loginSemSalvarLimpaLoginSalvo() throws Exception {
		TelaLoginActivity login = Robolectric.buildActivity(TelaLoginActivity.class).setup().get();
		// A pair is saved beforehand; logging in with the box unchecked must erase it.
		login.SalvaUsuarioSenha("111.444.777-35", "111.444.777-35");
		((EditText) login.findViewById(R.id.campo_cpf)).setText("111.444.777-35");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(VideoViewActivity.class.getName(), Espera.proximaAtividade(login).getComponent().getClassName());
		assertEquals("", login.LerUsuarioSenha());
	}

	@Test
	public void loginRecusadoMostraPopupENaoAbreNada() throws Exception {
		// Two refused CPFs and an empty field, each paired with the dialog text it must produce.
		for (String[] caso : new String[][] {
				{"000.000.000-00", "CPF inválido!"},
				{"987.654.321-00", "Você atingiu o limite de conexões simultâneas!"},
				{"", "CPF inválido!"}}) {
			ShadowAlertDialog.reset();
			TelaLoginActivity login = entra(caso[0], true);
			// Polls up to 200 times at 50 ms each, about 10 s, for the dialog to appear.
			for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(caso[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(shadowOf(login).getNextStartedActivity());
			// A refused login saves nothing, even with the box checked.
			assertEquals("", login.LerUsuarioSenha());
		}
	}

	@Test
	public void gradeAbertaPeloOkDoPlayerMostraCanaisEOCliqueTrocaOCanal() throws Exception {
		Intent abrePlayer = Espera.proximaAtividade(entra("123.456.789-09", false));
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, abrePlayer).setup().get();
		// Discards the tutorial intent so that the next intent read is the grid's.
		shadowOf(player).getNextStartedActivity();
		player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		Intent abreGrade = shadowOf(player).getNextStartedActivity();
		assertEquals(GradeCanaisActivity.class.getName(), abreGrade.getComponent().getClassName());

		GradeCanaisActivity grade = null;
		for (int vez = 0; vez < 2; vez++) {
			// aberta de novo, sem repetir canais, e com a lista demorando mais de um segundo
			PainelServidor.demora = vez * 1500;
			grade = Robolectric.buildActivity(GradeCanaisActivity.class, abreGrade).setup().get();
			GridView gv = grade.findViewById(R.id.gridview);
			List<String> nomes = new ArrayList<>();
			for (int i = 0; i < gv.getAdapter().getCount(); i++) {
				nomes.add((String) gv.getAdapter().getItem(i));
			}
			assertEquals(Arrays.asList("Noticias", "Esportes", "Filmes", "Infantil"), nomes);
		}

		GridView gv = grade.findViewById(R.id.gridview);
		// Position 2 is "Filmes" in the list above.
		gv.performItemClick(null, 2, 2);
		assertTrue(grade.isFinishing());
		// Robolectric does not route the result between these activities, so it is handed to the
		// player by hand, and the player then plays the clicked channel.
		shadowOf(player).receiveResult(abreGrade, shadowOf(grade).getResultCode(), shadowOf(grade).getResultIntent());
		VideoView video = player.findViewById(R.id.videoView);
		assertEquals("http://127.0.0.1/canais/filmes.ts", shadowOf(video).getVideoURIString());
		assertEquals("Filmes", ((TextView) player.findViewById(R.id.nomeCanal)).getText().toString());
	}
}
