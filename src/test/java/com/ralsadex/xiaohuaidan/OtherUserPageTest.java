/*
 * Follows a post's author from the post detail's head view to their page, WoActivity, and checks
 * the profile fields, pet gallery, photo strip and the rows for follows, fans and posts. It then
 * opens the page again with AppConfig.SECRET changed, so the profile request is refused, and
 * checks that the rows then open nothing. All seed data is made through Fixture before
 * freshInstall.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralsadex.xiaohuaidan.activity.home.PostDetailedActivity;
import com.ralsadex.xiaohuaidan.activity.home.WoActivity;
import com.ralsadex.xiaohuaidan.activity.home.WoBigPhotoActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyFansActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyPostActivity;
import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another user's page, reached from a post's author. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserPageTest {

	@Test
	public void showsProfilePetsPhotosAndOpensTheirLists() {
		// The nanoTime suffix gives the author a name that differs from one run to the next.
		UserInfo author = Fixture.user("猫奴" + System.nanoTime() % 1000, 1);
		Fixture.pet("咪咪", "猫", "暹罗猫", 0, "2016-06-06");
		Fixture.post("2", "猫片", "一张", 0xff884422);
		// A second account follows the author, so the page should show one fan and zero follows.
		Fixture.user("粉丝一号", 0);
		Fixture.manager().addAttention(author.getId(), -1, Fixture.recorder);
		Fixture.answer(26);
		TestSupport.freshInstall();
		PostDetailedActivity detail = PostJobsTest.openNewest();
		detail.findViewById(R.id.head).performClick();
		WoActivity wo = (WoActivity) TestSupport.startNext(detail);
		// One child in the photo strip plus a filled-in name marks the page as loaded.
		TestSupport.waitFor(() -> ((LinearLayout) wo.findViewById(R.id.img_ll)).getChildCount() == 1
				&& PostJobsTest.text(wo, R.id.name).length() > 0);
		assertEquals(author.getName() + "的窝", PostJobsTest.text(wo, R.id.center));
		assertEquals("汉纸", PostJobsTest.text(wo, R.id.sex));
		assertEquals("上海", PostJobsTest.text(wo, R.id.location));
		assertEquals("1", PostJobsTest.text(wo, R.id.fans));
		assertEquals("0", PostJobsTest.text(wo, R.id.attention));
		assertEquals("1", PostJobsTest.text(wo, R.id.post));
		assertEquals(1, ((Gallery) wo.findViewById(R.id.pet_list)).getAdapter().getCount());
		wo.findViewById(R.id.attention_ll).performClick();
		// With zero follows the attention row only shows a toast and starts nothing.
		assertEquals("对方还没有关注任何人", ShadowToast.getTextOfLatestToast());
		wo.findViewById(R.id.fans_ll).performClick();
		MyFansActivity fans = (MyFansActivity) TestSupport.startNext(wo);
		ListView list = (ListView) fans.findViewById(R.id.xListView);
		// One fan row plus the list's header and footer.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("粉丝一号", HomeJobsTest.text(TestSupport.row(list, 1), R.id.name));
		wo.findViewById(R.id.post_ll).performClick();
		assertEquals(MyPostActivity.class.getName(), shadowOf(wo).getNextStartedActivity().getComponent().getClassName());
		View photo = ((LinearLayout) wo.findViewById(R.id.img_ll)).getChildAt(0).findViewById(R.id.pic);
		photo.performClick();
		Activity big = TestSupport.startNext(wo);
		assertEquals(WoBigPhotoActivity.class, big.getClass());
		TestSupport.waitFor(() -> ((ImageView) big.findViewById(R.id.image)).getDrawable() != null
				&& big.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(View.GONE, ((ProgressBar) big.findViewById(R.id.loading)).getVisibility());
		// with the profile refused, its rows open nothing
		String secret = AppConfig.SECRET;
		// A stale secret makes the profile request fail its signature check; the real secret is
		// restored as soon as the toast appears, so the requests that follow are not refused as
		// well.
		AppConfig.SECRET = "stale";
		detail.findViewById(R.id.head).performClick();
		WoActivity refused = (WoActivity) TestSupport.startNext(detail);
		TestSupport.waitFor(() -> "签名错误，请重新打开应用".equals(ShadowToast.getTextOfLatestToast()));
		AppConfig.SECRET = secret;
		// With the profile refused, none of the three rows starts an activity.
		for (int row : new int[] { R.id.fans_ll, R.id.attention_ll, R.id.post_ll }) {
			refused.findViewById(row).performClick();
		}
		assertNull(shadowOf(refused).getNextStartedActivity());
	}
}
