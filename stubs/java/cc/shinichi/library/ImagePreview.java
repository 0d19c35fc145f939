// Stand-in for BigImageViewPager's ImagePreview (not served): opens ImagePreviewActivity on the given images.
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;

import cc.shinichi.library.view.ImagePreviewActivity;

import java.util.List;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();
    private Context context;
    private int index;
    private List<String> imageList;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = imageList;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getImageList() {
        return imageList;
    }

    /**
     * Unlike the library's start, which throws when no context or image list was set, this one
     * checks nothing before launching.
     */
    public void start() {
        context.startActivity(new Intent(context, ImagePreviewActivity.class));
        context = null;
    }
}
