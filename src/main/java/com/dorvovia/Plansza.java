/*
 * Runs a falling-tile puzzle on a board of ilePoziom columns by ilePion rows. Dragging a tile onto
 * an orthogonal neighbour swaps the two, or slides the tile into an empty cell beside or below it,
 * and groups of four or more orthogonally connected tiles of one color vanish for points. Each
 * move is carried through animation listeners and CountDownTimers: przesunKafelek or
 * zamienKafelkiMiejscami, then czySpadnie and spadek drop tiles, then obokSiebie scores through
 * znikniecie and drops again until nothing matches. Only then does it charge the move if nothing
 * matched, deal a new top row when moves reach zero and release czyBlokada for touches. One tile
 * carries the current letter; when it vanishes it flies to a letter slot and the next letter
 * spawns, and the game ends after the last letter or when a dealt row finds the top row occupied.
 * The game is written to SharedPreferences in onPause and read back in onCreate, which otherwise
 * starts the demo.
 */
package com.dorvovia;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;

public class Plansza extends Activity {
	
	/**
	 * Root layout for the whole screen; tiles, labels, overlays and floating score texts are all
	 * added to and removed from it directly.
	 */
	RelativeLayout board;
	LinearLayout ll, ll2;
	TextView TVmoves, TVDemo, TVpoints, TVrecord;
	/**
	 * wid and hei hold the screen size in pixels read in onCreate; tile geometry, font sizes and
	 * overlay margins are fractions of them.
	 */
	int szerokoscKafla, wid, wysokoscKafla, hei;
	float density;
	/**
	 * Board size; indices run from 1, so the arrays below are one larger in each direction and
	 * index 0 is never used.
	 */
	int ilePoziom = 4;
	int ilePion = 6;
	/**
	 * Number of spadek animations still running; the one that brings it back to 0 triggers
	 * obokSiebie, so the match check waits for every falling tile.
	 */
	int licznikSpadkow = 0;
	/**
	 * Input lock set when a move starts and cleared by obokSiebie once the board has settled;
	 * onTouchEvent ignores gestures while it is set.
	 */
	boolean czyBlokada = false;
	/**
	 * Allows one move per touch: set when a move fires and cleared only on ACTION_UP, so a long
	 * drag cannot trigger a second move.
	 */
	boolean czyNaciskany = false;
	/**
	 * Screen rectangle of each cell, filled through ustawZbiorDummy; used for hit tests and for
	 * animation offsets, so every cell must be set before touches or animations run.
	 */
	Rect[][] zbiorDummy = new Rect[ilePoziom + 1][ilePion + 1];
	/**
	 * Tile occupying each cell, or null when empty; row 1 is the top and row ilePion the bottom.
	 */
	Kafelek[][] zbiorKafli = new Kafelek[ilePoziom + 1][ilePion + 1];
	/**
	 * Rectangles of the letter slots, filled through ustawZbiorDummyLiter and read with 1-based
	 * keys (letter index plus one).
	 */
	Hashtable<Integer, Rect> zbiorDummyLiter = new Hashtable<Integer, Rect>(26);
	/**
	 * Buttons of collected letters, keyed by the letter index at the time they were collected.
	 */
	Hashtable<Integer, Button> kafelkiLiter = new Hashtable<Integer, Button>(26);
	/**
	 * Buttons of collected letters in collection order; retry removes them from the board.
	 */
	ArrayList<Button> ulozoneLiterki = new ArrayList<Button>();
	/**
	 * Duration in ms of the move, fall and vanish animations. The demo triples it in znikniecie
	 * and tutorialSpawn divides it back; retry(true) sets it back for a demo left before that.
	 */
	int czas=250;
	/**
	 * Scratch list for the flood fill in petla; obokSiebie seeds it with one tile and clears it
	 * after each cell.
	 */
	ArrayList<Kafelek> listaSasiadow = new ArrayList<Kafelek>();
	Timer timerDemo;
	ImageView strzalka;
	/**
	 * Moves left before a new row is dealt; only moves that produce no match use one up.
	 */
	int moves=4;
	int points=0;
	/**
	 * Index into tablicaLiter of the letter currently on the board; it grows by one per collected
	 * letter and reaching 26 ends the game as a win.
	 */
	int liczbaPorzadkowa = 0;
	String[] tablicaLiter = new String[26];
	/**
	 * Color of each collected letter by index; a 0 marks the end, which works because every
	 * palette color has its alpha byte set and so is never 0.
	 */
	int[] tablicaKolorowLiter = new int[26];
	boolean czyPrzegrana = false;
	boolean czyWygrana=false;
	boolean czyZnikniecieLitery=false;
	boolean czyRozpoczetoGre=false;
	/**
	 * True while the next settle without a match should cost a move; a match clears it so the
	 * cascade after a scoring move costs nothing.
	 */
	boolean czyOdzysk=true;
	SharedPreferences sharedpreferences;
	/**
	 * Sound switch, 1 for on and 0 for off, persisted as a string under the sound key.
	 */
	int dzwiek=0;
	String record="0";

	/**
	 * Keys for the values kept in SharedPreferences.
	 */
	String sound="sound";
	String rekordStr="rekord";
	String saveGame = "saveGame";
	String savePoints = "savePoints";
	String saveMoves="saveMoves";
	String savedLetter = "savedLetter";
	String savedColors="savedColors";
	String strCzyPierwszeUruchomienie="strCzyPierwszeUruchomienie";
	/**
	 * True while the demo runs; it changes move accounting and timing in obokSiebie and
	 * znikniecie.
	 */
	public boolean ifDemo=false;
	boolean silnaBlokada=false;
	/**
	 * Demo step flags: sterZnik is set when a match vanishes during the demo and sterLos when a
	 * new row is dealt during it.
	 */
	boolean sterZnik=false;
	boolean sterLos=false;
	boolean loaded=false;
	/**
	 * Set while the menu is open; blocks board touches, the restart label and reopening the menu.
	 */
	boolean menuBlokada = false;
	Komercja komercja;
	Dialog alert;
	Dialog alert2;
	/**
	 * Last ACTION_DOWN and ACTION_MOVE coordinates; a move needs the down point in one cell and
	 * the move point in a neighbour.
	 */
	int xDown,yDown,xMove,yMove;

	private SoundPool soundPool;
	private int soundID;
	private int soundID2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		density  = getResources().getDisplayMetrics().density;
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	          soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	        // loaded turns true on the first load-complete callback whatever its status, and both
	        // sound methods play only after that.
	        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
	            public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
	            {
	                loaded = true;
	            };
	          });
	        soundID = soundPool.load(this, R.raw.vanish, 1);
	        soundID2 = soundPool.load(this, R.raw.move, 1);
		
		// Display.getSize exists from API 13; older devices use the deprecated getWidth and
		// getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			wid = size.x;
			hei = size.y;
		}
		else{
			Display display = getWindowManager().getDefaultDisplay(); 
			hei = display.getHeight();
			wid= display.getWidth(); 
		}
		
		tablicaLiter[0]="A";
		tablicaLiter[1]="B";	
		tablicaLiter[2]="C";
		tablicaLiter[3]="D";
		tablicaLiter[4]="E";
		tablicaLiter[5]="F";
		tablicaLiter[6]="G";
		tablicaLiter[7]="H";
		tablicaLiter[8]="I";
		tablicaLiter[9]="J";
		tablicaLiter[10]="K";
		tablicaLiter[11]="L";
		tablicaLiter[12]="M";
		tablicaLiter[13]="N";
		tablicaLiter[14]="O";
		tablicaLiter[15]="P";
		tablicaLiter[16]="Q";
		tablicaLiter[17]="R";
		tablicaLiter[18]="S";
		tablicaLiter[19]="T";
		tablicaLiter[20]="U";
		tablicaLiter[21]="V";
		tablicaLiter[22]="W";
		tablicaLiter[23]="X";
		tablicaLiter[24]="Y";
		tablicaLiter[25]="Z";
		
		board = new RelativeLayout(this);		
		
		
		// Added first, so every later child of board draws on top of it.
		SampleView v = new SampleView(this, this, ilePoziom, ilePion, wid, hei);
		board.addView(v);
		
		// All game, record and sound values live in this private preferences file.
		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		
		komercja=new Komercja(sharedpreferences,this);
		komercja.sprawdzenieCzyWczytanoReklame();
		
		// Must run before the labels are built, since TVrecord shows record and the sound flag
		// decides dzwiek.
		czytanie();

		Typeface face= Typeface.createFromAsset(getAssets(),"MAIAN.TTF");

		
		TVrecord = new TextView(this);
		TVrecord.setText(getResources().getString(R.string.best).concat(" ").concat(String.valueOf(record)));
		TVrecord.setTextColor(Color.BLACK);

		// Dividing by density before rozmiarFonta scales the size by screen width; see
		// rozmiarFonta for numbers.
		TVrecord.setTextSize(rozmiarFonta(24/density));
		RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the record label at 42% of the screen width, on the same top line as the score
		// label.
		lp2.setMargins((int)(0.42*wid),0,0,0);
		TVrecord.setLayoutParams(lp2);
		TVrecord.setTypeface(face);
		board.addView(TVrecord);
				
		TVpoints = new TextView(this);
		TVpoints.setText(getResources().getString(R.string.score).concat(" ").concat(String.valueOf(points)));
		TVpoints.setTextColor(Color.BLACK);
		TVpoints.setTextSize(rozmiarFonta(24/density));
		TVpoints.setTypeface(face);
		board.addView(TVpoints);
		
		TVmoves = new TextView(this);
		TVmoves.setText(getResources().getString(R.string.moves).concat(" ").concat(String.valueOf(moves)));
		TVmoves.setTextColor(Color.BLACK);
		TVmoves.setTextSize(rozmiarFonta(24/density));
		RelativeLayout.LayoutParams lp21 =
                new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp21.setMargins(0,(int) (0.04*hei),0,0);
		TVmoves.setLayoutParams(lp21);
		TVmoves.setTypeface(face);
		board.addView(TVmoves);

		TextView restart =new TextView(this);

		restart.setText(R.string.restart);
		restart.setTextColor(Color.rgb(255,130,4));
		restart.setTextSize(rozmiarFonta(40/density));
		RelativeLayout.LayoutParams lp22 =
                new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp22.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp22.setMargins(0,(int)(0.035*hei),0,0);
		restart.setLayoutParams(lp22);
		board.addView(restart);
		
		// Opens the confirm dialog for a new game; returning false does not consume the touch.
		restart.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!menuBlokada){
				restart(getString(R.string.areYouSure));
				}
				return false;
			}
		});
		
		Button help = new Button(this);
		help.setText(R.string.menu);
		help.setTextSize(rozmiarFonta(36/density));
		Drawable myDrawable = null; 
		Resources res = getResources(); 
		// If inflating the gradient fails, myDrawable stays null and the button is left with no
		// background.
		try { 
		        @SuppressWarnings("deprecation")
				XmlResourceParser xpp = res.getXml(R.drawable.grad); 
		        myDrawable = Drawable.createFromXml(res, xpp); 
		} catch (Exception e) {} 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
                help.setBackground(myDrawable);
		else
                help.setBackgroundDrawable(myDrawable);
		help.setPadding(7,7,7,7);
		RelativeLayout.LayoutParams lp23 =
                new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp23.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp23.setMargins(0,2,2,0);
		help.setLayoutParams(lp23);
		help.setTypeface(face);
		board.addView(help);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			if(!silnaBlokada&&!menuBlokada)
				menu();
			}
		});
		// The board must be the content view before wczytanieGry, which adds tiles and may start
		// the demo.
		setContentView(board);
		wczytanieGry();

		komercja.rozpoczecieSesji();
		
	}
	
	/**
	 * Scales a size by screen width against a 600 px reference: with wid 1080 and density 3,
	 * 24/density is 8 and the result is 14.4 (setTextSize default unit is sp).
	 */
	private float rozmiarFonta(float f)
	{ 
		return (wid*f)/600f;
	}
	
	/**
	 * Same as rozmiarFonta but scaled by height against a 976 px reference.
	 */
	private float rozmiarTextuButtona(float f)
	{
		return (hei*f)/976f;
	}
	
	/**
	 * Creates a fresh Button for cell (i, j) and stores a new Kafelek there; moves never reuse a
	 * button but always remove the old one and call this. With wid 720 a tile is 155 px wide and
	 * columns start 162 px apart from x 40; with hei 1280 it is 145 px high, rows start 153.6 px
	 * apart from y 325, so the gaps come from the larger step factors.
	 */
	public void kafelki(int i, int j, int color,String s){
		
		Button b1 = new Button(this);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) ((0.865*wid)/(ilePoziom)), (int) ((0.68*hei)/(ilePion)));

		lp1.setMargins((int) ((0.056*wid)+0.9*wid/(ilePoziom)*(i-1)), (int) (0.254*hei+0.72*hei/(ilePion)*(j-1)), 0, 0);
		b1.setLayoutParams(lp1);
		// A non-clickable button does not consume touches, so gestures over tiles reach
		// onTouchEvent.
		b1.setClickable(false);
		board.addView(b1);
		b1.setText(s);
		
		b1.setTextSize(rozmiarTextuButtona(80/density));
		
		Typeface face= Typeface.createFromAsset(getAssets(),"MAIAN.TTF");
		b1.setTypeface(face);
		
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius( 8 );
		shape.setColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
                b1.setBackground(shape);
        else
                b1.setBackgroundDrawable(shape);
		
		
		
		// Replaces whatever Kafelek was in the cell; removing the old button from the board is the
		// caller's job.
		zbiorKafli[i][j] = new Kafelek(i,j,color,s,b1);
		
	}
	
	/**
	 * Fills the bottom three rows with random colors and puts the current letter on one of those
	 * 12 tiles.
	 */
	public void start(){
		
		String litera =tablicaLiter[liczbaPorzadkowa];
		
		Random r = new Random();
		int random = r.nextInt(ilePoziom*3);
		
		for(int j=ilePion;j>ilePion-3;j--)
		{
			for(int i=1;i<ilePoziom+1;i++)
			{	
			int color = losowanieKoloru();
			// Tiles are numbered 1 to 12 from the bottom row up, left to right: random 5 picks
			// number 6, which is column 2 of row 5.
			int numerKafelka=i+ilePoziom*(ilePion-j);
	if(numerKafelka==random+1)
	{
		kafelki(i,j,color,litera);
	}
	else
	{
	kafelki(i,j,color,null);
	}	
	
			}
		}
		
	}



	/**
	 * Plays the move sound at the current music-stream level as a fraction of its maximum, for
	 * example 9 of 15 gives 0.6.
	 */
	public void dzwiekRuchu() {
		if(dzwiek==1){
	        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        	float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        	float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        	float volume = actualVolume / maxVolume;
			if (loaded) {
				soundPool.play(soundID2, volume, volume, 1, 0, 1f);  
			}
		}
	}

	
	/**
	 * Same as dzwiekRuchu but with the vanish sound.
	 */
	public void dzwiekZnikniecia(){
		if(dzwiek==1){
	        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        	float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        	float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        	float volume = actualVolume / maxVolume;
			if (loaded) {
				soundPool.play(soundID, volume, volume, 1, 0, 1f);  
			}
		}
	}


	/**
	 * Turns a drag into a move: the down point must lie on a tile and the current move point in
	 * one of its four neighbours. Returns true for every event so the gesture keeps arriving.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_DOWN){

            xDown=(int)event.getX();
            yDown=(int)event.getY();
            
        }

        if(event.getAction()==MotionEvent.ACTION_MOVE){

            xMove=(int)event.getX();
            yMove=(int)event.getY();
            
        }
        
		if (event.getAction()==MotionEvent.ACTION_UP){
        	// Off-board values, so stale coordinates from the last gesture cannot hit a cell on
        	// the next down before any move.
        	xDown=-100;
            yDown=-100;
            xMove=-100;
            yMove=-100;
            czyNaciskany=false;
			
		}

		boolean czySkonczycPetle=false;
		
        // Both DOWN and MOVE are checked because the neighbour test uses the latest move point.
        if((event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE)&&!czyBlokada&& !czyNaciskany&&!menuBlokada)
        {

        	// Scans from the bottom-right cell; the flag stops all loops after the first move.
        	for(int poziom=ilePoziom;poziom>=1&& !czySkonczycPetle;poziom--)
        	{
        		for(int pion=ilePion;pion>=1&& !czySkonczycPetle;pion--)
        		{
        			if(zbiorKafli[poziom][pion]!=null)
        			{
        				if(zbiorDummy[poziom][pion].contains(xDown, yDown))
        				{
        					int i=poziom-1;
        					int j=pion-1;
        					
        					// check the four direct neighbours: left, above, below, right
        					for(int cnt=0;cnt<4&& !czySkonczycPetle;cnt++)
        					{
        						if(cnt ==0)
        						{
        							i=poziom-1;
        							j=pion;
        						}
        						
        						else if(cnt==1)
        						{
        							i=poziom;
        							j=pion-1;
        						}
        						
        						else if(cnt==2)
        						{
        							i=poziom;
            						j=pion+1;
            					}
        						
        						else if(cnt==3)
            					{
            						i=poziom+1;
            						j=pion;
            					}

        						// Skips neighbours outside the board, for example the left one in
        						// column 1.
        						if(i>=1&&i<=ilePoziom&&j>=1&&j<=ilePion)
        						{	
        							if(zbiorDummy[i][j].contains(xMove, yMove))
        							{

        								// An occupied neighbour means a swap; an empty one means a
        								// slide, except upward into an empty cell, which is
        								// refused.
        								if(zbiorKafli[i][j] != null)
        								{
        									czyBlokada=true;
        									czyNaciskany=true;
        									zamienKafelkiMiejscami(poziom,pion,i,j);
        								}
        								else if(j!=pion-1){
        									czyBlokada=true;
        									czyNaciskany=true;
        									przesunKafelek(poziom, pion, i, j);
        								}
        								// Refreshes the label even when the refused upward slide
        								// matched, and the scan still ends.
        								TVmoves.setText(getResources().getString(R.string.moves).concat(" ").concat(String.valueOf(moves)));
        								czySkonczycPetle=true;
        							}	
        						}
        					}
        				}
        			}
        		}
        	}
        }
		return true;
	}
	
	/**
	 * Animates the tile toward the empty neighbour, then rebuilds it there and lets czySpadnie
	 * drop it and run the match check.
	 */
	private void przesunKafelek(final int poziom, final int pion, final int i, final int j) {
		final Kafelek kafelek =  zbiorKafli[poziom][pion];
		
		final Button b = kafelek.getButton();
	
		final int color = kafelek.getColor();
		final String litera = kafelek.getLitera();
		
		
		int roznicaX= zbiorDummy[poziom][pion].left - zbiorDummy[i][j].left;
		int roznicaY=zbiorDummy[poziom][pion].top  - zbiorDummy[i][j].top;
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation animation;

					// The offset is source minus target, so negating it moves the button toward
					// the target.
					animation = new TranslateAnimation(0, -roznicaX, 0, -roznicaY);

		set.addAnimation(animation);
		set.setDuration(czas);
		b.startAnimation(set);

		animation.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationStart(Animation animation) {}
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {
		        // The rebuild runs in a 1 ms CountDownTimer's onFinish rather than in the
		        // animation listener itself.
		        CountDownTimer timer = new CountDownTimer( 1, 1 )
		        {
		         public void onTick( long millisUntilFinished )
		         {
		            }

		         public void onFinish()
		         {
		              // The old cell is read again here, so it must still hold the moved tile when
		              // the timer fires.
		              board.removeView(zbiorKafli[poziom][pion].getButton());
		              zbiorKafli[poziom][pion]=null;
		              kafelki(i,j,color,litera);
		              czySpadnie();                          
		         }
		        }.start();
		    }
		});
				dzwiekRuchu();
	}
	
	/**
	 * Animates two neighbours past each other, then rebuilds both with swapped colors and letters
	 * and runs the match check directly, since neither cell changed occupancy.
	 */
	private void zamienKafelkiMiejscami(final int poziom, final int pion, final int i, final int j) {
		
		final Kafelek kafelek =  zbiorKafli[poziom][pion];
		final Kafelek kafelek2 =  zbiorKafli[i][j];
		
		final Button b1 = kafelek.getButton();
		final Button b2 = kafelek2.getButton();
		
		final int color1 = kafelek.getColor();
		final String litera1 = kafelek.getLitera();
		final int color2 = kafelek2.getColor();
		final String litera2 = kafelek2.getLitera();
		
		
		
		int roznicaX= zbiorDummy[poziom][pion].left - zbiorDummy[i][j].left;
		int roznicaY=zbiorDummy[poziom][pion].top  - zbiorDummy[i][j].top;
		
		AnimationSet set = new AnimationSet(true);
		
		TranslateAnimation animation;
		animation = new TranslateAnimation(0, -roznicaX, 0, -roznicaY);
					
		set.addAnimation(animation);
		set.setDuration(czas);

		b1.startAnimation(set);
		
		AnimationSet set2 = new AnimationSet(true);
		
		TranslateAnimation animation2;
		// The second tile travels the opposite offset, so the two cross.
		animation2 = new TranslateAnimation(0, roznicaX, 0, roznicaY);

		set2.addAnimation(animation2);
		set2.setDuration(czas);
		b2.startAnimation(set2);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationStart(Animation animation){}
		    public void onAnimationRepeat(Animation animation){}
		    public void onAnimationEnd(Animation animation) {
		        CountDownTimer timer = new CountDownTimer( 1, 1 )
		        {
		         public void onTick( long millisUntilFinished )
		         {
		            }

		         public void onFinish()
		         {
		              b1.clearAnimation();
		              board.removeView(zbiorKafli[poziom][pion].getButton());
		              board.removeView(zbiorKafli[i][j].getButton());
		              
		              // Each cell gets the other tile's color and letter; both new buttons are
		              // created after both old ones are removed.
		              kafelki(poziom,pion,color2,litera2);
		              kafelki(i,j,color1,litera1);
		              obokSiebie();
		              
		         }
		        }.start();
		    }
		});
		dzwiekRuchu();		
	}
	
	/**
	 * Finds all groups of four or more orthogonally connected tiles of one color and removes and
	 * scores them; when none remain it settles the move by counting moves, dealing rows, placing
	 * the next letter, unlocking input or ending the game.
	 */
	public void obokSiebie()
	{
		ArrayList<Kafelek> doWywalenia = new ArrayList<Kafelek>();
		
		// Every occupied cell seeds a flood fill, so a group is found once per member; the
		// contains check keeps each tile once in doWywalenia.
		for(int pion=ilePion;pion>0;pion--){
			
			for(int poziom=1;poziom<ilePoziom+1;poziom++){
			
				final Kafelek kafelek = zbiorKafli[poziom][pion];
				if(kafelek!=null)
				{
				int color=kafelek.getColor();
				listaSasiadow.add(kafelek);
				petla(poziom,pion,color);
				// A group counts only when it has at least four tiles.
				if(listaSasiadow.size()>3){
					for(int i=0;i<listaSasiadow.size();i++){
						if(!doWywalenia.contains(listaSasiadow.get(i)))
							doWywalenia.add(listaSasiadow.get(i));
					}
				}
				}	
			// Runs for empty cells too, so the next seed always starts from an empty list.
			listaSasiadow.clear();
			}
		}
	
		// Any found group has at least four tiles, so this is true exactly when something matched.
		if(doWywalenia.size()>3){
			final int wartoscDodana;
			
     // Points are tile count squared, plus 20 when the letter tile was among them: 4 plain tiles
     // give 16, 5 tiles with the letter give 45.
     if(!znikniecie(doWywalenia)){
				wartoscDodana=(int) (Math.pow(doWywalenia.size(), 2));
		}
		else{			
	wartoscDodana=(int) (Math.pow(doWywalenia.size(), 2)+20);
		}
		
		
			// Marks that this move scored, so the settle after the cascade does not take a move.
			czyOdzysk=false;
         
			final TextView textAnimacji = new TextView(this);
			textAnimacji.setText("+"+String.valueOf(points));
			textAnimacji.setTextColor(Color.WHITE);
			
			textAnimacji.setTextSize(rozmiarFonta(120/density));
			RelativeLayout.LayoutParams rlTextu= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rlTextu.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlTextu.setMargins(1000,1000,0,0);
			textAnimacji.setLayoutParams(rlTextu);
			board.addView(textAnimacji);
			
			// Points are added before the text is filled, so the label shows the amount just
			// gained.
			points+=wartoscDodana;
			TVpoints.setText(getResources().getString(R.string.score).concat(" ").concat(String.valueOf(points)));
			textAnimacji.setText("+ "+String.valueOf(wartoscDodana));
			


			// The "+N" text rises by 35% of the screen height over one second while fading in over
			// 200 ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (float) (-0.35*hei));
			animation.setDuration(1000);
			textAnimacji.startAnimation(animation);
			textAnimacji.bringToFront();

			ObjectAnimator colorAnim =ObjectAnimator.ofFloat(textAnimacji, "alpha", 0f, 1f);
			colorAnim.setDuration(200);
			colorAnim.start();
	
			 // Fades the text out from 800 ms, so it reaches zero at about the moment timer2
			 // removes it at 1000 ms.
			 CountDownTimer timer = new CountDownTimer( 800, 800 )
		     {
		      public void onTick( long millisUntilFinished )
		      {
		         }


		      public void onFinish()
		      {

					ObjectAnimator colorAnim =ObjectAnimator.ofFloat(textAnimacji, "alpha", 1f, 0f);
					colorAnim.setDuration(200);
					colorAnim.start();


		      }

		     }.start();

		     CountDownTimer timer2 = new CountDownTimer( 1000, 1000 )
		     {
		      public void onTick( long millisUntilFinished )
		      {
		         }
				
		      public void onFinish()
		      {
		          board.removeView(textAnimacji);   
		      }
		     
		     }.start();
		 	
			dzwiekZnikniecia();
	
	} else {
		
		// Costs a move only once per settle and only when the move scored nothing; in the demo
		// only after a match has been shown.
		if(czyOdzysk&&((!ifDemo)||(ifDemo&&sterZnik))){
			czyOdzysk=false;
			moves--;
			TVmoves.setText(getResources().getString(R.string.moves).concat(" ").concat(String.valueOf(moves)));
		}
		
		// With no moves left a new row is dealt; a letter collected in this settle is placed
		// first.
		if(moves==0){
			
			if(czyZnikniecieLitery)
			{
				czyWygrana=literka();
				czyZnikniecieLitery=false;
			}
         	// Fills free top-row cells; an occupied top cell means the game is lost.
         	czyPrzegrana=losowanie();

         	// Keeps input locked while the new row falls, or for good after a loss.
         	czyBlokada=true;
         	
			if(czyPrzegrana)
			{
				przegrana();
			}
			
			else{
				
				// Restores the moves and drops the new row, which leads back here through the
				// match check.
				moves=4;
				 TVmoves.setText(getResources().getString(R.string.moves).concat(" ").concat(String.valueOf(moves)));
				czySpadnie();
				
			}
			
			if(ifDemo)sterLos=true;
			
		}
		
		else{
			
			// A letter was collected: the next one spawns in the top row and falls, and obokSiebie
			// runs again when it lands.
			if(czyZnikniecieLitery){
				
				czyWygrana=literka();
				czyZnikniecieLitery=false;
				czyBlokada=true;
				czySpadnie();
				
			}
		
			else {
				
				// Board settled with no letter pending: next move may cost again, and input
				// reopens unless the demo lock or a finished game holds it.
				czyOdzysk=true;
			
					if(!silnaBlokada)
						if(!czyPrzegrana&&!czyWygrana)
							czyBlokada=false;
			
					// czyWygrana was set by literka once the last letter was collected.
					if(czyWygrana){
						wygrana();
						czyPrzegrana=false;
					}
			
			
			}
		}
		
		
	}		
	}
	
	/**
	 * Fills top-row cells left to right with random blank tiles until it meets an occupied one,
	 * then stops and reports a loss. Returns false when all four were free.
	 */
	public boolean losowanie()
	{
		boolean czyPrzegrana=false;
		for(int i=1;i<=ilePoziom;i++)
		{
		Kafelek kafelek = zbiorKafli[i][1];
			if(kafelek!=null&&!czyPrzegrana)
			{
				czyPrzegrana=true;
				// Ends the loop once the first occupied cell is found.
				i=ilePoziom+1;
			}
			else
			{
			int color = losowanieKoloru();
			kafelki(i,1,color,null);
			}
		}
		return czyPrzegrana;
	}

	/**
	 * Places the next letter on a random column with an empty top cell. Returns true when no
	 * letter is left, which obokSiebie treats as a win.
	 */
	private boolean literka()
	{
		
		int random;
		boolean czyLiterka=true;
		Random rand = new Random();
		boolean czyWolny;
		
		do{
		// Draws a column from 1..ilePoziom.
		random = rand.nextInt(ilePoziom)+1;
		Kafelek kafelek = zbiorKafli[random][1];
		if(kafelek!=null)
		{
			czyWolny=false;
		}
		else
		{
			czyWolny=true;
		}
		}
		while(random>ilePoziom || !czyWolny);
		
		int color = losowanieKoloru();
		// The index moves on before the check, so collecting the letter at index 25 brings it to
		// 26.
		liczbaPorzadkowa++;
		
		if(liczbaPorzadkowa!=26)
		{
		String litera =tablicaLiter[liczbaPorzadkowa];
		czyLiterka=false;
		
		final Kafelek kafelek = zbiorKafli[random][1];
		try{
		board.removeView(kafelek.getButton());
		}
		catch(Exception e){}
		kafelki(random,1,color,litera);
		}
		
		return czyLiterka;
	}
	
	/**
	 * Animates a matched group away: blank tiles shrink to nothing and the letter tile shrinks and
	 * moves onto its letter slot. After czas ms it removes the blanks, clears all their cells and
	 * calls czySpadnie. Returns true when the group held the letter.
	 */
	public boolean znikniecie(final ArrayList<Kafelek> doWywalenia){

		boolean czyLitera=false;
		if(ifDemo)sterZnik=true;
		
		for(int i=0;i<doWywalenia.size();i++){
			
			Button b = doWywalenia.get(i).getButton();
			
			// Tiles with empty button text shrink in place; any other tile is treated as the
			// letter.
			if(b.getText()=="")
			{
	               ObjectAnimator skalowanieX =ObjectAnimator.ofFloat(b, "scaleX", 1f, 0f);
					skalowanieX.setDuration(czas);
					skalowanieX.start();
					
					 ObjectAnimator skalowanieY =ObjectAnimator.ofFloat(b, "scaleY", 1f, 0f);
					 skalowanieY.setDuration(czas);
				     skalowanieY.start();
			}
			else
			{
			Kafelek kafelek=doWywalenia.get(i);
			int poziom=kafelek.getPoziom();
			int pion=kafelek.getPion();

			// Slots are keyed from 1 while letter indices start at 0, hence the plus one.
			int roznicaX=zbiorDummyLiter.get(liczbaPorzadkowa+1).left-zbiorDummy[poziom][pion].left; 
			
			int roznicaY= zbiorDummyLiter.get(liczbaPorzadkowa+1).top-zbiorDummy[poziom][pion].top;
			
			// Scale factors that make the tile as large as the slot, for example a 40 px slot on a
			// 100 px cell gives 0.4.
			float szerokosc=((float)zbiorDummyLiter.get(liczbaPorzadkowa+1).width())/((float)zbiorDummy[poziom][pion].width());
			float wysokosc=((float)zbiorDummyLiter.get(liczbaPorzadkowa+1).height())/((float)zbiorDummy[poziom][pion].height());
			
			 ObjectAnimator skalowanieX =ObjectAnimator.ofFloat(b, "scaleX", 1f, szerokosc);
				skalowanieX.setDuration(czas);
				skalowanieX.start();
				
				 ObjectAnimator skalowanieY =ObjectAnimator.ofFloat(b, "scaleY", 1f, wysokosc);
				 skalowanieY.setDuration(czas);
			     skalowanieY.start();
			     
			     // Scaling pivots on the view centre by default, so a scaled tile's left edge
			     // moves in by half the lost size: 100 and 0.4 give 30, and the translation is
			     // reduced by that amount.
			     float poprawkaX= szerokoscKafla*(1-szerokosc)/2;
			     float poprawkaY= wysokoscKafla*(1-wysokosc)/2;
			     
			     // In the demo the remaining animations and the removal timer below run three
			     // times slower; the demo code divides czas back.
			     if(ifDemo&&sterZnik)
				{
			    	 czas=czas*3;
				}
			     
			     b.animate()
				 .setDuration(czas)
				 .translationX(roznicaX-poprawkaX)
				 .translationY(roznicaY-poprawkaY);   
			     

			     // Stores the letter color at its index so zapisGry can save it.
			     tablicaKolorowLiter[liczbaPorzadkowa]=kafelek.getColor();
			     
			    ulozoneLiterki.add(b);
			    czyLitera=true;
			    czyZnikniecieLitery=true;
			
			}
		}
		
		// Created after the loop, so it uses czas as it stands after any demo tripling.
		CountDownTimer timer = new CountDownTimer( czas, czas )
	     {
	      public void onTick( long millisUntilFinished )
	      {
	         }


	      public void onFinish()
	      {
				for(int i=0;i<doWywalenia.size();i++){

				Kafelek kafelek=doWywalenia.get(i);
				Button b = kafelek.getButton();
				if(b.getText()=="")
				{
					board.removeView(b);
				}
				else
				{
					// The letter button stays on the board as the collected letter and is only
					// indexed here.
					kafelkiLiter.put(liczbaPorzadkowa,b);
				}
				// Every matched cell is emptied in this callback, so the following fall sees the
				// gaps.
				zbiorKafli[kafelek.getPoziom()][kafelek.getPion()]=null;
				}
				
				czySpadnie();
	      }

	     }.start();

				return czyLitera;
	}

	
	/**
	 * Picks one of eight colors. Each Color.rgb result has its alpha byte set and is negative as
	 * an int, so it never equals a later index from 1 to 7 and the chain of ifs cannot remap it.
	 */
	public int losowanieKoloru(){
		
		Random r = new Random();
		int color = r.nextInt(8);
		
		if(color==0)
			color=Color.rgb(255, 50, 50) ;
		if(color==1)
			color=Color.rgb(118, 111, 255) ;
		if(color==2)
			color= Color.rgb(253, 255, 151);
		if(color==3)
			color= Color.rgb(118, 255, 111);
		if(color==4)
			color=Color.rgb(240, 60, 252) ;
		if(color==5)
			color=Color.rgb(23, 255, 255) ;
		
		if(color==6)
			color= Color.rgb(240, 138, 10);
		if(color==7)
			color= Color.rgb(255, 255, 240);
		return color;
		
	}
	
	/**
	 * Drops every tile to the lowest free cell in its column. With no fall it goes straight to
	 * obokSiebie; otherwise the last finishing spadek calls it.
	 */
	public void czySpadnie()
	{
		boolean czySpadek=false;
		// Starts one row above the bottom, since bottom tiles cannot fall, and goes up so lower
		// tiles claim their cells first.
		for(int pion=5;pion>0;pion--)
		{
			for(int poziom=1;poziom<=ilePoziom;poziom++)
			{
				Kafelek kafelek = zbiorKafli[poziom][pion];
				if(kafelek!=null)
				{
					int spadek = 0;
					boolean czySkonczycPetle = false;
					
					// Counts empty cells directly below: with a tile at row 3 and rows 4 to 6
					// empty, spadek is 3 and it lands on row 6.
					while(pion+spadek<ilePion&&!czySkonczycPetle)
					{
						if(zbiorKafli[poziom][pion+spadek+1]==null)
						{
							spadek++;
						}
						else{
							czySkonczycPetle=true;
						}
					}
					if(spadek!=0)
					{
						// The target takes the same tile at once, so tiles above stack onto it in
						// this pass: a tile at row 2 then stops at row 5.
						zbiorKafli[poziom][pion+spadek]=kafelek;
						czySpadek=true;
						licznikSpadkow++;
						spadek(poziom, pion, spadek);
					}
				}
			}
		}
		if(!czySpadek)
		{obokSiebie();}
		
	}
	
	/**
	 * Animates one tile down by spadek rows, empties the source cell at once, and after czas ms
	 * rebuilds the tile in the target cell.
	 */
	public void spadek(final int poziom,final int pion,final int spadek)
	{
		final Kafelek kafelek=zbiorKafli[poziom][pion];
		final Button b = kafelek.getButton();
	
		// Uses the two cells' rectangles, so the distance matches the actual row spacing.
		int roznica= zbiorDummy[poziom][pion+spadek].top - zbiorDummy[poziom][pion].top;
	
		b.animate()
		.setDuration(czas)
		.translationY(roznica);
		
		final int color = kafelek.getColor();
		final String litera = kafelek.getLitera();
		// Emptied before the animation ends, so the czySpadnie pass still running sees this cell
		// as free.
		zbiorKafli[poziom][pion]=null;
		
		CountDownTimer timer = new CountDownTimer( czas, czas )
	     {
	      public void onTick( long millisUntilFinished )
	      {
	         }


	      public void onFinish()
	      {
				board.removeView(b);
				// Replaces the reference czySpadnie put in the target with a new tile and button.
				kafelki(poziom,pion+spadek,color,litera);
				licznikSpadkow--;

				// Only the last fall to finish runs the match check.
				if(licznikSpadkow==0)obokSiebie();
	      }

	     }.start();
		
	}	
		
	/**
	 * Writes the board, points, moves, letter index and letter colors to preferences; skipped for
	 * finished games and during the demo.
	 */
	public void zapisGry(){
		if(!czyPrzegrana&&!czyWygrana&&!ifDemo)
		{
			SharedPreferences.Editor editor=sharedpreferences.edit();
			// each tile: column digit, row digit, color, letter ('_' if none), then ';'
			StringBuilder SB = new StringBuilder();
			for(int i=1; i<ilePoziom+1; i++)
			{
				for(int j=1; j<ilePion+1; j++)
				{
					if(zbiorKafli[i][j]!=null)
					{
						
						final Kafelek kafelek =  zbiorKafli[i][j];

						// Column and row are written as one character each, which the reader
						// relies on; a tile at column 2, row 5 with color -52686 and letter A
						// becomes 25-52686A;
						SB.append(kafelek.getPoziom());
						SB.append(kafelek.getPion());
						SB.append(kafelek.getColor());
						String litera=kafelek.getLitera();
						
						if(litera==null){
							litera="_";
						}
						
						SB.append(litera);
						SB.append(";");
					}

				}
			}

			editor.putString(saveGame, String.valueOf(SB));
			editor.putString(savePoints, String.valueOf(points));
			editor.putString(saveMoves, String.valueOf(moves));
			editor.putInt(savedLetter, liczbaPorzadkowa);
			
			SB = new StringBuilder();
			
			// Writes letter colors up to the first 0, which marks the end.
			for(int i=0;i<26;i++)
			{
				if(tablicaKolorowLiter[i]!=0)
				{
				SB.append(tablicaKolorowLiter[i]);
				SB.append(";");				
				}
				else
				{
				i=26;	
				}
			}

			editor.putString(savedColors, String.valueOf(SB));
			// commit writes synchronously, so the save is done before onPause goes on.
			editor.commit();
		}
	}
	
	/**
	 * On first launch, or while no game has been saved (the tutorial was left before its end),
	 * this marks the flag and starts the demo. Otherwise it expects the keys written by zapisGry
	 * and at least one saved tile.
	 */
	public void wczytanieGry(){

		final SharedPreferences.Editor editor=sharedpreferences.edit();
		
		String SB=null;
		// A missing save counts as a first start, so the demo runs again.
		boolean czyPierwszeUruchomenie=sharedpreferences.getBoolean(strCzyPierwszeUruchomienie, true)||!sharedpreferences.contains(saveGame);
		
		if(!czyPierwszeUruchomenie)
		{

			String saved=sharedpreferences.getString(savedColors, "");

			// Integer.valueOf throws on an empty string, so these keys must exist when saveGame
			// does.
			points=Integer.valueOf(sharedpreferences.getString(savePoints, ""));
			moves=Integer.valueOf(sharedpreferences.getString(saveMoves, ""));
			TVpoints.setText(getResources().getString(R.string.score).concat(" ").concat(String.valueOf(points)));
			TVmoves.setText(getResources().getString(R.string.moves).concat(" ").concat(String.valueOf(moves)));
			liczbaPorzadkowa=sharedpreferences.getInt(savedLetter, 0);
			
			int dlugoscSaved=0;
			
			// Recreates each collected letter on cell (1,1), which is free because the saved tiles
			// are not placed yet, then sends it to its slot as znikniecie does.
			for(int i=0;i<liczbaPorzadkowa;i++)
			{
				dlugoscSaved=saved.indexOf(";");
				final int color=Integer.valueOf(saved.substring(0, dlugoscSaved));
				tablicaKolorowLiter[i]=color;

				saved=saved.substring(dlugoscSaved +1);
				kafelki(1,1,color,tablicaLiter[i]);
				
				final Kafelek kafelek = zbiorKafli[1][1];
				final Button b = kafelek.getButton();

	
				final int poziom=kafelek.getPoziom();
				final int pion=kafelek.getPion();
				
				// Letter i goes to slot i+1, matching the 1-based slot keys.
				final int roznicaX=zbiorDummyLiter.get(i+1).left-zbiorDummy[poziom][pion].left; 
				final int roznicaY= zbiorDummyLiter.get(i+1).top-zbiorDummy[poziom][pion].top;
				final float szerokosc=((float)zbiorDummyLiter.get(i+1).width())/((float)zbiorDummy[poziom][pion].width());
				final float wysokosc=((float)zbiorDummyLiter.get(i+1).height())/((float)zbiorDummy[poziom][pion].height());
				
				// Stops the loop once no saved colors are left.
				if(saved.equals(""))i=liczbaPorzadkowa;
				
				ObjectAnimator skalowanieX =ObjectAnimator.ofFloat(b, "scaleX", 1f, szerokosc);
	     		skalowanieX.setDuration(czas);
			    skalowanieX.start();

				ObjectAnimator skalowanieY =ObjectAnimator.ofFloat(b, "scaleY", 1f, wysokosc);
				skalowanieY.setDuration(czas);
			    skalowanieY.start();

			    float poprawkaX= szerokoscKafla*(1-szerokosc)/2;
			    float poprawkaY= wysokoscKafla*(1-wysokosc)/2;

				b.animate()
				.setDuration(czas)
				.translationX(roznicaX-poprawkaX)
				.translationY(roznicaY-poprawkaY);

				// Frees cell (1,1) again, so the letter button is only a collected letter.
				zbiorKafli[poziom][pion]=null;
				ulozoneLiterki.add(b);
			
			
			}
			
			
			SB=sharedpreferences.getString(saveGame, "");
			
			int j=1;
			
			// Reads records until the string is empty; it needs at least one record, since
			// charAt(0) on an empty string throws.
			while(j==1)
				{
				dlugoscSaved=SB.indexOf(";");
				int poziom=Integer.valueOf(String.valueOf((SB.charAt(0))));
				int pion=Integer.valueOf(String.valueOf((SB.charAt(1))));
				// For 25-52686A; the semicolon is at 9, so the color is characters 2 to 7, -52686,
				// and the letter is character 8.
				int color=Integer.valueOf(SB.substring(2, dlugoscSaved-1));
				
				String s = String.valueOf(SB.charAt(dlugoscSaved-1) );
				
				if(s.equals("_"))
				{
					s=null;
				}
			
				SB=SB.substring(dlugoscSaved+1);
				
				
				if(SB.equals(""))
				{	
					j=0;
				}
				
				kafelki(poziom,pion,color,s);
				
			}			
		}
		else
		{
			// Clears the first-start flag before the demo, so later starts load the save once one
			// exists.
			editor.putBoolean(strCzyPierwszeUruchomienie, false);
			editor.commit();
			startDemo();
		}
		
	}

	
	/**
	 * Flips the sound switch and persists it at once.
	 */
	public void zapisSound(){
		
		SharedPreferences.Editor editor=sharedpreferences.edit();
		
		if(dzwiek==0)
			dzwiek=1;
		else
			dzwiek=0;
		
		editor.putString(sound, String.valueOf(dzwiek));
		editor.commit();		
	}

	/**
	 * Stores the current points as the record; callers first check that points exceed it.
	 */
	public void zapisRekordu(String doZapisu){
		
		SharedPreferences.Editor editor=sharedpreferences.edit();

		final String rekord=String.valueOf(points);
		editor.putString(rekordStr, rekord);
		editor.commit();		
	}

	/**
	 * Keys that are missing leave record at "0" and dzwiek unchanged.
	 */
	public void czytanie(){
		
		String temp= sharedpreferences.getString(rekordStr, null);
		if(temp!=null)
		{
			record=temp;
		}
		
		temp= sharedpreferences.getString(sound, null);
		if(temp!=null)
		{
			dzwiek=Integer.valueOf(temp);
		}
		
	}
		
	/**
	 * Asks before replacing the current game with the demo.
	 */
	public void initializeDemo(){
		
		restart(getString(R.string.willEndGame));
			
	}
	
	/**
	 * Shows the game-over overlay with the score and, when beaten, saves the new record. Yes
	 * starts a new game; No only closes the overlay, leaving input locked.
	 */
	public void przegrana(){
		
		
    	komercja.sprawdzenieCzyPoprosicOOcene();
		komercja.sprawdzenieCzyMoznaWyswietlicReklame();
		komercja.zakonczenieSesji();
				View v = getLayoutInflater().inflate(R.layout.main, null);
		ll2 =new LinearLayout(this);
		RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp.setMargins(0,(int) (0.3*hei),0,0);
		ll2.setLayoutParams(lp);
		ll2.addView(v);
		board.addView(ll2);
		
		// The activity's findViewById searches board, which now contains the inflated layout.
		Button yep= (Button) findViewById(R.id.yep);
		Button nah= (Button) findViewById(R.id.nah);
		
		TextView komunikat= (TextView) findViewById(R.id.textView1);
		TextView punkty= (TextView) findViewById(R.id.textView3);
		TextView nowyRekord= (TextView) findViewById(R.id.textView4);
		

		
		
		String zawartoscTVpunkty= getResources().getString(R.string.youScoredA).concat(" ").
				concat(String.valueOf(points).concat(" ").concat(getResources().getString(R.string.youScoredB)));
		
		punkty.setText(zawartoscTVpunkty);
		komunikat.setText(R.string.gameOver);
		// record is the stored string, so it is parsed for the comparison.
		if(points>Integer.valueOf(record))
		{
			zapisRekordu(String.valueOf(points));
			nowyRekord.setText(R.string.highestScore);
		}
		
		yep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retry(true);
				board.removeView(ll2);
			}
		});
		
		nah.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				board.removeView(ll2);
			}
		});
		
		
		
		
		TextView like=(TextView)findViewById(R.id.textView5);
		
		like.setText(R.string.facebook);
		ImageView faceLogo = (ImageView)findViewById(R.id.faceLogo);
					
		// Logo width is 10% of the screen and its height is that width times the given ratio.
		Bitmap bmFace=resize(R.drawable.facebook_icn,(int)(wid*0.1), 1.0326087f);
					
		Drawable d = new BitmapDrawable(getResources(), bmFace);
		faceLogo.setImageDrawable(d);
		View.OnTouchListener otl= new View.OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				board.removeView(ll2);
				otworzStrone();
				return false;
			}
		};
		faceLogo.setOnTouchListener(otl);
		like.setOnTouchListener(otl);
		
	}
	
	/**
	 * Same overlay as przegrana with the win layout and a single close button.
	 */
	public void wygrana(){

    	komercja.sprawdzenieCzyPoprosicOOcene();
		komercja.sprawdzenieCzyMoznaWyswietlicReklame();
		komercja.zakonczenieSesji();
		
		View v = getLayoutInflater().inflate(R.layout.main3, null);
		ll2 =new LinearLayout(this);
		RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp.setMargins(0,(int) (0.3*hei),0,0);
		ll2.setLayoutParams(lp);
		ll2.addView(v);
		board.addView(ll2);
		
		Button champ= (Button) findViewById(R.id.champion);
		
		TextView komunikat= (TextView) findViewById(R.id.textView1);
		TextView punkty= (TextView) findViewById(R.id.textView3);
		TextView nowyRekord= (TextView) findViewById(R.id.textView2);
		
		TextView like=(TextView)findViewById(R.id.textView5);
		
		like.setText(R.string.facebook);
		ImageView faceLogo = (ImageView)findViewById(R.id.faceLogo);
					
		Bitmap bmFace=resize(R.drawable.facebook_icn,(int)(wid*0.1), 1.0326087f);
					
		Drawable d = new BitmapDrawable(getResources(), bmFace);
		faceLogo.setImageDrawable(d);

		String zawartoscTVpunkty= getResources().getString(R.string.youScoredA).concat(" ").
				concat(String.valueOf(points).concat(" ").concat(getResources().getString(R.string.youScoredB)));
		
		punkty.setText(zawartoscTVpunkty);
		komunikat.setText(R.string.youWon);
		if(points>Integer.valueOf(record))
		{
			zapisRekordu(String.valueOf(points));
			nowyRekord.setText(R.string.highestScore);
		}
		
		champ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				board.removeView(ll2);
			}
		});
		
		View.OnTouchListener otl= new View.OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				board.removeView(ll2);
				otworzStrone();
				return false;
			}
		};
		faceLogo.setOnTouchListener(otl);
		like.setOnTouchListener(otl);
		
	}
	
	/**
	 * Opens the menu overlay and locks the board until an entry closes it.
	 */
	public void menu(){
		
		menuBlokada=true;
		View v = getLayoutInflater().inflate(R.layout.menu2, null);
		ll =new LinearLayout(this);
		RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp.setMargins(0,(int) (0.3*hei),0,0);
		ll.setLayoutParams(lp);
		ll.addView(v);
		board.addView(ll);
		
		TextView demo= (TextView) findViewById(R.id.textView1);
		TextView sounds= (TextView) findViewById(R.id.textView2);
		TextView like= (TextView) findViewById(R.id.textView3);
		TextView wroc= (TextView) findViewById(R.id.textView4);


		wroc.setText(R.string.wroc);
		like.setText(R.string.facebook);
		ImageView faceLogo = (ImageView)findViewById(R.id.faceLogo);
					
		Bitmap bmFace=resize(R.drawable.facebook_icn,(int)(wid*0.1), 1.0326087f);
					
		Drawable d = new BitmapDrawable(getResources(), bmFace);
		faceLogo.setImageDrawable(d);
		
        // The label shows the current state; tapping it toggles sound and closes the menu.
        if(dzwiek==1)
        {
        sounds.setText(R.string.soundsON);
		}
        else
        {
        sounds.setText(R.string.soundsOFF);
        }
		
        		faceLogo.setOnTouchListener(new View.OnTouchListener() { 

        		@Override
			public boolean onTouch(View v, MotionEvent event) {
        			board.removeView(ll);
        			menuBlokada=false;
        			otworzStrone();
        			return false;
			}
        		});
        		
        		like.setOnTouchListener(new View.OnTouchListener() { 

            		@Override
    			public boolean onTouch(View v, MotionEvent event) {
        				board.removeView(ll);
            			menuBlokada=false;
            			otworzStrone();
    	    			return false;
    			}
            		});
            		
            		
        		// The demo entry works only outside a running demo and asks for confirmation
        		// first.
        		demo.setOnTouchListener(new View.OnTouchListener() { 
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					if(!ifDemo){
					board.removeView(ll);
					menuBlokada=false;
					initializeDemo();
						}
					return false;
				}
			});
		
		sounds.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					zapisSound();
					board.removeView(ll);
					menuBlokada=false;
					return false;
				}
			});
				
		wroc.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wylaczenieMenu();
				return false;
				}
			});
		
	}
		
	/**
	 * Closes the menu and unlocks board touches.
	 */
	private void wylaczenieMenu() {
		board.removeView(ll);
		menuBlokada=false;
	}

	/**
	 * Opens the page in a browser; any failure, such as no app to handle the intent, is caught and
	 * ignored.
	 */
	public void otworzStrone(){
		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fanpage.example/pages/sample-page"));
			startActivity(browserIntent);
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Shows a yes/no dialog with the given message; which action yes takes depends on that text.
	 */
	public void restart(final String komunikat){
		
			try{
				board.removeView(ll);
				}
				catch(Exception e)
				{}
			
			alert=new Dialog(this);
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.setContentView(R.layout.main2);
			
			alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			Button yep= (Button) alert.findViewById(R.id.yep);
			Button nah= (Button) alert.findViewById(R.id.nah);
			
			TextView TVkomunikat= (TextView) alert.findViewById(R.id.textView1);
			TVkomunikat.setText(komunikat);
			
			
			yep.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// areYouSure starts a new game; any other message, here willEndGame, clears
					// the board and starts the demo.
					if(komunikat.equals(getString(R.string.areYouSure)))
						{
							retry(true);
						}
				 else 
					 {
						 retry(false);
						 startDemo();
					 }
					alert.cancel();
					
				}
			});
			
			
			nah.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alert.cancel();
					
				}
			});
			
			// Cancelling clears alert, which onBackPressed checks.
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
			        alert.cancel();
			        alert=null;
			    
			    	}
			});
			
			alert.show();
		
	}
	
	/**
	 * Clears all tiles and collected letters and resets the counters. With czyNowaGra set it
	 * also ends any demo and deals a new board. Without it the board is left empty for the demo.
	 */
	public void retry(boolean czyNowaGra ){
		
		// Empty cells throw on getButton and are skipped by the catch.
		for(int poziom=1;poziom<ilePoziom+1;poziom++){
			for(int pion=1;pion<ilePion+1;pion++){
				try
				{
					final Button b = zbiorKafli[poziom][pion].getButton();
					zbiorKafli[poziom][pion]=null;
					board.removeView(b);
				}
				catch(Exception e)
				{}
			}
		}
		
		// Letter buttons are taken off the board through the kafelkiLiter index.
		for(int i=0;i<16;i++)
		{
			board.removeView(kafelkiLiter.remove(i));
			kafelkiLiter.remove(i);
			
		}
		
		if(czyNowaGra)
		{
		try
			{
				timerDemo.cancel();
			}
		catch(NullPointerException e)
			{}
		
			try{
			board.removeView(strzalka);
			}
			catch(Exception e)
			{}
			
			usunText();
			
			ifDemo=false;
			silnaBlokada=false;
			sterZnik=false;
			sterLos=false;
			czas=250;

		}
			
		// ulozoneLiterki holds one button per collected letter, so liczbaPorzadkowa bounds it.
		for(int i=0;i<liczbaPorzadkowa;i++)
		{

			board.removeView(ulozoneLiterki.get(i));
		}

		ulozoneLiterki.clear();
		
		for(int i=0;i<liczbaPorzadkowa;i++)
		{
			tablicaKolorowLiter[i]=0;
		}
		
		liczbaPorzadkowa=0;
		czyBlokada=false;
		czyNaciskany=false;
		czyPrzegrana=false;
		czyWygrana=false;
		czyOdzysk=true;
		moves=4;
		points=0;
		// Rereads preferences so a record just saved by przegrana or wygrana shows on the label.
		czytanie();
		komercja.rozpoczecieSesji();
		
		TVpoints.setText(getResources().getString(R.string.score).concat(" ").concat(String.valueOf(points)));
		TVmoves.setText(getResources().getString(R.string.moves).concat(" ").concat(String.valueOf(moves)));
		TVrecord.setText(getResources().getString(R.string.best).concat(" ").concat(String.valueOf(record)));

		// Deals a board only for a real game; for the demo the board stays empty.
		if(czyNowaGra){start();}
		
		komercja.sprawdzenieCzyWczytanoReklame();
		
	}
	
	/**
	 * Recursive flood fill: adds to listaSasiadow every tile of the color connected to (i, j)
	 * through orthogonal neighbours. Recursion depth is bounded by the 24 cells, since each tile
	 * is added once.
	 */
	public void petla(int i,int j,int color){
		
		for(int k=i-1;k<=i+1;k++){
			for(int l=j-1;l<=j+1;l++){
					if(k>=1&&k<=ilePoziom&&l>=1&&l<=ilePion){	
					Kafelek kafelek =  zbiorKafli[k][l];
					if(kafelek!=null)
					{
						// Of the 3 by 3 block only the four orthogonal cells pass, so diagonal
						// tiles never join a group.
						if(color == kafelek.getColor()&&
								((k==i&&l==j-1)||(k==i+1&&l==j)||(k==i&&l==j+1)||(k==i-1&&l==j))
					&&!listaSasiadow.contains(kafelek)){
							listaSasiadow.add(kafelek);
							petla(k, l, color);
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Shows one white text at the given padding; only the newest is kept in TVDemo, so call
	 * usunText before showing another.
	 */
	public void wyswietlText(Context ctx,int text,int left,int top,int rozmiar){
		
		TVDemo = new TextView(this);
		TVDemo.setText(text);
		TVDemo.setPadding(left, top, 0, 0);
		TVDemo.setTextSize(rozmiarFonta(rozmiar));
		TVDemo.setTextColor(Color.WHITE);
		board.addView(TVDemo);	
		
	}
	
	/**
	 * Removes the current text; with none shown TVDemo is null.
	 */
	public void usunText(){
		
		board.removeView(TVDemo);
		TVDemo=null;	
	}

	/**
	 * Decodes a drawable and scales it to width pixels with height width times ratio; the density
	 * divide and multiply cancel apart from rounding, so with wid 720 the logo is 72 by 74 px.
	 */
	public Bitmap resize(int resource, float width, float ratio)
	{
		Bitmap unscaledBitmap = BitmapFactory.decodeResource(getResources(), resource);
		float density  = getResources().getDisplayMetrics().density;
		width=width/density;
		return Bitmap.createScaledBitmap(unscaledBitmap, (int)(width*density) , (int)(ratio*width*density), true);
	}
	
	/**
	 * Fills the cell rectangle used by hit tests and animations.
	 */
	public void ustawZbiorDummy(int i,int j, Rect k){
		zbiorDummy[i][j]=k;
	}
	
	/**
	 * Fills a letter slot rectangle; keys start at 1.
	 */
	public void ustawZbiorDummyLiter(int i, Rect k){

		zbiorDummyLiter.put(i,k);
	}
	
	/**
	 * Back closes open dialogs, the menu and the overlay; each try catches the null field when
	 * that element was never shown. Only when nothing was closed does it leave the activity.
	 */
	@Override
	public void onBackPressed() {

		boolean check=false;
		try{
			alert.cancel();
			alert=null;
			check=true;
		   } catch (Exception e) {}
		
		try{
			alert2.cancel();
			alert2=null;
	    check=true;
	} catch (Exception e) {}
		
		try{
			if(ll.getParent()==board)
		    {
				wylaczenieMenu();
		check=true;
	    }
	} catch (Exception e) {}
		
		try{
		 if(ll2.getParent()==board)
	    {
			board.removeView(ll2);
	check=true;
	}
	} catch (Exception e) {}
		
		// check stays false only if nothing was closed.
		if(!check)
		super.onBackPressed();
		}

	/**
	 * Stops any running demo, removes its arrow and text, resets the demo flags and starts a new
	 * tutorial.
	 */
	public void startDemo(){
		
		
		try
		{
		timerDemo.cancel();
		}
		catch(NullPointerException e)
		{}

		try
		{
		board.removeView(strzalka);
		}
		catch(Exception e)
		{}
		
		usunText();

		ifDemo=false;
		silnaBlokada=false;
		sterZnik=false;
		sterLos=false;
		

		// The tutorial gets this activity and the screen size and runs its first move and its info
		// text.
		Tutorial tutorial = new Tutorial(this,wid, hei);
		tutorial.tutorialRuch();
		tutorial.infoRuch();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with reportActivityStop in onStop for analytics.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the komercja session when the activity goes off screen.
		komercja.zakonczenieSesji();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
    public void onResume()
    {
        super.onResume(); 
        
    }

		@Override
    public void onPause()
    {
        // Saves before super.onPause, so the game is stored on every pause.
        zapisGry();
        komercja.aktualizacjaLicznika();
        super.onPause();

    }

		@Override
    public void onDestroy()
    {
        // Frees the SoundPool's loaded samples; the pool must not be used after this.
        soundPool.release();
        super.onDestroy();
       }

}
