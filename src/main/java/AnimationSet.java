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
    /** Number of clips; each row of clipRects is image index, x, y, width, height. */
    public int clipCount;
    public int[][] clipRects;
    /** Number of frames; frame f has partCounts[f] parts, each clip, dx, dy. */
    public int frameCount;
    public int[] partCounts;
    public int[][][] frameParts;
    /** Number of animations; animation a is the frame id list animFrames[a]. */
    public int animationCount;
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
            clipCount = in.readShort();
            clipRects = new int[clipCount][5];
            for (int i = 0; i < clipCount; i++) {
                for (int j = 0; j < 5; j++) {
                    clipRects[i][j] = in.readShort();
                }
            }
            frameCount = in.readShort();
            partCounts = new int[frameCount];
            frameParts = new int[frameCount][][];
            for (int f = 0; f < frameCount; f++) {
                partCounts[f] = in.readShort();
                frameParts[f] = new int[partCounts[f]][3];
                for (int p = 0; p < partCounts[f]; p++) {
                    for (int j = 0; j < 3; j++) {
                        frameParts[f][p][j] = in.readShort();
                    }
                }
            }
            animationCount = in.readShort();
            animFrames = new int[animationCount][];
            for (int a = 0; a < animationCount; a++) {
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
