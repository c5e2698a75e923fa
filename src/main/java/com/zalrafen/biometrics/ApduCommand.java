package com.zalrafen.biometrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * The field order in writeToParcel must stay the same as the read order in the Parcel constructor.
 * success is not parcelled.
 */
public class ApduCommand implements Parcelable {
    private static String TAG = ApduCommand.class.getName();
    public byte cla;
    public byte ins;
    public byte p1;
    public byte p2;
    public byte command[];
    public byte response[];
    public byte sw1;
    public byte sw2;
    boolean success = false;

    public static final Creator<ApduCommand> CREATOR = new Creator<ApduCommand>() {
        @Override
        public ApduCommand createFromParcel(Parcel in) {
            return new ApduCommand(in);
        }

        @Override
        public ApduCommand[] newArray(int size) {
            return new ApduCommand[size];
        }
    };

    /**
     * Header form. getCommandBytes will prepend CLA INS P1 P2 and a one-byte length to this data.
     */
    public ApduCommand(byte cla, byte ins, byte p1, byte p2,  byte[] command) {
        // Use this cmd format when APDU format is CLA INS P1 P2 P3 DATA FIELD(s)
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.command = command;
    }

    /**
     * success is not in the parcel, so an unparcelled command always reports false until
     * setResponse runs again.
     */
    private ApduCommand(Parcel data) {
        cla = data.readByte();
        ins = data.readByte();
        p1 = data.readByte();
        p2 = data.readByte();
        command = data.createByteArray();
        response = data.createByteArray();
        sw1 = data.readByte();
        sw2 = data.readByte();
    }

    /**
     * Two hex digits make one byte, and an odd trailing digit is dropped. For example, "00A4040"
     * has length 7, which becomes 6, giving the bytes 00 A4 04.
     */
    public ApduCommand(String commandString) {
        // This constructor allows the creation of ApduCommand objects from hex strings
        // All four header bytes at -1 are the marker getCommandBytes checks for the full-APDU
        // path. A header command built with 0xFF in all four bytes takes the same path.
        cla = -1;
        ins = -1;
        p1 = -1;
        p2 = -1;
        int len = commandString.length();
        if(len % 2 != 0)
            len--;
        command = new byte[len / 2];
        for(int i = 0; i < len; i += 2)
            command[i / 2] = (byte)((Character.digit(commandString.charAt(i), 16) << 4) + Character.digit(commandString.charAt(i + 1), 16));
    }

    /**
     * The array is stored by reference, so later changes by the caller change what gets sent.
     */
    public ApduCommand(byte apdu[]) {
        // Use this cmd format when the complete APDU is an array of bytes
        cla = -1;
        ins = -1;
        p1 = -1;
        p2 = -1;
        command = apdu;
    }

    /**
     * For the full-APDU form, returns a copy, or null when there is no data. For the header form,
     * the length byte keeps only the low 8 bits, so 300 data bytes are announced as 44.
     */
    public byte[] getCommandBytes() {
        // This routine prepares the APDU for sending.
        // It creates an array of bytes containing the header (CLA INS P1 P2) and the data field
        // The format of an ISO-7816 APDU is CLA INS P1 P2 LC DATA LE - we don't handle LE !
        byte result[];
        int command_len = 0;
        Log.d(TAG, "getCommandBytes()");
        if(null == command) {
            command_len = 0;
        }
        else {
            command_len = command.length;
        }
        Log.d(TAG, "XXX there is a complete APDU in the command object");
        if(cla == -1 && ins == -1 && p1 == -1 && p2 == -1) {
            Log.d(TAG, "getCommandBytes(1): using full APDU, cmd_length = " + command_len);
            if(command_len > 0) {
                result = new byte[command_len];
                System.arraycopy(command, 0, result, 0, command_len);
                return result;
            } else {
                return null;
            }
        } else {
            Log.d(TAG, "getCommandBytes(1): using legacy APDU, cmd_length = " + command_len);
            result = new byte[5 + command_len];
            result[0] = cla;
            result[1] = ins;
            result[2] = p1;
            result[3] = p2;
            result[4] = (byte)(command_len & 0xff);
            if(command_len > 0)
                System.arraycopy(command, 0, result, 5, command_len);
            return result;
        }
    }

    /**
     * The last two bytes become sw1 and sw2. Fewer than two bytes marks failure and leaves the
     * previous response unchanged. success only means two or more bytes arrived, not a particular
     * status word. For example, {0x01,0x90,0x00} gives response {0x01}, sw1 0x90 and sw2 0x00.
     */
    public void setResponse(byte responseBytes[]) {
        int response_len = responseBytes.length;
        if(0 == response_len || 1 == response_len) {
            sw1 = 0;
            sw2 = 0;
            success = false;
            return;
        }
        success = true;
        sw1 = responseBytes[response_len - 2];
        sw2 = responseBytes[response_len - 1];
        if(2 == response_len) {
            response = new byte[0];
        } else {
            response = new byte[response_len - 2];
            System.arraycopy(responseBytes, 0, response, 0, response_len - 2);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(cla);
        parcel.writeByte(ins);
        parcel.writeByte(p1);
        parcel.writeByte(p2);
        parcel.writeByteArray(command);
        parcel.writeByteArray(response);
        parcel.writeByte(sw1);
        parcel.writeByte(sw2);
    }
}
