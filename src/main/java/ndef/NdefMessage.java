/*
 * Collects records in insertion order and serializes them into bytes. toByteArray calls
 * writeRecords to lay the records end to end, then wraps the result in a 03, length, records, FE
 * block. writeRecords puts the begin flag on the first record and the end flag on the last.
 * writeRecord then emits each record as a header byte, type length, payload length (one or four
 * bytes), an id length only for a non-empty id, and then the type, id and payload bytes. The
 * header flags and the length fields are set by the same payload and id tests, so the two always
 * agree.
 */
package ndef;

import util.ByteDecoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class NdefMessage {

    private ArrayList<NdefRecord> records = new ArrayList<NdefRecord>();

    public void addRecord(NdefRecord ndefRecord) {
        records.add(ndefRecord);
    }

    public boolean hasRecords() {
        return !records.isEmpty();
    }

    public int getRecordCount() {
        return records.size();
    }

    /**
     * Returns the internal list, not a copy, so records added or removed through it change what
     * toByteArray later writes.
     */
    public ArrayList<NdefRecord> getRecords() {
        return records;
    }

    public NdefRecord[] toRecordArray() {
        return records.toArray(new NdefRecord[records.size()]);
    }

    /**
     * For example, a 20-byte message becomes 03 14 <20 bytes> FE. A 300-byte message becomes 03 FF
     * 01 2C <300 bytes> FE. The one-byte length ends at 254, as FF marks the three-byte form.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        writeRecords(getRecords(), bOut);
        final byte[] messageData = bOut.toByteArray();

        // ndef message TLV: 03 [len] message fe

        byte[] header = new byte[] { 0x03 };
        // -2 is the FE terminator byte, and the -1 below is the FF marker of the three-byte length
        // form.
        final byte[] terminator = new byte[] { -2 };

        final int messageLength = messageData.length;

        if (messageLength >= NdefParser.MAX_BYTE_VALUE) {
            byte[] len = ByteDecoder.shortToBytes((short) messageLength);
            header = ByteDecoder.concat(header, new byte[] { -1 });
            header = ByteDecoder.concat(header, len);
        } else {
            header = ByteDecoder.concat(header, new byte[] { (byte)messageLength });
        }

        byte[] data = ByteDecoder.concat(header, messageData);
        data = ByteDecoder.concat(data, terminator);

        return data;
    }

    public void writeRecords(Iterable<? extends NdefRecord> records, ByteArrayOutputStream byteArrayOutputStream) {
        // Casting -128 to a byte gives bit 0x80. For three records the flags start as 80, 00, 40.
        // A single record gets C0 because it is both first and last. An empty list writes nothing,
        // so toByteArray then returns 03 00 FE.
        byte flag = (byte)NdefParser.MESSAGE_BEGIN_FLAG;
        final Iterator<? extends NdefRecord> iterator = records.iterator();

        while (iterator.hasNext()) {
            final NdefRecord record = iterator.next();

            // This is checked after next(), so it is true only for the last record.
            if (!iterator.hasNext()) {
                flag |= NdefParser.MESSAGE_END_FLAG;
            }

            writeRecord(byteArrayOutputStream, flag, record);

            flag = 0;
        }
    }

    private void writeRecord(ByteArrayOutputStream byteArrayOutputStream,
                             byte header,
                             NdefRecord ndefRecord) {

        writeRecordHeader(byteArrayOutputStream, header, ndefRecord);

        // The three length fields come before the type, id and payload, in the order
        // NdefParser.parse reads them: type, payload, id.
        byteArrayOutputStream.write(ndefRecord.getType().length);
        writePayloadLength(byteArrayOutputStream, ndefRecord.getPayload().length);
        writeIdLength(byteArrayOutputStream, ndefRecord.getId().length);

        writeBytes(byteArrayOutputStream, ndefRecord.getType());
        writeBytes(byteArrayOutputStream, ndefRecord.getId());
        writeBytes(byteArrayOutputStream, ndefRecord.getPayload());
    }

    private void writeRecordHeader(ByteArrayOutputStream byteArrayOutputStream,
                                   byte header,
                                   NdefRecord ndefRecord) {

        // Example: a lone record with a 10-byte payload, no id and TNF 2 gets 80|40|10|02 = D2.
        header = setShortRecordFlag(header, ndefRecord);
        header = setIdLengthFlag(header, ndefRecord);
        header = setTypeNameFormat(header, ndefRecord);

        byteArrayOutputStream.write(header);
    }

    private byte setShortRecordFlag(byte header, NdefRecord ndefRecord) {
        // This uses the same 255 limit as writePayloadLength, so the SR bit is set exactly when
        // the payload length takes one byte.
        if (ndefRecord.getPayload().length <= NdefParser.MAX_BYTE_VALUE) {
            header |= NdefParser.SHORT_RECORD_FLAG;
        }

        return header;
    }

    private byte setIdLengthFlag(byte header, NdefRecord ndefRecord) {
        if (ndefRecord.getId().length > 0) {
            header |= NdefParser.ID_LENGTH_FLAG;
        }

        return header;
    }

    private byte setTypeNameFormat(byte header, NdefRecord ndefRecord) {
        header |= ndefRecord.getTnf();

        return header;
    }

    private void writeBytes(ByteArrayOutputStream bOut, byte[] bytes) {
        bOut.write(bytes, 0, bytes.length);
    }

    private void writeIdLength(ByteArrayOutputStream bOut, int length) {
        if (length > 0) {
            bOut.write(length);
        }
    }

    private void writePayloadLength(ByteArrayOutputStream bOut, int length) {
        if (length <= NdefParser.MAX_BYTE_VALUE) {
            bOut.write(length);
        } else {
            final byte[] payloadLengthArray = new byte[4];

            // The four bytes are big-endian: a 300-byte payload gives 00 00 01 2C.
            payloadLengthArray[0] = (byte) (length >>> 24);
            payloadLengthArray[1] = (byte) (length >>> 16);
            payloadLengthArray[2] = (byte) (length >>> 8);
            payloadLengthArray[3] = (byte) (length & 0xFF);

            bOut.write(payloadLengthArray, 0, payloadLengthArray.length);
        }
    }
}
