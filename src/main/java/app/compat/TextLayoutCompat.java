/*
 * Builds a StaticLayout over the whole text at the given width, with normal alignment, no extra
 * line spacing and font padding included. API 23 and later use the Builder; older levels use the
 * deprecated constructor with the same settings.
 */
package app.compat;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public abstract class TextLayoutCompat {
   @SuppressWarnings("deprecation")
   public static StaticLayout createStaticLayout(CharSequence text, TextPaint paint, int width) {
      StaticLayout layout;
      if (Compat.SDK_INT >= 23) {
         StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width);
         builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
         // Additive spacing 0 and multiplier 1, matching the constructor's arguments 1f and 0f,
         // which come in the opposite order there.
         builder.setLineSpacing(0f, 1f);
         builder.setIncludePad(true);
         layout = builder.build();
      } else {
         layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
      }
      return layout;
   }
}
