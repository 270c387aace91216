/*
 * Checks that the Google Fit step permissions in GoogleFitStepUtil.fitnessOptions are granted,
 * asking for them after a confirm dialog if they are not. It reports the outcome by broadcasting
 * CAN_ACCESS_RECEIVER or CAN_NOT_ACCESS_RECEIVER and then finishes. GoogleFitStepUtil.getStep
 * registers a receiver for these two actions before starting this activity, so the broadcast is
 * what lets the step read go on. When the permissions are already held, the success broadcast is
 * sent straight from onCreate.
 */
package jp.co.sellerex.news.Walking.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import jp.co.sellerex.news.R;

public class GoogleFitCallbackActivity extends AppCompatActivity {
    /**
     * Passed to requestPermissions and matched again in onActivityResult, so the two must stay
     * equal.
     */
    static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 123;

    public static final  String CAN_ACCESS_RECEIVER = "jp.co.sellerex.news.Walking.Util.can_access_receiver";
    public static final  String CAN_NOT_ACCESS_RECEIVER = "jp.co.sellerex.news.Walking.Util.can_not_access_receiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_fit_callback);

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(
                this, GoogleFitStepUtil.fitnessOptions);
        // When permissions are missing the dialog cannot be dismissed, so OK is the only way on;
        // OK opens the permission request, and its answer comes back through onActivityResult.
        if (!GoogleSignIn.hasPermissions(account, GoogleFitStepUtil.fitnessOptions)) {
            new AlertDialog.Builder(
                    this,
                    android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle("確認")
                    .setMessage("歩数計にGoogleFitのデータを使用します。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GoogleSignIn.requestPermissions(
                                    GoogleFitCallbackActivity.this,
                                    GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                                    account,
                                    GoogleFitStepUtil.fitnessOptions);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }else{
            accessCallback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            // A denial or a back-out sends the failure broadcast, and the receiver in getStep then
            // unregisters without reading steps; results for other request codes are ignored and
            // leave the activity open.
            if (resultCode == Activity.RESULT_OK) {
                accessCallback();
            } else {
                Intent intent = new Intent();
                intent.setAction(CAN_NOT_ACCESS_RECEIVER);
                sendBroadcast(intent);
                finish();
            }
        }
    }

    /**
     * Shared success path, used both when permissions were already held and after they are
     * granted; the broadcast goes out before finish so the waiting receiver can start the read.
     */
    private void accessCallback() {
        Intent intent = new Intent();
        intent.setAction(CAN_ACCESS_RECEIVER);
        sendBroadcast(intent);
        finish();
    }

}
