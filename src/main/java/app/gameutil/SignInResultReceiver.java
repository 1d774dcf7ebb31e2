/*
 * Handles a single broadcast with an encrypted result whose extras are named after resultKey. It
 * unregisters itself and clears the owner's serviceStarted flag under the owner's lock. The bytes
 * are accepted only when the embedded install id equals owner.installId. The code, player id and
 * timestamp go to owner.updateLicenseView, unless startValidator takes over after a failure for
 * one particular key.
 */
package app.gameutil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnozo.dodo.StartupActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SignInResultReceiver extends BroadcastReceiver
{
  public long timestamp;
  public String playerId;
  public final String resultKey;
  public final CipherHelper decoder;
  public final LicenseChecker owner;

  public SignInResultReceiver(LicenseChecker owner, String resultKey, CipherHelper decoder)
  {
    this.timestamp = 0;
    this.playerId = null;
    this.owner = owner;
    this.resultKey = resultKey;
    this.decoder = decoder;
  }

  @Override
  public void onReceive(Context c, Intent it)
  {
    String pkg = resultKey;
    c.unregisterReceiver(this);
    LicenseChecker owner = this.owner;
    // code[0]: result code handed to the owner, -1 on success, 1811 when reading the result fails
    int[] code = {1811};
    synchronized (owner)
    {
      owner.serviceStarted = false;
    }
    boolean match = false;
    try
    {
      String key = pkg + ".result";
      code[0] = 561;
      // Code 561 stays when the result is OK but no bytes arrive or the ids differ; a non-OK
      // result code is passed on as it is.
      int result = it.getIntExtra(key, 561);
      if (result == Activity.RESULT_OK)
      {
        byte[] buffer = it.getByteArrayExtra(pkg + ".bytes");
        if (buffer != null)
        {
          byte[] decrypted = decoder.decrypt(buffer);
          DataInputStream in = null;
          try
          {
            in = new DataInputStream(new ByteArrayInputStream(decrypted));
            // The payload holds a long timestamp, then the install id and the player id as
            // modified-UTF strings.
            long time = in.readLong();
            String id = in.readUTF();
            String player = in.readUTF();
            if (id.equals(owner.installId))
            {
              match = true;
              timestamp = time;
              playerId = player;
            }
          }
          catch (IOException ex) { ex.printStackTrace(); }

          try { in.close(); } catch (IOException _ex) { }
          if (match)
            code[0] = Activity.RESULT_OK;

          // The key and the raw encrypted bytes are stored on the activity whether or not the ids
          // matched.
          StartupActivity activity = owner.activity;
          activity.lastVersion = pkg;
          activity.buffer = buffer;
        }
      }
      else
        code[0] = result;
    }
    catch (Exception ex) { ex.printStackTrace(); code[0] = 1811; }

    // Any failure clears the stored timestamp and player id, so no earlier values are reported.
    if (code[0] != Activity.RESULT_OK)
    {
      timestamp = 0;
      playerId = null;

      if (pkg.equals("com.calnozo.personificator"))
        if (owner.startValidator())
          return;
    }

    long time = timestamp;
    owner.updateLicenseView(playerId, code[0], time);
  }
}
