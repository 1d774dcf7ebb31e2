/*
 * Rebuilds bitmaps and geometry that depend on size each time a view tree finishes layout, and the
 * mode fixed at construction picks which of three activities it serves. Mode 0 paints the startup
 * screen's two background layers: the clouds picture behind the root, and the ground, side images
 * and dodo behind the chart. It also fits the iKnow view over the dodo, restarts the scroller
 * thread and posts a delayed task once. Mode 1 pauses the egg game thread, paints the board
 * background and slot marks, and sets the renderer's scale, limits and sprite bitmaps, then
 * redraws and resumes. Any other mode resizes the card renderer under its lock and redraws the
 * chart and progress images.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calnozo.dodo.R;
import com.calnozo.dodo.StartupActivity;
import com.calnozo.dodo.eastegg.EasteggActivity;
import com.calnozo.dodo.game.GameActivity;

import app.cards.CardBoardRenderer;
import app.compat.ResourceCompat;
import app.dodo.ui.GameAction;
import app.dodo.ui.GameHud;
import app.dodo.ui.GameSession;
import app.gameutil.AnimationFactory;
import app.timer.GameRenderer;
import app.timer.SlotPosition;
import app.util.AssetLoader;

/**
 * The activity must be of the class its mode casts to: StartupActivity for 0, EasteggActivity for
 * 1 and GameActivity for any other value. Otherwise onGlobalLayout throws ClassCastException.
 */
public final class LayoutSetupListener implements ViewTreeObserver.OnGlobalLayoutListener {

  public final int mode;

  public final Activity activity;

  public LayoutSetupListener( final Activity activity, final int mode ) {
    super();
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onGlobalLayout() {
    switch( mode ) {
    case 0:
      final StartupActivity startup = (StartupActivity) activity;
      final ScrollController controller = startup.ticker;
      final ViewGroup view = startup.root;
      // The controller is pointed at the current root on every pass, before the size check.
      controller.view = view;

      final int width = view.getWidth();
      final int height = view.getHeight();

      // The last seen size, kept in lastWidth/lastHeight, skips the bitmap rebuild when width and
      // height are unchanged. The scroller restart below still runs on every pass.
      if( width != controller.lastWidth || height != controller.lastHeight ) {
        controller.lastWidth = width;
        controller.lastHeight = height;
        float scale;
        final Context ctx = controller.context;
        final Resources res = ctx.getResources();
        Bitmap bitmap;
        Drawable oldBackground;
        Bitmap canvasBitmap;
        Canvas canvas;

        /*
         * Fresh background.
         */
        canvasBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        canvas = new Canvas( canvasBitmap );
        // The clouds picture is loaded without alpha, since it fills the whole view. If it fails
        // to load, none of the layers below are drawn in this pass.
        Bitmap srcBitmap = AssetLoader.loadBitmap( ctx, "clouds", Bitmap.Config.RGB_565, false );
        if( srcBitmap != null ) {
          int bw = srcBitmap.getWidth();
          int bh = srcBitmap.getHeight();
          // In portrait the picture's width is matched exactly (sx), and its height uses the
          // larger ratio so the picture covers the view; then it is centered. For example, a
          // 1000x800 picture on a 720x1280 view gives sx = 720/1000 = 0.72 and scale = max(0.72,
          // 1280/800) = 1.6.
          if( width < height ) {
            float sx = (float) width / bw;
            scale = Math.max( sx, (float) height / bh );
            if( scale != 1 || sx != 1 ){
              bw = AssetLoader.scale( bw, sx );
              bh = AssetLoader.scale( bh, scale );
              srcBitmap = ResourceCompat.scaleBitmap( srcBitmap, bw, bh );
            }
            canvas.drawBitmap( srcBitmap, ( width - bw ) >> 1, ( height - bh ) >> 1, null );
          } else {
            // In landscape the picture is drawn rotated 90 degrees, so its height is matched
            // against the view width (sy) and its width against the view height.
            float sy = (float) width / bh;
            scale = Math.max( sy, (float) height / bw );
            if( scale != 1 || sy != 1 ){
              bw = AssetLoader.scale( bw, scale );
              bh = AssetLoader.scale( bh, sy );
              srcBitmap = ResourceCompat.scaleBitmap( srcBitmap, bw, bh );
            }
            final Matrix matrix = new Matrix();
            matrix.setRotate( 90 );
            // Rotating about the origin moves the picture to x from -bh to 0 and y from 0 to bw.
            // Adding (bh + width) / 2 centers it horizontally, and (height - bw) / 2 centers it
            // vertically.
            matrix.postTranslate( ( bh + width ) >> 1, ( height - bw ) >> 1 );
            canvas.drawBitmap( srcBitmap, matrix, null );
          }
          // The picture has already been drawn into canvasBitmap, so the source can be recycled.
          srcBitmap.recycle();

          // The old background's bitmap is recycled only after the new drawable is installed, so
          // the view is never left showing a recycled bitmap.
          oldBackground = view.getBackground();
          ResourceCompat.setBackgroundCompat( view,
              ResourceCompat.createBitmapDrawable( res, canvasBitmap ) );
          if( oldBackground instanceof BitmapDrawable ){
            ((BitmapDrawable) oldBackground).getBitmap().recycle();
          }

          // A second, transparent full-size bitmap collects the scenery layer that goes behind the
          // chart.
          canvasBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
          canvas = new Canvas( canvasBitmap );

          final Bitmap.Config bitmapOptions = Bitmap.Config.ARGB_4444;

          bitmap = AssetLoader.loadBitmap( ctx, "mmenu_bkgr_btm", bitmapOptions, false );
          if( bitmap != null ) {
            int scaledW, scaledH;
            // Both branches give the ground the same cover scale and draw it centered on the
            // bottom edge. They differ only in when scale drops to 75 percent. In landscape it
            // drops right here, so the left image shrinks too; in portrait it drops after the left
            // image.
            if( width < height ) {
              scaledW = AssetLoader.scale( bitmap.getWidth(), scale );
              scaledH = AssetLoader.scale( bitmap.getHeight(), scale );
            } else {
              scaledH = AssetLoader.scale( bitmap.getHeight(), scale );
              scaledW = AssetLoader.scale( bitmap.getWidth(), scale );
              scale *= 0.75f;
            }
            final Bitmap scaled = ResourceCompat.scaleBitmap( bitmap, scaledW, scaledH );
            canvas.drawBitmap( scaled, ( width - scaledW ) >> 1, height - scaledH, null );
            scaled.recycle();
          }

          bitmap = AssetLoader.loadBitmap( ctx, "mmenu_bkgr_left", bitmapOptions, false );
          if( bitmap != null ) {
            final int scaledW = AssetLoader.scale( bitmap.getWidth(), scale );
            final int scaledH = AssetLoader.scale( bitmap.getHeight(), scale );
            final Bitmap scaled = ResourceCompat.scaleBitmap( bitmap, scaledW, scaledH );
            // The left image hangs 300 scaled units past the left edge, and its bottom sits 100
            // scaled units above the view's bottom.
            canvas.drawBitmap( scaled, -300 * scale, height - scaledH - 100 * scale, null );
            scaled.recycle();
          }

          // From here on both orientations use 75 percent of the cover scale. For example, 1.6
          // becomes 1.2 for the right image and the dodo.
          if( width < height )
            scale *= 0.75f;

          bitmap = AssetLoader.loadBitmap( ctx, "mmenu_bkgr_right", bitmapOptions, false );
          if( bitmap != null ) {
            final int scaledW = AssetLoader.scale( bitmap.getWidth(), scale );
            final int scaledH = AssetLoader.scale( bitmap.getHeight(), scale );
            final Bitmap scaled = ResourceCompat.scaleBitmap( bitmap, scaledW, scaledH );
            canvas.drawBitmap( scaled, width - scaledW, height - scaledH - 100 * scale, null );
            scaled.recycle();
          }

          bitmap = AssetLoader.loadBitmap( ctx, "dodo", bitmapOptions, false );
          if( bitmap != null ) {
            final int scaledW = AssetLoader.scale( bitmap.getWidth(), scale );
            final int scaledH = AssetLoader.scale( bitmap.getHeight(), scale );
            final Bitmap scaled = ResourceCompat.scaleBitmap( bitmap, scaledW, scaledH );

            // The dodo sits 50 scaled units in from the right edge, and its bottom sits 170 scaled
            // units above the view's bottom.
            final float x = width - scaledW - 50 * scale;
            final float y = height - scaledH - 170 * scale;

            canvas.drawBitmap( scaled, x, y, null );
            scaled.recycle();

            // iKnow is laid over the dodo image, inset on every side, so its size shrinks by twice
            // the inset. The cast requires the parent to use margin layout params.
            final View iKnow = view.findViewById( R.id.iKnow );
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iKnow.getLayoutParams();
            // The inset is a dimension resource truncated to whole pixels. For example, scaledW
            // 300 with inset 12 gives a width of 276.
            final int inset = (int) res.getDimension( 2130968640 );
            lp.leftMargin = (int) x + inset;
            lp.topMargin = (int) y + inset;
            lp.width = scaledW - ( inset << 1 );
            lp.height = scaledH - ( inset << 1 );
            iKnow.setLayoutParams( lp );
          }

          /*
           * The second layer is shown as the background of the chart.
           */
          final View chart = view.findViewById( R.id.chart );
          oldBackground = chart.getBackground();
          ResourceCompat.setBackgroundCompat( chart,
              ResourceCompat.createBitmapDrawable( res, canvasBitmap ) );
          if( oldBackground instanceof BitmapDrawable ){
            ((BitmapDrawable) oldBackground).getBitmap().recycle();
          }
        }
      }
      /*
       * Restart scroller.
       */
      if( startup.menuBuilt ){
        // Any earlier scroller thread is interrupted and dropped before a new thread runs the same
        // scroller Runnable, so the controller only refers to the newest one. Nothing restarts
        // until the menu is built.
        final Thread running = controller.thread;
        if( running != null ) {
          running.interrupt();
          controller.thread = null;
        }
        ( controller.thread = new Thread( controller.scroller ) ).start();
      }

      // The created flag makes sure the task built with 2 and this listener is posted only once,
      // 300 ms after the first layout.
      if( !startup.created ){
        startup.created = true;
        startup.root.postDelayed( new androidx.lifecycle.OwnerTask( 2, this ), 300 );
      }
      break;
    case 1:
      final EasteggActivity egg = (EasteggActivity) activity;
      // Nothing happens until the board view reports ready. The game thread is paused while the
      // renderer's fields and bitmaps are replaced, and resumed at the end.
      if( egg.boardView.isReady() ) {
        if( egg.gameThread != null ){
          egg.gameThread.pause();
        }

        final GameRenderer renderer = egg.renderer;
        final View board = egg.boardView;
        final int ew = board.getWidth();
        final int eh = board.getHeight();
        final float fw = ew;
        final float fh = eh;
        final Context ectx = renderer.context;

        /*
         * Background layer.
         */
        Bitmap src = AssetLoader.loadBitmap( ectx, "clouds", Bitmap.Config.RGB_565, true );
        int sw = src.getWidth();
        int sh = src.getHeight();
        // fitScale is the smaller ratio, so the whole picture would fit inside the board, and it
        // becomes the renderer's base scale. For example, 1000x800 on 720x1280 gives min(0.72,
        // 1.6) = 0.72.
        final float fitScale = Math.min( fw / sw, fh / sh );
        renderer.scale = fitScale;
        renderer.originX = ew >> 1;
        // originX is the horizontal center, and offsetY lies 32 scaled units above the bottom.
        renderer.offsetY = fh - 32 * fitScale;
        renderer.baseY = AssetLoader.scale( 10, fitScale );

        final Bitmap bg = Bitmap.createBitmap( ew, eh, Bitmap.Config.ARGB_8888 );
        final Canvas canvas = new Canvas( bg );
        final Matrix matrix = renderer.matrix;
        if( ew > eh ) {
          matrix.setRotate( 90 );
          // Rotation puts the picture at x from -sh to 0, and translating by sh brings it back to
          // 0 to sh.
          matrix.postTranslate( sh, 0 );
          /* Rotated image: width and height change places. */
          final int swap = sw;
          sw = sh;
          sh = swap;
        } else {
          matrix.reset();
        }
        // The cover ratio uses the swapped sizes when the picture is rotated. The matrix only
        // enlarges: when up is 1 or less, the picture is drawn at its own size.
        final float up = Math.max( fw / sw, fh / sh );
        if( up > 1 ) {
          matrix.postScale( up, up );
        }
        canvas.drawBitmap( src, matrix, null );
        src.recycle();

        src = AssetLoader.loadBitmap( ectx, "mmenu_bkgr_btm", Bitmap.Config.ARGB_4444, false );
        final int groundW = src.getWidth();
        // The ground is stretched to at least the full board width, squashed to 70 percent in
        // height, and drawn centered on the bottom edge.
        final float groundScale = Math.max( renderer.scale, fw / groundW );
        final int groundScaledW = AssetLoader.scale( groundW, groundScale );
        final int groundScaledH = AssetLoader.scale( src.getHeight(), groundScale * 0.7f );
        Bitmap scaled = ResourceCompat.scaleBitmap( src, groundScaledW, groundScaledH );
        canvas.drawBitmap( scaled, ( ew - groundScaledW ) >> 1, eh - groundScaledH, null );
        scaled.recycle();

        src = AssetLoader.loadBitmap( ectx, "bbab_tree", Bitmap.Config.ARGB_8888, false );
        float imageScale = renderer.scale * 1.65f;
        int scaledH = AssetLoader.scale( src.getHeight(), imageScale );
        scaled = ResourceCompat.scaleBitmap( src, AssetLoader.scale( src.getWidth(), imageScale ), scaledH );
        // The tree's left edge sits 810 scaled units left of center, and its bottom sits 10 scaled
        // units above offsetY.
        canvas.drawBitmap( scaled, renderer.originX - 810 * renderer.scale, renderer.offsetY - renderer.scale * 10 - scaledH, null );

        src = AssetLoader.loadBitmap( ectx, "mmenu_bkgr_left", Bitmap.Config.ARGB_8888, false );
        imageScale = renderer.scale * 0.8f;
        scaledH = AssetLoader.scale( src.getHeight(), imageScale );
        scaled = ResourceCompat.scaleBitmap( src, AssetLoader.scale( src.getWidth(), imageScale ), scaledH );
        /* Mirrored horizontally. */
        matrix.setScale( -1, 1 );
        // After the flip the image spans -width to 0, so this translation puts its right edge 780
        // scaled units right of center.
        matrix.postTranslate( 780 * renderer.scale + renderer.originX, renderer.offsetY - renderer.scale * 15 - scaledH );
        canvas.drawBitmap( scaled, matrix, null );

        imageScale = renderer.scale * 0.9f;
        final Resources resources = renderer.resources;
        // This resource image is drawn in the top-right corner, inset by off on both sides, at
        // alpha 224 of 255.
        src = ResourceCompat.decodeResource( resources, 2131034215, Bitmap.Config.ARGB_4444 );
        final int scaledW = AssetLoader.scale( src.getWidth(), imageScale );
        scaled = ResourceCompat.scaleBitmap( src, scaledW, AssetLoader.scale( src.getHeight(), imageScale ) );
        final Paint paint = new Paint();
        paint.setAlpha( 224 );
        final float off = renderer.scale * 10;
        canvas.drawBitmap( scaled, ew - scaledW - off, off, paint );
        scaled.recycle();

        /*
         * Slot marks.
         */
        final float outer = 20 * renderer.scale;
        final float inner = renderer.scale * 10;
        paint.setAlpha( 255 );
        // Each slot and scale step gets two filled circles at the renderer's position, 20 and 10
        // scaled units in radius, drawn in two colors. The transfer mode is cleared before each
        // pair.
        for( final SlotPosition pos : SlotPosition.values() ) {
          for( int i = 0; i < GameRenderer.scaleStepCount; i++ ) {
            final PointF pt = renderer.getPosition( pos, i );
            paint.setXfermode( null );
            paint.setColor( -862331393 );
            canvas.drawCircle( pt.x, pt.y, outer, paint );
            paint.setColor( -2011028958 );
            canvas.drawCircle( pt.x, pt.y, inner, paint );
          }
        }
        ResourceCompat.setBackgroundCompat( board, ResourceCompat.createBitmapDrawable( resources, bg ) );
        // The right and bottom limits lie 26 scaled units inside the board edges.
        final float edge = renderer.scale * 26;
        renderer.rightLimit = fw - edge;
        renderer.bottomLimit = fh - edge;
        renderer.edgeSize = edge;

        /*
         * Counter images: the strip is cut into ten equal slices.
         */
        final float digitScale = renderer.scale * 0.5f;
        final Bitmap digitStrip = ResourceCompat.decodeResource( renderer.resources, 2131034170,
            Bitmap.Config.ARGB_4444 );
        renderer.dragBitmap = ResourceCompat.decodeResource( renderer.resources, 2131034143, Bitmap.Config.ARGB_4444 );
        final int digitH = digitStrip.getHeight();
        // Integer division drops any remainder, so a strip whose width is not a multiple of ten
        // loses its last few columns.
        final int digitW = digitStrip.getWidth() / 10;
        final int scaledDigitH = AssetLoader.scale( digitH, digitScale );
        final int scaledDigitW = AssetLoader.scale( digitW, digitScale );
        final int separatorW = AssetLoader.scale( renderer.dragBitmap.getWidth(), digitScale );
        // Counter width is four digits, each with spacing, plus one separator; spacing is the
        // separator width scaled by digitScale again. For example, separatorW 8 and digitScale 0.5
        // give spacing 4, and with scaledDigitW 20 the width is (4 + 20) * 4 + 8 = 104. The height
        // adds padding above and below.
        final int counterW = ( ( renderer.gapWidth = AssetLoader.scale( separatorW, digitScale ) ) + scaledDigitW ) * 4 + separatorW;
        // The previous counter bitmap is recycled before a new one is made. Its height is the
        // digit height plus baseY above and below.
        GameRenderer.recycleBitmap( renderer.backBitmap );
        renderer.backBitmap = Bitmap.createBitmap( counterW, ( renderer.baseY << 1 ) + scaledDigitH, Bitmap.Config.ARGB_8888 );
        renderer.dragBitmap = ResourceCompat.scaleBitmap( renderer.dragBitmap, separatorW, scaledDigitH );
        int digitX = 0;
        // Slice i starts at i * digitW. For example, a 250-wide strip gives digitW 25, and digit 3
        // starts at x 75.
        for( int i = 0; i < 10; i++ ) {
          renderer.digitBitmaps[ i ] = ResourceCompat.scaleBitmap( Bitmap.createBitmap( digitStrip, digitX, 0, digitW, digitH ),
              scaledDigitW, scaledDigitH );
          digitX += digitW;
        }

        final Bitmap body = AssetLoader.loadBitmap( renderer.context, "dbody", Bitmap.Config.ARGB_4444, false );
        // One body image feeds two sets of head bitmaps, each picked by its own row index table.
        renderer.buildHeadBitmaps( body, renderer.faceBitmaps, GameRenderer.rowIndicesA );
        renderer.buildHeadBitmaps( body, renderer.hiliteBitmaps, GameRenderer.rowIndicesB );
        final Bitmap[] tiles = renderer.stackBitmaps;
        renderer.loadScaledBitmaps( renderer.scale * 0.55f, GameRenderer.backNames, tiles, Bitmap.Config.ARGB_8888 );
        // The tile size is read from the first scaled tile, so loadScaledBitmaps must have filled
        // index 0.
        final int tileW = tiles[ 0 ].getWidth();
        final int tileH = tiles[ 0 ].getHeight();
        /* Five tiles with four half-tile gaps. */
        final int rowWidth = ( renderer.spacing = tileW >> 1 ) * 4 + tileW * 5;
        GameRenderer.recycleBitmap( renderer.scoreBitmap );
        renderer.scoreBitmap = Bitmap.createBitmap( rowWidth, tileH, Bitmap.Config.ARGB_4444 );
        // For example, with tileW 60 the spacing is 30, the row width is 30 * 4 + 60 * 5 = 420,
        // and rowX is originX - 210. rowY lies halfway between the counter height and the tile
        // height above bottomLimit.
        renderer.rowX = renderer.originX - rowWidth * 0.5f;
        renderer.rowTop = ( renderer.rowY = renderer.bottomLimit - ( renderer.backBitmap.getHeight() + tileH ) * 0.5f ) - tileH * 0.5f
            - renderer.spacing;
        renderer.loadScaledBitmaps( renderer.scale * 0.55f, GameRenderer.protNames, renderer.emptyBitmaps, Bitmap.Config.ARGB_8888 );

        // With every bitmap rebuilt, the current score stack is drawn again.
        egg.renderer.drawStack( egg.score );

        /*
         * Set pause text (if any).
         */
        final String txt = egg.pendingText;
        if( txt != null ) {
          egg.renderer.showPauseText( txt );
        }

        if( egg.gameThread != null ) {
          // The redraw is requested before the thread resumes, so the first frame after resuming
          // uses the new bitmaps.
          egg.gameThread.requestRedraw();
          egg.gameThread.resume( false );
        }
      }
      break;
    default:
      final GameActivity gameActivity = (GameActivity) activity;
      // A finishing activity is left alone.
      if( !gameActivity.isFinishing() ) {
        gameActivity.refreshPanelColors();
        final GameHud hud = gameActivity.presenter;
        if( hud.boardView.isReady() ) {
          final CardBoardRenderer renderer = hud.renderer;
          // Holding the renderer's lock keeps other code that synchronizes on the renderer from
          // seeing sizes and bitmaps half replaced.
          synchronized( renderer ) {
            final int bw = renderer.boardView.getWidth();
            final int bh = renderer.boardView.getHeight();
            final float fbw = bw;
            renderer.centerX = fbw * 0.5f;
            final float fbh = bh;
            renderer.centerY = 0.5f * fbh;
            // All five layers are recycled here and rebuilt by buildLabel below; null or already
            // recycled layers are skipped.
            for( int i = 0; i < 5; i++ ) {
              final Bitmap layer = renderer.renderedBitmaps[ i ];
              if( layer != null && !layer.isRecycled() ) {
                layer.recycle();
              }
            }
            final float size;
            // The board size is the shorter side, capped at two thirds of the longer one. For
            // example, 720x1280 gives min(720, 853.3) = 720.
            if( bw <= bh ) {
              size = Math.min( fbw, fbh * 0.66666f );
            } else {
              size = Math.min( fbh, fbw * 0.66666f );
            }
            renderer.boardScale = size;
            // cardScale is size / 400, so a 720 board draws cards at 1.8 times the face sheet's cell size.
            final float cardScale = size * 0.0025f;
            renderer.cardWidth = AssetLoader.scale( renderer.cardBitmaps.cellWidth, cardScale );
            final int cardHeight = renderer.cardHeight = AssetLoader.scale( renderer.cardBitmaps.cellHeight, cardScale );
            final GameSession session = renderer.game;
            // In solo mode there are no chip stacks; only the sizes, slots and card images are
            // recomputed.
            if( !session.soloMode ) {
              final int slotWidth = renderer.slotWidth = renderer.cardWidth >> 1;
              renderer.slotHeight = cardHeight >> 1;
              renderer.stackSpacing = slotWidth * 0.15f;
              // More than one pack cuts the offset step to 45 percent.
              if( session.settings.packCountRule.getValue() + 1 > 1 ) {
                renderer.stackSpacing *= 0.45f;
              }
              // The chip background is built before the stacks are updated against it.
              renderer.createChipBackground();
              renderer.updateChipStacks();
            }
            final AnimationFactory factory = renderer.animFactory;
            // The animation factory gets the new card size before the slots are laid out and the
            // card images are scaled.
            factory.width = renderer.cardWidth;
            factory.height = renderer.cardHeight;
            renderer.layoutSlots();
            renderer.scaleCardBitmaps();
            // All five labels are rebuilt, replacing the layers recycled above.
            for( int i = 0; i < 5; i++ ) {
              renderer.buildLabel( i );
            }
            // A running animation draws its next frame at the new geometry by itself, and there is
            // no drag; cards at rest are put on the new slots.
            if( !renderer.isAnimating() ) {
              renderer.resetTransforms( renderer.tableauCoords );
            }
          }
          if( hud.chartButton != null ) {
            /*
             * Prepare image layer for chart.
             */
            final int chartSize = Math.min( hud.chartButton.getWidth(), hud.chartButton.getHeight() );
            hud.chartButton.setImageBitmap( Bitmap.createBitmap( chartSize, chartSize, Bitmap.Config.ARGB_4444 ) );
            hud.renderer.pieView = hud.chartButton;
            hud.renderer.drawPieChart();
          }
          if( hud.slvProgressView != null ) {
            // The ring bitmap is always replaced, but it is shown and drawn only in the Thinking
            // stage.
            final int ringSize = Math.min( hud.slvProgressView.getWidth(),
                hud.slvProgressView.getHeight() );
            hud.slvProgressView.setImageBitmap( Bitmap.createBitmap( ringSize, ringSize, Bitmap.Config.ARGB_4444 ) );
            if( hud.game.getStage() == GameAction.Thinking ) {
              hud.slvProgressView.setVisibility( View.VISIBLE );
              hud.renderer.drawProgressRing( hud.slvProgressView );
            } else {
              hud.slvProgressView.setVisibility( View.INVISIBLE );
            }
          }
          // A full redraw is skipped while the stage is NewGame.
          if( hud.game.getStage() != GameAction.NewGame ) {
            hud.renderer.redraw();
          }
        }
      }
      break;
    }
  }
}
