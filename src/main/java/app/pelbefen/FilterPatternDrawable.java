package app.pelbefen;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The picture filters of the emulator screen (modes 1-5), a small tile repeated over the game.
 */
public final class FilterPatternDrawable extends Drawable {
    private static final int DARK = 0x66000000;
    private static final int SHADE = 0x33000000;
    private static final int CLEAR = 0;

    // Tiles of modes 1-5: scanlines, LCD grid, dot matrix, RGB aperture grille, shadow-mask checker
    private static final int[][] TILES = {
            {CLEAR, DARK},
            {CLEAR, CLEAR, DARK, CLEAR, CLEAR, DARK, DARK, DARK, DARK},
            {SHADE, SHADE, SHADE, SHADE, CLEAR, SHADE, SHADE, SHADE, SHADE},
            {0x30FF0000, 0x3000FF00, 0x300000FF},
            {CLEAR, SHADE, SHADE, CLEAR}};
    private static final int[] TILE_WIDTHS = {1, 3, 3, 3, 2};

    public final int mode;
    private final Paint paint = new Paint();
    private final BitmapShader shader;
    private final int tileHeight;

    public FilterPatternDrawable(int mode) {
        this.mode = mode;
        int[] tile = TILES[mode - 1];
        int tileWidth = TILE_WIDTHS[mode - 1];
        this.tileHeight = tile.length / tileWidth;
        Bitmap bitmap = Bitmap.createBitmap(tile, tileWidth, this.tileHeight, Bitmap.Config.ARGB_8888);
        this.shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.paint.setShader(this.shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // About one tile per line of a 240-line game picture, in whole pixels
        int scale = Math.max(1, Math.round(bounds.height() / (240f * this.tileHeight)));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left, bounds.top);
        this.shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
