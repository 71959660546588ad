/*
 * Stand-in for the Facebook SDK's HttpMethod (not rebuilt).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
