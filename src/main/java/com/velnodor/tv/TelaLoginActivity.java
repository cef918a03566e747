/*
 * Login screen that checks a CPF with the server, records the outcome in status_login and, on
 * success, downloads the playlist and opens VideoViewActivity. Each check runs on a plain thread
 * through ValidaClienteForaDaThreadPrincipal; its follow-up Runnable then runs on the UI thread
 * and reads the status_login that ValidaCliente set. The typed CPF serves as both user and
 * password. A saved "user|password" line in a private file makes onCreate log in automatically.
 * TarefaBaixarLista downloads the playlist into TelaLoginActivity.ListaCanais.Lista only when that
 * string is empty, then LoadChannels merges extra channel entries into it.
 */
package com.velnodor.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class TelaLoginActivity extends Activity {
	
	LinearLayout form_login;
	Button btn_login;
	EditText campo_cpf;
	CheckBox check_salva_senha;
	ProgressBar pb;
	/**
	 * "A" means accepted, "B" invalid CPF (also the start value) and "C" connection limit reached.
	 * It keeps its previous value when a server call fails or returns anything else.
	 */
	String status_login;

	private String server = "";
	private String file_config = "";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_login);

		// Permite acesso a rede na thread principal
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		server = getString(R.string.ip_dominio);
		// The saved-login file name embeds the file_config resource, so builds with different
		// resources use different files.
		file_config = "config_usuario_senha_" + getString(R.string.file_config) + "_";

		btn_login = findViewById(R.id.btn_login);
		campo_cpf = findViewById(R.id.campo_cpf);
		check_salva_senha = findViewById(R.id.check_salvar_senha);
		pb = findViewById(R.id.progressBar2);
		form_login = findViewById(R.id.form_login);
		status_login = "B";
		
		// LimpaUsuarioSenha leaves an empty file, which reads back as "", so a cleared login skips
		// this automatic path. The automatic callback starts the download without looking at
		// status_login.
		if (!LerUsuarioSenha().equals("")){
			// split takes a regular expression, so the pipe has to be escaped. aux[0] is the user
			// part of "user|password".
			String[] aux  = LerUsuarioSenha().split("\\|");
			campo_cpf.setText(aux[0]);

			ValidaClienteForaDaThreadPrincipal(campo_cpf.getText().toString(), new Runnable() {
				@Override
				public void run() {
					new TarefaBaixarLista().execute();
				}
			});
		}

		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled while the check is in flight to stop repeat clicks. The callback
				// enables it again, then disables it once more on success while the list
				// downloads.
				btn_login.setEnabled(false);

				ValidaClienteForaDaThreadPrincipal(campo_cpf.getText().toString(), new Runnable() {
					@Override
					public void run() {
						btn_login.setEnabled(true);

						if (status_login.equals("A")){

							btn_login.setText("Carregando...");
							btn_login.setEnabled(false);

							if (check_salva_senha.isChecked()){
								SalvaUsuarioSenha(campo_cpf.getText().toString(), campo_cpf.getText().toString());
							}
							else {
								LimpaUsuarioSenha();
							}

							new TarefaBaixarLista().execute();
						}
						else if (status_login.equals("B")){
							Popup("CPF inválido!");
						}
						else if (status_login.equals("C")){
							Popup("Você atingiu o limite de conexões simultâneas!");
						}
					}
				});
			}
		});
	}

	// A verificacao acessa o servidor fora da thread principal; depois, "depois" roda nela
	private void ValidaClienteForaDaThreadPrincipal(final String cpf, final Runnable depois) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks on network calls, so it runs on this worker thread. status_login is
				// written here and read by "depois" after runOnUiThread hands it to the UI thread.
				ValidaCliente(cpf, cpf);
				TelaLoginActivity.this.runOnUiThread(depois);
			}
		}).start();
	}

	/**
	 * onPreExecute reads the field text on the UI thread, doInBackground does the network work,
	 * and onPostExecute opens the player whatever the download produced.
	 */
	class TarefaBaixarLista extends AsyncTask<Void, Void, String> {

		private String cpf = "";
		private String senha = "";

		@Override
		protected void onPreExecute() {
			cpf = campo_cpf.getText().toString();
			senha = campo_cpf.getText().toString();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The list is static, so a list already loaded in this process is reused and not
			// downloaded again.
			if (ListaCanais.Lista.equals("")){

				try {

					URL url = new URL(server + "/lista/cdn.m3u");
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader reader = null;

					try {
						reader = new BufferedReader(new InputStreamReader(is));
						String line;

						while ((line = reader.readLine()) != null) {
							ListaCanais.Lista += line;
						}

						// Runs only after the whole response has been read, because it splits the
						// complete Lista.
						LoadChannels();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Variavel criada para armazenar o cpf do usuario utilizado para apresentar as imagens dos canais e demais informacoes
			VideoViewActivity.UsuarioPlayer.usuario = cpf;

			Intent myIntent = new Intent(TelaLoginActivity.this, VideoViewActivity.class);
			TelaLoginActivity.this.startActivity(myIntent);
			TelaLoginActivity.this.finish();
		}
	}

	/**
	 * Removes '.' and '-', so "123.456.789-09" is sent as "12345678909". A reply of "1" leads to
	 * the online-connection check, and only a "1" from that check gives "A" and writes the
	 * activation code file. Any other reply to that check gives "C". A login reply of "0" gives
	 * "B".
	 */
	public void ValidaCliente(String cpf, String senha){
		String usuario = "";
		String passwd = "";

		usuario = cpf.replace(".", "").replace("-", "");
		passwd = senha.replace(".", "").replace("-", "");

		try{
			//Acessa o servidor e faz a autenticacao do usuario
			URL url = new URL(server + "/ativacao/php/mobile/login_cliente.php?usuario=" + usuario + "&senha=" + passwd);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
			String s = "";
			String txt_json = "";
			while ((s = buffer.readLine()) != null)
			{
				txt_json = txt_json + s;
			}
			urlConnection.disconnect();

			if (txt_json.equals("1")){

				String limite_conexoes = VerificaUsuarioOnline(usuario);

				if (limite_conexoes.equals("1")){

					GetCanal(usuario, passwd);

					VideoViewActivity.canalInicial = 2;

					status_login = "A";

					// Codigo de ativacao que GradeCanaisActivity.LerCodigoAtivacao usa no get.php
					FileOutputStream codigo = openFileOutput("config_clicktv", Context.MODE_PRIVATE);
					codigo.write(usuario.getBytes());
					codigo.close();
				}else{
					status_login = "C";
				}
			}
			else if (txt_json.equals("0")) {

				status_login = "B";

			}
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the reply body with the lines joined, or "" on a network failure; ValidaCliente then
	 * treats "" as status "C".
	 */
	public String VerificaUsuarioOnline(String cpf_cliente){

		String txt_json = "";

		try{
			//Consulta no servidor o limite de conexoes simultaneas do usuario
			URL url = new URL(server + "/webtv/novo/controle_acesso/verifica_conexoes_online.php?usuario=" + cpf_cliente);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
			String s = "";
			while ((s = buffer.readLine()) != null)
			{
				txt_json = txt_json + s;
			}
			urlConnection.disconnect();
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return txt_json;
	}

	public void GetCanal(final String cpf, final String senha)
	{
	}

	/**
	 * Same download as GradeCanaisActivity.GetLista, but on port 8555 with the given credentials.
	 * The thread is not returned, so callers cannot wait for it to finish.
	 */
	private void GetLista(final String cpf, final String senha)
    {
        Thread th_LoadListaCanal = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    ListaCanais.Lista = "";

                    try{
                        URL url = new URL(server + ":8555/get.php?username=" + cpf +"&password=" + senha + "&type=m3u&output=mpegts");

                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                        String s;
                        while ((s = buffer.readLine()) != null)
                        {
                            //Constroi um arquivo (String) com as URLs e respectivos canais
                            ListaCanais.Lista= ListaCanais.Lista + s;
                        }
                        urlConnection.disconnect();
                    }
                    catch(Exception e){

                        String erro = e.getMessage().toString();
                    }
                }
                catch(Exception e)
                {
                    String erro = e.getMessage().toString();
                }
            }
        });
        th_LoadListaCanal.start();
    }
	
	/**
	 * Builds a single-button alert with the app name as its title. Callers run it on the UI
	 * thread, from the runOnUiThread callbacks.
	 */
	public void Popup(final String msg){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.app_name));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * MODE_PRIVATE overwrites the file, so it always holds a single "usuario|senha" line.
	 */
	public void SalvaUsuarioSenha(String usuario, String senha) {
		String filename = file_config;
	    String string = usuario+"|"+senha;
	    FileOutputStream outputStream;

	    try {
	        outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
	        outputStream.write(string.getBytes());
	        outputStream.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }      
	}
	
	/**
	 * Returns the first line of the saved-login file, or "" when the file is missing or empty.
	 */
	public String LerUsuarioSenha() {
		 
        String ret = new String();
 
        try {
            FileInputStream inputStream = openFileInput(file_config);
 
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            ret = bufferedReader.readLine();
            inputStream.close();
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
        if (ret == null){
        	ret = "";
        }
            
        return ret;
    }

    /**
     * Writes empty content instead of deleting the file, so LerUsuarioSenha returns "".
     */
    public void LimpaUsuarioSenha() {
		String filename = file_config;
		String string = "";
		FileOutputStream outputStream;

		try {
			outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(string.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A different class from GradeCanaisActivity.ListaCanais, so the two playlists are held
	 * separately.
	 */
	public static class ListaCanais
	{
		public static String Lista = "";
	}

	/**
	 * The reply is a set of '#'-separated "text|index" records, and each text is inserted at
	 * index+3 in the split playlist. Example: Lista "#EXTM3U#A#B" splits into "", "EXTM3U", "A",
	 * "B". Reply "x#N|0" inserts "N" at 3, giving "#EXTM3U#A#N#B". Insertions apply in reply
	 * order, so each index counts earlier insertions.
	 */
	public void LoadChannels() throws IOException
	{
		ArrayList<String> ListCanais = new ArrayList<String>(Arrays.asList(ListaCanais.Lista.split("#")));
		String Channels = "";

		URL url = new URL (server + "/ativacao/php/canais/BuscaChannels.php?buscatodoschannels_novo");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		InputStream is = con.getInputStream();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;

			while((line = reader.readLine()) != null) {
				Channels += line;
			}

			String[] Arr_channels = Channels.split("#");
			// Starts at 1 to skip the text before the first '#'. A bad number or an index past the
			// list end throws an unchecked exception that is not caught here. That exception
			// reaches doInBackground's handler and leaves Lista as it was downloaded.
			for (int i = 1; i < Arr_channels.length; i++)
			{
				String[] aux = Arr_channels[i].split("\\|");
				ListCanais.add(Integer.parseInt(aux[1]) + 3, aux[0]);
			}

			ListaCanais.Lista = "";

			// Element 0 is the empty text before the first '#', so joining without a leading
			// separator restores the starting '#'.
			for (int j = 0; j < ListCanais.size(); j++)
			{
				if (j == 0){
					ListaCanais.Lista = ListaCanais.Lista + ListCanais.get(j);
				}
				else{
					ListaCanais.Lista = ListaCanais.Lista + "#" + ListCanais.get(j);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream and connection even when reading fails.
			is.close();
			con.disconnect();
		}

	}
	
}
