package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's supplies between fights, and the progress kept in the record store.
 */
public final class Shop {
    private static final String STORE = "ftank";

    public static void open() {
        reset();
    }

    /**
     * Refills the special shells to the supply that shop row 3 gives and chooses the normal
     * shell.
     */
    public static void reset() {
        for (int kind = 1; kind < GameCanvas.weaponAmmo.length; kind++) {
            GameCanvas.weaponAmmo[kind] = 30 + GameCanvas.getUpgradeLevel(GameCanvas.supplyUpgradeIndex) * 10;
        }
        Base.weaponIndex = 0;
    }

    /**
     * Keeps coins, upgrade levels, open levels and scenes, spare tanks, air strikes and whether
     * the tutorial is done.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameCanvas.base.getCoins());
            for (int i = 0; i < GameCanvas.upgradeLevels.length; i++) {
                out.writeInt(GameCanvas.upgradeLevels[i]);
            }
            for (int i = 0; i < GameCanvas.sceneLevelCounts.length; i++) {
                out.writeInt(GameCanvas.sceneLevelCounts[i]);
            }
            out.writeInt(GameCanvas.unlockedScenes);
            out.writeInt(GameCanvas.lives);
            out.writeInt(GameCanvas.airStrikes);
            out.writeBoolean(GameCanvas.tutorialDone);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores what save kept. With nothing saved, tutorialDone is false, so that the first play of
     * scene 1, level 1 runs the tutorial.
     */
    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                GameCanvas.tutorialDone = false;
            } else {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                GameCanvas.base.setCoins(in.readInt());
                for (int i = 0; i < GameCanvas.upgradeLevels.length; i++) {
                    GameCanvas.upgradeLevels[i] = in.readInt();
                }
                for (int i = 0; i < GameCanvas.sceneLevelCounts.length; i++) {
                    GameCanvas.sceneLevelCounts[i] = in.readInt();
                }
                GameCanvas.unlockedScenes = in.readInt();
                GameCanvas.lives = in.readInt();
                GameCanvas.airStrikes = in.readInt();
                GameCanvas.tutorialDone = in.readBoolean();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
