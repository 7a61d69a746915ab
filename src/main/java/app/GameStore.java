package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Pays by text message: sends them through the Wireless Messaging API on a thread of its own, and
 * keeps the paid messages not yet spent, with the game's progress value, in a record store.
 */
public final class GameStore implements Runnable
{
    // Paid messages not yet spent on a purchase
    public static int credits;
    /**
     * Written by the sending thread and read by the game loop, hence volatile.
     */
    static volatile boolean sending;
    static volatile int sendResult;

    // Record 1 holds the credits and record 2 the progress value.
    static final String STORE_NAME = "smspay";
    static final int CREDITS_RECORD = 1;
    static final int PROGRESS_RECORD = 2;

    int count;
    String number;
    String text;

    /**
     * Starts sending count messages of text to number. Each one sent adds a credit, saved at once,
     * and the first that fails ends the sending.
     */
    public void sendSms( int count, String number, String text )
    {
        this.count = count;
        this.number = number;
        this.text = text;
        // Set before the thread starts, so isSending is true as soon as sendSms returns.
        sending = true;
        new Thread( this ).start();
    }

    public void run()
    {
        int result = 0;
        MessageConnection connection = null;
        try
        {
            connection = (MessageConnection)Connector.open( "sms://" + number );
            for( int i=0; i<count; i++ )
            {
                TextMessage message = (TextMessage)connection.newMessage( MessageConnection.TEXT_MESSAGE );
                message.setPayloadText( text );
                connection.send( message );
                // Each message is counted and saved as soon as it is sent, so those already paid
                // for stay credited when a later one fails.
                credits++;
                saveCredits( credits );
            }
        }
        catch( Exception e )
        {
            // Any failure, including failing to open the connection, gives 1; the credits counted
            // so far are kept.
            result = 1;
        }
        try
        {
            if( connection != null )
            {
                connection.close();
            }
        }
        catch( Exception e )
        {
        }
        // The result is stored before sending is cleared, so a caller that sees sending false
        // reads this run's outcome.
        sendResult = result;
        sending = false;
    }

    // True until the sending thread has ended.
    public static boolean isSending()
    {
        return sending;
    }

    // 0 when every message was sent, 1 when one failed.
    public static int getSendResult()
    {
        return sendResult;
    }

    public static int loadCredits()
    {
        return readValue( CREDITS_RECORD );
    }

    public static void saveCredits( int value )
    {
        writeValue( CREDITS_RECORD, value );
    }

    public static void saveProgress( int value )
    {
        writeValue( PROGRESS_RECORD, value );
    }

    // Returns the int kept in the record, or 0 when there is none yet.
    static int readValue( int recordId )
    {
        int value = 0;
        try
        {
            RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );
            // Records are only ever added in order from 1, so having at least recordId records
            // means this one exists.
            if( rs.getNumRecords() >= recordId )
            {
                value = new DataInputStream( new ByteArrayInputStream( rs.getRecord( recordId ) ) ).readInt();
            }
            rs.closeRecordStore();
        }
        catch( Exception e )
        {
        }
        return value;
    }

    // Keeps value in the record, first adding zero records up to it when the store is new.
    static void writeValue( int recordId, int value )
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new DataOutputStream( baos ).writeInt( value );
            byte data[] = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );
            while( rs.getNumRecords() < recordId )
            {
                // Blank records of the same length read back as 0.
                rs.addRecord( new byte[data.length], 0, data.length );
            }
            rs.setRecord( recordId, data, 0, data.length );
            rs.closeRecordStore();
        }
        catch( Exception e )
        {
        }
    }
}
