/*
 * A context wrapper whose application context hands out a wrapped WindowManager. Any Throwable
 * from that manager's addView is discarded, so the window is simply not added. The other
 * overridden window calls, and every other system service, pass straight to the wrapped objects.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SafeContext extends ContextWrapper {
	public SafeContext( Context base ) {
		super( base );
	}

	@Override
	public Context getApplicationContext() {
		// Each call builds a new wrapper around the base context's application context.
		return new AppContext( getBaseContext().getApplicationContext() );
	}

	private final class AppContext extends ContextWrapper {
		@Override
		public Object getSystemService( String name ) {
			// Only WINDOW_SERVICE is wrapped; any other name goes through the normal lookup.
			if( Context.WINDOW_SERVICE.equals( name ) ) return new SafeWindowManager(
					(WindowManager) getBaseContext().getSystemService( name ) );

			return super.getSystemService( name );
		}

		private AppContext( Context context ) {
			super( context );
		}
	}

	private final class SafeWindowManager implements WindowManager {
		@Override
		public void addView( View view , ViewGroup.LayoutParams params ) {
			// Catching Throwable also swallows Errors, and the caller gets no sign that the view
			// was never attached.
			try {
				windowManager.addView( view , params );
			} catch( Throwable ignored ) {
				// a window that cannot be added is skipped
			}
		}

		@Override
		public Display getDefaultDisplay() {

			return windowManager.getDefaultDisplay();
		}

		@Override
		public void removeView( View view ) {
			// Unlike addView, removal failures still reach the caller.
			windowManager.removeView( view );

		}

		@Override
		public void removeViewImmediate( View view ) {
			windowManager.removeViewImmediate( view );
		}

		@Override
		public void updateViewLayout( View view , ViewGroup.LayoutParams params ) {
			windowManager.updateViewLayout( view , params );
		}

		@Override
		public void requestAppKeyboardShortcuts( KeyboardShortcutsReceiver receiver , int deviceId ) {
			windowManager.requestAppKeyboardShortcuts( receiver , deviceId );
		}

		@Override
		public Region getCurrentImeTouchRegion() {
			return windowManager.getCurrentImeTouchRegion();
		}

		private SafeWindowManager( WindowManager windowManager ) {
			this.windowManager = windowManager;
		}

		private final WindowManager windowManager;
	}
}
