import javax.microedition.rms.RecordStore;

/**
 * The account record store: records 1-3 hold the player's name, the portal session and the app
 * id, written as UTF-8 strings.
 */
public final class Storage {
    public static final String ACCOUNT_STORE = "account";

    /**
     * Returns {name, session, app id}, or null when nothing is stored or it cannot be read. Never
     * throws, since MenuCanvas calls it on every paint.
     */
    public static String[] readAccount() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(ACCOUNT_STORE, false);
            String[] account = new String[3];
            for (int i = 0; i < 3; i++) {
                account[i] = new String(store.getRecord(i + 1), "UTF-8");
            }
            return account;
        } catch (Exception e) {
            return null;
        } finally {
            GameController.closeStore(store);
        }
    }

    public static void writeString(RecordStore store, int recordId, String value) throws Exception {
        writeBytes(store, recordId, value.getBytes("UTF-8"));
    }

    /**
     * Replaces the record if it exists and adds it otherwise; records are added in id order.
     */
    public static void writeBytes(RecordStore store, int recordId, byte[] data) throws Exception {
        if (recordId < store.getNextRecordID()) {
            store.setRecord(recordId, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
    }
}
