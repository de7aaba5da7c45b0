package com.dravotro.inspectionmanager.downlaodmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dravotro.inspectionmanager.notificationmanager.NotificationMessage;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.inspection.FileAccess;
import app.inspection.SessionPrefs;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests made with asynch true are queued, and run() drains the queue on a new thread, then
 * sleeps 2 seconds. Each request that finds the queue empty starts such a thread, since
 * Thread.start() may be called only once per instance.
 */
public class DownloadManager extends Thread {

    private final String tag="DownloadManager";
    /**
     * These hold the checked values only until they are copied into a link, then are reset to "".
     */
    String pendingDirectory = "";
    String pendingFileName = "";
    private List<DownloadLink> queue=null;

    /**
     * One queued request. BUFFER sends the response text to the NotificationManager. FILE saves
     * the file, may rename it, and sends the resulting name to the StateManager.
     */
    public class DownloadLink {
        NotificationMessage.NotificationEvent type = null;
        HttpUriRequest request = null;
        HttpDownload.DownloadMode kind = HttpDownload.DownloadMode.BUFFER;
        String serverFileName = "";
        String targetFileName = "";
        String directory = "";
        String fileName = "";
    }

    private Handler handler;

    public DownloadManager(){}

    public DownloadManager(final Handler handler){
        this.handler=handler;
    }

    /**
     * Opens the support page in a browser
     *
     * @return always null
     */
    public static String openSupport() {
        // "support" is appended with no separator, so the service URL must end with "/".
        final StringBuilder helpLocation = new StringBuilder(MIMUtilities.getServiceUrl()).append("support");

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setData(Uri.parse(helpLocation.toString()));
        Application.getAppContext().startActivity(intent);

        return null;
    }


    /**
     * Gets the path location and file name of an application installer (file name starting with APPLICATION)
     *
     * @return String
     */
    public static String getLatestApplicationFile(){
        // Returns "" when there is no storage path, no directory or no match. If several files
        // start with APPLICATION, the last one in list() order wins, and File.list() gives no
        // guaranteed order.
        String fileName = "";

        final String basePath = Application.getPreferences().getStoragePath(SessionPrefs.StorageKind.downloads, "");
        if((basePath != null) && (!basePath.isEmpty())) {
            final FileAccess targetFolder = new FileAccess(basePath);
            String downloadFolder = targetFolder.basePath;
            if((downloadFolder == null) || (downloadFolder.isEmpty())){
                downloadFolder = targetFolder.basePath;
            }

            String[] list = null;
            final File targetDirectory = new File(downloadFolder);
            if(true == targetDirectory.isDirectory())
                list = targetDirectory.list();

            if (list != null){
                for (final String file : list){
                    if (file.startsWith("APPLICATION")){
                        fileName = targetFolder.getFilePath(targetFolder.basePath, file);
                    }
                }
            }
        }
        return fileName;
    }



    /**
     * Opens the given file (apk installer or image) with a matching viewer
     * @param fileName - file path and name
     */
    public static void openFile(final String fileName){
        // Does nothing when FileAccess has no context. Extensions are compared case-sensitively,
        // and an unknown extension leaves the MIME type as "".
        final FileAccess targetFolder = new FileAccess();
        if(targetFolder.context != null){
            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

            final String extension = targetFolder.getFileExtension(fileName);
            String fileFormat = "";

            if((extension != null) && (!extension.isEmpty())) {
                if (extension.equals("apk")) {
                    fileFormat = "application/vnd.android.package-archive";

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                }else if (extension.equals("png")) {
                    fileFormat = "image/png";
                }

                if (extension.equals("jpg")) {
                    fileFormat = "image/jpeg";
                }

                if (extension.equals("bmp")) {
                    fileFormat = "image/bmp";
                }
            }
            intent.setDataAndType(Uri.fromFile(new File(fileName)), fileFormat);
            targetFolder.context.startActivity(intent);
        }
    }

    /**
     * Sends a POST request with the given parameters. When asynch is true the request is queued
     * and null is returned, otherwise the response is parsed and returned as JSON.
     */
    public final JSONObject requestJson(final String serverURL, final String Directory, final String fileName, final JSONObject jsonParams, final Boolean asynch) {
        JSONObject upload = null;

        final String methodType = "POST";
        final HttpDownload download = new HttpDownload();
        final HttpUriRequest request = download.attachParams((methodType.equals("POST"))
                ? new HttpPost(serverURL)
                : (methodType.equals("GET")) ? new HttpGet(serverURL)
                : null, jsonParams);

        if (true == asynch) {

            // parameter checking
            final String serverFileName = (fileName == null) ? "" : fileName;
            // In both modes, Directory and fileName end up as the arguments to setCredentials.
            pendingDirectory = (Directory == null) ? "" : Directory; pendingFileName = serverFileName;
            final NotificationMessage.NotificationEvent eventID = NotificationMessage.NotificationEvent.ServerConfigCheckDue;
            final HttpDownload.DownloadMode kind = HttpDownload.DownloadMode.BUFFER;

            if (this.queue == null)
                this.queue = Collections.synchronizedList(new ArrayList<DownloadLink>());

            if (request != null) {
                // attach download link to the resource
                final DownloadLink link = new DownloadLink();
                link.type = eventID;
                link.request = request;
                link.serverFileName = "";
                link.targetFileName = "";
                link.kind = kind;
                link.directory = pendingDirectory;
                link.fileName = pendingFileName;
                pendingDirectory = pendingFileName = "";

                // Measured before the add, so only a request that lands in an empty queue starts
                // a thread.
                final Boolean firstEntry = (this.queue.size() == 0) ? true : false;

                // enqueue the new item
                this.queue.add(link);

                if (true == firstEntry) new Thread(this).start(); // start the download
            }
        } else {
            final HttpDownload response = new HttpDownload();

            response.setCredentials(Directory, fileName);

            final ByteArrayBuffer data = response.download(request);

            // The synchronous result stays null when the response is empty or is not valid JSON.
            if((data != null) && (!(data.isEmpty()))){
                try {
                    upload = new JSONObject(new String(data.toByteArray()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return upload;
    }

    @Override
    public void run(){
        NotificationMessage message = new NotificationMessage(Application.getAppContext());

        // run if file is already requested in the download list
        if(this.queue != null) {
            while (this.queue.size() != 0) {
                final DownloadLink link = this.queue.get(0);

                // dequeue the first entry
                this.queue.remove(0);

                final HttpDownload download = new HttpDownload();
                download.setCredentials(link.directory, link.fileName);

                if (HttpDownload.DownloadMode.BUFFER == link.kind){
                    StringBuilder tempBuilder = null;

                    final ByteArrayBuffer buffer = download.download(link.request);

                    if (buffer != null) {
                        tempBuilder=new StringBuilder();
                        tempBuilder.append("AsynC Downloaded Data: ").append(new String(buffer.toByteArray()));

                        // the buffer is considered as a character data
                        message.send(NotificationMessage.Target.NotificationManager,link.type,0L, NotificationMessage.RunMode.RUN_ONCE,new String(buffer.toByteArray()));
                    }
                } else if (HttpDownload.DownloadMode.FILE  == link.kind) {
                    final HttpUriRequest request = link.request;
                    final String serverFileName = link.serverFileName;
                    final String targetFileName = link.targetFileName;
                    final HttpDownload.DownloadDetails downloadDetails = download.new DownloadDetails();
                    downloadDetails.mode = HttpDownload.DownloadMode.FILE;
                    downloadDetails.request = request;

                    // Attempt to get the name of the file downloaded from the Server
                    String fullTargetFileName = download.execute(downloadDetails).fileName;

                    String newFileName = "";
                    if(fullTargetFileName != null && (!fullTargetFileName.isEmpty())) {
                        // rename the downloaded file to the user defined entry
                        final FileAccess fileAccess = new FileAccess();

                        Boolean isServerFileSameAsListedFile = false;
                        // A case-insensitive match leaves newFileName as "". In that case no
                        // rename happens and the StateManager receives "".
                        if(fullTargetFileName != null && targetFileName != null && fullTargetFileName.equalsIgnoreCase(targetFileName)) {
                            isServerFileSameAsListedFile = true;
                        }

                        if (!isServerFileSameAsListedFile) {

                            // get the extension of the file listed on the server and see if we have a valid extension
                            String extension = fileAccess.getFileExtension(targetFileName);
                            if (extension == null || extension.isEmpty()) {

                                // get the extension of the file we actually downloaded from the server
                                extension = fileAccess.getFileExtension(fullTargetFileName);
                                if (extension != null && (!extension.isEmpty())) {
                                    // A listed name without an extension borrows the downloaded
                                    // one. For example, "report" plus a downloaded "r1.pdf" gives
                                    // "report.pdf".
                                    newFileName = (targetFileName + "." + extension); // combine extension from the actual downloaded file to the listed file name
                                } else {
                                    newFileName = targetFileName;
                                }
                            } else {

                                // the listed file already has a valid extension
                                newFileName = targetFileName;
                            }
                        }

                        if (newFileName != null && (!newFileName.isEmpty())) {
                            Boolean overwrite = false;
                            if (true == fileAccess.fileExists(fullTargetFileName)) {
                                // rename the host filename to the specified name
                                final File fileLocation = new File(fileAccess.basePath, fullTargetFileName);
                                // serverFileName is used as the destination folder, falling back
                                // to basePath when it is empty.
                                final String destinationFolder = ((serverFileName == null) || (serverFileName.isEmpty())) ? fileAccess.basePath : serverFileName;
                                final File destinationFolderPath = new File(destinationFolder);
                                destinationFolderPath.mkdirs();
                                final File destinationPath = new File (destinationFolder, newFileName);
                                overwrite = fileLocation.renameTo(destinationPath);
                            }

                            // The full path replaces the bare name only when the rename succeeded.
                            if (true == overwrite) {
                                newFileName = fileAccess.getFilePath(serverFileName, newFileName);
                            }
                        }
                    }

                    // this is a file reference type
                    message.send(NotificationMessage.Target.StateManager,link.type,0L, NotificationMessage.RunMode.RUN_ONCE,(newFileName != null) ? newFileName : "");
                }
            }
        }

        try {
            Thread.sleep(2000);// delays active thread for specified milliseconds
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.run();
    }
}
