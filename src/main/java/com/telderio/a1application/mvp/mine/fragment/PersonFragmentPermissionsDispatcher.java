/*
 * Runs the camera and storage permission flows for PersonFragment, each with its own request code
 * so the shared result handler can tell them apart. A check calls the guarded action at once when
 * it is already granted, hands the fragment a rationale request, or asks the system through the
 * fragment. The answer reaches onRequestPermissionsResult through the fragment and leads to that
 * permission's action, never-ask handler or denied handler. The two flows share nothing but these
 * constant tables.
 */
package com.telderio.a1application.mvp.mine.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PersonFragmentPermissionsDispatcher {
  /**
   * Codes 2 and 3 differ so each result goes to the right branch; each array lists the permissions
   * one flow asks for.
   */
  private static final int REQUEST_SHOWCAMERA = 2;

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_REQUESTSTORAGE = 3;

  private static final String[] PERMISSION_REQUESTSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private PersonFragmentPermissionsDispatcher() {
  }

  static void showCameraWithCheck(PersonFragment target) {
    // The grant check needs a context, so it goes through the host activity; rationale and request
    // go through the fragment so the result comes back to it.
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
      target.showRationaleForCamera(new ShowCameraPermissionRequest(target));
    } else {
      PermissionUtils.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }
  }

  static void requestStorageWithCheck(PersonFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTSTORAGE)) {
      target.requestStorage();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSTORAGE)) {
      target.showRationaleForStorage(new RequestStoragePermissionRequest(target));
    } else {
      PermissionUtils.requestPermissions(target, PERMISSION_REQUESTSTORAGE, REQUEST_REQUESTSTORAGE);
    }
  }

  static void onRequestPermissionsResult(PersonFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERA:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showCamera();
      } else {
        // After a denial, a rationale that is no longer due means the user chose not to be asked
        // again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
      }
      break;
      case REQUEST_REQUESTSTORAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.requestStorage();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSTORAGE)) {
          target.showNeverAskForStorage();
        } else {
          target.showDeniedForStorage();
        }
      }
      break;
      // Codes from other requests fall through untouched.
      default:
      break;
    }
  }

  private static final class ShowCameraPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep the fragment alive; once it is
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<PersonFragment> weakTarget;

    private ShowCameraPermissionRequest(PersonFragment target) {
      this.weakTarget = new WeakReference<PersonFragment>(target);
    }

    @Override
    public void proceed() {
      PersonFragment target = weakTarget.get();
      if (target == null) return;
      PermissionUtils.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }

    @Override
    public void cancel() {
      PersonFragment target = weakTarget.get();
      if (target == null) return;
      // Declining the rationale is handled like a plain denial.
      target.showDeniedForCamera();
    }
  }

  private static final class RequestStoragePermissionRequest implements PermissionRequest {
    private final WeakReference<PersonFragment> weakTarget;

    private RequestStoragePermissionRequest(PersonFragment target) {
      this.weakTarget = new WeakReference<PersonFragment>(target);
    }

    @Override
    public void proceed() {
      PersonFragment target = weakTarget.get();
      if (target == null) return;
      PermissionUtils.requestPermissions(target, PERMISSION_REQUESTSTORAGE, REQUEST_REQUESTSTORAGE);
    }

    @Override
    public void cancel() {
      PersonFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForStorage();
    }
  }
}
