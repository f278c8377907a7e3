/*
 * Reads NDEF records from a stream into an NdefMessage, one record per loop pass while bytes
 * remain. Each pass reads the header byte and the type length. It then reads a one- or four-byte
 * payload length chosen by the SR bit, and an id length only when the IL bit is set, followed by
 * the type, id and payload. Oversized records are skipped, and the flag checks or an empty payload
 * can drop a record. Any exception stops the loop and is logged, so the caller gets the records
 * read so far. The first byte is taken as a record header, so the stream must start at a record
 * and not at a 03 TLV byte.
 */
package ndef;

import util.ByteDecoder;
import util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

// this is actually a robust 'ndef container' parser
// just meant to recover as much valid records in a given stream
public class NdefParser {
    public static final byte SIGNED_HEADER_FLAG_MASK = (byte) 0xE1;

    /**
     * Upper bound on each of the type, id and payload lengths; a larger value makes parse skip the
     * record.
     */
    public static final int MAX_FIELD_LENGTH = 8192;
    public static final int HEADER_SIZE_LIMIT = 18;
    public static final int MAX_BYTE_VALUE = 255;

    /**
     * As an int this is FFFFFF80. Because read() gives 0 to 255, header & -128 tests only bit
     * 0x80.
     */
    public static final int MESSAGE_BEGIN_FLAG = -128;
    public static final int MESSAGE_END_FLAG   = 0x40;
    public static final int CHUNK_FLAG         = 0x20;
    public static final int SHORT_RECORD_FLAG  = 0x10;
    public static final int ID_LENGTH_FLAG     = 0x08;
    public static final int TNF_MASK           = 0x07;

    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] EMPTY_TYPE_BYTES = new byte[] { -48, 0, 0 };

    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    public static final Charset US_ASCII_CHARSET = Charset.forName("US-ASCII");


    public static NdefMessage parse(InputStream inputStream) {
        final NdefMessage ndefMessage = new NdefMessage();

        try {
            // available() is exact for in-memory streams such as ByteArrayInputStream, and the
            // end-flag test below also depends on it.
            while (inputStream.available() > 0) {
                final int header = inputStream.read();

                final int typeLength = inputStream.read();
                final byte tnf = (byte) (header & TNF_MASK);
                final boolean shortRecord = (header & SHORT_RECORD_FLAG) != 0;
                final boolean isIdLengthPresent = (header & ID_LENGTH_FLAG) != 0;
                final boolean isChunk = (header & CHUNK_FLAG) != 0;

                final int payloadLength = readPayloadLength(inputStream, shortRecord);
                final int idLength = readIdLength(inputStream, isIdLengthPresent);

                // An oversized record is skipped with its type, id and payload bytes, so the next
                // pass reads the following record's header.
                if (!(typeLength <= MAX_FIELD_LENGTH
                    && payloadLength <= MAX_FIELD_LENGTH
                    && idLength      <= MAX_FIELD_LENGTH)) {
                    inputStream.skip((long) typeLength + idLength + payloadLength);
                    continue;
                }

                final byte[] type = ByteDecoder.readBytes(inputStream, typeLength);
                final byte[] id = ByteDecoder.readBytes(inputStream, idLength);
                final byte[] payload = ByteDecoder.readBytes(inputStream, payloadLength);

                // a first record without the begin flag or a last record without the end flag is dropped
                boolean isOk = true;

                // hasRecords stays false until a record is kept, so every record read before that
                // one needs the begin bit.
                if (!ndefMessage.hasRecords()
                        && (header & MESSAGE_BEGIN_FLAG) == 0) {
                    isOk = false;
                }
                if (inputStream.available() == 0
                        && (header & MESSAGE_END_FLAG) == 0) {
                    isOk = false;
                }

                // A record with a zero-length payload is dropped even though its bytes were
                // consumed.
                if (isOk && payload != null && payload.length > 0) {
                    ndefMessage.addRecord(new NdefRecord(tnf, isChunk, type, id, payload));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return ndefMessage;
    }

    private static int readIdLength(InputStream inputStream,
                                    boolean isIdLengthPresent) throws IOException {

        // Without the IL bit no byte is read and the id length is 0.
        return isIdLengthPresent ? inputStream.read() : 0;
    }

    private static int readPayloadLength(InputStream inputStream,
                                         boolean isPayloadLengthShort) throws IOException {

        if (isPayloadLengthShort) {
            return inputStream.read();
        } else {
            final byte[] buffer = ByteDecoder.readBytes(inputStream, 4);

            if (buffer != null) {
                // Each byte is taken unsigned, so none is sign-extended. For example, bytes
                // 00 00 01 2C give 300.
                return ByteDecoder.toInt(buffer);
            }
        }

        // A null buffer from readBytes gives a payload length of 0.
        return 0;
    }
}
