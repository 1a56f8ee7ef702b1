/*
 * Tests PhotoTool's in-place edits of JPEG files kept in a temporary folder. compressBitmap must
 * halve both dimensions and bring the file to at most 310 KB. addTimeStamp must draw light pixels
 * in the chosen corner and leave the rest of the image dark. Both must do nothing when the path
 * does not exist. jpeg builds every input file.
 */
package com.rj.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a w×h JPEG at quality 100 and returns its path. With noise, pixels get random opaque
	 * colours from a fixed seed, so the file is large and the same on every run. Without noise,
	 * every pixel is blue, whose red channel is 0.
	 */
	String jpeg(int w, int h, boolean noise) throws Exception {
		int[] px = new int[w * h];
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++)
			px[i] = noise ? 0xff000000 | r.nextInt(0xffffff) : Color.BLUE;
		Bitmap bm = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void compressBitmapHalvesAndCapsSize() throws Exception {
		String path = jpeg(1200, 800, true);
		// Precondition: the noisy input must start above the limit, or the size check below would
		// pass without any compression.
		assertTrue(new File(path).length() > 310 * 1024);
		PhotoTool.compressBitmap(path);
		Bitmap bm = BitmapFactory.decodeFile(path);
		assertEquals(600, bm.getWidth());
		assertEquals(400, bm.getHeight());
		assertTrue(new File(path).length() / 1024 <= 310);
	}

	@Test
	public void addTimeStampDrawsInTheChosenCorner() throws Exception {
		String path = jpeg(400, 300, false);
		PhotoTool.addTimeStamp(RuntimeEnvironment.getApplication(), path, PhotoTool.StampLocate.BOTTOM_RIGHT);
		Bitmap bm = BitmapFactory.decodeFile(path);
		assertEquals(400, bm.getWidth());
		int stamped = 0;
		// Scans a band near the bottom of the 300-pixel-high image, toward its right, where the
		// stamp should be. A red value above 128 cannot come from the blue background.
		for (int y = 220; y < 250; y++)
			for (int x = 100; x < 350; x++)
				if (Color.red(bm.getPixel(x, y)) > 128)
					stamped++;
		assertTrue(stamped > 50);
		// Row 40 lies near the top, far from the bottom-right stamp. The bound of 60 allows for
		// JPEG artefacts on the blue.
		for (int x = 0; x < 400; x += 5)
			assertTrue(Color.red(bm.getPixel(x, 40)) < 60);
	}

	@Test
	public void missingFileIsLeftAlone() {
		String path = new File(tmp.getRoot(), "none.jpg").getPath();
		PhotoTool.compressBitmap(path);
		PhotoTool.addTimeStamp(RuntimeEnvironment.getApplication(), path, PhotoTool.StampLocate.TOP_LEFT);
		assertFalse(new File(path).exists());
	}
}
