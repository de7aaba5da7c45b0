/*
 * Reads the same FileUpload type as AttachmentFileList, but from the lowercase key "fileupload".
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

public class FileUploadList {
    @SerializedName(value = "fileupload")
    private FileUpload fileuploadData = new FileUpload();

    public FileUpload getFileUploadData() {
        return fileuploadData;
    }
}
