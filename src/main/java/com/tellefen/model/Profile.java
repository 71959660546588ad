/*
 * Parse subclass for class Profile, adding two plain public fields.
 */
package com.tellefen.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Profile")
public class Profile extends ParseObject{

    public String imageFileName;
    public String objectId;
}
