/*
 * Builds toasts whose view is a TextView styled from the tooltip resources, and moves toast work
 * onto the main thread. Every factory starts with createStyled, which stores the TextView so the
 * overridden setText methods write into it. The error helpers format a message from string
 * resources, with an optional prefix string as the first format argument. They run a ToastTask or
 * a DelayedActionRunnable at once when already on the main Looper, and otherwise post it to that
 * Looper.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnozo.dodo.R;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.solution.ui.DelayedActionRunnable;

@SuppressWarnings("deprecation")
public final class StyledToast extends Toast
{
	public TextView textView;
	
	public StyledToast( Context context )
	{
		super(context);
	}
	
	/**
	 * Both setText overrides write into the custom view, so they throw NullPointerException while
	 * textView is still unset.
	 */
	@Override
	public final void setText( CharSequence text ) { textView.setText(text); }
	
	@Override
	public final void setText( int text ) { textView.setText(text); }
	
	/**
	 * Creates a toast with the style used by the application, with an empty text.
	 */
	public static StyledToast createStyled( Context context )
	{
		TextView textView = new TextView(context);
		Resources res = context.getResources();
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimension(R.dimen.ttTextSize));
        int padding = res.getDimensionPixelSize(R.dimen.ttPadding);
        textView.setPadding(padding,padding,padding,padding);
        textView.setTextColor(ResourceCompat.getColorCompat(res,R.color.ttTxt));
        ResourceCompat.setBackgroundCompat(textView,ResourceCompat.getDrawableCompat(res,R.drawable.tooltip_bg));
		textView.setShadowLayer(
			ResourceCompat.getFloatResource(res,R.fraction.ttShadRadius),
			ResourceCompat.getFloatResource(res,R.fraction.ttShadOffsetX),
			ResourceCompat.getFloatResource(res,R.fraction.ttShadOffsetY),
			ResourceCompat.getColorCompat(res,R.color.ttShadow)
		);

		StyledToast toast = new StyledToast(context);
		// textView is set here, before the toast is returned, so setText works on the result.
		toast.textView = textView;
        toast.setView(textView);
        return toast;
	}
	
	public static StyledToast createWithText( Context context, CharSequence text, int duration )
	{
		StyledToast styledToast = createStyled(context);
        styledToast.setText(text);
        styledToast.setDuration(duration);
        return styledToast;
	}
	
	public static StyledToast createWithResource( Context context, int text, int duration )
	{
		StyledToast styledToast = createStyled(context);
        styledToast.setText(text);
        styledToast.setDuration(duration);
        return styledToast;
	}
	
	public static void runOnMainThread( Context context, Runnable action )
	{
		// Below SDK level 5 no main Looper is looked up, so the action goes through runOnUiThread
		// when the context is an Activity, and does not run at all otherwise.
		Looper mainLooper = Compat.SDK_INT >= 5 ? Looper.getMainLooper() : null;
		// On the main thread the action runs inline, so it completes before this method returns.
		if ( mainLooper != null && mainLooper.equals(Looper.myLooper()) )
			action.run();
		else if ( context instanceof Activity )
			((Activity)context).runOnUiThread(action);
		else if ( mainLooper != null )
			new Handler(mainLooper).post(action);
	}

	/**
	 * Notifies user from any thread, running an action on the main thread Looper,
	 * in order to show a human-readable error message.
	 */
	public static void showFormattedError(
		Context context,
		final int formatId,
		final int prefixId,
		Object... args
	)
	{
		Resources res = context.getResources();
		// With a prefix, the args move right by one and the prefix string becomes argument 0; for
		// example, {a, b} becomes {prefix, a, b}.
		if ( prefixId != 0 )
		{
			Object[] formatArgs = new Object[1+args.length];
			formatArgs[0] = res.getString(prefixId);
			System.arraycopy(args,0,formatArgs,1,args.length);
			args = formatArgs;
		}
		String msg = res.getString(formatId,args);
		int color = ResourceCompat.getColorCompat(res,R.color.ttErrTxt);
		// ToastTask mode 1 shows a long, centered toast in the error text color.
		Runnable action = new ToastTask(context,msg,color,1);
		
		Looper mainLooper = Looper.getMainLooper();
		if ( Looper.myLooper() == mainLooper ) action.run();
		else new Handler(mainLooper).post(action);
	}

	public static void showExceptionError(
		Context context,
		Exception e,
		int formatId,
		int prefixId,
		Object... args
	)
	{
		// Falls back from the localized message to the plain message to the class name, so the
		// first format argument is never null.
		String msg = e.getLocalizedMessage();
		if ( msg == null ) msg = e.getMessage();
		if ( msg == null ) msg = e.getClass().getName();
		// The exception text goes before the caller's args, and a prefix may then go in front of
		// it, which gives {prefix, msg, args...}.
		Object[] messageArgs = new Object[1+args.length];
		messageArgs[0] = msg;
		System.arraycopy(args,0,messageArgs,1,args.length);
		showFormattedError(context,formatId,prefixId,messageArgs);
	}
	
	public static void showResourceOnMainThread( Context context, int errorRes )
	{
		// Sent to the main thread the same way as in showFormattedError.
		Runnable action = new DelayedActionRunnable(context,errorRes,2);
		Looper mainLooper = Looper.getMainLooper();
		if ( Looper.myLooper() == mainLooper ) action.run();
		else new Handler(mainLooper).post(action);
	}
}
