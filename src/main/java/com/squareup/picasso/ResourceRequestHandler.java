/*
 * Loads bitmaps from Android app resources, taking any request that has a nonzero resource id or
 * an android.resource URI. load resolves the Resources and id through Utils, decodes with options
 * built from the request, and reports the result as loaded from disk. When the options call for
 * subsampling, the resource is decoded twice: first for its size, then for its pixels.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

class ResourceRequestHandler extends RequestHandler {
    private final Context context;

    ResourceRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // drawable resId が有効ならtrue
        if (data.resourceId != 0) {
            return true;
        }

        // scheme がandroid.resourceならtrue
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws FileNotFoundException {
        // リクエストに応じたResourcesとリソースIDを取得
        Resources res = Utils.getResources(context, request);
        int id = Utils.getResourceId(res, request);

        // ロード元としてDISKを指定
        return new Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
    }

    private static Bitmap decodeResource(Resources resources, int id, Request data) {
        BitmapFactory.Options options = createBitmapOptions(data);
        // The same options object goes to both decodes, so the sample size worked out from the
        // first pass is applied to the second.
        if (requiresInSampleSize(options)) {
            // 画像サイズのみを読み込みます
            BitmapFactory.decodeResource(resources, id, options);
            // 読み込んだサイズとリクエストの目標サイズからサンプリングサイズを計算
            calculateInSampleSize(data.targetWidth,data.targetHeight,options,data);
        }
        // optionsを用いて画像をデコード
        return BitmapFactory.decodeResource(resources, id, options);
    }
}
