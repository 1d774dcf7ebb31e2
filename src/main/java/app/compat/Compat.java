/*
 * Detects the platform SDK level and whether the OS is QNX once, in a static initializer, and
 * exposes both as constants. The static helpers reach newer Android APIs through reflection and
 * fall back to an older call or a fixed default when the lookup or call throws. ResourceCompat and
 * TextLayoutCompat read SDK_INT and IS_QNX to choose code paths, and the constants are set before
 * any static method of this class can run.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import app.util.AssetLoader;

import app.gameutil.SignInResultReceiver;

public abstract class Compat {

    static {
        // v starts at 0, so if both lookups fail SDK_INT ends up 0; every "SDK_INT >= n" check is
        // then false and every "SDK_INT < n" check true.
        int v = 0;
        try {
            // The class and field names are passed through ResourceCompat.unscrambleString. An int
            // field is read first, and if that throws, a string field of the same class is parsed
            // instead.
            Class<?> versionClass =
                    Class.forName(ResourceCompat.unscrambleString("`lamg\\_,hj.9lgaW\u001cQ8PDHOM"));
            try {
                v = versionClass.getField(ResourceCompat.unscrambleString("RBHZAAO")).getInt(null);
            } catch (Exception e) {
                // A NumberFormatException here falls through to the outer catch and leaves v at 0.
                v = Integer.parseInt((String) versionClass.getField(ResourceCompat.unscrambleString("RBH")).get
(null));
            }
        } catch (Exception e) {
        }
        SDK_INT = v;
        String osName = null;
        try {
            // System.getProperty can throw SecurityException; osName then stays null and IS_QNX is
            // false.
            osName = System.getProperty("os.name");
        } catch (Exception e) {
        }
        // The prefix match is case-sensitive, so only an os.name starting with lower-case "qnx"
        // sets the flag.
        IS_QNX = osName != null && osName.startsWith("qnx");
    }

    public static final int SDK_INT;
    public static final boolean IS_QNX;


    // Derives scaledDensity from the shorter screen side, limited to 70% of the longer side.
    public static void adjustScaledDensity(Resources res) {
      DisplayMetrics dm = res.getDisplayMetrics();
      int w = dm.widthPixels, h = dm.heightPixels;
      int dim;
      // Swaps so that w always holds the shorter side and h the longer one.
      if (w > h) { dim = w; w = h; h = dim; }
      // For 1080x1920, 70% of 1920 is 1344, so dim stays 1080. For a nearly square 800x1000, 70%
      // of 1000 is 700, so dim becomes 700.
      dim = Math.min(w, AssetLoader.scale(h, 0.7f));
      float scaledDensity;
      // When the cap applied, as in the 800x1000 case, scaledDensity may only shrink: min(density,
      // sqrt(700/160)≈2.09). Otherwise it may only grow: for 1080 it is max(density,
      // sqrt(6.75)≈2.60).
      if (dim < w) {
         scaledDensity = Math.min(dm.density, (float) Math.sqrt(dim / 160f));
      } else {
         scaledDensity = Math.max(dm.density, (float) Math.sqrt(dim / 160f));
      }
      // Writes into the DisplayMetrics object held by these Resources, so later conversions
      // through the same Resources see the new value.
      if (scaledDensity != dm.scaledDensity) {
         dm.scaledDensity = scaledDensity;
      }
   }

    /**
     * Reflective form of ViewConfiguration.get(context).hasPermanentMenuKey(). Any failure,
     * including unboxing a null result, is read as "has a menu key" only when SDK_INT is below 11.
     */
    public static boolean hasPermanentMenuKey(Context context) {
        try {
            Method get = ViewConfiguration.class.getMethod("get", new Class[]{Context.class});
            Object config = get.invoke(null, new Object[]{context});
            Method hasMenuKey = ViewConfiguration.class.getMethod("hasPermanentMenuKey");
            return (Boolean) hasMenuKey.invoke(config);
        } catch (Exception e) {
            return SDK_INT < 11;
        }
    }


    /**
     * Reflectively asks the PackageManager for the multitouch feature and returns false on any
     * failure.
     */
    public static boolean hasMultitouch(Context context) {
        try {
            Method hasSystemFeature = PackageManager.class.getMethod("hasSystemFeature", new Class[]{String.class});
            String feature = (String) PackageManager.class.getField("FEATURE_TOUCHSCREEN_MULTITOUCH").get(null);
            PackageManager pm = context.getPackageManager();
            return (Boolean) hasSystemFeature.invoke(pm, new Object[]{feature});
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Tries three sources in order: the first entry of getLocales(), then the locale field of
     * Configuration, then the JVM default locale.
     */
    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        Locale locale;
        try {
            // Reflective form of getLocales().get(0)
            Method getLocales = Configuration.class.getMethod("getLocales", new Class[0]);
            Object locales = getLocales.invoke(config, new Object[0]);
            Method getLocale = locales.getClass().getMethod("get", new Class[]{Integer.TYPE});
            locale = (Locale) getLocale.invoke(locales, new Object[]{Integer.valueOf(0)});
        } catch (Exception e) {
            try {
                String.valueOf(e);
                locale = (Locale) Configuration.class.getField("locale").get(config);
            } catch (Exception e2) {
                String.valueOf(e2);
                locale = Locale.getDefault();
            }
        }
        return locale;
    }


    /**
     * Context.getDisplay is tried first. done is set once that call returns, even if it returns
     * null, so a null result is passed back without trying WindowManager.getDefaultDisplay. The
     * method returns null when neither source works.
     */
    public static Display getDisplay(Context context) {
        Display display = null;
        boolean done = false;
        try {
            Method getDisplay = Context.class.getMethod("getDisplay", new Class[0]);
            display = (Display) getDisplay.invoke(context, new Object[0]);
            done = true;
        } catch (Exception e) {
        }
        if (!done) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                try {
                    Method getDefaultDisplay = WindowManager.class.getMethod("getDefaultDisplay", new Class[0]);
                    display = (Display) getDefaultDisplay.invoke(wm, new Object[0]);
                } catch (Exception e) {
                }
            }
        }
        return display;
    }


    /**
     * Unlike the other helpers, this one passes reflection failures to the caller. A missing
     * method or a non-Integer result throws instead of yielding a default.
     */
    public static int invokeIntDisplayMethod(Display display, String name) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Method method = Display.class.getMethod(name, new Class[0]);
        return (Integer) method.invoke(display, new Object[0]);
    }


    public static int getSensorOrientation(boolean portrait) {
        // The fallbacks 1 and 0 are the plain portrait and landscape values of ActivityInfo. They
        // are used when the sensor-based constants cannot be read.
        int orientation = portrait ? 1 : 0;
        try {
            String fieldName = portrait ? "SCREEN_ORIENTATION_SENSOR_PORTRAIT" : "SCREEN_ORIENTATION_SENSOR_LANDSCAPE";
            orientation = ActivityInfo.class.getField(fieldName).getInt(null);
        } catch (Exception e) {
        }
        return orientation;
    }


    public static boolean isPortrait(Configuration config) { return config.orientation == Configuration.ORIENTATION_PORTRAIT; }


    public static boolean isResourcesPortrait(Resources res) {
        return isPortrait(res.getConfiguration());
    }


    public static void setSensorOrientation(Activity activity, boolean portrait) {
        activity.setRequestedOrientation(getSensorOrientation(portrait));
    }


    public static void registerReceiverCompat(Context context, SignInResultReceiver receiver, IntentFilter filter,
            String broadcastPermission) {
        // On API 26 and later the overload taking flags is used with RECEIVER_EXPORTED; older
        // levels use the four-argument overload. The null scheduler makes the receiver run on the
        // main thread.
        if (SDK_INT >= 26) {
            context.registerReceiver(receiver, filter, broadcastPermission, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, broadcastPermission, null);
        }
    }

}
