/*
 * Checks a post's detail screen. Each test seeds users, pets, posts, comments and praise through
 * Fixture.manager() and the shared recorder, reading every reply with Fixture.answer before the
 * next step. It then opens the newest post from the home feed with openNewest and checks both the
 * screen and Fixture.newest(). Praise, collect and follow are turned on and off again, a guest is
 * sent to login, a refused second praise shows as a toast, and sharing is checked through
 * OnekeyShare.lastShare.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralsadex.xiaohuaidan.TestSupport.Recorder;
import com.ralsadex.xiaohuaidan.activity.home.HomeActivity;
import com.ralsadex.xiaohuaidan.activity.home.ImagePagerActivity;
import com.ralsadex.xiaohuaidan.activity.home.PostDetailedActivity;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.model.Comment;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A post's detail: its content, praise, collect, follow, share and pictures. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
	/**
	 * The shared Fixture.recorder is the callback for the manager requests the tests make
	 * themselves.
	 */
	private final Recorder recorder = Fixture.recorder;

	/** Opens the newest post from the home feed, as a user taps it. */
	static PostDetailedActivity openNewest() {
		// The expected view count is read before the tap as current + 1; a new post reading "0"
		// means openNewest returns only once it reads "1", so the detail's visit has been counted.
		String views = String.valueOf(Integer.parseInt(Fixture.newest().getClickRate()) + 1);
		HomeActivity home = HomeJobsTest.home();
		TestSupport.tapRow((ListView) home.findViewById(R.id.xListView), 2);
		PostDetailedActivity detail = (PostDetailedActivity) TestSupport.startNext(home);
		TestSupport.waitFor(() -> Fixture.newest().getClickRate().equals(views));
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Seeds two pictures, one comment with one reply and one praise, then checks that the detail
	 * shows each of them.
	 */
	@Test
	public void detailShowsThePostItsPicturesPraiseHeadsAndComments() {
		UserInfo author = Fixture.user("豆豆妈", 0);
		Fixture.pet("豆豆", "猫", "布偶猫", 0, "2015-01-01");
		String title = "晒猫" + System.nanoTime();
		Fixture.post("2", title, "睡觉[微笑]", 0xffff8800, 0xff0088ff);
		String postId = Fixture.newest().getPostId();
		UserInfo friend = Fixture.user("好友", 1);
		Fixture.manager().addComment(postId, "0", "0", "好可爱", recorder);
		Fixture.answer(21);
		Fixture.manager().getComment(postId, 1, recorder);
		// The first comment's id from the getComment reply is passed as both parent arguments,
		// which makes the next comment a reply to it.
		String commentId = ((ArrayList<Comment>) Fixture.answer(22).obj).get(0).getId();
		Fixture.user("路人", 1);
		Fixture.manager().addComment(postId, commentId, commentId, "同意", recorder);
		Fixture.answer(21);
		Fixture.manager().addPraise(postId, -1, recorder);
		Fixture.answer(19);
		TestSupport.freshInstall();
		PostDetailedActivity detail = openNewest();
		assertEquals("1", Fixture.newest().getClickRate());
		assertEquals(title, text(detail, R.id.title));
		assertEquals("睡觉[微笑]", text(detail, R.id.content));
		assertEquals("刚刚", text(detail, R.id.time));
		assertEquals("豆豆", text(detail, R.id.name));
		// Two picture colours give two gallery items and two page-index dots.
		assertEquals(2, ((Gallery) detail.findViewById(R.id.img_list)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.img_page_index)).getChildCount());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.praise_list)).getChildCount());
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.add_comment_ll);
		TestSupport.waitFor(() -> comments.getChildCount() == 1);
		assertEquals("好友", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_name)).getText().toString());
		assertEquals("好可爱", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());
		LinearLayout replies = (LinearLayout) comments.getChildAt(0).findViewById(R.id.add_comment);
		// A reply row reads as a leading space, the reply marker, the replied-to name, a
		// full-width colon, then the text.
		assertEquals(" 回复 好友：同意", ((TextView) replies.getChildAt(0).findViewById(R.id.add_comment_content)).getText().toString());
		Gallery gallery = (Gallery) detail.findViewById(R.id.img_list);
		// Clicking position 1 opens the pager on the second picture, and its 1-based indicator
		// reads "2/2".
		gallery.performItemClick(gallery.getChildAt(0), 1, 1);
		ImagePagerActivity pager = (ImagePagerActivity) TestSupport.startNext(detail);
		assertEquals("2/2", text(pager, R.id.indicator));
		assertTrue(author.getId() != null && friend.getId() != null);
	}

	@Test
	public void praiseCollectAndFollowToggleOnTheServerAndOnScreen() {
		UserInfo author = Fixture.user("作者", 1);
		// The author praises the post first, so the praise strip starts with one head, and the
		// user's own praise makes two.
		Fixture.head(author, 0xff00ff00);
		Fixture.post("1", "自拍" + System.nanoTime(), "帅");
		Fixture.manager().addPraise(Fixture.newest().getPostId(), -1, recorder);
		Fixture.answer(19);
		UserInfo me = Fixture.user("我", 0);
		Fixture.head(me, 0xff0000ff);
		Fixture.signIn(me);
		PostDetailedActivity detail = openNewest();
		LinearLayout heads = (LinearLayout) detail.findViewById(R.id.praise_list);
		detail.findViewById(R.id.praise_btn).performClick();
		TestSupport.waitFor(() -> heads.getChildCount() == 2);
		assertEquals("1", Fixture.newest().getIsPraise());
		detail.findViewById(R.id.collection_btn).performClick();
		TestSupport.waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Fixture.newest().getIsCollection());
		detail.findViewById(R.id.right).performClick();
		TestSupport.waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Fixture.newest().getIsAttention());
		// The first detail is finished before the post is opened again.
		detail.finish();
		// opened again, un-praising takes away the user's own head, not the author's
		PostDetailedActivity again = openNewest();
		LinearLayout heads2 = (LinearLayout) again.findViewById(R.id.praise_list);
		assertEquals(2, heads2.getChildCount());
		again.findViewById(R.id.praise_btn).performClick();
		TestSupport.waitFor(() -> heads2.getChildCount() == 1);
		// The remaining head's tag equals the author's head, so the one removed was the user's
		// own.
		assertEquals(author.getHead(), heads2.getChildAt(0).getTag());
		again.findViewById(R.id.collection_btn).performClick();
		TestSupport.waitFor(() -> "0".equals(Fixture.newest().getIsCollection()));
		again.findViewById(R.id.right).performClick();
		TestSupport.waitFor(() -> "0".equals(Fixture.newest().getIsAttention()));
		assertEquals("0", Fixture.newest().getIsPraise());
	}

	@Test
	public void praiseFromTheBoardList() {
		Fixture.user("列表", 1);
		Fixture.post("3", "列表点赞" + System.nanoTime(), "赞我");
		Fixture.signIn(Fixture.user("点赞的人", 0));
		HomeActivity home = HomeJobsTest.home();
		// The tucao view opens a board list; row 1 is the post just created.
		home.findViewById(R.id.tucao).performClick();
		Activity board = TestSupport.startNext(home);
		ListView list = (ListView) board.findViewById(R.id.xListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		TestSupport.row(list, 1).findViewById(R.id.praise_ll).performClick();
		TestSupport.waitFor(() -> "1".equals(((TextView) TestSupport.row(list, 1).findViewById(R.id.praise)).getText().toString()));
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Fixture.newest().getPraiseNum());
	}

	@Test
	public void guestIsSentToLoginAndServerErrorsAreShown() {
		Fixture.user("游客看", 1);
		Fixture.post("1", "给游客看" + System.nanoTime(), "看");
		TestSupport.freshInstall();
		PostDetailedActivity detail = openNewest();
		// As a guest, praising starts LoginActivity instead.
		detail.findViewById(R.id.praise_btn).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Fixture.signIn(Fixture.user("手快", 0));
		PostDetailedActivity again = openNewest();
		// praised meanwhile from elsewhere: the server refuses a second praise and says why
		recorder.messages.clear();
		Fixture.manager().addPraise(Fixture.newest().getPostId(), -1, recorder);
		Fixture.answer(19);
		again.findViewById(R.id.praise_btn).performClick();
		TestSupport.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareHandsThePostsLinkToTheShareService() {
		Fixture.user("分享者", 1);
		Fixture.post("2", "分享" + System.nanoTime(), "来看", 0xff336699);
		TestSupport.freshInstall();
		PostDetailedActivity detail = openNewest();
		detail.findViewById(R.id.share_btn).performClick();
		TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The shared link is AppConfig.SHARE_ADDRESS followed by the post id, and the shared text
		// is the post's content.
		String link = AppConfig.SHARE_ADDRESS + Fixture.newest().getPostId();
		assertEquals(link, OnekeyShare.lastShare.getUrl());
		assertEquals(Fixture.newest().getContent(), OnekeyShare.lastShare.getText());
	}
}
