/*
 * Launcher screen that shows a splash, then a main menu with a strip of earned achievement icons,
 * a device-information footer and an optional license button. onCreate first requires a screen of
 * at least 480×320 dp. If the screen is smaller, it shows a dialog and leaves root null, and the
 * other lifecycle callbacks then skip their view work. Otherwise it takes the shared settings and
 * music player from the Dodo application, lists the save files and shows the splash. onStart
 * launches the loader thread once. A scrolling ticker thread is restarted in onResume and stopped
 * in onPause. A receiver for the achievement broadcast is registered in onPostCreate and
 * unregistered in onDestroy.
 */
package com.calnozo.dodo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.util.AssetLoader;

import achievement.AchievementItem;
import achievement.AchievementStore;
import achievement.Progress;

import app.compat.Compat;
import compat.CpuDirFilter;
import app.compat.CpuInfo;
import app.compat.ResourceCompat;

import app.gameutil.GamepadClickHelper;
import app.gameutil.LicenseChecker;
import app.gameutil.MusicPlayer;

import app.settings.ui.GameSettings;

import app.storage.SaveLoader;

import app.ui.AchievementReceiver;
import app.ui.ButtonTouchListener;
import app.ui.CancelListener;
import app.ui.LayoutSetupListener;
import app.ui.MenuClickListener;
import app.ui.MenuItem;
import app.ui.ScrollController;
import app.ui.StartupLoaderThread;
import app.ui.StartupLongClickListener;
import app.ui.StartupTask;

public class StartupActivity extends Activity {
	public byte[] buffer;
	
	public static final int NO_FLAG = 0;

    public String lastVersion;

    public GameSettings settings;
    
    public MusicPlayer musicPlayer;
    
    public Dodo app;

    public String[] savedFiles;
    
    public ViewGroup root;
    public Resources res;
    
    public ScrollController ticker;

    public LicenseChecker achvController;
    /**
     * Applied to the license button each time showMenu runs; the button stays hidden while this is
     * GONE.
     */
    public int licenseVisibility = View.GONE;
    
	public boolean wide;
	public boolean created = false;
	/**
	 * Makes sure onStart starts the loader thread only once for this activity instance.
	 */
	public boolean firstStart = true;
	
    /**
     * Cleared by showSplash and set at the end of showMenu, so the footer's device text is rebuilt
     * on the first showMenu after each splash.
     */
    public boolean menuBuilt = false;
    /**
     * When true, onResume resumes the music at once instead of scheduling a delayed start task.
     */
    public boolean pendingResume = false;
    
	public GamepadClickHelper gamepad;
	
	/**
	 * Achievement panel currently attached to root, or null when the setting hides it;
	 * refreshAchievements removes it before building a new one.
	 */
	public ViewGroup achvView = null;
	
	public final LayoutSetupListener layoutListener = new LayoutSetupListener(this, 0);
	public final AchievementReceiver receiver = new AchievementReceiver(this);
	public final MenuClickListener
		rateListener = new MenuClickListener(this, 0),
		startListener = new MenuClickListener(this, 1),
		itemListener = new MenuClickListener(this, 2),
		savedListener = new MenuClickListener(this, 3)
	;
	public final StartupLongClickListener
	
		itemLongListener = new StartupLongClickListener(this, 0),
	    footerLongListener = new StartupLongClickListener(this, 1)
	;
	
	public Handler handler = null;

	public final ButtonTouchListener touchListener = new ButtonTouchListener(this, 0);
	
	/**
	 * Swaps which of the two footer views is visible. Whenever the details view is not VISIBLE
	 * (either GONE or INVISIBLE), the details become visible and the environment text is hidden.
	 */
	public static void toggleInfo(ViewGroup root) {
		View dtls = root.findViewById(R.id.appDtls);
		View env = root.findViewById(R.id.env);
		
		if(dtls.getVisibility() == View.VISIBLE) {
			dtls.setVisibility(View.GONE);
			env.setVisibility(View.VISIBLE);
		} else {
			env.setVisibility(View.GONE);
			dtls.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads a public static String field by reflection, so a field that the running platform lacks
	 * is skipped instead of failing. Null values and "unknown" in any letter case are dropped. A
	 * space is added only when dst already has text, so the first value has no leading space.
	 */
	public static void appendField(StringBuffer dst, Class build, String name) {
		try {
			String value = (String)build.getField(name).get(null);
			if(value != null && !value.equalsIgnoreCase("unknown")) {
				if(dst.length() > 0)
					dst.append(' ');
				dst.append(value);
			}
		} catch(Exception ex) {}
	}

	/**
	 * With a null argument the button is looked up by id. If it still is not found, nothing
	 * happens.
	 */
	public final void updateSavedButton(TextView savedButton) {
		if(savedButton == null)
			savedButton = (TextView)findViewById(R.id.saved);
		if(savedButton == null)
			return;
		int saveCount = savedFiles == null? 0: savedFiles.length;
		
		// With no saves the button is disabled and shows the "none" text. One save selects the
		// singular text, and two or more select the plural. The click listener is attached only
		// when saves exist.
		if(saveCount <= 0) {
			savedButton.setText(R.string.mmSavedNone);
			savedButton.setEnabled(false);
		} else {
			savedButton.setEnabled(true);
			savedButton.setText(saveCount <= 1? R.string.mmSavedSing: R.string.mmSavedPlur);
			savedButton.setOnClickListener(savedListener);
		}
	}

	public final void refreshAchievements() {
		if(achvView != null)
			root.removeView(achvView);
		
		// The setting is treated as a number of icon rows. A value of 3 or more is turned into -1,
		// which means no limit, and 0 hides the panel entirely.
		int maxRows = settings.achLines.getValue();
		if(maxRows >= 3)
			maxRows = -1;
		
		if(maxRows == 0) {
			achvView = null;
			return;
		}
		
		final LayoutInflater inflater = getLayoutInflater();
		achvView = (ViewGroup)inflater.inflate(R.layout.strt_ach, root, false);
		
		//generating the icons of the achievements reached
		AchievementStore store = app.achievements;
		// Three icons fit in a row, so for example 2 rows allow 6 icons. Without a limit, the cap
		// is the store's total count.
		int maxCount = maxRows < 0? AchievementStore.count: 3 * maxRows;
		ArrayList<Integer> validIds = new ArrayList<Integer>(maxCount);
		for(AchievementItem achievement: AchievementItem.values()) {
			// Items without a key are skipped. An item counts as earned once its progress count
			// reaches its goal.
			if(achievement.key == null)
				continue;
			Progress progress = store.getProgress(achievement);
			if(progress != null && progress.count >= achievement.goal) {
				validIds.add(achievement.iconRes);
				if(validIds.size() >= maxCount)
					break;
			}
		}
		
		final Resources res = this.res;
		
		final int iconW = res.getDimensionPixelSize(R.dimen.achIcnW);
		final int iconH = res.getDimensionPixelSize(R.dimen.achIcnH);
		final int iconD = res.getDimensionPixelSize(R.dimen.achIcnD);
		
		// Starts at 3 so that the first icon always opens a new row. After every third icon, the
		// next one opens another row.
		int column = 3;
		LinearLayout rowViews = null;
		
		for(Integer achvIcon: validIds) {
			if(rowViews == null || column >= 3) {
				rowViews = new LinearLayout(this);
				rowViews.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lparams.gravity = Gravity.CENTER_HORIZONTAL;
				achvView.addView(rowViews, lparams);
				
				column = 0;
			}
			
			ImageView iconView = new ImageView(this);

			iconView.setImageResource(achvIcon.intValue());
			// setImageAlpha is missing on older platforms, so fall back to setAlpha
			try {
				ImageView.class.getMethod("setImageAlpha", int.class).invoke(iconView, 192);
			} catch(Exception ex) {
				try {
					// 192/255 ≈ 0.75, the same partial opacity as the int call above expressed as
					// a float.
					ImageView.class.getMethod("setAlpha", float.class).invoke(iconView, 192 / 255.0f);
				} catch(Exception ex2) {}
			}
			
			LinearLayout.MarginLayoutParams lparams = new LinearLayout.LayoutParams(iconW, iconH);
			lparams.setMargins(iconD, iconD, iconD, iconD);
			rowViews.addView(iconView, lparams);
			
			++column;
		}
		
		// Index 1 places the panel right after root's first child.
		root.addView(achvView, 1);
	}
	
    /**
     * The flags argument is passed as the request code, so opening with 200 makes onActivityResult
     * run its license branch when the viewer returns. Returns false when starting the viewer
     * throws, for example when no app can open the URL.
     */
    public final boolean openUrl(String url, int flags) {
		
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			viewIntent.addFlags(
	                Intent.FLAG_ACTIVITY_NO_HISTORY |
	                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
			);
			startActivityForResult(viewIntent, flags);
			return true;
		} catch(Exception wtf) {
			wtf.printStackTrace();
		}
		return false;
	}
	
	public final void setButtonsEnabled(boolean enable) {

        ViewGroup content = (ViewGroup)root.findViewById(R.id.content);
        
		for(MenuItem item: MenuItem.values()) {
			// Disabling turns off every entry. When enabling, the saved-games entry is turned on
			// only if the ResourceCompat check passes and at least one save file is listed.
			boolean e = enable;
			// the saved-games entry
			if(e && item.ordinal() == 1)
				e = ResourceCompat.matchesExpectedValue(this) && savedFiles != null && savedFiles.length > 0;
			content.findViewById(item.resId).setEnabled(e);
		}
	}

	public final void showSplash() {
		
        // Clearing the flag makes the next showMenu build the footer's device text again.
        menuBuilt = false;
        Compat.adjustScaledDensity(res);

        root.findViewById(R.id.enter).setVisibility(View.INVISIBLE);

        final ViewGroup content = (ViewGroup)root.findViewById(R.id.content);
        content.removeAllViews();
        content.removeAllViewsInLayout();
		
        getLayoutInflater().inflate(R.layout.strt_splash, content);
	}

	public final void showMenu() {
		Compat.adjustScaledDensity(res);

        ViewGroup enter = (ViewGroup)root.findViewById(R.id.enter);
    	View licBtn;
        // The license button is moved to the end of the row when wide is set and to the front
        // otherwise.
        if((licBtn = enter.findViewById(R.id.licbtn)) != null) {
            enter.removeView(licBtn);
            enter.addView(licBtn, wide? enter.getChildCount(): 0);
        }

        enter.setVisibility(View.VISIBLE);
        
        // decoding the shared button background
        
        final Resources res = this.res;
        
        final Bitmap.Config BBW_FLAGS = Bitmap.Config.ARGB_8888;
        // A single decoded button image is drawn into tinted copies: one for the license button
        // and one shared by all menu items. It is recycled only after both copies have been drawn,
        // so the license branch must run before the recycle.
        final Bitmap small = ResourceCompat.decodeResource(res, R.drawable.bttn_0, BBW_FLAGS);
        final Paint base = new Paint();

    	final TextView licBtn2 = (TextView)root.findViewById(R.id.licbtn);
        licBtn2.setVisibility(licenseVisibility);
    	if(licenseVisibility == View.VISIBLE) {
    		
			final Bitmap buttonsBkgrBBW = Bitmap.createBitmap(small.getWidth(), small.getHeight(), BBW_FLAGS);
			base.setColorFilter(ResourceCompat.tintColorFilter(ResourceCompat.getColorCompat(res, R.color.menuLicBkgr)));
			new Canvas(buttonsBkgrBBW).drawBitmap(small, 0, 0, base);
			
        	ResourceCompat.setBackgroundCompat(licBtn2, ResourceCompat.createBitmapDrawable(res, buttonsBkgrBBW));

        	licBtn2.setText(R.string.mmLicense);
        	licBtn2.setOnClickListener(startListener);
    	}
        
        final Bitmap smallBBW = Bitmap.createBitmap(small.getWidth(), small.getHeight(), BBW_FLAGS);
        base.setColorFilter(ResourceCompat.tintColorFilter(ResourceCompat.getColorCompat(res, R.color.menuItemBkgr)));

        new Canvas(smallBBW).drawBitmap(small, 0, 0, base);
        small.recycle();
        
        final Drawable smallDrawable = ResourceCompat.createBitmapDrawable(res, smallBBW);
        final ViewGroup content = (ViewGroup)root.findViewById(R.id.content);

        //adding menu to scroller
        
        content.removeAllViews();
        final LayoutInflater inflater = getLayoutInflater();
        
        ViewGroup scroller = (ViewGroup)inflater.inflate(R.layout.strt_cont, content);
        
        ViewGroup footer = (ViewGroup)scroller.findViewById(R.id.plus);
        View button = footer.findViewById(R.id.rate_app);
        button.setOnClickListener(rateListener);
        button = footer.findViewById(R.id.more_apps);
        button.setOnClickListener(rateListener);
        
        View itemView, newGameView, infoView;
        newGameView = infoView = null;
        
        for(MenuItem item: MenuItem.values()) {
        	itemView = scroller.findViewById(item.resId);
        	
        	Drawable itemBkgr;
        	Drawable.ConstantState drawableConstant = smallDrawable.getConstantState();
			// Each item gets its own drawable from the constant state, so items do not share one
			// drawable's state. If no constant state is available, they all use the same drawable.
			itemBkgr = drawableConstant == null? smallDrawable: drawableConstant.newDrawable();
	        
        	ResourceCompat.setBackgroundCompat(itemView, itemBkgr);
        	
        	itemView.setTag(item);
        	// the saved-games entry
        	if(item.ordinal() == 1) {
        		updateSavedButton((TextView)itemView);
        	} else {
	        	if(item == MenuItem.NewGame)
	        		newGameView = itemView;
	        	else if(item == MenuItem.Info)
	        		infoView = itemView;
	        	itemView.setOnClickListener(itemListener);
        		if(item.hasExtra)
		        	itemView.setOnLongClickListener(itemLongListener);
        	}
        }
        
        // Lets the gamepad helper target the New Game and Info entries.
        if(gamepad != null) {
        	gamepad.primaryView = newGameView;
        	gamepad.secondaryView = infoView;
        }
        
        // The footer text is built only once per menu build. It has up to four lines: device
        // names, CPU, OS release with build date, and locale with screen metrics.
        if(!menuBuilt) {
        	root.findViewById(R.id.iKnow).setOnTouchListener(touchListener);
        	footer = (ViewGroup)root.findViewById(R.id.footer);
	        
	        final TextView envView = (TextView)footer.findViewById(R.id.env);
	        
	        StringBuffer buffer = new StringBuffer();
	        
	        try {
	        	{
		        	StringBuffer line = new StringBuffer();
		        	appendField(line, Build.class, "MANUFACTURER");
		        	if(line.length() > 0)
		        		line.append(' ');
		        	line.append(Build.MODEL);
		        	appendField(line, Build.class, "SERIAL");
	        		buffer.append(line);
	        		buffer.append('\n');
	        	}
	        	{
	        		StringBuffer line = new StringBuffer();
		        	appendField(line, Build.class, "CPU_ABI");
		        	final float maxFreq = CpuInfo.maxFrequencyMhz;
		        	// CPU details are added only when a nonzero maximum frequency is known.
		        	if(maxFreq != 0f) {
			        	if(line.length() > 0)
			        		line.append(' ');
						int cpuCores;
						try {
							// Counts the per-CPU directories that CpuDirFilter accepts. If listing
							// fails, one core is assumed, and the count is printed only when above
							// 1, for example "4x1800MHz".
							cpuCores = new File("/sys/devices/system/cpu").listFiles(new CpuDirFilter()).length;
						} catch(Exception ex) {
							cpuCores = 1;
						}
						if(cpuCores > 1)
							line.append(cpuCores).append('x');
	    				line.append(String.format("%.0f", maxFreq)).append("MHz");
		        	}
	        		buffer.append(line);
		        	if(Compat.hasPermanentMenuKey(this))
		        		buffer.append(" MENU");
	        		buffer.append('\n');
	        	}
	        	{
	    			StringBuffer line = new StringBuffer();
		    		line.append('v').append(Build.VERSION.RELEASE);
		    		appendField(line, Build.VERSION.class, "INCREMENTAL");
		        	line.append(' ').append(DateFormat.getDateInstance(DateFormat.SHORT, Compat.getLocale(getResources())).format(new Date(Build.TIME)));
	        		buffer.append(line);
	        		buffer.append('\n');
	        	}
	        	{
	        		StringBuffer line = new StringBuffer();
		        	Locale locale = Compat.getLocale(res);
		    		line.append(locale.getLanguage()).append(locale.getCountry()).append(' ');
		        	final DisplayMetrics dmtx = res.getDisplayMetrics();
		    		final Display display = Compat.getDisplay(this);
		    		int screenW, screenH;
		    		try {
		    			screenW = Compat.invokeIntDisplayMethod(display, "getRawWidth");
		    		} catch(Exception ex) {
		    			try {
		    				screenW = Compat.invokeIntDisplayMethod(display, "getWidth");
		    			} catch(Exception ex2) {
		    				screenW = 0;
		    			}
		    		}
		    		try {
		    			screenH = Compat.invokeIntDisplayMethod(display, "getRawHeight");
		    		} catch(Exception ex) {
		    			try {
		    				screenH = Compat.invokeIntDisplayMethod(display, "getHeight");
		    			} catch(Exception ex2) {
		    				screenH = 0;
		    			}
		    		}
		    		
		    		// Orders the size as longer × shorter side whatever the orientation. The gcd
		    		// reduces it to a ratio, for example 1920×1080 with gcd 120 gives [16:9].
		    		int screen[] = { Math.max(screenW, screenH), Math.min(screenW, screenH) };
		    		line.append(screen[0]).append('x').append(screen[1]);
		
		    		int g = AssetLoader.gcd(screen[0], screen[1]);
		    		line.append(String.format(" [%d:%d] ", screen[0] / g, screen[1] / g));
		    		// Converts density to dpi: a density of 2.0 gives 320dpi.
		    		line.append((int)(dmtx.density * 160f)).append("dpi");
	        		buffer.append(line);
	        	}
    		} catch(Exception ex) {
	    		ex.printStackTrace();
	    	}
    		
	        envView.setText(buffer);
	        
	        footer.setOnClickListener(rateListener);
	        footer.setOnLongClickListener(footerLongListener);
	        envView.setOnClickListener(rateListener);
	        
	        
	        menuBuilt = true;
        }
    }
    
	//callbacks
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 200 is handled. It shows the splash again, clears the service flag and
		// restarts validation; if the validator does not start, the license view is updated
		// directly with fixed arguments.
		switch(requestCode) {
		case 200:
			LicenseChecker controller = achvController;
			StartupActivity holder = controller.activity;
			holder.showSplash();
			controller.serviceStarted = false;
			if(!controller.startValidator())
				controller.updateLicenseView(null, 546, 0L);
		break;
		}
	}
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.res = this.getResources();

		gamepad = GamepadClickHelper.create();
		
        Compat.adjustScaledDensity(res);
        
        wide = Compat.isResourcesPortrait(res);

        //screen check

		DisplayMetrics dmtx = res.getDisplayMetrics();
		int screenW, screenH;
		screenW = dmtx.widthPixels;
		screenH = dmtx.heightPixels;
		float density = res.getDisplayMetrics().density;
		
		// Requires at least 480×320 dp. For example 800×480 px at density 1.5 gives 533×320 dp and
		// passes.
		if(Math.max(screenW, screenH) / density >= 480 && Math.min(screenW, screenH) / density >= 320) {
			Dodo app = this.app = (Dodo)getApplication();
			settings = app.settings;
	        musicPlayer = app.musicPlayer;
			ticker = new ScrollController(this);
			
	        savedFiles = getFilesDir().list(SaveLoader.saveFilter);
	        
			setContentView(R.layout.startup);
			root = (ViewGroup) findViewById(R.id.root);
			
			refreshAchievements();
	        
	        showSplash();
	        
	        achvController = new LicenseChecker(this);
	        
		} else {
			// The small-screen path never sets a content view, so root stays null. The dialog is
			// shown, and a start task is posted after 3 seconds.
			final String msg = res.getString(R.string.msgInvScreen);
			
			View root = this.findViewById(R.id.root);
			if(root != null)
				root.setEnabled(false);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(msg);
			builder.setOnCancelListener(new CancelListener(0, this));
			builder.show();
			
			new Handler(Looper.getMainLooper()).postDelayed(new StartupTask(this, 1), 3000);
		}
    }
    
	@Override
	public final void onPause() {
		super.onPause();

		// On the small-screen path there is no ticker or layout to stop.
		if(root == null)
			return;
		
		ScrollController ticker = this.ticker;
		// The thread is interrupted and cleared so that onResume starts a fresh one.
		Thread scrollThread = ticker.thread;
		if(scrollThread != null) {
			scrollThread.interrupt();
			ticker.thread = null;
		}
		musicPlayer.pause();
	}
	
	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(root != null) {
			// The version label shows the package's versionName and, on a second line, a fixed
			// timestamp formatted in the app locale. Any exception leaves whatever text was built
			// so far.
			root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			//vers
			TextView version = (TextView) this.root.findViewById(R.id.vers);
			StringBuilder infoText = new StringBuilder();
			try {
				infoText.append(res.getString(R.string.appVersion,
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
				infoText.append('\n').append(AssetLoader.formatDate(app.locale, 1722472589253L));
			} catch (Exception ex) {}
			version.setText(infoText.toString());
		}

		// Registered even when root is null, which is why onDestroy ignores errors while
		// unregistering.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calnozo.dodo.action.ACHV_MODIFIED");
		// the overload with flags is missing on older platforms
		try {
			// When the flags overload exists, it registers the receiver as not exported, so
			// broadcasts from other apps are not delivered. Otherwise the older two-argument call
			// is used.
			Context.class.getMethod("registerReceiver", BroadcastReceiver.class, IntentFilter.class, int.class)
					.invoke(this, receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} catch(Exception ex) {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		if(root == null)
			return;
		
        // The save list is rescanned each time the activity resumes, since games may have been
        // saved or deleted meanwhile. The button is updated only when the count has changed.
        int saveCountOld = savedFiles == null? 0: savedFiles.length;
        savedFiles = getFilesDir().list(SaveLoader.saveFilter);
        int saveCountNew = savedFiles == null? 0: savedFiles.length;
        
        if(saveCountOld != saveCountNew)
        	updateSavedButton(null);
        
		// Once the menu exists, the buttons are re-enabled and any old ticker thread is
		// interrupted before a new one is started.
		if(menuBuilt) {
			setButtonsEnabled(true);
			ScrollController ticker = this.ticker;
			Thread scrollThread = ticker.thread;
			if(scrollThread != null) {
				scrollThread.interrupt();
				ticker.thread = null;
			}
			(ticker.thread = new Thread(ticker.scroller)).start();
		}

		// If pendingResume is set, the music resumes at once; otherwise a start task is posted
		// after 1.5 seconds.
		if(settings.isMusicAreaBit2()) {
			if(pendingResume)
				musicPlayer.resume();
			else
				new Handler(Looper.getMainLooper()).postDelayed(new StartupTask(this, 0), 1500);
		}
	}
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		GamepadClickHelper gamepad = this.gamepad;
		if(gamepad != null) {
			// A null result from the helper means the key was consumed, so it is not passed on.
			event = gamepad.translateKey(event);
			if(event == null)
				return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		final boolean orientation = Compat.isPortrait(newConfig);
		
		// Rebuilds only when the orientation flag actually changes. The achievement panel is
		// rebuilt, then the menu or the splash, whichever was showing.
		if(orientation != wide) {
			wide = orientation;
			Compat.adjustScaledDensity(res);
			
			refreshAchievements();
			
			if(menuBuilt)
				showMenu();
			else
				showSplash();
		}
	}
	
	@Override
	public final void onDestroy() {
		// Unregistering may throw if registration never happened, and that error is ignored.
		// System.exit then ends the process, so the Dodo objects are built again on the next
		// launch.
		try { unregisterReceiver(receiver); } catch(Exception ex) {}
		super.onDestroy();
		System.exit(0);
	}


	@Override
	public final void onStart() {
		super.onStart();
		// The loader starts only when the layout was set up and only on the first start.
		if(root != null && firstStart) {
			firstStart = false;
			new StartupLoaderThread(this).start();
		}
	}
}
