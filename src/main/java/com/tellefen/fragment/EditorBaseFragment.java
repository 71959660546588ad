/*
 * Base fragment that, when attached, registers itself with the host MainActivity as the listener
 * for eleven media events: removal, archiving, restore, capture uploads and their start and
 * failure, upload and sold list changes, and multi-select open and cancel. Each default handler
 * only writes a debug log entry, so a subclass overrides just the events it reacts to.
 * Registration happens in onAttach, so the fragment receives events only after it is attached to
 * its activity.
 */
package com.tellefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.tellefen.MainActivity;

import java.util.ArrayList;

public abstract class EditorBaseFragment extends Fragment
        implements MainActivity.RemoveMediaListener, MainActivity.ArchivedRestoreListener, MainActivity.ArchiveUploadListener, MainActivity.CaptureUploadListener,
        MainActivity.RemoveFromUploadListener, MainActivity.ReAddToUploadListener, MainActivity.RemoveFromSoldListener,
        MainActivity.RemoveFromUploadByIdListener, MainActivity.CaptureUploadFailedListener, MainActivity.CaptureUploadStartedListener, MainActivity.MediaMultiSelectionListener {

  private static final String TAG = EditorBaseFragment.class.getSimpleName();

  public Context context;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The cast needs the host activity to be a MainActivity; any other host throws
    // ClassCastException during attach.
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.setRemoveMediaListener(this);
    mainActivity.setArchiveUploadListener(this);
    mainActivity.setArchivedRestoreListener(this);
    mainActivity.setCaptureUploadListener(this);
    mainActivity.setCaptureUploadFailedListener(this);
    mainActivity.setCaptureUploadStartedListener(this);
    mainActivity.setRemoveFromUploadListener(this);
    mainActivity.setRemoveFromUploadByIdListener(this);
    mainActivity.setReAddToUploadListener(this);
    mainActivity.setRemoveFromSoldListener(this);
    mainActivity.setMediaMultiSelectionListener(this);


  }

  /**
   * This and the handlers below are logging defaults. The int argument is the position of the
   * affected item.
   */
  @Override
  public void onArchiveUpload(int position) {
    Log.d(TAG, "onArchiveUpload");
  }

  @Override
  public void onArchivedRestore(int position) {
    Log.d(TAG, "onArchivedRestore");
  }

  @Override
  public void onRemoveMedia(ArrayList<Integer> position) {
    Log.d(TAG, "onRemoveMedia");
  }

  @Override
  public void onCaptureUpload(int count) {
    Log.d(TAG, "onCaptureUpload");
  }

  @Override
  public void onCaptureUploadFailed(int position) {
    Log.d(TAG, "onCaptureUploadFailed");
  }

  @Override
  public void onCaptureUploadStarted(ArrayList<MediaModel> itemList) {
    Log.d(TAG, "onCaptureUploadStarted");
  }

  @Override
  public void onRemoveFromUpload(int position) {
    Log.d(TAG, "onRemoveFromUpload");
  }

  @Override
  public void onReAddToUpload() {
    Log.d(TAG, "onReAddToUpload");
  }

  @Override
  public void onRemoveFromSold(int position) {
    Log.d(TAG, "onRemoveFromSold");
  }

  @Override
  public void onRemoveFromUploadById(String id) {
    Log.d(TAG, "onRemoveFromUploadById");
  }

  @Override
  public void onMultiSelectCancel() {
    Log.d(TAG, "onMultiSelectCancel");
  }

  @Override
  public void onMultiSelectOpen() {
    Log.d(TAG, "onMultiSelectOpen");
  }


}
