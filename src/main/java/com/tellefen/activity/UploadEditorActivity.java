package com.tellefen.activity;

/**
 * Edits an uploaded media exactly as SoldEditorActivity does. Archiving from here answers 36
 * instead of 40, so MainActivity also removes the row from the Uploaded list.
 */
public class UploadEditorActivity extends SoldEditorActivity {

    @Override
    protected int getArchiveResultCode() {
        return 36;
    }
}
