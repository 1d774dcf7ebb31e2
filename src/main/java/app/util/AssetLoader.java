package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import app.compat.Compat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Loads the app's assets and formats times, and is the base of the small action objects whose
 * overridable steps default to doing nothing.
 */
public class AssetLoader {

	public void playData(MediaPlayer player, byte[] data) throws IOException {
	}

	public void deleteTempFile() {
	}

	public void apply() {
	}

	/**
	 * Decodes the picture assets/name.png, or gives null when it cannot be read. With scaled the
	 * picture, drawn for 160 dpi, is scaled to the screen's density.
	 */
	public static Bitmap loadBitmap(Context context, String name, Bitmap.Config config, boolean scaled) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		options.inScaled = scaled;
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		try (InputStream in = context.getAssets().open(name + ".png")) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Element 0 is the text of the page assets/name.html and element 1 its path in the assets.
	 */
	public static String[] loadAsset(Context context, String name) {
		String path = name + ".html";
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				text.write(buffer, 0, n);
			return new String[] { text.toString("UTF-8"), path };
		} catch (IOException e) {
			return new String[] { "", path };
		}
	}

	public static int scale(int value, float factor) {
		return Math.round(value * factor);
	}

	public static int gcd(int a, int b) {
		while (b != 0) {
			int r = a % b;
			a = b;
			b = r;
		}
		return a;
	}

	/**
	 * A duration in milliseconds as minutes and seconds, e.g. 83000 gives 1:23.
	 */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static String formatTime(Context context, long time) {
		return formatTime(Compat.getLocale(context.getResources()), time);
	}

	public static String formatTime(Locale locale, long time) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(new Date(time));
	}

	public static String formatDate(Locale locale, long time) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new Date(time));
	}
}
