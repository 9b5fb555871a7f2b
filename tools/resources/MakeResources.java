/*
 * Builds the binary resources the game loads: each archive's entries are gathered in a
 * LinkedHashMap and written by archive(), alongside a MIDI tune and two loose PNGs. map() turns
 * each text grid into level bytes, using a character's index in CELLS to pick both a draw byte and
 * a logic byte. ani() serializes the animation sets, and every image is one flat colour made by
 * image(), or the tile sheet made by tiles(). OUT and MAPS are relative paths, so the working
 * directory must be the repository root.
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources: the archives /a /b /c /e /f in
 * ResourceArchive's layout, /My_Home_PS2.mid and /hovr/*.png. Art is a flat placeholder, one
 * colour per kind. Maps come from the grids in tools/resources/maps (one character per logic
 * cell). Run from the repository root: java tools/resources/MakeResources.java
 */
public class MakeResources {
    static final Path OUT = Paths.get("src/main/resources");
    static final Path MAPS = Paths.get("tools/resources/maps");
    static final int PLAYER = 0x3060ff, ENEMY = 0xe03030, PICKUP = 0xf0d020, STAR = 0xffffff,
            OBJECT = 0x9a6a30, HUD = 0x20c0c0, MENU = 0x9040c0, BACK = 0x203040;
    /** Logic cell characters, and the draw value each one gets (cell n-1 of map1.png). */
    static final String CELLS = ".#HTD^x0123456789";
    /**
     * LOGIC and DRAW are indexed in parallel with CELLS. For example, '#' is index 1, so it gets
     * logic 64 and draw 1, and draw 1 shows cell 0 of map1.png, the solid colour.
     */
    static final int[] LOGIC = {0, 64, 22, 1, 2, 3, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63};
    static final int[] DRAW = {0, 1, 2, 5, 4, 6, 7, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    /** Colours of map1.png cells 0..6: solid, ladder, trigger, door, tip board, hazard, kill. */
    static final int[] TILES = {0x707070, 0x40a040, 0x60a0ff, 0xff9020, 0xf0f0f0, 0xff3030, 0xff00ff};

    public static void main(String[] args) throws IOException {
        Map<String, byte[]> a = new LinkedHashMap<>();
        List<Path> grids;
        // try-with-resources closes the directory stream. Sorting by name fixes the order of the
        // .m entries inside archive a.
        try (var files = Files.list(MAPS)) {
            grids = files.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
        for (Path p : grids) {
            // A grid named map3.txt, for example, becomes the entry map3.m.
            a.put(p.getFileName().toString().replace(".txt", ".m"), map(p));
        }
        int[][] gwAnims = new int[24][];
        for (int i = 0; i < 24; i++) {
            // Each gw animation holds a single frame index: animation 15 shows frame 2, animations
            // 12, 13 and 16 to 19 show frame 1, and every other one shows frame 0.
            gwAnims[i] = new int[] {i == 15 ? 2 : (i == 12 || i == 13 || (i >= 16 && i <= 19)) ? 1 : 0};
        }
        a.put("feimao.ani", ani("feimao", new String[] {"fm0.png"}, new int[][] {{0, 0, 0, 32, 32}},
                new int[][] {{0, -16, -25}}, singleFrameAnims(25)));
        a.put("gw.ani", ani("gw", new String[] {"gw0.png", "gw1.png", "gw2.png"},
                new int[][] {{0, 0, 0, 32, 32}, {1, 0, 0, 16, 16}, {2, 0, 0, 16, 16}},
                new int[][] {{0, -16, -16}, {1, -4, -4}, {2, -4, -4}}, gwAnims));
        a.put("boss3.ani", ani("boss3", new String[] {"bs0.png"}, new int[][] {{0, 0, 0, 40, 40}},
                new int[][] {{0, -20, -20}}, singleFrameAnims(5)));
        // Archive a therefore holds every map first, followed by the three .ani entries in the
        // order they were put.
        archive('a', a);

        Map<String, byte[]> b = new LinkedHashMap<>();
        b.put("map1.png", tiles());
        png(b, BACK, 352, 160, "bg1.png");
        png(b, BACK, 240, 304, "bbg0.png");
        png(b, HUD, 96, 32, "win.png");
        png(b, HUD, 32, 32, "lost0.png");
        png(b, HUD, 96, 16, "lost1.png");
        png(b, HUD, 176, 29, "r_number.png");
        archive('b', b);

        Map<String, byte[]> c = new LinkedHashMap<>();
        png(c, HUD, 240, 16, "ui0.png");
        // png() encodes a separate image for each name. Names such as 3.png that appear in both e
        // and f are independent entries in their own archives.
        png(c, HUD, 16, 16, "ui1.png", "ui2.png");
        png(c, HUD, 16, 8, "ui3.png");
        png(c, HUD, 24, 16, "ui4.png");
        png(c, HUD, 104, 10, "ui5.png");
        png(c, PICKUP, 16, 16, "ui6.png", "ui7.png", "ui8.png", "gw1.png");
        png(c, PLAYER, 32, 32, "fm0.png");
        png(c, ENEMY, 32, 32, "gw0.png");
        png(c, STAR, 16, 16, "gw2.png");
        archive('c', c);

        Map<String, byte[]> e = new LinkedHashMap<>();
        png(e, HUD, 52, 14, "hp.png");
        png(e, ENEMY, 24, 24, "fb0.png", "fb1.png", "fb2.png", "fb3.png");
        png(e, ENEMY, 40, 40, "bs0.png");
        png(e, MENU, 112, 32, "help.png", "help112.png", "help114.png", "help121.png", "help125.png",
                "help141.png", "help146.png");
        png(e, MENU, 54, 54, "helpbg.png");
        png(e, OBJECT, 96, 24, "3.png");
        png(e, OBJECT, 64, 32, "door.png", "los.png");
        png(e, OBJECT, 24, 24, "box.png", "paup.png", "paright.png", "padown.png");
        png(e, OBJECT, 48, 16, "jdoor0.png", "all.png");
        png(e, OBJECT, 32, 32, "jdoor1.png", "oddl.png", "oddr.png", "clog.png");
        png(e, OBJECT, 128, 32, "hook.png");
        png(e, OBJECT, 32, 16, "lift.png", "empty.png", "float.png", "web.png", "pb0.png", "vanish.png",
                "pb1.png");
        png(e, OBJECT, 64, 40, "spring.png");
        png(e, OBJECT, 16, 16, "leaf0.png", "leaf1.png", "leaf2.png", "leaf3.png", "leaf4.png");
        png(e, OBJECT, 16, 64, "m_d.png");
        png(e, OBJECT, 24, 80, "lever.png");
        png(e, OBJECT, 64, 16, "turn.png");
        png(e, OBJECT, 24, 32, "fire0.png", "fire1.png");
        png(e, OBJECT, 32, 8, "weight.png");
        png(e, OBJECT, 48, 96, "stone0.png", "stone1.png", "stone2.png", "stone3.png", "stone4.png");
        archive('e', e);

        Map<String, byte[]> f = new LinkedHashMap<>();
        png(f, BACK, 240, 320, "logo.png", "bg.png");
        png(f, MENU, 160, 48, "gamename.png");
        png(f, MENU, 180, 60, "3.png");
        png(f, MENU, 200, 24, "menu_0.png");
        png(f, MENU, 32, 16, "menu_1.png");
        png(f, MENU, 164, 40, "board0.png", "board1.png", "board2.png", "board3.png");
        png(f, MENU, 164, 8, "shadow0.png", "shadow1.png", "shadow2.png");
        png(f, MENU, 80, 16, "v0.png", "v1.png", "v2.png", "v3.png", "z0.png", "z1.png", "z2.png", "z3.png",
                "z4.png", "z5.png", "z6.png", "z7.png", "z8.png", "z9.png");
        png(f, MENU, 56, 14, "star.png");
        for (int i = 0; i < 8; i++) {
            png(f, MENU, 64, 64, "pt" + i + ".png");
        }
        png(f, MENU, 8, 8, "bg0.png");
        png(f, MENU, 16, 16, "hand.png");
        png(f, MENU, 32, 4, "switch.png");
        png(f, MENU, 155, 33, "over.png");
        png(f, MENU, 144, 104, "xg0.png");
        png(f, MENU, 48, 48, "xg1.png");
        png(f, MENU, 48, 8, "xg2.png");
        png(f, MENU, 36, 29, "xg3.png");
        archive('f', f);

        Files.write(OUT.resolve("My_Home_PS2.mid"), midi());
        Files.createDirectories(OUT.resolve("hovr"));
        Files.write(OUT.resolve("hovr/hovr.png"), image(MENU, 240, 40));
        Files.write(OUT.resolve("hovr/icon.png"), image(MENU, 112, 16));
    }

    /** One grid file to .m bytes: W, H, the draw layer, then the logic layer, row-major. */
    static byte[] map(Path p) throws IOException {
        List<String> rows = Files.readAllLines(p);
        // The width comes from the first row, and every later row must match it. A file with no
        // lines fails at rows.get(0).
        int h = rows.size(), w = rows.get(0).length();
        // Width and height are each stored in one signed byte, so any value above 127 would read
        // back negative.
        if (w > 127 || h > 127) {
            throw new IOException(p + ": larger than 127");
        }
        // For w=3 and h=2 the output is 2 + 12 = 14 bytes. The cell at row 1, column 2 puts its
        // draw byte at 2 + 3 + 2 = 7 and its logic byte at 2 + 6 + 5 = 13.
        byte[] out = new byte[2 + 2 * w * h];
        out[0] = (byte) w;
        out[1] = (byte) h;
        for (int r = 0; r < h; r++) {
            if (rows.get(r).length() != w) {
                throw new IOException(p + ": row " + r + " is not " + w + " wide");
            }
            for (int col = 0; col < w; col++) {
                // Any character outside CELLS, a space for example, stops the build with its row
                // and column.
                int k = CELLS.indexOf(rows.get(r).charAt(col));
                if (k < 0) {
                    throw new IOException(p + ": bad cell at row " + r + ", column " + col);
                }
                out[2 + r * w + col] = (byte) DRAW[k];
                out[2 + w * h + r * w + col] = (byte) LOGIC[k];
            }
        }
        return out;
    }

    /** n animations that each show frame 0. */
    static int[][] singleFrameAnims(int n) {
        int[][] anims = new int[n][];
        for (int i = 0; i < n; i++) {
            anims[i] = new int[] {0};
        }
        return anims;
    }

    /** An .ani entry as AnimationSet.load reads it; every frame here has one part. */
    static byte[] ani(String name, String[] images, int[][] clips, int[][] frames, int[][] anims)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The name and image file names are written as length-prefixed modified UTF-8 strings
        // through writeUTF.
        out.writeUTF(name);
        out.writeShort(images.length);
        for (String s : images) {
            out.writeUTF(s);
        }
        out.writeShort(clips.length);
        // Each clip is written as five shorts; in the tables main passes, the last two match the
        // size of the image named by the first.
        for (int[] clip : clips) {
            for (int v : clip) {
                out.writeShort(v);
            }
        }
        out.writeShort(frames.length);
        for (int[] part : frames) {
            // The part count is hard-coded to 1, so each frames entry supplies exactly one part's
            // three shorts.
            out.writeShort(1);
            for (int v : part) {
                out.writeShort(v);
            }
        }
        out.writeShort(anims.length);
        for (int[] anim : anims) {
            // Every animation's length precedes its frame indices, so animations of different
            // lengths can share the entry.
            out.writeShort(anim.length);
            for (int v : anim) {
                out.writeShort(v);
            }
        }
        return bytes.toByteArray();
    }

    static void png(Map<String, byte[]> archive, int rgb, int w, int h, String... names) throws IOException {
        for (String name : names) {
            // If a name is repeated within one archive, put replaces the earlier image but keeps
            // its original position.
            archive.put(name, image(rgb, w, h));
        }
    }

    static byte[] image(int rgb, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return encode(img);
    }

    /** map1.png: 8x8 cells of 16x16; cells 0..6 are the tile kinds the grids use. */
    static byte[] tiles() throws IOException {
        // The sheet is 128x128, which is 8x8 cells of 16 pixels. Cell i sits at column i % 8 and
        // row i / 8, so cell 6 is filled at (96, 0). Cells past TILES are left unpainted.
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < TILES.length; i++) {
            g.setColor(new java.awt.Color(TILES[i]));
            g.fillRect(i % 8 * 16, i / 8 * 16, 16, 16);
        }
        g.dispose();
        return encode(img);
    }

    static byte[] encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** Header "bin", entry count, entry lengths, names (length byte + ASCII), then the payloads. */
    static void archive(char id, Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The three header blocks are written in separate passes over the same map. Only the map's
        // fixed iteration order keeps the lengths, names and payloads lined up entry for entry.
        out.writeBytes("bin");
        out.writeShort(entries.size());
        for (byte[] data : entries.values()) {
            out.writeInt(data.length);
        }
        for (String name : entries.keySet()) {
            // Each name gets a single length byte, and writeBytes keeps only the low byte of each
            // char, so names must be short and ASCII.
            out.writeByte(name.length());
            out.writeBytes(name);
        }
        for (byte[] data : entries.values()) {
            out.write(data);
        }
        Files.createDirectories(OUT);
        Files.write(OUT.resolve(String.valueOf(id)), bytes.toByteArray());
    }

    /** A format-0 standard MIDI file: four quarter notes of C, E, G, E on a piano. */
    static byte[] midi() throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // At delta 0, program change on channel 1 selects program 0, the General MIDI piano.
        track.write(new byte[] {0, (byte) 0xc0, 0});
        for (int note : new int[] {60, 64, 67, 64}) {
            // Each note is a note-on with velocity 100 at delta 0, then a note-off after delta
            // 0x60 = 96 ticks. With 96 ticks per quarter set in the header, that is one quarter
            // note.
            track.write(new byte[] {0, (byte) 0x90, (byte) note, 100, 0x60, (byte) 0x80, (byte) note, 0});
        }
        // At delta 0, the end-of-track meta event closes the track.
        track.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        // The header chunk length 6 is followed by format 0, one track, and a division of 96 ticks
        // per quarter note.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // The track length can be written up front because the whole track was first built in its
        // own buffer.
        out.writeInt(track.size());
        track.writeTo(out);
        return bytes.toByteArray();
    }
}
