/*
 * Plays Plansza under Robolectric like a player would. Most tests first store a board with zapisz,
 * then launch with uruchom, swipe between the cell rectangles in zbiorDummy, and read the result
 * back through stan, kolor and ileKafli, together with labels, dialogs and preferences. The main
 * looper stays paused, so animations and posted messages run only when czekaj idles it. Because of
 * that, the order of swipes and waits in each test decides what has settled by each assertion.
 */
package com.dorvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanszaTest {

	// Colours that losowanieKoloru never draws, so that tiles dropped at random never join them.
	static final int A = Color.rgb(10, 10, 10), B = Color.rgb(20, 20, 20), C = Color.rgb(30, 30, 30), D = Color.rgb(40, 40, 40);

	/**
	 * Kept from uruchom so that zamknij can close the same activity; each uruchom replaces it, so
	 * a test closes one launch before starting the next.
	 */
	ActivityController<Plansza> kontroler;

	// ---------------------------------------------------------------- helpers

	static SharedPreferences prefs() {
		// Robolectric clears this store between tests, so a test that skips zapisz starts as a
		// first launch; the restore tests show Plansza reads this file under these keys.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	static String kafel(int i, int j, int kolor, String litera) {
		// Column and row must be single digits, since they are written side by side with no
		// separator; kafel(2, 6, C) begins "26", then C as a signed decimal and the letter, then
		// ';'.
		return "" + i + j + kolor + litera + ";";
	}

	static String kafel(int i, int j, int kolor) {
		// The "_" letter gives a plain tile, which stan later reports with the letter null.
		return kafel(i, j, kolor, "_");
	}

	/** Saves a game in zapisGry's format, so that the next launch restores it. */
	static void zapisz(String plansza, int punkty, int ruchy, int litery, String koloryLiter) {
		// Setting strCzyPierwszeUruchomienie to false keeps the launch out of the tutorial; points
		// and moves are stored as strings, the letter count as an int, and the letter colours as
		// ';'-ended ints.
		prefs().edit().putBoolean("strCzyPierwszeUruchomienie", false).putString("saveGame", plansza)
				.putString("savePoints", "" + punkty).putString("saveMoves", "" + ruchy)
				.putInt("savedLetter", litery).putString("savedColors", koloryLiter).commit();
	}

	/** Column 1 full and one move left: the next move without a clear ends the game. */
	static void zapiszPrzegrywajaca(int punkty) {
		// The lone C at (2,6) is the tile the tests swipe to (3,6), which spends the last move.
		StringBuilder sb = new StringBuilder(kafel(2, 6, C));
		for (int j = 1; j <= 6; j++) {
			// Row 1 gets B, row 2 gets A, and so on, so no two neighbours match and nothing
			// clears.
			sb.append(kafel(1, j, j % 2 == 0 ? A : B));
		}
		zapisz(sb.toString(), punkty, 1, 0, "");
	}

	Plansza uruchom() {
		// setup() creates, starts and resumes the activity; the 500 ms idle then lets start-up
		// messages and animations finish.
		kontroler = Robolectric.buildActivity(Plansza.class).setup();
		czekaj(500);
		return kontroler.get();
	}

	void zamknij() {
		// Going through pause and stop is what saves the game that the restore and session-count
		// tests read on the next launch.
		kontroler.pause().stop().destroy();
	}

	static void czekaj(long ms) {
		// Moves the paused main looper ms of virtual time ahead and runs every message and
		// animation frame that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The tutorial polls on java.util.Timer threads, which run in real time. */
	static void czekajNa(BooleanSupplier warunek) throws InterruptedException {
		// At most 200 rounds, each 20 ms of real sleep plus 100 ms of looper time: about 4 s of
		// real time in total before the final assertion fails.
		for (int i = 0; i < 200 && !warunek.getAsBoolean(); i++) {
			Thread.sleep(20);
			czekaj(100);
		}
		assertTrue(warunek.getAsBoolean());
	}

	static void dotknij(Plansza p, int akcja, Rect r) {
		// The touch lands at the exact centre of the rectangle and goes through the activity's own
		// dispatch, as a finger would.
		MotionEvent e = MotionEvent.obtain(0, 0, akcja, r.exactCenterX(), r.exactCenterY(), 0);
		p.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A click, then the messages that it posts, such as a dialog's cancel. */
	static void kliknij(View v) {
		v.performClick();
		czekaj(100);
	}

	static void dotknij(View v) {
		// Only an ACTION_DOWN at (0,0) is sent, with no UP; the labels and menu entries touched
		// this way act on that alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Swipes from cell (i1,j1) to cell (i2,j2) and waits for the board to settle. */
	static void przesun(Plansza p, int i1, int j1, int i2, int j2) {
		// Every call gives adjacent cells, so moving from one centre to the other sets the
		// direction of the swipe.
		dotknij(p, MotionEvent.ACTION_DOWN, p.zbiorDummy[i1][j1]);
		dotknij(p, MotionEvent.ACTION_MOVE, p.zbiorDummy[i2][j2]);
		dotknij(p, MotionEvent.ACTION_UP, p.zbiorDummy[i2][j2]);
		// Three seconds is enough for the slide, the fall, the clears and the refill to finish.
		czekaj(3000);
	}

	static Integer kolor(Plansza p, int i, int j) {
		// Boxed, so an empty cell comes back as null for assertNull.
		return p.zbiorKafli[i][j] == null ? null : p.zbiorKafli[i][j].getColor();
	}

	/** The tiles as "column row colour letter" entries, for comparing two boards. */
	static String stan(Plansza p) {
		StringBuilder sb = new StringBuilder();
		// Walks column by column from row 1 down, so two boards with the same tiles give the same
		// string.
		for (int i = 1; i <= p.ilePoziom; i++) {
			for (int j = 1; j <= p.ilePion; j++) {
				Kafelek k = p.zbiorKafli[i][j];
				if (k != null) {
					sb.append(i).append(j).append(' ').append(k.getColor()).append(' ').append(k.getLitera()).append(';');
				}
			}
		}
		return sb.toString();
	}

	static int ileKafli(Plansza p) {
		// The -1 limit keeps the trailing empty piece, so the count is the number of ';': "a;b;"
		// splits into three pieces and gives 2, and an empty board gives 0.
		return stan(p).split(";", -1).length - 1;
	}

	static View znajdz(Plansza p, String tekst) {
		// Looks only at the board's direct children and needs an exact text match; it returns null
		// when no child matches.
		for (int i = 0; i < p.board.getChildCount(); i++) {
			View v = p.board.getChildAt(i);
			if (v instanceof TextView && tekst.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		return null;
	}

	static String tekst(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Asserts that the scaled, moved button covers the letter slot. */
	static void wSlocie(Button b, Rect slot) {
		// Scaling pivots on the view's centre by default. For a 100 px button at left 10,
		// translated by 20 and scaled to 0.5, the visible left is 10 + 20 + 25 = 55.
		float x = b.getLeft() + b.getTranslationX() + b.getWidth() * (1 - b.getScaleX()) / 2;
		float y = b.getTop() + b.getTranslationY() + b.getHeight() * (1 - b.getScaleY()) / 2;
		// The 1.5 px margin allows for int rounding of the slots; the height is not checked.
		assertEquals(slot.left, x, 1.5);
		assertEquals(slot.top, y, 1.5);
		assertEquals(slot.width(), b.getWidth() * b.getScaleX(), 1.5);
	}

	// ---------------------------------------------------------------- tests

	@Test
	public void startFirstLaunchRunsTheTutorialOverTheBoard() {
		Plansza p = uruchom();
		assertTrue((p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Score 0", p.TVpoints.getText().toString());
		assertEquals("Best 0", p.TVrecord.getText().toString());
		assertEquals("Moves 4", p.TVmoves.getText().toString());
		assertNotNull(znajdz(p, p.getString(R.string.restart)));
		assertNotNull(znajdz(p, p.getString(R.string.menu)));
		assertEquals(26, p.zbiorDummyLiter.size());
		// With no saved game, the first dialog of the tutorial is open and ifDemo is set.
		assertTrue(p.alert2.isShowing());
		assertTrue(p.ifDemo);
		// The tutorial's only tile is laid out exactly over the empty cell that SampleView
		// computed for (1,6).
		Button b = p.zbiorKafli[1][6].getButton();
		assertEquals(p.zbiorDummy[1][6], new Rect(b.getLeft(), b.getTop(), b.getRight(), b.getBottom()));

		// Leaving during the tutorial saves no game: the next launch starts and runs it again.
		zamknij();
		p = uruchom();
		assertTrue(p.ifDemo);
		assertTrue(p.alert2.isShowing());
	}

	@Test
	public void swipeSlidesAndFallsIntoAnEmptyCellAndSwapsWithATile() {
		zapisz(kafel(1, 6, A) + kafel(1, 5, B), 0, 4, 0, "");
		Plansza p = uruchom();

		// B slides right into the empty (2,5) and falls to (2,6); its button ends on that cell's
		// top, and the move costs one.
		przesun(p, 1, 5, 2, 5);
		assertNull(kolor(p, 1, 5));
		assertEquals((Integer) B, kolor(p, 2, 6));
		assertEquals(p.zbiorDummy[2][6].top, p.zbiorKafli[2][6].getButton().getTop());
		assertEquals("Moves 3", p.TVmoves.getText().toString());

		przesun(p, 1, 6, 1, 5); // up into an empty cell: nothing moves
		assertEquals((Integer) A, kolor(p, 1, 6));
		assertNull(kolor(p, 1, 5));

		// Swiping onto a tile swaps the two tiles and costs a move; the moves go from 3 to 2 only
		// here, so the earlier swipe up cost nothing.
		przesun(p, 1, 6, 2, 6);
		assertEquals((Integer) B, kolor(p, 1, 6));
		assertEquals((Integer) A, kolor(p, 2, 6));
		assertEquals("Moves 2", p.TVmoves.getText().toString());
	}

	@Test
	public void groupsOfFourVanishScoreAndChain() {
		// Swapping B at (2,5) with C at (3,5) joins the B tiles at (3,5), (4,4), (4,5) and (4,6)
		// into a group of four.
		zapisz(kafel(1, 6, A) + kafel(2, 6, A) + kafel(3, 6, A) + kafel(4, 6, B) + kafel(4, 5, B) + kafel(4, 4, B)
				+ kafel(4, 3, A) + kafel(3, 5, C) + kafel(2, 5, B), 0, 4, 0, "");
		Plansza p = uruchom();

		dotknij(p, MotionEvent.ACTION_DOWN, p.zbiorDummy[2][5]);
		dotknij(p, MotionEvent.ACTION_MOVE, p.zbiorDummy[3][5]);
		// Runs one task at a time, without an UP event, to catch the first score and its "+ 16"
		// label.
		while (p.points == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(16, p.points);
		assertNotNull(znajdz(p, "+ 16"));

		// The B group vanished, the A tile above it fell into the bottom row, and that row vanished too.
		czekaj(3000);
		// The A from (4,3) drops to (4,6) and completes row 6, adding 16 more; C falls to (2,6)
		// and is the only tile left.
		assertEquals(32, p.points);
		assertEquals("Score 32", p.TVpoints.getText().toString());
		assertEquals("26 " + C + " null;", stan(p));
		// A swap that clears leaves the moves at 4, and czyBlokada is off again once the chain is
		// over.
		assertEquals(4, p.moves);
		assertFalse(p.czyBlokada);
	}

	@Test
	public void movesRunOutIntoANewRowAndAFullTopRowEndsTheGame() {
		zapisz(kafel(1, 6, A) + kafel(1, 5, B) + kafel(1, 4, A) + kafel(1, 3, B) + kafel(1, 2, A) + kafel(2, 6, C), 7, 1, 0, "");
		Plansza p = uruchom();

		// Spending the last move adds a row: the moves go back to 4, the tiles grow from 6 to 10,
		// column 1 is pushed up into row 1, and (2,6) fills again.
		przesun(p, 2, 6, 3, 6);
		assertEquals(4, p.moves);
		assertEquals(10, ileKafli(p));
		assertNotNull(kolor(p, 1, 1));
		assertNotNull(kolor(p, 2, 6));

		// Four swaps inside the full column 1 run the moves out again, and the game is lost with
		// the score still 7.
		for (int ruch = 0; ruch < 4; ruch++) {
			przesun(p, 1, 6, 1, 5);
		}
		assertTrue(p.czyPrzegrana);
		assertEquals(p.getString(R.string.gameOver), tekst(p.ll2, R.id.textView1));
		assertEquals("You scored 7 points", tekst(p.ll2, R.id.textView3));
		for (int i = 1; i <= p.ilePoziom; i++) { // the panel lies above every tile
			for (int j = 1; j <= p.ilePion; j++) {
				assertFalse(p.zbiorKafli[i][j] != null && p.zbiorKafli[i][j].getButton().getZ() > p.ll2.getZ());
			}
		}

		// Yes removes the panel and deals a new game: 12 tiles, score 0 and 4 moves.
		kliknij(p.findViewById(R.id.yep));
		assertNull(p.ll2.getParent());
		assertEquals(12, ileKafli(p));
		assertEquals(0, p.points);
		assertEquals(4, p.moves);
		assertFalse(p.czyPrzegrana);
	}

	@Test
	public void clearedLetterFliesToItsSlotTheNextDropsAndZWins() {
		// Colour text holds only digits and '-', so replace changes only the letter placeholder X.
		String plansza = kafel(1, 6, A, "X") + kafel(2, 6, A) + kafel(3, 6, A) + kafel(4, 6, B) + kafel(4, 5, A);
		zapisz(plansza.replace("X", "A"), 0, 4, 0, "");
		Plansza p = uruchom();
		Button litera = p.zbiorKafli[1][6].getButton();

		// A moves down into (4,6) and fills row 6 with A; clearing the tile that carries a letter
		// adds 20 to the row's 16.
		przesun(p, 4, 5, 4, 6);
		assertEquals(16 + 20, p.points);
		// The cleared letter's colour goes into slot 0 of tablicaKolorowLiter, and its button
		// stays on the board, moved into letter slot 1; the next letter, B, then appears on a
		// tile.
		assertEquals(1, p.liczbaPorzadkowa);
		assertEquals(A, p.tablicaKolorowLiter[0]);
		assertEquals(p.board, litera.getParent());
		wSlocie(litera, p.zbiorDummyLiter.get(1));
		assertTrue(stan(p).contains(" B;"));
		assertFalse(p.czyBlokada);
		zamknij();

		StringBuilder kolory = new StringBuilder();
		for (int i = 0; i < 25; i++) {
			kolory.append(A).append(';');
		}
		// Twenty-five letters are already placed, so clearing Z fills the 26th slot and wins.
		zapisz(plansza.replace("X", "Z"), 0, 4, 25, kolory.toString());
		p = uruchom();
		przesun(p, 4, 5, 4, 6);
		assertTrue(p.czyWygrana);
		assertEquals(26, p.ulozoneLiterki.size());
		assertEquals(p.getString(R.string.youWon), tekst(p.ll2, R.id.textView1));
		kliknij(p.findViewById(R.id.champion));
		assertNull(p.ll2.getParent());
	}

	/** Plays the tutorial's first stages, through the letter, up to its info4 dialog. */
	static void doInfo4(final Plansza p) throws InterruptedException {
		// Closing a tutorial dialog sets alert2 to null until the next stage opens one.
		kliknij(p.alert2.findViewById(R.id.infoOk));
		assertNull(p.alert2);

		przesun(p, 1, 6, 2, 6);
		przesun(p, 2, 6, 3, 6);
		// Each of these stages opens its dialog later, so the test waits for it, checks its text,
		// then plays the same three swipes.
		for (int etap : new int[] {R.string.info2, R.string.info3}) {
			czekajNa(() -> p.alert2 != null && p.alert2.isShowing());
			assertEquals(p.getString(etap), tekst(p.alert2.getWindow().getDecorView(), R.id.info));
			kliknij(p.alert2.findViewById(R.id.infoOk));
			przesun(p, 2, 6, 3, 6);
			przesun(p, 4, 5, 3, 5);
			przesun(p, 2, 5, 3, 5);
		}
		assertEquals(1, p.liczbaPorzadkowa);

		czekajNa(() -> p.alert2.isShowing() && p.getString(R.string.info4).equals(tekst(p.alert2.getWindow().getDecorView(), R.id.info)));
	}

	@Test
	public void tutorialRunsThroughItsStagesToANewGame() throws InterruptedException {
		final Plansza p = uruchom();
		doInfo4(p);
		kliknij(p.alert2.findViewById(R.id.infoOk));
		assertEquals(p.getString(R.string.info5), tekst(p.alert2.getWindow().getDecorView(), R.id.info));
		kliknij(p.alert2.findViewById(R.id.infoOk));
		// After info5 the board holds a single tile again.
		assertEquals(1, ileKafli(p));
		for (int ruch = 0; ruch < 2; ruch++) {
			przesun(p, 1, 6, 2, 6);
			przesun(p, 2, 6, 1, 6);
		}
		assertTrue(p.sterLos);

		czekajNa(() -> !p.ifDemo && p.alert2.isShowing());
		assertEquals(p.getString(R.string.info6), tekst(p.alert2.getWindow().getDecorView(), R.id.info));
		Button koniec = (Button) p.alert2.findViewById(R.id.infoOk);
		assertEquals(p.getString(R.string.finishTutorial), koniec.getText().toString());
		kliknij(koniec);
		// Finishing the tutorial deals the normal 12-tile game with no placed letters and 4 moves.
		assertEquals(12, ileKafli(p));
		assertEquals(0, p.liczbaPorzadkowa);
		assertEquals(4, p.moves);
	}

	@Test
	public void aTutorialLeftAtInfo4LeavesTheNextGameAtFullSpeed() throws InterruptedException {
		Plansza p = uruchom();
		doInfo4(p);
		// Back is pressed while info4 is showing, and then the game is restarted.
		p.onBackPressed();
		dotknij(znajdz(p, p.getString(R.string.restart)));
		kliknij(p.alert.findViewById(R.id.yep));
		assertFalse(p.ifDemo);
		assertEquals(250, p.czas);
	}

	@Test
	public void restartAsksAndYesDealsANewBoard() {
		zapisz(kafel(1, 6, A) + kafel(2, 6, B), 30, 2, 0, "");
		Plansza p = uruchom();

		dotknij(znajdz(p, p.getString(R.string.restart)));
		assertTrue(p.alert.isShowing());
		assertEquals(p.getString(R.string.areYouSure), tekst(p.alert.getWindow().getDecorView(), R.id.textView1));
		// No closes the dialog, sets alert to null and leaves both tiles where they were.
		kliknij(p.alert.findViewById(R.id.nah));
		assertNull(p.alert);
		assertEquals(2, ileKafli(p));

		dotknij(znajdz(p, p.getString(R.string.restart)));
		kliknij(p.alert.findViewById(R.id.yep));
		assertFalse(p.ifDemo);
		// stan writes the letter after a space, so " A;" can match only a letter, never a colour;
		// a new deal has exactly one tile with the letter A.
		assertEquals(12, ileKafli(p));
		assertEquals(1, stan(p).split(" A;", -1).length - 1);
		for (int j = 1; j <= 3; j++) {
			assertNull(kolor(p, 1, j));
		}
		assertEquals("Score 0", p.TVpoints.getText().toString());
		assertEquals("Moves 4", p.TVmoves.getText().toString());
	}

	@Test
	public void menuSwitchesSoundOpensTheLikePageAndRunsTheTutorial() {
		zapisz(kafel(1, 6, A) + kafel(2, 6, B), 0, 4, 0, "");
		Plansza p = uruchom();
		View menu = znajdz(p, p.getString(R.string.menu));

		// Opening the menu sets menuBlokada; while sound is off the toggle reads soundsOFF.
		kliknij(menu);
		assertTrue(p.menuBlokada);
		assertEquals(p.getString(R.string.soundsOFF), tekst(p.ll, R.id.textView2));
		// Touching the toggle stores "1" under "sound" and closes the menu.
		dotknij(p.findViewById(R.id.textView2));
		assertEquals("1", prefs().getString("sound", null));
		assertNull(p.ll.getParent());

		kliknij(menu);
		assertEquals(p.getString(R.string.soundsON), tekst(p.ll, R.id.textView2));
		// This entry starts an https ACTION_VIEW intent and releases the menu lock.
		dotknij(p.findViewById(R.id.textView3));
		Intent strona = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, strona.getAction());
		assertEquals("https", strona.getData().getScheme());
		assertFalse(p.menuBlokada);

		kliknij(menu);
		dotknij(p.findViewById(R.id.textView4));
		assertNull(p.ll.getParent());
		assertFalse(p.menuBlokada);

		// The tutorial entry first asks willEndGame; yes restarts the tutorial with one tile and
		// its first dialog.
		kliknij(menu);
		dotknij(p.findViewById(R.id.textView1));
		assertEquals(p.getString(R.string.willEndGame), tekst(p.alert.getWindow().getDecorView(), R.id.textView1));
		kliknij(p.alert.findViewById(R.id.yep));
		assertTrue(p.ifDemo);
		assertEquals(1, ileKafli(p));
		assertTrue(p.alert2.isShowing());

		zamknij();
		assertEquals(1, uruchom().dzwiek);
	}

	@Test
	public void leavingSavesTheGameAndTheNextLaunchRestoresIt() {
		// Score 50, three moves, two letters placed with colours A and D, and a C tile with the
		// letter C at (2,5).
		zapisz(kafel(1, 6, A) + kafel(2, 6, B) + kafel(2, 5, C, "C"), 50, 3, 2, A + ";" + D + ";");
		Plansza p = uruchom();
		// That tile slides to (3,5) and falls to (3,6), still carrying its letter.
		przesun(p, 2, 5, 3, 5);
		String plansza = stan(p);
		assertTrue(plansza.contains("36 " + C + " C;"));
		zamknij();

		// The new launch restores the same board string, the score, the move count, both letters
		// with their colours, and each letter button over its slot.
		p = uruchom();
		assertEquals(plansza, stan(p));
		assertEquals("Score 50", p.TVpoints.getText().toString());
		assertEquals("Moves 2", p.TVmoves.getText().toString());
		assertEquals(2, p.liczbaPorzadkowa);
		assertEquals(2, p.ulozoneLiterki.size());
		assertEquals(D, p.tablicaKolorowLiter[1]);
		for (int i = 0; i < 2; i++) {
			assertEquals("AB".substring(i, i + 1), p.ulozoneLiterki.get(i).getText().toString());
			wSlocie(p.ulozoneLiterki.get(i), p.zbiorDummyLiter.get(i + 1));
		}
	}

	@Test
	public void aBeatenBestIsSavedAndShownAndALowerScoreIsNot() {
		// A loss with 30 beats the empty record, so the panel names it and "rekord" becomes "30".
		zapiszPrzegrywajaca(30);
		Plansza p = uruchom();
		przesun(p, 2, 6, 3, 6);
		assertEquals(p.getString(R.string.highestScore), tekst(p.ll2, R.id.textView4));
		assertEquals("30", prefs().getString("rekord", null));
		kliknij(p.findViewById(R.id.yep));
		assertEquals("Best 30", p.TVrecord.getText().toString());
		zamknij();

		// A loss with 10 leaves that line of the panel empty and the stored 30 unchanged.
		zapiszPrzegrywajaca(10);
		p = uruchom();
		assertEquals("Best 30", p.TVrecord.getText().toString());
		przesun(p, 2, 6, 3, 6);
		assertEquals("", tekst(p.ll2, R.id.textView4));
		assertEquals("30", prefs().getString("rekord", null));
	}

	@Test
	public void movesAndClearsPlayTheirSoundsOnlyWhenSoundIsOn() throws Exception {
		zapisz(kafel(1, 6, A) + kafel(2, 6, A) + kafel(3, 6, A) + kafel(4, 6, B) + kafel(4, 5, A) + kafel(1, 5, C), 0, 4, 0, "");
		Plansza p = uruchom();
		// soundPool is private, so reflection reads it to reach its shadow.
		Field pole = Plansza.class.getDeclaredField("soundPool");
		pole.setAccessible(true);
		SoundPool dzwieki = (SoundPool) pole.get(p);
		// Marks the move sound as loaded, so that a play of it is recorded.
		shadowOf(dzwieki).notifyResourceLoaded(R.raw.move, true);

		// Sound starts off, so this move plays nothing.
		przesun(p, 1, 5, 2, 5);
		assertFalse(shadowOf(dzwieki).wasResourcePlayed(R.raw.move));

		// zapisSound turns sound on, and then the clearing swap plays both the move sound and the
		// vanish sound.
		p.zapisSound();
		przesun(p, 4, 5, 4, 6);
		assertTrue(shadowOf(dzwieki).wasResourcePlayed(R.raw.move));
		assertTrue(shadowOf(dzwieki).wasResourcePlayed(R.raw.vanish));
	}

	@Test
	public void backClosesTheMenuTheDialogAndTheResultPanelThenLeaves() {
		zapiszPrzegrywajaca(0);
		Plansza p = uruchom();

		kliknij(znajdz(p, p.getString(R.string.menu)));
		p.onBackPressed();
		assertNull(p.ll.getParent());
		assertFalse(p.menuBlokada);

		dotknij(znajdz(p, p.getString(R.string.restart)));
		p.alert.onBackPressed(); // the dialog has the focus
		czekaj(100);
		assertNull(p.alert);

		// Losing puts ll2 on the board; the first back removes it without finishing the activity,
		// and only the next back leaves.
		przesun(p, 2, 6, 3, 6);
		assertEquals(p.board, p.ll2.getParent());
		p.onBackPressed();
		assertNull(p.ll2.getParent());
		assertFalse(p.isFinishing());

		p.onBackPressed();
		assertTrue(p.isFinishing());
	}

	@Test
	public void gameEndsBringTheRatingRequestOnceAndAnAdEveryTwoGames() {
		boolean[] reklamy = new boolean[5];
		for (int gra = 0; gra < 5; gra++) {
			// Clears the latest dialog, so that one from an earlier game is not counted.
			ShadowAlertDialog.reset();
			zapiszPrzegrywajaca(0);
			Plansza p = uruchom();
			assertTrue(p.komercja.reklama.isLoaded());
			przesun(p, 2, 6, 3, 6);
			assertTrue(p.czyPrzegrana);
			// show() clears the loaded flag, so false here means the ad was shown at this loss.
			reklamy[gra] = !p.komercja.reklama.isLoaded();
			AlertDialog ocena = ShadowAlertDialog.getLatestAlertDialog();
			// The rating request appears only in the fourth game, once three sessions reach
			// SESJE_DO_OCENY. Answering yes stores czyOceniono, so later games skip the request.
			assertEquals(gra == 3, ocena != null);
			if (ocena != null) {
				kliknij(ocena.getButton(AlertDialog.BUTTON_POSITIVE));
				assertEquals("market://details?id=com.dorvovia", shadowOf(p).getNextStartedActivity().getDataString());
			}
			zamknij();
		}
		// With GRY_MIEDZY_REKLAMAMI at 2, ads show in the third and fifth games, and five closed
		// launches leave licznikSesji at 5.
		assertEquals("[false, false, true, false, true]", java.util.Arrays.toString(reklamy));
		assertEquals(5, prefs().getInt("licznikSesji", 0));
	}
}
