package net.obbenix.www.helper;

import android.graphics.Bitmap;

/**
 *
 * 模糊处理
 */
@SuppressWarnings("ALL")
public class BitmapBlur {

    /**
     * Returns a new bitmap; the source is only read. The result is 2 px narrower and shorter when
     * both sides exceed 2 px.
     */
    public static Bitmap blur(Bitmap bitmap) {
        
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // Each pass blurs along the rows and writes the result transposed, so a pair of passes covers both directions.
        final int[] pixels = new int[width * height];
        final int[] pixels2 = new int[width * height];

        bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Create destination bitmap mutable
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dest.eraseColor(0xFF000000);

        // copy source bitmap to pixels
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // do loop
        for (int i = 0; i < 2; i++) {
            // Each horizontal pass writes transposed, so a pair with swapped dimensions puts
            // pixels back in row-major order. The loop runs two such pairs, with a radius of 3 and
            // then 2.
            blurHorizontal(pixels, pixels2, width, height, 3);
            blurHorizontal(pixels2, pixels, height, width, 2);
        }

        // These passes also transpose, so the pair likewise ends in row-major order in pixels.
        blurVertical(pixels, pixels2, width, height, 3);
        blurVertical(pixels2, pixels, height, width, 2);

        // Copy pixels to destination bitmap.
        dest.setPixels(pixels, 0, width, 0, 0, width, height);

        return cropBorder(dest);
    }

    /**
     * Perform a box blur along each row from src to dst, writing the result transposed
     */
    private static void blurHorizontal(int[] srcPixels, int[] dstPixels, int width, int height, float radius) {
        final int w1 = width - 1;
        final int r = (int) radius;
        // Box window width. Example: r = 3 gives d = 7, and div maps any channel sum up to 7*255
        // to sum/7 without dividing per pixel.
        final int d = r * 2 + 1;

        final int[] div = new int[d * 256];
        for (int i = 0; i < d * 256; i++)
            div[i] = i / d;

        int inIndex = 0;   // Source index
        int outIndex = 0;  // Destination index

        for (int y = 0; y < height; y++) {

            int a = 0;
            int r0 = 0;
            int g0 = 0;
            int b0 = 0;

            // Smooth each pixel horizontally
            for (int x = -r; x <= r; x++) {
                // Indices are clamped so the window repeats the first or last pixel of the row at
                // the edges.
                final int i = srcPixels[inIndex + clamp(x, 0, w1)];
                a += i >> 24 & 0xff ;
                r0 += i >> 16 & 0xff;
                g0 += i >> 8 & 0xff;
                b0 += i & 0xff;
            }

            // Set each pixel by the average of all color values within the radius along the row
            for (int x = 0; x < width; x++) {
                dstPixels[outIndex] = (div[a] << 24)|(div[r0] << 16) | (div[g0] << 8) | div[b0];
                // Output is transposed, so successive x values go down one column, height entries
                // apart.
                outIndex += height;

                int endX = clamp(x + r + 1, 0, w1);  // read from source
                // Sliding window: add the pixel entering on the right and subtract the one leaving
                // on the left, keeping the sums at d pixels.
                int startX = clamp(x - (r), 0, w1);  // subtract from source

                int topColor, botColor;

                botColor = srcPixels[inIndex + startX];
                topColor = srcPixels[inIndex + endX];
                a += (topColor >> 24 & 0xff) - (botColor >> 24 & 0xff);
                // Masked values are subtracted before shifting, and the arithmetic shift keeps a
                // negative difference negative.
                r0 += ((topColor & 0x00ff0000) - (botColor & 0x00ff0000)) >> 16;
                g0 += ((topColor & 0x0000ff00) - (botColor & 0x0000ff00)) >> 8;
                b0 += (topColor & 0x000000ff) - (botColor & 0x000000ff);

            }

            inIndex += width;
            // Moves back to the top of the next column. Example: width 4, height 3: after row 0
            // outIndex is 12, and subtracting 11 gives 1.
            outIndex -= height * width - 1;
        }
    }
    
    private static void blurVertical(int[] srcPixels, int[] dstPixels, int width, int height, float radius) {

        final float f = radius - (int) radius;
        // f is the fractional part of the radius. Neighbours weigh f, the centre weighs 1, and div
        // normalises the sum. Example: radius 2.5 gives f = 0.5 and div = 0.5.
        final float div = 1f / (1 + 2 * f);

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            // The first and last pixel of each output line are taken from the start and end of the first source row
            dstPixels[y] = srcPixels[0];
            int outIndex = y + height;

            for (int x = 1; x < width - 1; x++) {
                final int index = inIndex + x;
                final int top = srcPixels[index - 1];
                final int center = srcPixels[index];
                final int bot = srcPixels[index + 1];

                int blue = (int) (((int) (((bot & 0xff) + (top & 0xff)) * f) + (center & 0xff)) * div);
                int green = (int) (((int) ((((top >> 8) & 0xff) + ((bot >> 8) & 0xff)) * f)
                        + ((center >> 8) & 0xff)) * div);
                int red = (int) (((int) ((((top >> 16) & 0xff) + ((bot >> 16) & 0xff)) * f)
                        + ((center >> 16) & 0xff)) * div);
                int alpha = (int) (((int) ((((top >> 24) & 0xff) + ((bot >> 24) & 0xff)) * f)
                        + ((center >> 24) & 0xff)) * div);
                dstPixels[outIndex] = (alpha << 24) | (red << 16) | (green << 8) | blue;

                outIndex += height;
            }

            dstPixels[outIndex] = srcPixels[width - 1];
            inIndex += width;
        }
    }
    
    private static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
    
    private static Bitmap cropBorder(Bitmap dest) {
        int w1 = dest.getWidth() - 2;
        int h1 = dest.getHeight() - 2;
        // Trims a 1 px border on every side. Bitmaps 2 px or less in either dimension are returned
        // unchanged.
        if (w1 > 0 && h1 > 0)
            return Bitmap.createBitmap(dest, 1, 1, w1, h1);
        return dest;
    }

}
