/*
 * Builds a themed icon bitmap by layering a background, a style image, a foreground and a mask
 * onto one canvas. The output size comes from the background, or from the composer's width and
 * height when hasSize() reports one, with 60dp as the fallback. Only the style layer is drawn with
 * the colour-filtered paint made from the constructor's ColorMatrix; the same matrix is applied by
 * hand in applyColorMatrix to tint the fill colour. The foreground and mask are drawn only when a
 * style image is present.
 */
package com.selmera.personalise.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.obbenix.library.BitmapSizes;
import com.obbenix.library.ScreenUtils;

public class ThemeBitmapComposer extends ColorSampler {
    private Paint paint;
    private float[] colorMatrix;

    public ThemeBitmapComposer(ColorMatrix matrix, float padding, float scale) {
        super(padding, scale);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setColorFilter(filter);

        // Kept as the raw 4x5 array so applyColorMatrix can transform a single colour without
        // drawing.
        colorMatrix = matrix.getArray();
    }

    @Override
    public Bitmap composeLayers(Bitmap iconBg, Bitmap iconStyle,
                                Bitmap iconFg, Bitmap iconMask) {
        // 获取目标尺寸
        int w = ScreenUtils.dpToPx(60.0F);
        int h = ScreenUtils.dpToPx(60.0F);
        if (iconBg != null) {
            w = iconBg.getWidth();
            h = iconBg.getHeight();
        }

        // A size set on the composer wins over the background's own size.
        if (hasSize())
            w = width;
        if (hasSize())
            h = height;

        Bitmap bitmap = Bitmap
                .createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // This local paint shadows the filtered field: background, foreground and mask draw
        // unfiltered, while only the style layer uses this.paint.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Canvas canvas = new Canvas(bitmap);

        if (iconBg != null) {
            Bitmap bg = iconBg;
            if (w != bg.getWidth() || h != bg.getHeight()) {
                bg = BitmapSizes.scaleBitmap(iconBg, w, h);
            }
            canvas.drawBitmap(bg, 0, 0, paint);
        }

        if (iconStyle != null) {
            Matrix matrix = new Matrix();
            if (scale < 0.99f && scale > 0f) {
                // 目标宽高根据缩放比例进行调整
                float targetW = w * scale;
                float targetH = h * scale;

                // The translation below is divided by the scale because postScale also scales it:
                // with w 100, scale 0.8 and a 50-pixel style, scalew is 1.6, the offset 10 becomes
                // 6.25 and scales back to 10, centring the 80-pixel result.
                float scalew = targetW / iconStyle.getWidth();
                float scaleh = targetH / iconStyle.getHeight();

                // 使得resizing能够在画布的中心进行
                matrix.setTranslate((w - targetW) / 2 / scalew, (h - targetH) / 2 / scaleh);
                matrix.postScale(scalew, scaleh);
            } else {
                // A near-transparent sampled pixel means the style image carries its own shape: it
                // is centred at native size when the target width exceeds its longest side,
                // otherwise stretched to w by h.
                boolean needResize = hasTransparentEdge(iconStyle);
                int longestSide = iconStyle.getWidth() > iconStyle.getHeight() ? iconStyle.getWidth() : iconStyle.getHeight();
                if (needResize) {
                    // icon style的尺寸小于目标尺寸时居中绘制
                    if (w > longestSide) {
                        matrix.setTranslate((w - iconStyle.getWidth()) / 2,
                                (h - iconStyle.getHeight()) / 2);
                    } else if (w != iconStyle.getWidth()
                            || h != iconStyle.getHeight()) {
                        float scalew = (float) w / (float) iconStyle.getWidth();
                        float scaleh = (float) h / (float) iconStyle.getHeight();
                        matrix.setScale(scalew, scaleh);
                    }
                } else {
                    // 边缘平均色经颜色矩阵处理后填充画布
                    int topColor = averageEdgeColor(iconStyle);
                    int arrayTopColor = applyColorMatrix(topColor);
                    // The fill needs both a non-zero colour and a mask, since the mask later cuts
                    // the canvas to its shape; the fill covers the whole canvas, including any
                    // background already drawn.
                    if (arrayTopColor != 0 && iconMask != null) {
                        canvas.drawColor(arrayTopColor);
                    }
                    if (w != iconStyle.getWidth() || h != iconStyle.getHeight()) {
                        float scalew = (float) w / (float) iconStyle.getWidth();
                        float scaleh = (float) h / (float) iconStyle.getHeight();
                        matrix.setScale(scalew, scaleh);
                    }
                }
            }
            canvas.drawBitmap(iconStyle, matrix, this.paint);


            if (iconFg != null) {
                Bitmap iconFgCopy = iconFg;
                if (w != iconFgCopy.getWidth() || h != iconFgCopy.getHeight()) {
                    iconFgCopy = BitmapSizes.scaleBitmap(iconFg, w, h);
                }
                canvas.drawBitmap(iconFgCopy, 0, 0, paint);
            }


            // 用蒙版裁剪结果（DST_IN）
            if (iconMask != null) {
                Bitmap iconMaskCopy = iconMask;
                if (w != iconMaskCopy.getWidth() || h != iconMaskCopy.getHeight()) {
                    iconMaskCopy = BitmapSizes.scaleBitmap(iconMask, w, h);
                }
                Xfermode oldMode = paint.getXfermode();
                // DST_IN keeps what is already drawn only where the mask is opaque, scaling its
                // alpha by the mask's alpha, so transparent mask areas become transparent in the
                // result.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(iconMaskCopy, 0, 0, paint);
                paint.setXfermode(oldMode);
            }

        }
        return bitmap;
    }

    /**
     * 将颜色矩阵应用到颜色上
     */
    protected int applyColorMatrix(int raw) {
        float[] matrix = colorMatrix;
        int r = Color.red(raw);
        int g = Color.green(raw);
        int b = Color.blue(raw);
        int a = Color.alpha(raw);

        // Same row-major 4x5 layout ColorMatrix uses: each output channel is a weighted sum of r,
        // g, b and a plus an offset.
        float cr = matrix[0] * r + matrix[1] * g + matrix[2] * b + matrix[3] * a + matrix[4];
        float cg = matrix[5] * r + matrix[6] * g + matrix[7] * b + matrix[8] * a + matrix[9];
        float cb = matrix[10] * r + matrix[11] * g + matrix[12] * b + matrix[13] * a + matrix[14];
        float ca = matrix[15] * r + matrix[16] * g + matrix[17] * b + matrix[18] * a + matrix[19];

        // Results are truncated to int and clamped to 0..255, so an offset of 20 on red 250 gives
        // 270, stored as 255.
        int inner_cr = cr > 0 ? (int) cr : 0;
        int inner_cg = cg > 0 ? (int) cg : 0;
        int inner_cb = cb > 0 ? (int) cb : 0;
        int inner_ca = ca > 0 ? (int) ca : 0;

        inner_cr = inner_cr > 255 ? 255 : inner_cr;
        inner_cg = inner_cg > 255 ? 255 : inner_cg;
        inner_cb = inner_cb > 255 ? 255 : inner_cb;
        inner_ca = inner_ca > 255 ? 255 : inner_ca;

        return Color.argb(inner_ca, inner_cr, inner_cg, inner_cb);
    }
}
