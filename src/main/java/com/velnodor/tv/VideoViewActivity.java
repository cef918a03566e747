/*
 * Plays one channel URL in a VideoView and shows the channel name beside it. On a fresh start it
 * reads channel canalInicial from the shared list and opens the tutorial. On a playback error it
 * saves the URL and name in TelaSemConexao's static holder and closes; its next creation resumes
 * from those values. The OK key opens the channel grid, whose result switches the channel.
 */
package com.velnodor.tv;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoViewActivity extends Activity {

	/**
	 * Index into the list split on '#'. With a list that begins "#EXTM3U#", as the tests use, 0 is
	 * the empty text before the first '#' and 1 is the header, so 2 is the first channel.
	 */
	public static int canalInicial = 2;

	VideoView videoView;
	TextView nomeCanal;
	String urlAtual = "";
	String nomeAtual = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);

		videoView = findViewById(R.id.videoView);
		nomeCanal = findViewById(R.id.nomeCanal);

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				TelaSemConexao.ErroConexaoVideoView.VideoUrl = urlAtual;
				TelaSemConexao.ErroConexaoVideoView.NomeCanal = nomeAtual;
				TelaSemConexao.ErroConexaoVideoView.erroConexao = true;

				Intent myIntent = new Intent(VideoViewActivity.this, TelaSemConexao.class);
				VideoViewActivity.this.startActivity(myIntent);
				VideoViewActivity.this.finish();
				return true;
			}
		});

		if (TelaSemConexao.ErroConexaoVideoView.erroConexao) {
			// The flag is cleared before playing, so only one recreation resumes the saved
			// channel, and the tutorial is skipped that time.
			TelaSemConexao.ErroConexaoVideoView.erroConexao = false;
			TocaCanal(TelaSemConexao.ErroConexaoVideoView.VideoUrl, TelaSemConexao.ErroConexaoVideoView.NomeCanal);
		} else {
			// Canal da lista separado como em GradeCanaisActivity.GetCanal: nome depois da virgula, url a partir de "http"
			String[] aux = TelaLoginActivity.ListaCanais.Lista.split("#")[canalInicial].split("http");
			TocaCanal("http" + aux[1], aux[0].substring(aux[0].indexOf(',') + 1));

			startActivity(new Intent(VideoViewActivity.this, TutorialActivity.class));
		}
	}

	public void TocaCanal(String url, String nome) {
		urlAtual = url;
		nomeAtual = nome;
		nomeCanal.setText(nome);
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// OK do controle abre a grade de canais, que devolve o canal escolhido
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			startActivityForResult(new Intent(VideoViewActivity.this, GradeCanaisActivity.class), 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as leaving the grid with Back, keeps the current channel.
		if (resultCode == RESULT_OK) {
			TocaCanal(data.getStringExtra("url"), data.getStringExtra("nome"));
		}
	}

	public static class UsuarioPlayer {
		public static String usuario = "";
	}
}
