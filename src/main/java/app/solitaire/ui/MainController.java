/*
 * Acts as the activity's UI command hub: it runs Command values on the main thread, switches
 * screens and dialogs through fragment transactions, and also handles banner ads, toasts, system
 * bar styling, outside intents and imported background images. sendAction either runs a command at
 * once or queues it on a main-looper Handler, and both paths end in runAction. Shown dialogs are
 * tracked in dialogStack under its own lock, so a dialog whose class matches the top entry is not
 * added again and all tracked dialogs can be dismissed together. Screen changes go through
 * beginFragmentTransaction and replaceInContainer and then queue UPDATE_SYSTEM_BARS, which picks
 * light or dark bar icons from colors composited across SystemBarsAwareFragment instances. Banner
 * views are cached per AdSize and reused across showAd and hideAd until destroyAds tears them
 * down.
 */
package app.solitaire.ui;

import app.game.GameConstants;
import app.game.MenuFragment;
import app.game.GameSettingsFragment;
import com.cyvanor.solitaire.utils.HelpFragment;
import app.game.SaveManager;
import app.game.SolitaireBoardView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.common.StatsView;
import com.cyvanor.solitaire.utils.AutocompleteDialog;
import com.cyvanor.solitaire.utils.BaseFragment;
import com.cyvanor.solitaire.utils.ColorPickerFragment;
import com.cyvanor.solitaire.utils.ConnectingFragment;
import com.cyvanor.solitaire.utils.DigitConverter;
import com.cyvanor.solitaire.utils.DrawTypeFragment;
import com.cyvanor.solitaire.utils.ExifOrientationReader;
import com.cyvanor.solitaire.utils.GameMenuFragment;
import com.cyvanor.solitaire.utils.ImageZoomView;
import com.cyvanor.solitaire.utils.MessageFragment;
import com.cyvanor.solitaire.utils.NewGameConfirmFragment;
import com.cyvanor.solitaire.utils.NewGameFragment;
import com.cyvanor.solitaire.utils.RateUsFragment;
import com.cyvanor.solitaire.utils.ResetStatsFragment;
import com.cyvanor.solitaire.utils.RestartConfirmFragment;
import com.cyvanor.solitaire.utils.SafeContext;
import com.cyvanor.solitaire.utils.SendEmailFragment;
import com.cyvanor.solitaire.utils.SystemBarsAwareFragment;
import com.cyvanor.solitaire.utils.TextMessageFragment;

import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainController {
    /**
     * The owning activity; nearly every method reads its window, fragment manager, screen manager
     * or card dealer, so it must be set before any command runs.
     */
    public MainActivity activity;
    public Typeface typeface;
    /**
     * Bound to the main looper; each message carries a Command ordinal in what and the command
     * argument in obj.
     */
    private final MessageHandler handler;
    /**
     * Gravity of the banner currently attached, or -1 when none is; hideAd resets it so the next
     * showAd always rebuilds the placement.
     */
    int adPosition = -1;
    public BannerAdView adView;
    /**
     * Banner views keyed by AdSize and created lazily by showAd; destroyAds destroys every entry
     * and sets the map back to null.
     */
    public HashMap adViewCache;
    private final boolean debugFlag = false;

    /**
     * Last applied light-icon states; updateSystemBars compares against them and touches the
     * window only when one changes. The defaults match the flags setupEdgeToEdge sets (light
     * navigation bar only).
     */
    private boolean lightStatusBar = false;
    private boolean lightNavigationBar = true;
    /**
     * Title metrics computed once by applyFont on the first title TextView and then reused for
     * every later title.
     */
    private int minTitleWidth = 0;
    private int titleTextSize = 0;

    /**
     * Dialogs opened through showDialog, oldest first; every access synchronizes on the list
     * itself.
     */
    private final ArrayList dialogStack;
    /**
     * Reused between calls only below Android P; newer versions build a fresh toast each time in
     * showToast.
     */
    private Toast toast;

    private class MessageHandler extends Handler {
        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // Maps the ordinal set by sendAction back to its Command, so it depends on the enum
            // order staying the same for queued messages.
            Command command = Command.values()[msg.what];
            MainController.this.runAction(command, msg.obj);
        }
    }

    public MainController(MainActivity activity) {
        this.activity = activity;
        try {
            // If the font asset is missing or unreadable, the default bold typeface is used
            // instead, so typeface is never left null.
            this.typeface = Typeface.createFromAsset(activity.getAssets(), "font.ttf");
        } catch (Exception e) {
            this.typeface = Typeface.DEFAULT_BOLD;
        }
        // Bound to the main looper so queued commands always run on the UI thread whatever thread
        // called sendAction.
        this.handler = new MessageHandler(Looper.getMainLooper());
        this.dialogStack = new ArrayList();
    }

    /**
     * Walks a view tree recursively: every TextView gets the shared typeface, StatsView gets it
     * through its own setter, ViewGroups recurse into each child, and other views are left as they
     * are.
     */
    public void applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(this.typeface);
            // Plain text views stop here; a title view that already has a minimum width has been
            // sized before and is skipped.
            if (view.getId() != R.id.title_text || textView.getMinWidth() > 0) {
                return;
            }
            if (this.titleTextSize <= 0) {
                // The target text height is 80% of the stripe drawable's intrinsic height, e.g. a
                // 40 px stripe gives 32 px.
                int size = (ScreenFragment.loadDrawable(this.activity, R.drawable.stripe).getIntrinsicHeight() * 8) / 10;
                // The sample "100" is the text whose height and width are measured, so titles
                // reserve room for three digits.
                String sample = String.format("%d", Integer.valueOf(100));
                Rect rect = new Rect();
                // Starts at size 14 and steps down one at a time until the sample's bounds fit the
                // target height; e.g. if 14 gives 36 px and the target is 32, sizes 13, 12 and so
                // on are tried until one fits. The loop also stops once the size reaches 3.
                this.titleTextSize = 14;
                boolean fits = false;
                while (true) {
                    int textSize = this.titleTextSize;
                    if (textSize <= 3 || fits) {
                        break;
                    }
                    textView.setTextSize(textSize);
                    textView.getPaint().getTextBounds(sample, 0, sample.length(), rect);
                    if (rect.height() > size) {
                        this.titleTextSize--;
                    } else {
                        fits = true;
                    }
                }
                // The current text is swapped out so the view can be measured with the sample,
                // then restored; the cast expects the text to be a String.
                String text = (String) textView.getText();
                textView.setText(sample);
                view.measure(-1, -1);
                // The measured width of the sample at the chosen size becomes the minimum width
                // for every title, so titles keep the same width as their numbers change.
                this.minTitleWidth = view.getMeasuredWidth();
                textView.setText(text);
            }
            // Applied on every call, so titles met after the first one get the cached values
            // without measuring again.
            textView.setTextSize(this.titleTextSize);
            textView.setMinWidth(this.minTitleWidth);
            return;
        }
        if (view instanceof StatsView) {
            ((StatsView) view).setTypeface(this.typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyFont(viewGroup.getChildAt(i));
            }
        }
    }

    // A color counts as light when the sum of its RGB channels exceeds 384
    private static boolean isLightColor(int color) {
        // Only the low 24 bits are summed and alpha is ignored; e.g. 0xFF808080 sums to 384 and
        // counts as dark, while 0xFF818181 sums to 387 and counts as light. A fully transparent 0
        // is dark.
        int sum = 0;
        for (int channel = 0; channel < 3; channel++) {
            sum += (color >> (channel * 8)) & 255;
        }
        return sum > 384;
    }

    private boolean isNetworkAvailable() {
        try {
            // A missing active network and any exception both count as no network, so callers only
            // see true when a network reports itself available.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean isPackageInstalled(String packageName) {
        try {
            // Any lookup failure, including a package that is not installed, returns false.
            this.activity.getPackageManager().getPackageInfo(packageName, 1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void openOtherGame(int index) {
        // The index is taken straight from the command argument, so it must be a valid position in
        // GameConstants.gamePackages.
        String packageName = GameConstants.gamePackages[index];
        if (!isPackageInstalled(packageName)) {
            openStoreProduct(packageName);
            return;
        }
        try {
            // If the package has no launch intent, the null intent makes addActivityFlags throw,
            // and the catch below falls back to the store page just as it does for a failed
            // launch.
            Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage(packageName);
            addActivityFlags(launchIntent);
            this.activity.startActivity(launchIntent);
        } catch (Exception e) {
            openStoreProduct(packageName);
        }
    }

    /**
     * Opens the store page for a package; if no activity can handle the URI, the failure is
     * swallowed and nothing is shown.
     */
    private void openStoreProduct(String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(getStoreUrlPrefix() + packageName));
            addActivityFlags(intent);
            this.activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    private String getStoreUrlPrefix() {
        return "samsungapps://ProductDetail/";
    }

    private void replayGame() {
        // A negative count is a stop marker set by newGame after the rating prompt, so counting
        // only continues while the value is zero or more.
        if (SaveManager.wins >= 0) {
            SaveManager.wins++;
        }
        this.activity.cardDealer.replayDeal();
    }

    /**
     * Dispatches one command on the main thread. Nothing runs once the activity is stopped, a
     * non-Integer argument gives intValue 0, and any throwable from a handler is swallowed so one
     * failed command cannot crash the caller.
     */
    private void runAction(Command command, Object arg) {
        if (this.activity.stopped) {
            return;
        }
        int intValue;
        if (arg != null && arg instanceof Integer) {
            intValue = (Integer) arg;
        } else {
            intValue = 0;
        }
        try {
            switch (command) {
                case REMOVE_DIALOGS:
                    dismissDialogs();
                    break;
                case CONNECTING:
                    // Checking by tag keeps repeated CONNECTING commands from stacking several
                    // overlays.
                    if (this.activity.getSupportFragmentManager().findFragmentByTag("CONNECTING") == null) {
                        pushFragmentWithTag(new ConnectingFragment(), "CONNECTING");
                    }
                    break;
                case REMOVE_CONNECTING:
                    removeFragmentByTag("CONNECTING");
                    break;
                case SHOW_TOAST:
                    // The argument may be a string resource id or a ready String; any other type
                    // fails the cast and is swallowed by the outer catch.
                    if (arg instanceof Integer) {
                        showToastResource(intValue);
                    } else {
                        showToast((String) arg);
                    }
                    break;
                case SET_FLAG_KEEP_SCREEN_ON:
                    this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case REMOVE_FLAG_KEEP_SCREEN_ON:
                    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case DISPLAY_AD:
                    showAd(intValue);
                    break;
                case HIDE_AD:
                    hideAd();
                    break;
                case MENU:
                    showMenu();
                    break;
                case GAME:
                    // Open dialogs are closed first so none is left over the fresh board.
                    dismissDialogs();
                    showMainFragment(new SolitaireBoardView(), "GAME");
                    break;
                case STATS:
                    openScreen(new StatsFragment());
                    break;
                case HELP:
                    showDialog(new HelpFragment());
                    break;
                case SETTINGS:
                    showMainFragment(new GameSettingsFragment(), "Settings");
                    break;
                case BUY:
                    this.activity.adManager.startPurchase();
                    break;
                case OTHER_GAME:
                    openOtherGame(intValue);
                    break;
                case SEND_EMAIL:
                    sendEmail(intValue != 0);
                    break;
                case RATE:
                    rateApp();
                    break;
                case NEW_GAME:
                    newGame();
                    break;
                case RESTART_GAME:
                    newGame();
                    break;
                case REPLAY_GAME:
                    replayGame();
                    break;
                case PICK_COLOR:
                    pushFragment(new ColorPickerFragment());
                    break;
                case UPDATE_SYSTEM_BARS:
                    updateSystemBars();
                    break;
                case SWITCH_TO_PAINT_FROM_RUNNER: {
                    // When drawing moves from the runner to normal painting, the screen manager
                    // stops drawing itself and drops its drawing cache, and the current screen is
                    // flagged so it repaints on its own next pass.
                    this.activity.screenManager.setWillNotDraw(true);
                    this.activity.screenManager.setDrawingCacheEnabled(false);
                    ScreenFragment current = this.activity.viewManager.currentScreen;
                    if (current != null) {
                        current.needsRedraw = true;
                    }
                    break;
                }
                case DIALOG_ASK_NEW_GAME:
                    // An active game asks for restart confirmation, a zero win count shows
                    // NewGameFragment, and otherwise NEW_GAME runs right away through a direct
                    // recursive call with the same int argument.
                    if (this.activity.cardDealer.isActive()) {
                        showDialog(new RestartConfirmFragment());
                    } else if (SaveManager.wins == 0) {
                        showDialog(new NewGameFragment());
                    } else {
                        runAction(Command.NEW_GAME, intValue);
                    }
                    break;
                case DIALOG_ASK_AUTOCOMPLETE:
                    showDialog(new AutocompleteDialog());
                    break;
                case DIALOG_ASK_DRAW_TYPE_GAME:
                    showDialog(new DrawTypeFragment());
                    break;
                case DIALOG_GAME_ACTIONS:
                    showDialog(new GameMenuFragment());
                    break;
                case DIALOG_SUPPORT:
                    showDialog(new SendEmailFragment());
                    break;
                case DIALOG_CLEAR_STATS:
                    showDialog(new ResetStatsFragment());
                    break;
                case DIALOG_TEXT:
                    showDialog(new MessageFragment(intValue));
                    break;
                case DIALOG_RESET_CUMULATIVE_SCORE:
                    // The argument must be a Boolean here; another type or null throws, and the
                    // outer catch swallows it.
                    showDialog(new NewGameConfirmFragment((Boolean) arg));
                    break;
                case DIALOG_GAME_OVER:
                    // Closes any stacked dialogs so the game-over menu is the only one shown.
                    dismissDialogs();
                    showDialog(new MenuFragment());
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
        }
    }

    private void rateApp() {
        // Opens the store page of this app's own package.
        openStoreProduct(this.activity.getPackageName());
    }

    private void newGame() {
        // When wins has reached the remote "gamesToAskRating" value, the current game is over and
        // a network is available, the rating dialog is shown and wins becomes -1, so the prompt is
        // not shown again and counting stops. No new level starts on that call; e.g. with a
        // threshold of 5, wins 5 prompts while wins 4 becomes 5 and starts a level.
        if (SaveManager.wins >= this.activity.getRemoteConfig().getLong("gamesToAskRating") && this.activity.cardDealer.isGameOver() && isNetworkAvailable()) {
            showDialog(new RateUsFragment(true));
            SaveManager.wins = -1;
            return;
        }
        if (SaveManager.wins >= 0) {
            SaveManager.wins++;
        }
        // The level is started with whether a game is currently active, and the board fragment is
        // added only if no "GAME" fragment exists yet.
        this.activity.cardDealer.startLevel(this.activity.cardDealer.isActive());
        if (this.activity.getSupportFragmentManager().findFragmentByTag("GAME") == null) {
            showMainFragment(new SolitaireBoardView(), "GAME");
        }
    }

    private void sendEmail(boolean withDetails) {
        try {
            String text = "";
            try {
                // Builds a footer with app name, version, device model and build fingerprint; if
                // the version lookup fails the footer stays empty and no body text is attached.
                text = "\n\n\n\n----------------\nSent from " + this.activity.getString(R.string.app_name) + " v." + this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName + " running on " + Build.MODEL + " (" + Build.FINGERPRINT + ")";
            } catch (Exception e) {
            }
            // A mailto SENDTO intent is tried first through a chooser; if no activity handles it,
            // a plain-text SEND intent with the address in the EMAIL extra is used instead. Any
            // other failure is swallowed.
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "help@mail.example", null));
            if (text.length() > 0) {
                intent.putExtra("android.intent.extra.TEXT", text);
            }
            addActivityFlags(intent);
            try {
                this.activity.startActivity(Intent.createChooser(intent, "Send e-mail"));
            } catch (ActivityNotFoundException e) {
                Intent fallbackIntent = new Intent("android.intent.action.SEND");
                fallbackIntent.setType("text/plain");
                fallbackIntent.putExtra("android.intent.extra.EMAIL", new String[]{"help@mail.example"});
                if (text.length() > 0) {
                    fallbackIntent.putExtra("android.intent.extra.TEXT", text);
                }
                addActivityFlags(fallbackIntent);
                this.activity.startActivity(Intent.createChooser(fallbackIntent, null));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows or moves the banner for a layout width in pixels; it does nothing unless ads are
     * enabled and the board is the current screen, and in that case an already attached banner
     * stays where it is.
     */
    private void showAd(int width) {
        ScreenFragment current = this.activity.viewManager.currentScreen;
        if (this.activity.adManager.isAdsEnabled() && (current instanceof SolitaireBoardView)) {
            AdSize adSize = chooseAdSize(width);
            // The board decides where the ad goes from the chosen size in pixels and returns the
            // gravity and horizontal offset as a two-element array.
            int[] gravityAndOffset = ((SolitaireBoardView) current).getGravityAndOffset(adSize.getWidthInPixels(this.activity), adSize.getHeightInPixels(this.activity));
            int gravity = gravityAndOffset[0];
            int xOffset = gravityAndOffset[1];
            // Horizontally centered ads are placed from the left with an explicit offset
            if ((gravity & 7) == 1) {
                gravity = (gravity & -2) | 3;
                // The offset centres the ad inside the ScreenFragment bounds; e.g. bounds 0 to
                // 1080 with a 728 px ad give (1080 - 728) / 2 = 176.
                xOffset = (ScreenFragment.boundsRight - ScreenFragment.boundsLeft) - adSize.getWidthInPixels(this.activity);
                xOffset /= 2;
            }
            // The view is rebuilt only when there is none, the gravity changed or the size
            // changed; otherwise just the x offset is updated.
            if (this.adView == null || this.adPosition != gravity || !this.adView.getAdSize().equals(adSize)) {
                this.adPosition = gravity;
                FrameLayout frameLayout = (FrameLayout) this.activity.findViewById(R.id.fragment_holder);
                if (this.adView != null) {
                    // The old view is detached from the holder but stays in the cache for later
                    // reuse.
                    frameLayout.removeView(this.adView);
                }
                if (this.adViewCache == null) {
                    this.adViewCache = new HashMap();
                }
                BannerAdView cachedView = (BannerAdView) this.adViewCache.get(adSize);
                // A cached view reporting itself collapsed is destroyed and dropped, so a new one
                // is created below.
                if (cachedView != null && cachedView.isCollapsed()) {
                    try {
                        cachedView.destroy();
                    } catch (Exception ignored) {
                    }
                    this.adViewCache.remove(adSize);
                    cachedView = null;
                }
                if (cachedView == null) {
                    cachedView = new BannerAdView(this.activity);
                    cachedView.setAdSize(adSize);
                    // When the cache already holds more than five views, all are destroyed and
                    // cleared before the new one is added, so it never holds more than six.
                    if (this.adViewCache.size() > 5) {
                        for (BannerAdView oldView : (Collection<BannerAdView>) this.adViewCache.values()) {
                            if (oldView != null) {
                                try {
                                    oldView.destroy();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        this.adViewCache.clear();
                    }
                    this.adViewCache.put(adSize, cachedView);
                    // Only a newly created view gets loadConfig; a reused view is attached as it
                    // was.
                    cachedView.loadConfig();
                }
                this.adView = cachedView;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(adSize.getWidthInPixels(this.activity), adSize.getHeightInPixels(this.activity), gravity);
                this.adView.setXOffset(xOffset);
                // Offset and margins are applied to the layout params before the view is added to
                // the holder and resumed.
                this.adView.updateMargins(lp);
                frameLayout.addView(this.adView, 1, lp);
                this.adView.resume();
                // The current screen is flagged to repaint so it can lay out around the new
                // banner.
                if (this.activity.viewManager.currentScreen != null) {
                    this.activity.viewManager.currentScreen.needsRedraw = true;
                }
            } else {
                this.adView.setXOffset(xOffset);
                return;
            }
        }
    }

    /**
     * Detaches the banner but neither destroys it nor removes it from the cache; with adPosition
     * at -1 the next showAd rebuilds the placement.
     */
    private void hideAd() {
        this.adPosition = -1;
        if (this.adView != null) {
            if (this.adView.getParent() != null) {
                ((ViewGroup) this.adView.getParent()).removeView(this.adView);
            }
            this.adView = null;
        }
    }

    /**
     * Under the list lock, dismisses each tracked dialog that is still added and removes every
     * entry from the front until the list is empty.
     */
    private void dismissDialogs() {
        synchronized (this.dialogStack) {
            while (this.dialogStack.size() > 0) {
                if (((DialogFragment) this.dialogStack.get(0)).isAdded()) {
                    ((DialogFragment) this.dialogStack.get(0)).dismiss();
                }
                this.dialogStack.remove(0);
            }
        }
    }

    /**
     * Imports an image as the background for one orientation: it reads the EXIF rotation and
     * bounds, decodes at a power-of-two sample size, rotates, centre-crops to the screen aspect,
     * scales to the target size, compresses and writes it to cardImageCache under the orientation
     * key. Any failure leaves the stored files untouched.
     */
    private void saveBackgroundImage(Uri uri, boolean portrait) {
        String key = portrait ? "portrate_bg_saved" : "landscape_bg_saved";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            options.inJustDecodeBounds = true;
            boolean compressed = false;
            int readOrientation = 0;
            // The URI is opened three separate times (EXIF, bounds, full decode) because each read
            // consumes its stream.
            try (InputStream exifStream = this.activity.getContentResolver().openInputStream(uri)) {
                readOrientation = ExifOrientationReader.readOrientation(exifStream);
            } catch (Exception ignored) {
            }
            try (InputStream boundsStream = this.activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            // Rotations that are not a multiple of 90 are ignored and the image is treated as
            // unrotated.
            if (readOrientation > 0 && readOrientation % 90 != 0) {
                readOrientation = 0;
            }
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // For 90 or 270 degree rotations width and height are swapped, so the size check below
            // compares the image as it will be displayed.
            if (readOrientation == 90 || readOrientation == 270) {
                int swap = imageHeight;
                imageHeight = imageWidth;
                imageWidth = swap;
            }
            options.inJustDecodeBounds = false;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Each side takes the larger of the display metrics and the ScreenFragment screen size,
            // so the image fits either measure.
            int longSide = Math.max(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels), Math.max(ScreenFragment.screenWidth, ScreenFragment.screenHeight));
            int shortSide = Math.max(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels), Math.min(ScreenFragment.screenWidth, ScreenFragment.screenHeight));
            // Portrait gets the short side as width and the long side as height; landscape is the
            // reverse.
            int targetWidth = portrait ? shortSide : longSide;
            int targetHeight = portrait ? longSide : shortSide;
            Bitmap bitmap = null;
            // Decode with growing sample sizes until the image fits in memory
            for (; bitmap == null && sampleSize < imageWidth && sampleSize < imageHeight; sampleSize *= 2) {
                // A sample size is accepted once both sides are at most twice the target; e.g. a
                // 4000x3000 image for a 1920x1080 target fails at 1 (4000 > 3840) and passes at 2
                // (2000x1500). The loop ends when a bitmap is set or the sample size reaches
                // either image side.
                if (imageWidth / sampleSize <= targetWidth * 2 && imageHeight / sampleSize <= targetHeight * 2) {
                    Bitmap decoded;
                    try (InputStream imageStream = this.activity.getContentResolver().openInputStream(uri)) {
                        options.inSampleSize = sampleSize;
                        decoded = BitmapFactory.decodeStream(imageStream, null, options);
                        if (readOrientation > 0) {
                            try {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(readOrientation);
                                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                                // The continue skips the plain assignment below because the
                                // rotated bitmap is already set; if rotation runs out of memory,
                                // the unrotated decode is used instead.
                                continue;
                            } catch (OutOfMemoryError ignored) {
                            }
                        }
                    } catch (OutOfMemoryError ignored) {
                        // Running out of memory while decoding moves on to the next, doubled
                        // sample size.
                        continue;
                    }
                    bitmap = decoded;
                }
            }
            if (bitmap != null) {
                int cropWidth = bitmap.getWidth();
                // The crop keeps the target aspect ratio at full bitmap width, or at full height
                // if that is too tall; e.g. a 2000x1500 bitmap for a 1080x1920 target gives a
                // height of 3555, which is too tall, so the crop becomes 843x1500, centred at x
                // 578, and is scaled by about 1.28 on both axes.
                int cropHeight = (cropWidth * targetHeight) / targetWidth;
                if (cropHeight > bitmap.getHeight()) {
                    cropHeight = bitmap.getHeight();
                    cropWidth = (cropHeight * targetWidth) / targetHeight;
                }
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.postScale(((float) targetWidth) / ((float) cropWidth), ((float) targetHeight) / ((float) cropHeight));
                Bitmap scaled = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight, scaleMatrix, true);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Opaque images go to JPEG at quality 90; images with alpha, or a JPEG attempt
                // that throws (after the buffer is reset), fall back to PNG.
                if (!scaled.hasAlpha()) {
                    try {
                        compressed = scaled.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    } catch (Exception e) {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                    }
                }
                if (!compressed) {
                    scaled.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
                }
                byte[] bytes = byteArrayOutputStream.toByteArray();
                // The bytes are written under the key and then remove is called for the same key;
                // backgroundColor becomes -1, the same value onActivityResult sets when both saved
                // files exist.
                this.activity.cardImageCache.writeFile(key, bytes);
                this.activity.cardImageCache.remove(key);
                SaveManager.backgroundColor = -1;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Applies the popup style, prunes entries that are no longer added, and refuses the dialog
     * when the top remaining entry has the same class. Pruning comes first so a closed dialog
     * cannot block a new one of its class. When a transaction is passed in, the dialog joins it
     * and that transaction is committed here.
     */
    private void showDialog(DialogFragment dialog, FragmentTransaction transaction) {
        dialog.setStyle(0, R.style.PopupDialog);
        synchronized (this.dialogStack) {
            int index = 0;
            while (index < this.dialogStack.size()) {
                if (!((DialogFragment) this.dialogStack.get(index)).isAdded()) {
                    this.dialogStack.remove(index);
                } else {
                    index++;
                }
            }
            if (this.dialogStack.size() > 0 && this.dialogStack.get(this.dialogStack.size() - 1).getClass().equals(dialog.getClass())) {
                return;
            }
            // The dialog is tracked before the commit; if the commit fails, the entry is dropped
            // by the next pruning pass because it never became added.
            this.dialogStack.add(dialog);
        }
        try {
            if (transaction == null) {
                transaction = this.activity.getSupportFragmentManager().beginTransaction();
            }
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the holder content with a new menu screen and removes any "POPUP" fragment in the
     * same transaction. If the holder was empty before this transaction and there is what's-new
     * text, the text dialog is added to the same transaction and committed by showDialog;
     * otherwise the transaction is committed directly.
     */
    private void showMenu() {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        GameMenuLayout menu = new GameMenuLayout();
        FragmentTransaction transaction = beginFragmentTransaction(fragmentManager, menu, true);
        Fragment popup = fragmentManager.findFragmentByTag("POPUP");
        if (popup != null) {
            transaction.remove(popup);
        }
        replaceFragment(transaction, R.id.fragment_holder, menu);
        if (fragmentManager.findFragmentById(R.id.fragment_holder) == null && getWhatsNewText() != null && !getWhatsNewText().isEmpty()) {
            showDialog(new TextMessageFragment(), transaction);
        } else {
            transaction.commitAllowingStateLoss();
        }
        sendAction(Command.UPDATE_SYSTEM_BARS, null);
    }

    /**
     * Shows or hides the side panel depending on whether the fragment is a BaseFragment, then
     * replaces the holder content under the given tag and queues a system bar update.
     */
    private void showMainFragment(Fragment fragment, String tag) {
        if (fragment instanceof BaseFragment) {
            showSidePanel();
        } else {
            hideSidePanel();
        }
        FragmentTransaction transaction = beginFragmentTransaction(this.activity.getSupportFragmentManager(), fragment, true);
        replaceInContainer(transaction, R.id.fragment_holder, fragment, tag);
        transaction.commitAllowingStateLoss();
        // commitAllowingStateLoss schedules the transaction rather than running it, so the view is
        // null until the fragment has built it; when a view exists it fits system windows unless
        // it is a SystemBarsAwareFragment that does not use fullscreen.
        View view = fragment.getView();
        if (view != null && (!(fragment instanceof SystemBarsAwareFragment) || ((SystemBarsAwareFragment) fragment).usesFullscreen())) {
            view.setFitsSystemWindows(true);
        }
        sendAction(Command.UPDATE_SYSTEM_BARS, null);
    }

    /**
     * Makes the side panel visible and clickable and marks a current GameMenuLayout screen as
     * suspended; hideSidePanel does the reverse.
     */
    private void showSidePanel() {
        View sidePanel = this.activity.findViewById(R.id.layout_additional_menu);
        if (sidePanel != null) {
            sidePanel.setVisibility(View.VISIBLE);
            sidePanel.setClickable(true);
        }
        ScreenFragment current = this.activity.viewManager.currentScreen;
        if (current != null && (current instanceof GameMenuLayout)) {
            ((GameMenuLayout) current).suspended = true;
        }
    }

    private void showToast(String text) {
        // On Android R and later while the activity is paused, a plain system toast is used
        // instead of the custom view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && this.activity.isPaused()) {
            Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
            return;
        }
        // The custom layout is inflated, given the shared font and wrapped in a new toast whenever
        // none exists yet, and on every call from Android P on.
        if (this.toast == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View toastView = this.activity.getLayoutInflater().inflate(R.layout.toast, (ViewGroup) this.activity.findViewById(R.id.toast_layout_root));
            applyFont(toastView);
            this.toast = new Toast(this.activity.getApplicationContext());
            this.toast.setDuration(Toast.LENGTH_SHORT);
            this.toast.setView(toastView);
        }
        ((TextView) this.toast.getView().findViewById(R.id.text)).setText(text);
        // The default vertical offset comes from scaleDimension; on the board the board's bottom
        // inset is used instead.
        int yOffset = ScreenFragment.scaleDimension(2, 320);
        ScreenFragment current = this.activity.viewManager.currentScreen;
        if (current instanceof SolitaireBoardView) {
            yOffset = ((SolitaireBoardView) current).bottomInset();
        }
        this.toast.setGravity(81, 0, yOffset);
        // The toast is only shown while the activity is neither finishing nor destroyed.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // Swap the toast view's context for a wrapped application context
                try {
                    // The context swap goes through reflection on View's private field; any
                    // failure is ignored and the toast still shows with its original context.
                    Field contextField = View.class.getDeclaredField("mContext");
                    contextField.setAccessible(true);
                    contextField.set(this.toast.getView(), new SafeContext(this.activity.getApplicationContext()));
                } catch (Throwable t) {
                }
            }
            this.toast.show();
        }
    }

    private void showToastResource(int resId) {
        // The resource string has its digits converted before being shown.
        showToast(DigitConverter.convertDigits(this.activity.getString(resId)));
    }

    public void addActivityFlags(Intent intent) {
        // Every outside intent launched here (store pages, other games, email) gets the same fixed
        // flag set.
        intent.addFlags(335544352);
    }

    /**
     * With insidePop, the screen manager is told about the transition first. Fade animations are
     * set unless insidePop is true and a ScreenFragment is present or being added.
     */
    public FragmentTransaction beginFragmentTransaction(FragmentManager fragmentManager, Fragment fragment, boolean insidePop) {
        int enterAnim;
        // The ScreenFragment scan uses the activity's own fragment manager, even when a different
        // manager is passed in for the transaction itself.
        List<Fragment> fragments = this.activity.getSupportFragmentManager().getFragments();
        boolean hasScreenFragment = false;
        if (fragments != null) {
            Iterator<Fragment> it = fragments.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof ScreenFragment) {
                    hasScreenFragment = true;
                    break;
                }
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (insidePop) {
            // With insidePop true, drawing is paused before any animation is set.
            this.activity.screenManager.pauseDrawing();
        }

        // The enter animation is fade_in for pops and fade_out otherwise, and the exit is
        // fade_out_n; pushFragmentWithTag replaces these with its own animations afterwards.
        if (!insidePop || !(hasScreenFragment || (fragment instanceof ScreenFragment))) {
            if (insidePop) {
                enterAnim = R.anim.fade_in;
            } else {
                enterAnim = R.anim.fade_out;
            }
            fragmentTransaction.setCustomAnimations(enterAnim, R.anim.fade_out_n, enterAnim, R.anim.fade_out_n);
        }
        return fragmentTransaction;
    }

    /**
     * Picks the widest banner that fits a width in pixels. The width is converted to dp for the
     * adaptive size, all sizes are sorted by pixel width then height, and the scan walks down from
     * the widest; e.g. 1080 px at density 3 is 360 dp, so if the adaptive size comes back 360 dp
     * wide it is chosen over the 320 dp banner.
     */
    public AdSize chooseAdSize(int width) {
        AdSize[] sizes = {AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LEADERBOARD};
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthDp = (int) (((float) width) / displayMetrics.density);
        try {
            // If building the adaptive size fails, the three fixed sizes are used unsorted in
            // their listed order.
            sizes = new AdSize[]{sizes[0], sizes[1], sizes[2], AdsInitializer.createBannerSize(this.activity, widthDp)};
            Arrays.sort(sizes, (first, second) -> {
                int difference = first.getWidthInPixels(this.activity) - second.getWidthInPixels(this.activity);
                if (difference != 0) {
                    return difference;
                }
                return first.getHeightInPixels(this.activity) - second.getHeightInPixels(this.activity);
            });
        } catch (Exception e) {
        }

        int index = sizes.length - 1;

        // Stops at index 0, so the narrowest size is returned even when it is wider than the given
        // width.
        while (index > 0 && sizes[index].getWidthInPixels(this.activity) > width) {
            index--;
        }
        return sizes[index];
    }

    /**
     * Destroys every cached banner and drops both the cache and the current view, then removes all
     * queued command messages so none runs after teardown.
     */
    public void destroyAds() {
        if (this.adViewCache != null) {
            for (BannerAdView cachedView : (Collection<BannerAdView>) this.adViewCache.values()) {
                if (cachedView != null) {
                    try {
                        cachedView.destroy();
                    } catch (Exception e) {
                    }
                }
            }
            this.adViewCache = null;
            this.adView = null;
        }
        this.handler.removeCallbacksAndMessages(null);
    }

    public void hideSidePanel() {
        View sidePanel = this.activity.findViewById(R.id.layout_additional_menu);
        if (sidePanel != null) {
            sidePanel.setVisibility(View.GONE);
            sidePanel.setClickable(false);
        }
        ScreenFragment current = this.activity.viewManager.currentScreen;
        if (current != null && (current instanceof GameMenuLayout)) {
            ((GameMenuLayout) current).suspended = false;
        }
    }

    public int getAdLeft() {
        // With no banner, or one not yet laid out (height 0), the edges are set so the ad takes no
        // room: left is boundsRight, right is 0 and top is boundsBottom.
        return (this.adView == null || this.adView.getHeight() <= 0) ? ScreenFragment.boundsRight : this.adView.getLeft();
    }

    public int getAdRight() {
        return (this.adView == null || this.adView.getHeight() <= 0) ? 0 : this.adView.getRight();
    }

    public int getAdTop() {
        return (this.adView == null || this.adView.getHeight() <= 0) ? ScreenFragment.boundsBottom : this.adView.getTop();
    }

    public void refreshSystemUi() {
        // Re-applies the screen manager's current system UI flags without changing them.
        this.activity.screenManager.setSystemUiVisibility(this.activity.screenManager.getSystemUiVisibility());
    }

    public void removeFragment(Fragment fragment) {
        // Removes the fragment; a system bar update is queued only for SystemBarsAwareFragment
        // instances, since only they feed bar colors.
        FragmentTransaction beginTransaction = this.activity.getSupportFragmentManager().beginTransaction();
        beginTransaction.remove(fragment);
        beginTransaction.commitAllowingStateLoss();
        if (fragment instanceof SystemBarsAwareFragment) {
            sendAction(Command.UPDATE_SYSTEM_BARS, null);
        }
    }

    public void removeFragmentByTag(String tag) {
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            removeFragment(fragment);
        }
    }

    public void replaceFragment(FragmentTransaction transaction, int containerId, Fragment fragment) {
        replaceInContainer(transaction, containerId, fragment, null);
    }

    /**
     * Lets a board fragment prepare its menu, removes every fragment whose id is the container id,
     * then adds the new one with the optional tag, all in the caller's transaction, which the
     * caller must commit.
     */
    public void replaceInContainer(FragmentTransaction transaction, int containerId, Fragment fragment, String tag) {
        if (fragment instanceof SolitaireBoardView) {
            ((SolitaireBoardView) fragment).ensureMenu(this.activity);
        }
        List<Fragment> fragments = this.activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment existing : fragments) {
                if (existing != null && existing.getId() == containerId) {
                    transaction.remove(existing);
                }
            }
        }
        transaction.add(containerId, fragment, tag);
    }

    public void sendAction(Command command, Object arg) {
        // Commands issued on the main thread run at once, except DISPLAY_AD and
        // UPDATE_SYSTEM_BARS, which are always queued to run on a later main-loop turn after the
        // current call returns.
        if (Looper.getMainLooper() == Looper.myLooper() && command != Command.DISPLAY_AD && command != Command.UPDATE_SYSTEM_BARS) {
            runAction(command, arg);
            return;
        }
        Message message = this.handler.obtainMessage(command.ordinal());
        message.obj = arg;
        this.handler.sendMessage(message);
    }

    public void showDialog(DialogFragment dialog) {
        showDialog(dialog, null);
    }

    public void openScreen(Fragment fragment) {
        showMainFragment(fragment, null);
    }

    /**
     * Returns the help text when saveVersion is zero or less. Otherwise GameConstants.styleIds is
     * read as pairs of version number and string resource, and the entries for versions newer than
     * saveVersion are formatted with "1.N", joined by a separator and given a title. It returns
     * null when no entry applies; e.g. with pairs (12, A) and (13, B) and saveVersion 12, only B
     * is used, with "1.13".
     */
    public String getWhatsNewText() {
        if (SaveManager.saveVersion <= 0) {
            return DigitConverter.convertDigits(this.activity.getString(R.string.text_app_help));
        }
        String text = "";
        int i = 0;
        while (true) {
            int[] styleIds = GameConstants.styleIds;
            if (i >= styleIds.length) {
                break;
            }
            // The i + 1 access requires styleIds to have an even length.
            if (styleIds[i] > SaveManager.saveVersion) {
                String entry = DigitConverter.convertDigits(String.format(this.activity.getString(styleIds[i + 1]), String.format("1.%d", styleIds[i])));
                if (entry != null && entry.length() > 0) {
                    if (text.length() > 0) {
                        text = text + "\n\n----------------\n\n";
                    }
                    text = text + entry;
                }
            }
            i += 2;
        }
        if (text.length() > 0) {
            return this.activity.getString(R.string.title_new_features) + "\n\n" + text;
        } else {
            return null;
        }
    }

    public void pushFragment(Fragment fragment) {
        pushFragmentWithTag(fragment, null);
    }

    /**
     * Adds the fragment on top of the holder without removing what is already there, unlike
     * showMainFragment; the side panel follows the BaseFragment check and a system bar update is
     * queued.
     */
    public void pushFragmentWithTag(Fragment fragment, String tag) {
        if (fragment instanceof BaseFragment) {
            showSidePanel();
        } else {
            hideSidePanel();
        }
        FragmentTransaction transaction = beginFragmentTransaction(this.activity.getSupportFragmentManager(), fragment, false);
        // This replaces the animations set by beginFragmentTransaction, so a pushed fragment
        // always fades in with fade_out and leaves with fade_out_n.
        transaction.setCustomAnimations(R.anim.fade_out, R.anim.fade_out_n);
        transaction.add(R.id.fragment_holder, fragment, tag);
        transaction.commitAllowingStateLoss();
        sendAction(Command.UPDATE_SYSTEM_BARS, null);
    }

    /**
     * Runs twice, for the status bar and then the navigation bar. Each pass finds which screen
     * edge the bar sits on from its insets, composites the bar colors reported by every
     * SystemBarsAwareFragment, and records whether the result is light.
     */
    public void updateSystemBars() {
        boolean oldStatusBars = this.lightStatusBar;
        boolean oldNavigationBar = this.lightNavigationBar;
        for (int i = 0; i < 2; i++) {
            boolean statusBar = i == 0;
            int side;
            WindowInsets rootWindowInsets = this.activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                Insets insets = WindowInsetsCompat.toWindowInsetsCompat(rootWindowInsets, this.activity.getWindow().getDecorView()).getInsets(statusBar ? WindowInsetsCompat.Type.statusBars() : WindowInsetsCompat.Type.navigationBars());
                // Later checks overwrite earlier ones, so the priority is top, then bottom, right
                // and left; with no insets or all zero the side is -1 and that bar's recorded
                // state is left unchanged.
                side = insets.left > 0 ? 4 : -1;
                if (insets.right > 0) {
                    side = 8;
                }
                if (insets.bottom > 0) {
                    side = 32;
                }
                if (insets.top > 0) {
                    side = 16;
                }
            } else {
                side = -1;
            }
            if (side != -1) {
                List<Fragment> fragments = this.activity.getSupportFragmentManager().getFragments();
                int color = 0;
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof SystemBarsAwareFragment) {
                            // Colors start from transparent 0, and each fragment in list order is
                            // composited over the result so far, so later fragments lie on top.
                            color = ColorUtils.compositeColors(((SystemBarsAwareFragment) fragment).getSystemBarColor(side), color);
                        }
                    }
                }
                boolean light = isLightColor(color);
                if (statusBar) {
                    this.lightStatusBar = light;
                } else {
                    this.lightNavigationBar = light;
                }
            }
        }
        // When neither state changed, the window flags are left untouched.
        if (this.lightStatusBar == oldStatusBars && this.lightNavigationBar == oldNavigationBar) {
            return;
        }
        int systemUiVisibility = this.activity.getWindow().getDecorView().getSystemUiVisibility();
        if (this.lightNavigationBar) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        this.activity.getWindow().getDecorView().setSystemUiVisibility(this.lightStatusBar ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The navigation bar color is reset to transparent each time the flags change.
        this.activity.getWindow().setNavigationBarColor(0);
    }

    public void enterImmersiveMode() {
        // Skipped in multi-window mode on Android N and later; otherwise fixed flags are added to
        // the screen manager's current system UI visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !this.activity.isInMultiWindowMode()) {
            this.activity.screenManager.setSystemUiVisibility(this.activity.screenManager.getSystemUiVisibility() | 4098);
        }
    }

    public void updateFullscreenFlag() {
        // The flag is cleared while the status bar is shown or in multi-window mode, and set otherwise.
        this.activity.getWindow().setFlags((SaveManager.showStatusBar || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.activity.isInMultiWindowMode())) ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Makes both bars transparent and draws behind them, starting with only the light-navigation
     * flag to match the field defaults so the first updateSystemBars comparison begins in sync. It
     * then applies the fullscreen rule and, on Android Q and later, turns off navigation bar
     * contrast enforcement.
     */
    public void setupEdgeToEdge() {
        this.activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        WindowCompat.setDecorFitsSystemWindows(this.activity.getWindow(), false);
        updateFullscreenFlag();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.activity.getWindow().setNavigationBarContrastEnforced(false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1020 opens the zoom screen for the picked image together with the fragment
        // currently in the holder.
        if (requestCode == 1020) {
            if (resultCode == Activity.RESULT_OK) {
                openScreen(new ImageZoomView(this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder), intent.getData()));
            }
        } else if (requestCode == 1021) {
            if (resultCode == Activity.RESULT_OK) {
                // Request 1021 saves the picked image for both portrait and landscape; on cancel,
                // backgroundColor becomes -1 only if both saved files already exist.
                saveBackgroundImage(intent.getData(), true);
                saveBackgroundImage(intent.getData(), false);
            } else if (resultCode == Activity.RESULT_CANCELED && this.activity != null && this.activity.cardImageCache.readFile("portrate_bg_saved") != null && this.activity.cardImageCache.readFile("landscape_bg_saved") != null) {
                SaveManager.backgroundColor = -1;
            }
        }
    }

    /**
     * pauseAd and resumeAd only act on the currently attached banner; cached but detached views
     * are left alone.
     */
    public void pauseAd() {
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    public void resumeAd() {
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
