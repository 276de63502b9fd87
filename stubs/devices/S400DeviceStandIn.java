/*
 * S400DeviceStandIn: a stand-in for the S400 device network (one FOH module, two rack modules with
 * break-out boxes, a Node and a Super Node, plus a few sACN consoles) on the loopback interface, so
 * that the S400 Tools program can be run by hand on a machine without the devices. It is not part of
 * the program and is not a copy of any device firmware: it was written from what the program's own
 * code (src/main/java) sends and reads. Each device keeps its own state (name, inputs and outputs,
 * settings, source, versions, counters) and every answer is built from that state.
 *
 * Start: javac -d target/stand-in stubs/devices/*.java && java -cp target/stand-in S400DeviceStandIn [broadcast-address] [-v]
 * (-v prints every packet received, except DMX).
 * It listens on the broadcast address (default 127.0.0.2, the program's -Ds400.broadcast) on ports
 * 6454 (Art-Net) and 1750 (node images), each device on its own 127.0.x.y:6454; replies go from the
 * device's address to port 6454 of the sender. DMX goes to 127.0.0.1, Art-Net 6454 and sACN 5568.
 * RDM packets (0x8000, 0x8200, 0x8300) are answered by RdmFixtures (RdmFixtures.java).
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class S400DeviceStandIn {
    static final int ARTNET = 6454, UNASSIGNED = 0xFFFF, ETH = 0xAAAA;
    // versions: major, minor, revision, year-2000, month, day, hour, minute; all differ from the
    // images in src/main/resources/rsc, so the program offers "Load Software" at start
    static final byte[] OLD_S400 = {2, 1, 2, 26, 10, 20, 9, 15}, OLD_NODE = {5, 1, 0, 26, 10, 20, 9, 0},
            BOOT = {1, 0, 3, 25, 3, 14, 12, 0};
    static final List<Device> devices = new ArrayList<>();
    static final List<Sacn> consoles = new ArrayList<>();
    static final Map<Integer, StringBuilder> s19Loads = new HashMap<>(); // device type -> S-records so far
    static final Map<Integer, byte[][]> nodeLoads = new HashMap<>();     // device type -> blocks so far
    static final RdmFixtures rdm = new RdmFixtures();
    static InetAddress program;
    static int tick;
    static boolean verbose;

    /** One device: its fixed kind and its state. Universe entries i = 0..15 are the 16 four-byte
     *  entries at 26+4i of the info message: FOH inputs 0-9 and outputs 10-11, rack inputs 0-1 and
     *  outputs 10-13 (break-out box A: 10-11, B: 12-13), Node outputs 0-5, Super Node outputs 0-15. */
    static final class Device {
        final String defaultName, defaultPatch;
        final int opcode, replyDevice, inputs, firstOut, outputs;
        final int[] types;                               // status sets 0-2: 0 RI, 1 BO, 3 FOH, 10 Node, 12 Super Node
        final DatagramSocket socket;
        String name;
        final int[] univ = new int[16], sys = new int[16];
        int format, backlight, merge, eth, source;
        byte[] master = new byte[2];
        final byte[][] version = new byte[8][];          // sets 0-2, stored BO, stored Node, boot 0-2
        final int[][] counters = new int[3][8];          // RxOk, RxCrc, RxAlign, RxOverflow, TxOk, TxUnderflow, TxCse, TxCollision
        final int[] rdmErrors = new int[10];             // port A then B: header, length, response type, command class, checksum

        Device(String name, String addr, int opcode, int replyDevice, int[] types, int inputs, int firstOut, int outputs,
                String patch) throws Exception {
            this.defaultName = name; this.defaultPatch = patch; this.opcode = opcode; this.replyDevice = replyDevice;
            this.types = types; this.inputs = inputs; this.firstOut = firstOut; this.outputs = outputs;
            socket = bind(addr, ARTNET);
            boolean node = types[0] >= 10;
            for (int n = 0; n < 3; n++)
                if (types[n] != UNASSIGNED) { version[n] = node ? OLD_NODE : OLD_S400; version[5 + n] = BOOT; }
            version[3] = node ? new byte[8] : OLD_S400;
            version[4] = node ? new byte[8] : OLD_NODE;
            for (int n = 0; n < 8; n++) version[n] = version[n] == null ? new byte[8] : version[n].clone();
            reset();
        }

        /** Factory defaults: the name and patch of the table in main, numeric, backlight on, no merge, Art-Net. */
        void reset() {
            name = defaultName; format = 0; backlight = 0x21; merge = 0; eth = 1; master = new byte[2];
            String[] entries = defaultPatch.split(" ");
            for (int i = 0; i < 16; i++) {
                String e = i < entries.length ? entries[i] : "-";
                univ[i] = e.equals("-") ? UNASSIGNED : e.equals("ETH") ? ETH : Integer.parseInt(e.substring(0, e.length() - 1));
                sys[i] = e.length() < 2 || e.equals("ETH") ? 0 : "abc*".indexOf(e.charAt(e.length() - 1));
            }
        }

        boolean isRack() { return opcode == 0x020D; }

        /** An input with a universe sends it as ArtDmx (see dmx()). */
        boolean sends(int i) { return i < inputs && univ[i] != UNASSIGNED && univ[i] != ETH && univ[i] <= 255; }

        /** Port status: 1 active, 2 no data, 3 no break-out box, 4 more senders than the merge allows. */
        int portStatus(int i) {
            if (univ[i] == UNASSIGNED || (i >= inputs && (i < firstOut || i >= firstOut + outputs))) return 0;
            if (i < inputs) return 1;
            if (isRack() && types[1 + (i - firstOut) / 2] != 1) return 3;
            int senders = 0;
            for (Device d : devices)
                for (int j = 0; j < d.inputs; j++)
                    if (d.sends(j) && d.univ[j] == univ[i] && d.sys[j] == sys[i]) senders++;
            return senders == 0 ? 2 : senders > merge + 1 ? 4 : 1;
        }

        void send(byte[] m, InetAddress to) {
            try { socket.send(new DatagramPacket(m, m.length, to, ARTNET)); counters[0][4]++; }
            catch (Exception e) { System.out.println(name + ": send failed: " + e); }
        }

        void handle(int op, byte[] p, int len, InetAddress from) {
            counters[0][0]++;
            switch (op) {
                case 0x010D -> send(info(p), from);
                case 0x1A08 -> send(status(), from);
                case 0x150D -> {                         // SetInfo: name and the 16 universe entries
                    if (len < 90) return;
                    int end = 18;
                    while (end < 25 && p[end] != 0) end++;
                    name = new String(p, 18, end - 18, StandardCharsets.US_ASCII);
                    for (int i = 0; i < 16; i++) {
                        univ[i] = u16(p, 26 + 4 * i);
                        if ((p[28 + 4 * i] & 0xFF) <= 3) sys[i] = p[28 + 4 * i];   // a system other than a, b, c, * is refused
                    }
                    System.out.println(name + ": new info from the program");
                }
                case 0x420D -> {                         // system settings, or the reset form (byte 17 = 0x42)
                    if (len < 21) return;
                    if (p[17] == 0x42) reset();
                    else {
                        if (p[14] == 0 || p[14] == 1) format = p[14];
                        if (p[15] == 0x20 || p[15] == 0x21) backlight = p[15];
                        if (p[16] >= 0 && p[16] <= 3) merge = p[16];
                        if (p[18] == 0 || p[18] == 1) eth = p[18];
                        master = Arrays.copyOfRange(p, 19, 21);
                    }
                    if (isRack()) send(settings(), from);
                }
                case 0x320D -> send(p[13] == (byte) 0xDD && isRack() ? settings() : source(), from); // 0xDD: takeover
                case 0x220D -> {
                    if (len < 19) return;
                    if (p[14] >= 0 && p[14] <= 2) source = p[14];
                    if (p[15] == (byte) 0xEE && p[16] >= 0 && p[16] <= 3) merge = p[16];
                    master = Arrays.copyOfRange(p, 17, 19);
                }
                default -> { }
            }
        }

        byte[] info(byte[] request) {
            byte[] m = artnet(opcode, 144);
            m[14] = request[14]; m[15] = request[15];
            put16(m, 16, replyDevice);
            byte[] n = name.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(n, 0, m, 18, Math.min(n.length, 7));
            for (int i = 0; i < 16; i++) {
                put16(m, 26 + 4 * i, univ[i]);
                m[28 + 4 * i] = (byte) sys[i];
                m[29 + 4 * i] = (byte) portStatus(i);
            }
            return m;
        }

        byte[] status() {
            byte[] m = artnet(0x1A09, 214);
            for (int n = 0; n < 3; n++) {
                int b = 14 + 42 * n;
                for (int c = 0; c < 8; c++) put32(m, b + 4 * c, counters[n][c]);
                System.arraycopy(version[n], 0, m, b + 32, 8);
                put16(m, b + 40, types[n]);
            }
            for (int n = 3; n < 8; n++) System.arraycopy(version[n], 0, m, 140 + 8 * (n - 3), 8);
            for (int e = 0; e < 10; e++) put16(m, 180 + 2 * e, rdmErrors[e]);
            return m;
        }

        byte[] settings() {
            byte[] m = artnet(0x420D, 22);
            m[14] = (byte) format; m[15] = (byte) backlight; m[16] = (byte) merge; m[18] = (byte) eth;
            m[19] = master[0]; m[20] = master[1];
            return m;
        }

        byte[] source() {
            byte[] m = artnet(0x220D, 20);
            m[14] = (byte) source; m[15] = (byte) 0xEE; m[16] = (byte) merge; m[17] = master[0]; m[18] = master[1];
            return m;
        }
    }

    /** An sACN console: one universe at one priority, sent from its own address. */
    record Sacn(DatagramSocket socket, String name, int universe, int priority, int port) { }

    public static void main(String[] args) throws Exception {
        List<String> arguments = new ArrayList<>(Arrays.asList(args));
        verbose = arguments.remove("-v");
        String broadcast = arguments.isEmpty() ? "127.0.0.2" : arguments.get(0);
        program = InetAddress.getByName("127.0.0.1");
        // name, address, info reply opcode, reply device, status set types, inputs, first output, outputs,
        // patch (entries 0-15: universe and system a/b/c/*, "-" unassigned, "ETH" network input)
        devices.add(new Device("FOH 1", "127.0.1.1", 0x120D, 0, new int[] {0, 3, 1}, 10, 10, 2,
                "ETH ETH 1a 2a 3b 4c 5* - - - 1a 3b"));
        devices.add(new Device("RACK 1", "127.0.2.129", 0x020D, 0, new int[] {0, 1, 1}, 2, 10, 4,
                "6b 1a - - - - - - - - 1a 2a 3b 4c"));
        devices.add(new Device("RACK 2", "127.0.2.2", 0x020D, 0, new int[] {0, 1, UNASSIGNED}, 2, 10, 4,
                "7c - - - - - - - - - 5* 6b"));
        devices.add(new Device("NODE 1", "127.0.27.89", 0x120D, 10, new int[] {10, UNASSIGNED, UNASSIGNED}, 0, 0, 6,
                "1a 2a 3b 4c 7c -"));
        devices.add(new Device("SNODE 1", "127.0.27.90", 0x120D, 12, new int[] {12, UNASSIGNED, UNASSIGNED}, 0, 0, 16,
                "1a 2a 3b 4c 5* 6b 7c 8a 9a 10a 11b 12b - - - -"));
        Object[][] sacn = {{"127.0.3.1", "Desk 1", 10, 110, 0}, {"127.0.3.1", "Desk 1", 11, 110, 1},
                {"127.0.3.2", "Backup desk", 12, 90, 0}, {"127.0.3.3", "Desk B", 13, 80, 0},
                {"127.0.3.4", "Desk C", 14, 70, 0}, {"127.0.3.5", "Media server", 40, 50, 0}};
        for (Object[] c : sacn)
            consoles.add(new Sacn(bind((String) c[0], 0), (String) c[1], (int) c[2], (int) c[3], (int) c[4]));

        listen(bind(broadcast, ARTNET), null, false);
        listen(bind(broadcast, 1750), null, true);
        for (Device d : devices) listen(d.socket, d, false);
        System.out.println("S400 device stand-in on " + broadcast + " (6454, 1750):");
        for (Device d : devices)
            System.out.println("  " + d.name + " " + d.socket.getLocalAddress().getHostAddress() + "  patch " + d.defaultPatch);
        for (Sacn c : consoles)
            System.out.println("  sACN " + c.name + " " + c.socket.getLocalAddress().getHostAddress() + " universe " + c.universe
                    + " priority " + c.priority);
        for (;;) { Thread.sleep(200); dmx(); }
    }

    static DatagramSocket bind(String addr, int port) throws Exception {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(addr), port));
        return s;
    }

    static void listen(DatagramSocket s, Device on, boolean nodeImages) {
        new Thread(() -> {
            for (;;) {
                byte[] b = new byte[2048];                      // a fresh buffer: bytes past the packet read as 0
                DatagramPacket p = new DatagramPacket(b, b.length);
                try { s.receive(p); } catch (Exception e) { System.out.println("receive: " + e); return; }
                if (verbose)
                    System.out.printf("%s:%d <- %s, %d bytes, opcode or kind %04X, byte 13 %02X%n",
                            s.getLocalAddress().getHostAddress(), s.getLocalPort(), p.getAddress().getHostAddress(),
                            p.getLength(), nodeImages ? b[6] : (b[8] & 0xFF | (b[9] & 0xFF) << 8), b[13] & 0xFF);
                if (nodeImages) nodeImage(b, p.getLength());
                else artnet(on, b, p.getLength(), p.getAddress());
            }
        }).start();
    }

    /** One Art-Net packet, arrived on a device's own socket (on) or on the broadcast socket (on == null). */
    static synchronized void artnet(Device on, byte[] p, int len, InetAddress from) {
        if (len < 12 || !new String(p, 0, 8, StandardCharsets.US_ASCII).equals("Art-Net\0")) return;
        int op = (p[8] & 0xFF) | (p[9] & 0xFF) << 8;
        if (op == 0x8000 || op == 0x8200 || op == 0x8300) {
            Device via = on != null ? on : devices.stream().filter(d -> d.types[0] >= 10).findFirst().get();
            via.counters[0][0]++;
            if (op == 0x8300) checkRdm(via, p, len);
            for (byte[] reply : rdm.answer(p, len)) via.send(reply, from);
        } else if (op == 0x1A0A && len >= 24) {                 // firmware start: device type at 14-15
            s19Loads.put(u16(p, 14), new StringBuilder());
        } else if (op == 0x1A0B && len >= 24) {                 // firmware block: whole S-records from 24 on
            StringBuilder image = s19Loads.get(u16(p, 14));
            if (image == null) return;
            image.append(new String(p, 24, len - 24, StandardCharsets.US_ASCII));
            try {
                byte[] v = s19Version(image.toString());
                if (v != null) { s19Loads.remove(u16(p, 14)); install(u16(p, 14), v); }
            } catch (RuntimeException e) {
                s19Loads.remove(u16(p, 14));
                System.out.println("firmware for type " + u16(p, 14) + " refused: " + e.getMessage());
            }
        } else {
            for (Device d : on != null ? List.of(on) : devices) d.handle(op, p, len, from);
        }
    }

    /** The version of a whole S-record image (null while its S7 record has not come). Records follow
     *  each other without separators; each is checked against its checksum. */
    static byte[] s19Version(String s) {
        byte[] version = null;
        for (int i = 0; i + 4 <= s.length(); ) {
            if (s.charAt(i) != 'S') throw new IllegalArgumentException("no S-record at " + i);
            int count = Integer.parseInt(s.substring(i + 2, i + 4), 16), end = i + 4 + 2 * count;
            if (end > s.length()) return null;
            byte[] r = new byte[count + 1];                        // count, address, data, checksum
            int sum = 0;
            for (int k = 0; k <= count; k++) {
                r[k] = (byte) Integer.parseInt(s.substring(i + 2 + 2 * k, i + 4 + 2 * k), 16);
                if (k < count) sum += r[k] & 0xFF;
            }
            if ((~sum & 0xFF) != (r[count] & 0xFF)) throw new IllegalArgumentException("bad checksum at " + i);
            char type = s.charAt(i + 1);
            if (type == '3' && version == null && count >= 15 && r[13] == (byte) 0xAB && r[14] == (byte) 0xCD)
                version = Arrays.copyOfRange(r, 5, 13);           // the version record: 8 bytes, then "ABCD"
            if (type == '7') {
                if (version == null) throw new IllegalArgumentException("no version record");
                return version;
            }
            i = end;
        }
        return null;
    }

    /** A node image on port 1750: a versions message (5) starts it, numbered blocks (8) follow; once all
     *  blocks are in, the version is read from the image's header (A0 06, month, day, year-1900, time/6 min). */
    static synchronized void nodeImage(byte[] p, int len) {
        if (len < 14 || p[2] != 0x6D || p[3] != 0x73 || p[4] != 0x3E || p[5] != 0x3E) return;
        if (p[6] == 5 && len >= 20) { nodeLoads.put(u16(p, 14), new byte[0][]); return; }
        if (p[6] != 8 || len < 18) return;
        int type = p[7] & 0xFF, number = u16(p, 14), total = u16(p, 16), size = u16(p, 12) - 4;
        byte[][] blocks = nodeLoads.get(type);
        if (blocks == null || total < 1 || size < 0 || 18 + size > len) return;
        if (blocks.length != total) nodeLoads.put(type, blocks = new byte[total][]);
        if (number < 1 || number > total) return;
        blocks[number - 1] = Arrays.copyOfRange(p, 18, 18 + size);
        if (Arrays.stream(blocks).anyMatch(b -> b == null)) return;
        nodeLoads.remove(type);
        byte[] h = blocks[0];
        if (h.length < 6 || h[0] != (byte) 0xA0 || h[1] != 6) { System.out.println("node image refused: bad header"); return; }
        int minutes = (h[5] & 0xFF) * 6;
        install(type, new byte[] {5, 1, 0, (byte) (h[4] - 100), h[2], h[3], (byte) (minutes / 60), (byte) (minutes % 60)});
    }

    /** A loaded image of a device type (0 RI, 1 BO, 3 FOH, 51 Node, 47 Super Node) becomes the version
     *  of every board of that type; racks and FOH keep the BO and Node images they store. */
    static void install(int type, byte[] v) {
        for (Device d : devices) {
            for (int n = 0; n < 3; n++)
                if (d.types[n] == type || type == 51 && (d.types[n] == 10 || d.types[n] == 11) || type == 47 && d.types[n] == 12)
                    d.version[n] = v.clone();
            if (d.replyDevice == 0 && type == 1) d.version[3] = v.clone();
            if (d.replyDevice == 0 && type == 51) d.version[4] = v.clone();
        }
        System.out.println("firmware for type " + type + " installed: version " + Arrays.toString(v));
    }

    /** Error counters of RDM port A of the device an ArtRdm came through (layout as ArtnetRdmMessage). */
    static void checkRdm(Device d, byte[] p, int len) {
        if (len < 49) { d.rdmErrors[1]++; return; }
        int pdl = p[46] & 0xFF, sum = 0xCC;
        if (p[24] != 1) d.rdmErrors[0]++;
        else if ((p[25] & 0xFF) != 24 + pdl || len < 49 + pdl) d.rdmErrors[1]++;
        else if ((p[43] & 0xFF) != 0x20 && (p[43] & 0xFF) != 0x30 && (p[43] & 0xFF) != 0x10) d.rdmErrors[3]++;
        else {
            for (int k = 24; k <= 46 + pdl; k++) sum += p[k] & 0xFF;
            if ((sum & 0xFFFF) != u16(p, 47 + pdl)) d.rdmErrors[4]++;
        }
    }

    /** Every 200 ms: each device input with a universe sends ArtDmx (physical = input), each console
     *  sends sACN; levels move with time. */
    static synchronized void dmx() throws Exception {
        tick++;
        for (Device d : devices) {
            for (int i = 0; i < d.inputs; i++) {
                if (!d.sends(i)) continue;
                byte[] m = artnet(0x5000, 18 + 512);
                m[12] = (byte) tick; m[13] = (byte) i; m[14] = (byte) d.univ[i]; m[15] = (byte) d.sys[i];
                put16(m, 16, 512);
                System.arraycopy(levels(d.univ[i] + 16 * d.sys[i]), 0, m, 18, 512);
                d.socket.send(new DatagramPacket(m, m.length, program, ARTNET));
                d.counters[0][4]++;
            }
            for (int n = 1; n < 3; n++)
                if (d.types[n] != UNASSIGNED) { d.counters[n][0]++; d.counters[n][4]++; }
        }
        for (Sacn c : consoles) {
            byte[] m = new byte[638];
            m[1] = 0x10;
            System.arraycopy("ASC-E1.17".getBytes(StandardCharsets.US_ASCII), 0, m, 4, 9);
            put16(m, 16, 0x7000 | 622); m[21] = 4;                  // root layer
            byte[] cid = (c.name + "-cid-").getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(cid, 0, m, 22, Math.min(cid.length, 14));
            put16(m, 36, c.port);                                    // CID tail: port
            put16(m, 38, 0x7000 | 600); m[43] = 2;                   // framing layer
            byte[] n = c.name.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(n, 0, m, 44, Math.min(n.length, 63));
            m[108] = (byte) c.priority; m[111] = (byte) tick;
            put16(m, 113, c.universe);
            put16(m, 115, 0x7000 | 523); m[117] = 2; m[118] = (byte) 0xA1; put16(m, 121, 1); put16(m, 123, 513);
            System.arraycopy(levels(c.universe + c.priority), 0, m, 126, 512);
            c.socket.send(new DatagramPacket(m, m.length, program, 5568));
        }
    }

    /** 512 levels: channels 1-12 chase up and down, 13-24 hold a level of their own, the rest are 0. */
    static byte[] levels(int seed) {
        byte[] v = new byte[512];
        for (int c = 0; c < 24; c++) {
            int x = (tick * 8 + c * 21 + seed * 37) % 510;
            v[c] = (byte) (c < 12 ? (x < 255 ? x : 510 - x) : (seed * 29 + c * 7) % 256);
        }
        return v;
    }

    static byte[] artnet(int opcode, int size) {
        byte[] m = new byte[size];
        System.arraycopy("Art-Net".getBytes(StandardCharsets.US_ASCII), 0, m, 0, 7);
        m[8] = (byte) opcode; m[9] = (byte) (opcode >> 8); m[11] = 14;
        return m;
    }

    static int u16(byte[] b, int i) { return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF); }

    static void put16(byte[] b, int i, int v) { b[i] = (byte) (v >> 8); b[i + 1] = (byte) v; }

    static void put32(byte[] b, int i, int v) { put16(b, i, v >>> 16); put16(b, i + 2, v); }
}
