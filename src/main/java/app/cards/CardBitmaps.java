/*
 * Maps a card's integer value to one of its bitmaps: a shared back face or an entry in a
 * suit-by-slot face table that callers fill. recycleFaces frees that table, and finalize also
 * calls it.
 */
package app.cards;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.calnozo.dodo.game.data.PlayingCard;

public final class CardBitmaps {
  
  public static final Bitmap.Config PIXEL_CONFIG = Bitmap.Config.ARGB_4444;
  
  public final Resources resources;
  public int cellWidth = 0;
  public int cellHeight = 0;
  
  public Bitmap backFace;
  public Bitmap[][] faces;
  
  public CardBitmaps(Resources res) {
    resources = res;
  }

  // Gets the card bitmap.
  public final Bitmap getCardBitmap(final PlayingCard card) {
    if (card == null) { return null; }
    
    final int cardIndex = card.getValue();
    // Index 120 stands for a face-down card.
    if (cardIndex == 120) {
      return backFace;
    }
    
    // Example: value 23 gives suit 1, rank 10 and slot 11; value 27 gives suit 2, rank 1 and slot
    // 1.
    final int suit = cardIndex == 120 ? -1 : cardIndex / 13;
    final int rank = cardIndex == 120 ? -1 : cardIndex % 13;
    // Ranks from 10 upwards sit one slot further in the face table.
    final int slot = (rank >= 10) ? rank+1 : rank;
    // Slots reach 13, so each row needs at least 14 entries.
    return faces[suit][slot];
  }
  
  public final void recycleFaces() {
    if (faces != null) {
      int i, j, length;
      for (i = 0, length = faces.length; i < length; i++) {
        for (j = 0; j < faces[i].length; j++) {
          if (faces[i][j] != null) {
            faces[i][j].recycle();
          }
        }
      }
      // Nulling the table makes later calls, including the one from finalize, skip the loop.
      faces = null;
    }
  }
  
  @Override
  public final void finalize() throws Throwable {
    recycleFaces();
    super.finalize();
  }
}
