/*
 * Two callbacks, open and cancel, that MediaFragment calls on its host activity from its
 * multi-select action bar.
 */
package com.tellefen.controller;

public interface MediaMultiSelect {
  void open();
  void cancel();
}
