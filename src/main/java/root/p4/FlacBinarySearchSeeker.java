/*
 * Lets a generic binary search seeker find sample positions in a framed audio stream. The
 * timestamp seeker scans forward for two consecutive valid frame headers and compares their sample
 * numbers with the target, telling the search to stop, go forward or go back. The outer
 * constructor supplies the sample range, the byte range and a frame size estimate.
 */
package root.p4;

import root.d6.ParsableBytes;
import root.n4.FrameReader;
import root.n4.PeekableInput;
import root.n4.SearchSeeker;
import root.n4.SeekerDefaults;
import root.n4.StreamMetadata;
import root.v1.CookieHeaders;

/** A binary search seeker that locates frames by scanning for their sync word. */
public final class FlacBinarySearchSeeker extends SearchSeeker {
    /** Finds frames by their sync word and reads their sample numbers. */
    public static final class FlacTimestampSeeker implements SearchSeeker.TimestampSeeker {
        public final StreamMetadata streamMetadata;
        public final int syncWord;
        /**
         * Filled by FrameReader.checkFrameHeader with the sample number of the last header that
         * passed the check.
         */
        public final FrameReader.SampleHolder parseState;

        public FlacTimestampSeeker(StreamMetadata streamMetadata, int syncWord) {
            this.streamMetadata = streamMetadata;
            this.syncWord = syncWord;
            this.parseState = new FrameReader.SampleHolder();
        }

        @Override
        public void reset() {
            SeekerDefaults.reset(this);
        }

        @Override
        public SearchSeeker.SearchResult seekTo(PeekableInput input, long targetTimestamp) {

            long inputPosition = input.getPosition();
            // frameSampleNumber and nextFrameSampleNumber are sample numbers, compared against the target
            // sample.
            long frameSampleNumber = findNextFrame(input);
            long frameStartPosition = input.getPeekPosition();

            // Skipping at least the minimum frame size, and never fewer than 6 bytes, keeps the
            // second scan from finding the same header again.
            input.advancePeekPosition(Math.max(6, this.streamMetadata.minFrameSize));
            long nextFrameSampleNumber = findNextFrame(input);
            // For example, with frames at samples 4096 and 8192, target 5000 is found at the first
            // frame, target 9000 is underestimated with 8192, and target 1000 is overestimated
            // with 4096.
            if (frameSampleNumber <= targetTimestamp && nextFrameSampleNumber > targetTimestamp) {
                return SearchSeeker.SearchResult.targetFound(frameStartPosition);
            } else if (nextFrameSampleNumber <= targetTimestamp) {
                return SearchSeeker.SearchResult.underestimated(nextFrameSampleNumber, input.getPeekPosition());
            }
            return SearchSeeker.SearchResult.overestimated(frameSampleNumber, inputPosition);
        }

        /**
         * Advances the peek position to the next valid frame and returns its sample number, or the
         * total sample count when the end of the input is reached.
         */
        public final long findNextFrame(PeekableInput input) {
            while (input.getPeekPosition() < input.getLength() - 6L) {
                StreamMetadata metadata = this.streamMetadata;
                int syncWord = this.syncWord;
                FrameReader.SampleHolder holder = this.parseState;
                long peekPosition = input.getPeekPosition();
                byte[] syncBytes = new byte[2];
                boolean found = false;
                input.peekFully(syncBytes, 0, 2);
                // Reads the two bytes big-endian; the 0xff masks stop sign extension, so bytes
                // 0x12 and 0x34 give 0x1234.
                if (((syncBytes[0] & 0xff) << 8 | syncBytes[1] & 0xff) != syncWord) {
                    input.resetPeekPosition();
                    // Moves the peek back to where this iteration began, undoing the two bytes
                    // just peeked.
                    input.advancePeekPosition((int) (peekPosition - input.getPosition()));
                } else {
                    ParsableBytes scratch = new ParsableBytes(16);
                    System.arraycopy(syncBytes, 0, scratch.data, 0, 2);
                    // Up to 14 more bytes are peeked after the sync bytes, and the count the
                    // helper returns becomes the scratch limit.
                    scratch.setLimit(CookieHeaders.peekFully(input, scratch.data, 2, 14));
                    input.resetPeekPosition();
                    input.advancePeekPosition((int) (peekPosition - input.getPosition()));
                    // The peek is restored before the check, so a match leaves it at the start of
                    // the frame.
                    found = FrameReader.checkFrameHeader(scratch, metadata, syncWord, holder);
                }
                if (found) {
                    break;
                }
                input.advancePeekPosition(1);
            }

            // Fewer than 6 bytes remain, too few for a header, so the peek is moved to the end and
            // the total sample count is returned.
            if (input.getPeekPosition() >= input.getLength() - 6L) {
                input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
                return this.streamMetadata.totalSamples;
            }
            return this.parseState.sampleNumber;
        }
    }

    public FlacBinarySearchSeeker(StreamMetadata streamMetadata, int syncWord, long dataStartPosition, long dataEndPosition) {
        super(streamMetadata::timeToSample, new FlacTimestampSeeker(streamMetadata, syncWord), streamMetadata.getDuration(), 0L, streamMetadata.totalSamples, dataStartPosition, dataEndPosition, maxFrameSize(streamMetadata), Math.max(6, streamMetadata.minFrameSize));
    }

    private static long maxFrameSize(StreamMetadata header) {
        // With a minimum of 100 and a maximum of 300 the estimate is 201; the long cast keeps the
        // sum from overflowing int.
        if (header.maxFrameSize > 0) {
            // Midpoint of the smallest and largest frame size.
            return ((long) header.maxFrameSize + header.minFrameSize) / 2 + 1;
        }
        // Estimate from the block size and the sample format.
        long blockSizeSamples = header.minBlockSize == header.maxBlockSize && header.minBlockSize > 0 ? header.minBlockSize : 4096L;
        // With a fixed block size of 4096, 2 channels and 16 bits per sample this gives 4096 * 2 *
        // 16 / 8 + 64 = 16448 bytes.
        return blockSizeSamples * header.channels * header.bitsPerSample / 8 + 64;
    }
}
