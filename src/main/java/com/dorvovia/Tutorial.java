/*
 * Runs an interactive tutorial on a Plansza board in stages. Each stage lays out preset tiles
 * through kafelki, shows a hint, and starts a Timer in plansza.timerDemo that checks a board flag
 * every 100 ms until the player completes the step. Each tick is passed to the main thread through
 * a Handler. The stages chain in order: tutorialRuch, tutorialVanish, tutorialVanishLiterka, then
 * tutorialSpawn (started from an info dialog's OK button), and finally an info dialog that calls
 * retry(true). The stages share state only through Plansza fields such as ifDemo, sterZnik,
 * sterLos, silnaBlokada, alert2 and timerDemo. infoRuch separately shows a dialog with a looping
 * swipe animation driven by anim.
 */
package com.dorvovia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Tutorial {
    private Plansza plansza;
    /**
     * wid and hei are used as pixel dimensions, and every position and image size below is a
     * fraction of them; for example 0.51*wid with wid 1080 gives 550.
     */
    int wid;
    int hei;

    Tutorial(Plansza plansza, int wid, int hei){
        this.plansza = plansza;
        this.wid = wid;
        this.hei = hei;
    }

    /**
     * First stage, and the only one that sets ifDemo to true. Every stage's poll requires ifDemo,
     * so until this runs the later checks never pass.
     */
    public void tutorialRuch(){
        plansza.ifDemo=true;
        plansza.sterZnik=false;
        plansza.kafelki(1,6,Color.rgb(255,50,50),null);
        plansza.wyswietlText(plansza,R.string.movehere,(int) (0.51*wid), (int) (0.7*hei),30);
        plansza.strzalka = new ImageView(plansza);
        // The arrow is scaled to 0.115 of the screen width, with 1.3333334f passed to resize as
        // its second shape argument.
        plansza.strzalka.setImageBitmap(plansza.resize(R.drawable.strzalka,0.115f*wid,1.3333334f));
        // Padding sets where the arrow sits inside board. 0.56*wid and 0.75*hei put it just past
        // the hint text, which starts at 0.51*wid, 0.7*hei.
        plansza.strzalka.setPadding((int)(0.56*wid), (int)(0.75*hei),0,0 );
        plansza.board.addView(plansza.strzalka);
        // The timer is kept on plansza so the task itself can cancel it once the step is done.
        plansza.timerDemo = new Timer();
        // The Handler is bound to the calling thread's looper, so the board checks and view
        // changes run there and not on the Timer's background thread.
        final Handler handler = new Handler();

        // polls every 100 ms until the tile has been moved to the target cell
        TimerTask tt = new TimerTask(){


            @Override
            public void run(){
                handler.post(new Runnable() {
                    @Override
                    public void run(){
                        System.out.println("ZAL");
                        // The step counts as done once zbiorKafli[3][6] holds a tile, while demo
                        // mode is still on.
                        if (plansza.zbiorKafli[3][6]!=null && plansza.ifDemo){
                            // silnaBlokada stays true during the 500 ms delay before the next
                            // stage; tutorialVanish sets it back to false.
                            plansza.silnaBlokada=true;
                            Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    plansza.usunText();
                                    plansza.board.removeView(plansza.strzalka);
                                    tutorialVanish();


                                }
                            }, 500);
                            System.out.println("DUPA");
                            // Cancelling stops further polling, so the delayed transition is
                            // queued once per detected completion.
                            plansza.timerDemo.cancel();

                        }

                    }
                });
            }
        };

        plansza.timerDemo.schedule(tt,0 , 100);
    }

    /**
     * Second stage: shows info2 first (false, false means OK only closes the dialog), then
     * rebuilds the board with a fixed tile layout.
     */
    public void tutorialVanish(){
        info(R.string.info2,false, false);
        // retry(false) runs before the tiles are placed, so the layout is applied after the reset.
        plansza.retry(false);
        plansza.silnaBlokada=false;
        // sterZnik is cleared here, so the poll below only passes after Plansza code sets it true
        // during play.
        plansza.sterZnik=false;
        plansza.kafelki(1,6, Color.rgb(118,255,111), null);
        plansza.kafelki(1,5, Color.rgb(118,255,111), null);
        plansza.kafelki(1,4,Color.rgb(255,50,50), null);
        plansza.kafelki(1,3, Color.rgb(255,50,50), null);
        plansza.kafelki(2,3, Color.rgb(255,50,50), null);
        plansza.kafelki(4,5,Color.rgb(255,50,50), null);
        plansza.kafelki(2,6,Color.rgb(118,111,255), null);
        plansza.kafelki(2,5,Color.rgb(253,255,151), null);
        plansza.kafelki(2,4,Color.rgb(118,111,255), null);
        plansza.kafelki(4,6,Color.rgb(118,111,255), null);
        plansza.wyswietlText(plansza,R.string.match4together,(int) (0.1*wid), (int) (0.3*hei),35);
        plansza.timerDemo = new Timer();
        final Handler handler = new Handler();

        TimerTask tt = new TimerTask(){


            @Override
            public void run(){
                handler.post(new Runnable() {
                    @Override
                    public void run(){
                        if (plansza.sterZnik && plansza.ifDemo){
                            plansza.silnaBlokada=true;
                            // Text is removed at once, but the next stage starts only after 500
                            // ms.
                            plansza.usunText();
                            Handler handler2 = new Handler();

                            handler2.postDelayed(new Runnable() {
                                public void run() {
                                    tutorialVanishLiterka();


                                }
                            }, 500);
                            plansza.timerDemo.cancel();

                        }

                    }
                });
            }
        };

        plansza.timerDemo.schedule(tt,0 , 100);


    }

    /**
     * Third stage: the same layout as tutorialVanish except the tile at (1,4) carries the letter
     * "A" and the one at (2,4) is cyan, with a different hint.
     */
    public void tutorialVanishLiterka(){

        info(R.string.info3,false, false);
        plansza.retry(false);
        plansza.silnaBlokada=false;
        plansza.sterZnik=false;
        plansza.kafelki(1,6, Color.rgb(118,255,111), null);
        plansza.kafelki(1,5, Color.rgb(118,255,111), null);
        plansza.kafelki(1,4,Color.rgb(255,50,50), "A");
        plansza.kafelki(1,3, Color.rgb(255,50,50), null);
        plansza.kafelki(2,3, Color.rgb(255,50,50), null);
        plansza.kafelki(4,5,Color.rgb(255,50,50), null);
        plansza.kafelki(2,6,Color.rgb(118,111,255), null);
        plansza.kafelki(2,5,Color.rgb(253,255,151), null);
        plansza.kafelki(2,4,Color.rgb(23,255,255), null);
        plansza.kafelki(4,6,Color.rgb(118,111,255), null);
        plansza.wyswietlText(plansza,R.string.match4togetherLetter,(int) (0.1*wid), (int) (0.3*hei),35);
        plansza.timerDemo = new Timer();
        final Handler handler = new Handler();

        TimerTask tt = new TimerTask(){


            @Override
            public void run(){
                handler.post(new Runnable() {
                    @Override
                    public void run(){
                        if (plansza.sterZnik && plansza.ifDemo){
                            plansza.silnaBlokada=true;
                            plansza.usunText();
                            Handler handler2 = new Handler();

                            handler2.postDelayed(new Runnable() {
                                public void run() {
                                    // czyNextKom is true, so this dialog's OK button starts
                                    // tutorialSpawn. The 2500 ms delay gives time before the
                                    // dialog appears.
                                    info(R.string.info4,true, false);



                                }
                            }, 2500);
                            plansza.timerDemo.cancel();

                        }

                    }
                });
            }
        };

        plansza.timerDemo.schedule(tt,0 , 100);
    }


    /**
     * Last stage: it places a single tile and ends when sterLos becomes true.
     */
    public void tutorialSpawn(){

        info(R.string.info5,false, false);
        plansza.retry(false);
        plansza.silnaBlokada=false;
        // Unlike the earlier stages, sterZnik starts true here.
        plansza.sterZnik=true;
        // czas is cut to a third of its current value each time this runs; for example 3000
        // becomes 1000.
        plansza.czas = plansza.czas/3;

        plansza.kafelki(1,6,Color.rgb(118,111,255), null);
        plansza.wyswietlText(plansza,R.string.keepMovingTill,(int) (0.1*wid), (int) (0.4*hei),35);



        plansza.timerDemo = new Timer();
        final Handler handler = new Handler();

        TimerTask tt = new TimerTask(){


            @Override
            public void run(){
                handler.post(new Runnable() {
                    @Override
                    public void run(){
                        if (plansza.sterLos && plansza.ifDemo){
                            plansza.usunText();
                            Handler handler2 = new Handler();

                            handler2.postDelayed(new Runnable() {
                                public void run() {
                                    // czyKoniec is true, so the button reads finishTutorial and
                                    // its click calls retry(true).
                                    info(R.string.info6, false, true);
                                    // Clearing ifDemo makes the checks in all stage polls fail
                                    // from now on.
                                    plansza.ifDemo=false;



                                }
                            }, 1000);
                            plansza.timerDemo.cancel();

                        }

                    }
                });
            }
        };

        plansza.timerDemo.schedule(tt,0 , 100);




    }

    /**
     * Builds a dialog that shows a board image, a tile and a finger, animated repeatedly until OK
     * is pressed.
     */
    public void infoRuch(){
        plansza.alert2 = new Dialog(plansza);
        plansza.alert2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        plansza.alert2.setCanceledOnTouchOutside(false);
        plansza.alert2.setCancelable(false);

        LayoutInflater layoutInflater = plansza.getLayoutInflater();
        final View v = layoutInflater.inflate(R.layout.tutorialruch,null);
        final ImageView board = (ImageView) v.findViewById(R.id.board);
        // The board image is 0.95*wid wide, the same width the dialog window gets below.
        Bitmap bmBoard = plansza.resize(R.drawable.board2,  (int)(0.95*wid), 0.6049896f);
        Drawable d;
        d=new BitmapDrawable(plansza.getResources(), bmBoard);
        board.setImageDrawable(d);
        final ImageView tile = (ImageView) v.findViewById(R.id.tile);
        Bitmap bmTile = plansza.resize(R.drawable.tile,  (int)(0.2231808751821518*wid), 0.8584071f);
        Drawable d2;
        d2=new BitmapDrawable(plansza.getResources(), bmTile);
        tile.setImageDrawable(d2);
        final ImageView palec = (ImageView) v.findViewById(R.id.palec);
        Bitmap bmPalec = plansza.resize(R.drawable.palec,  (int)(0.12442826777696608*wid), 2.2857144f);
        Drawable d3;
        d3=new BitmapDrawable(plansza.getResources(), bmPalec);
        palec.setImageDrawable(d3);
        // 291/481 equals the 0.6049896f ratio passed to resize for the board, so these offsets are
        // fractions of the board's height. With wid 1000, the tile's top offset is
        // 950*0.37*291/481, about 212 px.
        tile.setPadding((int)(0.0125f*wid), (int) ((int)(0.95*wid)*0.37*291/481), 0,0 );
        palec.setPadding((int)(0.025f*wid), (int) ((int)(0.95*wid)*0.57*291/481), 0, 0);
        plansza.alert2.setContentView(v);
        plansza.alert2.getWindow().setLayout((int)(0.95*wid), ViewGroup.LayoutParams.WRAP_CONTENT);
        plansza.alert2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView TV = (TextView) v.findViewById(R.id.info);
        TV.setText(R.string.info);

        final android.os.Handler handler = new Handler();

        // repeats the swipe animation until the dialog is closed
        final Timer timerDemo2 = new Timer();
        TimerTask tt = new TimerTask(){


            @Override
            public void run(){
                handler.post(new Runnable() {
                    @Override
                    public void run(){
                        anim(palec,tile, board.getWidth());

                    }
                });
            }
        };

        // One pass of anim takes 1000 ms, so the 1700 ms period leaves a pause between swipes.
        timerDemo2.schedule(tt,0 , 1700);



        Button yep = (Button) v.findViewById(R.id.infoOk);
        yep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first; otherwise it would keep starting animations on
                // views of the closed dialog.
                timerDemo2.cancel();

                plansza.alert2.cancel();


            }
        });
        plansza.alert2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                plansza.alert2.cancel();
                // alert2 is cleared so plansza no longer holds the closed dialog.
                plansza.alert2=null;


            }
        });
        plansza.alert2.show();

    }

    /**
     * Shows message komunikat in a dialog that cannot be dismissed by touching outside or by back.
     * czyNextKom makes OK start tutorialSpawn, and czyKoniec relabels the button and makes OK call
     * retry(true).
     */
    public void info(int komunikat, final boolean czyNextKom, final boolean czyKoniec) {
        plansza.alert2 = new Dialog(plansza);
        plansza.alert2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        plansza.alert2.setCanceledOnTouchOutside(false);
        plansza.alert2.setCancelable(false);

        LayoutInflater layoutInflater = plansza.getLayoutInflater();
        final View v = layoutInflater.inflate(R.layout.tutorial, null);
        plansza.alert2.setContentView(v);
        plansza.alert2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        Button yep = (Button) v.findViewById(R.id.infoOk);
        if (czyKoniec)
            yep.setText(R.string.finishTutorial);

        TextView TV = (TextView) v.findViewById(R.id.info);
        TV.setText(komunikat);

        yep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before any follow-up, because tutorialSpawn and retry
                // may replace plansza.alert2.
                plansza.alert2.cancel();
                if (czyNextKom)
                    tutorialSpawn();
                if (czyKoniec)
                    plansza.retry(true);

            }
        });

        plansza.alert2.show();
    }

    /**
     * The finger slides 0.24731183 of width over 700 ms. The tile starts 200 ms later and moves
     * the same distance over 500 ms, so both finish at 700 ms. With width 950 that is about 235
     * px.
     */
    public void anim(final ImageView palec, final ImageView tile, final float width){

        palec.animate().setDuration(700).translationX(0.24731183f * width);

        android.os.Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                tile.animate().setDuration(500).translationX(0.24731183f*width);
            }
        },200);

        android.os.Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {

            public void run() {
                // At 1000 ms both views jump back with zero duration, ready for the next timer
                // tick.
                palec.animate().setDuration(0).translationX(0);
                tile.animate().setDuration(0).translationX(0);



            }
        },1000);






    }



}
