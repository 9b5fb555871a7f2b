import java.io.DataInputStream;
import java.io.IOException;

/**
 * Animation data read from a .ani entry: image names, clips (rectangles in those images), frames
 * (lists of placed clips) and animations (lists of frame ids). AnimationPlayer draws from it.
 * All numbers are big-endian shorts and all strings are UTF.
 */
public final class AnimationSet {
    public String name;
    public int imageCount;
    public String[] imageNames;
    /** Number of clips; each row of frameRects is image index, x, y, width, height. */
    public int frameCount;
    public int[][] frameRects;
    /** Number of frames; frame f has partCounts[f] parts, each clip, dx, dy. */
    public int animCount;
    public int[] partCounts;
    public int[][][] animParts;
    /** Number of animations; animation a is the frame id list animFrames[a]. */
    public int kind;
    public int[][] animFrames;

    public AnimationSet() {
    }

    /**
     * Reads name, images, clips, frames, then animations, and closes the stream. A read error
     * leaves the fields read so far.
     */
    public final void load(DataInputStream in) {
        try {
            name = in.readUTF();
            imageCount = in.readShort();
            imageNames = new String[imageCount];
            for (int i = 0; i < imageCount; i++) {
                imageNames[i] = in.readUTF();
            }
            frameCount = in.readShort();
            frameRects = new int[frameCount][5];
            for (int i = 0; i < frameCount; i++) {
                for (int j = 0; j < 5; j++) {
                    frameRects[i][j] = in.readShort();
                }
            }
            animCount = in.readShort();
            partCounts = new int[animCount];
            animParts = new int[animCount][][];
            for (int f = 0; f < animCount; f++) {
                partCounts[f] = in.readShort();
                animParts[f] = new int[partCounts[f]][3];
                for (int p = 0; p < partCounts[f]; p++) {
                    for (int j = 0; j < 3; j++) {
                        animParts[f][p][j] = in.readShort();
                    }
                }
            }
            kind = in.readShort();
            animFrames = new int[kind][];
            for (int a = 0; a < kind; a++) {
                animFrames[a] = new int[in.readShort()];
                for (int i = 0; i < animFrames[a].length; i++) {
                    animFrames[a][i] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            System.out.println("ani read error");
        }
    }
}
