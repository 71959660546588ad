package com.tellefen.model;

import java.io.File;

/**
 * One file of an upload with the descriptor it goes to.
 */
public class MediaUploadModel {

    private UploadRequestDescriptorModel model;
    private File file;

    public MediaUploadModel(UploadRequestDescriptorModel model, File file) {
        this.model = model;
        this.file = file;
    }

    public UploadRequestDescriptorModel getModel() {
        return model;
    }

    public File getFile() {
        return file;
    }
}
