/*
 * Gson target reading one FileUpload from the capitalized key "Files"; it starts as a fresh
 * FileUpload.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

public class AttachmentFileList {
    @SerializedName(value = "Files")
    private FileUpload fileuploadData = new FileUpload();

    public FileUpload getFileAttachmentData() {
        return fileuploadData;
    }
}
