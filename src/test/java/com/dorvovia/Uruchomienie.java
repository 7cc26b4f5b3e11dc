/*
 * Launches Plansza on a 360x640 dp xhdpi screen with native graphics, lets the main looper run,
 * then draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.dorvovia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric launches Plansza as Android would and saves its screen as
 * target/plansza.png. Run with: mvn -B test -Dtest=Uruchomienie
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Uruchomienie {

	@Test
	public void uruchom() throws Exception {
		Plansza plansza = Robolectric.buildActivity(Plansza.class).setup().get();
		// One second of looper time lets start-up animations finish, so the picture shows the
		// screen at rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View ekran = plansza.getWindow().getDecorView();
		Bitmap obraz = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
		ekran.draw(new Canvas(obraz));
		// The try block closes the file even if compressing fails.
		try (FileOutputStream plik = new FileOutputStream("target/plansza.png")) {
			obraz.compress(Bitmap.CompressFormat.PNG, 100, plik);
		}
	}
}
