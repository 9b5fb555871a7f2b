/*
 * Reads a packed resource file named by one character and serves its entries as images or data
 * streams, caching what it creates. The constructor parses a header, a 16-bit entry count, the
 * entry lengths, then length-prefixed names, and reads the rest as one payload. Entry offsets are
 * running sums of the lengths. loadImage and openStream try the cache first, then find the entry
 * by name and decode or wrap its slice of the payload.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceArchive {
   private Cache cache;
   private int cacheSize;
   private int entryCount;
   private String[] entryNames;
   private int[] entryLengths;
   private int[] entryOffsets;
   private String fileHead;
   private byte[] payload;
   private char archiveId;

   public ResourceArchive(char archiveId, int cacheSize) {
      
      this.archiveId = archiveId;
      DataInputStream stream = null;

      try {
         // The resource name is a slash followed by the id character, so id 'a' opens /a.
         stream = new DataInputStream("/".getClass().getResourceAsStream("/" + archiveId));
      } catch (Exception e) {
         ;
      }

      this.cacheSize = cacheSize;
      this.cache = new Cache(this.cacheSize);

      // Layout: 3-byte header, entry count, entry lengths, entry names, then the packed data
      try {
         // The three header bytes become fileHead, which this class uses only for logging.
         byte[] header = new byte[3];
         stream.readFully(header);
         this.fileHead = new String(header);
         System.out.println("bin FileHead : " + this.fileHead);
         this.entryCount = stream.readShort();
         this.entryLengths = new int[this.entryCount];
         this.entryOffsets = new int[this.entryCount];
         this.entryNames = new String[this.entryCount];
         int total = 0;

         int i;
         for(i = 0; i < this.entryCount; ++i) {
            this.entryLengths[i] = stream.readInt();
            total += this.entryLengths[i];
            // Offsets are running sums: lengths 5 and 3 give offsets 0 and 5 and a payload of 8
            // bytes.
            this.entryOffsets[i] = total - this.entryLengths[i];
         }

         for(i = 0; i < this.entryCount; ++i) {
            // Each name is stored as a one-byte length followed by that many bytes.
            byte[] nameBytes = new byte[stream.readByte()];
            stream.readFully(nameBytes);
            this.entryNames[i] = new String(nameBytes);
         }

         this.payload = new byte[total];
         stream.readFully(this.payload);
         stream.close();
      } catch (Exception e) {
         // Any failure while parsing is swallowed, leaving the fields set only as far as parsing
         // got.
         ;
      }

   }

   public final Image loadImage(String name) {
      Image image;
      if((image = (Image)this.cache.get(name)) != null) {
         return image;
      } else {
         int index;
         if((index = this.findEntry(name)) >= 0) {
            // The image is decoded from the entry's slice of the shared payload, given by its
            // offset and length.
            image = Image.createImage(this.payload, this.entryOffsets[index], this.entryLengths[index]);
            this.cache.put(image, "" + this.archiveId + name);
            return image;
         } else {
            return null;
         }
      }
   }

   private int findEntry(String name) {
      
      // Linear search: the first entry with a matching name wins, and -1 means the name is absent.
      for(int i = 0; i < this.entryCount; ++i) {
         if(this.entryNames[i].equals(name)) {
            return i;
         }
      }

      return -1;
   }

   public final DataInputStream openStream(String name) {
      
      DataInputStream stream;
      if((stream = (DataInputStream)this.cache.get(name)) != null) {
         return stream;
      } else {
         int index;
         if((index = this.findEntry(name)) >= 0) {
            // The stream reads the entry's slice of the payload in place and stops at the entry's
            // end; a stream returned from the cache keeps its current read position.
            stream = new DataInputStream(new ByteArrayInputStream(this.payload, this.entryOffsets[index], this.entryLengths[index]));
            this.cache.put(stream, "" + this.archiveId + name);
            return stream;
         } else {
            return null;
         }
      }
   }

   /**
    * Drops the cached images and streams; the payload stays in memory.
    */
   public final void clearCache() {
      this.cache.clear();
   }
}
