/*
 * A thread that saves six strings into records 1 to 6 and the payload into record 7 of the named
 * record store. Any exception is kept for getError instead of being thrown.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread {
    private String storeName;
    private String firstValue;
    String secondValue;
    String thirdValue;
    String fourthValue;
    String fifthValue;
    String sixthValue;

    byte[] payload;
    private Exception error;

    public RecordSaveThread(String storeName, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, String sixthValue, byte[] payload) {
        this.storeName = storeName;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.sixthValue = sixthValue;
        this.payload = payload;
    }

    public final void run() {
        // A fourthValue of "0" skips the save entirely, and no store is opened.
        if ("0".equals(this.fourthValue)) {
            return;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(this.storeName, true);
            Thread.yield();
            Storage.writeString(recordStore, 1, this.firstValue);
            Storage.writeString(recordStore, 2, this.secondValue);
            Storage.writeString(recordStore, 3, this.thirdValue);
            Storage.writeString(recordStore, 4, this.fourthValue);
            Storage.writeString(recordStore, 5, this.fifthValue);
            Storage.writeString(recordStore, 6, this.sixthValue);
            Thread.yield();
            Storage.writeBytes(recordStore, 7, this.payload);
            // The payload reference is dropped after a successful write.
            this.payload = null;
            return;
        } catch (Exception ex) {
            this.error = ex;
            return;
        } finally {
            // Runs on success and on failure, including when openRecordStore failed and
            // recordStore is still null.
            GameController.closeStore(recordStore);
        }
    }

    /**
     * Null unless the save threw.
     */
    public final Exception getError() {
        return error;
    }
}
