package com.cyrano.fhfx.newspaper;

import static com.cyrano.fhfx.newspaper.NewspaperTest.assertPager;
import static com.cyrano.fhfx.newspaper.NewspaperTest.history;
import static com.cyrano.fhfx.newspaper.NewspaperTest.main;
import static com.cyrano.fhfx.newspaper.NewspaperTest.page;
import static com.cyrano.fhfx.newspaper.NewspaperTest.tab;
import static com.cyrano.fhfx.newspaper.NewspaperTest.until;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.zgjcb.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Issue 8 items 1, 2 and 4: each fails before its mend. */
public class NewspaperFaultsTest extends AppTest {

	@Test
	public void supportOnTheLayoutPagerAndAPastIssueMarksThePageOnShow() {
		MainActivity m = pager();
		((ViewPager) m.findViewById(R.id.news_baseViewPager)).setCurrentItem(1);
		View s = page(m, 1).findViewById(R.id.space_support);
		s.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return s.isSelected();
			}
		});
		assertFalse(page(m, 0).findViewById(R.id.space_support).isSelected());
		Activity h = history(1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(h, 0) != null;
			}
		});
		View hs = page(h, 0).findViewById(R.id.space_support);
		hs.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return hs.isSelected();
			}
		});
	}

	@Test
	public void aSwipeMovesTheCounterAndNext() {
		MainActivity m = pager();
		((ViewPager) m.findViewById(R.id.news_baseViewPager)).setCurrentItem(3);
		assertPager(m, "4/4", 3);
		m.findViewById(R.id.space_next).performClick();
		assertPager(m, "1/4", 0);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void pagerHeaderHeightFollowsTheScreenRatio() {
		View h = (View) page(pager(), 0).findViewById(R.id.newspaper_space_headerview).getParent();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return h.getWidth() > 0 && h.getLayoutParams().height == (int) (1920f / 1080 * h.getWidth() + 200);
			}
		});
	}

	static MainActivity pager() {
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_space);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(m, 1) != null;
			}
		});
		return m;
	}
}
