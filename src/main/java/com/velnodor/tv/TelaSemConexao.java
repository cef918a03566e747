/*
 * Shown while the device has no network. A timer checks connectivity every second and, once it is
 * back, stops and moves on: to VideoViewActivity if ErroConexaoVideoView.erroConexao is set,
 * otherwise to SplashActivity. The static ErroConexaoVideoView fields carry state between screens.
 */
package com.velnodor.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class TelaSemConexao extends Activity {
	
	Timer timer;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telasemconexao);
        
        TimerVerificaConexao();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks after the screen goes away. Timer.cancel can be called again after a tick
        // has already cancelled it.
        timer.cancel();
    }
    
    /**
     * Counts as connected only when an active network exists and is both available and connected.
     * Each call queries the manager again.
     */
    public boolean VerificaConexao() {
	    boolean conectado = false;
	    ConnectivityManager conectivtyManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    if ((conectivtyManager.getActiveNetworkInfo() != null 
	    		&& conectivtyManager.getActiveNetworkInfo().isAvailable() 
	    		&& conectivtyManager.getActiveNetworkInfo().isConnected())) {
	        conectado = true; //tem internet
	    } else {
	        conectado = false; //nao tem internet
	    }
	    return conectado;
	}
    
    private void TimerVerificaConexao()
    {
    	timer = new Timer();
        TimerTask tarefa = new TimerTask() {  
            @Override
            public void run() {  
                try 
                {
                	// The tick runs on the timer thread, so the check and the activity switch are
                	// posted to the UI thread.
                	TelaSemConexao.this.runOnUiThread(new Runnable() { 
                		@Override
                		public void run() {
                			
                			if (VerificaConexao())
            				{
                				// Cancelled before switching so later ticks do not launch the next
                				// screen again.
                				timer.cancel();
                				
                				if (ErroConexaoVideoView.erroConexao){
                					Intent myIntent = new Intent(TelaSemConexao.this, VideoViewActivity.class);
    	                			TelaSemConexao.this.startActivity(myIntent);
    	                			TelaSemConexao.this.finish();
                				}else{
                					Intent myIntent = new Intent(TelaSemConexao.this, SplashActivity.class);
    	                			TelaSemConexao.this.startActivity(myIntent);
    	                			TelaSemConexao.this.finish();
                				}
            				}
                		}
                	});
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();  
                }  
            }			  
        };		  
        // First check after one second, then one every second.
        timer.scheduleAtFixedRate(tarefa, 1000, 1000);
	  
    }
    
    /**
     * Static, so values set by one activity are seen by the others in the same process. Only
     * erroConexao is read here.
     */
    public static class ErroConexaoVideoView
    {
    	public static String VideoUrl = "";
    	public static String NomeCanal = "";
    	public static boolean erroConexao = false;
    }
}
