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
 * Global-layout callback that sizes and paints layout-dependent bitmaps for one of three screens.
 * The mode value picks the screen: 0 is the startup menu, 1 is the easter-egg board, and any other
 * value is the game screen. It can fire on every layout pass, so each branch rebuilds from the
 * current view sizes.
 */
public final class LayoutSetupListener implements ViewTreeObserver.OnGlobalLayoutListener {

  public final int mode;

  public final Activity activity;

  /**
   * mode must match the activity's concrete type, because onGlobalLayout casts the activity by
   * mode.
   */
  public LayoutSetupListener( final Activity activity, final int mode ) {
    super();
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onGlobalLayout() {
    switch( mode ) {
    case 0:
      final StartupActivity st = (StartupActivity) activity;
      final ScrollController controller = st.ticker;
      final ViewGroup view = st.root;
      controller.view = view;

      final int width = view.getWidth();
      final int height = view.getHeight();

      // The last seen size, kept in lastStep/lastPhase, skips the bitmap rebuild when width and
      // height are unchanged. The scroller restart below still runs on every pass.
      if( width != controller.lastStep || height != controller.lastPhase ) {
        controller.lastStep = width;
        controller.lastPhase = height;
        float scale;
        final Context ctx = controller.context;
        final Resources res = ctx.getResources();
        Bitmap b;
        Drawable d;
        Bitmap canvasBitmap;
        Canvas canvas;

        /*
         * Fresh background.
         */
        canvasBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        canvas = new Canvas( canvasBitmap );
        Bitmap srcBitmap = AssetLoader.loadBitmap( ctx, "clouds", Bitmap.Config.RGB_565, false );
        if( srcBitmap != null ) {
          int bw = srcBitmap.getWidth();
          int bh = srcBitmap.getHeight();
          // Portrait draws the clouds upright. The width fits the view exactly (sx), and the
          // height takes the larger factor so the image covers the view, with the overflow
          // centred. For example, a 480x800 view and a 600x600 image give sx 0.8 and scale about
          // 1.333, so the image becomes about 480x800.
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
            // Landscape rotates the image 90 degrees, so its height spans the view width and its
            // width spans the view height.
            float sy = (float) width / bh;
            scale = Math.max( sy, (float) height / bw );
            if( scale != 1 || sy != 1 ){
              bw = AssetLoader.scale( bw, scale );
              bh = AssetLoader.scale( bh, sy );
              srcBitmap = ResourceCompat.scaleBitmap( srcBitmap, bw, bh );
            }
            // Rotating about the origin puts the image at x from -bh to 0. Translating by (bh +
            // width) / 2, which is bh + (width - bh) / 2, moves it right by bh and centres it.
            final Matrix matrix = new Matrix();
            matrix.setRotate( 90 );
            matrix.postTranslate( ( bh + width ) >> 1, ( height - bw ) >> 1 );
            canvas.drawBitmap( srcBitmap, matrix, null );
          }
          srcBitmap.recycle();

          // The old background is read before it is replaced, and its bitmap is recycled only once
          // the view holds the new drawable.
          d = view.getBackground();
          ResourceCompat.setBackgroundCompat( view,
              ResourceCompat.createBitmapDrawable( res, canvasBitmap ) );
          if( d instanceof BitmapDrawable ){
            ((BitmapDrawable) d).getBitmap().recycle();
          }

          // Second, transparent layer; it becomes the chart background below.
          canvasBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
          canvas = new Canvas( canvasBitmap );

          final Bitmap.Config bitmapOptions = Bitmap.Config.ARGB_4444;

          // scale carries over from the cloud fit, so the decorations match the background.
          b = AssetLoader.loadBitmap( ctx, "mmenu_bkgr_btm", bitmapOptions, false );
          if( b != null ) {
            int wtt, htt;
            // Landscape cuts scale to 0.75 after the bottom strip, so the left image is drawn
            // smaller. Portrait cuts it only after the left image.
            if( width < height ) {
              wtt = AssetLoader.scale( b.getWidth(), scale );
              htt = AssetLoader.scale( b.getHeight(), scale );
            } else {
              htt = AssetLoader.scale( b.getHeight(), scale );
              wtt = AssetLoader.scale( b.getWidth(), scale );
              scale *= 0.75f;
            }
            final Bitmap tmb = ResourceCompat.scaleBitmap( b, wtt, htt );
            canvas.drawBitmap( tmb, ( width - wtt ) >> 1, height - htt, null );
            tmb.recycle();
          }

          b = AssetLoader.loadBitmap( ctx, "mmenu_bkgr_left", bitmapOptions, false );
          if( b != null ) {
            final int wt = AssetLoader.scale( b.getWidth(), scale );
            final int ht = AssetLoader.scale( b.getHeight(), scale );
            final Bitmap tmb = ResourceCompat.scaleBitmap( b, wt, ht );
            // The negative x lets the left decoration hang 300 scaled pixels past the left edge,
            // 100 scaled pixels above the bottom.
            canvas.drawBitmap( tmb, -300 * scale, height - ht - 100 * scale, null );
            tmb.recycle();
          }

          // Landscape already applied the 0.75 factor, so both orientations draw the right image
          // and the dodo at 0.75 of the fit.
          if( width < height )
            scale *= 0.75f;

          b = AssetLoader.loadBitmap( ctx, "mmenu_bkgr_right", bitmapOptions, false );
          if( b != null ) {
            final int wt = AssetLoader.scale( b.getWidth(), scale );
            final int ht = AssetLoader.scale( b.getHeight(), scale );
            final Bitmap tmb = ResourceCompat.scaleBitmap( b, wt, ht );
            canvas.drawBitmap( tmb, width - wt, height - ht - 100 * scale, null );
            tmb.recycle();
          }

          b = AssetLoader.loadBitmap( ctx, "dodo", bitmapOptions, false );
          if( b != null ) {
            final int wt = AssetLoader.scale( b.getWidth(), scale );
            final int ht = AssetLoader.scale( b.getHeight(), scale );
            final Bitmap tmb = ResourceCompat.scaleBitmap( b, wt, ht );

            final float xx = width - wt - 50 * scale;
            final float yy = height - ht - 170 * scale;

            canvas.drawBitmap( tmb, xx, yy, null );
            tmb.recycle();

            // iKnow is laid over the dodo image, inset by offh on every side, so its size shrinks
            // by twice offh. The cast requires the parent to use margin layout params.
            final View kv = view.findViewById( R.id.iKnow );
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) kv.getLayoutParams();
            final int offh = (int) res.getDimension( 2130968640 );
            lp.leftMargin = (int) xx + offh;
            lp.topMargin = (int) yy + offh;
            lp.width = wt - ( offh << 1 );
            lp.height = ht - ( offh << 1 );
            kv.setLayoutParams( lp );
          }

          /*
           * The second layer is shown as the background of the chart.
           */
          final View cv = view.findViewById( R.id.chart );
          d = cv.getBackground();
          ResourceCompat.setBackgroundCompat( cv,
              ResourceCompat.createBitmapDrawable( res, canvasBitmap ) );
          if( d instanceof BitmapDrawable ){
            ((BitmapDrawable) d).getBitmap().recycle();
          }
        }
      }
      /*
       * Restart scroller.
       */
      if( st.menuBuilt ){
        final ScrollController sc = st.ticker;
        final Thread running = sc.thread;
        if( running != null ) {
          running.interrupt();
          sc.thread = null;
        }
        ( sc.thread = new Thread( sc.scroller ) ).start();
      }

      // The created flag limits the delayed post to the first layout of this activity, 300 ms
      // after it.
      if( !st.created ){
        st.created = true;
        st.root.postDelayed( new androidx.lifecycle.OwnerTask( 2, this ), 300 );
      }
      break;
    case 1:
      final EasteggActivity ea = (EasteggActivity) activity;
      // Nothing is done until the board reports ready; a later layout pass retries. The game
      // thread is paused while renderer fields and bitmaps are replaced, and resumed at the end.
      if( ea.boardView.isReady() ) {
        if( ea.gameThread != null ){
          ea.gameThread.pause();
        }

        final GameRenderer gr = ea.renderer;
        final View bv = ea.boardView;
        final int ew = bv.getWidth();
        final int eh = bv.getHeight();
        final float fw = ew;
        final float fh = eh;
        final Context ectx = gr.context;

        /*
         * Background layer.
         */
        Bitmap src = AssetLoader.loadBitmap( ectx, "clouds", Bitmap.Config.RGB_565, true );
        int sw = src.getWidth();
        int sh = src.getHeight();
        final float es = Math.min( fw / sw, fh / sh );
        gr.scale = es;
        // Layout anchors: the horizontal centre, a baseline 32 scaled pixels above the bottom, and
        // padding of 10 scaled pixels. Later positions are relative to these.
        gr.originX = ew >> 1;
        gr.offsetY = fh - 32 * es;
        gr.baseY = AssetLoader.scale( 10, es );

        final Bitmap bg = Bitmap.createBitmap( ew, eh, Bitmap.Config.ARGB_8888 );
        final Canvas ec = new Canvas( bg );
        final Matrix em = gr.matrix;
        // In landscape the image is rotated and shifted right by its height so it lands at
        // positive x. The swapped sizes let the cover factor use the rotated shape.
        if( ew > eh ) {
          em.setRotate( 90 );
          em.postTranslate( sh, 0 );
          /* Rotated image: width and height change places. */
          final int swap = sw;
          sw = sh;
          sh = swap;
        } else {
          em.reset();
        }
        // The cover factor only ever enlarges; an image already larger than the view stays at
        // native size and is cropped at the right and bottom.
        final float up = Math.max( fw / sw, fh / sh );
        if( up > 1 ) {
          em.postScale( up, up );
        }
        ec.drawBitmap( src, em, null );
        src.recycle();

        src = AssetLoader.loadBitmap( ectx, "mmenu_bkgr_btm", Bitmap.Config.ARGB_4444, false );
        final int gw = src.getWidth();
        // The ground strip spans at least the full view width, and its height is squashed to 0.7
        // of that factor.
        final float gs = Math.max( gr.scale, fw / gw );
        final int gsw = AssetLoader.scale( gw, gs );
        final int gsh = AssetLoader.scale( src.getHeight(), gs * 0.7f );
        Bitmap scaled = ResourceCompat.scaleBitmap( src, gsw, gsh );
        ec.drawBitmap( scaled, ( ew - gsw ) >> 1, eh - gsh, null );
        scaled.recycle();

        src = AssetLoader.loadBitmap( ectx, "bbab_tree", Bitmap.Config.ARGB_8888, false );
        float fs = gr.scale * 1.65f;
        int th = AssetLoader.scale( src.getHeight(), fs );
        scaled = ResourceCompat.scaleBitmap( src, AssetLoader.scale( src.getWidth(), fs ), th );
        ec.drawBitmap( scaled, gr.originX - 810 * gr.scale, gr.offsetY - gr.scale * 10 - th, null );

        src = AssetLoader.loadBitmap( ectx, "mmenu_bkgr_left", Bitmap.Config.ARGB_8888, false );
        fs = gr.scale * 0.8f;
        th = AssetLoader.scale( src.getHeight(), fs );
        scaled = ResourceCompat.scaleBitmap( src, AssetLoader.scale( src.getWidth(), fs ), th );
        /* Mirrored horizontally. */
        em.setScale( -1, 1 );
        em.postTranslate( 780 * gr.scale + gr.originX, gr.offsetY - gr.scale * 15 - th );
        ec.drawBitmap( scaled, em, null );

        fs = gr.scale * 0.9f;
        final Resources eres = gr.resources;
        src = ResourceCompat.decodeResource( eres, 2131034215, Bitmap.Config.ARGB_4444 );
        final int rw = AssetLoader.scale( src.getWidth(), fs );
        scaled = ResourceCompat.scaleBitmap( src, rw, AssetLoader.scale( src.getHeight(), fs ) );
        final Paint paint = new Paint();
        // Alpha 224 of 255 applies to the top-right image only; it is reset to 255 before the slot
        // marks.
        paint.setAlpha( 224 );
        final float off = gr.scale * 10;
        ec.drawBitmap( scaled, ew - rw - off, off, paint );
        scaled.recycle();

        /*
         * Slot marks.
         */
        final float outer = 20 * gr.scale;
        final float inner = gr.scale * 10;
        paint.setAlpha( 255 );
        // Every slot of every position gets an outer and an inner circle. The Xfermode is cleared
        // before each draw.
        for( final SlotPosition pos : SlotPosition.values() ) {
          for( int i = 0; i < GameRenderer.scaleStepCount; i++ ) {
            final PointF pt = gr.getPosition( pos, i );
            paint.setXfermode( null );
            paint.setColor( -862331393 );
            ec.drawCircle( pt.x, pt.y, outer, paint );
            paint.setColor( -2011028958 );
            ec.drawCircle( pt.x, pt.y, inner, paint );
          }
        }
        ResourceCompat.setBackgroundCompat( bv, ResourceCompat.createBitmapDrawable( eres, bg ) );
        // Drawing limits sit 26 scaled pixels in from the right and bottom.
        final float edge = gr.scale * 26;
        gr.rightLimit = fw - edge;
        gr.bottomLimit = fh - edge;
        gr.edgeSize = edge;

        /*
         * Counter images: the strip is cut into ten equal slices.
         */
        final float ds = gr.scale * 0.5f;
        final Bitmap digitStrip = ResourceCompat.decodeResource( gr.resources, 2131034170,
            Bitmap.Config.ARGB_4444 );
        gr.dragBitmap = ResourceCompat.decodeResource( gr.resources, 2131034143, Bitmap.Config.ARGB_4444 );
        final int dh = digitStrip.getHeight();
        final int dw = digitStrip.getWidth() / 10;
        final int sdh = AssetLoader.scale( dh, ds );
        final int sdw = AssetLoader.scale( dw, ds );
        final int sepw = AssetLoader.scale( gr.dragBitmap.getWidth(), ds );
        // Counter width is four digits, each with spacing, plus one separator; spacing is the
        // separator width scaled by ds again. For example, sepw 8 and ds 0.5 give spacing 4, and
        // with sdw 20 the width is (4 + 20) * 4 + 8 = 104. The height adds padding above and
        // below.
        final int cw = ( ( gr.gapWidth = AssetLoader.scale( sepw, ds ) ) + sdw ) * 4 + sepw;
        // The previous counter is recycled first, since this branch runs on every ready layout.
        GameRenderer.recycleBitmap( gr.backBitmap );
        gr.backBitmap = Bitmap.createBitmap( cw, ( gr.baseY << 1 ) + sdh, Bitmap.Config.ARGB_8888 );
        gr.dragBitmap = ResourceCompat.scaleBitmap( gr.dragBitmap, sepw, sdh );
        int dx = 0;
        for( int i = 0; i < 10; i++ ) {
          gr.digitBitmaps[ i ] = ResourceCompat.scaleBitmap( Bitmap.createBitmap( digitStrip, dx, 0, dw, dh ),
              sdw, sdh );
          dx += dw;
        }

        final Bitmap body = AssetLoader.loadBitmap( gr.context, "dbody", Bitmap.Config.ARGB_4444, false );
        gr.buildHeadBitmaps( body, gr.faceBitmaps, GameRenderer.rowIndicesA );
        gr.buildHeadBitmaps( body, gr.hiliteBitmaps, GameRenderer.rowIndicesB );
        final Bitmap[] tiles = gr.stackBitmaps;
        gr.loadScaledBitmaps( gr.scale * 0.55f, GameRenderer.backNames, tiles, Bitmap.Config.ARGB_8888 );
        final int tw = tiles[ 0 ].getWidth();
        final int tth = tiles[ 0 ].getHeight();
        /* Five tiles with four half-tile gaps. */
        final int rowWidth = ( gr.spacing = tw >> 1 ) * 4 + tw * 5;
        GameRenderer.recycleBitmap( gr.scoreBitmap );
        gr.scoreBitmap = Bitmap.createBitmap( rowWidth, tth, Bitmap.Config.ARGB_4444 );
        gr.rowX = gr.originX - rowWidth * 0.5f;
        // rowY is half the counter-plus-tile height above bottomLimit. rowTop is half a tile and
        // one gap above rowY.
        gr.rowTop = ( gr.rowY = gr.bottomLimit - ( gr.backBitmap.getHeight() + tth ) * 0.5f ) - tth * 0.5f
            - gr.spacing;
        gr.loadScaledBitmaps( gr.scale * 0.55f, GameRenderer.protNames, gr.emptyBitmaps, Bitmap.Config.ARGB_8888 );

        ea.renderer.drawStack( ea.score );

        /*
         * Set pause text (if any).
         */
        final String txt = ea.pendingText;
        if( txt != null ) {
          ea.renderer.showPauseText( txt );
        }

        // The redraw is requested before resuming, so the first frame uses the new layout.
        if( ea.gameThread != null ) {
          ea.gameThread.requestRedraw();
          ea.gameThread.resume( false );
        }
      }
      break;
    default:
      final GameActivity ga = (GameActivity) activity;
      // A finishing activity gets no layout work.
      if( !ga.isFinishing() ) {
        ((GameActivity) activity).refreshPanelColors();
        final GameHud ph = ((GameActivity) activity).presenter;
        if( ph.boardView.isReady() ) {
          final CardBoardRenderer br = ph.renderer;
          // Holding the renderer's lock keeps other code synchronized on it from seeing
          // half-updated sizes or recycled layers.
          synchronized( br ) {
            final int bw = br.boardView.getWidth();
            final int bh = br.boardView.getHeight();
            final float fbw = bw;
            br.centerX = fbw * 0.5f;
            final float fbh = bh;
            br.centerY = 0.5f * fbh;
            // All five layers are recycled here and rebuilt by buildLabel below; null or already
            // recycled layers are skipped.
            for( int i = 0; i < 5; i++ ) {
              final Bitmap layer = br.renderedBitmaps[ i ];
              if( layer != null && !layer.isRecycled() ) {
                layer.recycle();
              }
            }
            final float size;
            // The board side fits the shorter dimension but never exceeds two thirds of the
            // longer. For example, 720x1280 gives min(720, 853.3) = 720.
            if( bw <= bh ) {
              size = Math.min( fbw, fbh * 0.66666f );
            } else {
              size = Math.min( fbh, fbw * 0.66666f );
            }
            br.boardScale = size;
            // k is size / 400, so a 720 board draws cards at 1.8 times the face sheet's cell size.
            final float k = size * 0.0025f;
            br.cardWidth = AssetLoader.scale( br.cardBitmaps.marginX, k );
            final int ch = br.cardHeight = AssetLoader.scale( br.cardBitmaps.marginY, k );
            final GameSession gs = br.game;
            // In solo mode there are no chip stacks; only the sizes, slots and card images are
            // recomputed.
            if( !gs.soloMode ) {
              final int hw = br.slotWidth = br.cardWidth >> 1;
              br.slotHeight = ch >> 1;
              br.stackSpacing = hw * 0.15f;
              // More than one pack cuts the offset step to 45 percent.
              if( gs.settings.packCountRule.getValue() + 1 > 1 ) {
                br.stackSpacing *= 0.45f;
              }
              br.createChipBackground();
              br.updateChipStacks();
            }
            final AnimationFactory af = br.animFactory;
            final int cellW = br.cardWidth;
            final int cellH = br.cardHeight;
            af.width = cellW;
            af.height = cellH;
            br.layoutSlots();
            br.scaleCardBitmaps();
            for( int i = 0; i < 5; i++ ) {
              br.buildLabel( i );
            }
            // A running animation draws its next frame at the new geometry by itself, and there is
            // no drag; cards at rest are put on the new slots.
            if( !br.isAnimating() ) {
              br.resetTransforms( br.tableauCoords );
            }
          }
          if( ph.chartButton != null ) {
            /*
             * Prepare image layer for chart.
             */
            final int cs = Math.min( ph.chartButton.getWidth(), ph.chartButton.getHeight() );
            ph.chartButton.setImageBitmap( Bitmap.createBitmap( cs, cs, Bitmap.Config.ARGB_4444 ) );
            ph.renderer.pieView = ph.chartButton;
            ph.renderer.drawPieChart();
          }
          if( ph.slvProgressView != null ) {
            final int rs = Math.min( ph.slvProgressView.getWidth(),
                ph.slvProgressView.getHeight() );
            ph.slvProgressView.setImageBitmap( Bitmap.createBitmap( rs, rs, Bitmap.Config.ARGB_4444 ) );
            // The progress ring is shown only during the Thinking stage.
            if( ph.game.getStage() == GameAction.Thinking ) {
              ph.slvProgressView.setVisibility( View.VISIBLE );
              ph.renderer.drawProgressRing( ph.slvProgressView );
            } else {
              ph.slvProgressView.setVisibility( View.INVISIBLE );
            }
          }
          // The NewGame stage gets no redraw.
          if( ph.game.getStage() != GameAction.NewGame ) {
            ph.renderer.redraw();
          }
        }
      }
      break;
    }
  }
}
