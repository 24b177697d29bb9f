/*
 * Rebuilds Nearby connection, payload and pairing objects from Android Parcels, acting as one
 * Parcelable.Creator whose kind field picks one of 29 numbered layouts or a fallback layout.
 * createFromParcel and newArray both switch on that kind, so each number must map to the same
 * class in both. Every layout follows one pattern: get the object's end position from
 * ParcelFieldReader, read headers in a loop, dispatch on the field id in each header's low 16
 * bits, send unknown ids to skipField, call checkEnd, then build the result. Binder fields are
 * turned into local interfaces or proxies after the loop. Kind 17 also reads a length-prefixed
 * byte block from a file descriptor through readLengthPrefixed.
 */
package app.nearby.connection;

import app.ui.pairing.ParcelFieldReader;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionOptions;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.zzaa;
import com.google.android.gms.nearby.connection.zzo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * One class serves many result types, and callers choose the layout by constructing it with a
 * kind. Its only state is the final kind field, so repeated createFromParcel or newArray calls on
 * one instance do not affect one another; all parsing state lives in locals.
 */
public final class NearbyParcelCreator implements Parcelable.Creator {
    /**
     * Selects the layout. The values 0 through 28 each name one class, and any other value,
     * negative ones included, falls to the default branches, which build DefaultData.
     */
    public final int kind;

    /**
     * No range check is made here; an unexpected kind is noticed only when it lands in the default
     * branch of each switch.
     */
    public NearbyParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Reads a length as an int, then exactly that many bytes, copying through an 8192-byte buffer.
     * For a length of 20000 with full reads, the loop copies 8192, then 8192, then 3616 bytes and
     * returns a 20000-byte array. For a length of 0 the loop body never runs and an empty array
     * comes back.
     */
    private static byte[] readLengthPrefixed(DataInputStream in) throws IOException {
        // DataInputStream.readInt consumes four bytes, high byte first, and throws EOFException if
        // the stream ends before all four arrive.
        int length = in.readInt();
        // A negative prefix is rejected before any allocation. Without this check, Math.min below
        // would pass a negative capacity, and the ByteArrayOutputStream constructor throws
        // IllegalArgumentException on that.
        if (length < 0) {
            throw new IOException("Invalid length prefix: " + length);
        }
        byte[] buffer = new byte[8192];
        // The initial capacity is capped at the buffer size, so a large declared length such as
        // 100 million does not cause a matching up-front allocation; the output grows only as
        // bytes actually arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than requested, so the loop tracks remaining instead of
            // assuming one full read. Each request is capped at both the bytes still owed and the
            // buffer length, so it never reads past the declared block.
            int read = in.read(buffer, 0, Math.min(remaining, buffer.length));
            // A result of -1 before the declared length is reached means the stream ended early.
            // EOFException is an IOException, so the kind 17 branch wraps it like any other read
            // failure.
            if (read < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            // remaining only shrinks by the count actually read, so a stream that yields one byte
            // per call still ends with exactly length bytes written.
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Reads one object whose layout is chosen by kind and returns it as a plain Object. The caller
     * relies on it being the class that newArray uses for the same kind. In every branch, fields
     * absent from the parcel keep the defaults declared before the loop. A field id that appears
     * twice keeps only its last value, because each read overwrites the local.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // kind is final, so a given instance takes the same branch on every call. The branches
        // share no locals, and each declares its own dataPosition.
        switch (this.kind) {
            // Kind 0 reads status as id 1 and a callback binder as id 2, then resolves the binder
            // against the IBooleanCallback descriptor.
            case 0: {
                // The value returned here serves as the end bound for the field loop and is passed
                // again to checkEnd after it. The loop relies on each reader or skipField call
                // moving dataPosition past that field's payload.
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                BooleanCallback nearbyBooleanCallback = null;
                int status = 0;
                IBinder binder = null;
                // Each pass reads one header int and then lets the matching reader consume the
                // field that follows. The loop stops once dataPosition reaches the end bound.
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    // Casting to char keeps only the low 16 bits of the header, and those bits are
                    // the field id. For example, a header of 0x00080002 gives id 2. The full
                    // header is still passed to the readers.
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            // Field ids this layout does not handle go to skipField instead of
                            // raising an error, so extra fields do not stop parsing.
                            ParcelFieldReader.skipField(header, parcel);
                        } else {
                            binder = ParcelFieldReader.readBinder(header, parcel);
                        }
                    } else {
                        status = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                // checkEnd receives the same end position after the loop. It runs before any
                // binder lookup, so all fields are read before the result is assembled.
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // A missing binder field leaves the callback null; no proxy is built around a null
                // binder.
                if (binder != null) {
                    // Binder.queryLocalInterface returns the in-process implementation when the
                    // binder belongs to this process and matches the descriptor; otherwise it
                    // returns null.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
                    // A matching local object is used directly. A null result or an object of
                    // another type causes the binder to be wrapped in BooleanCallbackProxy.
                    nearbyBooleanCallback = localInterface instanceof BooleanCallback ? (BooleanCallback) localInterface : new BooleanCallbackProxy(binder);
                }
                // BooleanResultData is built with a no-argument constructor and filled after
                // parsing, so status stays 0 when field 1 is absent.
                BooleanResultData booleanResultData = new BooleanResultData();
                booleanResultData.status = status;
                booleanResultData.callback = nearbyBooleanCallback;
                return booleanResultData;
            }
            // Kind 1 reads the same two fields with the same ids and descriptor as kind 0; it
            // differs only in returning FlaggedResultData.
            case 1: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                BooleanCallback nearbyBooleanCallback = null;
                int status = 0;
                IBinder binder = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            ParcelFieldReader.skipField(header, parcel);
                        } else {
                            binder = ParcelFieldReader.readBinder(header, parcel);
                        }
                    } else {
                        status = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
                    nearbyBooleanCallback = localInterface instanceof BooleanCallback ? (BooleanCallback) localInterface : new BooleanCallbackProxy(binder);
                }
                // Filled the same way as kind 0, so a parcel valid for one kind also parses under
                // the other.
                FlaggedResultData flaggedResultData = new FlaggedResultData();
                flaggedResultData.status = status;
                flaggedResultData.callback = nearbyBooleanCallback;
                return flaggedResultData;
            }
            // Kind 2 reads eight fields with ids 1 to 8: three binders, a string, a byte array, an
            // int and two nested objects. Unlike kinds 0 and 1, the binders are passed on raw,
            // with no queryLocalInterface step.
            case 2: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                IBinder firstBinder = null;
                IBinder secondBinder = null;
                String name = null;
                byte[] bytes = null;
                IBinder thirdBinder = null;
                ParcelableOptions connectionConfig = null;
                zzo footerParcel = null;
                // status defaults to 0 and every reference defaults to null until its id is seen.
                int status = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    // This branch dispatches with a switch instead of nested ifs. Both forms map
                    // each id to exactly one local, with skipField as the fallback.
                    switch (typeChar) {
                        case 1:
                            firstBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 2:
                            secondBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 3:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 4:
                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 5:
                            thirdBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 6:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 7:
                            // The cast must match the creator passed in. If the nested type
                            // changes, both the cast and the CREATOR argument must change
                            // together.
                            connectionConfig = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            break;
                        case 8:
                            // zzo is read through its own CREATOR and cast to zzo.
                            footerParcel = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow field id order 1 to 8, from firstBinder through
                // footerParcel.
                return new PayloadPacket(firstBinder, secondBinder, name, bytes, thirdBinder, status, connectionConfig, footerParcel);
            }
            // Kind 3 reverses the order used by kinds 0 and 1: id 1 is the listener binder, and id
            // 2 is a long rather than an int.
            case 3: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                long id = 0L;
                ResultListener resultListener = null;
                IBinder binder = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            ParcelFieldReader.skipField(header, parcel);
                        } else {
                            // A missing id 2 leaves the id at 0L.
                            id = ParcelFieldReader.readLong(header, parcel);
                        }
                    } else {
                        binder = ParcelFieldReader.readBinder(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The listener is resolved like the callbacks above, but against the
                // IResultListener descriptor. When no local object matches, it falls back to
                // ResultListenerProxy.
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IResultListener");
                    resultListener = localInterface instanceof ResultListener ? (ResultListener) localInterface : new ResultListenerProxy(binder);
                }
                // The listener and id are assigned after parsing, so either one can be null or 0
                // on the result.
                ResultListenerData resultListenerData = new ResultListenerData();
                resultListenerData.listener = resultListener;
                resultListenerData.id = id;
                return resultListenerData;
            }
            // Kind 4 handles no field ids. Every header goes straight to skipField, so any content
            // up to the end bound is consumed and discarded, and the new EmptyParcelData carries
            // nothing from the parcel.
            case 4: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                while (parcel.dataPosition() < dataPosition) {
                    ParcelFieldReader.skipField(parcel.readInt(), parcel);
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                return new EmptyParcelData();
            }
            // Kind 5 reads a name as id 1, status as id 2, ParcelableOptions as id 3 and zzo as id
            // 4.
            case 5: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                zzo statusProto = null;
                int status = 0;
                ParcelableOptions statusFlags = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    // The nested ifs test ids 1, 2, 3 and 4 in turn; any other id falls through to
                    // skipField at the deepest level.
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            if (typeChar != 0x3) {
                                if (typeChar != 0x4) {
                                    ParcelFieldReader.skipField(header, parcel);
                                } else {
                                    statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                                }
                            } else {
                                statusFlags = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            }
                        } else {
                            status = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        name = ParcelFieldReader.readString(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The constructor takes name, status, options, then zzo, which is field id order.
                return new StatusData(name, status, statusFlags, statusProto);
            }
            // Kind 6 extends the kind 5 shape with two ints at ids 3 and 4. This moves the
            // ParcelableOptions and zzo fields to ids 5 and 6, so the ids for those nested types
            // differ between the two kinds.
            case 6: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                ParcelableOptions statusFlags = null;
                zzo statusProto = null;
                int status = 0;
                int firstCount = 0;
                int secondCount = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 2:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 3:
                            firstCount = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 4:
                            secondCount = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 5:
                            statusFlags = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            break;
                        case 6:
                            statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 6, with both counts between status and the
                // nested objects.
                return new StatusWithCountsData(name, status, firstCount, secondCount, statusFlags, statusProto);
            }
            // Kind 7 is the widest status layout, covering ids 1 to 12: three strings, two
            // booleans, three byte arrays, two ints and the two nested objects.
            case 7: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                String secondName = null;
                String thirdName = null;
                byte[] bytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                ParcelableOptions statusFlags = null;
                zzo statusProto = null;
                int status = 0;
                int code = 0;
                boolean flag = false;
                boolean secondFlag = false;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 2:
                            secondName = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 3:
                            thirdName = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 4:
                            // The first boolean is id 4, between the strings and the byte arrays;
                            // the second boolean is id 8, after them.
                            flag = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 5:
                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 6:
                            secondBytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 7:
                            thirdBytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 8:
                            secondFlag = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 9:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 10:
                            statusFlags = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            break;
                        case 11:
                            statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        case 12:
                            // code is the last id, 12, and status here is id 9 rather than id 2 as
                            // in kinds 5, 6 and 8.
                            code = ParcelFieldReader.readInt(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments are passed in field id order 1 to 12, so the booleans sit at
                // positions 4 and 8 in the constructor call.
                return new ExtendedStatusData(name, secondName, thirdName, flag, bytes, secondBytes, thirdBytes, secondFlag, status, statusFlags, statusProto, code);
            }
            // Kind 8 reads a name as id 1, status as id 2, a byte array as id 3, code as id 4,
            // then ParcelableOptions and zzo as ids 5 and 6.
            case 8: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                byte[] bytes = null;
                ParcelableOptions statusFlags = null;
                zzo statusProto = null;
                int status = 0;
                int code = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 2:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 3:
                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 4:
                            code = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 5:
                            statusFlags = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            break;
                        case 6:
                            statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 6.
                return new StatusBytesData(name, status, bytes, code, statusFlags, statusProto);
            }
            // Kind 9 uses the same ids and types as kind 5 (name 1, status 2, options 3, zzo 4).
            // Only the class built differs.
            case 9: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                zzo statusProto = null;
                int status = 0;
                ParcelableOptions statusFlags = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            if (typeChar != 0x3) {
                                if (typeChar != 0x4) {
                                    ParcelFieldReader.skipField(header, parcel);
                                } else {
                                    statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                                }
                            } else {
                                statusFlags = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            }
                        } else {
                            status = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        name = ParcelFieldReader.readString(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments are in the same order as kind 5's StatusData call.
                return new ConnectionDisconnectParcel(name, status, statusFlags, statusProto);
            }
            // Kind 10 reads a name as id 1, status as id 2, a zzaa as id 3, code as id 4 and zzo
            // as id 5. It has no ParcelableOptions field.
            case 10: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                zzaa remoteConfig = null;
                zzo statusProto = null;
                int status = 0;
                int code = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            if (typeChar != 0x3) {
                                if (typeChar != 0x4) {
                                    if (typeChar != 0x5) {
                                        ParcelFieldReader.skipField(header, parcel);
                                    } else {
                                        statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                                    }
                                } else {
                                    code = ParcelFieldReader.readInt(header, parcel);
                                }
                            } else {
                                // zzaa is read through its own CREATOR, and the cast matches that
                                // creator.
                                remoteConfig = (zzaa) ParcelFieldReader.readParcelable(parcel, header, zzaa.CREATOR);
                            }
                        } else {
                            status = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        name = ParcelFieldReader.readString(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 5.
                return new ConnectionResultParcel(name, status, remoteConfig, code, statusProto);
            }
            // Kind 11 reads three strings as ids 1 to 3, a BluetoothDevice as id 4, a byte array
            // as id 5, status as id 6 and zzo as id 7.
            case 11: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                String secondName = null;
                String thirdName = null;
                BluetoothDevice bluetoothDevice = null;
                byte[] bytes = null;
                zzo statusProto = null;
                int status = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 2:
                            secondName = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 3:
                            thirdName = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 4:
                            // BluetoothDevice is a framework Parcelable, so its own CREATOR
                            // rebuilds it from the nested data.
                            bluetoothDevice = (BluetoothDevice) ParcelFieldReader.readParcelable(parcel, header, BluetoothDevice.CREATOR);
                            break;
                        case 5:
                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 6:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 7:
                            statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 7.
                return new BluetoothEndpointParcel(name, secondName, thirdName, bluetoothDevice, bytes, status, statusProto);
            }
            // Kind 12 is the smallest status layout: a name as id 1, status as id 2 and zzo as id
            // 3.
            case 12: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                int status = 0;
                zzo statusProto = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            if (typeChar != 0x3) {
                                ParcelFieldReader.skipField(header, parcel);
                            } else {
                                statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            }
                        } else {
                            status = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        name = ParcelFieldReader.readString(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // Any of the three may be left at its default if its id was never seen.
                return new ConnectionStatusParcel(name, status, statusProto);
            }
            // Kind 13 reads a name, a nested PayloadDescriptorData as id 2, a boolean as id 3,
            // status as id 4, then ParcelableOptions and zzo as ids 5 and 6.
            case 13: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                PayloadDescriptorData pileDescriptor = null;
                ParcelableOptions statusFlags = null;
                zzo statusProto = null;
                int status = 0;
                boolean flag = false;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 2:
                            // The nested descriptor is read through PayloadDescriptorData.CREATOR;
                            // newArray pairs that same class with kind 18.
                            pileDescriptor = (PayloadDescriptorData) ParcelFieldReader.readParcelable(parcel, header, PayloadDescriptorData.CREATOR);
                            break;
                        case 3:
                            flag = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 4:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 5:
                            statusFlags = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            break;
                        case 6:
                            statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 6.
                return new AdvertiseData(name, pileDescriptor, flag, status, statusFlags, statusProto);
            }
            // Kind 14 reads a name as id 1, a PayloadTransferUpdate as id 2, status as id 3,
            // ParcelableOptions as id 4 and zzo as id 5.
            case 14: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                PayloadTransferUpdate update = null;
                ParcelableOptions statusFlags = null;
                zzo statusProto = null;
                int status = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            if (typeChar != 0x3) {
                                if (typeChar != 0x4) {
                                    if (typeChar != 0x5) {
                                        ParcelFieldReader.skipField(header, parcel);
                                    } else {
                                        statusProto = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                                    }
                                } else {
                                    statusFlags = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                                }
                            } else {
                                status = ParcelFieldReader.readInt(header, parcel);
                            }
                        } else {
                            // PayloadTransferUpdate is rebuilt through the library's own CREATOR.
                            update = (PayloadTransferUpdate) ParcelFieldReader.readParcelable(parcel, header, PayloadTransferUpdate.CREATOR);
                        }
                    } else {
                        name = ParcelFieldReader.readString(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 5.
                return new PayloadUpdateData(name, update, status, statusFlags, statusProto);
            }
            // Kind 15 reads status as id 1 and a string as id 2 into a ByteArrayFileData that is
            // filled after parsing. A missing field leaves 0 or null.
            case 15: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                int status = 0;
                String text = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            ParcelFieldReader.skipField(header, parcel);
                        } else {
                            text = ParcelFieldReader.readString(header, parcel);
                        }
                    } else {
                        status = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                ByteArrayFileData byteArrayFileData = new ByteArrayFileData();
                byteArrayFileData.status = status;
                byteArrayFileData.text = text;
                return byteArrayFileData;
            }
            // Kind 16 holds a single int at id 1. With no such field, value stays 0, and any other
            // id is skipped.
            case 16: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                int value = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    if (((char) header) != 0x1) {
                        ParcelFieldReader.skipField(header, parcel);
                    } else {
                        value = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                FlagData flagData = new FlagData();
                flagData.value = value;
                return flagData;
            }
            // Kind 17 reads only a ParcelFileDescriptor as id 1. It then takes its payload bytes
            // from that descriptor's stream instead of from the parcel itself.
            case 17: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                ParcelFileDescriptor parcelFileDescriptor = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    if (((char) header) != 0x1) {
                        ParcelFieldReader.skipField(header, parcel);
                    } else {
                        parcelFileDescriptor = (ParcelFileDescriptor) ParcelFieldReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                FileDescriptorData fileDescriptorData = new FileDescriptorData();
                // bytes starts as an empty array, so a result built without a descriptor still has
                // a zero-length array rather than null.
                byte[] bytes = new byte[0];
                fileDescriptorData.bytes = bytes;
                fileDescriptorData.fileDescriptor = parcelFileDescriptor;
                // With no descriptor, nothing is read and the empty array stays.
                if (parcelFileDescriptor != null) {
                    // The descriptor carries a length prefix followed by the bytes themselves.
                    ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    // AutoCloseInputStream closes its descriptor when the stream is closed, and
                    // closing the DataInputStream closes the stream it wraps.
                    DataInputStream dataInputStream = new DataInputStream(autoCloseInputStream);
                    try {
                        // bytes is replaced only after the whole block has been read. If reading
                        // fails part way, the field keeps the empty array while the exception
                        // leaves this method.
                        bytes = readLengthPrefixed(dataInputStream);
                        fileDescriptorData.bytes = bytes;
                    } catch (IOException e) {
                        // Every IOException is rethrown as an unchecked IllegalStateException with
                        // the original as its cause. This includes an early end of stream and the
                        // negative-length check. createFromParcel declares no checked exceptions.
                        throw new IllegalStateException("Could not read from parcel file descriptor", e);
                    } finally {
                        // The finally block hands the stream to closeQuietly on both the success
                        // and the failure path.
                        FileDescriptorData.closeQuietly(dataInputStream);
                    }
                }
                // The result keeps the ParcelFileDescriptor object that was read, alongside the
                // bytes taken from it.
                return fileDescriptorData;
            }
            // Kind 18 gathers up to 14 fields that describe a payload: two longs as ids 1 and 12,
            // a type as id 2, inline bytes, two ParcelFileDescriptors as ids 4 and 7, a path, a
            // size, a Uri, an offset, a boolean, a nested FileDescriptorData and two names.
            case 18: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                byte[] bytes = null;
                String fileName = null;
                String folderName = null;
                FileDescriptorData fileData = null;
                long id = 0L;
                long parentId = 0L;
                long offset = 0L;
                int type = 0;
                boolean sensitive = false;
                // fileSize defaults to -1 rather than 0, so a missing id 6 can be told apart from
                // a reported size of zero.
                long fileSize = -1L;
                ParcelFileDescriptor fileDescriptor = null;
                String filePath = null;
                ParcelFileDescriptor streamDescriptor = null;
                Uri uri = null;
                // Ids are not read in numeric order in the result, but the switch covers 1 to 14
                // with no gaps; anything else is skipped.
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            id = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 2:
                            type = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 3:
                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 4:
                            fileDescriptor = (ParcelFileDescriptor) ParcelFieldReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        case 5:
                            filePath = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 6:
                            fileSize = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 7:
                            streamDescriptor = (ParcelFileDescriptor) ParcelFieldReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        case 8:
                            uri = (Uri) ParcelFieldReader.readParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case 9:
                            offset = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 10:
                            sensitive = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 11:
                            // The nested FileDescriptorData uses its own CREATOR. newArray pairs
                            // that class with kind 17, whose branch reads bytes from a descriptor.
                            fileData = (FileDescriptorData) ParcelFieldReader.readParcelable(parcel, header, FileDescriptorData.CREATOR);
                            break;
                        case 12:
                            parentId = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 13:
                            fileName = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 14:
                            folderName = ParcelFieldReader.readString(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // PayloadDescriptorData is filled field by field after checkEnd rather than
                // through a constructor. Each of the 14 locals, whether read or left at its
                // default, is copied across.
                PayloadDescriptorData payloadDescriptorData = new PayloadDescriptorData();
                payloadDescriptorData.id = id;
                payloadDescriptorData.type = type;
                payloadDescriptorData.bytes = bytes;
                payloadDescriptorData.fileDescriptor = fileDescriptor;
                payloadDescriptorData.filePath = filePath;
                payloadDescriptorData.fileSize = fileSize;
                payloadDescriptorData.streamDescriptor = streamDescriptor;
                payloadDescriptorData.uri = uri;
                payloadDescriptorData.offset = offset;
                payloadDescriptorData.sensitive = sensitive;
                payloadDescriptorData.fileData = fileData;
                payloadDescriptorData.parentId = parentId;
                payloadDescriptorData.fileName = fileName;
                payloadDescriptorData.folderName = folderName;
                return payloadDescriptorData;
            }
            // Kind 19 reads a binder as id 1, a name as id 2, status as id 3, ParcelableOptions as
            // id 4 and zzo as id 5. The binder is passed on raw, with no queryLocalInterface step.
            case 19: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                IBinder binder = null;
                String name = null;
                ParcelableOptions connectionConfig = null;
                zzo footerParcel = null;
                int status = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            if (typeChar != 0x3) {
                                if (typeChar != 0x4) {
                                    if (typeChar != 0x5) {
                                        ParcelFieldReader.skipField(header, parcel);
                                    } else {
                                        footerParcel = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                                    }
                                } else {
                                    connectionConfig = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                                }
                            } else {
                                status = ParcelFieldReader.readInt(header, parcel);
                            }
                        } else {
                            name = ParcelFieldReader.readString(header, parcel);
                        }
                    } else {
                        binder = ParcelFieldReader.readBinder(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 5.
                return new ConnectionRequest(binder, name, status, connectionConfig, footerParcel);
            }
            // Kind 20 reads 14 fields: four binders as ids 1, 2, 3 and 7, three strings as ids 4,
            // 5 and 13, three byte arrays as ids 6, 8 and 12, ConnectionOptions as id 9, status as
            // id 10, ParcelableOptions as id 11 and zzo as id 14.
            case 20: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                IBinder firstBinder = null;
                IBinder secondBinder = null;
                IBinder thirdBinder = null;
                String name = null;
                String secondName = null;
                byte[] bytes = null;
                IBinder fourthBinder = null;
                byte[] secondBytes = null;
                ConnectionOptions connectionOptions = null;
                ParcelableOptions connectionConfig = null;
                zzo footerParcel = null;
                byte[] thirdBytes = null;
                String thirdName = null;
                int status = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 2:
                            secondBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 3:
                            thirdBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 4:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 5:
                            secondName = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 6:
                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 7:
                            fourthBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 8:
                            secondBytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 9:
                            // ConnectionOptions is rebuilt through the library's own CREATOR.
                            connectionOptions = (ConnectionOptions) ParcelFieldReader.readParcelable(parcel, header, ConnectionOptions.CREATOR);
                            break;
                        case 10:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 11:
                            connectionConfig = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            break;
                        case 12:
                            thirdBytes = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        case 13:
                            thirdName = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 14:
                            footerParcel = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The argument order departs from id order at the end: footerParcel (id 14) is
                // passed before thirdBytes (id 12) and thirdName (id 13). Any change to the ids or
                // to the constructor must keep this mapping.
                return new ConnectionRequestData(firstBinder, secondBinder, thirdBinder, name, secondName, bytes, fourthBinder, secondBytes, connectionOptions, status, connectionConfig, footerParcel, thirdBytes, thirdName);
            }
            // Kind 21 reads a binder as id 1, a string array as id 2, a nested
            // PayloadDescriptorData as id 3, a boolean as id 4, status as id 5, and
            // ParcelableOptions and zzo as ids 6 and 7.
            case 21: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                IBinder binder = null;
                String[] names = null;
                PayloadDescriptorData pileDescriptor = null;
                ParcelableOptions connectionConfig = null;
                zzo footerParcel = null;
                int status = 0;
                boolean flag = false;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            binder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 2:
                            // This is the only field in the creator read as a string array; a
                            // missing id 2 leaves names null.
                            names = ParcelFieldReader.readStringArray(header, parcel);
                            break;
                        case 3:
                            pileDescriptor = (PayloadDescriptorData) ParcelFieldReader.readParcelable(parcel, header, PayloadDescriptorData.CREATOR);
                            break;
                        case 4:
                            flag = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 5:
                            status = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 6:
                            connectionConfig = (ParcelableOptions) ParcelFieldReader.readParcelable(parcel, header, ParcelableOptions.CREATOR);
                            break;
                        case 7:
                            footerParcel = (zzo) ParcelFieldReader.readParcelable(parcel, header, zzo.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The arguments follow id order 1 to 7, and the binder is passed on raw.
                return new DiscoveryData(binder, names, pileDescriptor, flag, status, connectionConfig, footerParcel);
            }
            // Kind 22 reads three binders as ids 1, 2 and 7, two strings as ids 3 and 4, a long
            // request id as id 5, AdvertisingOptions as id 6 and a byte array as id 8. Each binder
            // is then resolved to its interface.
            case 22: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                IBinder resultBinder = null;
                IBinder callbackBinder = null;
                String name = null;
                String serviceId = null;
                AdvertisingOptions advertisingOptions = null;
                IBinder lifecycleBinder = null;
                byte[] info = null;
                long requestId = 0L;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            resultBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 2:
                            callbackBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 3:
                            name = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 4:
                            serviceId = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 5:
                            requestId = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 6:
                            advertisingOptions = (AdvertisingOptions) ParcelFieldReader.readParcelable(parcel, header, AdvertisingOptions.CREATOR);
                            break;
                        case 7:
                            lifecycleBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 8:
                            info = ParcelFieldReader.readByteArray(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                // All binder resolution happens after checkEnd, so the parcel has been fully read
                // before any queryLocalInterface call.
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                StartAdvertisingResultListener startAdvertisingResultListener = null;
                // Each binder is resolved separately, and any binder that was absent leaves its
                // interface null.
                if (resultBinder != null) {
                    IInterface localInterface = resultBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IStartAdvertisingResultListener");
                    // When no local object matches, the binder is wrapped in
                    // StartAdvertisingResultListenerProxy, which here also receives the descriptor
                    // string.
                    startAdvertisingResultListener = localInterface instanceof StartAdvertisingResultListener ? (StartAdvertisingResultListener) localInterface : new StartAdvertisingResultListenerProxy(resultBinder, "com.google.android.gms.nearby.internal.connection.IStartAdvertisingResultListener");
                }
                AdvertisingCallback advertisingCallback = null;
                if (callbackBinder != null) {
                    IInterface localInterface = callbackBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IAdvertisingCallback");
                    // For the callback, the fallback builds a new AdvertisingCallback directly
                    // around the binder and descriptor, instead of using a separate proxy class.
                    advertisingCallback = localInterface instanceof AdvertisingCallback ? (AdvertisingCallback) localInterface : new AdvertisingCallback(callbackBinder, "com.google.android.gms.nearby.internal.connection.IAdvertisingCallback");
                }
                ConnectionLifecycleListener iConnectionLifecycleListener = null;
                if (lifecycleBinder != null) {
                    IInterface localInterface = lifecycleBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
                    // The lifecycle listener falls back to ConnectionLifecycleListenerProxy, which
                    // takes only the binder.
                    iConnectionLifecycleListener = localInterface instanceof ConnectionLifecycleListener ? (ConnectionLifecycleListener) localInterface : new ConnectionLifecycleListenerProxy(lifecycleBinder);
                }
                // All eight values are copied onto the new object after parsing, with requestId
                // staying 0L when id 5 is absent.
                AdvertisingRequestData iStartAdvertisingCallback = new AdvertisingRequestData();
                iStartAdvertisingCallback.resultListener = startAdvertisingResultListener;
                iStartAdvertisingCallback.callback = advertisingCallback;
                iStartAdvertisingCallback.name = name;
                iStartAdvertisingCallback.serviceId = serviceId;
                iStartAdvertisingCallback.requestId = requestId;
                iStartAdvertisingCallback.options = advertisingOptions;
                iStartAdvertisingCallback.lifecycleListener = iConnectionLifecycleListener;
                iStartAdvertisingCallback.info = info;
                return iStartAdvertisingCallback;
            }
            // Kind 23 is the discovery counterpart of kind 22: a result binder as id 1, a callback
            // binder as id 2, a service id as id 3, a request id as id 4, DiscoveryOptions as id 5
            // and a listener binder as id 6. It has no name or byte field.
            case 23: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                IBinder resultBinder = null;
                IBinder callbackBinder = null;
                String serviceId = null;
                long requestId = 0L;
                DiscoveryOptions discoveryOptions = null;
                IBinder listenerBinder = null;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            resultBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 2:
                            callbackBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        case 3:
                            serviceId = ParcelFieldReader.readString(header, parcel);
                            break;
                        case 4:
                            requestId = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 5:
                            discoveryOptions = (DiscoveryOptions) ParcelFieldReader.readParcelable(parcel, header, DiscoveryOptions.CREATOR);
                            break;
                        case 6:
                            listenerBinder = ParcelFieldReader.readBinder(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The result listener uses the same IResultListener descriptor and
                // ResultListenerProxy fallback as kind 3, not the advertising result listener of
                // kind 22.
                ResultListener resultListener = null;
                if (resultBinder != null) {
                    IInterface localInterface = resultBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IResultListener");
                    resultListener = localInterface instanceof ResultListener ? (ResultListener) localInterface : new ResultListenerProxy(resultBinder);
                }
                DiscoveryCallback discoveryCallback = null;
                if (callbackBinder != null) {
                    IInterface localInterface = callbackBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IDiscoveryCallback");
                    // As in kind 22's callback, the fallback builds the callback type itself
                    // around the binder and descriptor.
                    discoveryCallback = localInterface instanceof DiscoveryCallback ? (DiscoveryCallback) localInterface : new DiscoveryCallback(callbackBinder, "com.google.android.gms.nearby.internal.connection.IDiscoveryCallback");
                }
                DiscoveryListener discoveryListener = null;
                if (listenerBinder != null) {
                    IInterface localInterface = listenerBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IDiscoveryListener");
                    // The listener falls back to DiscoveryListenerProxy, which is given both the
                    // binder and the descriptor.
                    discoveryListener = localInterface instanceof DiscoveryListener ? (DiscoveryListener) localInterface : new DiscoveryListenerProxy(listenerBinder, "com.google.android.gms.nearby.internal.connection.IDiscoveryListener");
                }
                // Six values are copied across, and any absent binder leaves its slot null.
                DiscoveryRequestData iStartDiscoveryCallback = new DiscoveryRequestData();
                iStartDiscoveryCallback.resultListener = resultListener;
                iStartDiscoveryCallback.callback = discoveryCallback;
                iStartDiscoveryCallback.serviceId = serviceId;
                iStartDiscoveryCallback.requestId = requestId;
                iStartDiscoveryCallback.options = discoveryOptions;
                iStartDiscoveryCallback.listener = discoveryListener;
                return iStartDiscoveryCallback;
            }
            // Kinds 24, 25 and 26 share kind 4's body: every field is skipped, and only the
            // returned class differs.
            case 24: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                while (parcel.dataPosition() < dataPosition) {
                    ParcelFieldReader.skipField(parcel.readInt(), parcel);
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                return new EmptyRequestA();
            }
            // Same skip-everything body as kind 24, returning EmptyRequestB.
            case 25: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                while (parcel.dataPosition() < dataPosition) {
                    ParcelFieldReader.skipField(parcel.readInt(), parcel);
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                return new EmptyRequestB();
            }
            // Same skip-everything body as kind 24, returning EmptyRequestC.
            case 26: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                while (parcel.dataPosition() < dataPosition) {
                    ParcelFieldReader.skipField(parcel.readInt(), parcel);
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                return new EmptyRequestC();
            }
            // Kind 27 reads status as id 1, three ParcelUuids as ids 4, 5 and 6, byte arrays as
            // ids 7, 8, 10 and 11, and code as id 9. Ids 2 and 3 have no case and go to skipField.
            case 27: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                ParcelUuid uuid = null;
                ParcelUuid secondUuid = null;
                ParcelUuid thirdUuid = null;
                byte[] bytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                byte[] fourthBytes = null;
                int status = 0;
                int code = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x4) {
                            if (typeChar != 0x5) {
                                if (typeChar != 0x6) {
                                    // Ids 7 to 11 reach this inner switch only after the outer
                                    // checks for 1, 4, 5 and 6 have all failed.
                                    switch (typeChar) {
                                        case 7:
                                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                                            break;
                                        case 8:
                                            secondBytes = ParcelFieldReader.readByteArray(header, parcel);
                                            break;
                                        case 9:
                                            code = ParcelFieldReader.readInt(header, parcel);
                                            break;
                                        case 10:
                                            thirdBytes = ParcelFieldReader.readByteArray(header, parcel);
                                            break;
                                        case 11:
                                            fourthBytes = ParcelFieldReader.readByteArray(header, parcel);
                                            break;
                                        default:
                                            ParcelFieldReader.skipField(header, parcel);
                                            break;
                                    }
                                } else {
                                    thirdUuid = (ParcelUuid) ParcelFieldReader.readParcelable(parcel, header, ParcelUuid.CREATOR);
                                }
                            } else {
                                secondUuid = (ParcelUuid) ParcelFieldReader.readParcelable(parcel, header, ParcelUuid.CREATOR);
                            }
                        } else {
                            uuid = (ParcelUuid) ParcelFieldReader.readParcelable(parcel, header, ParcelUuid.CREATOR);
                        }
                    } else {
                        status = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The argument order is status, the three UUIDs, then bytes, secondBytes, code,
                // thirdBytes and fourthBytes, which is id order.
                return new BeaconData(status, uuid, secondUuid, thirdUuid, bytes, secondBytes, code, thirdBytes, fourthBytes);
            }
            // Kind 28 reads strings as ids 3 and 6 and an int as id 1000, written as 0x3e8. Ids 1,
            // 2, 4 and 5 are skipped.
            case 28: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                String name = null;
                String secondName = null;
                int code = 0;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x3) {
                        if (typeChar != 0x6) {
                            // The comparison with 0x3e8 works because 1000 fits in the 16-bit id,
                            // so only a header whose low 16 bits equal 1000 reaches the int read.
                            if (typeChar != 0x3e8) {
                                ParcelFieldReader.skipField(header, parcel);
                            } else {
                                code = ParcelFieldReader.readInt(header, parcel);
                            }
                        } else {
                            secondName = ParcelFieldReader.readString(header, parcel);
                        }
                    } else {
                        name = ParcelFieldReader.readString(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The constructor takes code first, then the id 3 string, then the id 6 string.
                return new NamedIdData(code, name, secondName);
            }
            // Any kind outside 0 to 28 lands here. It reads status as id 1, a byte array as id 2,
            // a boolean as id 3 and code as id 1000. newArray's default likewise yields
            // DefaultData, so the two stay paired.
            default: {
                int dataPosition = ParcelFieldReader.readObjectEnd(parcel);
                int code = 0;
                byte[] bytes = null;
                int status = 0;
                boolean flag = false;
                while (parcel.dataPosition() < dataPosition) {
                    int header = parcel.readInt();
                    char typeChar = (char) header;
                    if (typeChar != 0x1) {
                        if (typeChar != 0x2) {
                            if (typeChar != 0x3) {
                                if (typeChar != 0x3e8) {
                                    ParcelFieldReader.skipField(header, parcel);
                                } else {
                                    code = ParcelFieldReader.readInt(header, parcel);
                                }
                            } else {
                                flag = ParcelFieldReader.readBoolean(header, parcel);
                            }
                        } else {
                            bytes = ParcelFieldReader.readByteArray(header, parcel);
                        }
                    } else {
                        status = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.checkEnd(dataPosition, parcel);
                // The argument order is code, status, flag, bytes, which is not field id order.
                return new DefaultData(code, status, flag, bytes);
            }
        }
    }

    /**
     * Allocates an empty typed array of length i for the class that createFromParcel builds for
     * this kind. The two switches must list the same kind-to-class pairs, because storing a built
     * object into an array of another class throws ArrayStoreException.
     */
    @Override
    public final Object[] newArray(int i) {
        // A negative i makes the allocation throw NegativeArraySizeException, and zero gives an
        // empty array; the elements always start as null.
        switch (this.kind) {
            case 0:
                return new BooleanResultData[i];
            case 1:
                return new FlaggedResultData[i];
            case 2:
                return new PayloadPacket[i];
            case 3:
                return new ResultListenerData[i];
            case 4:
                return new EmptyParcelData[i];
            case 5:
                return new StatusData[i];
            case 6:
                return new StatusWithCountsData[i];
            case 7:
                return new ExtendedStatusData[i];
            case 8:
                return new StatusBytesData[i];
            case 9:
                return new ConnectionDisconnectParcel[i];
            case 10:
                return new ConnectionResultParcel[i];
            case 11:
                return new BluetoothEndpointParcel[i];
            case 12:
                return new ConnectionStatusParcel[i];
            case 13:
                return new AdvertiseData[i];
            case 14:
                return new PayloadUpdateData[i];
            case 15:
                return new ByteArrayFileData[i];
            case 16:
                return new FlagData[i];
            case 17:
                return new FileDescriptorData[i];
            case 18:
                return new PayloadDescriptorData[i];
            case 19:
                return new ConnectionRequest[i];
            case 20:
                return new ConnectionRequestData[i];
            case 21:
                return new DiscoveryData[i];
            case 22:
                return new AdvertisingRequestData[i];
            case 23:
                return new DiscoveryRequestData[i];
            case 24:
                return new EmptyRequestA[i];
            case 25:
                return new EmptyRequestB[i];
            case 26:
                return new EmptyRequestC[i];
            case 27:
                return new BeaconData[i];
            case 28:
                return new NamedIdData[i];
            // Matches the fallback branch of createFromParcel, so an unexpected kind produces
            // DefaultData arrays.
            default:
                return new DefaultData[i];
        }
    }
}
