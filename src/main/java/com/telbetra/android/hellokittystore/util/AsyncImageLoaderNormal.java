package com.telbetra.android.hellokittystore.util;

/**
 * The themes screen's name for AsyncImageLoader; its callers use the same members.
 */
public class AsyncImageLoaderNormal extends AsyncImageLoader {
}
