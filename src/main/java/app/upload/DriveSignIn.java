package app.upload;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import jp.garmerix.drgps.googleDrive.SyncService;

/**
 * The Drive flow the main screen proceeds with (app.ui2.DialogClickListener kind 4). With a
 * signed-in Google account that has granted the drive.file scope, which the sync thread
 * (app.work.DispatchTask kind 11) builds its credential with, SyncService is started in the
 * foreground. Otherwise Google sign-in asks for the account and that scope; its result comes
 * back to the activity's onActivityResult with REQUEST_SIGN_IN, and proceeding again then
 * starts the service.
 */
public final class DriveSignIn extends DriveFlow {
    /**
     * onActivityResult has to match this code to proceed after sign-in.
     */
    public static final int REQUEST_SIGN_IN = 200;
    public static final String DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file";

    @Override
    public void bindActivity(Activity activity) {
        Scope scope = new Scope(DRIVE_FILE_SCOPE);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // The account alone is not enough; it also needs the drive.file scope, or the sync
        // thread's credential could not use it.
        if (account != null && GoogleSignIn.hasPermissions(account, scope)) {
            // Started as a foreground service, so the platform requires SyncService to call
            // startForeground soon after it starts.
            ContextCompat.startForegroundService(activity, new Intent(activity, SyncService.class));
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(scope)
                .build();
        // Returns at once; nothing is started here. The service starts only when the flow runs
        // again after onActivityResult.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), REQUEST_SIGN_IN);
    }
}
