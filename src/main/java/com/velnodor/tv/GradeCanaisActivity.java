/*
 * Shows the channel list as a grid and hands the picked channel's URL and name back to the calling
 * activity. onCreate first calls GetCanal, which starts GetLista's background download of the M3U
 * playlist into the static ListaCanais.Lista and blocks on join until it ends. GetCanal then
 * splits that text into the parallel arrays Canais and UrlCanais. The adapter and both listeners
 * index those arrays by grid position, so the arrays must keep the same length and order. The
 * activation code in the download URL comes from the private file config_clicktv, read by
 * LerCodigoAtivacao.
 */
package com.velnodor.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradeCanaisActivity extends Activity {

    GridView gradecanais;
    int lastChanelPosition = 0;
    /**
     * Cell painted as selected most recently, so its background can be reset when focus moves;
     * null until the first selection.
     */
    View lastSelectedView = null;
    /**
     * Canais and UrlCanais are parallel: entry i of each describes the same channel. Both start
     * empty, so a failed parse shows an empty grid.
     */
    String[] Canais = new String[0];
    String[] UrlCanais = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.gradecanais_main);

        // Must run before the adapter is built, because the adapter copies Canais at that moment
        // and never sees later changes.
        GetCanal();

        GridView gv = findViewById(R.id.gridview);

        List<String> canaisList = new ArrayList<String>(Arrays.asList(Canais));

        gv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, canaisList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view;
                // MATCH_PARENT makes the text fill the whole cell, so the background colour covers
                // the cell and not just the text.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(lp);

                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                tv.setText(canaisList.get(position));
                // Grey is the unselected colour. Because getView repaints every cell it returns, a
                // recycled cell comes back grey even if it was highlighted earlier.
                tv.setBackgroundColor(Color.parseColor("#BEBEBE"));

                return tv;
            }
        }


        );


        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both arrays. The caller reads the extras "url" and
                // "nome" from the result intent.
                setResult(RESULT_OK, new Intent().putExtra("url", UrlCanais[position]).putExtra("nome", Canais[position]));
                finish();
            }
        });


         gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View  view, int position, long id) {
                // On the first selection only the new cell is highlighted. After that, the
                // previous cell is also reset to grey.
                if (lastSelectedView != null){
                    view.setBackgroundColor(Color.parseColor("#FFFAFA"));
                    lastSelectedView.setBackgroundColor(Color.parseColor("#BEBEBE"));
                }
                else
                {
                    view.setBackgroundColor(Color.parseColor("#FFFAFA"));
                }
                lastSelectedView = view;
            }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {

             }
         });
    }

    /**
     * Runs on the UI thread and blocks it until the download thread ends. If the wait is
     * interrupted, parsing still goes ahead on whatever Lista holds at that point.
     */
    public void GetCanal()
    {
        try
        {
            // Aguarda o fim do download da lista em segundo plano
            GetLista().join();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        String[] aux = ListaCanais.Lista.split("#");
        int cont = 0;
        try
        {
            Canais = new String[aux.length-2];
            UrlCanais = new String[aux.length-2];
            for (int i=2;i<aux.length;i++)
            {
                String[] aux2 =  aux[i].split("http");
                int pos = aux2[0].indexOf(',');
                Canais[cont] = aux2[0].substring(pos+1);
                UrlCanais[cont] = "http" + aux2[1];
                cont = cont + 1;
            }

        }
        catch (Exception e)
        {
            // Reached, for example, when an entry has no "http" or the text has fewer than two
            // pieces. In the second case the arrays were never replaced, so copyOf yields empty
            // arrays.
            String erro = e.getMessage();
            // Fica so com os canais lidos antes do erro
            Canais = Arrays.copyOf(Canais, cont);
            UrlCanais = Arrays.copyOf(UrlCanais, cont);
        }
    }

    /**
     * Clears Lista, then appends each response line with no separator. It returns the already
     * started thread so GetCanal can join it. On a failure, Lista keeps whatever was read before
     * the error, possibly "".
     */
    private Thread GetLista()
    {
        Thread th_LoadListaCanal = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    ListaCanais.Lista = "";
                    String codigoAtivacao = LerCodigoAtivacao();
                    try{

                        // The activation code is sent as both username and password, to port 8686
                        // of the host from the ip_dominio resource.
                        URL url = new URL(getString(R.string.ip_dominio) + ":8686/get.php?username=" + codigoAtivacao +"&password=" + codigoAtivacao + "&type=m3u&output=mpegts");
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                        String s = "";
                        while ((s = buffer.readLine()) != null)
                        {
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
                    // This outer handler also catches anything thrown inside the inner handler.
                    String erro = e.getMessage().toString();
                }
            }
        });
        th_LoadListaCanal.start();
        return th_LoadListaCanal;
    }

    /**
     * The one-element array lets the anonymous thread write a result that the enclosing method can
     * read. After a fixed 1000 ms sleep, the method returns whatever has been appended by then,
     * which is "" if the response has not arrived.
     */
    private String GetLink()
    {
        String codigoAtivacao = LerCodigoAtivacao();
        final String[] link = {""};

        Thread th_GetUrlCanal = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    URL url = new URL("http://203.0.113.27:8686/includes/ativacao_de_codigo/buscalink.php?codigoAtivacao=" + codigoAtivacao + "&buscalink=buscalink");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String s = "";
                    while ((s = buffer.readLine()) != null)
                    {
                        link[0] = link[0] + s;
                    }
                    urlConnection.disconnect();

                }
                catch (Exception e)
                {
                    try
                    {
                        String erro = e.getMessage().toString();
                    }
                    catch (Exception erro)
                    {
                        String mensagem = erro.getMessage().toString();
                    }
                }
            }
        });
        th_GetUrlCanal.start();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return link[0];
    }

    /**
     * Returns the first line of the app-private file config_clicktv, which
     * TelaLoginActivity.ValidaCliente writes. It returns "" if the file is missing, unreadable or
     * empty.
     */
    public String LerCodigoAtivacao() {
        String ret = new String();

        try {
            FileInputStream inputStream = openFileInput("config_clicktv");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            ret = bufferedReader.readLine();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ret == null){
            ret = "";
        }

        return ret;
    }

    /**
     * Static holder, so the playlist outlives this activity instance. It is a different class from
     * TelaLoginActivity.ListaCanais, and the two strings are separate.
     */
    public static class ListaCanais
    {
        static String Lista = "";
    }

}
