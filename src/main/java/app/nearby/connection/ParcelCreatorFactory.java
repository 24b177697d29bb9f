/*
 * Rebuilds one of thirty value and request objects from an Android Parcel, and the integer code
 * given to the constructor fixes which one for that instance. createFromParcel switches on the
 * code. Each branch asks ParcelFieldReader for the object's end position, then loops over tagged
 * fields until the parcel reaches it, dispatching on the low 16 bits of each field header,
 * skipping ids it does not handle, and finally building the result from the collected locals.
 * Several branches rebuild nested objects through other CREATOR instances, and several turn
 * received binders into listener interfaces that are either local or proxied. newArray allocates a
 * typed array for the same code.
 */
package app.nearby.connection;

import app.ui.pairing.ParcelFieldReader;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.connection.zzae;
import com.google.android.gms.nearby.connection.zzg;
import com.google.android.gms.nearby.connection.zzi;

import java.util.ArrayList;

/**
 * One class serves every type instead of one Creator class per type, so the two switches below
 * must stay in step. A code that builds X in createFromParcel must allocate X[] in newArray, or a
 * typed-array read would receive an array whose element type does not match the objects placed
 * into it. The raw Parcelable.Creator type means callers cast each result to the concrete class
 * they expect.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {

    // Selects which parcelable type this creator builds.
    public final int type;

    /**
     * The code is stored as given and not checked. Values 0 to 28 select a named branch in both
     * methods, and every other value, negatives included, reaches the default branch that builds
     * DefaultParcel. Because the field is final, an instance never changes which type it produces.
     */
    public ParcelCreatorFactory(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Every branch follows the same pattern: header, field loop, end check, then construction.
        // The loop only terminates if each reader call moves dataPosition forward, so a new case
        // must hand every field either to a typed reader or to skipUnknownField.
        switch (type) {
            case 0: {
                String text = null;
                // The value returned here is treated as the absolute parcel position where this
                // object's fields stop. It bounds the loop, and the same value is handed to
                // ensureAtEnd afterwards.
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    // Each field begins with one int header. That header is passed whole to the
                    // reader call, so the reader sees more than the id extracted by the cast.
                    int header = parcel.readInt();
                    // Casting the header to char keeps only its low 16 bits, and those bits are
                    // compared as the field id. For example, a header of 65537 (0x10001) casts to
                    // 1, so it is treated as field 1 and handed to createString along with the
                    // full 65537.
                    if ((char) header != 1) {
                        // Any id other than 1 is passed to skipUnknownField rather than ignored.
                        // The branch reads nothing else, so without this call the position would
                        // not move past those fields and the loop would not end.
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        text = ParcelFieldReader.createString(header, parcel);
                    }
                }
                // Called once the loop stops, with the same end value that bounded it. The final
                // reader call may leave the position beyond end, since the loop only tests before
                // each header.
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // If field 1 never appeared, text is still null and TextParcel receives null.
                return new TextParcel(text);
            }
            // Builds SessionConfigParcel from nine field ids, 1 to 9, mixing nested objects, a
            // byte array, a boolean and three typed lists. Cases 4 and 12 of the same switch read
            // this type as a nested field through SessionConfigParcel.CREATOR.
            case 1: {
                CountParcel countParcel = null;
                TextParcel textParcel = null;
                byte[] bytes = null;
                ArrayList firstEntries = null;
                ArrayList secondEntries = null;
                ArrayList thirdEntries = null;
                FlagPairParcel flagPairParcel = null;
                IntParcel intParcel = null;
                boolean flag = false;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Nested objects are rebuilt by the creator passed in, and the result
                            // is cast to the expected class. The cast only succeeds if
                            // CountParcel.CREATOR yields CountParcel, and the same holds for each
                            // createParcelable call below.
                            countParcel = (CountParcel) ParcelFieldReader.createParcelable(parcel, header, CountParcel.CREATOR);
                            break;
                        case 2:
                            textParcel = (TextParcel) ParcelFieldReader.createParcelable(parcel, header, TextParcel.CREATOR);
                            break;
                        case 3:
                            // A missing field 3 leaves bytes null rather than an empty array, so
                            // code receiving the result must allow null.
                            bytes = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        case 4:
                            flag = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 5:
                            // Ids 5, 6 and 7 each carry a list built with a different library
                            // creator (zzg, zzae, zzi). The lists are raw ArrayList, so element
                            // types are only fixed by the creator used here.
                            firstEntries = ParcelFieldReader.createTypedList(parcel, header, zzg.CREATOR);
                            break;
                        case 6:
                            secondEntries = ParcelFieldReader.createTypedList(parcel, header, zzae.CREATOR);
                            break;
                        case 7:
                            thirdEntries = ParcelFieldReader.createTypedList(parcel, header, zzi.CREATOR);
                            break;
                        case 8:
                            flagPairParcel = (FlagPairParcel) ParcelFieldReader.createParcelable(parcel, header, FlagPairParcel.CREATOR);
                            break;
                        case 9:
                            intParcel = (IntParcel) ParcelFieldReader.createParcelable(parcel, header, IntParcel.CREATOR);
                            break;
                        default:
                            // Ids above 9, or 0, land here and are skipped, so a field list longer
                            // than the one handled above still parses.
                            ParcelFieldReader.skipUnknownField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // Constructor arguments follow field-id order 1 through 9. The flag, read as id 4,
                // sits between the byte array (3) and the first list (5). Keep this alignment when
                // adding a field.
                return new SessionConfigParcel(countParcel, textParcel, bytes, flag, firstEntries, secondEntries, thirdEntries, flagPairParcel, intParcel);
            }
            // Builds IntParcel from a single int under id 1. It stays 0 if absent.
            // SessionConfigParcel reads this type as its field 9.
            case 2: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        value = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                return new IntParcel(value);
            }
            // Same shape as case 2 but builds StatusParcel. Case 4 reads a list of these as its
            // field 9.
            case 3: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                int status = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        status = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                return new StatusParcel(status);
            }
            // Builds ParcelableOptions from fifteen field ids, 1 to 15: two longs, four strings,
            // four ints, three byte arrays, a typed list and one nested SessionConfigParcel. All
            // absent numeric fields stay 0 and absent references stay null.
            case 4: {
                long firstLong = 0;
                long secondLong = 0;
                String firstString = null;
                String secondString = null;
                String thirdString = null;
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                ArrayList statusList = null;
                byte[] thirdBytes = null;
                SessionConfigParcel sessionConfigParcel = null;
                String fourthString = null;
                int firstInt = 0;
                int secondInt = 0;
                int thirdInt = 0;
                int fourthInt = 0;
                // The locals are declared in a different order from the field ids. The switch
                // below, not the declarations, decides which id fills which local.
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstLong = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 2:
                            firstString = ParcelFieldReader.createString(header, parcel);
                            break;
                        case 3:
                            firstInt = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 4:
                            secondString = ParcelFieldReader.createString(header, parcel);
                            break;
                        case 5:
                            secondLong = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 6:
                            thirdString = ParcelFieldReader.createString(header, parcel);
                            break;
                        case 7:
                            firstBytes = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        case 8:
                            secondBytes = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        case 9:
                            // Field 9 is a list whose elements are built one by one through
                            // StatusParcel.CREATOR. A missing field leaves statusList null, not
                            // empty.
                            statusList = ParcelFieldReader.createTypedList(parcel, header, StatusParcel.CREATOR);
                            break;
                        case 10:
                            secondInt = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 11:
                            thirdBytes = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        case 12:
                            // Field 12 nests a whole SessionConfigParcel, so one object read here
                            // can recurse through that type's own nested parcels and typed lists
                            // before this loop resumes.
                            sessionConfigParcel = (SessionConfigParcel) ParcelFieldReader.createParcelable(parcel, header, SessionConfigParcel.CREATOR);
                            break;
                        case 13:
                            thirdInt = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 14:
                            fourthInt = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 15:
                            fourthString = ParcelFieldReader.createString(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // Arguments run in field-id order: id 1 firstLong, 2 firstString, 3 firstInt, 4
                // secondString, 5 secondLong, and so on up to 15 fourthString. Reordering them
                // would silently swap values of the same type, such as the two longs or the
                // strings.
                return new ParcelableOptions(firstLong, firstString, firstInt, secondString, secondLong, thirdString, firstBytes, secondBytes, statusList, secondInt, thirdBytes, sessionConfigParcel, thirdInt, fourthInt, fourthString);
            }
            // Builds CountParcel from an int under id 1, which defaults to 0. SessionConfigParcel
            // reads this type as its field 1.
            case 5: {
                int count = 0;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        count = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                return new CountParcel(count);
            }
            // The nested if chain checks id 1 first, then id 2, then skips the rest. It works like
            // a two-case switch. Id 1 fills firstFlag and id 2 fills secondFlag, and both default
            // to false.
            case 6: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                boolean firstFlag = false;
                boolean secondFlag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            secondFlag = ParcelFieldReader.readBoolean(header, parcel);
                        }
                    } else {
                        firstFlag = ParcelFieldReader.readBoolean(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                return new FlagPairParcel(firstFlag, secondFlag);
            }
            // Builds ListenerRequest: id 1 carries a binder and id 2 a nested DefaultParcel. The
            // binder is only turned into a listener after the loop, so the order of the two fields
            // in the parcel does not matter.
            case 7: {
                DefaultParcel defaultParcel = null;
                ResultListener2 resultListener = null;
                IBinder binder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            defaultParcel = (DefaultParcel) ParcelFieldReader.createParcelable(parcel, header, DefaultParcel.CREATOR);
                        }
                    } else {
                        // The raw IBinder is kept rather than converted on the spot. If field 1
                        // appears twice, only the last binder is converted.
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // A missing or null binder leaves the listener null, and the request is still
                // returned with that null listener.
                if (binder != null) {
                    // queryLocalInterface returns the object registered under this descriptor when
                    // the binder lives in the same process. When it is null or another type, the
                    // instanceof test fails and the binder is wrapped instead.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (localInterface instanceof ResultListener2) {
                        resultListener = (ResultListener2) localInterface;
                    } else {
                        // UwbResultProxy takes only the binder. The descriptor is not passed to it
                        // here, unlike the proxies in cases 11 to 14 and the callback proxy in
                        // case 27.
                        resultListener = new UwbResultProxy(binder);
                    }
                }
                // Fields are set after a no-argument construction rather than through a
                // constructor, so a field not assigned here keeps whatever default the class gives
                // it.
                ListenerRequest listenerRequest = new ListenerRequest();
                listenerRequest.listener = resultListener;
                listenerRequest.parcel = defaultParcel;
                return listenerRequest;
            }
            // Same as case 7 except id 2 holds a ControlParcel, rebuilt through
            // ControlParcel.CREATOR. Case 20 builds that type. The result is a
            // StartRangingRequest.
            case 8: {
                ControlParcel controlParcel = null;
                ResultListener2 resultListener = null;
                IBinder binder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            controlParcel = (ControlParcel) ParcelFieldReader.createParcelable(parcel, header, ControlParcel.CREATOR);
                        }
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (localInterface instanceof ResultListener2) {
                        resultListener = (ResultListener2) localInterface;
                    } else {
                        resultListener = new UwbResultProxy(binder);
                    }
                }
                StartRangingRequest startRangingRequest = new StartRangingRequest();
                startRangingRequest.listener = resultListener;
                startRangingRequest.control = controlParcel;
                return startRangingRequest;
            }
            // Builds EmptyParcel, which takes no fields. Every field present is still skipped one
            // by one so the parcel ends up at this object's end position. Returning early would
            // leave the position inside the object for whoever reads next.
            case 9: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    ParcelFieldReader.skipUnknownField(parcel.readInt(), parcel);
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                return new EmptyParcel();
            }
            // Builds UwbConfigParcel from fourteen ids, 1 to 14: seven ints, four longs, two
            // floats and two byte arrays. Case 23 nests this type as its field 6.
            case 10: {
                int preambleIndex = 0;
                float txPower = 0.0f;
                long interval = 0;
                int deviceType = 0;
                int deviceRole = 0;
                float rxGain = 0.0f;
                int stsIndex = 0;
                long timeout = 0;
                long startTime = 0;
                long endTime = 0;
                byte[] key = null;
                byte[] sessionKey = null;
                int channel = 0;
                int rangingMode = 0;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Ids 1 to 5 are ints, 6 and 7 longs, 8 and 9 floats, 10 and 11 longs,
                            // 12 an int, and 13 and 14 byte arrays. Each reader must match the
                            // type written under that id, or the fields after it are misread.
                            channel = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 2:
                            preambleIndex = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 3:
                            rangingMode = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 4:
                            deviceType = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 5:
                            deviceRole = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 6:
                            interval = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 7:
                            timeout = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 8:
                            txPower = ParcelFieldReader.readFloat(header, parcel);
                            break;
                        case 9:
                            rxGain = ParcelFieldReader.readFloat(header, parcel);
                            break;
                        case 10:
                            startTime = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 11:
                            endTime = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 12:
                            stsIndex = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 13:
                            key = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        case 14:
                            sessionKey = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // Assigned in field-id order after the loop. Absent ints and longs stay 0, floats
                // 0.0f, and byte arrays null.
                UwbConfigParcel uwbConfigParcel = new UwbConfigParcel();
                uwbConfigParcel.channel = channel;
                uwbConfigParcel.preambleIndex = preambleIndex;
                uwbConfigParcel.rangingMode = rangingMode;
                uwbConfigParcel.deviceType = deviceType;
                uwbConfigParcel.deviceRole = deviceRole;
                uwbConfigParcel.interval = interval;
                uwbConfigParcel.timeout = timeout;
                uwbConfigParcel.txPower = txPower;
                uwbConfigParcel.rxGain = rxGain;
                uwbConfigParcel.startTime = startTime;
                uwbConfigParcel.endTime = endTime;
                uwbConfigParcel.stsIndex = stsIndex;
                uwbConfigParcel.key = key;
                uwbConfigParcel.sessionKey = sessionKey;
                return uwbConfigParcel;
            }
            // Builds ComplexChannelRequest, whose only field is a binder under id 1. Everything
            // else is skipped.
            case 11: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                ComplexChannelListener complexChannelListener = null;
                IBinder binder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    // This branch asks for the IUwbComplexChannelResultListener descriptor instead
                    // of IResultListener, so it yields a different listener type from the
                    // binder-based cases that use UwbResultProxy.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                    if (localInterface instanceof ComplexChannelListener) {
                        complexChannelListener = (ComplexChannelListener) localInterface;
                    } else {
                        // This proxy is given the binder together with the same descriptor used in
                        // the lookup. Changing one string without the other would make local and
                        // remote calls disagree on the interface name.
                        complexChannelListener = new ComplexChannelListenerProxy(binder, "com.google.android.gms.nearby.uwb.internal.IUwbComplexChannelResultListener");
                    }
                }
                ComplexChannelRequest complexChannelRequest = new ComplexChannelRequest();
                complexChannelRequest.listener = complexChannelListener;
                return complexChannelRequest;
            }
            // Builds AddressRequest, whose only field is a binder under id 1. It is converted with
            // the IUwbAddressResultListener descriptor, taken locally when available and otherwise
            // wrapped in AddressListenerProxy.
            case 12: {
                IBinder binder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                AddressListener addressListener = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                    if (localInterface instanceof AddressListener) {
                        addressListener = (AddressListener) localInterface;
                    } else {
                        addressListener = new AddressListenerProxy(binder, "com.google.android.gms.nearby.uwb.internal.IUwbAddressResultListener");
                    }
                }
                AddressRequest addressRequest = new AddressRequest();
                addressRequest.listener = addressListener;
                return addressRequest;
            }
            // Builds CapabilitiesRequest, whose only field is a binder under id 1. It is converted
            // with the IRangingCapabilitiesResultListener descriptor into a ConnectionInterface,
            // which is local when possible and otherwise a ConnectionServiceProxy.
            case 13: {
                ConnectionInterface connectionInterface = null;
                IBinder binder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                    if (localInterface instanceof ConnectionInterface) {
                        connectionInterface = (ConnectionInterface) localInterface;
                    } else {
                        connectionInterface = new ConnectionServiceProxy(binder, "com.google.android.gms.nearby.uwb.internal.IRangingCapabilitiesResultListener");
                    }
                }
                CapabilitiesRequest capabilitiesRequest = new CapabilitiesRequest();
                capabilitiesRequest.listener = connectionInterface;
                return capabilitiesRequest;
            }
            // Builds BooleanResultRequest, whose only field is a binder under id 1. It is
            // converted with the IBooleanResultListener descriptor, and a null binder leaves the
            // listener null.
            case 14: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                BooleanListener booleanListener = null;
                IBinder binder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                    if (localInterface instanceof BooleanListener) {
                        booleanListener = (BooleanListener) localInterface;
                    } else {
                        booleanListener = new BooleanListenerProxy(binder, "com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
                    }
                }
                BooleanResultRequest booleanResultRequest = new BooleanResultRequest();
                booleanResultRequest.listener = booleanListener;
                return booleanResultRequest;
            }
            // Builds ParcelHolder, whose payload is a single nested AntennaParcel under id 1. The
            // payload is null if that field is absent.
            case 15: {
                AntennaParcel antennaParcel = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        antennaParcel = (AntennaParcel) ParcelFieldReader.createParcelable(parcel, header, AntennaParcel.CREATOR);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                ParcelHolder parcelHolder = new ParcelHolder();
                parcelHolder.payload = antennaParcel;
                return parcelHolder;
            }
            // Builds PairParcel. Id 1 is an AntennaParcel stored as first, and id 2 a
            // MultiSessionParcel stored as second. The locals are declared in the reverse order.
            case 16: {
                MultiSessionParcel multiSessionParcel = null;
                AntennaParcel antennaParcel = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            // MultiSessionParcel is built by case 23 of this switch and nests
                            // FloatParcel and UwbConfigParcel, so this one field can trigger
                            // several nested reads.
                            multiSessionParcel = (MultiSessionParcel) ParcelFieldReader.createParcelable(parcel, header, MultiSessionParcel.CREATOR);
                        }
                    } else {
                        antennaParcel = (AntennaParcel) ParcelFieldReader.createParcelable(parcel, header, AntennaParcel.CREATOR);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                PairParcel pairParcel = new PairParcel();
                pairParcel.first = antennaParcel;
                pairParcel.second = multiSessionParcel;
                return pairParcel;
            }
            // Builds SessionIntParcel. Id 1 is a nested AntennaParcel and id 2 an int that
            // defaults to 0.
            case 17: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                int value = 0;
                AntennaParcel antennaParcel = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            value = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        antennaParcel = (AntennaParcel) ParcelFieldReader.createParcelable(parcel, header, AntennaParcel.CREATOR);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                SessionIntParcel sessionIntParcel = new SessionIntParcel();
                sessionIntParcel.antenna = antennaParcel;
                sessionIntParcel.value = value;
                return sessionIntParcel;
            }
            // Builds DeviceParamsParcel from three ints: id 1 deviceType, id 2 deviceRole and id 3
            // deviceId, each 0 if absent. Cases 22 and 24 nest this type.
            case 18: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                int deviceType = 0;
                int deviceRole = 0;
                int deviceId = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelFieldReader.skipUnknownField(header, parcel);
                            } else {
                                deviceId = ParcelFieldReader.readInt(header, parcel);
                            }
                        } else {
                            deviceRole = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        deviceType = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                DeviceParamsParcel deviceParamsParcel = new DeviceParamsParcel();
                deviceParamsParcel.deviceType = deviceType;
                deviceParamsParcel.deviceRole = deviceRole;
                deviceParamsParcel.deviceId = deviceId;
                return deviceParamsParcel;
            }
            // Builds RangingParamsParcel from thirteen ids, 1 to 13. Booleans sit at ids 1 to 3,
            // 12 and 13, ints at 4 and 5, the float at 8, and int arrays at 6, 7 and 9 to 11.
            case 19: {
                boolean enabled = false;
                int channel = 0;
                int[] ranges = null;
                int[] rates = null;
                int interval = 0;
                boolean flagA = false;
                boolean flagB = false;
                float ratio = 0.0f;
                int[] offsets = null;
                int[] timings = null;
                int[] extras = null;
                boolean secure = false;
                boolean verbose = false;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            enabled = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 2:
                            flagA = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 3:
                            flagB = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 4:
                            channel = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 5:
                            interval = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 6:
                            // Each int-array field stays null when absent. Code using ranges,
                            // rates, offsets, timings or extras must tell null apart from an empty
                            // array.
                            ranges = ParcelFieldReader.createIntArray(header, parcel);
                            break;
                        case 7:
                            rates = ParcelFieldReader.createIntArray(header, parcel);
                            break;
                        case 8:
                            ratio = ParcelFieldReader.readFloat(header, parcel);
                            break;
                        case 9:
                            offsets = ParcelFieldReader.createIntArray(header, parcel);
                            break;
                        case 10:
                            timings = ParcelFieldReader.createIntArray(header, parcel);
                            break;
                        case 11:
                            extras = ParcelFieldReader.createIntArray(header, parcel);
                            break;
                        case 12:
                            secure = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        case 13:
                            verbose = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(header, parcel);
                            break;
                    }
                }
                // The result is filled field by field after the end check, in id order except for
                // the ints at 4 and 5, which are assigned after the booleans at 2 and 3.
                ParcelFieldReader.ensureAtEnd(end, parcel);
                RangingParamsParcel rangingParamsParcel = new RangingParamsParcel();
                rangingParamsParcel.enabled = enabled;
                rangingParamsParcel.flagA = flagA;
                rangingParamsParcel.flagB = flagB;
                rangingParamsParcel.channel = channel;
                rangingParamsParcel.interval = interval;
                rangingParamsParcel.ranges = ranges;
                rangingParamsParcel.rates = rates;
                rangingParamsParcel.ratio = ratio;
                rangingParamsParcel.offsets = offsets;
                rangingParamsParcel.timings = timings;
                rangingParamsParcel.extras = extras;
                rangingParamsParcel.secure = secure;
                rangingParamsParcel.verbose = verbose;
                return rangingParamsParcel;
            }
            // Builds ControlParcel. Id 1 is a nested DefaultParcel, id 2 an int id and id 3 a byte
            // array. Case 8 reads this type as its field 2.
            case 20: {
                DefaultParcel defaultParcel = null;
                byte[] data = null;
                int id = 0;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelFieldReader.skipUnknownField(header, parcel);
                            } else {
                                data = ParcelFieldReader.createByteArray(header, parcel);
                            }
                        } else {
                            id = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        defaultParcel = (DefaultParcel) ParcelFieldReader.createParcelable(parcel, header, DefaultParcel.CREATOR);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                ControlParcel controlParcel = new ControlParcel();
                controlParcel.parcel = defaultParcel;
                controlParcel.id = id;
                controlParcel.data = data;
                return controlParcel;
            }
            // Builds FloatParcel. Despite the local names, id 1 is an int stored in value and id 2
            // is a float stored in count. Case 23 reads three of these.
            case 21: {
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                float count = 0.0f;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            count = ParcelFieldReader.readFloat(header, parcel);
                        }
                    } else {
                        value = ParcelFieldReader.readInt(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // value and count are set from the int and the float read above. Swapping the
                // assignments would change field types and fail to compile.
                FloatParcel floatParcel = new FloatParcel();
                floatParcel.value = value;
                floatParcel.count = count;
                return floatParcel;
            }
            // Builds RangingConfigParcel from thirteen ids, 1 to 13. It mixes ints, two byte
            // arrays, a boolean, nested SessionOptions, AntennaParcel and DeviceParamsParcel
            // objects, and an AntennaParcel array. Case 27 nests this type as its field 2.
            case 22: {
                int role = 0;
                int channel = 0;
                int version = 0;
                byte[] key = null;
                byte[] sessionKey = null;
                SessionOptions sessionOptions = null;
                AntennaParcel antennaParcel = null;
                AntennaParcel[] antennaParcels = null;
                DeviceParamsParcel deviceParamsParcel = null;
                boolean enabled = false;
                int interval = 0;
                int sessionId = 0;
                int mode = 0;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            version = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 2:
                            sessionId = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 3:
                            key = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        case 4:
                            sessionOptions = (SessionOptions) ParcelFieldReader.createParcelable(parcel, header, SessionOptions.CREATOR);
                            break;
                        case 5:
                            interval = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 6:
                            // Field 6 becomes an array built element by element through
                            // AntennaParcel.CREATOR. The cast to AntennaParcel[] relies on that
                            // creator allocating its arrays with that element type, and the field
                            // stays null if absent.
                            antennaParcels = (AntennaParcel[]) ParcelFieldReader.createTypedArray(parcel, header, AntennaParcel.CREATOR);
                            break;
                        case 7:
                            channel = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 8:
                            sessionKey = ParcelFieldReader.createByteArray(header, parcel);
                            break;
                        case 9:
                            antennaParcel = (AntennaParcel) ParcelFieldReader.createParcelable(parcel, header, AntennaParcel.CREATOR);
                            break;
                        case 10:
                            deviceParamsParcel = (DeviceParamsParcel) ParcelFieldReader.createParcelable(parcel, header, DeviceParamsParcel.CREATOR);
                            break;
                        case 11:
                            mode = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 12:
                            role = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 13:
                            enabled = ParcelFieldReader.readBoolean(header, parcel);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(header, parcel);
                            break;
                    }
                }
                // Assignments after the loop follow field-id order, with id 1 version, id 2
                // sessionId, id 3 key, and so on to id 13 enabled. The variable declarations above
                // do not follow that order.
                ParcelFieldReader.ensureAtEnd(end, parcel);
                RangingConfigParcel rangingConfigParcel = new RangingConfigParcel();
                rangingConfigParcel.version = version;
                rangingConfigParcel.sessionId = sessionId;
                rangingConfigParcel.key = key;
                rangingConfigParcel.options = sessionOptions;
                rangingConfigParcel.interval = interval;
                rangingConfigParcel.antennas = antennaParcels;
                rangingConfigParcel.channel = channel;
                rangingConfigParcel.sessionKey = sessionKey;
                rangingConfigParcel.antenna = antennaParcel;
                rangingConfigParcel.deviceParams = deviceParamsParcel;
                rangingConfigParcel.mode = mode;
                rangingConfigParcel.role = role;
                rangingConfigParcel.enabled = enabled;
                return rangingConfigParcel;
            }
            // Builds MultiSessionParcel from three nested FloatParcels (ids 1 to 3), a long (4),
            // an int (5) and a nested UwbConfigParcel (6).
            case 23: {
                // Unlike every other numeric default in this switch, intValue starts at -128. If
                // field 5 is absent, the constructor receives -128 rather than 0.
                int intValue = -128;
                UwbConfigParcel uwbConfigParcel = null;
                FloatParcel thirdFloat = null;
                FloatParcel secondFloat = null;
                FloatParcel firstFloat = null;
                long longValue = 0;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstFloat = (FloatParcel) ParcelFieldReader.createParcelable(parcel, header, FloatParcel.CREATOR);
                            break;
                        case 2:
                            secondFloat = (FloatParcel) ParcelFieldReader.createParcelable(parcel, header, FloatParcel.CREATOR);
                            break;
                        case 3:
                            thirdFloat = (FloatParcel) ParcelFieldReader.createParcelable(parcel, header, FloatParcel.CREATOR);
                            break;
                        case 4:
                            longValue = ParcelFieldReader.readLong(header, parcel);
                            break;
                        case 5:
                            intValue = ParcelFieldReader.readInt(header, parcel);
                            break;
                        case 6:
                            uwbConfigParcel = (UwbConfigParcel) ParcelFieldReader.createParcelable(parcel, header, UwbConfigParcel.CREATOR);
                            break;
                        default:
                            ParcelFieldReader.skipUnknownField(header, parcel);
                            break;
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // Constructor arguments follow field-id order 1 to 6. The three FloatParcels share
                // a type, so swapping their positions would compile but mix them up.
                return new MultiSessionParcel(firstFloat, secondFloat, thirdFloat, longValue, intValue, uwbConfigParcel);
            }
            // Builds ResultRequest. Id 1 is a binder converted to an IResultListener as in case 7,
            // and id 2 a nested DeviceParamsParcel.
            case 24: {
                DeviceParamsParcel deviceParamsParcel = null;
                ResultListener2 resultListener = null;
                IBinder binder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            deviceParamsParcel = (DeviceParamsParcel) ParcelFieldReader.createParcelable(parcel, header, DeviceParamsParcel.CREATOR);
                        }
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (localInterface instanceof ResultListener2) {
                        resultListener = (ResultListener2) localInterface;
                    } else {
                        resultListener = new UwbResultProxy(binder);
                    }
                }
                ResultRequest resultRequest = new ResultRequest();
                resultRequest.listener = resultListener;
                resultRequest.params = deviceParamsParcel;
                return resultRequest;
            }
            // Builds IntResultRequest. Id 1 is a binder converted to an IResultListener, and id 2
            // an int that defaults to 0.
            case 25: {
                int intValue = 0;
                IBinder binder = null;
                ResultListener2 resultListener = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            intValue = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (localInterface instanceof ResultListener2) {
                        resultListener = (ResultListener2) localInterface;
                    } else {
                        resultListener = new UwbResultProxy(binder);
                    }
                }
                IntResultRequest intResultRequest = new IntResultRequest();
                intResultRequest.listener = resultListener;
                intResultRequest.intValue = intValue;
                return intResultRequest;
            }
            // Same reading as case 7: id 1 is a binder for IResultListener and id 2 a nested
            // DefaultParcel. The result is a ParcelRequest instead of a ListenerRequest.
            case 26: {
                DefaultParcel defaultParcel = null;
                ResultListener2 resultListener = null;
                IBinder binder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            defaultParcel = (DefaultParcel) ParcelFieldReader.createParcelable(parcel, header, DefaultParcel.CREATOR);
                        }
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (localInterface instanceof ResultListener2) {
                        resultListener = (ResultListener2) localInterface;
                    } else {
                        resultListener = new UwbResultProxy(binder);
                    }
                }
                ParcelRequest parcelRequest = new ParcelRequest();
                parcelRequest.listener = resultListener;
                parcelRequest.parcel = defaultParcel;
                return parcelRequest;
            }
            // Builds SessionStartRequest from two binders and one nested object. Id 1 is the
            // result listener binder, id 2 a RangingConfigParcel, and id 3 a session callback
            // binder. Each binder is resolved against its own descriptor.
            case 27: {
                RangingConfigParcel rangingConfigParcel = null;
                IBinder listenerBinder = null;
                IBinder callbackBinder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelFieldReader.skipUnknownField(header, parcel);
                            } else {
                                callbackBinder = ParcelFieldReader.readIBinder(header, parcel);
                            }
                        } else {
                            rangingConfigParcel = (RangingConfigParcel) ParcelFieldReader.createParcelable(parcel, header, RangingConfigParcel.CREATOR);
                        }
                    } else {
                        listenerBinder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // Conversion runs after the loop, so the two binders are resolved independently
                // and either may end up null while the other is set.
                ResultListener2 resultListener = null;
                if (listenerBinder != null) {
                    IInterface localInterface = listenerBinder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (localInterface instanceof ResultListener2) {
                        resultListener = (ResultListener2) localInterface;
                    } else {
                        resultListener = new UwbResultProxy(listenerBinder);
                    }
                }
                ListenerInterface listenerInterface = null;
                if (callbackBinder != null) {
                    // The callback uses the IRangingSessionCallback descriptor. When no local
                    // ListenerInterface is registered, ConnectionRemoteProxy wraps the binder with
                    // that same descriptor.
                    IInterface localInterface = callbackBinder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                    if (localInterface instanceof ListenerInterface) {
                        listenerInterface = (ListenerInterface) localInterface;
                    } else {
                        listenerInterface = new ConnectionRemoteProxy(callbackBinder, "com.google.android.gms.nearby.uwb.internal.IRangingSessionCallback");
                    }
                }
                SessionStartRequest sessionStartRequest = new SessionStartRequest();
                sessionStartRequest.listener = resultListener;
                sessionStartRequest.config = rangingConfigParcel;
                sessionStartRequest.callback = listenerInterface;
                return sessionStartRequest;
            }
            // Builds ListenerOnlyRequest. Its only field is a binder under id 1, converted to an
            // IResultListener or left null when absent.
            case 28: {
                IBinder binder = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                ResultListener2 resultListener = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelFieldReader.skipUnknownField(header, parcel);
                    } else {
                        binder = ParcelFieldReader.readIBinder(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.uwb.internal.IResultListener");
                    if (localInterface instanceof ResultListener2) {
                        resultListener = (ResultListener2) localInterface;
                    } else {
                        resultListener = new UwbResultProxy(binder);
                    }
                }
                ListenerOnlyRequest listenerOnlyRequest = new ListenerOnlyRequest();
                listenerOnlyRequest.listener = resultListener;
                return listenerOnlyRequest;
            }
            // Reached for any code other than 0 to 28 and builds DefaultParcel. Id 1 is a byte
            // array and id 2 an int. Cases 7, 20 and 26 nest this type through
            // DefaultParcel.CREATOR.
            default: {
                int value = 0;
                byte[] data = null;
                int end = ParcelFieldReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelFieldReader.skipUnknownField(header, parcel);
                        } else {
                            value = ParcelFieldReader.readInt(header, parcel);
                        }
                    } else {
                        data = ParcelFieldReader.createByteArray(header, parcel);
                    }
                }
                ParcelFieldReader.ensureAtEnd(end, parcel);
                // data and value are set after construction, so a parcel with neither field yields
                // a DefaultParcel with null data and 0.
                DefaultParcel defaultParcel = new DefaultParcel();
                defaultParcel.data = data;
                defaultParcel.value = value;
                return defaultParcel;
            }
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new TextParcel[i];
            case 1:
                return new SessionConfigParcel[i];
            case 2:
                return new IntParcel[i];
            case 3:
                return new StatusParcel[i];
            case 4:
                return new ParcelableOptions[i];
            case 5:
                return new CountParcel[i];
            case 6:
                return new FlagPairParcel[i];
            case 7:
                return new ListenerRequest[i];
            case 8:
                return new StartRangingRequest[i];
            case 9:
                return new EmptyParcel[i];
            case 10:
                return new UwbConfigParcel[i];
            case 11:
                return new ComplexChannelRequest[i];
            case 12:
                return new AddressRequest[i];
            case 13:
                return new CapabilitiesRequest[i];
            case 14:
                return new BooleanResultRequest[i];
            case 15:
                return new ParcelHolder[i];
            case 16:
                return new PairParcel[i];
            case 17:
                return new SessionIntParcel[i];
            case 18:
                return new DeviceParamsParcel[i];
            case 19:
                return new RangingParamsParcel[i];
            case 20:
                return new ControlParcel[i];
            case 21:
                return new FloatParcel[i];
            case 22:
                return new RangingConfigParcel[i];
            case 23:
                return new MultiSessionParcel[i];
            case 24:
                return new ResultRequest[i];
            case 25:
                return new IntResultRequest[i];
            case 26:
                return new ParcelRequest[i];
            case 27:
                return new SessionStartRequest[i];
            case 28:
                return new ListenerOnlyRequest[i];
            // Mirrors the default branch of createFromParcel. Any code outside 0 to 28 allocates
            // DefaultParcel[], keeping the two methods consistent for unrecognised codes.
            default:
                return new DefaultParcel[i];
        }
    }
}
