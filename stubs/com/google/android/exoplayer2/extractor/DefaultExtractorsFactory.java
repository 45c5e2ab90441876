// ExoPlayer r2.x pipeline stand-in: reads an MP4's duration from its moov/mvhd box.
package com.google.android.exoplayer2.extractor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DefaultExtractorsFactory {

    /** Reads boxes from the start of an MP4 until moov/mvhd and returns its duration in ms. */
    public long readDurationMs(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        long end = Long.MAX_VALUE; // end of the box being read inside, counted from the stream start
        long offset = 0;
        while (offset < end) {
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - offset;
            }
            if (size < header) {
                throw new IOException("Bad MP4 box size " + size);
            }
            if (type == 0x6d6f6f76) { // moov: read its children
                end = offset + size;
                offset += header;
            } else if (type == 0x6d766864) { // mvhd
                int version = in.readInt() >>> 24;
                // Version 1 stores 64-bit creation and modification times, version 0 stores 32-bit
                // ones, hence 16 or 8 bytes.
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale == 0) {
                    throw new IOException("MP4 timescale is 0");
                }
                // Timescale 600 and duration 36000 give 60000 ms; in ExoPlayer the extractors, not
                // this factory, read durations.
                return duration * 1000 / timescale;
            } else {
                skipFully(in, size - header);
                offset += size;
            }
        }
        throw new IOException("No mvhd box in the MP4 header");
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException("MP4 ends inside a box");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
