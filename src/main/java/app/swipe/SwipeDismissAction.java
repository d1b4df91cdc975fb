package app.swipe;

import accessibility.AccessibilityAction;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import viewutil.ViewSupport;

/**
 * Accessibility action for dismissing a view in response to an a11y service action.
 */
public final class SwipeDismissAction implements AccessibilityAction {

  public final SwipeDismissBehavior behavior;

  public SwipeDismissAction(SwipeDismissBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public final boolean performDismiss(View child) {
    if (behavior.s(child)) {
      // Layout direction 1 is right-to-left.
      boolean rtl = ViewSupport.Layout.getLayoutDirection(child) == 1;
      int behaviorDirection = behavior.c;
      // Direction 0 is start to end, 1 is end to start.
      boolean dismissToLeft =
          (behaviorDirection == 0 && rtl)
              || (behaviorDirection == 1 && !rtl);
      int dismissOffsetMultiplier = dismissToLeft ? -1 : 1;
      // A full-width shift moves the view off its bounds; width 300 gives -300 leftward, +300
      // rightward.
      int outwardOffset = dismissOffsetMultiplier * child.getWidth();
      ViewSupport.offsetLeftAndRight(child, outwardOffset);
      child.setAlpha(0f);
      return true;
    }
    // Otherwise the view is untouched and the action is reported unhandled.
    return false;
  }
}
