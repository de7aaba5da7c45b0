package com.dravotro.inspectionmanager.downlaodmanager;

import com.dravotro.inspectionmanager.AppSession;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private AppSession session;

	@Before
	public void setUp() throws Exception {
		session = new AppSession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	/** A queued request that finds the queue emptied by an earlier batch is run too. */
	@Test
	public void aSecondBatchOfQueuedRequestsRunsAfterTheFirst() throws Exception {
		session.launch();
		DownloadManager downloads = new DownloadManager();
		String url = "http://127.0.0.1:18080/none";
		downloads.requestJson(url, "", "", new JSONObject(), true);
		AppSession.waitFor(() -> ((List<?>) ReflectionHelpers.getField(downloads, "queue")).isEmpty());
		downloads.requestJson(url, "", "", new JSONObject(), true);
		AppSession.waitFor(() -> ((List<?>) ReflectionHelpers.getField(downloads, "queue")).isEmpty());
	}
}
