/*
 * Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar.SimpleRatingBar): not that
 * library's code, written from this app's calls. Five stars drawn as text; a tap sets the rating to
 * the star under it. It reads no XML attributes.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    private static final int STARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(32 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFC107);
        setClickable(true);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float starSize = paint.getTextSize();
        int width = (int) Math.ceil(starSize * STARS) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(starSize * 1.25f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = starWidth();
        float baseline = getPaddingTop() + paint.getTextSize();
        for (int i = 0; i < STARS; i++) {
            // Each star is drawn either full or empty from the rounded rating, so a rating of 3.4
            // shows three full stars and 3.5 shows four, whereas the library draws part-filled
            // stars.
            String star = i < Math.round(rating) ? "\u2605" : "\u2606";
            canvas.drawText(star, getPaddingLeft() + i * starWidth, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && starWidth() > 0) {
            setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / starWidth()));
            performClick();
        }
        return true;
    }

    private float starWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
    }
}
