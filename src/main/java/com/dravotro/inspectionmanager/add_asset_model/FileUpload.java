package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One uploaded file, read from FileUploadList ("fileupload") or AttachmentFileList ("Files").
 */
public class FileUpload {

    private String guid;
    private String name;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }
}
