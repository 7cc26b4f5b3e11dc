package com.dorvovia;

import android.widget.Button;

/**
 * One tile of the board: its column (poziom), its row (pion), its colour, its letter (null for a
 * plain tile) and the Button that shows it.
 */
public class Kafelek {

	private int poziom;
	private int pion;
	private int color;
	private String litera;
	private Button button;

	public Kafelek(int poziom, int pion, int color, String litera, Button button){
		this.poziom=poziom;
		this.pion=pion;
		this.color=color;
		this.litera=litera;
		this.button=button;
	}

	public int getPoziom(){
		return poziom;
	}

	public int getPion(){
		return pion;
	}

	public int getColor(){
		return color;
	}

	public String getLitera(){
		return litera;
	}

	public Button getButton(){
		return button;
	}
}
