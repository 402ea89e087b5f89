/*
 * Keeps the game's progress, level, score, health, weapon and music setting in a record of the
 * MIDP record store named fotd.ini. The constructor sets defaults and calls loadSettings; when
 * that reports failure, it appends a record built from the current field values and remembers its
 * ID. saveSettings later overwrites the remembered record, so the record ID found on either path
 * is what links loading to saving. All three paths use the same byte layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore
{
    private String fileName;
    public  int    progress = 0;
    public  int    level = 1;
    public  int    score = 0;
    public  int    health = 0;
    public  int    weapon = 0;
    /**
     * ID of the record that saveSettings overwrites. It comes from the last record loadSettings
     * read, or from getNextRecordID in the constructor, and stays 0 when neither succeeds.
     */
    private int    recordId;
    public  boolean musicOn = false;

    public SettingsStore()
    {
        progress = 0;
        // Music defaults to on here, overriding the false field initialiser; a loaded record
        // replaces it.
        musicOn  = true;
        level    = 1;
        score    = 0;
        health   = 0;
        weapon   = 0;

        fileName = "fotd.ini";

        // A false result covers an empty store as well as any read error, and in both cases a new
        // record is appended.
        if ( !loadSettings() )
        {
            recordId = 0;

            RecordStore rs = null;
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bas);

            try
            {
                // Open up the record store
                rs = RecordStore.openRecordStore(fileName, true);
            }
            catch ( RecordStoreException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
                // If the store cannot be opened, the defaults stay in memory, nothing is written
                // and recordId stays 0.
                return;
            }

            try
            {
                // getNextRecordID returns the ID that the following addRecord will assign, which
                // is how saveSettings later finds this record.
                recordId = rs.getNextRecordID();
            }
            catch ( RecordStoreException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
            }


            try
            {
                // Layout: five 4-byte big-endian ints then one boolean byte, 21 bytes in all.
                // loadSettings and saveSettings use the same order, so a new field must go in the
                // same place in all three.
                ds.writeInt( progress );
                ds.writeInt( level );
                ds.writeInt( score );
                ds.writeInt( health );
                ds.writeInt( weapon );
                ds.writeBoolean( musicOn );

                ds.flush();
            }
            catch ( IOException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
            }
            byte[] buffer = bas.toByteArray();
            try
            {
                rs.addRecord
                (
                    buffer,
                    0,
                    buffer.length
                );

                // Reset the output stream
                bas.reset();
            }
            catch ( RecordStoreException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
            }

            try
            {
                rs.closeRecordStore();
            }
            catch ( RecordStoreException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the store opens, holds at least one record, every record reads in
     * full and the store closes without error.
     */
    private boolean loadSettings()
    {
        boolean result = true;

        int recordId, numRecords = 0;
        RecordStore recordStore = null;
        RecordEnumeration recordEnum = null;

        try
        {
            // Open up the record store
            recordStore = RecordStore.openRecordStore(fileName, true);
        }
        catch ( RecordStoreException ex )
        {
            System.out.println(ex);
            ex.printStackTrace();
            return false;
        }


        try
        {
            // On failure numRecords stays 0, so the method falls through to the empty-store case
            // and returns false.
            numRecords = recordStore.getNumRecords();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println(ex);
            ex.printStackTrace();
        }

        if ( numRecords > 0 )
        {
            try
            {
                // Enumerate all of the records
                recordEnum = recordStore.enumerateRecords
                (
                    null,
                    null,
                    false
                );
            }
            catch ( RecordStoreException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
                result = false;
            }
            try
            {
                // Each record overwrites all the fields and recordId, so with several records the
                // last one enumerated wins; no comparator fixes that order.
                while ( recordEnum.hasNextElement() )
                {
                    // Get the next record ID
                    recordId = recordEnum.nextRecordId();
                    ByteArrayInputStream bas = new ByteArrayInputStream
                    (
                        recordStore.getRecord(recordId)
                    );
                    DataInputStream ds = new DataInputStream(bas);
                    // A record shorter than 21 bytes raises EOFException partway through, and the
                    // fields read before it keep their new values.
                    try
                    {
                        this.recordId         = recordId;
                        this.progress         = ds.readInt();
                        this.level            = ds.readInt();
                        this.score            = ds.readInt();
                        this.health           = ds.readInt();
                        this.weapon           = ds.readInt();
                        this.musicOn          = ds.readBoolean();
                    }
                    catch ( EOFException ex )
                    {
                        System.out.println(ex);
                        ex.printStackTrace();
                        result = false;
                    }
                }
                recordEnum.destroy();
            }
            catch ( RecordStoreException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
                result = false;
            }
            catch ( IOException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
                result = false;
            }
        }
        else
        {
            result = false;
        }

        // The store is closed on both the success and failure paths; a failure to close also makes
        // the result false.
        try
        {
            // Close up the record store, its finished with
            recordStore.closeRecordStore();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println(ex);
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Overwrites the remembered record in place rather than adding one. If recordId is 0,
     * setRecord throws a RecordStoreException subclass, which is caught below, and nothing is
     * saved.
     */
    public final void saveSettings()
    {
        int recordId = this.recordId;
        RecordStore recordStore = null;
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bas);

        try
        {
            // Open up the record store
            recordStore = RecordStore.openRecordStore(fileName, true);
        }
        catch ( RecordStoreException ex )
        {
            System.out.println(ex);
            ex.printStackTrace();
            return;
        }

            try
            {
                // Must match the field order written by the constructor and read by loadSettings.
                ds.writeInt( progress );
                ds.writeInt( level );
                ds.writeInt( score );
                ds.writeInt( health );
                ds.writeInt( weapon );
                ds.writeBoolean( musicOn );

                ds.flush();
            }
            catch ( IOException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
            }
            byte[] buffer = bas.toByteArray();
            try
            {
                recordStore.setRecord
                (
                    recordId,
                    buffer,
                    0,
                    buffer.length
                );

                // Reset the output stream
                bas.reset();
            }
            catch ( RecordStoreException ex )
            {
                System.out.println(ex);
                ex.printStackTrace();
            }

        try
        {
            recordStore.closeRecordStore();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println(ex);
            ex.printStackTrace();
        }
    }
}
