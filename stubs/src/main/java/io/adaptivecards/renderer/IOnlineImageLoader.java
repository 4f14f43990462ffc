package io.adaptivecards.renderer;

import android.graphics.Bitmap;

import io.adaptivecards.renderer.http.HttpRequestResult;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Stand-in for the Adaptive Cards online image loader (io.adaptivecards:adaptivecards-android):
 * the host fetches the pictures of a card's Image elements.
 */
public interface IOnlineImageLoader {
    HttpRequestResult<Bitmap> loadOnlineImage(String url, GenericImageLoaderAsync loader)
            throws IOException, URISyntaxException;
}
