/*
 * Loads one MIDI resource into memory and plays it through the Mobile Media API on a background
 * thread. The constructor reads the whole file into a static byte array; openTrack wraps those
 * bytes in a new stream and creates a Player from it. startLoop starts a thread whose run method
 * calls startPlayback about every 100 ms until stopPlayback clears looping. openTrack has to run
 * before startLoop, because startPlayback works on the player it creates.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer extends Thread implements PlayerListener {
   private Player player = null;
   private InputStream midiStream = null;
   /**
    * Static, so the bytes are shared by every instance; each new instance reads the file again
    * into slot 0.
    */
   private static InputStream[] midiStreams = null;
   private static byte[][] midiBytes = null;
   private static String[] midiPaths = new String[]{"/My_Home_PS2.mid"};
   private Thread loopThread;
   private boolean looping;

   public MusicPlayer() {
      int i;
      if(midiStreams == null) {
         midiStreams = new InputStream[1];
         midiBytes = new byte[1][];
      }

      for(i = 0; i < 1; ++i) {
         midiStreams[0] = this.getClass().getResourceAsStream(midiPaths[0]);

         try {
            // available() and a single read may both fall short of the file, so it is read to
            // its end.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for(int n; (n = midiStreams[0].read(chunk)) > 0; ) {
               data.write(chunk, 0, n);
            }
            midiStreams[0].close();
            midiBytes[0] = data.toByteArray();
         } catch (IOException e) {
            ;
         }
      }

   }

   final void openTrack(String path) {
      try {
         // An existing player is stopped and closed first, which also clears looping.
         if(this.player != null) {
            this.stopPlayback();
            this.midiStream = null;
         }

         // Each open wraps the cached bytes in a fresh stream, so the track starts from its
         // beginning without rereading the resource.
         if(path.equals(midiPaths[0])) {
            this.midiStream = new ByteArrayInputStream(midiBytes[0]);
         }

         this.player = Manager.createPlayer(this.midiStream, "audio/midi");
      } catch (IOException e) {
         System.out.println("gan");
      } catch (MediaException e) {
         System.out.println("gan1");
      }

   }

   private void startPlayback() {
      try {
         this.player.realize();
         this.player.prefetch();
         // A loop count of -1 makes the player repeat the track until it is stopped.
         this.player.setLoopCount(-1);
         this.player.start();
      } catch (MediaException e) {
         System.out.println("gan1");
      }

   }

   public final void startLoop(int track) {
      this.loopThread = new Thread(this);
      // Set before starting so the loop does not exit at once
      this.looping = true;
      this.loopThread.start();
   }

   public final void run() {
      // wait needs the monitor of the object it is called on, or it throws
      // IllegalMonitorStateException; the 100 ms wait paces the calls to startPlayback.
      synchronized(this.loopThread) {
         while(this.looping) {
            try {
               this.startPlayback();
               this.loopThread.wait(100L);
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   public final void playerUpdate(Player source, String event, Object eventData) {
   }

   /**
    * Clearing looping ends the run loop, also when player is already null.
    */
   final void stopPlayback() {
      if(this.player == null) {
         this.looping = false;
         return;
      }

      try {
         this.player.stop();
         this.player.deallocate();
         this.player.close();
         // player is nulled and looping cleared only after all three calls succeed; if one throws,
         // both keep their values and the loop keeps running.
         this.player = null;
         this.looping = false;
      } catch (Exception e) {
         ;
      }

   }
}
