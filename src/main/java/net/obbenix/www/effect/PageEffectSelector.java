/*
 * Maps an effect name string to a page transition setup on an AminationPagedView. The single
 * static method compares the name against exact, case-sensitive strings in a fixed order and acts
 * on the first match only. Most branches empty the transition-effect slot and put a new
 * PageTransforms effect into the current-effect slot. Flip and overview do the reverse, using
 * effects built around the view itself. Every matched branch ends by choosing a scroller, and only
 * "none2" picks the bounce variant.
 */
package net.obbenix.www.effect;

import net.obbenix.www.AminationPagedView;
import net.obbenix.www.effect.base.PageTransforms;

public class PageEffectSelector {
    
    /**
     * A null effect throws NullPointerException at the first equals call, because the name is the
     * receiver. A name that matches no branch, such as "Zoom" with a capital, leaves the view's
     * effects and scroller unchanged. Each matched call creates a fresh effect object, so applying
     * the same name twice never reuses the earlier instance.
     */
    public static void applyEffect(final AminationPagedView pagedView, String effect) {
        if(effect.equals("none")){
            // Both slots are emptied; "none" and "none2" differ only in the scroller chosen
            // afterwards.
            pagedView.set3DEffectEmpty();
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setScroller();
        }else if(effect.equals("none2")){
            pagedView.set3DEffectEmpty();
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setScrollerBounce();
        }else if(effect.equals("zoom")){
            // The transition-effect slot is emptied before the current effect is set. Every later
            // branch repeats this two-step order, except flip and overview.
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.ZoomEffect());
            pagedView.setScroller();
        }else if (effect.equals("cube-in")) {
            pagedView.setCMTransitionEffectEmpty();
            // The effect names don't follow the class names: "cube-in" selects RotateEffect and
            // "cube-out" selects DoorEffect. When changing a mapping, go by this table, not by the
            // class name.
            pagedView.setCurrentEffect(new PageTransforms.RotateEffect());
            pagedView.setScroller();
        } else if (effect.equals("cube-out")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.DoorEffect());
            pagedView.setScroller();
        } else if (effect.equals("stack")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.ShrinkEffect());
            pagedView.setScroller();
        } else if (effect.equals("flip")) {
            // The pattern is reversed here: the current-effect slot is emptied, and the transition
            // effect receives the paged view through its constructor.
            pagedView.set3DEffectEmpty();
            pagedView.setTransitionEffect(new PageTransforms.FlipEffect(pagedView));
            pagedView.setScroller();
        } else if (effect.equals("overview")) {
            pagedView.set3DEffectEmpty();
            pagedView.setTransitionEffect(new PageTransforms.OverviewEffect(pagedView));
            pagedView.setScroller();
        } else if (effect.equals("3D_Rotate")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.PageTurnEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Cylinder")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.CylinderEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_IconCollection")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.GridSlideEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Swirl")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.SpiralShiftEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Snake")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.RowShiftEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Sphere")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.CylinderGridEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Flippy")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.FoldEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Chord")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.RowFlipEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Distort")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.TileFlipEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Turn")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.TileRotateEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Extrusion")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.ScaleEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_LeftPage")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.CubeEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_CrossFade")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.FadeEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_Falldown")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.CornerRotateEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_SlideDown")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.SlideFadeEffect());
            pagedView.setScroller();
        } else if (effect.equals("3D_SlideUp")) {
            pagedView.setCMTransitionEffectEmpty();
            pagedView.setCurrentEffect(new PageTransforms.SlideOutEffect());
            pagedView.setScroller();
        }
    }
}
