package com.dorvovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Counts play in sessions, asks once for a rating of the game and shows an interstitial ad
 * between games. The counters and the answer are kept in the SharedPreferences it is given.
 */
public class Komercja {

	/** Sessions played before the player is asked to rate the game. */
	static final int SESJE_DO_OCENY=3;
	/** Games that end between two ads. */
	static final int GRY_MIEDZY_REKLAMAMI=2;

	SharedPreferences sharedpreferences;
	Activity activity;
	InterstitialAd reklama;
	String licznikSesji="licznikSesji";
	String czyOceniono="czyOceniono";
	String gryOdOstatniejReklamy="gryOdReklamy";
	int sesje;
	int gryOdReklamy;
	boolean czySesja=false;

	public Komercja(SharedPreferences sharedpreferences, Activity activity){
		this.sharedpreferences=sharedpreferences;
		this.activity=activity;
		sesje=sharedpreferences.getInt(licznikSesji, 0);
		gryOdReklamy=sharedpreferences.getInt(gryOdOstatniejReklamy, 0);
		reklama=new InterstitialAd(activity);
	}

	public void rozpoczecieSesji(){
		czySesja=true;
	}

	/**
	 * Counts the session once: a second call before the next rozpoczecieSesji counts nothing.
	 */
	public void zakonczenieSesji(){
		if(czySesja){
			czySesja=false;
			sesje++;
			gryOdReklamy++;
		}
	}

	public void aktualizacjaLicznika(){
		sharedpreferences.edit().putInt(licznikSesji, sesje).putInt(gryOdOstatniejReklamy, gryOdReklamy).commit();
	}

	public void sprawdzenieCzyPoprosicOOcene(){
		if(sesje>=SESJE_DO_OCENY&&!sharedpreferences.contains(czyOceniono))
		{
			DialogInterface.OnClickListener odpowiedz = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sharedpreferences.edit().putBoolean(czyOceniono, which==DialogInterface.BUTTON_POSITIVE).commit();
					if(which==DialogInterface.BUTTON_POSITIVE)
					{
						try{
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorvovia")));
						}
						catch(Exception e)
						{}
					}
				}
			};
			new AlertDialog.Builder(activity)
				.setMessage(R.string.rateGame)
				.setPositiveButton(R.string.yes, odpowiedz)
				.setNegativeButton(R.string.no, odpowiedz)
				.show();
		}
	}

	public void sprawdzenieCzyWczytanoReklame(){
		if(!reklama.isLoaded())
			reklama.loadAd(new AdRequest.Builder().build());
	}

	public void sprawdzenieCzyMoznaWyswietlicReklame(){
		if(gryOdReklamy>=GRY_MIEDZY_REKLAMAMI&&reklama.isLoaded())
		{
			reklama.show();
			gryOdReklamy=0;
		}
	}
}
