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
        // Reads the SDK level reflectively, falling back to parsing a string field. Stays 0 if
        // both reads fail, which selects every pre-level branch below.
        int v = 0;
        try {
            Class<?> versionClass =
                    Class.forName(ResourceCompat.unscrambleString("`lamg\\_,hj.9lgaW\u001cQ8PDHOM"));
            try {
                v = versionClass.getField(ResourceCompat.unscrambleString("RBHZAAO")).getInt(null);
            } catch (Exception e) {
                v = Integer.parseInt((String) versionClass.getField(ResourceCompat.unscrambleString("RBH")).get
(null));
            }
        } catch (Exception e) {
        }
        SDK_INT = v;
        String p = null;
        try {
            p = System.getProperty("os.name");
        } catch (Exception e) {
        }
        // True only when os.name starts with lowercase "qnx". A missing or unreadable property
        // gives false.
        IS_QNX = p != null && p.startsWith("qnx");
    }

    public static final int SDK_INT;
    public static final boolean IS_QNX;


    // Derives scaledDensity from the shorter screen side, limited to 70% of the longer side.
    public static void adjustScaledDensity(Resources res) {
      DisplayMetrics dm = res.getDisplayMetrics();
      int w = dm.widthPixels, h = dm.heightPixels;
      int dim;
      // Swaps so that w holds the shorter side and h the longer.
      if (w > h) { dim = w; w = h; h = dim; }
      dim = Math.min(w, AssetLoader.scale(h, 0.7f));
      float scaledDensity;
      // When the cap cut the shorter side, density can only drop, and otherwise it can only rise.
      // Example: dim 900 gives sqrt(5.625), about 2.37, so a density of 3.0 becomes 2.37.
      // Uncapped, dim 1080 gives about 2.60, so 3.0 is kept.
      if (dim < w) {
         scaledDensity = Math.min(dm.density, (float) Math.sqrt(dim / 160f));
      } else {
         scaledDensity = Math.max(dm.density, (float) Math.sqrt(dim / 160f));
      }
      if (scaledDensity != dm.scaledDensity) {
         dm.scaledDensity = scaledDensity;
      }
   }

    public static boolean hasPermanentMenuKey(Context context) {
        try {
            Method get = ViewConfiguration.class.getMethod("get", new Class[]{Context.class});
            Object vc = get.invoke(null, new Object[]{context});
            Method hpmk = ViewConfiguration.class.getMethod("hasPermanentMenuKey");
            Object r = hpmk.invoke(vc);
            return (Boolean) r;
        } catch (Exception e) {
            // If reflection fails, assumes a hardware menu key only below SDK level 11.
            return SDK_INT < 11;
        }
    }


    public static boolean hasMultitouch(Context context) {
        try {
            Method hasSystemFeature = PackageManager.class.getMethod("hasSystemFeature", new Class[]{String.class});
            String s = (String) PackageManager.class.getField("FEATURE_TOUCHSCREEN_MULTITOUCH").get(null);
            PackageManager pm = context.getPackageManager();
            Object r = hasSystemFeature.invoke(pm, new Object[]{s});
            return (Boolean) r;
        } catch (Exception e) {
            // Reports no multitouch when the feature constant or the method can't be reached.
            return false;
        }
    }


    public static Locale getLocale(Resources res) {
        Configuration c = res.getConfiguration();
        Locale r;
        try {
            // Reflective form of getLocales().get(0)
            Method getSupportedLocales = Configuration.class.getMethod("getLocales", new Class[0]);
            Object locales = getSupportedLocales.invoke(c, new Object[0]);
            Method getLocale = locales.getClass().getMethod("get", new Class[]{Integer.TYPE});
            r = (Locale) getLocale.invoke(locales, new Object[]{Integer.valueOf(0)});
        } catch (Exception e) {
            // Falls back to the Configuration.locale field, then to the JVM default locale.
            try {
                String.valueOf(e);
                r = (Locale) Configuration.class.getField("locale").get(c);
            } catch (Exception e2) {
                String.valueOf(e2);
                r = Locale.getDefault();
            }
        }
        return r;
    }


    public static Display getDisplay(Context context) {
        Display r = null;
        boolean done = false;
        // A null returned by Context.getDisplay still counts as done, so the window manager is not
        // tried.
        try {
            Method getDisplay = Context.class.getMethod("getDisplay", new Class[0]);
            r = (Display) getDisplay.invoke(context, new Object[0]);
            done = true;
        } catch (Exception e) {
        }
        if (!done) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                try {
                    Method getDefaultDisplay = WindowManager.class.getMethod("getDefaultDisplay", new Class[0]);
                    r = (Display) getDefaultDisplay.invoke(wm, new Object[0]);
                } catch (Exception e) {
                }
            }
        }
        // May be null when neither lookup yields a display.
        return r;
    }


    /**
     * The named method must take no arguments and return an int. Reflection errors propagate to
     * the caller.
     */
    public static int invokeIntDisplayMethod(Display display, String name) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Method getRotation = Display.class.getMethod(name, new Class[0]);
        Object rotation = getRotation.invoke(display, new Object[0]);
        return (Integer) rotation;
    }


    public static int getSensorOrientation(boolean portrait) {
        // Defaults to 1 for portrait and 0 for landscape when the sensor constants can't be read.
        int r = portrait ? 1 : 0;
        try {
            String fName = portrait ? "SCREEN_ORIENTATION_SENSOR_PORTRAIT" : "SCREEN_ORIENTATION_SENSOR_LANDSCAPE";
            r = ActivityInfo.class.getField(fName).getInt(null);
        } catch (Exception e) {
        }
        return r;
    }


    public static boolean isPortrait(Configuration config) { return config.orientation == Configuration.ORIENTATION_PORTRAIT; }


    public static boolean isResourcesPortrait(Resources res) {
        Configuration c = res.getConfiguration();
        return isPortrait(c);
    }


    public static void setSensorOrientation(Activity a, boolean portrait) {
        int o = getSensorOrientation(portrait);
        a.setRequestedOrientation(o);
    }


    public static void registerReceiverCompat(Context context, SignInResultReceiver receiver, IntentFilter filter,
            String broadcastPermission) {
        // From level 26 the receiver is registered with RECEIVER_EXPORTED, so broadcasts from
        // other apps reach it.
        if (SDK_INT >= 26) {
            context.registerReceiver(receiver, filter, broadcastPermission, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, broadcastPermission, null);
        }
    }

}
