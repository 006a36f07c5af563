/*
 * A growable byte buffer whose array holds the capacity while currentLength counts the bytes of
 * real content. Appends and inserts grow the array by the shortfall plus stdAllocSize. Numbers and
 * chars are stored as their text bytes, not as binary values. poll takes bytes from the front and
 * shrinks the array once too much space is free. getArray and getSubArray hand out copies sized to
 * the content.
 */
package com.zebra.ds.ImageConverter;

class BufferedByteArray {
    /**
     * Backing storage; its length is the capacity, and only the first currentLength bytes are
     * content.
     */
    byte[] array;
    int currentLength = 0;
    /**
     * Extra bytes added on each growth step, and the slack kept when poll shrinks the array; a
     * change applies only to later resizes.
     */
    int stdAllocSize = 100;

    public BufferedByteArray() {

        reallocStd();
    }

    /**
     * Starts with exactly size bytes of capacity and no content, with no stdAllocSize slack.
     */
    public BufferedByteArray(int size) {
        realloc(size);
    }

    /**
     * Capacity is init.length plus stdAllocSize, e.g. a 10-byte array gives 110 bytes of capacity.
     */
    public BufferedByteArray(byte[] init) {
        reallocStd(init.length);
        System.arraycopy(init, 0, array, 0, init.length);
        currentLength = init.length;
    }

    /**
     * Returns a copy trimmed to currentLength, so later changes to the buffer do not show in it.
     */
    public byte[] getArray() {
        byte[] tmp = new byte[currentLength];
        System.arraycopy(array, 0, tmp, 0, currentLength);
        return tmp;
    }

    /**
     * Drops the old storage and starts again with stdAllocSize bytes of capacity.
     */
    public void clear() {
        array = null;
        this.reallocStd();
        currentLength = 0;
    }

    /**
     * When the bytes do not fit, the array grows by b.length plus stdAllocSize, which always
     * leaves room: with 90 of 100 bytes used, appending 20 grows the capacity to 220.
     */
    public void append(byte[] b) {
        if (array == null) {
            reallocStd(b.length);
            System.arraycopy(b, 0, array, 0, b.length);
            currentLength = b.length;

        } else if (currentLength + b.length > array.length) {
            reallocStd(b.length);
            System.arraycopy(b, 0, array, currentLength, b.length);
            currentLength = currentLength + b.length;
        } else {
            System.arraycopy(b, 0, array, currentLength, b.length);
            currentLength = currentLength + b.length;
        }
    }

    /**
     * Grows by one stdAllocSize step when full, which is enough for a single byte.
     */
    public void append(byte b) {
        if (currentLength + 1 > array.length) {
            reallocStd();
        }
        array[currentLength] = b;
        currentLength++;
    }

    /**
     * Appends the decimal text, e.g. 42 becomes the two bytes of "42"; the other numeric and char
     * overloads below work the same way.
     */
    public void append(int b) {
        append(Integer.toString(b));
    }

    public void append(float f) {
        append(Float.toString(f));
    }

    public void append(double d) {
        append(Double.toString(d));
    }

    public void append(short s) {
        append(Short.toString(s));
    }

    public void append(long l) {
        append(Long.toString(l));
    }

    public void append(char c) {
        append(Character.toString(c));
    }

    public void append(BufferedByteArray b) {
        append(b.getArray());
    }

    /**
     * String bytes use the platform default charset.
     */
    public void append(String str) {
        append(str.getBytes());
    }

    /**
     * Only the upper bound is checked; the content occupies indexes 0 to currentLength-1.
     */
    public byte get(int index) {
        if (index >= currentLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return array[index];
    }

    public void put(byte b, int index) {
        // Sets a byte in place, so only an index within the content can be set.
        if (index >= currentLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        array[index] = b;
    }

    /**
     * Inserts b before index and shifts the tail right; index may equal currentLength, which
     * appends. Growth covers the shortfall plus stdAllocSize: 95 of 100 used plus 10 new bytes
     * grows by 5+100 to 205.
     */
    public void put(byte[] b, int index) {
        if (index > currentLength) {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (currentLength + b.length > array.length) {
            reallocStd(b.length - (array.length - currentLength));
        }
        // The tail moves before b is copied in, so the inserted bytes do not overwrite content
        // that has not yet shifted; arraycopy copes with the overlapping ranges.
        System.arraycopy(array, index, array, index + b.length, currentLength - index);
        System.arraycopy(b, 0, array, index, b.length);
        currentLength += b.length;
    }

    /**
     * Copies the slice from start for length bytes out of b, then inserts it as put(byte[], int)
     * does.
     */
    public void put(byte[] b, int start, int length, int index) {
        if (length > b.length || length + start > b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        byte[] tmp = new byte[length];
        System.arraycopy(b, start, tmp, 0, length);
        put(tmp, index);
    }

    public void put(BufferedByteArray b, int index) {
        put(b.getArray(), index);
    }

    /**
     * Removes and returns up to length bytes from the front; asking for more than is held returns
     * everything. With stdAllocSize 100, a capacity of 400 and 150 bytes, polling 100 leaves 50
     * bytes and 350 free, more than 200, so the capacity drops to 150.
     */
    public byte[] poll(int length) {
        if (currentLength < length) {
            length = currentLength;
        }
        byte[] tmp = new byte[length];
        System.arraycopy(array, 0, tmp, 0, length);
        System.arraycopy(array, length, array, 0, currentLength - length);
        currentLength -= length;
        if (array.length - currentLength > stdAllocSize * 2) {
            deallocStd();
        }
        return tmp;
    }

    /**
     * Fills the whole capacity, not just the content, and leaves currentLength unchanged.
     */
    public void memset(byte b) {
        for (int i = 0; i < array.length; i++) {
            array[i] = b;
        }
    }

    /**
     * A start equal to currentLength is allowed and yields an empty array.
     */
    public byte[] getSubArray(int start) {
        if (start > currentLength) {
            throw new ArrayIndexOutOfBoundsException("Start index of " + start + " is greater than current length of buffer.");
        }
        if (start < 0) {
            throw new ArrayIndexOutOfBoundsException("Negative start index.");
        }
        byte[] tmp = new byte[currentLength - start];
        System.arraycopy(array, start, tmp, 0, tmp.length);
        return tmp;
    }

    public byte[] getSubArray(int start, int length) {
        if (array == null) {
            throw new ArrayIndexOutOfBoundsException("Null array.");
        }
        if (start + length > currentLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        byte[] tmp = new byte[length];
        System.arraycopy(array, start, tmp, 0, length);
        return tmp;
    }

    public void setAllocSize(int size) {
        this.stdAllocSize = size;
    }

    public int getAllocSize() {
        return stdAllocSize;
    }

    /**
     * Reports the content length, or 0 when no storage exists.
     */
    public int size() {
        if (array != null) {
            return currentLength;
        } else {
            return 0;
        }
    }

    /**
     * Grows the array by size bytes and keeps its content; only the sized constructor calls it.
     */
    private void realloc(int size) {
        if (array == null) {
            array = new byte[size];
        } else {
            byte[] tmp = new byte[array.length + size];
            System.arraycopy(array, 0, tmp, 0, array.length);
            array = tmp;
        }
    }

    private void reallocStd() {
        if (array == null) {
            array = new byte[stdAllocSize];
        } else {
            byte[] tmp = new byte[array.length + stdAllocSize];
            System.arraycopy(array, 0, tmp, 0, array.length);
            array = tmp;
        }
    }

    private void reallocStd(int size) {
        if (array == null) {
            array = new byte[size + stdAllocSize];
        } else {
            byte[] tmp = new byte[array.length + size + stdAllocSize];
            System.arraycopy(array, 0, tmp, 0, array.length);
            array = tmp;
        }
    }

    /**
     * Shrinks the capacity to the content plus stdAllocSize and keeps the content.
     */
    private void deallocStd() {
        byte[] tmp = new byte[currentLength + stdAllocSize];
        System.arraycopy(array, 0, tmp, 0, currentLength);
        array = tmp;
    }

    @Override
    public String toString() {
        return new String(getArray());
    }

    /**
     * Capacity, as opposed to size(), which counts only content.
     */
    public int getAllocatedSize() {
        if (array == null) {
            return 0;
        } else {
            return array.length;
        }
    }
}
