/*
 * Holds one JSON object as Gson maps it: bucket and file names for a cover and an original copy, a
 * uuid, four upload request descriptors (plain, cover, original and video), and a validator
 * descriptor. There is no logic. Each accessor reads or writes one field, and any key missing from
 * the JSON leaves its field null. Fields are package-private, so other classes in
 * com.tellefen.model can read or change them without going through the setters.
 */
package com.tellefen.model;

import com.google.gson.annotations.SerializedName;

public class InitiateMediaModel {

    String coverBucketName;
    String coverFileName;
    String originalBucketName;
    String originalFileName;

    String uuid;

    /**
     * Each annotated field reads the quoted key, not its own name. Here
     * uploadRequestDescriptorForCover fills uploadRequestDescriptorModelCover. Editing the string,
     * not the field name, is what changes the mapping.
     */
    @SerializedName("uploadRequestDescriptorForCover")
    UploadRequestDescriptorModel uploadRequestDescriptorModelCover;
    /**
     * The key with no suffix fills the plain descriptor. It is a separate object from the cover,
     * original and video descriptors, and each of the four may be null independently.
     */
    @SerializedName("uploadRequestDescriptor")
    UploadRequestDescriptorModel uploadRequestDescriptorModel;
    @SerializedName("uploadRequestDescriptorForOriginal")
    UploadRequestDescriptorModel uploadRequestDescriptorModelOriginal;
    /**
     * A nested object that carries its own upload descriptor under a further key.
     */
    @SerializedName("validatorDescriptor")
    ValidatorDescriptorModel validatorDescriptor;

    @SerializedName("uploadRequestDescriptorForVideo")
    UploadRequestDescriptorModel uploadRequestDescriptorModelVideo;

    public String getCoverBucketName() {
        return coverBucketName;
    }

    public void setCoverBucketName(String coverBucketName) {
        this.coverBucketName = coverBucketName;
    }

    public String getCoverFileName() {
        return coverFileName;
    }

    public void setCoverFileName(String coverFileName) {
        this.coverFileName = coverFileName;
    }

    public String getOriginalBucketName() {
        return originalBucketName;
    }

    public void setOriginalBucketName(String originalBucketName) {
        this.originalBucketName = originalBucketName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public UploadRequestDescriptorModel getUploadRequestDescriptorModelCover() {
        return uploadRequestDescriptorModelCover;
    }

    public void setUploadRequestDescriptorModelCover(UploadRequestDescriptorModel uploadRequestDescriptorModelCover) {
        this.uploadRequestDescriptorModelCover = uploadRequestDescriptorModelCover;
    }

    public UploadRequestDescriptorModel getUploadRequestDescriptorModelOriginal() {
        return uploadRequestDescriptorModelOriginal;
    }

    public void setUploadRequestDescriptorModelOriginal(UploadRequestDescriptorModel uploadRequestDescriptorModelOriginal) {
        this.uploadRequestDescriptorModelOriginal = uploadRequestDescriptorModelOriginal;
    }

    public UploadRequestDescriptorModel getUploadRequestDescriptorModelVideo() {
        return uploadRequestDescriptorModelVideo;
    }

    public void setUploadRequestDescriptorModelVideo(UploadRequestDescriptorModel uploadRequestDescriptorModelVideo) {
        this.uploadRequestDescriptorModelVideo = uploadRequestDescriptorModelVideo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public UploadRequestDescriptorModel getUploadRequestDescriptorModel() {
        return uploadRequestDescriptorModel;
    }

    public void setUploadRequestDescriptorModel(UploadRequestDescriptorModel uploadRequestDescriptorModel) {
        this.uploadRequestDescriptorModel = uploadRequestDescriptorModel;
    }

    public ValidatorDescriptorModel getValidatorDescriptor() {
        return validatorDescriptor;
    }

    public void setValidatorDescriptor(ValidatorDescriptorModel validatorDescriptor) {
        this.validatorDescriptor = validatorDescriptor;
    }
}
