/*
 * Shows the tutorial layout, counts down and closes itself. A timer ticks every second and runs
 * AtualizaTempo on the UI thread; AtualizaTempo decrements segundos and displays it. With a start
 * of 5, the screen shows 4, 3, 2, 1 and 0, then finishes about five seconds after opening.
 */
package com.velnodor.tv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialActivity  extends Activity {
	
	int segundos = 5;
	Timer timer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {
           setContentView(R.layout.tutorial);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        
        timer = new Timer();
        TimerTask tarefa = new TimerTask() {  
            @Override
            public void run() {  
                try 
                {
                	TutorialActivity.this.runOnUiThread(new Runnable() { 
                		@Override
                		public void run() {
                			// AtualizaTempo returns false exactly when the count reaches 0.
                			// Cancelling first stops further ticks once finish is called.
                			if (AtualizaTempo() == false){
                				timer.cancel();
                				TutorialActivity.this.finish();	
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
        timer.scheduleAtFixedRate(tarefa, 1000, 1000);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown if the screen closes before it ends.
		timer.cancel();
	}
	
	/**
	 * Decrements first, so 0 is shown on the final tick before the screen closes.
	 */
	public boolean AtualizaTempo(){
		segundos = segundos - 1;
		
		TextView t = findViewById(R.id.textViewTimer); 
		t.setText(String.valueOf(segundos));
		
		if (segundos == 0){
			return false;
		}
		else{
			return true;
		}
	}

}
