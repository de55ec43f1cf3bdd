/*
 * Custom view that draws one fixed filled rectangle from a ShapeDrawable, built once in the
 * constructor.
 */
package br.gov.sp.cptm.mobile.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class StationIcon extends View {

    private ShapeDrawable mDrawable;

    public StationIcon(Context context) {
        this(context, null);
    }

    public StationIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, which creates the drawable. It is an opaque 30×80 px rectangle
     * with bounds (10,10) to (40,90).
     */
    public StationIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int x = 10;
        int y = 10;
        int width = 30;
        int height = 80;

        mDrawable = new ShapeDrawable(new RectShape());
        mDrawable.getPaint().setColor(0xFF74AC23);
        mDrawable.setBounds(x, y, x + width, y + height);
    }

    /**
     * Draws the same drawable at its fixed bounds on every pass, so the view's size and padding
     * neither move nor scale the rectangle.
     */
    protected void onDraw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

}
