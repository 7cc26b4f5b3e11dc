package com.dorvovia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The empty board under the tiles. It hands plansza the rectangle of every cell, laid out as
 * kafelki lays out its tile, the 26 letter slots in the band between the labels and the board,
 * and the tile's size in px, then draws all of them.
 */
public class SampleView extends View {

	Plansza plansza;
	Paint paint = new Paint();

	public SampleView(Context context, Plansza plansza, int ilePoziom, int ilePion, int wid, int hei){
		super(context);
		this.plansza=plansza;
		plansza.szerokoscKafla=(int) ((0.865*wid)/(ilePoziom));
		plansza.wysokoscKafla=(int) ((0.68*hei)/(ilePion));

		for(int i=1;i<ilePoziom+1;i++)
		{
			for(int j=1;j<ilePion+1;j++)
			{
				int left=(int) ((0.056*wid)+0.9*wid/(ilePoziom)*(i-1));
				int top=(int) (0.254*hei+0.72*hei/(ilePion)*(j-1));
				plansza.ustawZbiorDummy(i,j,new Rect(left,top,left+plansza.szerokoscKafla,top+plansza.wysokoscKafla));
			}
		}

		// Two rows of 13 slots, numbered from 1 as zbiorDummyLiter is read.
		for(int n=1;n<27;n++)
		{
			int left=(int) (0.05*wid+0.07*wid*((n-1)%13));
			int top=(int) (0.12*hei+0.06*hei*((n-1)/13));
			plansza.ustawZbiorDummyLiter(n,new Rect(left,top,left+(int) (0.065*wid),top+(int) (0.055*hei)));
		}
	}

	@Override
	protected void onDraw(Canvas canvas){

		canvas.drawColor(Color.rgb(200,214,229));
		paint.setColor(Color.rgb(46,58,74));
		canvas.drawRect(0.03f*getWidth(),0.245f*getHeight(),0.97f*getWidth(),0.985f*getHeight(),paint);

		paint.setColor(Color.rgb(70,86,108));
		for(int i=1;i<plansza.ilePoziom+1;i++)
		{
			for(int j=1;j<plansza.ilePion+1;j++)
			{
				canvas.drawRect(plansza.zbiorDummy[i][j],paint);
			}
		}

		paint.setColor(Color.rgb(150,172,198));
		for(Rect r : plansza.zbiorDummyLiter.values())
		{
			canvas.drawRect(r,paint);
		}
	}
}
