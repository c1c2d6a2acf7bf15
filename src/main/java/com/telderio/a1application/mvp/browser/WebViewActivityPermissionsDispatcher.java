/*
 * Gates the CALL_PHONE permission for WebViewActivity. callPhonePermissionWithCheck calls
 * target.callPhonePermission at once if the permission is granted; otherwise it shows a rationale
 * or asks the system. onRequestPermissionsResult finishes the flow after the system dialog closes.
 * The activity must forward its permission results to this class, which acts only on request code
 * 0.
 */
package com.telderio.a1application.mvp.browser;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WebViewActivityPermissionsDispatcher {
  private static final int REQUEST_CALLPHONEPERMISSION = 0;

  private static final String[] PERMISSION_CALLPHONEPERMISSION = new String[] {"android.permission.CALL_PHONE"};

  private WebViewActivityPermissionsDispatcher() {
  }

  static void callPhonePermissionWithCheck(WebViewActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONEPERMISSION)) {
      target.callPhonePermission();
    } else {
      // When a rationale should be shown, the request waits. The activity then decides, through
      // the request object, whether to proceed or cancel.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONEPERMISSION)) {
        target.showRationaleForPhone(new CallPhonePermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONEPERMISSION, REQUEST_CALLPHONEPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(WebViewActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONEPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.callPhonePermission();
        } else {
          // After a denial, a missing rationale flag means the user chose never to be asked again.
          // In that case showNeverAskForPhone runs instead of showDeniedForPhone.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONEPERMISSION)) {
            target.showNeverAskForPhone();
          } else {
            target.showDeniedForPhone();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class CallPhonePermissionPermissionRequest implements PermissionRequest {
    /**
     * The weak reference lets the activity be collected while a rationale dialog still holds this
     * object. If the activity is gone, proceed and cancel do nothing.
     */
    private final WeakReference<WebViewActivity> weakTarget;

    private CallPhonePermissionPermissionRequest(WebViewActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      WebViewActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONEPERMISSION, REQUEST_CALLPHONEPERMISSION);
    }

    @Override
    public void cancel() {
      WebViewActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForPhone();
    }
  }
}
