/*
 * Wraps a base directory for simple file checks and creation. The no-argument constructor takes
 * the base from the stored temp storage path. The string constructor uses the given path, or keeps
 * the field's default when the path is null or empty. Both create the directory if it is missing.
 * fileExists and createFile work against that base. getFilePath can look under another directory
 * and returns an empty string when the file is absent.
 */
package app.inspection;

import android.content.Context;

import com.dravotro.inspectionmanager.utilities.common.Application;

import java.io.File;
import java.io.IOException;

public final class	FileAccess 
{
	private final String tag = "FileSystemAccess";
	public String basePath = "/sdcard/hommed/";
	private File baseDir = null;
	public Context context = null;
	
	public FileAccess() 
	{			
   	context = Application.getAppContext();
   	basePath = Application.getPreferences().getStoragePath(SessionPrefs.StorageKind.temp, "");
   	setBasePath(basePath);
	}
	
	//will use the hommed folder in sdcard
	public FileAccess(final String path) 
	{			
   	context = Application.getAppContext();
      setBasePath((null == path || path.isEmpty()) ? basePath : path);
	}
	
	
	/**
	 * A null path leaves basePath and baseDir unchanged. mkdirs also creates missing parents, and
	 * its result is not checked.
	 */
	private void setBasePath(final String path)
	{
		if(null != path)
		{
			basePath = path;
			baseDir = new File(basePath); 
	      if (!baseDir.exists()) {
	   		baseDir.mkdirs();
	      }
		}
	}
	
	public Boolean fileExists(final String fname)
	{
		String chkFile = null == basePath || basePath.isEmpty() ? basePath : basePath;
		final File file = new File(chkFile, fname);
		// isFile is false for directories and missing paths, so a directory with the given name
		// counts as absent.
		if(true == file.isFile() && true == file.exists())
			return true;
		
		return false;
	}
	
	//returns the file extension without the dot
	public static String getFileExtension(final String pathStr)
	{
		String output = "";
		if(null != pathStr)
		{
			// Example: report.tar.gz gives gz. A name with no dot gives an empty string, and a
			// trailing dot, as in "name.", also gives an empty extension because substring starts
			// at the length.
			final int lastIndex = pathStr.lastIndexOf(".");
			if(pathStr.length() > lastIndex && -1 != lastIndex)
				output = pathStr.substring(lastIndex + 1);
		}
		return output;
	}
	
	public Boolean createFile(final String fname)
	{
		Boolean status = false;
		// Returns true only when this call reached createNewFile without an IOException. An
		// existing file gives false.
		if(!fileExists(fname))
		{
			final File file = new File(basePath, fname);  
			try {
				file.createNewFile(); 
				status = true;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public String getFilePath(final String basePath, final String fname)
	{
		String filePath = "";
		// A null or empty basePath argument falls back to this object's base directory.
		final String chkFile = null == basePath || basePath.isEmpty() ? this.basePath : basePath;
		if(null != fname)
		{
			final File file = new File(chkFile, fname);
			if(true == file.exists())
				filePath = file.getAbsolutePath();
		}
		return filePath;
	}

}
