/*
 * A ConstraintLayout that catches any Throwable raised while drawing its children instead of
 * letting it propagate; unless ErrorLogger.silent is set, the error is passed to ErrorLogger.log
 * while holding ErrorLogger.LOCK.
 */
package kr.co.raltalin.cnbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import logging.ErrorLogger;

public final class SafeConstraintLayout extends ConstraintLayout {

    @Override
    public final void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable e) {
            Object[] args = new Object[]{e};
            if (!ErrorLogger.silent) {
                synchronized (ErrorLogger.LOCK) {
                    ErrorLogger.log(3, args);
                }
            }
        }
    }

    public SafeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
