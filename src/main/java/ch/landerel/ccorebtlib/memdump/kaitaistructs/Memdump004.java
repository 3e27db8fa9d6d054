/*
 * Parses a 15-byte little-endian record into typed fields as soon as an instance is constructed.
 * Each constructor leads to the three-argument one, which sets the parent and root links and then
 * calls _read, so every getter returns a value that stays fixed after construction. The four
 * nested enums turn raw byte codes into constants through id lookup tables, built once per enum
 * when it is initialised. The byte offsets follow from the read order: version 0-1, bcMode 2,
 * fuelLevel 3, drivenDistance 4-7, lengthUnit 8, ignition 9, chargeCable 10, fob 11, cards 12, pin
 * 13-14.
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
 * Memdump of box firmware versions 1 to 4: one flat little-endian record.
 * Written by hand in the form kaitai-struct-compiler 0.10 generates for Java, from this layout:
 * <pre>
 *   version: this._io.readU2le()
 *   bcMode: Memdump004.BcMode.byId(this._io.readU1())
 *   fuelLevel: this._io.readU1()
 *   drivenDistance: this._io.readU4le()
 *   lengthUnit: Memdump004.LengthUnit.byId(this._io.readU1())
 *   ignition: Memdump004.IgnitionState.byId(this._io.readU1())
 *   chargeCable: Memdump004.ChargeCableState.byId(this._io.readU1())
 *   fob: this._io.readU1()
 *   cards: this._io.readU1()
 *   pin: this._io.readU2le()
 * </pre>
 * fuel_level 0xFF and driven_distance 0xFFFFFFFF mean unknown; fob 1 = key in the car; cards has
 * bit 0-2 set for fuel cards 1-3 present and bit 4-6 for those having a PIN; pin 0 = none;
 * lat and lon in 1e-7 degrees.
 */
public class Memdump004 extends KaitaiStruct {
    /**
     * Wraps the named file in a byte-buffer stream and parses from offset 0; bytes after the first
     * 15 are never read.
     */
    public static Memdump004 fromFile(String fileName) throws IOException {
        return new Memdump004(new ByteBufferKaitaiStream(fileName));
    }

    public enum BcMode {
        LOGGED_OUT(0),
        LOGGED_IN(1);

        private final long id;
        BcMode(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, BcMode> byId = new HashMap<Long, BcMode>(2);
        static {
            for (BcMode e : BcMode.values())
                byId.put(e.id(), e);
        }
        /**
         * HashMap.get returns null for an id with no constant, so a bcMode byte of 2 makes
         * bcMode() null rather than failing.
         */
        public static BcMode byId(long id) { return byId.get(id); }
    }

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
        /**
         * Byte 1 gives MI; any byte other than 0 or 1 gives null.
         */
        public static LengthUnit byId(long id) { return byId.get(id); }
    }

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
        /**
         * Byte 2 gives IGNITION_ON; bytes 3 to 255 give null.
         */
        public static IgnitionState byId(long id) { return byId.get(id); }
    }

    public enum ChargeCableState {
        NOT_CONFIGURED(0),
        UNPLUGGED(1),
        PLUGGED_NOT_CHARGING(2),
        PLUGGED_CHARGING(3),
        PLUGGED_CHARGE_FULL(4);

        private final long id;
        ChargeCableState(long id) { this.id = id; }
        public long id() { return id; }
        private static final Map<Long, ChargeCableState> byId = new HashMap<Long, ChargeCableState>(5);
        static {
            for (ChargeCableState e : ChargeCableState.values())
                byId.put(e.id(), e);
        }
        /**
         * Only bytes 0 to 4 map to a constant; 5 to 255 give null.
         */
        public static ChargeCableState byId(long id) { return byId.get(id); }
    }

    /**
     * Parses from the stream's current position with no parent; this instance becomes its own
     * root.
     */
    public Memdump004(KaitaiStream _io) {
        this(_io, null, null);
    }

    public Memdump004(KaitaiStream _io, KaitaiStruct _parent) {
        this(_io, _parent, null);
    }

    public Memdump004(KaitaiStream _io, KaitaiStruct _parent, Memdump004 _root) {
        super(_io);
        this._parent = _parent;
        // A null root means this record is the top-level structure.
        this._root = _root == null ? this : _root;
        _read();
    }
    /**
     * The reads must stay in layout order, because each one advances the stream and reordering or
     * dropping a line would shift every later field. For example, leading bytes 04 00 give version
     * 4, and FF FF FF FF at bytes 4-7 give drivenDistance 4294967295, the unknown marker.
     */
    private void _read() {
        this.version = this._io.readU2le();
        this.bcMode = Memdump004.BcMode.byId(this._io.readU1());
        this.fuelLevel = this._io.readU1();
        this.drivenDistance = this._io.readU4le();
        this.lengthUnit = Memdump004.LengthUnit.byId(this._io.readU1());
        this.ignition = Memdump004.IgnitionState.byId(this._io.readU1());
        this.chargeCable = Memdump004.ChargeCableState.byId(this._io.readU1());
        this.fob = this._io.readU1();
        this.cards = this._io.readU1();
        this.pin = this._io.readU2le();
    }
    private int version;
    private BcMode bcMode;
    private int fuelLevel;
    /**
     * A long, because the unsigned 32-bit value can exceed Integer.MAX_VALUE.
     */
    private long drivenDistance;
    private LengthUnit lengthUnit;
    private IgnitionState ignition;
    private ChargeCableState chargeCable;
    private int fob;
    /**
     * Kept as the raw bit mask: 0x13 means cards 1 and 2 are present and card 1 has a PIN.
     */
    private int cards;
    /**
     * Unsigned 16-bit value, from 0 to 65535.
     */
    private int pin;
    private Memdump004 _root;
    private KaitaiStruct _parent;
    public int version() { return version; }
    public BcMode bcMode() { return bcMode; }
    public int fuelLevel() { return fuelLevel; }
    public long drivenDistance() { return drivenDistance; }
    public LengthUnit lengthUnit() { return lengthUnit; }
    public IgnitionState ignition() { return ignition; }
    public ChargeCableState chargeCable() { return chargeCable; }
    public int fob() { return fob; }
    public int cards() { return cards; }
    public int pin() { return pin; }
    public Memdump004 _root() { return _root; }
    public KaitaiStruct _parent() { return _parent; }
}
