/*
 * Static helpers for drawing, bitmaps, resources, web views, intents and window flags. Most try a
 * newer API by reflection and fall back to an older method or a default value when the lookup or
 * call throws. unscrambleString turns stored strings into the member names used in reflective
 * lookups here and in Compat. lookupObject is the shared lookup behind lookupLong and
 * matchesExpectedValue. Two static fields hold shared state: keyguardLock is kept between
 * showOverLockscreen and hideOverLockscreen, and hsvBuffer is reused by every darkenColor call.
 */
package app.compat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import app.util.AssetLoader;

import com.calnozo.dodo.R;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public abstract class ResourceCompat {

   /**
    * Created lazily by showOverLockscreen on SDK levels below 5, and re-enabled and cleared by
    * hideOverLockscreen.
    */
   public static KeyguardManager.KeyguardLock keyguardLock;

   /**
    * Scratch array for hue, saturation and value, overwritten on each darkenColor call.
    */
   public static final float[] hsvBuffer = new float[3];


   public static void applyLetterSpacing(Paint textPaint) {
      try {
         // Reflective form of setLetterSpacing(0.06f)
         Method setLetterSpacing = Paint.class.getMethod("setLetterSpacing", new Class[]{Float.TYPE});
         setLetterSpacing.invoke(textPaint, new Object[]{0.06f});
      } catch (Exception e) {
      }
   }


   public static void styleRadioButton(final Resources resources, final RadioButton radioButton, int colour) {
      final StateListDrawable background = new StateListDrawable();
      // The checked drawable must inflate to a GradientDrawable, because the cast and setColor
      // rely on it.
      GradientDrawable checked = (GradientDrawable) getDrawableCompat(resources, R.drawable.back_radio_checked);
      checked.setColor(colour);

      // StateListDrawable uses the first state that matches, so the checked state must be added
      // before the wildcard. In the reverse order the wildcard would always win.
      background.addState(new int[]{android.R.attr.state_checked}, checked);
      background.addState(StateSet.WILD_CARD, getDrawableCompat(resources, R.drawable.back_radio_unchecked));
      setBackgroundCompat(radioButton, background);
   }


   /**
    * Turns on built-in zoom and then shows or hides its on-screen controls according to
    * hideZoomControls. If built-in zoom cannot be set, the flag is ignored and the fallback below
    * is used instead.
    */
   public static void setZoomControls(WebView webView, boolean hideZoomControls) {
      WebSettings settings;
      try {
         settings = webView.getSettings();
         Method setBuiltInZoomControls = WebSettings.class
                 .getMethod("setBuiltInZoomControls", new Class[]{boolean.class});
         setBuiltInZoomControls.invoke(settings, new Object[]{Boolean.TRUE});
      } catch (Exception e) {
         // Without built-in zoom, the web view's own zoom controls are added at the bottom.
         try {
            Method getZoomControls = WebView.class.getMethod("getZoomControls", new Class[0]);
            View controls = (View) getZoomControls.invoke(webView, new Object[0]);
            webView.addView(controls,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
         } catch (Exception e2) {
         }
         // Returning here skips setDisplayZoomControls, which needs settings and built-in zoom,
         // both unavailable on this path.
         return;
      }
      try {
         Method setDisplayZoomControls = WebSettings.class
                 .getMethod("setDisplayZoomControls", new Class[]{boolean.class});
         setDisplayZoomControls.invoke(settings, new Object[]{!hideZoomControls});
      } catch (Exception e) {
      }
   }

   /**
    * Two nulls count as equal. Otherwise equality is decided by o1.equals.
    */
   public static boolean equalsNullSafe(Object o1, Object o2) { return o1 == null ? o2 == null : o1.equals(o2); }


   // Scales each channel, alpha included, by the matching component of the given colour.
   public static ColorMatrixColorFilter tintColorFilter(int colour) {
      // The 4x5 matrix is row-major, so indices 0, 6, 12 and 18 are the diagonal scales for red,
      // green, blue and alpha, and all offsets stay 0. For 0x80FF8000 the scales are 1.0, 0.502,
      // 0.0 and 0.502.
      final float[] values = new float[20];
      Arrays.fill(values, 0);
      values[ 0] = Color.red(colour)   / 255f;
      values[ 6] = Color.green(colour) / 255f;
      values[12] = Color.blue(colour)  / 255f;
      values[18] = Color.alpha(colour) / 255f;
      return new ColorMatrixColorFilter(values);
   }


   /**
    * Starts from the identity matrix. desat below 1 first lowers saturation, then bright below 1
    * scales RGB while leaving alpha at 1. Arguments of 1 or more skip their step, so this can only
    * dull or darken. For example, (0.5, 0) gives grey at half brightness.
    */
   public static ColorMatrixColorFilter saturationFilter(float bright, float desat) {
      final ColorMatrix matrix = new ColorMatrix();
      if (desat < 1) {
         ColorMatrix step = new ColorMatrix();
         step.setSaturation(desat);
         matrix.postConcat(step);
      }
      if (bright < 1) {
         ColorMatrix step = new ColorMatrix();
         step.setScale(bright, bright, bright, 1f);
         matrix.postConcat(step);
      }
      return new ColorMatrixColorFilter(matrix);
   }


   /**
    * Decodes without density scaling, since decodeStream receives false for inScaled, and
    * decodeStream closes the resource stream.
    */
   public static Bitmap decodeResource(Resources res, int id, Bitmap.Config preferredConfig) {
      final Bitmap bitmap;
      {
         InputStream stream = res.openRawResource(id);
         bitmap = decodeStream(stream, res.getDisplayMetrics(), preferredConfig, false);
      }
      return bitmap;
   }


   /**
    * scaled sets inScaled, and a non-null preferredConfig sets the pixel format. The decoded
    * bitmap is tagged with the display's densityDpi. The stream is closed on every path, and the
    * result is null when decoding fails.
    */
   public static Bitmap decodeStream(InputStream stream, DisplayMetrics metrics, Bitmap.Config preferredConfig, boolean scaled) {
      Bitmap bitmap = null;

      final BitmapFactory.Options options = new BitmapFactory.Options();
      try {
         Field inScaled = BitmapFactory.Options.class.getField("inScaled");
         inScaled.setBoolean(options, scaled);
      } catch (Exception e) {
      }
      if (preferredConfig != null) { options.inPreferredConfig = preferredConfig; }
      try {
         bitmap = BitmapFactory.decodeStream(stream, null, options);
         // A failed decode leaves bitmap null. A failure after decoding keeps the bitmap without a
         // density set.
         Field densityDpi = DisplayMetrics.class.getField("densityDpi");
         int density = densityDpi.getInt(metrics);
         Method setDensity = Bitmap.class.getMethod("setDensity", new Class[]{Integer.TYPE});
         setDensity.invoke(bitmap, new Object[]{Integer.valueOf(density)});
      } catch (Exception e) {
      }
      if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
            }
      }

      return bitmap;

   }


   /**
    * Prefers the (Resources, Bitmap) constructor and falls back to the (Bitmap) one. Other
    * failures are printed, and whatever drawable exists by then, possibly null, is returned.
    */
   public static BitmapDrawable createBitmapDrawable(Resources res, Bitmap bitmap) {
      BitmapDrawable drawable = null;
      try {
         try {
            Constructor constructor = BitmapDrawable.class.getConstructor(new Class[]{Resources.class, Bitmap.class});
            drawable = (BitmapDrawable) constructor.newInstance(new Object[]{res, bitmap});
         } catch (NoSuchMethodException e) {
            Constructor constructor = BitmapDrawable.class.getConstructor(new Class[]{Bitmap.class});
            drawable = (BitmapDrawable) constructor.newInstance(new Object[]{bitmap});
         }
         if (drawable != null) {
            try {
               // The target density is 160 times scaledDensity, so a scaledDensity of 2.0 gives
               // 320 and the bitmap is drawn at that density.
               final int targetDensity = AssetLoader.scale(160, res.getDisplayMetrics().scaledDensity);
               Method setTargetDensity = BitmapDrawable.class.getMethod("setTargetDensity", new Class[]{Integer.TYPE});
               setTargetDensity.invoke(drawable, new Object[]{targetDensity});
            } catch (NoSuchMethodException e) {
            }
         }
      } catch (final Exception e) {
         e.printStackTrace();
      }
      return drawable;
   }


   public static SpannableString colorSpan(int colour, CharSequence label) {
      // String.valueOf drops any spans already on label and turns a null label into "null"; the
      // new colour span then covers the whole text.
      final SpannableString text = new SpannableString(String.valueOf(label));
      final ForegroundColorSpan span = new ForegroundColorSpan(colour);
      text.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      return text;
   }


   // Adds a Fibonacci sequence modulo 16 to the string's bytes.
   public static String unscrambleString(String s1) {
      // The offsets run 1, 2, 3, 5, 8, 13, 5, 2, 7 and so on, because each term is kept masked to
      // 4 bits. They restart on every call, so the output depends only on the input. A null input
      // throws, and null is returned only if US-ASCII is unavailable.
      String r = null;
      try {
         final byte[] b1 = s1.getBytes("US-ASCII");
         int previous = 0;
         int current = 1;
         for (int i = 0, count = b1.length; i < count; i++) {
            int next = (previous + current) & 0xf;
            b1[i] += next;
            previous = current;
            current = next;
         }
         r = new String(b1, "US-ASCII");
      } catch (UnsupportedEncodingException e) {
      }
      return r;
   }


   @SuppressWarnings("deprecation")
   public static int getColorCompat(Resources resources, int id) {
      int colour;

      try {
         Method getColor =
              Resources.class.getMethod("getColor", new Class[]{Integer.TYPE, Resources.Theme.class});
         colour = (Integer) getColor.invoke(resources, new Object[]{id, null});
      } catch (Exception e) {
         colour = resources.getColor(id);
      }

      return colour;
   }


   @SuppressWarnings("deprecation")
   public static ColorStateList getColorStateListCompat(Resources resources) {
      ColorStateList colours;

      try {
         Method getColorStateList =
              Resources.class.getMethod("getColorStateList", new Class[]{Integer.TYPE, Resources.Theme.class});
         colours = (ColorStateList) getColorStateList.invoke(resources, new Object[]{R.color.item_value, null});
      } catch (Exception e) {
         colours = resources.getColorStateList(R.color.item_value);
      }

      return colours;
   }


   /**
    * Reflective call to Settings.Secure.getString with ANDROID_ID. Returns an empty string when
    * the lookup fails or yields null.
    */
   public static String getAndroidId(Context context) {
      String r = "";
      try {
         final Class<?> anchor = Class.forName("android.provider.Settings$Secure");
         final Method get = anchor.getMethod("getString", new Class[]{ContentResolver.class, String.class});
         final Field androidId = anchor.getField("ANDROID_ID");
         String value = (String) get.invoke(null, new Object[]{context.getContentResolver(),
                  androidId.get(null)});
         if (value != null) { r = value; }
      } catch (Exception e) {
      }
      return r;
   }


   @SuppressWarnings("deprecation")
   public static Drawable getDrawableCompat(Resources resources, int resId) {
      Drawable drawable;

      try {
         Method getDrawable = Resources.class.getMethod("getDrawable", new Class[]{Integer.TYPE, Resources.Theme.class});
         drawable = (Drawable) getDrawable.invoke(resources, new Object[]{resId, null});
      } catch (Exception e) {
         try {
            Method getDrawable = Resources.class.getMethod("getDrawable", new Class[]{Integer.TYPE});
            drawable = (Drawable) getDrawable.invoke(resources, new Object[]{resId});
         } catch (Exception e2) {
            drawable = null;
         }
      }

      return drawable;
   }


   public static float getFloatResource(Resources res, int resId) {
      final TypedValue value = new TypedValue();
      // With resolveRefs false, the resource must hold a float directly; getFloat reads the raw
      // data as a float.
      res.getValue(resId, value, false);
      return value.getFloat();
   }


   /**
    * Returns -1 when lookupObject gives null or both reads fail. A long is read through a method
    * first, and if that throws, an int field is read and widened.
    */
   public static long lookupLong(Context context, String name) {
      long r = -1;
      try {
         final Object info = lookupObject(context, 0, name);
         if (info != null) {
            final Class<?> infoClass = info.getClass();
            try {
               Method method = infoClass.getMethod(ResourceCompat.unscrambleString("fcqGgabT^is`fl8b\\`"));
               r = (Long) method.invoke(info);
            } catch (Exception e) {
               final Field field = infoClass.getField(ResourceCompat.unscrambleString("uconabiAh[e"));
               r = ((Integer) field.get(info)).longValue();
            }
         }
      } catch (Exception e) {
      }
      return r;
   }


   /**
    * Uses the typed getSerializableExtra(String, Class) overload when present, then the untyped
    * one, and returns null if both fail.
    */
   public static Serializable getSerializableExtraCompat(Intent intent, String key, Class type) {
      Serializable value;
      try {
         final Method get = Intent.class
                .getMethod("getSerializableExtra", new Class[]{String.class, Class.class});
         value = (Serializable) get.invoke(intent, key, type);
      } catch (Exception e) {
         try {
             final Method get = Intent.class
                     .getMethod("getSerializableExtra", new Class[]{String.class});
             value = (Serializable) get.invoke(intent, key);
         } catch (Exception e2) {
             value = null;
         }
      }
      return value;
   }


   /**
    * Uses fromHtml(String, int) with flags 0 when present, then fromHtml(String), and returns null
    * if both fail.
    */
   public static Spanned fromHtmlCompat(String html) {
      Spanned spanned;
      try {
          final Method method = Html.class.getMethod("fromHtml", new Class[]{String.class, Integer.TYPE});
          spanned = (Spanned) method.invoke(null, html, 0);
      } catch (Exception e) {
          try {
              final Method method = Html.class.getMethod("fromHtml", new Class[]{String.class});
              spanned = (Spanned) method.invoke(null, html);
          } catch (Exception e2) {
              spanned = null;
          }
      }
      return spanned;
   }


   /**
    * Returns the first index whose element equals target, or -1 when no element does, including
    * for an empty array. A null target matches the first null element.
    */
   public static int indexOfObject(Object[] array, Object target) {
      int index = -1;
      for (int i = 0, count = array.length; i < count; i++) {
         if (equalsNullSafe(target, array[i])) {
            index = i;
            break;
         }
      }
      return index;
   }


   // Gets an object from the context reflectively, then calls a lookup on it with the name and flags.
   public static Object lookupObject(Context context, int flags, String name) {
      // Any failure on the way, including a null service object, returns null. flags is passed as
      // the lookup's int argument.
      try {
         final Method getter =
              Context.class.getMethod(ResourceCompat.unscrambleString("fcqKYVf_`\\MXe_\\Xj"));
         final Object service = getter.invoke(context);

         final Method get = service.getClass().getMethod(ResourceCompat.unscrambleString("fcqKYVf_`\\Ie]m"),
            new Class[]{String.class, Integer.TYPE});
         return get.invoke(service, new Object[]{name, Integer.valueOf(flags)});
      } catch (Exception e) {
         return null;
      }
   }


   /**
    * When a new bitmap is created, the source is recycled and must not be drawn afterwards. If the
    * same instance comes back, it stays usable.
    */
   public static Bitmap scaleBitmap(final Bitmap source, int w, int h) {
      Bitmap scaled;
      scaled = Bitmap.createScaledBitmap(source, w, h, true);
      if (scaled != source) { source.recycle(); }
      return scaled;
   }


   /**
    * Saturation is multiplied by 1 and so unchanged. Value is scaled and capped at 1, so 0.8 with
    * scale 0.5 gives 0.4, while a scale above 1 brightens up to full value. HSVToColor returns an
    * opaque colour, so the input alpha is dropped.
    */
   public static int darkenColor(int color, float lightnessScale) {
      final float[] hsv = hsvBuffer;
      Color.colorToHSV(color, hsv);
      hsv[1] = Math.min(1f, hsv[1] * 1f);
      hsv[2] = Math.min(1f, hsv[2] * lightnessScale);
      return Color.HSVToColor(hsv);
   }


   // Reads an int through a chain of reflective lookups and accepts it if it equals one of the known constants.
   public static boolean matchesExpectedValue(Context context) {
      int accepted;
      // On non-QNX systems the second accepted constant depends on whether this class declares a
      // public method with the unscrambled name taking (Context, int). On QNX only the constant
      // -1999644601 is accepted.
      if (!Compat.IS_QNX) {
         try {
            ResourceCompat.class.getMethod(ResourceCompat.unscrambleString("raef"),
               new Class[]{Context.class, Integer.TYPE});
            accepted = 1597301665;
         } catch (final NoSuchMethodException e) {
            accepted = -1999644601;
         }
      } else {
         accepted = -1999644601;
      }

      try {
         final Method nameGetter =
              Context.class.getMethod(ResourceCompat.unscrambleString("fcqKYVf_`\\NXdc"));
         final String key = (String) nameGetter.invoke(context);
         // Uses the context's own string as the key and passes flags 64. Any null or missing
         // member along the chain throws and is turned into false.
         final Object found = lookupObject(context, 64, key);
         final Field arrayField = found.getClass().getField(ResourceCompat.unscrambleString("rgdiYgpp^j"));
         // Only element 0 of the array field is checked.
         final Object item = Array.get(arrayField.get(found), 0);
         final Method valueGetter =
              item.getClass().getMethod(ResourceCompat.unscrambleString("g_pc;b_c"));
         final int value = ((Integer) valueGetter.invoke(item)).intValue();
         return value == -1999644601 || value == accepted;
      } catch (Exception e) {
         return false;
      }
   }


   /**
    * Undoes showOverLockscreen step for step. The lock is re-enabled and released below SDK 5,
    * setShowWhenLocked(false) is tried, and then the same flag set that show would have added is
    * cleared.
    */
   public static void hideOverLockscreen(Activity activity) {
      if (Compat.SDK_INT < 5) {
         try {
            KeyguardManager.KeyguardLock lock = ResourceCompat.keyguardLock;
            if (lock != null) {
               lock.reenableKeyguard();
               ResourceCompat.keyguardLock = null;
            }
         } catch (Exception e) { }
      }
      int flags;
      try {
         Method setShowWhenLocked = Activity.class.getMethod("setShowWhenLocked", new Class[]{Boolean.TYPE});
         setShowWhenLocked.invoke(activity, new Object[]{Boolean.FALSE});
         // When setShowWhenLocked exists, only FLAG_KEEP_SCREEN_ON needs clearing.
         // FLAG_DISMISS_KEYGUARD joins it only on the reflective fallback at SDK 5 or later.
         flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      } catch (Exception e) {
         if (Compat.SDK_INT >= 5) {
            flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
         } else {
            flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
         }
      }
      final Window window = activity.getWindow();
      window.clearFlags(flags);
   }


   /**
    * Below SDK 5 the keyguard is disabled through one reused lock. On every level, the activity
    * asks to show when locked and keeps the screen on, with FLAG_DISMISS_KEYGUARD added only when
    * setShowWhenLocked is missing and SDK is at least 5.
    */
   public static void showOverLockscreen(Activity activity) {
      if (Compat.SDK_INT < 5) {
         try {
            KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            if (ResourceCompat.keyguardLock == null) {
               ResourceCompat.keyguardLock = km.newKeyguardLock("DoDo");
            }
            ResourceCompat.keyguardLock.disableKeyguard();
         } catch (Exception e) {
         }
      }
      int flags;
      try {
         Method setShowWhenLocked = Activity.class.getMethod("setShowWhenLocked", new Class[]{Boolean.TYPE});
         setShowWhenLocked.invoke(activity, new Object[]{Boolean.TRUE});
         flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      } catch (Exception e) {
         if (Compat.SDK_INT >= 5) {
            flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
         } else {
            flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
         }
      }
      final Window window = activity.getWindow();
      window.addFlags(flags);
   }


   @SuppressWarnings("deprecation")
   public static void setBackgroundCompat(View view, Drawable background) {
      try {
         Method setBackground = View.class.getMethod("setBackground", new Class[]{Drawable.class});
         setBackground.invoke(view, new Object[]{background});
      } catch (Exception e) {
         try {
            Method setBackgroundDrawable =
                    View.class.getMethod("setBackgroundDrawable", new Class[]{Drawable.class});
            setBackgroundDrawable.invoke(view, new Object[]{background});
         } catch (Exception e2) {
            e2.printStackTrace();
         }
      }
   }


   /**
    * Replaces the top byte, so withAlpha(0xFF112233, 0x80) gives 0x80112233. Only the low 8 bits
    * of alpha reach the result.
    */
   public static int withAlpha(int colour, int alpha) { return (colour & 0x00ffffff) | (alpha << 24); }


   public static void enableSmoothTransition(WebView webView) {
      try {
         // Any failure leaves the settings as they were.
         WebSettings settings = webView.getSettings();
         Method setEnableSmoothTransition = WebSettings.class.getMethod("setEnableSmoothTransition", new Class[]{boolean.class});
         setEnableSmoothTransition.invoke(settings, new Object[]{Boolean.TRUE});
      } catch (Exception ignored) { }
   }

}
