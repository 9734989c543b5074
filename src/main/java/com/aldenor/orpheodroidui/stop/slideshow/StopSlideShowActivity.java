package com.aldenor.orpheodroidui.stop.slideshow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stop's images of the "images_type" usage ("image" when the intent names none, as the
 * factory's doesn't) from "position"; fitted into the screen with
 * EXTRA_FORCE_IMAGE_TO_FIT, and that image alone with "display_only_one_image".
 */
public class StopSlideShowActivity extends StopActivity {

    @Override
    protected void initStopActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        List<Bitmap> images = loadImages(intent.getExtras().getString("images_type", "image"));
        int position = intent.getIntExtra("position", 0);
        if (intent.getBooleanExtra("display_only_one_image", false)) {
            images = new ArrayList<>(images.subList(position, position + 1));
            position = 0;
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(images);
        if (intent.getBooleanExtra("EXTRA_FORCE_IMAGE_TO_FIT", false)) {
            adapter.setImageScalingType("fit center");
        }
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        setContentView(pager);
    }
}
