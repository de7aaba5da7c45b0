/*
 * Checks that a product-name search started from the header opens the asset results screen when
 * more than one asset matches. The test opens the global search form, enters the name and submits,
 * then waits until the multiselect tag holds an AssetSearchFragment.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CriteriaSearchTest {
	/**
	 * Built in a field initializer, so each test instance gets its own session; Java then requires
	 * the empty constructor to declare the checked exception the initializer may throw.
	 */
	private final AppSession app = new AppSession();

	public CriteriaSearchTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void productNameMatchingTwoAssetsOpensTheResultsList() throws Exception {
		MIMFragmentsActivity main = app.logInToDashboard("mia", "Manager#1");
		main.findViewById(R.id.header_search_icon).performClick();
		// settle lets the search fragment transaction finish before the form is looked up by its
		// tag.
		AppSession.settle();
		Fragment form = main.getFragmentManager().findFragmentByTag("GlobalSearchFragment");
		((EditText) form.getView().findViewById(R.id.search_product_name)).setText("Gas Monitor");
		form.getView().findViewById(R.id.search_frag_search_button).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment") instanceof AssetSearchFragment);
		ListView rows = main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment").getView().findViewById(R.id.inspectionList);
		assertEquals(2, rows.getAdapter().getCount());
		// Each adapter item is a JSONArray row whose first element is the inventory id.
		assertEquals("NW-0105", ((org.json.JSONArray) rows.getAdapter().getItem(0)).getString(0));
	}
}
