/*
 * Starts ThirdActivity through Robolectric's full setup and idles the main looper until its
 * listView2 shows at least one row, or until it stops trying. It then draws the window's decor
 * view into an ARGB bitmap and writes that bitmap as target/app-start/home.png.
 */
package com.velrero;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (VendharApp, then the launcher ThirdActivity) and draws its
 * first screen into target/app-start/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		// setup() drives the activity through create, start and resume, so the layout and its
		// views exist.
		ThirdActivity activity = Robolectric.buildActivity(ThirdActivity.class).setup().get();
		// Polls up to 500 times, 20 ms apart, until listView2 exists with a non-empty adapter.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) activity.findViewById(R.id.listView2);
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0)
				break;
			Thread.sleep(20);
		}
		// One last idle, whether the loop broke early or ran out, so pending layout and draw work
		// is done.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view, which createBitmap needs to be non-zero in both width and
		// height.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/app-start/home.png");
		// Creates target/app-start if it is missing, so the output stream can open the file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home drawn to " + png.getAbsolutePath());
	}
}
