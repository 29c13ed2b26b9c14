package com.mivirel.android.limadelivery;

import android.widget.Toast;

import com.mivirel.android.limadelivery.util.LogDelivery;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds the stack trace text and shows a toast, using the application as the toast context,
 * then hands the exception on to the handler that was the default before it.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	
    private Thread.UncaughtExceptionHandler _defaultEH;
	private ClickDeliveryAplication _app = null;
	
    /**
     * Captures whichever handler is the default at construction time. Build this before installing
     * it as the default, or it captures itself.
     */
    public CustomExceptionHandler(ClickDeliveryAplication ac) {
        _defaultEH = Thread.getDefaultUncaughtExceptionHandler();
        _app = ac;
    }

    @Override
    @SuppressWarnings("unused")
	public void uncaughtException(Thread t, Throwable e) {
    	  
    	LogDelivery.e("iarl", "Delivering log... iarl");
		Toast.makeText(_app, "Delivering log... iarl", Toast.LENGTH_LONG)
				.show();
    	
        // Renders the throwable's stack trace into a string through a PrintWriter over a
        // StringWriter.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        // The saved handler still ends the process as it would have.
        if (_defaultEH != null) _defaultEH.uncaughtException(t, e);
    }
}
