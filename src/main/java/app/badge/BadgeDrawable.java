/*
 * Draws a notification badge (a rounded shape that may carry a number) placed against a corner of
 * an anchor view. The constructor reads pixel sizes, builds a BadgeState holding number, offsets,
 * gravity and alpha, and styles the text helper. attachToView stores weak references to the anchor
 * and an optional FrameLayout, then calls updateBadgeBounds. That method turns the state and the
 * anchor's geometry into a center point, half sizes, a corner radius and badgeBounds, which size
 * the MaterialShapeDrawable. draw paints that shape, then the text from getBadgeText centered on
 * the same point; nothing here recomputes bounds when state fields change, so callers run
 * updateBadgeBounds after changing them.
 */
package app.badge;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fsn.cauly.R;

import androidx.core.view.ViewCompat;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearance;

import com.google.android.material.shape.MaterialShapeDrawable;


import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public final class BadgeDrawable extends Drawable implements TextDrawableHelper.TextDrawableDelegate {

    /**
     * Held weakly, so every use calls get() and must cope with null: updateBadgeBounds returns
     * early and getBadgeText returns "" once the context is gone.
     */
    public final WeakReference<Context> contextRef;

    public final MaterialShapeDrawable shapeDrawable;
    public final TextDrawableHelper textDrawableHelper;

    /**
     * Badge rectangle in the anchor's drawing coordinates, or the custom parent's when one is
     * attached, truncated to ints; it also serves as the intrinsic size.
     */
    public final Rect badgeBounds;
    /**
     * Whole-pixel sizes read once in the constructor: the radius of a badge showing a number, the
     * radius of an empty dot, and the side padding added around wide text.
     */
    public final float badgeWithTextRadius;
    public final float badgeRadius;
    public final float badgeWidePadding;
    public final BadgeState state;
    /**
     * Center set by updateBadgeBounds and used by draw as the text anchor; both stay 0 until
     * bounds are first computed.
     */
    public float badgeCenterX;
    public float badgeCenterY;
    /**
     * The largest number with fewer digits than the state's maxCharacterCount. getBadgeText
     * compares against it.
     */
    public int maxBadgeNumber;
    /**
     * Set together in updateBadgeBounds; halfBadgeHeight always equals cornerRadius, so the ends
     * of a wide badge are full semicircles.
     */
    public float cornerRadius;
    public float halfBadgeWidth;
    public float halfBadgeHeight;

    /**
     * Null until attachToView, which makes updateBadgeBounds a no-op before attachment.
     */
    public WeakReference<View> anchorViewRef;
    /**
     * When this parent is still reachable, the anchor rect is translated into its coordinates
     * before positioning.
     */
    public WeakReference<FrameLayout> customBadgeParentRef;

    /**
     * Badge settings that travel through a Parcel; number -1 means no number, and alpha runs 0 to
     * 255.
     */
    public static final class BadgeState implements Parcelable {
        /**
         * Required by Parcelable for unmarshalling; each entry goes through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<BadgeState> CREATOR = new Parcelable.Creator<BadgeState>() {
            @Override
            public BadgeState createFromParcel(Parcel parcel) {
                return new BadgeState(parcel);
            }

            @Override
            public BadgeState[] newArray(int size) {
                return new BadgeState[size];
            }
        };
        public final String contentDescriptionExceedLimitString;
        public int alpha;
        public int backgroundColor;
        public final int contentDescriptionQuantityRes;
        public int horizontalOffset;

        public int horizontalOffsetWithText;
        public int exceedMaxContentDescriptionRes;
        public int textColor;

        public int number;
        public int maxCharacterCount;
        public int verticalOffset;
        public int verticalOffsetWithText;
        public int gravity;
        public final boolean visible;

        public BadgeState(Context context) {
            this.alpha = 255;
            this.number = -1;
            // Four characters: numbers up to 999, then "999+".
            this.maxCharacterCount = 4;

            // Reads the badge text-appearance style; the color list at index 3 later supplies
            // backgroundColor, and the array is recycled before the second lookup.
            TypedArray a = context.obtainStyledAttributes(R.style.TextAppearance_MaterialComponents_Badge, R.styleable.TextAppearance);
            a.getDimension(0, 0.0f);

            ColorStateList textColorValue = MaterialResources.getColorStateList(context, a, 3);
            MaterialResources.getColorStateList(context, a, 4);
            MaterialResources.getColorStateList(context, a, 5);
            a.getInt(2, 0);
            a.getInt(1, 1);
            // Index 12 is read when the style defines it, otherwise index 10.
            int i = a.hasValue(12) ? 12 : 10;
            a.getResourceId(i, 0);
            a.getString(i);
            a.getBoolean(14, false);

            MaterialResources.getColorStateList(context, a, 6);
            a.getFloat(7, 0.0f);
            a.getFloat(8, 0.0f);
            a.getFloat(9, 0.0f);
            a.recycle();

            // The MaterialTextAppearance array is only read on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TypedArray defStyleAttrs = context.obtainStyledAttributes(R.style.TextAppearance_MaterialComponents_Badge,
                        R.styleable.MaterialTextAppearance);

                defStyleAttrs.hasValue(0);
                defStyleAttrs.getFloat(0, 0.0f);

                defStyleAttrs.recycle();
            }

            // Uses the default color of the list read from index 3.
            this.backgroundColor = textColorValue.getDefaultColor();
            this.contentDescriptionExceedLimitString = context.getString(R.string.mtrl_badge_numberless_content_description);

            // Only resource ids are kept here; just the numberless description is resolved to a
            // string now.
            this.contentDescriptionQuantityRes = R.plurals.mtrl_badge_content_description;
            this.exceedMaxContentDescriptionRes = R.string.mtrl_exceed_max_badge_number_content_description;
            this.visible = true;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other shifts every later value, and the two initial assignments are overwritten at
         * once.
         */
        public BadgeState(Parcel in) {
            this.alpha = 255;
            this.number = -1;

            this.textColor = in.readInt();
            this.backgroundColor = in.readInt();
            this.alpha = in.readInt();
            this.number = in.readInt();

            this.maxCharacterCount = in.readInt();
            this.contentDescriptionExceedLimitString = in.readString();
            this.contentDescriptionQuantityRes = in.readInt();

            this.gravity = in.readInt();
            this.horizontalOffset = in.readInt();
            this.verticalOffset = in.readInt();
            this.horizontalOffsetWithText = in.readInt();

            this.verticalOffsetWithText = in.readInt();
            // visible travels as 1 or 0.
            this.visible = in.readInt() != 0;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.textColor);
            dest.writeInt(this.backgroundColor);
            dest.writeInt(this.alpha);
            dest.writeInt(this.number);

            dest.writeInt(this.maxCharacterCount);
            dest.writeString(this.contentDescriptionExceedLimitString.toString());
            dest.writeInt(this.contentDescriptionQuantityRes);

            dest.writeInt(this.gravity);
            dest.writeInt(this.horizontalOffset);
            dest.writeInt(this.verticalOffset);
            dest.writeInt(this.horizontalOffsetWithText);

            dest.writeInt(this.verticalOffsetWithText);
            dest.writeInt(this.visible ? 1 : 0);
        }
    }

    /**
     * Fails through ThemeEnforcement before any other setup if the context's theme is not a
     * Material theme.
     */
    public BadgeDrawable(Context context) {
        WeakReference<Context> weakContext = new WeakReference<>(context);

        this.contextRef = weakContext;

        ThemeEnforcement.checkMaterialTheme(context);
        Resources res = context.getResources();
        this.badgeBounds = new Rect();
        this.shapeDrawable = new MaterialShapeDrawable();

        this.badgeRadius = res.getDimensionPixelSize(R.dimen.mtrl_badge_radius);
        this.badgeWidePadding = res.getDimensionPixelSize(R.dimen.mtrl_badge_long_text_horizontal_padding);
        this.badgeWithTextRadius = res.getDimensionPixelSize(R.dimen.mtrl_badge_with_text_radius);

        TextDrawableHelper helper = new TextDrawableHelper(this);
        this.textDrawableHelper = helper;
        // Center alignment makes the x passed to drawText the middle of the text, which matches
        // badgeCenterX.
        helper.getTextPaint().setTextAlign(Paint.Align.CENTER);
        this.state = new BadgeState(context);
        // Computed once here, so later changes to state.maxCharacterCount don't update it; with 4
        // it is 10^3 − 1 = 999.
        this.maxBadgeNumber = (int) Math.pow(10.0d, this.state.maxCharacterCount - 1.0d) - 1;
        Context ctx = weakContext.get();
        if (ctx != null) {
            TextAppearance appearance = new TextAppearance(ctx, R.style.TextAppearance_MaterialComponents_Badge);
            TextDrawableHelper helperInner = this.textDrawableHelper;
            if (helperInner.getTextAppearance() == appearance) {
                return;
            }

            Context context2 = this.contextRef.get();
            if (context2 == null) {
                return;
            }

            // The anchor is still null here, so this updateBadgeBounds call returns without
            // changes; real bounds come from attachToView.
            helperInner.setTextAppearance(appearance, context2);
            this.updateBadgeBounds();
        }
    }

    /**
     * An empty badge reports 0, so the size and text checks that compare numbers treat it like 0.
     */
    public final int getNumber() {
        if (!hasNumber()) {
            return 0;
        }
        return this.state.number;
    }

    public final FrameLayout getCustomBadgeParent() {
        WeakReference<FrameLayout> weakReference = this.customBadgeParentRef;
        return weakReference != null ? weakReference.get() : null;
    }

    public final boolean hasNumber() {
        return this.state.number != -1;
    }

    @Override
    public final int getAlpha() {
        return this.state.alpha;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.state.alpha = alpha;

        this.textDrawableHelper.getTextPaint().setAlpha(alpha);
        this.invalidateSelf();
    }

    /**
     * Drawing is skipped when no bounds were set on the drawable, when alpha is 0, or when it is
     * hidden.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (getBounds().isEmpty()) {
            return;
        }

        if (this.state.alpha == 0) {
            return;
        }

        if (!this.isVisible()) {
            return;
        }

        // The shape goes first so the text lands on top of it.
        this.shapeDrawable.draw(canvas);

        if (hasNumber()) {
            Rect textBounds = new Rect();
            String badgeText = getBadgeText();
            TextDrawableHelper helper = this.textDrawableHelper;
            // Tight glyph bounds are measured so that adding half their height to the center y
            // drops the baseline enough to center the digits; a height of 11 gives 5 by integer
            // division, so the baseline sits at centerY + 5.
            helper.getTextPaint().getTextBounds(badgeText, 0, badgeText.length(), textBounds);
            canvas.drawText(badgeText, this.badgeCenterX, this.badgeCenterY + (float)(textBounds.height() / 2), helper.getTextPaint());

        }
    }

    /**
     * The anchor's parent must be a non-null ViewGroup for the cast, and its clipping is turned
     * off before bounds are computed and a redraw is requested.
     */
    public final void attachToView(View anchorView, FrameLayout customBadgeParent) {
        this.anchorViewRef = new WeakReference<>(anchorView);
        this.customBadgeParentRef = new WeakReference<>(customBadgeParent);
        ViewGroup parent = (ViewGroup)anchorView.getParent();
        parent.setClipChildren(false);
        parent.setClipToPadding(false);
        updateBadgeBounds();
        this.invalidateSelf();
    }

    public final void updateBadgeBounds() {
        Context context = this.contextRef.get();
        View anchorView = this.anchorViewRef != null ? this.anchorViewRef.get() : null;

        if (context == null) {
            return;
        }

        if (anchorView == null) {
            return;
        }

        // Old bounds are copied so the shape's bounds are only reset when the badge actually moved
        // or resized.
        Rect oldBounds = new Rect();
        oldBounds.set(this.badgeBounds);
        Rect anchorRect = new Rect();
        // getDrawingRect gives the anchor's own rectangle, including its scroll offset; without a
        // custom parent it is used unconverted.
        anchorView.getDrawingRect(anchorRect);
        FrameLayout customBadgeParent = this.customBadgeParentRef != null ? this.customBadgeParentRef.get() : null;

        if (customBadgeParent != null) {
            ViewGroup viewGroup = customBadgeParent == null ? (ViewGroup)anchorView.getParent() : customBadgeParent;
            viewGroup.offsetDescendantRectToMyCoords(anchorView, anchorRect);
        }

        // Base and with-text offsets are simply summed on each axis.
        float offsetY = (float)(this.state.verticalOffset + this.state.verticalOffsetWithText);
        float offsetXBase = (float)(this.state.horizontalOffset + this.state.horizontalOffsetWithText);
        // 8388691 = BOTTOM|START, 8388693 = BOTTOM|END
        boolean bottomAlign = this.state.gravity == (Gravity.BOTTOM | Gravity.START) || this.state.gravity == (Gravity.BOTTOM | Gravity.END);
        // The two bottom gravities measure upward from the anchor's bottom edge; every other
        // gravity measures downward from its top.
        if (bottomAlign) {
            this.badgeCenterY = (float)anchorRect.bottom - offsetY;
        } else {
            this.badgeCenterY = (float)anchorRect.top + offsetY;
        }

        // No number (reported as 0) or a single digit gives a circle: radius badgeRadius for the
        // dot, badgeWithTextRadius with a digit.
        if (this.getNumber() <= 9) {
            this.cornerRadius = !this.hasNumber() ? this.badgeRadius : this.badgeWithTextRadius;
            this.halfBadgeHeight = this.cornerRadius;
            this.halfBadgeWidth = this.cornerRadius;
        }
        else {
            this.cornerRadius = this.badgeWithTextRadius;
            this.halfBadgeHeight = this.cornerRadius;
            String text = this.getBadgeText();
            // Wider text stretches only the width; for text 20px wide with 4px padding,
            // halfBadgeWidth = 10 + 4 = 14 while the height stays at the radius.
            this.halfBadgeWidth = this.textDrawableHelper.getTextWidth(text) / 2.0f + this.badgeWidePadding;
        }

        // The edge inset resource depends on whether a number is shown.
        int badgeOffset = context.getResources().getDimensionPixelSize(this.hasNumber() ? R.dimen.mtrl_badge_text_horizontal_edge_offset : R.dimen.mtrl_badge_horizontal_edge_offset);
        int gravity = this.state.gravity;
        // 8388659 = TOP|START, 8388691 = BOTTOM|START
        if (gravity != (Gravity.TOP | Gravity.START) && gravity != (Gravity.BOTTOM | Gravity.START)) {
            if (ViewCompat.getLayoutDirection(anchorView) == View.LAYOUT_DIRECTION_LTR) {
                this.badgeCenterX = (float)anchorRect.right + this.halfBadgeWidth - (float)badgeOffset - offsetXBase;
            }
            else {
                this.badgeCenterX = (float)anchorRect.left - this.halfBadgeWidth + (float)badgeOffset + offsetXBase;
            }
        }
        else if (ViewCompat.getLayoutDirection(anchorView) != View.LAYOUT_DIRECTION_LTR) {
            this.badgeCenterX = (float)anchorRect.right + this.halfBadgeWidth - (float)badgeOffset - offsetXBase;
        }
        else {
            this.badgeCenterX = (float)anchorRect.left - this.halfBadgeWidth + (float)badgeOffset + offsetXBase;
        }

        // Float edges are truncated by the casts, so 104.6 becomes 104.
        this.badgeBounds.set((int)(this.badgeCenterX - this.halfBadgeWidth), (int)(this.badgeCenterY - this.halfBadgeHeight), (int)(this.badgeCenterX + this.halfBadgeWidth), (int)(this.badgeCenterY + this.halfBadgeHeight));
        // Corner size is reapplied on every call because cornerRadius changes between the dot,
        // digit and wide cases.
        this.shapeDrawable.setShapeAppearanceModel(this.shapeDrawable.getShapeAppearanceModel().withCornerSize(this.cornerRadius));
        if (!oldBounds.equals(this.badgeBounds)) {
            this.shapeDrawable.setBounds(this.badgeBounds);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Intrinsic size follows badgeBounds, so it is 0 until bounds are first computed.
     */
    @Override
    public final int getIntrinsicWidth() {
        return this.badgeBounds.width();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.badgeBounds.height();
    }

    @Override
    public final boolean isStateful() {
        return false;
    }

    @Override
    public final boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    /**
     * A text size change from the helper only triggers a redraw; badge bounds are not recomputed
     * here.
     */
    @Override
    public final void onTextSizeChange() {
        this.invalidateSelf();
    }

    /**
     * Values up to maxBadgeNumber are formatted with the default locale's NumberFormat; larger
     * ones use the suffix string with maxBadgeNumber and "+", so 1500 is shown from 999 and "+".
     */
    public final String getBadgeText() {
        if (this.getNumber() <= this.maxBadgeNumber) {
            return NumberFormat.getInstance().format(this.getNumber());
        }
        Context context = this.contextRef.get();
        if (context == null) {
            return "";
        }
        Object[] args = new Object[]{this.maxBadgeNumber, "+"};
        return context.getString(R.string.mtrl_exceed_max_badge_number_suffix, args);
    }
}
