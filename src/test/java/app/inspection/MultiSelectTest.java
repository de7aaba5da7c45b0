/*
 * Checks that an RFID search for four assets opens the asset list, and that select-all on the
 * multiselect screen picks only the asset with a due inspection. The resulting
 * position-to-asset-id map is then checked in the bulk perform screen's arguments.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;


import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectTest {
	private final AppSession app = new AppSession();

	public MultiSelectTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void selectAllSkipsRetiredOutForServiceAndUndueAssetsAndInspectsTheRest() throws Exception {
		MIMFragmentsActivity main = app.logInToDashboard("mia", "Manager#1");
		// 101 is due, 107 retired, 108 out for service, 109 has no inspection due
		AppSession.searchRfid(main, "e280116060000204000000000101\ne280116060000204000000000107\ne280116060000204000000000108\ne280116060000204000000000109");
		// searchRfid takes tag codes separated by newlines; the search results appear under the
		// multiselect tag.
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment") instanceof AssetSearchFragment);
		main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment").getView().findViewById(R.id.selectall_layout).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment") instanceof MultiSelectFragment);

		MultiSelectFragment multi = (MultiSelectFragment) main.getFragmentManager().findFragmentByTag("MultiselectScreenFragment");
		// All four searched assets are listed, including those that select-all must skip.
		assertEquals(4, multi.inspectionList.getAdapter().getCount());
		multi.getView().findViewById(R.id.select_all).performClick();
		// Only position 0, holding asset 101, is selected; the other rows stay unselected.
		assertEquals(Collections.singletonMap(0, "101"), multi.adapter.selectedAssets);
		multi.getView().findViewById(R.id.multiple_inspect).performClick();
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment") != null);
		// The perform screen's arguments carry the same single entry as the adapter's selection.
		assertEquals(new HashMap<>(Collections.singletonMap(0, "101")),
				main.getFragmentManager().findFragmentByTag("BulkInspectionPerformFragment").getArguments().getSerializable("bulkSelectedInventory"));
	}
}
