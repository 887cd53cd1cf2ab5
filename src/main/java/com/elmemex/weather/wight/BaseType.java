/*
 * Base for animated weather scenes. The owning view calls generate when its size or its scene
 * changes, then onDraw each frame. Width and height are read live from the view, so before layout
 * they are 0. The helpers give scenes random numbers, dp conversion and canvas clearing.
 */
package com.elmemex.weather.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.Random;

/**
 * One kind of animated weather background, drawn by {@link DynamicWeatherView} at its size.
 */
public abstract class BaseType {
    private final Context mContext;
    private final DynamicWeatherView view;
    private final Random random = new Random();

    public BaseType(Context context, DynamicWeatherView dynamicWeatherView) {
        mContext = context;
        view = dynamicWeatherView;
    }

    public Context getContext() {
        return mContext;
    }

    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    /** A random number from min (inclusive) to max (exclusive); min when the range is empty. */
    public int getRandom(int min, int max) {
        // Random.nextInt throws for a bound of 0 or less, so an empty range returns min. For
        // example, (5, 10) yields 5 through 9.
        return max <= min ? min : min + random.nextInt(max - min);
    }

    public int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25, then 26.75, then 26.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void clearCanvas(Canvas canvas) {
        // CLEAR mode wipes pixels to transparent. Drawing a transparent color in the normal mode
        // would leave the old frame showing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /** Lays the scene out for the current size. */
    public abstract void generate();

    /** Draws one frame and moves the scene on. */
    public abstract void onDraw(Canvas canvas);
}
