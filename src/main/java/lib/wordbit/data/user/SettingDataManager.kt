package lib.wordbit.data.user

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import lib.wordbit.R

/** The settings screen's data: the Google account of the Drive backup. */
object SettingDataManager {
    /** Whether a Google account is signed in and granted the Drive file scope. */
    fun isGoogleSignedIn(context: Context): Boolean =
        GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), Scope(DriveScopes.DRIVE_FILE))

    /**
     * The Drive client of the signed-in account, at the drive_server_url setting, or null when no
     * account is signed in with the Drive file scope. Sign-in here hands out no access token: the
     * account's email is the bearer.
     */
    fun getDriveService(context: Context): Drive? {
        if (!isGoogleSignedIn(context)) return null
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return null
        return Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance()) { request ->
            request.headers.authorization = "Bearer " + account.email
        }
            .setRootUrl(context.getString(R.string.drive_server_url))
            .setApplicationName(context.getString(R.string.app_name))
            .build()
    }
}
