package au.com.selrenor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.k_2;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m;

import java.io.File;

/**
 * Manager that hands out ImageRequestBuilder and ImageRequestOptions instead of the parent types.
 */
public class ImageRequestManager extends k_2 {

    public ImageRequestManager(com.bumptech.glide.c_2 glide, h_2 lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Plain options are wrapped so that ImageRequestOptions is always applied
    @Override
    protected void p(com.bumptech.glide.r.h_2 requestOptions) {
        if (requestOptions instanceof ImageRequestOptions) {
            super.p(requestOptions);
        }
        else {
            super.p(new ImageRequestOptions().a(requestOptions));
        }
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        // The casts below hold only if the parent builds through this method.
        return new ImageRequestBuilder<ResourceType>(d, this, resourceClass, e);
    }

    @Override
    public ImageRequestBuilder<Bitmap> b() {
        return (ImageRequestBuilder<Bitmap>) super.b();
    }

    @Override
    public ImageRequestBuilder<Drawable> c() {
        return (ImageRequestBuilder<Drawable>) super.c();
    }

    @Override
    public ImageRequestBuilder<File> f() {
        return (ImageRequestBuilder<File>) super.f();
    }

    @Override
    public ImageRequestBuilder<Drawable> j(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.j(uri);
    }

    @Override
    public ImageRequestBuilder<Drawable> k(String string) {
        return (ImageRequestBuilder<Drawable>) super.k(string);
    }
}
