/*
 * Works out at run time which permissions the manifest requests that still need user approval, and
 * drives the request flow. check scans the package's requested permissions, collects ungranted
 * dangerous ones into permissionList and sets canWrite when a permission matches the APPOP level;
 * startCheck, allCheck and result call check and then checkCanWrite for system-settings write
 * access. startCheck requests the missing list with REQUEST_PERMISSION_CODE, and result takes the
 * code from the activity's permission callback and shows the write-settings or error dialog.
 * permissionList and canWrite are static and are filled only by check, so they reflect its last
 * call.
 */
package jp.co.torsavex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import jp.co.torsavex.R;

public class PermissionUtil {
    /**
     * カスタムメッセージ定義
     */
    private static final int[] defaultMessage = {
            R.string.default_message,
            R.string.default_message_ok,
            R.string.default_message_ng
    };

    /**
     * カスタムメッセージ定義
     */
    private static final int[] defaultErrorMessage = {
            R.string.default_error_message,
            R.string.default_error_message_end,
            R.string.default_error_message_setting
    };

    /**
     * 権限確認用データ
     */
    protected static List<String> permissionList;
    /**
     * check sets this to true when it finds an APPOP-level permission; nothing in this class sets
     * it back to false.
     */
    private static boolean canWrite;

    /**
     * canWriteの取得
     *
     * @return canWrite
     */
    public static boolean getCanWrite() {
        // Stays false until check has found an APPOP-level permission on M or later.
        return canWrite;
    }

    /**
     * 権限確認リクエストコード
     */
    public static final int REQUEST_PERMISSION_CODE = 100;

    /**
     * PROTECTION_FLAG_APPOP 判定用の保護レベル値
     */
    public static final int APPOP = 1218;

    /**
     * 書き込み設定画面のリクエストコード
     */
    public static final int WRITE_SETTINGS_CODE = 111;

    /**
     * 権限確認処理の開始
     *
     * @param activity
     * @param listener 権限がなかった時に実行するメソッド
     * @return true 処理続行可能 falseダメ
     */
    public static boolean startCheck(final Activity activity, final DialogInterface.OnClickListener listener) {
        // Before M, permissions are granted at install time, so there is nothing to ask for and
        // the method returns true.
        if (shouldRequest()) {
            /* マーシュマロ以上 */
            if (!check(activity.getApplicationContext())) {
                /* 権限なし */
                ActivityCompat.requestPermissions(
                        activity,
                        permissionList.toArray(new String[0]),
                        REQUEST_PERMISSION_CODE);
            } else {
                /* 通常の権限あり */
                if (canWrite) {
                    /* 追加の権限が必要 */
                    if (checkCanWrite(activity.getApplicationContext())) {
                        /* 追加権限あり */
                        return true;
                    } else {
                        /* 追加権限なし */
                        showCanWriteDialog(activity, listener);
                    }
                } else {
                    /* 追加権限不要 */
                    return true;
                }
            }
            // Reached after starting a request or showing the dialog; the answer comes later
            // through the activity, which should pass its request code to result.
            return false;
        }
        /* マーシュマロより前 */
        return true;
    }

    /**
     * 権限チェック
     *
     * @return true 処理続行可能 false途中中断を試みる
     */
    public static boolean allCheck(final Context context) {
        // Same decisions as startCheck, but it only reports and never opens a request or a dialog.
        if (shouldRequest()) {
            /* マーシュマロ以上 */
            if (!check(context)) {
                /* 権限なし */
                return false;
            }
            /* 通常の権限あり */
            if (canWrite) {
                /* 追加の権限が必要 */
                if (checkCanWrite(context)) {
                    /* 追加の権限あり */
                    return true;
                } else {
                    /* 追加の権限なし */
                    return false;
                }
            } else {
                /* 追加権限不要 */
                return true;
            }
        }
        /* マーシュマロより前 */
        return true;
    }

    /**
     * 通常権限チェック
     *
     * @return true 権限あり false 権限不足
     */
    public static boolean check(final Context context) {
        if (!shouldRequest()) {
            return true;
        }

        // Rebuilt on every call so it holds only the currently missing permissions, which
        // startCheck then passes to requestPermissions.
        permissionList = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // names.
            PackageInfo packageInfo
                    = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                if (packageInfo.requestedPermissions != null) {
                    for (String requestedPermission : packageInfo.requestedPermissions) {
                        // An unknown permission name throws NameNotFoundException. That name is
                        // skipped and the scan goes on.
                        PermissionInfo permissionInfo;
                        try {
                            permissionInfo
                                    = context.getPackageManager().getPermissionInfo(requestedPermission, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (requestedPermission != null) {
                            int level;
                            // From P, getProtection gives the base level and getProtectionFlags
                            // the flag bits separately.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                level = permissionInfo.getProtection();
                                // 書き込み設定(APPOP)はフラグを合わせた値で見分ける
                                if ((level | permissionInfo.getProtectionFlags()) == APPOP) {
                                    level = APPOP;
                                }
                            } else {
                                // Before P this field holds the base level and flag bits combined,
                                // and the switch compares that combined value.
                                level = permissionInfo.protectionLevel;
                            }
                            switch (level) {
                                case PermissionInfo.PROTECTION_DANGEROUS:
                                    // 危険な権限
                                    FmUtil.log(Log.DEBUG, "PERMISSION_UTIL", String.format("DANGEROUS_PERMISSION !! : %s", permissionInfo.name));
                                    // Any result other than granted, including a denial through
                                    // app ops, adds the permission to the request list.
                                    if (PermissionChecker.checkSelfPermission(context, permissionInfo.name)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        // パーミッションを持っていない
                                        permissionList.add(permissionInfo.name);
                                    }
                                    break;
                                case APPOP:
                                    /* 書き込み設定の追加権限が必要 */
                                    FmUtil.log(Log.DEBUG, "PERMISSION_UTIL", String.format("PROTECTION_FLAG_APPOP : %1$s", permissionInfo.name));
                                    // Write-settings access cannot go through requestPermissions;
                                    // this flag sends callers to checkCanWrite and the settings
                                    // dialog.
                                    canWrite = true;
                                    break;
                                default:
                                    // Other protection levels need no runtime request and are only
                                    // logged.
                                    FmUtil.log(Log.DEBUG, "PERMISSION_UTIL", String.format("PERMISSION : %1$s PERMISSION_LEVEL : %2$d", permissionInfo.name, level));
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If package info cannot be read, the list stays empty and the method reports that all
            // permissions are held.
            e.printStackTrace();
        }
        // For example, with CAMERA granted and ACCESS_FINE_LOCATION denied, the list holds the
        // location permission and the method returns false.
        if (permissionList.size() > 0) {
            FmUtil.log(Log.DEBUG, "PERMISSION_UTIL", "権限:無");
            return false;
        }
        permissionList.clear();
        FmUtil.log(Log.DEBUG, "PERMISSION_UTIL", "権限:有");
        return true;
    }

    public static boolean checkCanWrite(final Context context) {
        // Callers here reach this only on M or later, because only check sets canWrite and it does
        // so only there.
        return Settings.System.canWrite(context);
    }

    /**
     * for Activity
     */
    public static boolean result(final int requestCode, final Activity activity, final DialogInterface.OnClickListener listener) {
        // Any other code, WRITE_SETTINGS_CODE included, shows the error dialog.
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                /* 一般権限確認 */
                if (check(activity)) {
                    /* 一般権限確認OK */
                    if (getCanWrite()) {
                        /* 追加権限必要 */
                        if (checkCanWrite(activity)) {
                            /* 追加権限OK */
                            return true;
                        } else {
                            /* 追加権限NG */
                            showCanWriteDialog(activity, listener);
                        }
                    } else {
                        /* 追加権限不要 */
                        return true;
                    }
                } else {
                    /* 一般権限確認NG（権限足りない） */
                    showAcquisitionErrorDialog(activity);
                }
                break;
            }
            default:
                /* リクエストコードエラー */
                showAcquisitionErrorDialog(activity);
        }
        // false means the caller must not continue yet: a dialog is showing or the permissions are
        // still missing.
        return false;
    }

    /**
     * 実行時の権限リクエストが必要か（マーシュマロ以上）
     */
    public static boolean shouldRequest() {
        // M is API level 23, where runtime permission requests begin.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * PROTECTION_FLAG_APPOP のプロンプト
     */
    public static void showCanWriteDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false);
        builder.setMessage(defaultMessage[0]);
        builder.setPositiveButton(defaultMessage[1], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The outcome comes back through the activity's onActivityResult with
                // WRITE_SETTINGS_CODE, not through result here.
                activity.startActivityForResult(intent, WRITE_SETTINGS_CODE);
                dialog.dismiss();
            }
        });
        // Declining is handed to the caller's listener, so the caller decides what happens next.
        builder.setNegativeButton(defaultMessage[2], listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * 権限取得異常を伝えるダイアログを表示
     */
    public static void showAcquisitionErrorDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(defaultErrorMessage[0]);

        builder.setNegativeButton(defaultErrorMessage[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Ending simply closes the activity.
                activity.finish();
            }
        });

        builder.setPositiveButton(defaultErrorMessage[2], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI opens this app's own details page in system settings.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                // The activity is finished on both buttons, so the user returns to a fresh start
                // after changing settings.
                activity.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
