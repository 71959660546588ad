/*
 * Holds a validator description as read by Gson: expiry and date strings, a bucket name, a nested
 * validator record, and an upload request descriptor. Values are stored exactly as received;
 * nothing here parses or checks the date strings.
 */
package com.tellefen.model;

import com.google.gson.annotations.SerializedName;

public class ValidatorDescriptorModel {
    /**
     * Kept as a raw string; comparing or parsing it as a time is left to the caller.
     */
    private String expires;

    private String date;

    private String validatorBucketName;
    private Validator validator;
    /**
     * Filled from the key uploadRequestDescriptorForValidator, not from the field name.
     */
    @SerializedName("uploadRequestDescriptorForValidator")
    private UploadRequestDescriptorModel validatorDescriptorModel;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public String getValidatorBucketName() {
        return validatorBucketName;
    }

    public void setValidatorBucketName(String validatorBucketName) {
        this.validatorBucketName = validatorBucketName;
    }

    public UploadRequestDescriptorModel getValidatorDescriptorModel() {
        return validatorDescriptorModel;
    }

    public void setValidatorDescriptorModel(UploadRequestDescriptorModel validatorDescriptorModel) {
        this.validatorDescriptorModel = validatorDescriptorModel;
    }

    /**
     * This is not the same type as the nested Validator in UploadedMedia, and unlike that one it
     * is not Serializable, so values of one cannot be assigned to the other.
     */
    private static class Validator {
        private String takenAt;
        private String validatorBucketName;

        public String getTakenAt() {
            return takenAt;
        }

        public void setTakenAt(String takenAt) {
            this.takenAt = takenAt;
        }

        public String getValidatorBucketName() {
            return validatorBucketName;
        }

        public void setValidatorBucketName(String validatorBucketName) {
            this.validatorBucketName = validatorBucketName;
        }

        public String getValidatorFileName() {
            return validatorFileName;
        }

        public void setValidatorFileName(String validatorFileName) {
            this.validatorFileName = validatorFileName;
        }

        private String validatorFileName;
    }
}
