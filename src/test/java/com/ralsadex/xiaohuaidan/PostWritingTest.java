/*
 * Writes posts on AddNewPostActivity with text, faces and pictures from the camera and the album,
 * then checks what reaches the board and Fixture.newest(). Also covers commenting, two levels of
 * replies and deleting one's own post. Each test gets a fresh DeviceMediaStore as the device's
 * media provider, and pictures are added to it before the album screen is opened. Returns from the
 * camera, album and preview screens are played back with comeBack, which steps the writing screen
 * through its stop and resume.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.activity.home.AddNewPostActivity;
import com.ralsadex.xiaohuaidan.activity.home.PostActivity;
import com.ralsadex.xiaohuaidan.activity.home.PostDetailedActivity;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyPostActivity;
import com.ralsadex.xiaohuaidan.model.Comment;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.photo.PhotoActivity;
import com.ralsadex.xiaohuaidan.photo.TestPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Writing a post with photos and faces, commenting and replying, deleting one's own post. */
@RunWith(RobolectricTestRunner.class)
public class PostWritingTest {
	private DeviceMediaStore media;

	@Before
	public void setUp() {
		// Registered under MediaStore.AUTHORITY, so the app's media queries reach this provider
		// and see only the files the test adds.
		media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Types into a field, leaving the cursor at the end. */
	static void typeIn(EditText field, String text) {
		field.setText(text);
		// With the cursor at the end, a face picked from the panel lands after the typed text, as
		// in "散步[微笑]".
		field.setSelection(text.length());
	}

	/** Opens the writing screen from a board's send icon. */
	static ActivityController<AddNewPostActivity> write(String board) {
		// The board's send icon produces the intent, and the writing screen is built from that
		// intent so it gets the same extras.
		PostActivity list = Robolectric.buildActivity(PostActivity.class,
				new Intent().putExtra("name", "汪汪星").putExtra("id", board)).setup().get();
		list.findViewById(R.id.right).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(AddNewPostActivity.class, intent).setup();
	}

	/** The user comes back to the writing screen from another one. */
	static void comeBack(ActivityController<AddNewPostActivity> writing) {
		// Robolectric does not run this lifecycle by itself, so the full stop-and-resume round
		// lets the screen react as it would when the user returns.
		writing.pause().stop().restart().start().resume();
	}

	static int pictures(AddNewPostActivity writing) {
		return ((Gallery) writing.findViewById(R.id.pics)).getAdapter().getCount();
	}

	/** Picks the device's album pictures at these positions through the album screen. */
	static void pickFromAlbum(ActivityController<AddNewPostActivity> controller, int... positions) {
		AddNewPostActivity writing = controller.get();
		writing.findViewById(R.id.photo).performClick();
		// The photo button opens a popup, and its album item opens TestPicActivity; the clicked
		// grid positions are then saved as a batch.
		TestSupport.popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		TestPicActivity album = (TestPicActivity) TestSupport.startNext(writing);
		GridView grid = (GridView) album.findViewById(R.id.album);
		for (int position : positions) {
			grid.performItemClick(grid.getChildAt(position), position, position);
		}
		album.findViewById(R.id.save).performClick();
		comeBack(controller);
	}

	@Test
	public void newPostUploadsItsPhotosThenThePostWithFaces() throws Exception {
		UserInfo me = Fixture.user("发帖人", 1);
		Fixture.pet("小黑", "狗", "柴犬", 1, "2018-08-08");
		Fixture.signIn(me);
		media.add(Fixture.picture(0xffaa2200));
		media.add(Fixture.picture(0xff22aa00));
		ActivityController<AddNewPostActivity> controller = write("4");
		AddNewPostActivity writing = controller.get();
		// The wangwang_ll row picks the board the post goes to.
		writing.findViewById(R.id.wangwang_ll).performClick();
		EditText title = (EditText) writing.findViewById(R.id.title);
		typeIn(title, "散步");
		title.requestFocus();
		writing.findViewById(R.id.face).performClick();
		GridView faces = (GridView) TestSupport.popup().getContentView();
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		assertEquals("散步[微笑]", title.getText().toString());
		((EditText) writing.findViewById(R.id.content)).setText("今天走了五公里");
		// the camera: the picture lands in the app's photo folder and is added once the device answers
		writing.findViewById(R.id.photo).performClick();
		TestSupport.popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		IntentForResult camera = AccountJobsTest.deviceRequest(writing);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera request asks the camera to write into the app's own files folder.
		assertTrue(output.getPath().contains("/com.pet/files/"));
		// A generated picture is moved to that path before the answer, because the result carries
		// no data and the app reads the file at the output path.
		Fixture.picture(0xff0000aa).renameTo(new File(output.getPath()));
		AccountJobsTest.answer(writing, camera, null);
		comeBack(controller);
		assertEquals(1, pictures(writing));
		// Two album pictures join the camera one, going from 1 to 3.
		pickFromAlbum(controller, 0, 1);
		assertEquals(3, pictures(writing));
		Gallery gallery = (Gallery) writing.findViewById(R.id.pics);
		// Position 2 opens the preview of the third picture, and its right button removes it,
		// leaving 2.
		gallery.performItemClick(gallery.getChildAt(0), 2, 2);
		PhotoActivity preview = (PhotoActivity) TestSupport.startNext(writing);
		preview.findViewById(R.id.right).performClick();
		comeBack(controller);
		assertEquals(2, pictures(writing));
		writing.findViewById(R.id.right).performClick();
		PostActivity board = TestSupport.startWhenStarted(writing, PostActivity.class);
		ListView list = (ListView) board.findViewById(R.id.xListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2
				&& HomeJobsTest.text(TestSupport.row(list, 1), R.id.title).equals("散步[微笑]"));
		TextView shown = (TextView) TestSupport.row(list, 1).findViewById(R.id.title);
		// The face tag in the title is drawn as exactly one ImageSpan on the board's row.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		Post post = Fixture.newest();
		assertEquals("今天走了五公里", post.getContent());
		// The two pictures are the camera one and the first album one; the removed third one is
		// not uploaded.
		assertEquals(2, post.getPostPics().size());
		// back on the same screen, the next post with one photo carries only its own
		comeBack(controller);
		writing.findViewById(R.id.wangwang_ll).performClick();
		((EditText) writing.findViewById(R.id.title)).setText("第二篇");
		((EditText) writing.findViewById(R.id.content)).setText("一张图");
		pickFromAlbum(controller, 0);
		writing.findViewById(R.id.right).performClick();
		TestSupport.waitFor(() -> "第二篇".equals(Fixture.newest().getTitle()));
		assertEquals(1, Fixture.newest().getPostPics().size());
	}

	@Test
	public void newPostRefusesMissingFieldsAndRecoversFromAPhotoThatFails() throws Exception {
		Fixture.signIn(Fixture.user("较真", 0));
		// A file holding plain text stands in the album as a picture that cannot be decoded; it is
		// added before a real one.
		File broken = File.createTempFile("broken", ".png");
		FileOutputStream out = new FileOutputStream(broken);
		out.write("not a picture".getBytes());
		out.close();
		media.add(broken);
		media.add(Fixture.picture(0xff999900));
		ActivityController<AddNewPostActivity> controller = write("1");
		AddNewPostActivity writing = controller.get();
		// Each toastAfter presses send, and the checks come in this order: board, title, content,
		// then picture format.
		assertEquals("请选择星球", AccountJobsTest.toastAfter(writing, R.id.right));
		writing.findViewById(R.id.baozhao_ll).performClick();
		assertEquals("请填写帖子标题", AccountJobsTest.toastAfter(writing, R.id.right));
		String title = "坏图" + System.nanoTime();
		((EditText) writing.findViewById(R.id.title)).setText(title);
		assertEquals("请填写帖子内容", AccountJobsTest.toastAfter(writing, R.id.right));
		((EditText) writing.findViewById(R.id.content)).setText("有一张坏图");
		pickFromAlbum(controller, 0, 1);
		assertEquals("图片格式不正确", AccountJobsTest.toastAfter(writing, R.id.right));
		Gallery gallery = (Gallery) writing.findViewById(R.id.pics);
		// Which gallery position holds the broken file depends on the order in Bimp.drr: if the
		// first entry ends with "album1.png", the broken file is at position 1, otherwise at 0.
		int bad = ((String) com.ralsadex.xiaohuaidan.photo.Bimp.drr.get(0)).endsWith("album1.png") ? 1 : 0;
		gallery.performItemClick(gallery.getChildAt(bad), bad, bad);
		// The preview's right button removes the broken picture.
		TestSupport.startNext(writing).findViewById(R.id.right).performClick();
		comeBack(controller);
		// Nothing was posted while the broken picture was still selected.
		assertTrue(!title.equals(Fixture.newest().getTitle()));
		writing.findViewById(R.id.right).performClick();
		TestSupport.waitFor(() -> title.equals(Fixture.newest().getTitle()));
		assertEquals(1, Fixture.newest().getPostPics().size());
	}

	@Test
	public void commentAndRepliesReachTheirTargets() {
		Fixture.user("楼主", 1);
		Fixture.post("3", "讨论" + System.nanoTime(), "说说看");
		TestSupport.freshInstall();
		PostDetailedActivity guest = PostJobsTest.openNewest();
		guest.findViewById(R.id.message_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		Fixture.signIn(Fixture.user("评论者", 0));
		PostDetailedActivity detail = PostJobsTest.openNewest();
		detail.findViewById(R.id.message_btn).performClick();
		typeIn((EditText) detail.findViewById(R.id.et_send_message), "沙发");
		detail.findViewById(R.id.btn_face).performClick();
		GridView faces = (GridView) ((FrameLayout) detail.findViewById(R.id.ll_facechoose)).getChildAt(0);
		// Face 1 adds "[大笑]" after "沙发", and the comment shows it as one ImageSpan.
		faces.performItemClick(faces.getChildAt(1), 1, 1);
		detail.findViewById(R.id.btn_send).performClick();
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.add_comment_ll);
		TestSupport.waitFor(() -> comments.getChildCount() == 1);
		TextView first = (TextView) comments.getChildAt(0).findViewById(R.id.comment_content);
		assertEquals("沙发[大笑]", first.getText().toString());
		assertEquals(1, ((Spanned) first.getText()).getSpans(0, first.length(), ImageSpan.class).length);
		// a reply to the comment
		Fixture.signIn(Fixture.user("回复者", 1));
		PostDetailedActivity other = PostJobsTest.openNewest();
		LinearLayout rows = (LinearLayout) other.findViewById(R.id.add_comment_ll);
		TestSupport.waitFor(() -> rows.getChildCount() == 1);
		// A comment's reply button points the input at that comment's author, which shows in the
		// hint.
		rows.getChildAt(0).findViewById(R.id.comment_btn).performClick();
		EditText reply = (EditText) other.findViewById(R.id.et_send_message);
		assertEquals("回复 评论者", reply.getHint().toString());
		reply.setText("同意");
		other.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> ((LinearLayout) rows.getChildAt(0).findViewById(R.id.add_comment)).getChildCount() == 1);
		// and a reply to that reply goes to its author
		LinearLayout replies = (LinearLayout) rows.getChildAt(0).findViewById(R.id.add_comment);
		Fixture.signIn(Fixture.user("第三人", 0));
		PostDetailedActivity third = PostJobsTest.openNewest();
		LinearLayout rows3 = (LinearLayout) third.findViewById(R.id.add_comment_ll);
		TestSupport.waitFor(() -> rows3.getChildCount() == 1);
		((LinearLayout) rows3.getChildAt(0).findViewById(R.id.add_comment)).getChildAt(0).performClick();
		assertEquals("回复 回复者", ((EditText) third.findViewById(R.id.et_send_message)).getHint().toString());
		((EditText) third.findViewById(R.id.et_send_message)).setText("也同意");
		third.findViewById(R.id.btn_send).performClick();
		LinearLayout replies3 = (LinearLayout) rows3.getChildAt(0).findViewById(R.id.add_comment);
		// The second reply goes under the same comment, giving two reply rows and still one
		// comment row.
		TestSupport.waitFor(() -> rows3.getChildCount() == 1
				&& ((LinearLayout) rows3.getChildAt(0).findViewById(R.id.add_comment)).getChildCount() == 2);
		Fixture.manager().getComment(Fixture.newest().getPostId(), 1, Fixture.recorder);
		ArrayList<Comment> saved = (ArrayList<Comment>) Fixture.answer(22).obj;
		// In the saved replies, getCustomerComment is the name replied to and getCustomerName is
		// the writer.
		assertEquals("评论者", saved.get(0).getComments().get(0).getCustomerComment());
		assertEquals("回复者", saved.get(0).getComments().get(1).getCustomerComment());
		assertEquals("第三人", saved.get(0).getComments().get(1).getCustomerName());
		assertTrue(replies != null && replies3 != null);
	}

	@Test
	public void ownerDeletesAPostFromMyPostsAndFromItsDetail() {
		UserInfo me = Fixture.user("删帖人", 1);
		Fixture.post("5", "第一篇" + System.nanoTime(), "删它");
		Fixture.post("5", "第二篇" + System.nanoTime(), "也删");
		Fixture.signIn(me);
		MyPostActivity mine = Robolectric.buildActivity(MyPostActivity.class, new Intent().putExtra("userInfo", me)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.xListView);
		// Two posts plus the list's header and footer.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		TestSupport.row(list, 1).findViewById(R.id.delete_ll).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("删除帖子成功", ShadowToast.getTextOfLatestToast());
		TestSupport.tapRow(list, 1);
		PostDetailedActivity owner = (PostDetailedActivity) TestSupport.startNext(mine);
		// On the owner's own post the collection button deletes the post, and the detail screen
		// finishes once that is done.
		owner.findViewById(R.id.collection_btn).performClick();
		TestSupport.waitFor(() -> owner.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		Fixture.manager().getMyPost(me.getId(), 1, Fixture.recorder);
		// Both posts are gone: one deleted from the list and one from the detail.
		assertEquals(0, ((ArrayList<Post>) Fixture.answer(30).obj).size());
	}
}
