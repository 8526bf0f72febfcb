/*
 * Checks that NewspaperAction's picked-list call answers the requested page, with parsed rows and
 * page info. Got holds the callback's value so the test can wait for the asynchronous reply.
 */
package com.cyrano.fhfx.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.newspaper.api.NewspaperAction;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class NewspaperActionTest extends AppTest {

	/** A callback that keeps what it gets; get() waits for it. */
	public static class Got<T> implements Callback<T> {
		/**
		 * Stays null until onSuccess. onFailture keeps nothing, so after a failure get() fails its
		 * assertion once waitFor gives up.
		 */
		T value;

		public void onSuccess(T t) {
			value = t;
		}

		public void onFailture(int code, String message) {
		}

		public T get() {
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return value != null;
				}
			}));
			return value;
		}
	}

	@Test
	public void pickedListAnswersTheRequestedPage() {
		Got<ActionResponse<NewspaperNewestListInfo>> got = new Got<>();
		// Asks for page 3 for user 1001.
		new NewspaperAction(RuntimeEnvironment.getApplication()).loadPickedListData("1001", 3, got);
		ActionResponse<NewspaperNewestListInfo> r = got.get();
		assertEquals(2, r.getList().size());
		assertEquals(5010, r.getList().get(0).getMagazine_article_id());
		assertEquals("父亲的自行车", r.getList().get(0).getTitle());
		// Page 3 of 3 is the last page, which holds only two rows.
		assertEquals(3, r.getPageInfo().getCurrent_page_num());
		assertEquals(3, r.getPageInfo().getTotal_page_num());
	}
}
