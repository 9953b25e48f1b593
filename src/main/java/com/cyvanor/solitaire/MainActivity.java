/*
 * Hosts the solitaire game as a single fragment activity. onCreate builds the game, sound, ad,
 * save and statistics helpers, each given this activity, then sets up Firebase remote config and
 * analytics and opens the menu through MainController. Screen changes go through showScreen, which
 * forwards a Command and a mode to that controller. The lifecycle callbacks keep the public
 * paused, stopped and exiting flags current and pause, resume, save and release the helpers. Back
 * presses and memory-trim events are routed through the same helpers.
 */
package com.cyvanor.solitaire;

import app.game.CardImageCache;
import app.game.GameSession;
import app.game.GameStatistics;
import app.game.SaveManager;

import app.solitaire.ui.AdController;
import app.solitaire.ui.AdManager;
import app.solitaire.ui.CardAssetLoader;
import app.solitaire.ui.Command;
import app.solitaire.ui.DialogManager;
import app.solitaire.ui.GameLoop;
import app.solitaire.ui.GameView;
import app.solitaire.ui.MainController;
import app.solitaire.ui.SoundManager;

import app.zenvadex.ZenvaDexManager;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.cyvanor.solitaire.utils.BroadcastSafeExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity implements ComponentCallbacks2 {

    /**
     * Set in onPause and cleared in onResume; isPaused returns it.
     */
    public boolean paused = false;
    /**
     * Set true in onStop and false in onStart.
     */
    public boolean stopped = false;

    public boolean isPaused() {
        return paused;
    }
    /**
     * Set to true on the final back press and in onDestroy, and never cleared in this class.
     */
    public boolean exiting = false;
    public long lastActivityTime = 0;

    //---------- VARS ----------
    public GameView screenManager;
    public CardAssetLoader assetLoader;
    public SoundManager feedbackManager;
    public AdManager adManager;
    public DialogManager dialogManager;
    public CardImageCache cardImageCache;
    public GameLoop viewManager;
    public MainController fragmentRouter;
    public SaveManager saveManager;
    public ZenvaDexManager cloudSaveManager;
    public AdController adController;
	
    public GameStatistics standardDrawOneStats;
    public GameStatistics standardDrawThreeStats;
    public GameStatistics vegasDrawOneStats;
    public GameStatistics vegasDrawThreeStats;
    public GameSession cardDealer;
    
    public FirebaseAnalytics analytics;

    
    /**
     * Holds the earliest time, in epoch milliseconds, at which the next fetch may run, not the
     * time of the last one; it starts at 0, so the first getRemoteConfig call always fetches.
     */
    private long lastConfigFetchTime;
    private FirebaseRemoteConfig remoteConfig;
    
    public FirebaseRemoteConfig getRemoteConfig() {
    	// update remote config at most every 4 hours
    	if (System.currentTimeMillis() > lastConfigFetchTime) {
    		remoteConfig.fetch();
    		lastConfigFetchTime = System.currentTimeMillis() + 1000 * 60 * 60 * 4;
    	}
    	remoteConfig.activate();
    	
    	return remoteConfig;
    }
    
    /**
     * params must alternate a name and its value; for example, logEvent("win", "moves", 42,
     * "mode", "vegas") puts an int and a string into the bundle. A pair is skipped if its name is
     * not a String or its value is not a String, Integer or Double. With no params the event is
     * logged with a null bundle.
     */
    public void logEvent(String event, Object... params) {
    	Bundle bundle = null;
    	if (params.length > 0) {
    		bundle = new Bundle();
        	for (int i = 0; i < params.length; i += 2) {
        		if (params[i] instanceof String) {
        			String fieldName = (String) params[i];
        			Object field = params[i+1];
        			if (field instanceof String || field instanceof Integer || field instanceof Double) {
        				
	        			if (field instanceof String) {
	        				bundle.putString(fieldName, (String) field);
	        			} else if (field instanceof Integer) {
	        				bundle.putInt(fieldName, (Integer) field);
	        			} else if (field instanceof Double) {
	        				bundle.putDouble(fieldName, (Double) field);
	                    }
        			}
        		}
        	}
    	}
    	analytics.logEvent(event, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // load the AsyncTask class early
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        
        // The handler for all threads is replaced only on API levels 31 through 33, and before
        // super.onCreate runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.TIRAMISU) {
        	Thread.setDefaultUncaughtExceptionHandler(new BroadcastSafeExceptionHandler());
        }

        // Passing null instead of savedInstanceState means FragmentActivity restores no saved
        // fragments, so a recreated activity starts again from the menu shown below.
        super.onCreate(null);
        
        // Window features must be requested before setContentView, which runs later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        viewManager = new GameLoop(this);
        fragmentRouter = new MainController(this);
        screenManager = new GameView(this);

        assetLoader = new CardAssetLoader(this);
        cardImageCache = new CardImageCache(this);
        feedbackManager = new SoundManager(this);
        adManager = new AdManager(this);
        cloudSaveManager = new ZenvaDexManager(this);
        GameStatistics.createAllStats(this);
        cardDealer = new GameSession(this);
        dialogManager = new DialogManager(this);
        
        // Firebase must be initialised before the remote config and analytics instances below are
        // obtained.
        FirebaseApp.initializeApp(MainActivity.this);

        //init remote config
    	remoteConfig = FirebaseRemoteConfig.getInstance();
    	
    	// These defaults apply until fetched values are activated, and getRemoteConfig is only
    	// called below when ads are enabled.
    	Map<String, Object> defaultConfig = new HashMap<String, Object>();
    	
    	defaultConfig.put("adTimeout", 0);
    	defaultConfig.put("adBannerIDs", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    	defaultConfig.put("adBannerAccelerated", true);
    	defaultConfig.put("adBannerReuse", true);
    	defaultConfig.put("gamesToAskRating", 3);
    	
    	remoteConfig.setDefaultsAsync(defaultConfig);
    
    	adController = new AdController(this);
    	
    	analytics = FirebaseAnalytics.getInstance(this);
    	
    	
    	saveManager = new SaveManager(this);

        fragmentRouter.setupEdgeToEdge();
        // The layout must be in place before fragment_holder is looked up and before showScreen
        // puts the menu into it.
        setContentView(R.layout.fragment_container_main);

        ViewCompat.requestApplyInsets(findViewById(R.id.fragment_holder));

        showScreen(Command.MENU);
        
        // Both the remote config fetch and the consent request start only when ads are enabled.
        if (adManager.isEnabled()) {
        	getRemoteConfig();
        	adController.requestConsentInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        viewManager.start();



    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        

    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        fragmentRouter.destroyAds();
        adManager.destroy();
        feedbackManager.release();
        // The game is saved here as well as in onPause and on the final back press.
        saveManager.save();
        
        
		exiting = true;
        screenManager = null;
    }

    public void showScreen(Command screen) {        
        // Mode 0 is the default here; showScreenWithMode passes a mode the caller chooses.
        fragmentRouter.sendAction(screen, 0);
    }
    
    public void showScreenWithMode(Command screen, int mode) {
    	fragmentRouter.sendAction(screen, mode);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		fragmentRouter.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onBackPressed() {
    	// The button sound plays on every back press, even one that a fragment consumes.
    	feedbackManager.play(R.raw.button);
    	
        FragmentManager fm = getSupportFragmentManager();
        
		Fragment f = fm.findFragmentById(R.id.fragment_holder);
		if (f != null) {
			// Only a visible fragment may consume the back press through dismiss(); a
			// true result stops the back handling.
			if (f.isVisible()) {
				if (f instanceof com.cyvanor.solitaire.utils.Dismissable) {
					if (((com.cyvanor.solitaire.utils.Dismissable) f).dismiss()) {
						return;
					}
				}
			}
		}
		
        // With no back-stack entries the current screen is the last one, so the game is saved and
        // the activity finishes instead of popping.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(); //pop back stack
        } else { //if last fragment on stack
        	saveManager.save();
			exiting = true;
			this.finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        
        fragmentRouter.resumeAd();
        feedbackManager.resume();
        adManager.resume();
        cloudSaveManager.resume();
    }
    
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    	super.onMultiWindowModeChanged(isInMultiWindowMode);
    	fragmentRouter.updateFullscreenFlag();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        
        fragmentRouter.pauseAd();
        feedbackManager.pause();
        // Saving on every pause keeps progress if the process is later killed without onDestroy.
        saveManager.save();
    }
    
    @Override
    public void onTrimMemory(int level) {
    	
        super.onTrimMemory(level);
        
		// The low, critical, moderate and complete levels call trim(true), running-moderate calls
		// trim(false), and any other level, such as UI_HIDDEN or BACKGROUND, does nothing.
		switch (level) {
		case TRIM_MEMORY_RUNNING_LOW:
		case TRIM_MEMORY_RUNNING_CRITICAL:
		case TRIM_MEMORY_MODERATE:
		case TRIM_MEMORY_COMPLETE:
			cardImageCache.trim(true);
			break;
		case TRIM_MEMORY_RUNNING_MODERATE:
			cardImageCache.trim(false);
			break;
		}
		
	}

}
