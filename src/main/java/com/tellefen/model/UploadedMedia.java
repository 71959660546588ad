/*
 * Describes one media entry as a flat record: title, file names, price and currency, tags,
 * location, duration, sale count, an archive flag and a nested validator record. Every field is
 * public and also has a getter and setter that touch it directly, so both routes see the same
 * value. The class implements Serializable, so serializing it writes the whole graph, including
 * location and validator.
 */
package com.tellefen.model;

import com.afollestad.materialcamera.internal.media.LocationModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadedMedia implements Serializable {

    public String title;
    public String objectId;
    public String coverFileName;
    public String createdAtDay;
    public String currency;
    public String locationName;
    public String originalFileName;
    /**
     * Boxed Double, so a missing price stays null rather than 0.0. Unboxing a null price into a
     * double throws NullPointerException.
     */
    public Double price;
    public String[] tagNames;
    /**
     * Gson fills this from the lowercase key uuid. Without the annotation it would look for the
     * key UUID.
     */
    @SerializedName("uuid")
    public String UUID;
    public String videoFileName;
    /**
     * Primitive ints and the boolean default to 0 and false when their keys are absent, so a
     * missing value cannot be told apart from a real zero or false.
     */
    public int videoDuration;
    public int soldCount;
    public boolean archived;

    /**
     * Serializing this object throws NotSerializableException if location is non-null and
     * LocationModel does not implement Serializable.
     */
    public LocationModel location;

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Its type is a private nested class. Code outside UploadedMedia cannot name that type, even
     * though the field and its accessors are public.
     */
    public Validator validator;

    /**
     * Must stay Serializable because serializing the outer object writes this field too. It keeps
     * the time taken, bucket name and file name as raw strings.
     */
    private static class Validator implements Serializable {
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

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverFileName() {
        return coverFileName;
    }

    public void setCoverFileName(String coverFileName) {
        this.coverFileName = coverFileName;
    }

    public String getCreatedAtDay() {
        return createdAtDay;
    }

    public void setCreatedAtDay(String createdAtDay) {
        this.createdAtDay = createdAtDay;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Returns the stored array itself, so a caller changing its elements changes this object's
     * tags.
     */
    public String[] getTagNames() {
        return tagNames;
    }

    public void setTagNames(String[] tagNames) {
        this.tagNames = tagNames;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(int soldCount) {
        this.soldCount = soldCount;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }
}
