package app.inspection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dravotro.inspectionmanager.utilities.common.Application;

import app.inspection.SessionPrefs.StorageKind;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStorage {
	
	/**
	 * Instance constants; every method here is static and cannot read them, so the same limits
	 * appear again as literals: 51200 bytes in readCompressedImage and 262144 pixels in
	 * decodeScaledBitmap.
	 */
	private final int maxImageBytes = 50 * 1024;    		//50 kb
	private final int maxDecodePixels = 1024 * 256;
	private final float cleanupThreshold = 10.0f;
	final String logTag = "FilesystemAdapter";

	/**
	 * Only when external storage reports MEDIA_MOUNTED does it create five folders under
	 * <external>/Android/data/<package>/ and store each absolute path under its StorageKind key.
	 * If storage is not mounted, nothing is stored, and later lookups of the temp path get the ""
	 * default. The mkdirs results are not checked, so a path is recorded even if its folder could
	 * not be created. The method returns false in every case.
	 */
	public static boolean initDirectories() {
		
		final String androidDataPath = File.separator + "Android" + File.separator + "data" + File.separator;
		final String appPackage = Application.getAppContext().getPackageName();
		File externalStorage = null;
		File currentDirectory = null;
		
		// Comparing against the MEDIA_MOUNTED constant means a read-only mount also skips all
		// setup.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			externalStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + androidDataPath + appPackage + File.separator);
			
			currentDirectory = new File(externalStorage + File.separator + "LogFiles" + File.separator);
			currentDirectory.mkdirs();
			Application.getPreferences().setStoragePath(StorageKind.logs, currentDirectory.getAbsolutePath());
			
			currentDirectory = new File(externalStorage + File.separator + "ApplicationDownloads" + File.separator);
			currentDirectory.mkdirs();
			Application.getPreferences().setStoragePath(StorageKind.downloads, currentDirectory.getAbsolutePath());
			
			currentDirectory = new File(externalStorage + File.separator + "ApplicationImages" + File.separator);
			currentDirectory.mkdirs();
			Application.getPreferences().setStoragePath(StorageKind.images, currentDirectory.getAbsolutePath());
			
			currentDirectory = new File(externalStorage + File.separator + "TempFiles" + File.separator);
			currentDirectory.mkdirs();
			Application.getPreferences().setStoragePath(StorageKind.temp, currentDirectory.getAbsolutePath());
			
			currentDirectory = new File(externalStorage + File.separator + "Noftifications" + File.separator);
			currentDirectory.mkdirs();
			Application.getPreferences().setStoragePath(StorageKind.notifications, currentDirectory.getAbsolutePath());
		}
		
		return false;
		
	}
	
	/**
	 * Walks only the direct subfolders of the temp folder whose names contain "InspectionStep_"
	 * and deletes their jpg, png and bmp files. Returns true if something was deleted and no
	 * deletion failed. Returns false if nothing matched or a deletion failed, even when earlier
	 * files were already removed.
	 */
	public static boolean cleanupStepFiles() {
	
	
		boolean filesDeleted = false;
		final String tempDirectory = Application.getPreferences().getStoragePath(StorageKind.temp, "");
		
		// The "" default from getStoragePath means initDirectories never stored a temp path, so
		// there is nothing to clean.
		if (tempDirectory != null && !tempDirectory.isEmpty()) {
			
			final File tempFile = new File(tempDirectory);
			if (tempFile.isDirectory()) {
	
				final File[] directoryContent = tempFile.listFiles();
				boolean stop = false;
				
				// listFiles returns null on an I/O error, which is treated as an empty folder.
				if (directoryContent != null) {
					
					for (int i = 0; i < directoryContent.length && !stop; i++) {
						
						if (directoryContent[i].isDirectory() && directoryContent[i].getName().contains("InspectionStep_")) {
	
							final File[] registerFileList = directoryContent[i].listFiles();
							if (registerFileList != null) {
								
								for (int j = 0; j < registerFileList.length && !stop; j++) {
	
									if (registerFileList[j].isFile() && FileStorage.isImageFile(registerFileList[j])) {
	                  	
										if (registerFileList[j].delete()) {
											filesDeleted = true;
										} else {
			                            	// A failed delete ends both loops at once and
			                            	// overrides any earlier success, so the caller sees
			                            	// false.
			                            	stop = true;
			                            	filesDeleted = false;
										}
									}
								}
								
								// The folder is listed again after the deletions and removed only
								// if nothing is left, so a folder holding non-image files is kept.
								final File[] remainingFiles = directoryContent[i].listFiles();
								if (remainingFiles != null && remainingFiles.length == 0)
									if (directoryContent[i].delete())
										filesDeleted = true;
							}
						}
					}
				}
				
			}
		}
		
		return filesDeleted;
	}
	
	/**
	 * Decodes a file at reduced resolution so the bitmap has at most about 262144 pixels
	 * (512x512). It reads the file twice: the first pass gets only the dimensions, and the second
	 * pass decodes with the chosen sample size. Returns null if opening or reading throws an
	 * IOException.
	 */
	private static Bitmap decodeScaledBitmap(String absoluteFilePath) {
		FileInputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		
		Bitmap imageBitmap = null;
		
		try {
			
			int zoomFactor = 1;
			BitmapFactory.Options bitmapDecodeOptions = null;
			
			fileInputStream = new FileInputStream(absoluteFilePath);
			bufferedInputStream = new BufferedInputStream(fileInputStream);
			
			bitmapDecodeOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
			// outWidth and outHeight. Those values drive the loop below.
			bitmapDecodeOptions.inJustDecodeBounds = true;
			bitmapDecodeOptions.inScaled = false;
			bitmapDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmapDecodeOptions.inPreferQualityOverSpeed = true;
			bitmapDecodeOptions.inDither = false;
			BitmapFactory.decodeStream(bufferedInputStream, null, bitmapDecodeOptions);
			// The bounds pass has consumed the stream, so it is closed here and the file is opened
			// again for the real decode.
			bufferedInputStream.close();
			fileInputStream.close();
			
			// grow the sample size until the decoded pixel count fits the limit
			while (bitmapDecodeOptions.outWidth * bitmapDecodeOptions.outHeight * (1.0 / Math.pow(zoomFactor, 2.0)) > 262144.0) {
				zoomFactor = zoomFactor + 1;
			}
			
			fileInputStream = new FileInputStream(absoluteFilePath);
			bufferedInputStream = new BufferedInputStream(fileInputStream);
			
			if (zoomFactor > 1) {
				
				bitmapDecodeOptions = new BitmapFactory.Options();
				bitmapDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmapDecodeOptions.inDither = false;
				bitmapDecodeOptions.inSampleSize = zoomFactor;
				bitmapDecodeOptions.inPreferQualityOverSpeed = true;
				imageBitmap = BitmapFactory.decodeStream(bufferedInputStream, null, bitmapDecodeOptions);
				
				System.gc();
				
			} else {
				// Small enough images are decoded with default options, at full size.
				imageBitmap = BitmapFactory.decodeStream(bufferedInputStream);
			}
			
			bufferedInputStream.close();
			fileInputStream.close();
			
		} catch (IOException ioException) {
			imageBitmap = null;
		} finally {
			try {
				if (bufferedInputStream != null) bufferedInputStream.close();
				if (fileInputStream != null) fileInputStream.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		}
		
		return imageBitmap;
	}
	
	public static byte[] readCompressedImage(final String filePathUri) {
		
		if (filePathUri == null || filePathUri.isEmpty()) {
			return null;
		}
		
		final int maxImageBytes = 50 * 1024;    		//50 kb
	
	
			byte[] scaledFile = null;
			
			try {
				
				String[] tempFilePathUri = filePathUri.split("file://");
				String absoluteFilePath = tempFilePathUri.length > 1 ? tempFilePathUri[1] : filePathUri;
				
				File imageFile = new File(absoluteFilePath);
				if (imageFile.isFile() && FileStorage.isImageFile(imageFile)) {
					
					Bitmap imageBitmap = decodeScaledBitmap(imageFile.getAbsolutePath());
					
					if (imageBitmap != null) {
						
						ByteArrayOutputStream originalFileOutputStream = new ByteArrayOutputStream();
						// The first re-encode at quality 100 sets the starting size. If it is
						// already within the cap, neither loop runs and these bytes are returned
						// unchanged.
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, originalFileOutputStream);
						imageBitmap.recycle();
						byte[] jpegBytes = originalFileOutputStream.toByteArray();
						originalFileOutputStream.close();
						
						int jpegSize = jpegBytes.length;
						// The copy is kept for the case where the halving loop never runs, so the
						// finer loop and the final clone always have bytes to work on.
						byte[] oversizeJpeg = jpegBytes.clone();
						
						// halve the resolution until it fits, keeping the last result that was still too large
						while (jpegSize > maxImageBytes) {
						
							// Each pass saves the current encoding before halving it. When the
							// loop ends, oversizeJpeg holds the last encoding that was still
							// over the cap. For example, 180 KB, then 70 KB, then 30 KB leaves the
							// 70 KB encoding for the finer loop below.
							oversizeJpeg = jpegBytes.clone();
							
							BitmapFactory.Options bitmapDecodeOptions = new BitmapFactory.Options();
							bitmapDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
							bitmapDecodeOptions.inDither = false;
							bitmapDecodeOptions.inPreferQualityOverSpeed = true;
							bitmapDecodeOptions.inMutable = true;
							// inSampleSize 2 halves both sides on decode, leaving about a quarter
							// of the pixels per pass.
							bitmapDecodeOptions.inSampleSize = 2;
							
							Bitmap reducedSample = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, bitmapDecodeOptions);
							if (reducedSample != null) {
									
								originalFileOutputStream = new ByteArrayOutputStream();
								reducedSample.compress(Bitmap.CompressFormat.JPEG, 100, originalFileOutputStream);
								jpegBytes = originalFileOutputStream.toByteArray();
								jpegSize = jpegBytes.length;
								reducedSample.recycle();
								originalFileOutputStream.close();
								System.gc();
							}
						}
						
						// When the halving loop did not run, this is the original encoding and is
						// already within the cap, so the loop below is skipped.
						int oversizeJpegSize = oversizeJpeg.length;
						
						// shrink that result in smaller steps until it fits
						while (oversizeJpegSize > maxImageBytes) {
							
							BitmapFactory.Options bitmapDecodeOptions = new BitmapFactory.Options();
							bitmapDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
							bitmapDecodeOptions.inDither = false;
							bitmapDecodeOptions.inPreferQualityOverSpeed = true;
							bitmapDecodeOptions.inMutable = true;
							bitmapDecodeOptions.inScaled = false;
							
							Bitmap oversizeBitmap = BitmapFactory.decodeByteArray(oversizeJpeg, 0, oversizeJpeg.length, bitmapDecodeOptions);
							if (oversizeBitmap != null) {
									
								float aspectRatioMultiplier = 0.9f;
								
								double aspectRatio = oversizeBitmap.getWidth(); 
								aspectRatio = aspectRatio / oversizeBitmap.getHeight();
								
								double newHeight = (double) oversizeBitmap.getHeight() * aspectRatioMultiplier;
								double newWidth = (double) oversizeBitmap.getWidth() * aspectRatioMultiplier;
								// The math reduces to 0.9 × height: sqrt(0.81·h·w / (w/h)) = 0.9h.
								// The next line gives 0.9 × width, so the aspect ratio is kept and
								// the area drops to 81% each pass. For example, 1000x800 becomes
								// 900x720.
								newHeight = Math.sqrt(newHeight * newWidth / aspectRatio);
								newWidth = newHeight / oversizeBitmap.getHeight() * oversizeBitmap.getWidth();
								
								Bitmap scaledSample = Bitmap.createScaledBitmap(oversizeBitmap, (int) newWidth, (int) newHeight, true);
								oversizeBitmap.recycle();
								
								originalFileOutputStream = new ByteArrayOutputStream();
								scaledSample.compress(Bitmap.CompressFormat.JPEG, 100, originalFileOutputStream);
								oversizeJpeg = originalFileOutputStream.toByteArray();
								oversizeJpegSize = oversizeJpeg.length;
								scaledSample.recycle();
								originalFileOutputStream.close();
								System.gc();
								
							}
						}
									
						// Because the finer loop shrinks oversizeJpeg itself, this is the first
						// encoding at or below the cap.
						scaledFile = oversizeJpeg.clone();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return scaledFile;
	}
	
	/**
	 * Takes the text after the last dot and matches it case-sensitively against jpg, png and bmp.
	 * So "IMG.JPG" is rejected, and a name without a dot is compared as a whole, which also fails.
	 */
	private static boolean isImageFile(File file) {
		
		boolean imageFile = false;
		
		if (file.isFile()) {
			
			String[] fileNameExtension = file.getName().split("\\.");
			String fileExtension = fileNameExtension[fileNameExtension.length - 1];
			
			if (fileExtension.equals("jpg") || fileExtension.equals("png") || fileExtension.equals("bmp")) {
				imageFile = true;
			}
		}
		
		return imageFile;
	}
	
	public static String saveStepImage(byte[] imageBytes, String fileNamePrefix) {
	
		String fileUri = "";
		final String tempDirectory = Application.getPreferences().getStoragePath(StorageKind.temp, "");
		
		File imageStorageDirectory = new File(tempDirectory);
		if (imageStorageDirectory.isDirectory()) {
			
			imageStorageDirectory = new File(tempDirectory + File.separator + "InspectionImages");
			// mkdirs runs only when the path does not exist. An existing plain file with this name
			// is left in place, and the write below then fails into the catch.
			if (!imageStorageDirectory.exists() && !imageStorageDirectory.isDirectory()) {
				imageStorageDirectory.mkdirs();
			}
			
			if (imageBytes.length > 0) {
				
				Bitmap imageBitmap = null;
				BitmapFactory.Options bitmapDecodeOptions = null;
				ByteArrayOutputStream stepByteStream = new ByteArrayOutputStream();
				
				bitmapDecodeOptions = new BitmapFactory.Options();
				bitmapDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmapDecodeOptions.inDither = false;
				bitmapDecodeOptions.inPreferQualityOverSpeed = true;
				bitmapDecodeOptions.inMutable = true;
				bitmapDecodeOptions.inScaled = false;
				
				imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bitmapDecodeOptions);
				
				if (imageBitmap != null) {
						
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stepByteStream);
					byte[] stepFileData = stepByteStream.toByteArray();
					
					FileOutputStream outputStream = null;
					
					try {
						
						// The same prefix targets the same file. FileOutputStream truncates it, so
						// an earlier image is replaced rather than appended to.
						File stepFile = new File(imageStorageDirectory.getAbsolutePath() + File.separator + "StepImage_" + fileNamePrefix + ".jpg");
						if (!stepFile.exists()) {
							stepFile.createNewFile();
						}
						
						try {
							outputStream = new FileOutputStream(stepFile);
							
							try {
								outputStream.write(stepFileData);
							}
							finally {
								outputStream.close();
							}
						}
						catch (IOException ex) {
							// The rethrow hands the error to the outer catch, which only prints
							// it, so fileUri stays "".
							throw ex;
						}
						
						// The URI is set only after a complete write, which is why every failure
						// path returns "".
						fileUri = "file://" + stepFile.getAbsolutePath();
						
					} catch (IOException err) {
	            	    err.printStackTrace();
	            	}
		            finally {
	            	    if (outputStream != null) try { 
	            	    	outputStream.close();
	            	    } 
	            	    catch (IOException e) { 
	            	    	e.printStackTrace();
	            	    }
	            	}
				}
			}
		}
		
		return fileUri;
		
	}
	
	/**
	 * Same flow as saveStepImage, but it first scales the image to a width of 200 px. It writes to
	 * the same StepImage_<prefix>.jpg name, so for a given prefix it replaces the full image saved
	 * by saveStepImage, and the reverse.
	 */
	public static String saveThumbnail(byte[] imageBytes, String fileNamePrefix) {
		
		String fileUri = "";
		final String tempDirectory = Application.getPreferences().getStoragePath(StorageKind.temp, "");
	
		File imageStorageDirectory = new File(tempDirectory);
		if (imageStorageDirectory.isDirectory()) {
	
			imageStorageDirectory = new File(tempDirectory + File.separator + "InspectionImages");
			if (!imageStorageDirectory.exists() && !imageStorageDirectory.isDirectory()) {
				imageStorageDirectory.mkdirs();
			}
	
			if (imageBytes.length > 0) {
	
				Bitmap imageBitmap = null;
				BitmapFactory.Options bitmapDecodeOptions = null;
				ByteArrayOutputStream stepByteStream = new ByteArrayOutputStream();
	
				bitmapDecodeOptions = new BitmapFactory.Options();
				bitmapDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmapDecodeOptions.inDither = false;
				bitmapDecodeOptions.inPreferQualityOverSpeed = true;
				bitmapDecodeOptions.inMutable = true;
				bitmapDecodeOptions.inScaled = false;
	
				imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bitmapDecodeOptions);
	
				if (imageBitmap != null) {
				
					float desiredWidth = 200;
					float originalWidth = imageBitmap.getWidth();
					float originalHeight = imageBitmap.getHeight();
					
					float width = desiredWidth;
					// The height keeps the aspect ratio and is truncated to an integer. For a
					// 4000x3000 source, 200 / 1.333 gives 150, so the thumbnail is 200x150.
					float height = (int)(width / (originalWidth / originalHeight));
					
					// createScaledBitmap with filtering set to true smooths the downscale. The
					// full-size imageBitmap is not recycled here and is left to the garbage
					// collector.
					Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(imageBitmap, (int)width, (int)height, true);
					
					if (imageBitmap != null) {
							
						thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stepByteStream);
						byte[] stepFileData = stepByteStream.toByteArray();
		
						FileOutputStream outputStream = null;
		
						try {
		
							File stepFile = new File(imageStorageDirectory.getAbsolutePath() + File.separator + "StepImage_" + fileNamePrefix + ".jpg");
							if (!stepFile.exists()) {
								stepFile.createNewFile();
							}
		
							try {
								outputStream = new FileOutputStream(stepFile);
		
								try {
									outputStream.write(stepFileData);
									
								} finally {
									outputStream.close();
								}
							} 
							catch (IOException ex) {
								throw ex;
							}
		
							fileUri = "file://" + stepFile.getAbsolutePath();
		
						} catch (IOException err) {
							err.printStackTrace();
						} finally {
							if (outputStream != null)
								try {
									outputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
					}
				}
			}
		}
		
		return fileUri;
	
	}
	
	public static String saveInspectionStep(byte[] dataBytes, String fileNamePrefix) {
	
		String fileUri = "";
		final String tempDirectory = Application.getPreferences().getStoragePath(StorageKind.temp, "");
			
			File imageStorageDirectory = new File(tempDirectory);
			if (imageStorageDirectory.isDirectory()) {
			
				// This is the temp folder itself, which the isDirectory check above has already
				// confirmed, so the mkdirs branch does not run here.
				imageStorageDirectory = new File(tempDirectory + File.separator);
				if (!imageStorageDirectory.exists() && !imageStorageDirectory.isDirectory()) {
					imageStorageDirectory.mkdirs();
				}
				
				if (dataBytes.length > 0) {
					
					Bitmap imageBitmap = null;
					BitmapFactory.Options bitmapDecodeOptions = null;
					ByteArrayOutputStream stepByteStream = new ByteArrayOutputStream();
					
					bitmapDecodeOptions = new BitmapFactory.Options();
					bitmapDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmapDecodeOptions.inDither = false;
					bitmapDecodeOptions.inPreferQualityOverSpeed = true;
					bitmapDecodeOptions.inMutable = true;
					bitmapDecodeOptions.inScaled = false;
					
					imageBitmap = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length, bitmapDecodeOptions);
					
					if (imageBitmap != null) {
						// Re-encoding at quality 100 stores JPEG output whatever format the input
						// bytes were in, which matches the .jpg name.
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stepByteStream);
						byte[] stepFileData = stepByteStream.toByteArray();
						
						FileOutputStream outputStream = null;
						
						try {
							
							File stepFile = new File(imageStorageDirectory.getAbsolutePath() + File.separator + "InspectionStep_" + fileNamePrefix + ".jpg");
							if (!stepFile.exists()) {
								stepFile.createNewFile();
							}
							
							try {
								outputStream = new FileOutputStream(stepFile);
								
								try {
									outputStream.write(stepFileData);
								}
								finally {
									outputStream.close();
								}
							}
							catch (IOException ex) {
								throw ex;
							}
							
							fileUri = "file://" + stepFile.getAbsolutePath();
							
						} catch (IOException err) {
		            	    err.printStackTrace();
		            	}
			            finally {
		            	    if (outputStream != null) try { 
		            	    	outputStream.close();
		            	    } 
		            	    catch (IOException e) { 
		            	    	e.printStackTrace();
		            	    }
		            	}
					}
				}
				
			}
			
			return fileUri;
			
		}
	
	
}
