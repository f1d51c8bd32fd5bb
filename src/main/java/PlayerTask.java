/*
 * Runs once from the timer set in PlayerManager.startTimer and resumes each registered wrapper. A
 * MediaException from one player is ignored so the rest are still tried.
 */
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.MediaException;

public final class PlayerTask extends TimerTask
{

  public final void run() {
      Vector players = PlayerManager.getPlayers();
      
      for (int i=0; i < players.size(); i++) {
        PlayerWrapper pw = (PlayerWrapper)players.elementAt(i);
        if (pw == null) continue;
        try 
        { 
          pw.resume(); 
        } 
        catch(MediaException me) { }
      }
  }

}
