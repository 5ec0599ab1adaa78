/*
 * Shows the image named by the "path" intent extra: initViewAndData reads the path, has Glide
 * resolve it to a local File, and hands that File to the IntensifyImageView once it is ready.
 */
package pr.platerecognization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briritor.pr.platerecognization.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kingja.mylibrary.base.BaseActivity;

import java.io.File;

import me.kareluo.intensify.image.IntensifyImageView;

public class ImagePreviewActivity extends BaseActivity {
    IntensifyImageView intensify_image;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initViewAndData() {
        intensify_image = findViewById(R.id.intensify_image);

        String imagePath = getIntent().getStringExtra("path");

        // asFile() makes Glide deliver a File rather than a decoded image, because setImage takes
        // the file; DATA caching keeps the source bytes on disk so repeat loads of the same path
        // are served from the cache.
        Glide.with(this).asFile().load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        intensify_image.setImage(resource);
                    }
                });


    }
}
