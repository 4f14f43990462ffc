/*
 * Downloads an image and decodes it straight from the response stream into a mutable Bitmap,
 * bypassing the string-based parse path.
 */
package com.galvonex.checkin.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DAttendSharedImgRequest extends Request<Bitmap> {
    public DAttendSharedImgRequest(String url, Response.ResponseCallback<Bitmap> callback) {
        super(0, url, callback);
    }

    private Bitmap getBitmapFromStream(InputStream is) {
        // The decoded bitmap is copied into a mutable RGB_565 bitmap, which uses two bytes per
        // pixel; if decoding fails, decodeStream returns null and copy throws, and
        // parseNetworkResponse turns that into an error response.
        Bitmap bitmap = BitmapFactory.decodeStream(is).copy(Bitmap.Config.RGB_565, true);
        return bitmap;
    }

    @Override
    protected Bitmap parse(String raw) throws ParseException {
        return null;
    }

    @Override
    public com.galvonex.networksdk.network.Response<Bitmap> parseNetworkResponse(RawResponse resp) {
        Response<Bitmap> response = null;
        InputStream inputStream = null;
            try {
                inputStream = resp.getInputStream();
                Bitmap bitmap = getBitmapFromStream(inputStream);
                response = Response.success(bitmap);
            } catch (Exception e) {
                response = Response.error(new NetworkException(e));
            } finally {
                // The stream is closed whether decoding succeeded or not; closeQuietly ignores a
                // null stream and any failure while closing.
                IOUtils.closeQuietly(inputStream);
            }
        return response;
    }
}
