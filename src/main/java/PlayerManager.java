/*
 * Keeps a shared registry of PlayerWrapper objects so the app can act on every sound player at
 * once. createPlayer wraps each new player and adds it to players. pauseAll and stopOthers walk
 * that Vector, and wrappers remove themselves through unregister once closed. startTimer schedules
 * a PlayerTask that resumes the registered players.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class PlayerManager
{
  public static Vector    players   = new Vector();
  public static boolean   isRunning = false;
  public static Timer     timer;
  public static PlayerTask playerTask;
  
  public static void unregister(PlayerWrapper p){
    for(int i=0; i<players.size();i++){
      PlayerWrapper o = (PlayerWrapper)players.elementAt(i);
      if( o==p ) players.removeElementAt(i);
    }
  }
  
  public static Player createPlayer(InputStream in, String type) throws IOException,MediaException
  {
    // Callers get the wrapper back, not the raw player, so its start, pause and close keep the
    // registry in step.
    Player p = Manager.createPlayer(in, type);
    if (p != null) {
      PlayerWrapper pWrapper = new PlayerWrapper(p);
      players.addElement(pWrapper);
      p = pWrapper;
    }

    return p;
  }
  
  public static Vector getPlayers(){
    return players;
  }
  
  public static void pauseAll() throws MediaException
  {
    for(int i=0; i<players.size(); i++){
      PlayerWrapper pw = (PlayerWrapper)players.elementAt(i);
      if(pw!=null) pw.pause();
    }
  }
  
  public static void startTimer() throws MediaException
  {
    // A new Timer is made on each call, and the task runs once, 2000 ms later, not repeatedly.
    timer = new Timer();
    playerTask = new PlayerTask();
    timer.schedule(playerTask,2000);
  }
  
  public static void stopOthers(PlayerWrapper excluded) throws MediaException
  { 
    for(int i=0; i<players.size(); i++) 
    {
      PlayerWrapper p = (PlayerWrapper)players.elementAt(i);
      // The match is by reference, so when a wrapper's start calls this, only that wrapper is left
      // playing.
      if(p != excluded)
      {
        p.stop();
      }
    }
  }
}
