/*
 * Restores a saved game from an app-private zip file whose entries are each encrypted. load clears
 * the session field and decrypts every entry with one CipherHelper. It builds rules from a Twks
 * entry and a GameSession from a Stat entry, then closes the zip and reports whether a session
 * exists. Errors are printed and, on request, shown as a toast.
 */
package app.storage;

import android.app.Activity;

import com.calnozo.dodo.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.dodo.ui.GameSession;
import app.gameutil.CipherHelper;
import app.settings.ui.GameSettings;
import dialog.StyledToast;

// Reads an encrypted save file: the Twks entry restores the game rules and the
// Stat entry rebuilds the GameSession.
public final class SaveLoader {

    public final Activity activity;

    public final GameSettings settings;

    public GameSession session;

    // Key for the save-file cipher (placeholder value).
    public static final byte[] key = {0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final SaveFileFilter saveFilter;

    static {
        saveFilter = new SaveFileFilter();
    }

    public SaveLoader(Activity activity, GameSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    // Loads the named save file and reports whether a session was restored.
    public final boolean load(String inFile, boolean showError) {
        Activity activity = this.activity;

        ZipInputStream zip = null;
        Exception error = null;
        app.rules.GameSettings rules = null;
        GameSession session = null;
        CipherHelper cipher = new CipherHelper(key, null);

        // Cleared first so a failed load keeps no session from an earlier call.
        this.session = null;

        try {
            zip = new ZipInputStream(activity.openFileInput(inFile));

            while (true) {
                ZipEntry zipEntry = zip.getNextEntry();
                if (zipEntry == null) {
                    break;
                }

                // Each entry is encrypted separately
                ObjectInputStream entryIn = new ObjectInputStream(cipher.decryptStream(zip));
                // The ObjectInputStream is built before the name is checked, so its header is read
                // for every entry, even those that are then skipped.
                String name = zipEntry.getName();

                if (name.startsWith("Twks")) {
                    rules = new app.rules.GameSettings();
                    rules.readFrom(entryIn);
                    continue;
                }

                if (name.startsWith("Stat")) {
                    Map stats = (Map) entryIn.readObject();
                    // rules is whatever an earlier Twks entry set, or null when Stat comes first;
                    // a later Stat entry replaces this session.
                    session = new GameSession(this.activity, false, settings, rules, inFile, stats);
                }
            }
        } catch (Exception e) {
            error = e;
        }

        // session keeps any value built before the exception, so a failure after the Stat entry
        // still returns true.
        if (error != null) {
            if (showError) {
                StyledToast.showExceptionError(activity, error, R.string.msgRstrFail, R.string.srGame);
            }

            error.printStackTrace();
        }

        // zip is null only when opening the file failed; close errors are printed and do not
        // change the result.
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.session = session;
        return session != null;
    }
}
