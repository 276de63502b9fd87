import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the RDM fixtures wired behind a node's outputs, used by the device stand-in
 * (S400DeviceStandIn); it is not part of the program. Written from what the program's RDM code
 * sends and reads (RDMMsgThread, ArtnetRdmMessage, ArtnetRdmTod*, RdmDeviceTracker and the Rdm*
 * messages and trackers). Five fixtures on universes 1, 2 and 130, each with its own UID and
 * state (start address, personality, identify, fan speed, self tests, a fault, queued messages,
 * sensors that move with time); every reply is built from that state.
 *
 * ArtTodRequest (0x8000) and ArtTodControl flush (0x8200) for a served universe get ArtTodData
 * (0x8100) with that universe's UIDs. ArtRdm (0x8300) to a fixture's UID gets an ArtRdm reply:
 * GET answers the current value, SET changes the state; NACK reason 0 for an unknown PID, 5 for a
 * command class the PID lacks, 6 for a value out of range or past the end of a list. SETs to a
 * broadcast UID (all 0xFF, or a manufacturer ID and 0xFFFFFFFF) are applied without a reply and
 * the new value is queued for QUEUED_MESSAGE.
 *
 * ArtRdm layout as ArtnetRdmMessage reads it: 23 universe, 24 sub-start code 0x01, 25 length
 * (24 + PDL), 26-31 destination UID, 32-37 source UID, 38 transaction number, 39 response type,
 * 40 message count, 41-42 sub-device, 43 command class, 44-45 PID, 46 PDL, 47.. data, then the
 * checksum (0xCC + the bytes 24..46+PDL), high byte first.
 */
final class RdmFixtures {

    private static final int OP_TOD_REQUEST = 0x8000, OP_TOD_DATA = 0x8100, OP_TOD_CONTROL = 0x8200,
            OP_RDM = 0x8300;
    private static final int GET = 0x20, SET = 0x30;
    private static final int ACK = 0, NACK = 2;
    private static final int NR_UNKNOWN_PID = 0, NR_FORMAT_ERROR = 1, NR_UNSUPPORTED_CC = 5,
            NR_OUT_OF_RANGE = 6;

    private static final int QUEUED_MESSAGE = 0x0020, STATUS_MESSAGES = 0x0030,
            STATUS_ID_DESCRIPTION = 0x0031, SUPPORTED_PARAMETERS = 0x0050,
            PARAMETER_DESCRIPTION = 0x0051, DEVICE_INFO = 0x0060, DEVICE_MODEL_DESCRIPTION = 0x0080,
            MANUFACTURER_LABEL = 0x0081, FACTORY_DEFAULTS = 0x0090, SOFTWARE_VERSION_LABEL = 0x00C0,
            DMX_PERSONALITY = 0x00E0, DMX_PERSONALITY_DESCRIPTION = 0x00E1,
            DMX_START_ADDRESS = 0x00F0, SLOT_DESCRIPTION = 0x0121, SENSOR_DEFINITION = 0x0200,
            SENSOR_VALUE = 0x0201, IDENTIFY_DEVICE = 0x1000, PERFORM_SELF_TEST = 0x1020,
            SELF_TEST_DESCRIPTION = 0x1021;
    /** The manufacturer-specific PID: fan speed in percent, one unsigned byte, GET and SET. */
    private static final int FAN_SPEED = 0x8001;
    /** Listed in SUPPORTED_PARAMETERS; the required PIDs (DEVICE_INFO, ...) are left out. */
    private static final int[] SUPPORTED = { QUEUED_MESSAGE, STATUS_MESSAGES, STATUS_ID_DESCRIPTION,
            DEVICE_MODEL_DESCRIPTION, MANUFACTURER_LABEL, FACTORY_DEFAULTS, DMX_PERSONALITY,
            DMX_PERSONALITY_DESCRIPTION, SLOT_DESCRIPTION, SENSOR_DEFINITION, SENSOR_VALUE,
            PERFORM_SELF_TEST, SELF_TEST_DESCRIPTION, FAN_SPEED };

    private static final int STATUS_ADVISORY = 2, STATUS_ERROR = 4;
    /** Manufacturer-specific status ID, reported with data 1 = fan speed and data 2 = a code. */
    private static final int STATUS_FAN = 0x8010;
    private static final String STATUS_FAN_TEXT = "Fan at %d percent, code %x";
    private static final int FAN_CODE = 0x1F;
    private static final int SELF_TEST_MILLIS = 4000;

    private record Personality(String description, String... slots) {}

    /** What all fixtures of one model share. faultStatus is the status ID its self test 1 clears. */
    private record Model(int id, int category, String description, String manufacturer,
            long softwareId, String software, int faultStatus, int faultData,
            Personality[] personalities, String[] selfTests) {}

    private static final Model SPOT = new Model(0x0101, 0x0102, "Bench Spot 250", "Loopback Lighting Lab",
            0x01020003L, "1.2.3 bench", 20, 0,
            new Personality[] {
                new Personality("Basic 4ch", "Pan", "Tilt", "Dimmer", "Gobo"),
                new Personality("Extended 6ch", "Pan", "Pan fine", "Tilt", "Tilt fine", "Dimmer", "Gobo"),
                new Personality("Full 8ch", "Pan", "Pan fine", "Tilt", "Tilt fine", "Dimmer", "Shutter",
                        "Gobo", "Color wheel") },
            new String[] { "Lamp strike test", "Pan and tilt home", "Fan check" });
    private static final Model WASH = new Model(0x0102, 0x0101, "Bench Wash LED", "Loopback Lighting Lab",
            0x00090001L, "0.9.1 bench", 4, 0x0205,
            new Personality[] {
                new Personality("RGB 3ch", "Red", "Green", "Blue"),
                new Personality("Dimmer RGB 4ch", "Dimmer", "Red", "Green", "Blue"),
                new Personality("Pixel 144ch", pixels(48)) },
            new String[] { "LED channel check", "Fan check" });
    private static final Model DIMMER = new Model(0x0201, 0x0501, "Bench Dimmer 4", "Loopback Dimmer Works",
            0x02000000L, "2.0 bench", 70, 0,
            new Personality[] {
                new Personality("4 channels", "Dimmer 1", "Dimmer 2", "Dimmer 3", "Dimmer 4"),
                new Personality("2 channels paired", "Dimmer 1+2", "Dimmer 3+4"),
                new Personality("1 channel master", "Master") },
            new String[] { "Load check", "Fan check", "Output ramp" });

    /** Slot names of a pixel personality: red, green and blue of each of n pixels. */
    private static String[] pixels(int n) {
        String[] s = new String[3 * n];
        for (int i = 0; i < s.length; i++) s[i] = "Pixel " + (i / 3 + 1) + " " + List.of("red", "green", "blue").get(i % 3);
        return s;
    }

    /** One fixture: its UID, the universe of the node output it hangs on, and its state. */
    private static final class Fixture {
        final byte[] uid;
        final int universe;
        final Model model;
        final int defaultAddress, defaultPersonality, defaultFan = 60;
        final double phase;
        int address, personality, fan;
        boolean identify, fault;
        int testRunning;           // 0 none, a test number, or 0xFF for all
        long testEnds;             // System.currentTimeMillis() when the running test ends
        final int[] present = new int[2], lowest = new int[2], highest = new int[2];
        final ArrayDeque<Integer> queue = new ArrayDeque<>();   // PIDs whose new value waits
        byte[] lastStatus = new byte[0];
        int lastQueued;

        Fixture(int manufacturer, int serial, int universe, Model model, int address, int personality,
                boolean fault) {
            uid = new byte[] { (byte) (manufacturer >> 8), (byte) manufacturer, 0, 0,
                    (byte) (serial >> 8), (byte) serial };
            this.universe = universe;
            this.model = model;
            defaultAddress = address;
            defaultPersonality = personality;
            this.fault = fault;
            phase = serial;
            setDefaults();
            long now = System.currentTimeMillis();
            for (int n = 0; n < 2; n++) lowest[n] = highest[n] = present[n] = sensor(n, now);
        }

        void setDefaults() {
            address = defaultAddress;
            personality = defaultPersonality;
            fan = defaultFan;
            identify = false;
        }

        boolean atDefaults() {
            return address == defaultAddress && personality == defaultPersonality && fan == defaultFan
                    && !identify;
        }

        int manufacturer() { return (uid[0] & 0xFF) << 8 | uid[1] & 0xFF; }

        String[] slots() { return model.personalities[personality - 1].slots; }

        /** Sensor 0: head temperature in degrees C, warmer at lower fan speed. 1: supply in 0.1 V. */
        int sensor(int n, long now) {
            double t = now / 1000.0;
            if (n == 0) return (int) Math.round(30 + (100 - fan) / 4.0 + 3 * Math.sin(t / 7 + phase));
            return (int) Math.round(240 + 4 * Math.sin(t / 3 + phase));
        }

        /** Brings the state up to now: sensor extremes, and the end of a running self test. */
        void update(long now) {
            for (int n = 0; n < 2; n++) {
                present[n] = sensor(n, now);
                lowest[n] = Math.min(lowest[n], present[n]);
                highest[n] = Math.max(highest[n], present[n]);
            }
            if (testRunning != 0 && now >= testEnds) {
                if (testRunning == 1 || testRunning == 0xFF) fault = false;
                testRunning = 0;
                enqueue(PERFORM_SELF_TEST);
            }
        }

        void enqueue(int pid) {
            if (!queue.contains(pid)) queue.add(pid);
        }
    }

    private static final class Nack extends Exception {
        private static final long serialVersionUID = 1L;
        final int reason;
        Nack(int reason) { super(null, null, false, false); this.reason = reason; }
    }

    private final List<Fixture> fixtures = List.of(
            new Fixture(0x7FF0, 0x0101, 1, SPOT, 1, 2, true),
            new Fixture(0x7FF0, 0x0102, 1, WASH, 7, 2, false),
            new Fixture(0x7FF0, 0x0103, 2, WASH, 1, 1, false),
            new Fixture(0x7FF1, 0x0201, 130, DIMMER, 1, 1, true),
            new Fixture(0x7FF0, 0x0104, 130, SPOT, 5, 1, false));

    RdmFixtures() {
    }

    /** Replies (each a whole Art-Net packet) to one received Art-Net packet whose opcode is
     *  0x8000 ArtTodRequest, 0x8200 ArtTodControl or 0x8300 ArtRdm; empty list when none. Thread-safe. */
    synchronized List<byte[]> answer(byte[] packet, int length) {
        List<byte[]> replies = new ArrayList<>();
        if (length < 24) return replies;
        long now = System.currentTimeMillis();
        for (Fixture f : fixtures) f.update(now);
        int opcode = (packet[8] & 0xFF) | (packet[9] & 0xFF) << 8;
        if (opcode == OP_TOD_REQUEST) {
            for (int i = 0; i < (packet[23] & 0xFF) && 24 + i < length; i++) {
                addTodData(replies, packet[24 + i] & 0xFF);
            }
        } else if (opcode == OP_TOD_CONTROL && packet[22] == 1) {
            addTodData(replies, packet[23] & 0xFF);
        } else if (opcode == OP_RDM && length >= 49 && packet[24] == 1) {
            int pdl = packet[46] & 0xFF;
            if (length < 47 + pdl + 2 || checksum(packet, 47 + pdl) != word(packet, 47 + pdl)) {
                System.out.println("RdmFixtures: ArtRdm with a bad length or checksum ignored");
                return replies;
            }
            byte[] dest = Arrays.copyOfRange(packet, 26, 32);
            boolean broadcast = word(dest, 2) == 0xFFFF && word(dest, 4) == 0xFFFF;
            for (Fixture f : fixtures) {
                boolean addressed = broadcast ? word(dest, 0) == 0xFFFF || word(dest, 0) == f.manufacturer()
                        : Arrays.equals(dest, f.uid);
                if (f.universe != (packet[23] & 0xFF) || !addressed) continue;
                byte[] reply = handle(f, packet, Arrays.copyOfRange(packet, 47, 47 + pdl), broadcast);
                if (reply != null && !broadcast) replies.add(reply);
            }
        }
        return replies;
    }

    private void addTodData(List<byte[]> replies, int universe) {
        List<Fixture> found = fixtures.stream().filter(f -> f.universe == universe).toList();
        if (found.isEmpty()) return;
        byte[] p = artNetHeader(OP_TOD_DATA, 28 + 6 * found.size());
        p[12] = 1;                       // RDM version
        p[13] = 1;                       // port
        p[22] = 0;                       // full TOD
        p[23] = (byte) universe;
        p[25] = (byte) found.size();     // UID total (24-25)
        p[27] = (byte) found.size();     // UIDs in this packet
        for (int i = 0; i < found.size(); i++) System.arraycopy(found.get(i).uid, 0, p, 28 + 6 * i, 6);
        replies.add(p);
    }

    /** The reply of one fixture to one ArtRdm request, or null when it gives none. */
    private byte[] handle(Fixture f, byte[] req, byte[] pd, boolean broadcast) {
        int cc = req[43] & 0xFF, pid = word(req, 44);
        try {
            if (cc == GET && !broadcast) {
                if (pid == QUEUED_MESSAGE) return queuedMessage(f, req, pd);
                return reply(req, f, ACK, pid, get(f, pid, pd));
            }
            if (cc == SET) {
                set(f, pid, pd);
                if (broadcast) f.enqueue(pid == DMX_START_ADDRESS || pid == DMX_PERSONALITY
                        || pid == FACTORY_DEFAULTS ? DEVICE_INFO : pid);
                return reply(req, f, ACK, pid, new byte[0]);
            }
            return null;
        } catch (Nack n) {
            return reply(req, f, NACK, pid, new byte[] { 0, (byte) n.reason });
        }
    }

    /** QUEUED_MESSAGE: the oldest queued value as a GET reply of its own PID, else the status messages. */
    private byte[] queuedMessage(Fixture f, byte[] req, byte[] pd) throws Nack {
        int type = byteArg(pd);
        Integer pid = type == 1 && f.lastQueued != 0 ? Integer.valueOf(f.lastQueued) : f.queue.poll();
        if (pid == null) return reply(req, f, ACK, STATUS_MESSAGES, statusMessages(f, type));
        f.lastQueued = pid;
        return reply(req, f, ACK, pid, get(f, pid, new byte[0]));
    }

    private byte[] get(Fixture f, int pid, byte[] pd) throws Nack {
        Model m = f.model;
        switch (pid) {
            case STATUS_MESSAGES:
                return statusMessages(f, byteArg(pd));
            case STATUS_ID_DESCRIPTION:
                if (wordArg(pd) != STATUS_FAN) throw new Nack(NR_OUT_OF_RANGE);
                return text(STATUS_FAN_TEXT);
            case SUPPORTED_PARAMETERS: {
                byte[] d = new byte[2 * SUPPORTED.length];
                for (int i = 0; i < SUPPORTED.length; i++) putWord(d, 2 * i, SUPPORTED[i]);
                return d;
            }
            case PARAMETER_DESCRIPTION: {
                if (wordArg(pd) != FAN_SPEED) throw new Nack(NR_OUT_OF_RANGE);
                byte[] name = text("Fan speed percent");
                byte[] d = new byte[20 + name.length];
                putWord(d, 0, FAN_SPEED);
                d[2] = 1;                    // PDL size
                d[3] = 0x03;                 // data type: unsigned byte
                d[4] = 0x03;                 // command class: GET and SET
                putWord(d, 14, 100);         // (5 type, 6 unit, 7 prefix, 8-11 minimum 0) 12-15 maximum
                putWord(d, 18, f.defaultFan); // 16-19 default
                System.arraycopy(name, 0, d, 20, name.length);
                return d;
            }
            case DEVICE_INFO: {
                byte[] d = new byte[19];
                putWord(d, 0, 0x0100);       // RDM protocol version
                putWord(d, 2, m.id);
                putWord(d, 4, m.category);
                putWord(d, 6, (int) (m.softwareId >> 16));
                putWord(d, 8, (int) m.softwareId);
                putWord(d, 10, f.slots().length);
                d[12] = (byte) f.personality;
                d[13] = (byte) m.personalities.length;
                putWord(d, 14, f.address);
                d[18] = 2;                   // sensor count (sub-device count 16-17 is 0)
                return d;
            }
            case DEVICE_MODEL_DESCRIPTION:
                return text(m.description);
            case MANUFACTURER_LABEL:
                return text(m.manufacturer);
            case SOFTWARE_VERSION_LABEL:
                return text(m.software);
            case FACTORY_DEFAULTS:
                return new byte[] { (byte) (f.atDefaults() ? 1 : 0) };
            case DMX_PERSONALITY:
                return new byte[] { (byte) f.personality, (byte) m.personalities.length };
            case DMX_PERSONALITY_DESCRIPTION: {
                int n = byteArg(pd);
                if (n < 1 || n > m.personalities.length) throw new Nack(NR_OUT_OF_RANGE);
                Personality p = m.personalities[n - 1];
                byte[] name = text(p.description);
                byte[] d = new byte[3 + name.length];
                d[0] = (byte) n;
                putWord(d, 1, p.slots.length);
                System.arraycopy(name, 0, d, 3, name.length);
                return d;
            }
            case DMX_START_ADDRESS: {
                byte[] d = new byte[2];
                putWord(d, 0, f.address);
                return d;
            }
            case SLOT_DESCRIPTION: {
                int slot = wordArg(pd);
                if (slot >= f.slots().length) throw new Nack(NR_OUT_OF_RANGE);
                byte[] name = text(f.slots()[slot]);
                byte[] d = new byte[2 + name.length];
                putWord(d, 0, slot);
                System.arraycopy(name, 0, d, 2, name.length);
                return d;
            }
            case SENSOR_DEFINITION: {
                int n = sensorArg(pd);
                byte[] name = text(n == 0 ? "Head temperature" : "Supply voltage");
                byte[] d = new byte[13 + name.length];
                d[0] = (byte) n;
                d[1] = (byte) (n == 0 ? 0x00 : 0x01);    // type: temperature, voltage
                d[2] = (byte) (n == 0 ? 0x01 : 0x02);    // unit: degrees C, V DC
                d[3] = (byte) (n == 0 ? 0x00 : 0x01);    // prefix: none, deci
                putWord(d, 4, 0);                        // range minimum
                putWord(d, 6, n == 0 ? 150 : 300);       // range maximum
                putWord(d, 8, n == 0 ? 10 : 220);        // normal minimum
                putWord(d, 10, n == 0 ? 60 : 260);       // normal maximum
                d[12] = 0x02;                            // lowest/highest values kept, no recording
                System.arraycopy(name, 0, d, 13, name.length);
                return d;
            }
            case SENSOR_VALUE: {
                int n = sensorArg(pd);
                byte[] d = new byte[9];
                d[0] = (byte) n;
                putWord(d, 1, f.present[n]);
                putWord(d, 3, f.lowest[n]);
                putWord(d, 5, f.highest[n]);
                return d;                                // recorded value (7-8) is 0
            }
            case IDENTIFY_DEVICE:
                return new byte[] { (byte) (f.identify ? 1 : 0) };
            case PERFORM_SELF_TEST:
                return new byte[] { (byte) (f.testRunning != 0 ? 1 : 0) };
            case SELF_TEST_DESCRIPTION: {
                int n = byteArg(pd);
                if (n < 1 || n > m.selfTests.length) throw new Nack(NR_OUT_OF_RANGE);
                byte[] name = text(m.selfTests[n - 1]);
                byte[] d = new byte[1 + name.length];
                d[0] = (byte) n;
                System.arraycopy(name, 0, d, 1, name.length);
                return d;
            }
            case FAN_SPEED:
                return new byte[] { (byte) f.fan };
            default:
                throw new Nack(NR_UNKNOWN_PID);
        }
    }

    private void set(Fixture f, int pid, byte[] pd) throws Nack {
        switch (pid) {
            case DMX_START_ADDRESS: {
                int a = wordArg(pd);
                if (a < 1 || a > 512) throw new Nack(NR_OUT_OF_RANGE);
                f.address = a;
                break;
            }
            case DMX_PERSONALITY: {
                int n = byteArg(pd);
                if (n < 1 || n > f.model.personalities.length) throw new Nack(NR_OUT_OF_RANGE);
                f.personality = n;
                break;
            }
            case IDENTIFY_DEVICE: {
                int v = byteArg(pd);
                if (v > 1) throw new Nack(NR_OUT_OF_RANGE);
                f.identify = v == 1;
                break;
            }
            case PERFORM_SELF_TEST: {
                int n = byteArg(pd);
                if (n != 0 && n != 0xFF && n > f.model.selfTests.length) throw new Nack(NR_OUT_OF_RANGE);
                f.testRunning = n;
                f.testEnds = System.currentTimeMillis()
                        + (long) SELF_TEST_MILLIS * (n == 0xFF ? f.model.selfTests.length : 1);
                break;
            }
            case FACTORY_DEFAULTS:
                f.setDefaults();
                break;
            case FAN_SPEED: {
                int v = byteArg(pd);
                if (v > 100) throw new Nack(NR_OUT_OF_RANGE);
                f.fan = v;
                break;
            }
            default:
                throw new Nack(Arrays.stream(SUPPORTED).anyMatch(p -> p == pid) || pid == DEVICE_INFO
                        || pid == SOFTWARE_VERSION_LABEL || pid == SUPPORTED_PARAMETERS
                        || pid == PARAMETER_DESCRIPTION ? NR_UNSUPPORTED_CC : NR_UNKNOWN_PID);
        }
    }

    /** STATUS_MESSAGES data: 9 bytes a message (sub-device, type, ID, data 1, data 2) for the
     *  fixture's current conditions at or above the requested type; type 1 repeats the last list,
     *  type 0 (the program's presence check) gets none. */
    private byte[] statusMessages(Fixture f, int type) throws Nack {
        if (type == 0) return new byte[0];
        if (type == 1) return f.lastStatus;
        if (type > STATUS_ERROR) throw new Nack(NR_OUT_OF_RANGE);
        List<int[]> list = new ArrayList<>();
        if (f.fault) list.add(new int[] { STATUS_ERROR, f.model.faultStatus, f.model.faultData, 0 });
        if (type <= STATUS_ADVISORY) list.add(new int[] { STATUS_ADVISORY, STATUS_FAN, f.fan, FAN_CODE });
        byte[] d = new byte[9 * list.size()];
        for (int i = 0; i < list.size(); i++) {
            d[9 * i + 2] = (byte) list.get(i)[0];
            putWord(d, 9 * i + 3, list.get(i)[1]);
            putWord(d, 9 * i + 5, list.get(i)[2]);
            putWord(d, 9 * i + 7, list.get(i)[3]);
        }
        f.lastStatus = d;
        return d;
    }

    /** A whole ArtRdm reply from fixture f to request req. */
    private static byte[] reply(byte[] req, Fixture f, int responseType, int pid, byte[] data) {
        byte[] p = artNetHeader(OP_RDM, 47 + data.length + 2);
        p[12] = 1;                                   // RDM version
        p[23] = req[23];                             // universe
        p[24] = 1;                                   // sub-start code
        p[25] = (byte) (24 + data.length);           // message length
        System.arraycopy(req, 32, p, 26, 6);         // destination: the requester
        System.arraycopy(f.uid, 0, p, 32, 6);        // source: this fixture
        p[38] = req[38];                             // transaction number
        p[39] = (byte) responseType;
        p[40] = (byte) Math.min(f.queue.size(), 255);
        p[41] = req[41];                             // sub-device
        p[42] = req[42];
        p[43] = (byte) ((req[43] & 0xFF) + 1);       // GET/SET command response
        putWord(p, 44, pid);
        p[46] = (byte) data.length;
        System.arraycopy(data, 0, p, 47, data.length);
        putWord(p, 47 + data.length, checksum(p, 47 + data.length));
        return p;
    }

    private static byte[] artNetHeader(int opcode, int size) {
        byte[] p = new byte[size];
        System.arraycopy("Art-Net".getBytes(StandardCharsets.US_ASCII), 0, p, 0, 7);
        p[8] = (byte) opcode;
        p[9] = (byte) (opcode >> 8);
        p[11] = 14;                                  // protocol version 00 0E
        return p;
    }

    /** 0xCC (the start code, which Art-Net leaves out) plus the bytes from 24 up to end. */
    private static int checksum(byte[] p, int end) {
        int sum = 0xCC;
        for (int i = 24; i < end; i++) sum += p[i] & 0xFF;
        return sum & 0xFFFF;
    }

    private static int word(byte[] b, int i) { return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF; }

    private static void putWord(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 8);
        b[i + 1] = (byte) v;
    }

    private static byte[] text(String s) { return s.getBytes(StandardCharsets.US_ASCII); }

    private static int byteArg(byte[] pd) throws Nack {
        if (pd.length < 1) throw new Nack(NR_FORMAT_ERROR);
        return pd[0] & 0xFF;
    }

    private static int wordArg(byte[] pd) throws Nack {
        if (pd.length < 2) throw new Nack(NR_FORMAT_ERROR);
        return word(pd, 0);
    }

    private static int sensorArg(byte[] pd) throws Nack {
        int n = byteArg(pd);
        if (n > 1) throw new Nack(NR_OUT_OF_RANGE);
        return n;
    }
}
