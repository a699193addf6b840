/*
 * Samples pixels on a fixed 6 by 6 grid laid over an icon bitmap, either to detect
 * near-transparent pixels or to average the colours of the grid's outer ring; subclasses use the
 * results when composing icon layers.
 */
package com.selmera.personalise.theme;

import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class ColorSampler extends BaseIconComposer {
    /**
     * Scratch buffer overwritten by every averageEdgeColor call; its 16 slots match the number of
     * ring samples taken.
     */
    protected int[] edgeColors = null; // 颜色采样

    public ColorSampler(float padding, float scale) {
        super(padding, scale);

        edgeColors = new int[16];
    }

    /**
     * 检测图片是否带透明边框
     */
    protected boolean hasTransparentEdge(Bitmap bitmap) {
        // Points sit at 1/7 through 6/7 of each side, so a 70-pixel-wide icon is sampled at x 10
        // to 60 in steps of 10; any alpha below 10 counts as transparent.
        int transparentThreshold = 10;
        int colorA = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int wStep = width / 7;
        int hStep = height / 7;

        for (int i = 1; i < 7; i++) {
            for (int j = 1; j < 7; j++) {
                int color = bitmap.getPixel(wStep * i, hStep * j);
                colorA = Color.alpha(color);
                if (colorA < transparentThreshold) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取图片边缘像素的平均值
     */
    protected int averageEdgeColor(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }

        int color = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int wStep = width / 7;
        int hStep = height / 7;
        int a = 0, rB = 0, gB = 0, bB = 0;

        int i = 0, j = 0;
        int index = 0;
        for (i = 1; i < 7; i++) {
            for (j = 1; j < 7; j++) {
                // Keeps only the outer ring of the grid (20 points), then drops its four corners,
                // which lie on the diagonals, leaving exactly 16 samples.
                if (i != 1 && i != 6 && j != 1 && j != 6) {
                    continue;
                }
                if (i == j || i + j == 7) {
                    continue;
                }

                edgeColors[index] = bitmap.getPixel(wStep * i, hStep * j);
                index++;
            }
        }

        for (i = 0; i < edgeColors.length; i++) {
            color = edgeColors[i];
            rB += Color.red(color);
            gB += Color.green(color);
            bB += Color.blue(color);
            a += Color.alpha(color);
        }

        // Each channel is averaged separately with integer division, so 16 opaque red samples give
        // opaque red.
        rB = rB / edgeColors.length;
        gB = gB / edgeColors.length;
        bB = bB / edgeColors.length;
        a = a / edgeColors.length;
        return Color.argb(a, rB, gB, bB);
    }

}
