/*
 * Reads the cached guide list once in onCreate and pages through it with a ViewPager. Its adapter
 * builds one full-size ImageView per item and loads the item's URL with Glide. A missing or empty
 * cache hides the pager and leaves the default view showing. The start button stores the isGuide
 * flag, opens MainActivity and finishes this activity.
 */
package com.telderio.a1application.mvp.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.mvp.guide.vo.Database;
import com.telderio.a1application.mvp.guide.vo.Item;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.SharedPreferencesTag;

import java.util.List;

/**
 * 引导页：显示缓存的引导图，没有缓存时显示一张本地页面。按钮记下 isGuide 并进入主界面。
 */
public class GuidePageActivity extends BaseActivity {

    /**
     * Set once in onCreate and read directly by the adapter. The size check ensures the adapter is
     * attached only when the list is non-null and has items.
     */
    private List<Item> items;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        translucentStatusBar();
        items = Database.getInstance().readItems();
        ViewPager viewPager = findViewById(R.id.vp_guide);
        // A cached list that exists but is empty is treated the same as no cache.
        if (items != null && items.size() > 0) {
            // 本地页面只在没有缓存时显示
            findViewById(R.id.tv_guide_default).setVisibility(View.GONE);
            viewPager.setAdapter(new GuideAdapter());
        } else {
            viewPager.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTray.putSharedBoolean(GuidePageActivity.this, SharedPreferencesTag.isGuide, true);
                startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GuidePageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Item item = items.get(position);
            // The item's description becomes the view's content description for accessibility
            // services.
            imageView.setContentDescription(item.description);
            Glide.with(GuidePageActivity.this).load(item.imageUrl).into(imageView);
            // Each page is added to the container at full size, and destroyItem removes it when
            // the pager discards it.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
