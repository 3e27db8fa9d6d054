/*
 * Turns a version-8 box memory dump into a tree of Java objects, doing all parsing eagerly inside
 * the constructors. The root reads its version word and then creates one Group after another until
 * the stream is exhausted. Each Group uses its type byte to choose a body parser and runs it over
 * a private stream that holds exactly len bytes, so a body can never read into the next group. Raw
 * enum bytes are turned into constants through a static map in each enum, and an id without a
 * constant becomes null. Every nested object keeps its parent and the shared root.
 */
package ch.landerel.ccorebtlib.memdump.kaitaistructs;

import io.kaitai.struct.ByteBufferKaitaiStream;
import io.kaitai.struct.KaitaiStruct;
import io.kaitai.struct.KaitaiStream;
import java.io.IOException;
import java.util.Map;
import java.util.HashMap;
import java.util.ArrayList;

/**
 * Memdump of box firmware version 8: u2le version, then groups up to the end, each
 * [type u1][length u2le][body]. Group types:
 * <pre>
 *   dashboard = 1
 *   accessories_and_states = 2
 *   accessories = 3
 *   gps_data = 4
 *   vehicle_state = 5
 *   vehicle_usage = 6
 *   public_key = 7
 *   device_state = 8
 * </pre>
 * The body layouts are those of the nested types below, all little endian; lat and lon in 1e-7
 * degrees, timestamps in Unix seconds. Bodies of unknown types are kept as raw bytes.
 * Written by hand in the form kaitai-struct-compiler 0.10 generates for Java.
 */
public class CappApi008 extends KaitaiStruct {
    /**
     * Opens the named file as a stream and parses all of it before returning. Open failures
     * surface as IOException, and a truncated dump fails inside the constructor.
     */
    public static CappApi008 fromFile(String fileName) throws IOException {
        return new CappApi008(new ByteBufferKaitaiStream(fileName));
    }

    /**
     * Login mode byte shared by Dashboard and DeviceState. The lookup pattern here is repeated
     * unchanged in every enum below.
     */
    public enum BcMode {
        LOGGED_OUT(0),
        LOGGED_IN(1);

        private final long id;
        BcMode(long id) { this.id = id; }
        public long id() { return id; }
        /**
         * Filled once when the enum class initializes and keyed by boxed Long. An int from readU1
         * widens to long before boxing, so it still finds its entry.
         */
        private static final Map<Long, BcMode> byId = new HashMap<Long, BcMode>(2);
        static {
            for (BcMode e : BcMode.values())
                byId.put(e.id(), e);
        }
        /**
         * Returns null for any id without a constant, for example byId(2), so every enum field
         * parsed through this method can be null.
         */
        public static BcMode byId(long id) { return byId.get(id); }
    }

    /**
     * Unit tag for the distance fields in Dashboard, VehicleState and VehicleUsage; the distances
     * themselves are never converted.
     */
    public enum LengthUnit {
        KM(0),
        MI(1);

        private final long id;
        LengthUnit(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, LengthUnit> byId = new HashMap<Long, LengthUnit>(2);
        static {
            for (LengthUnit e : LengthUnit.values())
                byId.put(e.id(), e);
        }
        public static LengthUnit byId(long id) { return byId.get(id); }
    }

    /**
     * Decoded from one byte in AccessoriesAndStates and VehicleState; ids 3 to 255 yield null.
     */
    public enum IgnitionState {
        IGNITION_NOT_AVAILABLE(0),
        IGNITION_OFF(1),
        IGNITION_ON(2);

        private final long id;
        IgnitionState(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, IgnitionState> byId = new HashMap<Long, IgnitionState>(3);
        static {
            for (IgnitionState e : IgnitionState.values())
                byId.put(e.id(), e);
        }
        public static IgnitionState byId(long id) { return byId.get(id); }
    }

    /**
     * Charge cable byte shared by AccessoriesAndStates and VehicleState.
     */
    public enum ChargeCableState {
        NOT_CONFIGURED(0),
        UNPLUGGED(1),
        PLUGGED_NO_CHARGE(2),
        PLUGGED_CHARGING(3);

        private final long id;
        ChargeCableState(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, ChargeCableState> byId = new HashMap<Long, ChargeCableState>(4);
        static {
            for (ChargeCableState e : ChargeCableState.values())
                byId.put(e.id(), e);
        }
        public static ChargeCableState byId(long id) { return byId.get(id); }
    }

    /**
     * Uses the same ids as Immobilizer3State but is a separate type, so values of the two fields
     * must be compared through id(), not with ==.
     */
    public enum Immobilizer2State {
        NOT_CONFIGURED(0),
        LOCKED(1),
        RELEASED(2);

        private final long id;
        Immobilizer2State(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, Immobilizer2State> byId = new HashMap<Long, Immobilizer2State>(3);
        static {
            for (Immobilizer2State e : Immobilizer2State.values())
                byId.put(e.id(), e);
        }
        public static Immobilizer2State byId(long id) { return byId.get(id); }
    }

    /**
     * Mirrors Immobilizer2State id for id; only VehicleState.immobilizer3 uses it.
     */
    public enum Immobilizer3State {
        NOT_CONFIGURED(0),
        LOCKED(1),
        RELEASED(2);

        private final long id;
        Immobilizer3State(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, Immobilizer3State> byId = new HashMap<Long, Immobilizer3State>(3);
        static {
            for (Immobilizer3State e : Immobilizer3State.values())
                byId.put(e.id(), e);
        }
        public static Immobilizer3State byId(long id) { return byId.get(id); }
    }

    /**
     * Note that CLOSED is 0 here, while LOCKED is 1 in the immobilizer enums, so raw bytes cannot
     * be read across these enums by number.
     */
    public enum DoorsClosingState {
        CLOSED(0),
        OPEN(1),
        UNKNOWN(2),
        NOT_CONFIGURED(3);

        private final long id;
        DoorsClosingState(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, DoorsClosingState> byId = new HashMap<Long, DoorsClosingState>(4);
        static {
            for (DoorsClosingState e : DoorsClosingState.values())
                byId.put(e.id(), e);
        }
        public static DoorsClosingState byId(long id) { return byId.get(id); }
    }

    /**
     * Same numbering as DoorsClosingState, kept as its own type for the windows byte.
     */
    public enum WindowsClosingState {
        CLOSED(0),
        OPEN(1),
        UNKNOWN(2),
        NOT_CONFIGURED(3);

        private final long id;
        WindowsClosingState(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, WindowsClosingState> byId = new HashMap<Long, WindowsClosingState>(4);
        static {
            for (WindowsClosingState e : WindowsClosingState.values())
                byId.put(e.id(), e);
        }
        public static WindowsClosingState byId(long id) { return byId.get(id); }
    }

    /**
     * LOCKED is 0 in this enum, unlike the immobilizer enums where it is 1.
     */
    public enum DoorsLockState {
        LOCKED(0),
        UNLOCKED(1),
        UNKNOWN(2);

        private final long id;
        DoorsLockState(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, DoorsLockState> byId = new HashMap<Long, DoorsLockState>(3);
        static {
            for (DoorsLockState e : DoorsLockState.values())
                byId.put(e.id(), e);
        }
        public static DoorsLockState byId(long id) { return byId.get(id); }
    }

    /**
     * Only two ids; any other byte in doorsLastLockAction gives null.
     */
    public enum DoorsLastLockAction {
        LOCK(0),
        UNLOCK(1);

        private final long id;
        DoorsLastLockAction(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, DoorsLastLockAction> byId = new HashMap<Long, DoorsLastLockAction>(2);
        static {
            for (DoorsLastLockAction e : DoorsLastLockAction.values())
                byId.put(e.id(), e);
        }
        public static DoorsLastLockAction byId(long id) { return byId.get(id); }
    }

    /**
     * Logout byte, read as the last field of VehicleUsage.
     */
    public enum LogoutOptions {
        ALL(0),
        LOGOUT(1),
        NONE(2),
        RESERVATION_END(3);

        private final long id;
        LogoutOptions(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, LogoutOptions> byId = new HashMap<Long, LogoutOptions>(4);
        static {
            for (LogoutOptions e : LogoutOptions.values())
                byId.put(e.id(), e);
        }
        public static LogoutOptions byId(long id) { return byId.get(id); }
    }

    /**
     * Ids run without gaps from 0 to 12, so any byte of 13 or above becomes null.
     */
    public enum UserCardType {
        ISO14443A(0),
        HITAG(1),
        ISO15693(2),
        PRIME(3),
        CODED_MIFARE1(4),
        ISO14443B(5),
        CODED_MIFARE2(6),
        REMOTE_LOG_IN(7),
        BLE(8),
        FELICA(9),
        INSIDE_SECURE(10),
        UNKNOWN(11),
        IMMEDIATE_ACCESS(12);

        private final long id;
        UserCardType(long id) { this.id = id; }
        public long id() { return id; }
        /**
         * Sized to the thirteen constants that the static block inserts.
         */
        private static final Map<Long, UserCardType> byId = new HashMap<Long, UserCardType>(13);
        static {
            for (UserCardType e : UserCardType.values())
                byId.put(e.id(), e);
        }
        public static UserCardType byId(long id) { return byId.get(id); }
    }

    public enum GsmConnectionStateConnectionMode {
        NO_CONT_ACT(0),
        CONTENT_ACTI_NO_SERVER_CONN(1),
        CONNECTED_TO_SERVER(2);

        private final long id;
        GsmConnectionStateConnectionMode(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, GsmConnectionStateConnectionMode> byId = new HashMap<Long, GsmConnectionStateConnectionMode>(3);
        static {
            for (GsmConnectionStateConnectionMode e : GsmConnectionStateConnectionMode.values())
                byId.put(e.id(), e);
        }
        public static GsmConnectionStateConnectionMode byId(long id) { return byId.get(id); }
    }

    /**
     * No constant carries id 8, so byId(8) returns null just as an out-of-range byte would.
     */
    public enum GsmStateCellularNetState {
        NO_NET_SEARCHING(0),
        HOME_NET(1),
        NET_SEARCHING(2),
        DENIED(3),
        UNKNOWN(4),
        ROAMING(5),
        SMS_ONLY(6),
        ROAMING_SMS_ONLY(7),
        CSFB_NOT_PREFERRED(9),
        ROAMING_CSFB_NOT_PREFERRED(10);

        private final long id;
        GsmStateCellularNetState(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, GsmStateCellularNetState> byId = new HashMap<Long, GsmStateCellularNetState>(10);
        static {
            for (GsmStateCellularNetState e : GsmStateCellularNetState.values())
                byId.put(e.id(), e);
        }
        public static GsmStateCellularNetState byId(long id) { return byId.get(id); }
    }

    /**
     * Registration mode byte, the field just before hasPosition in VehicleState.
     */
    public enum GsmStateGsmNetRegistrationMode {
        UNKNOWN(0),
        MODE_2G(1),
        MODE_3G(2),
        MODE_4G(3);

        private final long id;
        GsmStateGsmNetRegistrationMode(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, GsmStateGsmNetRegistrationMode> byId = new HashMap<Long, GsmStateGsmNetRegistrationMode>(4);
        static {
            for (GsmStateGsmNetRegistrationMode e : GsmStateGsmNetRegistrationMode.values())
                byId.put(e.id(), e);
        }
        public static GsmStateGsmNetRegistrationMode byId(long id) { return byId.get(id); }
    }

    /**
     * No constant has id 0, so a group whose type byte is 0 (or 9 and above) goes to the raw-byte
     * branch in Group._read.
     */
    public enum GroupType {
        DASHBOARD(1),
        ACCESSORIES_AND_STATES(2),
        ACCESSORIES(3),
        GPS_DATA(4),
        VEHICLE_STATE(5),
        VEHICLE_USAGE(6),
        PUBLIC_KEY(7),
        DEVICE_STATE(8);

        private final long id;
        GroupType(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, GroupType> byId = new HashMap<Long, GroupType>(8);
        static {
            for (GroupType e : GroupType.values())
                byId.put(e.id(), e);
        }
        public static GroupType byId(long id) { return byId.get(id); }
    }

    /**
     * Convenience constructor for parsing a whole dump from an already opened stream.
     */
    public CappApi008(KaitaiStream _io) {
        this(_io, null, null);
    }

    /**
     * Keeps the given parent; the root is still resolved to this instance.
     */
    public CappApi008(KaitaiStream _io, KaitaiStruct _parent) {
        this(_io, _parent, null);
    }

    /**
     * A null root means this object is the top of the tree, so it becomes its own root and passes
     * itself down. Parsing happens here, so stream errors from short input propagate out of new.
     */
    public CappApi008(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
        super(_io);
        this._parent = _parent;
        this._root = _root == null ? this : _root;
        _read();
    }
    /**
     * The version word must come first; everything after it is treated as a sequence of groups.
     */
    private void _read() {
        this.version = this._io.readU2le();
        this.groups = new ArrayList<Group>();
        {
            int i = 0;
            // The end-of-stream test runs before each group, so a dump of exactly 2 bytes yields a
            // version and an empty list. With fewer than 2 bytes, the version read itself throws.
            while (!this._io.isEof()) {
                // Each Group consumes its 3-byte header plus len body bytes, so the loop moves
                // forward by a whole group each time. A truncated final group throws instead of
                // being skipped.
                this.groups.add(new Group(this._io, this, _root));
                i++;
            }
        }
    }
    /**
     * Unsigned 16-bit value kept in an int (0 to 65535). Any value is accepted, and the group
     * layouts below are applied whatever it is.
     */
    private int version;
    /**
     * Groups appear in stream order, and repeated types become separate entries; nothing is merged
     * or deduplicated.
     */
    private ArrayList<Group> groups;
    private CappApi008 _root;
    private KaitaiStruct _parent;
    public int version() { return version; }
    public ArrayList<Group> groups() { return groups; }
    public CappApi008 _root() { return _root; }
    public KaitaiStruct _parent() { return _parent; }
    /**
     * One type-length-value record; it owns the header fields and the decoded or raw body.
     */
    public static class Group extends KaitaiStruct {
        public static Group fromFile(String fileName) throws IOException {
            return new Group(new ByteBufferKaitaiStream(fileName));
        }

        public Group(KaitaiStream _io) {
            this(_io, null, null);
        }

        public Group(KaitaiStream _io, CappApi008 _parent) {
            this(_io, _parent, null);
        }

        /**
         * Unlike the root constructor, this one does not default a null root, so a Group parsed on
         * its own has a null _root and passes null to its body.
         */
        public Group(KaitaiStream _io, CappApi008 _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        /**
         * Header first, then the body; the order matches the bytes in the dump.
         */
        private void _read() {
            // Becomes null when the type byte has no GroupType constant.
            this.type = CappApi008.GroupType.byId(this._io.readU1());
            // Counts only body bytes, not the 3 header bytes. For example, the header 04 0C 00
            // gives type GPS_DATA with len 12.
            this.len = this._io.readU2le();
            GroupType on = type();
            // The null check is required because a switch on a null enum throws
            // NullPointerException.
            if (on != null) {
                switch (type()) {
                case DASHBOARD: {
                    // Advances the outer stream by exactly len bytes whatever the body parser
                    // later consumes, which keeps the next group aligned.
                    this._raw_body = this._io.readBytes(len());
                    // The body is parsed from these copied bytes only. Dashboard needs 7 bytes:
                    // with len 10 the last 3 are ignored, and with len 5 the parse throws while
                    // reading drivenDistance.
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new Dashboard(_io__raw_body, this, _root);
                    break;
                }
                case ACCESSORIES_AND_STATES: {
                    this._raw_body = this._io.readBytes(len());
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new AccessoriesAndStates(_io__raw_body, this, _root);
                    break;
                }
                case ACCESSORIES: {
                    this._raw_body = this._io.readBytes(len());
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new Accessories(_io__raw_body, this, _root);
                    break;
                }
                case GPS_DATA: {
                    this._raw_body = this._io.readBytes(len());
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new GpsData(_io__raw_body, this, _root);
                    break;
                }
                case VEHICLE_STATE: {
                    this._raw_body = this._io.readBytes(len());
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new VehicleState(_io__raw_body, this, _root);
                    break;
                }
                case VEHICLE_USAGE: {
                    this._raw_body = this._io.readBytes(len());
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new VehicleUsage(_io__raw_body, this, _root);
                    break;
                }
                case PUBLIC_KEY: {
                    this._raw_body = this._io.readBytes(len());
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new PublicKey(_io__raw_body, this, _root);
                    break;
                }
                case DEVICE_STATE: {
                    this._raw_body = this._io.readBytes(len());
                    KaitaiStream _io__raw_body = new ByteBufferKaitaiStream(_raw_body);
                    this.body = new DeviceState(_io__raw_body, this, _root);
                    break;
                }
                default: {
                    this.body = this._io.readBytes(len());
                    break;
                }
                }
            } else {
                // Unknown type byte: the body is left as a byte array of len bytes, and _raw_body
                // stays null.
                this.body = this._io.readBytes(len());
            }
        }
        private GroupType type;
        private int len;
        /**
         * Holds either one of the nested struct types or a byte[], so callers must check it with
         * instanceof before casting.
         */
        private Object body;
        /**
         * Set only for recognised types. It keeps the whole body slice, including trailing bytes
         * the parser did not read.
         */
        private byte[] _raw_body;
        private CappApi008 _root;
        private CappApi008 _parent;
        public GroupType type() { return type; }
        public int len() { return len; }
        public Object body() { return body; }
        public byte[] _raw_body() { return _raw_body; }
        public CappApi008 _root() { return _root; }
        public CappApi008 _parent() { return _parent; }
    }
    /**
     * Body of a dashboard group: 7 bytes in a fixed order.
     */
    public static class Dashboard extends KaitaiStruct {
        public static Dashboard fromFile(String fileName) throws IOException {
            return new Dashboard(new ByteBufferKaitaiStream(fileName));
        }

        public Dashboard(KaitaiStream _io) {
            this(_io, null, null);
        }

        public Dashboard(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        /**
         * Stores the parent and root as given; the root is not defaulted here.
         */
        public Dashboard(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            this.bcMode = CappApi008.BcMode.byId(this._io.readU1());
            // Unsigned byte from 0 to 255, stored without scaling.
            this.fuelLevel = this._io.readU1();
            // Unsigned 32-bit read into a long, so values above 2147483647 stay positive. Its unit
            // is given by lengthUnit, which follows it.
            this.drivenDistance = this._io.readU4le();
            this.lengthUnit = CappApi008.LengthUnit.byId(this._io.readU1());
        }
        private BcMode bcMode;
        private int fuelLevel;
        private long drivenDistance;
        private LengthUnit lengthUnit;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public BcMode bcMode() { return bcMode; }
        public int fuelLevel() { return fuelLevel; }
        public long drivenDistance() { return drivenDistance; }
        public LengthUnit lengthUnit() { return lengthUnit; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
    /**
     * Six-byte body. Its last four bytes have the same layout as the Accessories body.
     */
    public static class AccessoriesAndStates extends KaitaiStruct {
        public static AccessoriesAndStates fromFile(String fileName) throws IOException {
            return new AccessoriesAndStates(new ByteBufferKaitaiStream(fileName));
        }

        public AccessoriesAndStates(KaitaiStream _io) {
            this(_io, null, null);
        }

        public AccessoriesAndStates(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        public AccessoriesAndStates(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            // Both state bytes come before the accessory counters; reordering these reads would
            // shift every later field.
            this.ignition = CappApi008.IgnitionState.byId(this._io.readU1());
            this.chargeCable = CappApi008.ChargeCableState.byId(this._io.readU1());
            this.fob = this._io.readU1();
            this.cards = this._io.readU1();
            // Raw unsigned 16-bit value, little endian: bytes 34 12 give 0x1234, that is 4660.
            this.pin = this._io.readU2le();
        }
        private IgnitionState ignition;
        private ChargeCableState chargeCable;
        private int fob;
        private int cards;
        private int pin;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public IgnitionState ignition() { return ignition; }
        public ChargeCableState chargeCable() { return chargeCable; }
        public int fob() { return fob; }
        public int cards() { return cards; }
        public int pin() { return pin; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
    /**
     * Four-byte body: two single bytes and then one unsigned 16-bit value.
     */
    public static class Accessories extends KaitaiStruct {
        public static Accessories fromFile(String fileName) throws IOException {
            return new Accessories(new ByteBufferKaitaiStream(fileName));
        }

        public Accessories(KaitaiStream _io) {
            this(_io, null, null);
        }

        public Accessories(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        public Accessories(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            this.fob = this._io.readU1();
            this.cards = this._io.readU1();
            this.pin = this._io.readU2le();
        }
        private int fob;
        private int cards;
        private int pin;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public int fob() { return fob; }
        public int cards() { return cards; }
        public int pin() { return pin; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
    /**
     * Twelve bytes. It is parsed both as a group body and inline as VehicleState.position.
     */
    public static class GpsData extends KaitaiStruct {
        public static GpsData fromFile(String fileName) throws IOException {
            return new GpsData(new ByteBufferKaitaiStream(fileName));
        }

        public GpsData(KaitaiStream _io) {
            this(_io, null, null);
        }

        public GpsData(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        public GpsData(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            // Unsigned read into a long, so timestamps past the signed 32-bit limit remain
            // positive.
            this.timestamp = this._io.readU4le();
            // Signed read, so southern latitudes are negative. Dividing by 1e7 gives degrees:
            // -338688000 becomes -33.8688.
            this.lat = this._io.readS4le();
            // Signed like lat, so western longitudes are negative.
            this.lon = this._io.readS4le();
        }
        private long timestamp;
        private int lat;
        private int lon;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public long timestamp() { return timestamp; }
        public int lat() { return lat; }
        public int lon() { return lon; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
    /**
     * Twenty fixed bytes, followed by 12 more for the position when the flag byte is nonzero, for
     * 32 in total.
     */
    public static class VehicleState extends KaitaiStruct {
        public static VehicleState fromFile(String fileName) throws IOException {
            return new VehicleState(new ByteBufferKaitaiStream(fileName));
        }

        public VehicleState(KaitaiStream _io) {
            this(_io, null, null);
        }

        public VehicleState(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        public VehicleState(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            // The two fuel bytes are stored separately and never combined.
            this.fuelLevel1 = this._io.readU1();
            this.fuelLevel2 = this._io.readU1();
            this.totalMileage = this._io.readU4le();
            // From here to gsmNetRegistrationMode, every field except gsmSignalQuality is a single
            // byte decoded through an enum map and may be null.
            this.lengthUnit = CappApi008.LengthUnit.byId(this._io.readU1());
            this.ignition = CappApi008.IgnitionState.byId(this._io.readU1());
            this.chargeCable = CappApi008.ChargeCableState.byId(this._io.readU1());
            this.doorsLockState = CappApi008.DoorsLockState.byId(this._io.readU1());
            this.doorsLastLockAction = CappApi008.DoorsLastLockAction.byId(this._io.readU1());
            this.doorsClosingState = CappApi008.DoorsClosingState.byId(this._io.readU1());
            this.windowsClosingState = CappApi008.WindowsClosingState.byId(this._io.readU1());
            this.immobilizer2 = CappApi008.Immobilizer2State.byId(this._io.readU1());
            this.immobilizer3 = CappApi008.Immobilizer3State.byId(this._io.readU1());
            this.gsmConnectionMode = CappApi008.GsmConnectionStateConnectionMode.byId(this._io.readU1());
            // Raw byte from 0 to 255, kept without conversion.
            this.gsmSignalQuality = this._io.readU1();
            this.cellularNetState = CappApi008.GsmStateCellularNetState.byId(this._io.readU1());
            this.gsmNetRegistrationMode = CappApi008.GsmStateGsmNetRegistrationMode.byId(this._io.readU1());
            // Any nonzero value, 1 or 255 alike, counts as present.
            this.hasPosition = this._io.readU1();
            if (hasPosition() != 0) {
                // Reads from the same stream as the fields above rather than a substream. Inside a
                // group, the group's len still bounds it, so a flagged position with len 20
                // throws.
                this.position = new GpsData(this._io, this, _root);
            }
        }
        private int fuelLevel1;
        private int fuelLevel2;
        private long totalMileage;
        private LengthUnit lengthUnit;
        private IgnitionState ignition;
        private ChargeCableState chargeCable;
        private DoorsLockState doorsLockState;
        private DoorsLastLockAction doorsLastLockAction;
        private DoorsClosingState doorsClosingState;
        private WindowsClosingState windowsClosingState;
        private Immobilizer2State immobilizer2;
        private Immobilizer3State immobilizer3;
        private GsmConnectionStateConnectionMode gsmConnectionMode;
        private int gsmSignalQuality;
        private GsmStateCellularNetState cellularNetState;
        private GsmStateGsmNetRegistrationMode gsmNetRegistrationMode;
        private int hasPosition;
        /**
         * Stays null when hasPosition is 0.
         */
        private GpsData position;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public int fuelLevel1() { return fuelLevel1; }
        public int fuelLevel2() { return fuelLevel2; }
        public long totalMileage() { return totalMileage; }
        public LengthUnit lengthUnit() { return lengthUnit; }
        public IgnitionState ignition() { return ignition; }
        public ChargeCableState chargeCable() { return chargeCable; }
        public DoorsLockState doorsLockState() { return doorsLockState; }
        public DoorsLastLockAction doorsLastLockAction() { return doorsLastLockAction; }
        public DoorsClosingState doorsClosingState() { return doorsClosingState; }
        public WindowsClosingState windowsClosingState() { return windowsClosingState; }
        public Immobilizer2State immobilizer2() { return immobilizer2; }
        public Immobilizer3State immobilizer3() { return immobilizer3; }
        public GsmConnectionStateConnectionMode gsmConnectionMode() { return gsmConnectionMode; }
        public int gsmSignalQuality() { return gsmSignalQuality; }
        public GsmStateCellularNetState cellularNetState() { return cellularNetState; }
        public GsmStateGsmNetRegistrationMode gsmNetRegistrationMode() { return gsmNetRegistrationMode; }
        public int hasPosition() { return hasPosition; }
        public GpsData position() { return position; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
    /**
     * Twenty-five bytes in a fixed order; no field is optional.
     */
    public static class VehicleUsage extends KaitaiStruct {
        public static VehicleUsage fromFile(String fileName) throws IOException {
            return new VehicleUsage(new ByteBufferKaitaiStream(fileName));
        }

        public VehicleUsage(KaitaiStream _io) {
            this(_io, null, null);
        }

        public VehicleUsage(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        public VehicleUsage(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            // Unsigned seconds value stored as a long, like GpsData.timestamp.
            this.startedAt = this._io.readU4le();
            this.userCardType = CappApi008.UserCardType.byId(this._io.readU1());
            // Exactly 8 bytes kept as they appear in the dump, with no decoding.
            this.userId = this._io.readBytes(8);
            // Raw unsigned 16-bit value; no enum is applied to it.
            this.accessType = this._io.readU2le();
            this.reservationId = this._io.readU4le();
            // Unsigned 32-bit count whose unit is given by the lengthUnit byte that follows.
            this.distance = this._io.readU4le();
            this.lengthUnit = CappApi008.LengthUnit.byId(this._io.readU1());
            this.logoutOptions = CappApi008.LogoutOptions.byId(this._io.readU1());
        }
        private long startedAt;
        private UserCardType userCardType;
        private byte[] userId;
        private int accessType;
        private long reservationId;
        private long distance;
        private LengthUnit lengthUnit;
        private LogoutOptions logoutOptions;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public long startedAt() { return startedAt; }
        public UserCardType userCardType() { return userCardType; }
        public byte[] userId() { return userId; }
        public int accessType() { return accessType; }
        public long reservationId() { return reservationId; }
        public long distance() { return distance; }
        public LengthUnit lengthUnit() { return lengthUnit; }
        public LogoutOptions logoutOptions() { return logoutOptions; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
    /**
     * Sixty-four bytes: x takes the first 32 and y the next 32, both kept in dump byte order
     * without interpretation.
     */
    public static class PublicKey extends KaitaiStruct {
        public static PublicKey fromFile(String fileName) throws IOException {
            return new PublicKey(new ByteBufferKaitaiStream(fileName));
        }

        public PublicKey(KaitaiStream _io) {
            this(_io, null, null);
        }

        public PublicKey(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        public PublicKey(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            this.x = this._io.readBytes(32);
            this.y = this._io.readBytes(32);
        }
        private byte[] x;
        private byte[] y;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public byte[] x() { return x; }
        public byte[] y() { return y; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
    /**
     * Body of a single byte decoded with the same BcMode map that Dashboard uses; any longer len
     * leaves the rest of the body unread.
     */
    public static class DeviceState extends KaitaiStruct {
        public static DeviceState fromFile(String fileName) throws IOException {
            return new DeviceState(new ByteBufferKaitaiStream(fileName));
        }

        public DeviceState(KaitaiStream _io) {
            this(_io, null, null);
        }

        public DeviceState(KaitaiStream _io, KaitaiStruct _parent) {
            this(_io, _parent, null);
        }

        public DeviceState(KaitaiStream _io, KaitaiStruct _parent, CappApi008 _root) {
            super(_io);
            this._parent = _parent;
            this._root = _root;
            _read();
        }
        private void _read() {
            this.bcMode = CappApi008.BcMode.byId(this._io.readU1());
        }
        private BcMode bcMode;
        private CappApi008 _root;
        private KaitaiStruct _parent;
        public BcMode bcMode() { return bcMode; }
        public CappApi008 _root() { return _root; }
        public KaitaiStruct _parent() { return _parent; }
    }
}
