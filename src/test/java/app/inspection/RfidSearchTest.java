/*
 * Checks the RFID search in the more menu: after login, text as a keyboard-wedge reader types it,
 * with three tags each ended by a newline, is submitted. The test waits until the fragment under
 * the multiselect tag is an `AssetSearchFragment`. Two tags are expected in the found list, in
 * inventory order, and the third in the unrecognised list in its displayed form.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfidSearchTest {
	/**
	 * Built as a field, so the server starts when JUnit constructs the test instance; that is why
	 * the constructor declares `throws Exception`.
	 */
	private final AppSession app = new AppSession();

	public RfidSearchTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void wedgeTextWithThePreambleListsFoundAndUnrecognisedTags() throws Exception {
		MIMFragmentsActivity main = app.logInToDashboard("mia", "Manager#1");
		// a keyboard-wedge reader types each tag as the company preamble and its id, ended by Enter
		AppSession.searchRfid(main, "E280116060000204000000000101\nE280116060000204000000000105\nE280116060000204000000000999\n");
		// The `instanceof` check waits for the result fragment type, not just any fragment under
		// that tag.
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment") instanceof AssetSearchFragment);
		android.view.View results = main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment").getView();
		ListView found = results.findViewById(R.id.inspectionList);
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("NW-0101", ((JSONArray) found.getAdapter().getItem(0)).getString(0));
		assertEquals("NW-0105", ((JSONArray) found.getAdapter().getItem(1)).getString(0));
		ListView unrecognised = results.findViewById(R.id.unavailable_inspectionList);
		assertEquals(1, unrecognised.getAdapter().getCount());
		// The unrecognised entry is expected in the formatted text that the list shows, not as the
		// raw wedge line.
		assertEquals("11606000-0204-0000-0000-0999", unrecognised.getAdapter().getItem(0));
	}
}
