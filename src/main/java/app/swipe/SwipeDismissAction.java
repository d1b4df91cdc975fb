/*
 * Lets an accessibility service dismiss a view that a SwipeDismissBehavior accepts: it slides the
 * view sideways by its width, hides it and notifies the behavior's listener.
 */
package app.swipe;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.behavior.SwipeDismissBehavior;


/**
 * Accessibility action for dismissing a view in response to an a11y service action.
 */
public final class SwipeDismissAction implements AccessibilityViewCommand {

  public final SwipeDismissBehavior behavior;

  public SwipeDismissAction(SwipeDismissBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public final boolean perform(View child, CommandArguments arguments) {
    // Returns false and leaves the view untouched when the behavior refuses it.
    if (behavior.canSwipeDismissView(child)) {
      boolean rtl = ViewCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;
      // With SWIPE_DIRECTION_ANY neither clause below holds, so the multiplier is 1, and a
      // 300-pixel-wide view moves 300 pixels right.
      int behaviorDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
      // Direction 0 is start to end, 1 is end to start.
      boolean dismissToLeft =
          (behaviorDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && rtl)
              || (behaviorDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !rtl);
      int dismissOffsetMultiplier = dismissToLeft ? -1 : 1;
      int outwardOffset = dismissOffsetMultiplier * child.getWidth();
      // The offset moves the view without a layout pass, and alpha 0 hides it before the listener
      // runs.
      ViewCompat.offsetLeftAndRight(child, outwardOffset);
      child.setAlpha(0f);
      if (behavior.getListener() != null) {
        behavior.getListener().onDismiss(child);
      }
      return true;
    }
    return false;
  }
}
