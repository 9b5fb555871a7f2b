/*
 * Persists game progress as a 7-byte record in a record store named temp and reads it back into
 * the game screen. save packs six missionStatus values and pendingAction into bytes, deletes an
 * existing store and adds a fresh record. load reads the first record the enumeration returns and
 * unpacks each byte as an unsigned value from 0 to 255. hasSavedData reports whether any record
 * exists.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {
   private GameCanvas2 gameScreen;
   private RecordStore store = null;
   private byte[] buffer;

   public SaveManager(GameCanvas2 gameScreen) {
      this.gameScreen = gameScreen;
   }

   public final boolean hasSavedData() {
      boolean hasData = false;

      try {
         // Opening with create set to true makes an empty store when none exists, so this check
         // can leave an empty store behind.
         this.store = RecordStore.openRecordStore("temp", true);
         RecordEnumeration records = this.store.enumerateRecords(null, null, false);
         if(records.hasNextElement()) {
            hasData = true;
         } else {
            hasData = false;
         }

         this.closeStore();
      } catch (RecordStoreException e) {
         ;
      }

      return hasData;
   }

   public final void save() {
      System.out.println("SSSSSSSSSSSSSSSSSSSSSSS");
      // Each value is cast to a byte, keeping its low 8 bits, so values above 255 wrap and 256 is
      // saved as 0.
      this.buffer = new byte[7];

      try {
         // Six mission flags followed by the pending action
         this.buffer[0] = (byte)this.gameScreen.missionStatus[0];
         this.buffer[1] = (byte)this.gameScreen.missionStatus[1];
         this.buffer[2] = (byte)this.gameScreen.missionStatus[2];
         this.buffer[3] = (byte)this.gameScreen.missionStatus[3];
         this.buffer[4] = (byte)this.gameScreen.missionStatus[4];
         this.buffer[5] = (byte)this.gameScreen.missionStatus[5];
         this.buffer[6] = (byte)this.gameScreen.pendingAction;
         // hasSavedData closes the store before it returns, which deleteRecordStore needs, since
         // an open store cannot be deleted.
         if(this.hasSavedData()) {
            try {
               // Deleting the store removes the old record before the new one is added, so load
               // reads the new data.
               RecordStore.deleteRecordStore("temp");
            } catch (RecordStoreException e) {
               System.err.println(e.getMessage());
            }

            this.store = RecordStore.openRecordStore("temp", true);
            this.store.addRecord(this.buffer, 0, this.buffer.length);
            this.closeStore();
         } else {
            this.store = RecordStore.openRecordStore("temp", true);
            this.store.addRecord(this.buffer, 0, this.buffer.length);
            this.closeStore();
         }

         this.buffer = null;
      } catch (NullPointerException e) {
         // A NullPointerException from the game screen or its array ends save without writing
         // anything.
         ;
      } catch (RecordStoreException e) {
         this.closeStore();
      }

   }

   public final void load() {
      try {
         // If the store is empty, nextRecordId throws a RecordStoreException, and the game state
         // is left as it was; the store is closed either way.
         this.store = RecordStore.openRecordStore("temp", true);
         RecordEnumeration records = this.store.enumerateRecords(null, null, false);
         int recordId = records.nextRecordId();
         this.buffer = this.store.getRecord(recordId);
         // Masking with 255 reads each byte as unsigned: a saved 200 is stored as -56 and comes
         // back as 200.
         this.gameScreen.missionStatus[0] = this.buffer[0] & 255;
         this.gameScreen.missionStatus[1] = this.buffer[1] & 255;
         this.gameScreen.missionStatus[2] = this.buffer[2] & 255;
         this.gameScreen.missionStatus[3] = this.buffer[3] & 255;
         this.gameScreen.missionStatus[4] = this.buffer[4] & 255;
         this.gameScreen.missionStatus[5] = this.buffer[5] & 255;
         this.gameScreen.pendingAction = this.buffer[6] & 255;

         this.buffer = null;

         this.closeStore();
      } catch (RecordStoreException e) {
         this.closeStore();
      }

   }

   /**
    * Errors while closing are ignored, and store keeps its reference after it is closed.
    */
   private void closeStore() {
      try {
         if(this.store != null) {
            this.store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         ;
      }

   }

   
}
