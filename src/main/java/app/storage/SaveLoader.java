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

    public final GameSettings app;

    public GameSession session;

    // Key for the save-file cipher (placeholder value).
    public static final byte[] key = {0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final SaveFileFilter saveFilter;

    static {
        saveFilter = new SaveFileFilter();
    }

    public SaveLoader(Activity activity, GameSettings app) {
        this.activity = activity;
        this.app = app;
    }

    // Loads the named save file and reports whether a session was restored.
    public final boolean load(String inFile, boolean showError) {
        Activity activity = this.activity;

        ZipInputStream zIn = null;
        Exception exc = null;
        app.rules.GameSettings app = null;
        GameSession session = null;
        // One cipher with the same key decrypts every entry.
        CipherHelper cipher = new CipherHelper(key, null);

        // Cleared first, so a failed load never leaves an earlier session in place.
        this.session = null;

        try {
            zIn = new ZipInputStream(activity.openFileInput(inFile));

            while (true) {
                ZipEntry zipEntry = zIn.getNextEntry();
                if (zipEntry == null) {
                    break;
                }

                // Each entry is encrypted separately
                ObjectInputStream objIn = new ObjectInputStream(cipher.decryptStream(zIn));
                String name = zipEntry.getName();

                // The Stat entry is built with the rules read so far. If Twks comes later or is
                // missing, the session gets null rules.
                if (name.startsWith("Twks")) {
                    app = new app.rules.GameSettings();
                    app.readFrom(objIn);
                    continue;
                }

                // A later Stat entry replaces the session built from an earlier one.
                if (name.startsWith("Stat")) {
                    Map stats = (Map) objIn.readObject();
                    session = new GameSession(this.activity, false, this.app, app, inFile, stats);
                }
            }
        } catch (Exception ex) {
            // A failure after a Stat entry was read still returns that session, even though the
            // error is reported.
            exc = ex;
        }

        if (exc != null) {
            if (showError) {
                StyledToast.showExceptionError(activity, exc, R.string.msgRstrFail, R.string.srGame);
            }

            exc.printStackTrace();
        }

        // Closed after both success and failure. A close error is only logged.
        if (zIn != null) {
            try {
                zIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.session = session;
        return session != null;
    }
}
