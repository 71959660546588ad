/*
 * A single no-argument callback, fired when a user is authenticated.
 */
package com.tellefen.controller;

public interface UserAuthenticationListener {
  void onUserAuthenticated();
}
