/*
 * Shows a color wheel and a brightness slider, writes the picked color into
 * SaveManager.backgroundColor and calls notifyColorChanged after each change. createWheelBitmap
 * sets the radius that updateFromCurrentColor then uses to place the markers from the stored
 * color, so it must run first. Touching the wheel sets currentColor to the hue at full brightness
 * and stores the unscaled wheel color. Touching the slider stores currentColor scaled by the
 * slider position. A tap elsewhere on the dialog plays a click and removes the fragment through
 * the activity's router.
 */
package com.cyvanor.solitaire.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.game.SaveManager;
import app.solitaire.ui.ScreenFragment;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class ColorPickerFragment extends BaseFragment implements Dismissable, View.OnTouchListener, View.OnClickListener {
    /**
     * Width in pixels of the wheel's soft outer edge, and the margin subtracted from the radius
     * when distance is mapped to saturation and back.
     */
    private final int strokeWidth = 2;
    /**
     * Gray with zero alpha, so the wheel's gray core fades to fully transparent at its rim.
     */
    private final int neutralColor = 0x808080;
    private View dialogView;
    private float radius;
    /**
     * The chosen hue at full brightness as 0xRRGGBB, with the brightest channel at 255; the
     * slider's gradient and its scaling start from it, and 0 means not yet set.
     */
    private int currentColor;

    /**
     * Computes the color of a point on the color wheel. The angle around the center picks
     * the hue, the distance from the center blends it toward gray.
     *
     * @param x         the horizontal position relative to the wheel's center
     * @param y         the vertical position relative to the wheel's center
     * @param radius    the radius of the wheel
     * @param maxMagnitude  whether to postprocess the output to scale the brightest color
     *                  value to 255
     * @return an RGB color without alpha
     */
    private int computeHueColor(int x, int y, int radius, boolean maxMagnitude) {
        // Angle around the center, in thirds of a turn
        double hue = Math.atan2(-y, x) / (Math.PI * 2.0 / 3.0);
        // At saturation s the brightest channel is 256 * s + 128 * (1 - s), which stays below 256
        // only while s < 1, so the cap keeps it from spilling into the next byte.
        double saturation = Math.min(0.9999, Math.sqrt(x * x + y * y) / (radius - 2));

        // Interpolate each channel by the hue and blend toward gray by where along the radius we are
        double baseIntensity = 128.0 * (1.0 - saturation);
        // Red peaks at hue 0, to the right of the center, green at 1 and blue at 2, each a
        // triangle clipped to 0..256; the shift by 3 below moves negative hues next to blue. At
        // the center all three are 128 (0x808080); at the rim straight right red is 255 and the
        // others 0.
        int rPoint = (int) (Math.max(0, Math.min(256, (int) ((1.0 - Math.abs(hue)) * 512.0))) * saturation + baseIntensity);
        if (hue < 0) {
            hue += 3.0;
        }
        int gPoint = (int) (Math.max(0, Math.min(256, (int) ((1.0 - Math.abs(hue - 1.0)) * 512.0))) * saturation + baseIntensity);
        int bPoint = (int) (Math.max(0, Math.min(256, (int) ((1.0 - Math.abs(hue - 2.0)) * 512.0))) * saturation + baseIntensity);

        // Rescales so the brightest channel is 255, for example the center's 0x808080 becomes
        // 0xFFFFFF.
        if (maxMagnitude) {
            int highest = Math.max(rPoint, Math.max(gPoint, bPoint));
            rPoint = rPoint * 255 / highest;
            gPoint = gPoint * 255 / highest;
            bPoint = bPoint * 255 / highest;
        }

        return (rPoint << 16) | (gPoint << 8) | bPoint;
    }

    private Bitmap createWheelBitmap() {
        // Two thirds of the shorter screen side, made odd so the center falls on a pixel's middle.
        int size = Math.min(ScreenFragment.screenWidth, ScreenFragment.screenHeight) * 2 / 3;
        if (size % 2 == 0) {
            size++;
        }
        radius = size / 2.0f;
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapCanvas canvas = new BitmapCanvas(new Canvas(bm));
        bm.eraseColor(0x00FF00FF);

        Shader sweep = new SweepGradient(radius, radius, new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
                0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 }, null);
        Shader coreGray = new RadialGradient(radius - 0.5f, radius - 0.5f, radius - strokeWidth,
                0xFF808080, neutralColor, Shader.TileMode.CLAMP);
        // Gray that is opaque at the center and clear at the rim lies over the hue sweep, so
        // colors blend from gray to pure hue outward. The sweep runs clockwise from red at the
        // right, which puts blue 120 degrees clockwise and green 120 degrees counterclockwise, as
        // in computeHueColor.
        Shader hueRing = new ComposeShader(sweep, coreGray, PorterDuff.Mode.SRC_OVER);

        int colors[] = { 0xFF000000, 0xFF000000, 0x000000FF };
        Shader radialHue = new RadialGradient(radius - 0.5f, radius - 0.5f, radius, colors, new float[] { 0.0f,
                (radius - strokeWidth) / radius, 1.0f }, Shader.TileMode.CLAMP);
        // The mask is opaque out to radius - strokeWidth and fades to clear at the rim; SRC_IN
        // keeps the ring only where the mask is opaque, so the last strokeWidth pixels fade out.
        Shader colorSweep = new ComposeShader(radialHue, hueRing, PorterDuff.Mode.SRC_IN);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setShader(colorSweep);
        canvas.canvas.drawCircle(radius, radius, radius, p);

        return bm;
    }

    private Drawable createBrightnessDrawable(int baseColor) {
        // Forces full alpha; the slider runs from this color at the top to black at the bottom.
        baseColor = 0xFF000000 | baseColor;
        int colors[] = { baseColor, 0xFF000000 };
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    private void positionBrightnessMarker(int y) {
        View marker = dialogView.findViewById(R.id.color_picker_value);
        // Before the first layout the marker has no measured size; measuring it unconstrained
        // gives a size to center it with.
        if (marker.getMeasuredWidth() == 0) {
            marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        // Shifts by half the marker's height so its middle lands on y.
        y -= marker.getMeasuredHeight() / 2;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marker.getLayoutParams();
        params.setMargins(0, y, 0, 0);
        marker.requestLayout();
    }

    private void positionHueMarker(int x, int y) {
        View marker = dialogView.findViewById(R.id.color_picker_hue);
        if (marker.getMeasuredWidth() == 0) {
            marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        x = x - marker.getMeasuredWidth() / 2;
        y = y - marker.getMeasuredHeight() / 2;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marker.getLayoutParams();
        params.setMargins(x, y, 0, 0);
        marker.requestLayout();
    }

    private void updateFromCurrentColor(boolean fromParent) {
        // Reconstruct hue and brightness from the stored color. The brightest channel gives the position
        // on the brightness slider; together with the second brightest and the dimmest channel it gives the hue.
        int[] channels = new int[3];
        // SaveManager.backgroundColor holds the chosen color here as 0xRRGGBB; index 0 is blue, 1
        // green, 2 red.
        int baseColor = SaveManager.backgroundColor;
        for (int i = 0; i < 3; i++) {
            channels[i] = (baseColor >> (8 * i)) & 0xFF;
        }
        int maxBright = 0;
        for (int i = 0; i < 3; i++) {
            maxBright = Math.max(maxBright, channels[i]);
        }

        if (fromParent) {
            // For example, 0x406080 has channels 128, 96, 64 (blue, green, red) and a max of 128;
            // they scale to 255, 191, 127, so currentColor becomes 0x7FBFFF.
            if (maxBright > 0) {
                // Scale the components up to full brightness
                currentColor = 0;
                for (int i = 0; i < 3; i++) {
                    currentColor += (channels[i] * 255 / maxBright) << (8 * i);
                }
            } else if (currentColor == 0) {
                // Haven't initialized the color yet
                currentColor = 0xFFFFFF;
            }
        }

        View brightnessView = dialogView.findViewById(R.id.color_picker_image);
        ((ImageView) brightnessView).setImageDrawable(createBrightnessDrawable(currentColor));
        // The marker goes at top padding plus (255 - maxBright) * rangeHeight / 255, so a
        // maxBright of 128 lands about halfway down.
        int rangeHeight = brightnessView.getHeight();
        if (rangeHeight == 0) {
            // Not laid out yet, fall back on the wheel's diameter
            rangeHeight = (int) radius * 2;
        } else {
            rangeHeight -= brightnessView.getPaddingTop() + brightnessView.getPaddingBottom();
        }

        // Full brightness sits at the top of the slider
        positionBrightnessMarker(brightnessView.getPaddingTop() + ((255 - maxBright) * rangeHeight) / 255);

        // Touches on the wheel have already placed the hue marker, so they stop here.
        if (!fromParent) {
            return;
        }

        // Now rebuild hue
        int minBright = 255;
        for (int i = 0; i < 3; i++) {
            minBright = Math.min(minBright, channels[i]);
        }
        int mostBright = 0, secondMostBright = -1;
        for (int i = 1; i < 3; i++) {
            // The comparison is strict, so ties keep the lower index: blue before green before
            // red.
            if (channels[i] > channels[mostBright]) {
                mostBright = i;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (i == mostBright) {
                continue;
            }
            if (secondMostBright < 0 || channels[i] > channels[secondMostBright]) {
                secondMostBright = i;
            }
        }

        // Base angle of the brightest channel: red 0, green 2π/3, blue 4π/3, counted
        // counterclockwise as in computeHueColor.
        double hueRadians = (2 - mostBright) * (2 * Math.PI) / 3.0d;
        if (maxBright > minBright) {
            // Moves up to π/3 toward the second channel, in proportion to how far it rises above
            // the minimum. For 0x406080, blue leads and green follows with (96 - 64) / (128 - 64)
            // = 0.5, giving 4π/3 - π/6 = 7π/6.
            double hueDifference = ((Math.PI / 3.0d) * (channels[secondMostBright] - minBright)) / (maxBright - minBright);
            // The next index is always the neighbor at the smaller angle (blue to green, green to
            // red, red to blue at -2π/3), so here the angle decreases.
            if (secondMostBright == (mostBright + 1) % 3) {
                hueRadians -= hueDifference;
            } else {
                hueRadians += hueDifference;
            }
        }

        // Now figure out the translation along the radius of the hue controller
        int delta = maxBright - minBright;
        double intensity;
        if (delta > 0) {
            // Inverts the wheel's gray blend. The ratio depends only on the proportion of min to
            // delta, so a color scaled by the slider gets the same radius. For 0x406080 it is
            // (radius - 2) * 128 / 383, about a third of the way out; gray stays at the center.
            intensity = (radius - strokeWidth) * 128 * delta / (minBright * 255 + delta * 128);
        } else {
            intensity = 0.0f;
        }

        View wheelView = dialogView.findViewById(R.id.color_picker_viewport);
        // Screen y grows downward, so the sine is subtracted to put positive angles above the
        // center.
        positionHueMarker(
                (int) (wheelView.getPaddingLeft() + radius + Math.cos(hueRadians) * intensity),
                (int) (wheelView.getPaddingTop() + radius - intensity * Math.sin(hueRadians)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.fragment_color_picker, container, false);

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.color_picker_viewport);
        imageView.setImageBitmap(createWheelBitmap());

        // Must follow createWheelBitmap, which sets radius; true also rebuilds currentColor and
        // the hue marker from the saved color.
        updateFromCurrentColor(true);

        dialogView.findViewById(R.id.color_picker_viewport).setOnTouchListener(this);
        dialogView.findViewById(R.id.color_picker_image).setOnTouchListener(this);
        dialogView.setOnClickListener(this);

        return dialogView;
    }

    @Override
    public boolean dismiss() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.fragmentRouter.removeFragment(this);
        }
        // Returns true even when the fragment is no longer attached.
        return true;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Reached by taps on the dialog's root view; the wheel and slider consume their own
        // touches.
        activity.feedbackManager.play(R.raw.clack);
        dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Returning true for every event, including ignored ones, keeps the gesture's later move
        // events coming to this listener.
        if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            // Ignore
            return true;
        }

        if (view.getId() == R.id.color_picker_viewport) {
            // Half the content height plus one serves as the wheel radius, with distances taken
            // from the view's middle.
            int colorSize =  (view.getBottom() - view.getTop() - view.getPaddingTop() - view.getPaddingBottom()) / 2 + 1;
            int xRel = x - (view.getWidth() / 2);
            int yRel = y - (view.getHeight() / 2);

            // currentColor gets the full-brightness version for the slider, while the stored
            // background keeps the wheel's own shade, which replaces any earlier brightness
            // choice.
            if (xRel * xRel + yRel * yRel < colorSize * colorSize) {
                // In bounds
                currentColor = computeHueColor(xRel, yRel, colorSize, true);
                SaveManager.backgroundColor = computeHueColor(xRel, yRel, colorSize, false);
                notifyColorChanged();
                positionHueMarker(x, y);
                // false redraws only the slider gradient and its marker, since the hue marker was
                // just placed at the touch point.
                updateFromCurrentColor(false);
            }
        }
        if (view.getId() == R.id.color_picker_image) {
            // The top of the content is brightness 1 and the bottom 0. For example, 0x7FBFFF at
            // the midpoint gives 63, 95, 127 per channel, which is 0x3F5F7F.
            if (y >= view.getPaddingTop() && y <= view.getHeight() - view.getPaddingBottom()) {
                // Valid
                double brightness = 1.0 - ((double) (y - view.getPaddingTop())) /
                        (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
                int finalColor = 0;
                for (int i = 0; i < 3; i++) {
                    int channelVal = (currentColor >> (8 * i)) & 0xFF;
                    finalColor |= ((int) (channelVal * brightness)) << (8 * i);
                }

                SaveManager.backgroundColor = finalColor;
                notifyColorChanged();
                positionBrightnessMarker(y);
            }
        }

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Refreshed after every touch, whether or not the color changed.
            activity.fragmentRouter.updateSystemBars();
        }

        return true;
    }
}
