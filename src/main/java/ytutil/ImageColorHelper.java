package ytutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.galvalia.music.base.util.PaletteUtils;

/** The main colour of a cover, and a blurred copy of it for a header's background. */
public class ImageColorHelper {
    public static int extractMainColor(Bitmap bitmap) {
        return PaletteUtils.getBitmapDominantColor(bitmap);
    }

    /** A blurred copy (radius 1 to 25); the bitmap itself when blurring fails. */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        try {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, copy);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            script.setRadius(radius);
            script.forEach(output);
            output.copyTo(copy);
            return copy;
        } catch (Exception e) {
            return bitmap;
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
