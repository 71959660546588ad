/*
 * Holds one upload target as Gson reads it from JSON; fields are filled by reflection and only
 * read afterwards.
 */
package com.tellefen.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where and how to PUT one file: the URL and the headers the server signed.
 */
public class UploadRequestDescriptorModel {

    /**
     * Null when the JSON lacks the key.
     */
    private String url;
    private Headers headers;

    public String getUrl() {
        return url;
    }

    public Headers getHeaders() {
        return headers;
    }

    public static class Headers {
        @SerializedName("Content-Type")
        private String contentType;
        @SerializedName("x-amz-acl")
        private String xAmzAcl;
        @SerializedName("Content-MD5")
        private String contentMd5;

        public String getContentType() {
            return contentType;
        }

        public String getxAmzAcl() {
            return xAmzAcl;
        }

        public String getContentMd5() {
            return contentMd5;
        }
    }
}
