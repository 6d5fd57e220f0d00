/*
 * Checks the Courses tab: a parent category opening its sub-categories, a course list asked for by
 * parent and leaf ids, and the enquiry form with its email check and reply. It also covers a
 * top-level leaf, which is asked for without a parent id.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import jun.tools.ui.MyGroupItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CoursesTest extends AppTest {

	@Test
	public void subCategoryCourseAndEnquiry() throws Exception {
		launch();
		tab(2);
		click(page(JcCoursesPage.class).categoriesLayout.getChildAt(0));
		JcCoursesPage programming = page(JcCoursesPage.class);
		// texts() joins the child texts with "|" after each one.
		assertEquals("Programming|Networking|", texts(programming.categoriesLayout));
		click(programming.categoriesLayout.getChildAt(0));
		// cid carries the parent category and clid the chosen sub-category.
		assertEquals("100", lastRequest("course.list").getString("cid"));
		assertEquals("101", lastRequest("course.list").getString("clid"));

		JcListViewPage courses = page(JcListViewPage.class);
		assertEquals(2, courses.adapterCourses.getCount());
		// Row 1 is the second of the two courses.
		clickRow(courses.listView, 1);
		JcDetailPage<?> detail = page(JcDetailPage.class);
		assertEquals("Python for Data Analysis", detail.title.getText().toString());
		assertEquals("ENQUIRY", detail.actionBtn.getText().toString());
		click(detail.actionBtn);

		JcEnquiryPage enquiry = page(JcEnquiryPage.class);
		click(enquiry.natureOptionView);
		// Item 1 of the nature list is shown as "Schedule" and sent as nature_id "2".
		pick(dialog(), 1);
		assertEquals("Schedule", enquiry.natureOptionView.detailView.getText().toString());
		enquiry.fullNameView.inputView.setText("Carol Ng");
		// An address without "@" is rejected with a toast, and no request is sent.
		enquiry.emailView.inputView.setText("carol.example.com");
		int enquiries = count("course.enquiry");
		click(enquiry.navActivity.nav_bar.findViewById(R.id.nav_action_btn));
		assertEquals("Please input your email.", ShadowToast.getTextOfLatestToast());
		assertEquals(enquiries, count("course.enquiry"));

		enquiry.emailView.inputView.setText("carol@example.com");
		click(enquiry.navActivity.nav_bar.findViewById(R.id.nav_action_btn));
		assertEquals("2", lastRequest("course.enquiry").getString("nature_id"));
		assertEquals("C2", lastRequest("course.enquiry").getString("course_id"));
		AlertDialog reply = dialog();
		assertEquals("Thank you Carol Ng, your enquiry about Python for Data Analysis has been sent to CodeCamp Academy.",
				shadowOf(reply).getMessage().toString());
		press(reply, AlertDialog.BUTTON_POSITIVE);
		// OK pops the enquiry page, leaving the course detail page on top.
		assertEquals(detail, enquiry.navActivity.navList.getLast());
	}

	@Test
	public void topLevelLeafAsksWithoutParent() throws Exception {
		launch();
		tab(2);
		// The third top-level category is a leaf. It opens the course list directly, with only
		// clid set.
		MyGroupItemView languages = (MyGroupItemView) page(JcCoursesPage.class).categoriesLayout.getChildAt(2);
		click(languages);
		assertEquals("300", lastRequest("course.list").getString("clid"));
		assertEquals(false, lastRequest("course.list").has("cid"));
		assertEquals("Business English", page(JcListViewPage.class).adapterCourses.arraylist.get(0).title);
	}
}
