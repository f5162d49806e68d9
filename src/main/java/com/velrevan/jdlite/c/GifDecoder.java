package com.velrevan.jdlite.c;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes a GIF stream into full-screen ARGB_4444 bitmaps, one per image, each drawn over the
 * previous frame as its disposal method says. read() stops after the first image, and close()
 * decodes the rest.
 */
public final class GifDecoder {
    static final int DISPOSAL_UNSPECIFIED = 0;
    static final int DISPOSAL_BACKGROUND = 2;
    static final int DISPOSAL_PREVIOUS = 3;
    /**
     * File read status: No errors.
     */
    public static final int STATUS_OK = 0;
    /**
     * File read status: Error decoding file (may be partially decoded)
     */
    public static final int STATUS_FORMAT_ERROR = 1;
    /**
     * File read status: Unable to open source.
     */
    public static final int STATUS_OPEN_ERROR = 2;
    /**
     * max decoder pixel stack size
     */
    protected static final int MAX_STACK_SIZE = 4096;
    /**
     * input stream
     */
    protected InputStream input;
    /**
     * full image width
     */
    protected int width;
    /**
     * full image height
     */
    protected int height;
    /**
     * global color table used
     */
    protected boolean hasGlobalColorTable;
    /**
     * size of global color table
     */
    protected int globalColorTableSize;
    /**
     * number of frames read
     */
    protected int frameCount;
    /**
     * current frame
     */
    protected Bitmap currentFrame;
    /**
     * previous frame
     */
    protected Bitmap lastBitmap;
    /**
     * current frame display duration in ms
     */
    protected int delay;
    /**
     * frame width
     */
    protected int frameWidth;
    /**
     * frame height
     */
    protected int frameHeight;
    /**
     * frame position
     */
    protected int frameX;
    /** Frame position. */
    protected int frameY;
    /** Frame local color table flag. */
    protected boolean hasLocalColorTable;
    /** Frames read from the file. */
    protected Vector<GifFrame> frames;
    /** Number of times to cycle the animation sequence. Defaults to play once.*/
    protected int loopCount;
    protected int[] globalColorTable;
    /** Active color table. */
    protected int[] activeColorTable;
    /** Interlace flag. */
    protected boolean interlaced;
    /** Background color. */
    protected int backgroundColor;
    /** Previous background color. */
    protected int lastBackgroundColor;
    /** Status code of last operation. */
    protected int status;
    /** Current data block. */
    protected byte[] block;
    /** Block size last read. */
    protected int blockSize;
    /** The index of the color to be treated as transparent.*/
    protected int transparentIndex;
    /**
     * Loop count defaults to 1 until a NETSCAPE2.0 loop sub-block sets it.
     */
    public GifDecoder() {
        loopCount = 1;
        block = new byte[256];// current data block
        blockSize = 0;// block size read
        // last graphic control extension info
        disposalMethod = 0;
        lastDisposalMethod = 0;
        hasTransparency = false;
        delay = 0;
        decoding = false;
    }

    /**
     * Gets display duration for specified frame.
     *
     * @param index int index of frame
     * @return delay in milliseconds
     */

    public final int getDelay(final int index) {
        // An index outside 0..frameCount-1 returns -1.
        int delay = -1;
        if ((index >= 0) && (index < frameCount)) {
            delay = frames.elementAt(index).delay;
            // Delays under 20 ms, including a missing delay of 0, are shown for 100 ms.
            if (delay < 20) {
                delay = 100;
            }
        }
        return delay;
    }

    /**
     * Gets the number of frames read from file.
     *
     * @return frame count
     */

    public final int getFrameCount() {
        return frameCount;
    }

    /** Last graphic control extension info. */
    protected int disposalMethod;
    protected int lastDisposalMethod;
    /** Use transparent color. */
    protected boolean hasTransparency;
    protected byte[] indexPixels;
    protected short[] prefix;
    protected byte[] suffix;
    protected byte[] pixelStack;
    /** Set once read() has finished; until then decoding stops after the first image. */
    private boolean decoding;

    /**
     * Reads the GIF header and the first frame from the stream.
     *
     * @param stream containing GIF file.
     * @return read status code (0 = no errors)
     */

    public final int read(final InputStream stream) {
        status = STATUS_OK;
        frameCount = 0;
        frames = new Vector<GifFrame>();
        this.globalColorTable = null;
        localColorTable = null;
        if (stream != null) {
            input = stream;
            readHeader();
            if (!hasError()) {
                decodeFrames();
                if (frameCount < 0) {
                    status = STATUS_FORMAT_ERROR;
                }
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }
        // Set only after the first pass, so decodeFrames stops after one image here but runs to
        // the trailer when called again from close().
        decoding = true;
        return status;
    }

    /**
     * Frame color table.
     */
    protected int[] localColorTable;
    /**
     * Size of the frame color table.
     */
    protected int localColorTableSize;

    private int[] readColorTable(final int ncolors) {
        final int nbytes = 3 * ncolors;
        int[] tab = null;
        final byte[] c = new byte[nbytes];
        int n = 0;
        try {
            // A single read may return fewer bytes than asked for; any short read counts as a
            // format error and the table stays null.
            n = input.read(c);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
        } else {
            // Always 256 entries, so any 8-bit pixel index or transparent index is in range even
            // for a 2-colour table.
            tab = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                final int r = c[j++] & 0xff;
                final int g = c[j++] & 0xff;
                final int b = c[j++] & 0xff;
                // Opaque ARGB, for example r=255, g=0, b=0 gives 0xFFFF0000.
                tab[i++] = 0xff000000 | ((r << 16) | (g << 8) | b);
            }
        }
        return tab;
    }

    private boolean hasError() {
        return status != STATUS_OK;
    }

    private int readByte() {
        int curByte = 0;
        try {
            curByte = input.read();
        } catch (final Exception e) {
            status = STATUS_FORMAT_ERROR;
        }
        return curByte;
    }

    private int readBlock() {
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count = 0;
                while (n < blockSize) {
                    // Loops because a read may return part of the sub-block; end of stream (-1)
                    // stops it and flags a format error below.
                    count = input.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    /**
     * Reads the content blocks and decodes the LZW image data of each frame.
     */
    private void decodeFrames() {
        final int nullCode = -1;
        boolean done = false;
        while (!(done || hasError())) {
            switch (readByte()) {
                case 0x2C://Image Descriptor
                    frameX = readShort();
                    frameY = readShort();
                    frameWidth = readShort();
                    frameHeight = readShort();
                    // bit 7 is the local color table flag, 1=present, 0=absent
                    final int packed = readByte();
                    hasLocalColorTable = (packed & 0x80) != 0;
                    // interlace bit
                    interlaced = (packed & 0x40) != 0;
                    /* bits 0-2 are then the color table bits-per-pixel, minus one. This value must be incremented to yield the size of the table. For example, a value of 0x07 indicates that there are 8 bits-per-pixel in the image, and therefore the table has size 2^8 = 256. */
                    localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);
                    if (hasLocalColorTable) {
                        // Read table
                        localColorTable = readColorTable(localColorTableSize);
                        activeColorTable = localColorTable;
                    } else {
                        //If no local color table use the global
                        activeColorTable = globalColorTable;
                        // With the global table, a background index that is also the transparent
                        // index gives a transparent background.
                        if (backgroundColorIndex == transparentIndex) {
                            backgroundColor = 0;
                        }
                    }
                    int save = 0;
                    if (hasTransparency && activeColorTable != null) {
                        // The transparent entry is set to 0 only while this frame is painted and
                        // is restored after the frame is stored.
                        save = activeColorTable[transparentIndex];
                        activeColorTable[transparentIndex] = 0;
                    }
                    if (activeColorTable == null) {
                        status = STATUS_FORMAT_ERROR;
                    }
                    if (hasError()) {
                        break;
                    }
                    final int npix = frameWidth * frameHeight;
                    // Scratch buffers are kept across frames and only grown, never shrunk.
                    if ((indexPixels == null) || (indexPixels.length < npix)) {
                        indexPixels = new byte[npix];
                    }
                    if (prefix == null) {
                        prefix = new short[MAX_STACK_SIZE];
                    }
                    if (suffix == null) {
                        suffix = new byte[MAX_STACK_SIZE];
                    }
                    if (pixelStack == null) {
                        pixelStack = new byte[MAX_STACK_SIZE + 1];
                    }
                    int datasize = readByte();
                    // For example, datasize 8 gives clear 256, end code 257, first free entry 258
                    // and a 9-bit first code size.
                    final int clear = 1 << datasize;
                    final int eoi = clear + 1;
                    int available = clear + 2;
                    int oldcode = nullCode;
                    int code;
                    int codesize = datasize + 1;
                    int i;
                    int codemask = (1 << codesize) - 1;
                    for (code = 0; code < clear; code++) {
                        prefix[code] = 0;
                        suffix[code] = (byte) code;
                    }// decoder
                    // input bit stream
                    int count = 0;
                    int bi = 0;
                    int pixi = 0;
                    int bits = 0;
                    int datum = 0;
                    int inCode;
                    int top = 0;
                    int first = 0;
                    while (pixi < npix) {
                        if (top == 0) {
                            // Codes are packed LSB first, so bytes are added above the bits
                            // already held, one byte per pass, pulling a new sub-block when the
                            // current one is used up.
                            if (bits < codesize) {
                                if (count == 0) {
                                    count = readBlock();
                                    // When the data ends early, the loop stops and the unfilled
                                    // pixels are zeroed below.
                                    if (count <= 0) {
                                        break;
                                    }
                                    bi = 0;
                                }
                                datum += ((block[bi] & 0xff) << bits);
                                bits += 8;
                                bi++;
                                count--;
                                continue;
                            }
                            code = datum & codemask;
                            datum >>= codesize;
                            bits -= codesize;
                            // A code past the next free entry cannot be valid, so decoding of this
                            // frame ends.
                            if ((code > available) || (code == eoi)) {
                                break;
                            }
                            if (code == clear) {
                                codesize = datasize + 1;
                                codemask = (1 << codesize) - 1;
                                available = clear + 2;
                                oldcode = nullCode;
                                continue;
                            }
                            if (oldcode == nullCode) {
                                pixelStack[top++] = suffix[code];
                                oldcode = code;
                                first = code;
                                continue;
                            }
                            inCode = code;
                            // A code equal to the next free entry is the previous string plus its
                            // own first pixel.
                            if (code == available) {
                                pixelStack[top++] = (byte) first;
                                code = oldcode;
                            }
                            // Walks the chain back to a root code, pushing pixels in reverse;
                            // popping the stack yields them in order.
                            while (code > clear) {
                                pixelStack[top++] = suffix[code];
                                code = prefix[code];
                            }
                            first = suffix[code] & 0xff;
                            // The table holds at most 4096 codes, the 12-bit limit, so decoding
                            // stops once it is full.
                            if (available >= MAX_STACK_SIZE) {
                                break;
                            }
                            pixelStack[top++] = (byte) first;
                            prefix[available] = (short) oldcode;
                            suffix[available] = (byte) first;
                            available++;
                            // Grows the code size when the next free entry reaches a power of two.
                            // For example, codesize 3 (mask 7) and available 8 give codesize 4 and
                            // mask 7+8=15. Growth stops below 4096.
                            if (((available & codemask) == 0) && (available < MAX_STACK_SIZE)) {
                                codesize++;
                                codemask += available;
                            }
                            oldcode = inCode;
                        }
                        top--;
                        indexPixels[pixi++] = pixelStack[top];
                    }
                    // Pixels the data did not reach use index 0.
                    for (i = pixi; i < npix; i++) {
                        indexPixels[i] = 0; // clear missing pixels
                    }
                    // skip any additional (unused) data blocks
                    skipBlock();
                    if (hasError()) {
                        break;
                    }
                    frameCount++;
                    // create new image to receive frame data
                    currentFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    // Starts fully transparent (all zeros) unless earlier frame content is copied
                    // in below.
                    final int[] dest = new int[width * height];
                    // fill in starting image contents based on last image's dispose code
                    if (lastDisposalMethod > DISPOSAL_UNSPECIFIED) {
                        if (lastDisposalMethod == DISPOSAL_PREVIOUS) {
                            // use image before last
                            int n = frameCount - 2;
                            if (n > 0) {
                                lastBitmap = getFrame(n - 1);
                            } else {
                                lastBitmap = null;
                            }
                        }
                        if (lastBitmap != null) {
                            lastBitmap.getPixels(dest, 0, width, 0, 0, width, height);// copy pixels
                            if (lastDisposalMethod == DISPOSAL_BACKGROUND) {
                                // fill last image rect area with background color
                                int c = 0;
                                // A transparent current frame clears the old frame's area to 0
                                // instead of the background colour.
                                if (!hasTransparency) {
                                    c = lastBackgroundColor;
                                }
                                for (i = 0; i < lastHeight && i + lastY < height; i++) {
                                    int n1 = (i + lastY) * width + lastX;
                                    final int n2 = n1 + Math.min(lastWidth, width - lastX);
                                    while (n1 < n2) {
                                        dest[n1++] = c;
                                    }
                                }
                            }
                        }
                    }
                    // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from
                    // 4, every 4th from 2, then every 2nd from 1. With frameHeight 10 the order is
                    // 0,8,4,2,6,1,3,5,7,9.
                    int pass = 1;
                    int inc = 8;
                    int iline = 0;
                    int line = 0;
                    for (i = 0; i < frameHeight; i++) {
                        line = i;
                        if (interlaced) {
                            if (iline >= frameHeight) {
                                pass++;
                                switch (pass) {
                                    case 2:
                                        iline = 4;
                                        break;
                                    case 3:
                                        iline = 2;
                                        inc = 4;
                                        break;
                                    case 4:
                                        iline = 1;
                                        inc = 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            line = iline;
                            iline += inc;
                        }
                        line += frameY;
                        // Rows below the logical screen are dropped.
                        if (line < height) {
                            final int k = line * width;
                            int dx = k + frameX;// start of line in dest
                            int dlim = dx + frameWidth;// end of dest line
                            // Clips the row at the right edge of the logical screen.
                            if ((k + width) < dlim) {
                                dlim = k + width; // past dest edge
                            }
                            // Source rows are stored in decode order, so the source row is i while
                            // the target row is line.
                            int sx = i * frameWidth; //start of line in source
                            while (dx < dlim) {
                                // map color and insert in destination
                                final int index = (indexPixels[sx++] & 0xff);
                                final int c = activeColorTable[index];
                                // Colour 0 (the transparent entry) leaves the pixel underneath
                                // visible.
                                if (c != 0) {
                                    dest[dx] = c;
                                }
                                dx++;
                            }
                        }
                    }
                    currentFrame = Bitmap.createBitmap(dest, width, height, Bitmap.Config.ARGB_4444);
                    frames.addElement(new GifFrame(currentFrame, delay));// add image to frame list
                    if (hasTransparency) {
                        activeColorTable[transparentIndex] = save;
                    }
                    // This frame's position, size and disposal become the base for the next frame.
                    // Per-frame control values are reset so a frame without a control extension
                    // gets the defaults.
                    lastDisposalMethod = disposalMethod;
                    lastX = frameX;
                    lastY = frameY;
                    lastWidth = frameWidth;
                    lastHeight = frameHeight;
                    lastBitmap = currentFrame;
                    lastBackgroundColor = backgroundColor;
                    disposalMethod = 0;
                    hasTransparency = false;
                    delay = 0;
                    localColorTable = null;
                    break;
                case 0x3b: // gif trailer
                    done = true;
                    break;
                case 0x21: // extension
                    final int f = readByte();
                    switch (f) {
                        case 0xf9: // graphics control extension
                            readByte();// block size
                            int packed2 = readByte();
                            // Disposal is bits 2-4. 0 becomes 1 so that the next frame still
                            // starts from a copy of this one.
                            disposalMethod = (packed2 & 0x1c) >> 2;
                            if (disposalMethod == 0) {
                                disposalMethod = 1;
                            }
                            /*Transparency Flag is bit 0 (the least significant bit) of byte 3 of  the Graphic Control Extension */
                            hasTransparency = (packed2 & 1) != 0;
                            // The stored delay is in hundredths of a second. For example, 5 gives
                            // 50 ms.
                            delay = readShort() * 10; // delay in milliseconds
                            // transparent color if given
                            transparentIndex = readByte();
                            readByte();
                            break;
                        case 0xfe:// comment extension
                            skipBlock();
                            break;
                        case 0xff:
                            readBlock();
                            String app = "";
                            for (i = 0; i < 11; i++) {
                                // The first 11 bytes of the application block are its identifier.
                                app += (char) block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readLoopExtension();
                            }
                            else {
                                skipBlock();
                            }
                            break;
                        default:
                            skipBlock();
                    }
                    // extensions never end a partial read
                    continue;
                default:
                    // Any other introducer byte, including end of stream (-1), ends decoding with
                    // an error.
                    status = STATUS_FORMAT_ERROR;
            }
            if (!decoding) {
                break;
            }
        }
    }

    protected int backgroundColorIndex;

    /**
     * Reads GIF file header information.
     */
    private void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
        } else {
            readLSD(); // logical screen size
            if (hasGlobalColorTable && !hasError()) {
                // read global color table
                globalColorTable = readColorTable(globalColorTableSize);
                // The background colour is taken from the global table only.
                if (globalColorTable != null) {
                    backgroundColor = globalColorTable[backgroundColorIndex];
                }
            }
        }
    }

    protected int pixelAspectRatio;

    /**
     * Reads Logical Screen Descriptor
     */
    private void readLSD() {
        width = readShort(); // logical screen size
        height = readShort();
        final int packed = readByte();//packed fields
        //Global Color Table Flag 1 Bit
        hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table flag
        // 2-4 : color resolution
        // 5 : gct sort flag
        /*The 3 bits after the Global Color Table Flag will be a binary number that starts a 0, so when we read the entire byte we can not depend on the result being like 2, 4, 8 or 16. Instead what we want its decimal value plus 1 and then 2^numBits
         * 
         * To do this we could just read the last 3 bits of the byte, but then we would have a number from 0 to 7. This number will range from 1 to 8, when convert it into the number range from 2 to 256 would require the following formula 2^(N+1).
         */
        globalColorTableSize = 2 << (packed & 0x07);// 6-8 : gct size
        backgroundColorIndex = readByte();// background color index
        pixelAspectRatio = readByte();// pixel aspect ratio
    }

    private void readLoopExtension() {
        do {
            readBlock();
            if (block[0] == 1) {
                // loop count sub-block
                loopCount = ((int) block[1]) & 0xff | ((((int) block[2]) & 0xff) << 8);
            }
        } while ((blockSize > 0) && !hasError());
    }

    protected int lastX;
    protected int lastY;
    protected int lastWidth;
    protected int lastHeight;

    /**
     * Reads next 16-bit value, LSB first
     *
     * @return int int
     */
    private int readShort() {
        // For example, bytes 0x40, 0x01 give 0x140 = 320.
        return readByte() | (readByte() << 8);
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    private void skipBlock() {
        do {
            readBlock();
        } while ((blockSize > 0) && !hasError());
    }

    // frame at index n, wrapping around the frame count
    public final Bitmap getFrame(final int n) {
        Bitmap im = null;
        if (frameCount <= 0) {
            im = null;
        } else {
            // Wraps past the end. For example, with 5 frames, n=7 returns frame 2.
            final int frameNumber = n % frameCount;
            im = frames.elementAt(frameNumber).image;
        }
        return im;
    }

    public final int getLoopCount() {
        return loopCount;
    }

    // decodes the remaining frames, then closes the stream
    public final void close() {
        // Continues from where read() stopped, up to the trailer or an error.
        decodeFrames();
        try {
            input.close();
        } catch (final Exception e) {

        }
    }

    /**
     * One decoded full-screen frame and its display delay in ms.
     */
    private static final class GifFrame {
        public Bitmap image;

        public int delay;

        public GifFrame(final Bitmap im, final int del) {
            image = im;
            delay = del;
        }

    }

}
