/*
 * Loads card sheets, single card images and saved backgrounds into bitmaps sized for the screen,
 * and caches them by name with a least-recently-used limit of 50 entries. getBitmap is the entry
 * point. A cache hit refreshes the entry's stamp to the public clock. A miss goes through
 * loadBitmap, which hands names the subclass marks as generated to loadCard, and the result is
 * then stored. Stamps only mean something relative to clock, which callers advance, and both trim
 * and the eviction in store compare against it. Subclasses supply isGenerated and columnCount and
 * may override rowCount.
 */
package app.game;

import app.solitaire.ui.ImageResult;
import app.solitaire.ui.ScreenFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import com.cyvanor.solitaire.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BitmapCache {
    /**
     * Public drawing paint with bitmap filtering and anti-aliasing, so callers can draw with the
     * same settings.
     */
    public Paint paint;
    private final MainActivity activity;
    /**
     * Logical time used for recency; nothing in this class advances it, so entries fetched between
     * two changes of clock share one stamp.
     */
    public int clock;
    /**
     * Maps each name to a CacheEntry and is created on the first getBitmap call; remove, trim and
     * removeByPrefix return early while it is null, and store is only reached after getBitmap has
     * created it.
     */
    private Map entries;

    static class CacheEntry
    {
        int stamp;
        Bitmap bitmap;
    }

    /**
     * Any exception while setting up the paint is swallowed, so paint may end up without the
     * router's typeface.
     */
    public BitmapCache(MainActivity activity)
    {
        this.activity = activity;
        try {
            this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            this.paint.setTypeface(activity.fragmentRouter.typeface);
        } catch (Exception e)
        {
        }
    }

    /**
     * Lightens an RGB color by adding 120 to each channel, capped at 255, and drops the alpha
     * byte: 0x204080 becomes 0x98B8F8, and a channel of 0x90 saturates to 0xFF.
     */
    public static int brighten(int color)
    {
        int result = 0;
        for (int i = 0; i < 3; i++)
        {
            // Shifts of 16, 8 and 0 pick red, green and blue in that order.
            int shift = (2 - i) * 8;
            int value = (color >> shift) & 0xff;
            value = Math.min(value + 120, 255);

            result = result + (value << shift);
        }

        return result;
    }

    public static Drawable makeGradient(int color)
    {
        // Both stops are forced opaque with 0xFF000000 because brighten returns no alpha; the base
        // color sits at the bottom and the lightened one at the top.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]
                {
                    0xFF000000 | color,
                    0xFF000000 | brighten(color)});
    }

    abstract boolean isGenerated(String name);
    abstract int columnCount();

    /**
     * Default sheet height in rows, consulted only by loadCard for sprite sheets.
     */
    public int rowCount(String name)
    {
        return 4;
    }

    private synchronized void store(String name, Bitmap bitmap)
    {
        // keep at most 50 entries, evicting the least recently used one
        while (entries.size() > 0 && entries.size() >= 50)
        {
            // The first key is taken unconditionally, and after that only strictly smaller stamps
            // replace it, so on a tie the key iterated first is evicted.
            int oldestStamp = 0;
            String oldestName = null;

            for (Object key: entries.keySet())
            {
                String curName = (String) key;
                if (oldestName != null)
                {
                    CacheEntry curEntry = (CacheEntry) entries.get(curName);
                    if (curEntry.stamp >= oldestStamp)
                        continue;
                }

                CacheEntry curEntry = (CacheEntry) entries.get(curName);
                oldestStamp = curEntry.stamp;
                oldestName = curName;
            }

            entries.remove(oldestName);
        }

        // The new entry is stamped with the current clock, so it counts as freshly used.
        CacheEntry entry = new CacheEntry();
        entry.stamp = clock;
        entry.bitmap = bitmap;
        entries.put(name, entry);
    }

    /**
     * A miss that loads null or throws anything, including an out-of-memory error, returns null
     * without caching, so the next call tries to load again.
     */
    public synchronized Bitmap getBitmap(String name)
    {
        if (entries == null)
        {
            entries = new HashMap(50);
        }

        CacheEntry entry = ((CacheEntry) entries.get(name));
        if (entry != null)
        {
            entry.stamp = clock;
            return entry.bitmap;
        }
        else
        {
            try
            {
                Bitmap result = loadBitmap(name);
                if (result != null)
                    store(name, result);
                return result;
            } catch (Throwable ex)
            {
                return null;
            }
        }
    }

    /**
     * Example: "cards_a_64" gives size 64 and base "cards_a"; that base minus its last character
     * is "cards_", so the image is treated as a sheet of columnCount by rowCount cells. For a
     * 1300x560 sheet with 13 columns and 4 rows, each cell is 100x140, so the result is 832 wide
     * and (64*140/100)*4 = 89*4 = 356 high. Any other name is scaled as one cell that is size
     * pixels wide.
     */
    public Bitmap loadCard(String name)
    {
        // the name ends with "_<size>"
        int size = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        int columns;
        int rows;

        // The asset loader receives the name without its size suffix plus ".png", together with
        // the requested size.
        byte[] data = activity.assetLoader.loadCardBytes(name.substring(0, name.lastIndexOf('_')) + ".png", size);
        if (data == null || data.length == 0)
            return null;

        Bitmap aspectBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (name.substring(0, name.lastIndexOf('_') - 1).equals("cards_"))
        {
            columns = columnCount();
            rows = rowCount(name);
        }
        else
        {
            columns = 1;
            rows = 1;
        }

        int newWidth = Math.max(1, size * columns);
        // Height is worked out per cell with integer division and then multiplied back by rows, so
        // every row gets the same height; both dimensions are at least 1.
        int newHeight = Math.max(1, (size * (aspectBitmap.getHeight() / rows) / (aspectBitmap.getWidth() / columns)) * rows);
        // The decoded bitmap is returned as is when it already has the target size, which avoids a
        // scaled copy.
        if (newWidth != aspectBitmap.getWidth() || newHeight != aspectBitmap.getHeight())
            return Bitmap.createScaledBitmap(aspectBitmap, newWidth, newHeight, true);
        else
            return aspectBitmap;
    }

    /**
     * Generated names go to loadCard, the two saved background names are read from app-private
     * storage, and any other name is a ".png" asset fetched through the asset loader.
     */
    public Bitmap loadBitmap(String name)
    {
        byte[] data;
        ImageResult imageResult;
        boolean background;

        if (isGenerated(name))
            return loadCard(name);

        if (name.equals("portrate_bg_saved") || name.equals("landscape_bg_saved"))
        {
            background = true;
            data = readFile(name);
            if (data == null)
                return null;
            imageResult = new ImageResult(data, 800);
        }
        else
        {
            background = false;
            imageResult = activity.assetLoader.loadCardImage(name + ".png");
        }

        data = imageResult.data;
        if (data == null || data.length == 0)
            return null;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (background)
        {
            boolean portrate = name.equals("portrate_bg_saved");
            DisplayMetrics displayMetrics = new DisplayMetrics();

            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The width is the longer display side and the height the shorter one, raised to
            // ScreenFragment's dimensions when those are larger, so the target does not depend on
            // orientation until the portrait case swaps them.
            int width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int maxWidth = Math.max(width, Math.max(ScreenFragment.screenWidth, ScreenFragment.screenHeight));
            int maxHeight = Math.max(height, Math.min(ScreenFragment.screenWidth, ScreenFragment.screenHeight));
            int newWidth = portrate ? maxHeight : maxWidth;
            int newHeight = portrate ? maxWidth : maxHeight;
            // Example: for a landscape target of 1920x1080 and an 800x600 image, 800 < 1920 gives
            // a height of 600*1920/800 = 1440, which already covers 1080, so the result is
            // 1920x1440. A 1200x900 image against a portrait 1080x1920 target keeps its width of
            // 1200; then 900 < 1920 widens it to 1200*1920/900 = 2560, giving 2560x1920.
            if (newWidth > 0 && newHeight > 0 && bitmap != null)
            {
                // scale up, keeping the aspect ratio, until the bitmap covers the screen
                int aspectWidth = bitmap.getWidth();
                int aspectHeight = bitmap.getHeight();
                if (aspectWidth < newWidth)
                    aspectHeight = (bitmap.getHeight() * newWidth) / bitmap.getWidth();
                else
                    newWidth = aspectWidth;

                if (aspectHeight < newHeight)
                    newWidth = (bitmap.getWidth() * newHeight) / bitmap.getHeight();
                else
                    newHeight = aspectHeight;

                if (newWidth != bitmap.getWidth() || newHeight != bitmap.getHeight())
                    return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            }
        }
        else
        {
            // Non-background assets are resized by ScreenFragment.scaleDimension using the density
            // the asset loader reported, never below 1 pixel.
            int newWidth = Math.max(1, ScreenFragment.scaleDimension(bitmap.getWidth(), imageResult.density));
            int newHeight = Math.max(1, ScreenFragment.scaleDimension(bitmap.getHeight(), imageResult.density));
            if (newWidth != bitmap.getWidth() || newHeight != bitmap.getHeight())
                return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        return bitmap;
    }

    /**
     * Reads a whole app-private file in 4096-byte chunks until read returns 0 or -1; any
     * exception, such as a missing file, yields null.
     */
    public byte[] readFile(String name)
    {
        try
        {
            FileInputStream inputStream = activity.openFileInput(name);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int bytesRead = 1;
            while (bytesRead > 0)
            {
                bytesRead = inputStream.read(buffer);
                if (bytesRead > 0)
                    bos.write(buffer, 0, bytesRead);
            }

            byte[] data = bos.toByteArray();
            inputStream.close();
            return data;
        } catch (Exception ex)
        {
        }

        return null;
    }

    /**
     * Only drops the cached entry; a later getBitmap for the same name loads it again.
     */
    public synchronized void remove(String name)
    {
        if (entries == null)
            return;

        entries.remove(name);
    }

    public synchronized void trim(boolean all)
    {
        if (entries == null)
            return;

        if (!all)
        {
            // drop entries not used within the last 100 ticks
            for (Iterator iterator = entries.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Example: with clock at 250, entries stamped 149 or lower are dropped and an
                // entry stamped 150 stays.
                if (((CacheEntry) entry.getValue()).stamp < clock - 100)
                    iterator.remove();
            }
        }
        else
        {
            entries.clear();
        }
    }

    /**
     * Removes every cached name that begins with prefix, such as all size variants of one sheet.
     */
    public synchronized void removeByPrefix(String prefix)
    {
        if (entries == null)
            return;

        for (Iterator iterator = entries.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getKey()).startsWith(prefix))
                iterator.remove();
        }
    }

    /**
     * Creates or overwrites the private file; failures are printed and not rethrown, so callers
     * cannot tell whether the write succeeded.
     */
    public void writeFile(String name, byte[] data)
    {
        try
        {
            FileOutputStream outputStream = activity.openFileOutput(name, Context.MODE_PRIVATE);
            outputStream.write(data);
            outputStream.close();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
