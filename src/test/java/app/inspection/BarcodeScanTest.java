/*
 * Robolectric test that follows a barcode scan from the menu to the asset it names. The scan
 * option first asks for the camera permission; a denial shows a help dialog and no scanner, a
 * grant opens BarcodeFragment. The test then starts the preview surface by hand, checks that
 * overlay graphics draw on the overlay's canvas, and feeds the opened camera a frame built by
 * previewFrame that shows a QR label. The decoded and parsed label leads to UpdateAssetFragment
 * for asset 101.
 */
package app.inspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravotro.inspectionmanager.AppSession;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.barcode.CameraSource;
import com.dravotro.inspectionmanager.barcode.CameraSourcePreview;
import com.dravotro.inspectionmanager.barcode.GraphicOverlay;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {
	/**
	 * JUnit makes an instance per test method, so the session is per test and tearDown stops it.
	 */
	private final AppSession app = new AppSession();

	/**
	 * Declared only because the field initializer may throw a checked exception.
	 */
	public BarcodeScanTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A camera preview frame (NV21) that shows the given QR code, black on white. */
	private static byte[] previewFrame(String text, int width, int height) throws Exception {
		// The QR side is the frame height less 40 so the code fits inside the frame; it is drawn
		// from the top-left corner.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height - 40, height - 40);
		// NV21 holds width*height luma bytes then half as many chroma bytes; a 640x480 frame gives
		// 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, so the picture is grey-scale; the loop below then overwrites the
		// luma plane only.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules become 0 (black) and every other pixel, inside or outside the code,
				// becomes 255 (white).
				frame[y * width + x] = x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	@Test
	public void scannedLabelIsAskedForDecodedParsedAndSearched() throws Exception {
		MIMFragmentsActivity main = app.logInToDashboard("mia", "Manager#1");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a back-facing camera at id 0 so the camera source has a camera to open.
		ShadowCamera.addCameraInfo(0, back);

		// without the camera permission the scanner asks for it; a denial shows how to grant it
		main.findViewById(R.id.more_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bardcode_option).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// The scanner asks for the camera alone under request code 2, which the results below
		// reuse.
		assertEquals(2, asked.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
		main.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Camera Permission Required!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(main.getFragmentManager().findFragmentByTag("BarcodeFragment"));

		// The permission is granted in the shadow app before the result is resent, so a later
		// check of it passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		AppSession.settle();
		Fragment scanner = main.getFragmentManager().findFragmentByTag("BarcodeFragment");
		CameraSourcePreview preview = scanner.getView().findViewById(R.id.preview);
		// Robolectric never creates the preview's surface by itself
		SurfaceView surface = (SurfaceView) preview.getChildAt(0);
		// Calling surfaceCreated on each registered callback is what lets the preview start its
		// camera source.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// a graphic on the overlay draws on the overlay's canvas
		GraphicOverlay overlay = scanner.getView().findViewById(R.id.graphicOverlay);
		Canvas[] drawnOn = new Canvas[1];
		// The overlay's graphics list is added to directly so the test can capture the canvas that
		// draw passes on.
		overlay.graphics.add(new GraphicOverlay.Graphic(overlay) {
			@Override
			public void draw(Canvas canvas) {
				drawnOn[0] = canvas;
			}
		});
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		assertSame(canvas, drawnOn[0]);
		CameraSource source = preview.cameraSource;
		// The opened camera is a private field of CameraSource, so reflection fetches it to drive
		// its preview callback.
		Field opened = CameraSource.class.getDeclaredField("camera");
		opened.setAccessible(true);
		// The frame is sized to the source's preview size so it matches what the decoder expects
		// from the camera.
		shadowOf((Camera) opened.get(source)).invokePreviewCallback(previewFrame(
				"{1^lot|line|2024-01-01|batch|Harness|116060000204000000000101|}", source.previewSize.width, source.previewSize.height));

		// Decoding, parsing and the search run asynchronously, so the test polls until the update
		// screen is added.
		AppSession.waitFor(() -> main.getFragmentManager().findFragmentByTag("UpdateAssetFragment") != null);
		assertEquals("101", main.getFragmentManager().findFragmentByTag("UpdateAssetFragment").getArguments().getString("assetID"));
	}
}
