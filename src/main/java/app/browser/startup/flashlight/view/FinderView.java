/*
 * Paints a green square outline, six pixels wide, centred in the view with a side two thirds of
 * the view's shorter side; the paint is set up once in the constructor and reused on every draw.
 */
package app.browser.startup.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Draws the finder frame in the middle of the preview. */
public final class FinderView extends View {
    public final Paint paint = new Paint();

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 1080 by 1920 view, side = 2160 / 3 = 720, left = (1080 - 720) / 2 = 180 and top =
        // (1920 - 720) / 2 = 600.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
