// Stands in for the AMap SDK's marker AnimationSet: animations run together; each leaves its end state
package com.amap.api.maps.model.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends Animation {
    private final List<Animation> animations = new ArrayList<>();

    public AnimationSet(boolean shareInterpolator) {
    }

    public void addAnimation(Animation animation) {
        animations.add(animation);
    }

    @Override
    public void applyTo(float[] state) {
        for (Animation a : animations) a.applyTo(state);
    }
}
