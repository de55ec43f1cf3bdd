/*
 * Shows a splash screen, settles the language, and after two seconds moves on to either the
 * terms-of-use screen or HomeBL. On the first run it picks a language from the device locale and
 * saves it. Later runs apply the saved language to the resources. The delayed task chooses the
 * next screen from the termoAceito flag and the versaoApp value read when the activity is created.
 */
package br.gov.sp.cptm.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Locale;

public class Splash extends BaseActivity
{
	@Override
	View getView() {
		return this.findViewById(R.id.main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		this.configPadding();
		
		SharedPreferences preferences = getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
        // These values are read once here, and the delayed task below uses the captured copies,
        // not fresh reads.
        boolean isFirstLoad = preferences.getBoolean("isFirstLoad", true);
        final boolean isTermoAceito = preferences.getBoolean("termoAceito", false); 
        final int versionCode    = preferences.getInt("versaoApp", 3331);
		
		if(isFirstLoad)
        {	
	        final String deviceLang  = Locale.getDefault().getLanguage();
	        String defaultLang  = "pt";
			
	        // Uses contains on the device language code: "en" gives en, "es" gives es, and
	        // anything else, such as "fr", stays "pt".
	        if(deviceLang.contains("en"))
	        	defaultLang    = "en";
	        else if(deviceLang.contains("es"))        	
	        	defaultLang    = "es";
			
	        SharedPreferences.Editor editor = preferences.edit();
            editor.putString("selectedLanguage", defaultLang );
            editor.putBoolean("isFirstLoad", false);
            // Setting isFirstLoad to false makes this branch run once. On this run the language is
            // only saved, not applied to the resources.
            editor.commit();
           
        }
		else
		{
	        final String savedLang = preferences.getString("selectedLanguage", "pt");
	              
	        // Applies the saved language to the resources, so later screens load strings in it.
	        Locale languageConfig = new Locale(savedLang);
	        Resources res = getResources();
	        DisplayMetrics dm = res.getDisplayMetrics();
	        Configuration conf = res.getConfiguration();
	        conf.locale = languageConfig;
	        res.updateConfiguration(conf, dm);
		}
		
        // The task runs on the main thread after 2000 ms.
        new Handler().postDelayed(new Runnable(){
			@Override
			public void run() 
			{ 
				// terms of use not yet accepted: reset preferences and show them
				if(!isTermoAceito && versionCode == 3331)
		        {
			        SharedPreferences.Editor editor = preferences.edit();
			        // Clearing wipes every stored value, including the language and isFirstLoad,
			        // so the next launch runs language detection again. Only the two keys below
			        // are written back.
			        editor.clear();
			        editor.putInt("versaoApp", 3331);
		            editor.putBoolean("termoAceito", false);
		            editor.commit();
		           
		            Intent mainIntent = new Intent(Splash.this, TermoDeUsoActivity.class);
					Splash.this.startActivity(mainIntent);
					// Finishing removes the splash from the back stack, so Back does not return to
					// it.
					Splash.this.finish();	
					return;
		        }
				
				// Reached once the terms have been accepted or a different versaoApp value is
				// stored.
				Intent mainIntent = new Intent(Splash.this, HomeBL.class);
				Splash.this.startActivity(mainIntent);	
				Splash.this.finish();
				
			}
		}, 2000);
    }
    
}
