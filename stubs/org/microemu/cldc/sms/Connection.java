package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the SMS payment service, which cannot be had here; MicroEmulator opens "sms://"
 * addresses through a class of this name. It is billing, so it answers unpaid: every message is
 * refused with an IOException. Only a test's own call to accept lets messages through; those are
 * kept in sent for that test to read.
 */
public class Connection implements ClosedConnection, MessageConnection
{
    // How many more messages are let through; nothing but a test's call to accept raises it.
    static int accepting = 0;
    // "address payload" of each message let through
    public static final Vector sent = new Vector();

    String address;

    // Lets the next count messages through; those after them are refused again.
    public static void accept( int count )
    {
        accepting = count;
    }

    public javax.microedition.io.Connection open( String name ) throws IOException
    {
        address = name;
        return this;
    }

    public Message newMessage( String type )
    {
        // The type is ignored, unlike WMA, which rejects an unknown type with
        // IllegalArgumentException.
        return new Text();
    }

    public void send( Message message ) throws IOException
    {
        if( accepting <= 0 )
        {
            throw new IOException( "payment refused" );
        }
        accepting--;
        sent.addElement( address + " " + ((Text)message).payload );
    }

    public void close()
    {
    }

    static class Text implements TextMessage
    {
        String payload;

        public void setPayloadText( String data )
        {
            payload = data;
        }
    }
}
