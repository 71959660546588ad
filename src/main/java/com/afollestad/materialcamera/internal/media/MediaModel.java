/*
 * Carries everything about one capture in one serializable bean: text fields, an orientation code,
 * file paths, a tag list, a capture time, a backup flag, and nested location and sensor readings.
 * Getters and setters only store and return values. Nothing checks a value or keeps fields
 * consistent with one another. Serializing it also writes the LocationModel and SensorDataModel it
 * holds, and both of those are Serializable.
 */
package com.afollestad.materialcamera.internal.media;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One capture: a photo or a video with what the editors add to it. orientationType is 1 for a
 * portrait image, 2 for a landscape image, 3 for a portrait video and 4 for a landscape video.
 * Width, height and duration (seconds) are decimal strings; file paths are plain absolute paths.
 */
public class MediaModel implements Serializable {

    /**
     * A primitive int that reads 0 until set, so an unset id cannot be told from an id of 0.
     */
    private int id;
    /**
     * title, type, orientationType, videoFile and imageFile are public, so code can write them
     * directly as well as through the setters. Both paths change the same field.
     */
    public String title;
    public String type;
    /**
     * Reads 0, outside the 1 to 4 codes, until it is assigned.
     */
    public int orientationType;
    /**
     * Price and currency are separate strings with no format check, so pairing them is up to the
     * caller.
     */
    private String price;
    private String currency;
    private String width;
    private String height;
    private String duration;
    public String videoFile;
    private String videoThumb;
    public String imageFile;
    private String md5Hash;
    /**
     * Stored and returned by reference, so changes made through the list from the getter show in
     * this model.
     */
    private ArrayList<String> tagNames;
    /**
     * A long with no unit fixed here, and 0 until set.
     */
    private long captureTime;
    /**
     * Reads false until setBackedUp(true) is called.
     */
    private boolean backedUp;
    private LocationModel locationModel;
    private SensorDataModel sensorDataModel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    public int getOrientationType() {
        return orientationType;
    }

    public void setOrientationType(int orientationType) {
        this.orientationType = orientationType;
    }
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }
    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }
    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }
    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }
    public ArrayList<String> getTagNames() {
        return tagNames;
    }

    public void setTagNames(ArrayList<String> tagNames) {
        this.tagNames = tagNames;
    }
    public long getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(long captureTime) {
        this.captureTime = captureTime;
    }
    public boolean isBackedUp() {
        return backedUp;
    }

    public void setBackedUp(boolean backedUp) {
        this.backedUp = backedUp;
    }
    public LocationModel getLocationModel() {
        return locationModel;
    }

    public void setLocationModel(LocationModel locationModel) {
        this.locationModel = locationModel;
    }
    public SensorDataModel getSensorDataModel() {
        return sensorDataModel;
    }

    public void setSensorDataModel(SensorDataModel sensorDataModel) {
        this.sensorDataModel = sensorDataModel;
    }
}
