package com.synetec.libplugins.plugin.video.codec;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits H.264 byte-stream into NAL units by looking for start-codes
 */
public class StartCodeSplitter {
    private static final Logger LOG = LoggerFactory.getLogger(StartCodeSplitter.class);

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    //--------------------------------------------------------------------------
    // attributes

    final String    splitterName = "StartCodeSplitter";

    /**
     * Unread bytes are always buffer[readPos, writePos); readPos never exceeds writePos.
     */
    int     readPos  = 0;       // [0..cap), the next location to read from
    int                  writePos = 0;  // [0..cap), the next location to write to

    /**
     * Grows in append (doubling, or to the size needed), so it can reach any size the stream demands;
     * it never shrinks.
     */
    int     capacity;
    byte[]  buffer;

    StartCodeSplitter( int size_ )
    {
        capacity = size_;
        buffer = new byte[ capacity ];
    }

    /**
     * Counts only the tail space after writePos; space freed before readPos is reclaimed only by
     * compact().
     */
    private boolean hasRoom( int length_ )
    {
        return (capacity-writePos) >= length_;
    }

    /**
     * Moves the unread bytes to the start of the buffer.
     */
    private void compact()
    {
        // Locks this object so a shift of unread bytes cannot interleave with append or
        // nextNalUnit moving the indices.
        synchronized ( this ) {
            if ( readPos > 0 ) {
                System.arraycopy(buffer, readPos, buffer, 0, writePos - readPos);
                writePos -= readPos;
                readPos = 0;
            }
        }
    }


    public boolean startsWithStartCode( byte[] bytes, int offset_, int end_ )
    {
        // Reads at most four bytes and never past end_, so a short tail yields a partial register
        // that cannot match.
        int max = Math.min( offset_ +4, end_ );

        // Starting at -1 fills the register with 0xFF bytes, so fewer than four real bytes can
        // never look like 00 00 00 01.
        int shift_reg = -1;
        for ( int i=offset_; i < max; ++i ) {
            shift_reg = (shift_reg << 8) | (bytes[i]&0x00FF);
        }
        // Only the four-byte form 00 00 00 01 matches here; a three-byte 00 00 01 start-code does
        // not.
        return (shift_reg&0xFFFFFFFF) == 0x0000001;
    }

    public boolean append( byte[] data_, int length_ )
    {
        synchronized ( this ) {
            // Compacting first avoids growing the buffer when enough space sits before readPos.
            if ( !hasRoom( length_ )) {
                // compact to see if that makes enough room
                compact();

                // if not, resize the buffer (double its size)
                if ( !hasRoom( length_ )) {
                    // Doubles, or grows to the needed size when length_ exceeds the doubled free
                    // space.
                    capacity = Math.max( capacity*2, writePos + length_ );
                    byte[] new_buffer = new byte[capacity];
                    // Copies only up to writePos; after compact() this holds every unread byte,
                    // since readPos is then 0.
                    System.arraycopy( buffer,0, new_buffer,0, writePos );
                    buffer = new_buffer;
                    LOG.error( "H264 StartCodeSplitter ran out of memory; doubled work buffer size." );
                }
            }
            System.arraycopy( data_,0, buffer,writePos, length_ );
            writePos += length_;
        }
        return true;
    }

    /**
     * Walks until the first 00 00 00 01 start-code, tracked in a moving shift register.
     *
     * @return offset of the first byte of the found start-code; -1 if no start-code present
     */
    private int findStartCode( byte[] bytes, int first_, int queue_end )
    {
        // Priming with -1 means no match fires until four real bytes are shifted in; for 00 00 00
        // 01 ending at i=9 the start-code begins at 6.
        int shift_reg = -1;
        for ( int i=first_; i < queue_end; ++i ) {
            shift_reg = (shift_reg<<8) | (bytes[i]&0x00FF);
            if ( (shift_reg&0xFFFFFFFF) == 0x0000001 ) {
                int return_val = i - 3;
                return return_val;
            }
        }
        return -1;
    }

    /***
     * find the first full start code sequence after a given offset
     * @param offset_ after which the search will resume
     * @return return location of the start code; -1 if not found
     */
    private int findStartCodeFrom( int offset_ )
    {
        // Skipping four bytes past readPos steps over the start-code at the head of the buffer, so
        // the next one found ends the current unit.
        return findStartCode( buffer,offset_+readPos, writePos );
    }


    public static String summarizeBytes( byte[] bytes_ )
    {
        int mid_len = 32;
        // Shows at most 32 bytes from each end; arrays shorter than 64 bytes show overlapping
        // bytes in both halves.
        int amt = Math.min( bytes_.length, mid_len );

        return toHex( Arrays.copyOfRange( bytes_, 0, amt )) + "..." + toHex( Arrays.copyOfRange( bytes_, Math.max(0,bytes_.length-mid_len), bytes_.length ));
    }

    /** helper to convert a byte array into printable hex-string
     */
    public static String toHex( byte[] bytes_ ) {
        char[] hex_chars = new char[bytes_.length*2];
        for ( int i=0; i< bytes_.length; ++i ) {
            int v = bytes_[i] & 0xFF;
            hex_chars[i*2  ] = HEX_DIGITS[v >>>4];
            hex_chars[i*2+1] = HEX_DIGITS[v &0xF];
        }
        return new String( hex_chars);
    }

    public static String bufferToHex( ByteBuffer bb_, int requested_length )
    {
        // Reading through a duplicate leaves the caller's position unchanged.
        ByteBuffer buffer = bb_.duplicate();
        int amt = Math.min( requested_length, buffer.limit() - buffer.position() );

        // convert the ByteBuffer to a hex-string
        char[] hex_chars = new char[requested_length*2];
        for ( int i=0; i< amt; ++i ) {
            int v = buffer.get() & 0xFF;
            hex_chars[i*2  ] = HEX_DIGITS[v >>>4];
            hex_chars[i*2+1] = HEX_DIGITS[v &0xF];
        }
        return new String( hex_chars);
    }

    public static String describeBuffer( ByteBuffer bb_ )
    {
        if ( bb_.position() == bb_.limit()) return "ByteBuffer( zero size )";

        ByteBuffer endOfBuffer = bb_.duplicate();
        // Points the copy at the last 32 bytes, of which bufferToHex prints 16.
        endOfBuffer.position(Math.max( 0, bb_.limit()-32 ));

        return "ByteBuffer(" + bb_.position() + "," + bb_.limit() + "|"+(bb_.limit()-bb_.position()) + ") => " +
                bufferToHex( bb_,72 ) + "..." +
                bufferToHex( endOfBuffer, 16 );
    }

    /***
     * Breaks up the incoming buffer into separate H264 NAL nuggets, returning the next one.
     * @return a wrapped array[], can be used as a ByteBuffer too; null if no complete unit is available.
     */
    public ByteBuffer nextNalUnit()
    {
        ByteBuffer returnValue = null;
        synchronized ( this ) {
            // Searched under the lock, so no other thread moves readPos or writePos meanwhile.
            int break_after = findStartCodeFrom( 4 );
            // A unit is emitted only when a following start-code bounds it, so the final unit
            // stays buffered until more data arrives.
            if ( break_after > readPos ) {
                if ( startsWithStartCode( buffer, readPos, writePos )) {
                    // Wraps the internal array without copying; a later compact() or append can
                    // overwrite these bytes, so consumers must use them before feeding more data.
                    returnValue = ByteBuffer.wrap( buffer, readPos, break_after-readPos );
                } else {
                    // there is garbage preamble, but we don't know where the NAL units end...
                    LOG.warn( "No start code found at start of buffer [" + readPos + "," + writePos + "]" +
                            summarizeBytes( Arrays.copyOfRange( buffer, readPos, writePos) ));
                }
                // Advances even when the head had no start-code, discarding the preamble so
                // parsing resyncs on the next start-code.
                readPos = break_after;
            }
        }
        return returnValue;
    }
}
