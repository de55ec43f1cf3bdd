/*
 * Static helpers that pass values straight through to a VisibilityAwareImageButton's elevation,
 * translation-Z and state-list-animator accessors, so callers reach these View methods through one
 * class.
 */
package com.google.android.material.textfield;

import android.animation.StateListAnimator;

import com.google.android.material.internal.VisibilityAwareImageButton;

public final class CutoutDrawable$$ExternalSyntheticApiModelOutline0 {
    /**
     * This getter reads translation Z, while the same-named float setter below writes elevation;
     * m$1 pairs them the other way round.
     */
    public static float m(VisibilityAwareImageButton visibilityAwareImageButton) {
        return visibilityAwareImageButton.getTranslationZ();
    }

    public static void m(VisibilityAwareImageButton visibilityAwareImageButton, float f) {
        visibilityAwareImageButton.setElevation(f);
    }

    /**
     * Replaces the button's StateListAnimator, which can itself animate elevation on state
     * changes.
     */
    public static void m(VisibilityAwareImageButton visibilityAwareImageButton, StateListAnimator stateListAnimator) {
        visibilityAwareImageButton.setStateListAnimator(stateListAnimator);
    }

    public static float m$1(VisibilityAwareImageButton visibilityAwareImageButton) {
        return visibilityAwareImageButton.getElevation();
    }

    public static void m$1(VisibilityAwareImageButton visibilityAwareImageButton, float f) {
        visibilityAwareImageButton.setTranslationZ(f);
    }
}
