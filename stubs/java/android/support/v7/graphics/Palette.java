// Stand-in for the support library's Palette (palette-v7, not served): finds the muted colour of a bitmap,
// the commonest colour among its pixels of low saturation (<= 0.4) and middle lightness (0.3 to 0.7).
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import java.util.HashMap;
import java.util.Map;

public final class Palette {
    private final Integer mutedColor;

    private Palette(Integer mutedColor) {
        this.mutedColor = mutedColor;
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public int getMutedColor(int defaultColor) {
        return mutedColor != null ? mutedColor : defaultColor;
    }

    public static final class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        private Palette generate() {
            // buckets of 5 bits a channel: pixel count and channel sums
            Map<Integer, int[]> buckets = new HashMap<Integer, int[]>();
            int[] best = null;
            float[] hsl = new float[3];
            int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100);
            for (int y = 0; y < bitmap.getHeight(); y += step) {
                for (int x = 0; x < bitmap.getWidth(); x += step) {
                    int c = bitmap.getPixel(x, y);
                    ColorUtils.colorToHSL(c, hsl);
                    if (Color.alpha(c) < 128 || hsl[1] > 0.4f || hsl[2] < 0.3f || hsl[2] > 0.7f) {
                        continue;
                    }
                    int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                    int key = (r >> 3) << 10 | (g >> 3) << 5 | (b >> 3);
                    int[] bucket = buckets.get(key);
                    if (bucket == null) {
                        bucket = new int[4];
                        buckets.put(key, bucket);
                    }
                    bucket[0]++;
                    bucket[1] += r;
                    bucket[2] += g;
                    bucket[3] += b;
                    if (best == null || bucket[0] > best[0]) {
                        best = bucket;
                    }
                }
            }
            return new Palette(best == null ? null
                    : Color.rgb(best[1] / best[0], best[2] / best[0], best[3] / best[0]));
        }

        /**
         * Calls onGenerated synchronously on the caller's thread before returning, and returns
         * nothing. The support library's Palette instead returns an AsyncTask, builds the palette
         * in the background, and delivers onGenerated later on the main thread.
         */
        public void generate(PaletteAsyncListener listener) {
            listener.onGenerated(generate());
        }
    }
}
