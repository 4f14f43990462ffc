/*
 * Clips a bitmap to the shape of a mask drawable. The mask is rendered into an ARGB_8888 bitmap,
 * then the source is drawn over it with SRC_IN so source pixels survive only where the mask is
 * opaque. When mWidth and mHeight are both nonzero the mask is a nine-patch stretched to that size
 * and inset by padding; otherwise the raw resource is decoded as a bitmap.
 */
package transformations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class MaskTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private Context mContext;
    private int mDirection = -1;
    private int drawableId;
    private int mWidth;
    private int mHeight;


    // 给外边框的间隙防止和9.png边框融合不上的效果
    int padding = (int) (1.0f * Resources.getSystem().getDisplayMetrics().density);
    public MaskTransformation(Context context,int drawableId) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.mContext = context;
        this.drawableId = drawableId;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
       Bitmap source = resource.get();
        Canvas canvas = null;
        Bitmap result = null;
        // A size in both fields selects the stretched nine-patch path; if either is 0 the drawable
        // resource is decoded at its own size.
        if(mWidth != 0 && mHeight != 0){
            result = bitmapPool.get(mWidth,mHeight, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
            canvas = new Canvas(result);
            NinePatchDrawable drawable = (NinePatchDrawable) mContext.getResources().getDrawable(drawableId);
            drawable.setBounds(new Rect(padding, padding, mWidth - padding, mHeight - padding));
            drawable.draw(canvas);
        }else {
            // Decoded resource bitmaps are immutable, so the mutable copy is what allows a Canvas
            // to draw on it.
            result = BitmapFactory.decodeResource(mContext.getResources(),drawableId).copy(Bitmap.Config.ARGB_8888, true);
            }
            canvas = new Canvas(result);
            Paint paint = new Paint();
            // SRC_IN keeps the source's colors but only where the mask already has alpha, and it
            // scales the source by the mask's alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paint.setAntiAlias(true);

        // Maps the requested output size onto the mask's size; a 200x200 mask with a 100x100
        // target scales by 2, so source pixel (50,50) lands at (100,100).
        canvas.scale((result.getWidth() * 1.0f / outWidth * 1.0f), (result.getHeight() * 1.0f / outHeight * 1.0f));
        canvas.drawBitmap(source, 0, 0, paint);

        return BitmapResource.obtain(result, bitmapPool);
    }



    @Override
    public String getId() {
    // Falls back to an id built from the mask drawable while mDirection keeps its initial value of -1.
    if (mDirection !=-1){

        // A set direction replaces the drawable id in the cache key; the update suffix is part of
        // both keys.
        return String.valueOf(mDirection)+";update=191010";
    }else {

        return "MaskTransformation;drawableId=" + drawableId + ";update=191010";
    }

    }

}
