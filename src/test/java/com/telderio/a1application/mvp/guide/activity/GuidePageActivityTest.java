/*
 * Checks GuidePageActivity's two layouts. With no cached guide items it shows the local default
 * view, and the start button stores isGuide=true, opens MainActivity and finishes. With items
 * written to Database first, it hides the default view and shows a ViewPager with one page per
 * item.
 */
package com.telderio.a1application.mvp.guide.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.telderio.a1application.R;
import com.telderio.a1application.mvp.guide.vo.Database;
import com.telderio.a1application.mvp.guide.vo.Item;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.utils.AppTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    @Test
    public void showsLocalPageThenButtonStoresIsGuideAndOpensMain() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_guide_default).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.vp_guide).getVisibility());
        // isGuide stays false until the button is pressed.
        assertFalse(AppTray.getSharedBoolean(guide, "isGuide"));

        guide.findViewById(R.id.btn_guide_start).performClick();
        assertTrue(AppTray.getSharedBoolean(guide, "isGuide"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void showsCachedGuideImages() {
        Item one = new Item();
        // Only the adapter count is checked, so these image URLs never need to load.
        one.imageUrl = "http://127.0.0.1:1/one.png";
        Item two = new Item();
        two.imageUrl = "http://127.0.0.1:1/two.png";
        // Written before the activity is built, because the cached items must exist at setup for
        // the pager to appear.
        Database.getInstance().writeItems(Arrays.asList(one, two));

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        assertEquals(View.GONE, guide.findViewById(R.id.tv_guide_default).getVisibility());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two cached items give two pages.
        assertEquals(2, pager.getAdapter().getCount());
    }
}
