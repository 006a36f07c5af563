package com.zebra.ds.util;

/** Creates a basic byte array that is extendable.
 *
 */
public class BufferedByteArray{

	/** The extendable byte array.
	 *  
	 */
	byte []array;
	
	/** Number of bytes in the byte array.
	 * 
	 */
	int currentLength = 0;

	/** Number of bytes to reallocate when space is needed.
	 */
	int stdAllocSize = 100;
	
	/** Constructor.  Initializes BufferedByteArray.
	 */
	public BufferedByteArray(){
		this.reallocStd();
	}

	/** Constructor.  Initializes BufferedByteArray.
	 * 
	 * @param initSize The initial length of the underlying byte array.
	 */
	public BufferedByteArray(int initSize){
		this.realloc(initSize);
	}

	
	/** Constructor.  Initializes BufferedByteArray.
	 * 
	 * @param init The initial contents of the byte array.
	 */
	public BufferedByteArray(byte[] init){
		// Capacity is the length of init plus stdAllocSize, so a 10 byte init gives a 110 byte
		// array with room for 100 more bytes.
		this.reallocStd(init.length);
		System.arraycopy(init, 0, array, 0, init.length);
		currentLength = init.length;
	}

		
	/**Get the contents of the byte array.
	 * 
	 * @return The contents of the byte array as a byte []
	 */
	public byte[] getArray() {
		// Only the first currentLength bytes are copied, so spare capacity is never exposed and
		// the caller gets an independent array.
		byte []tmp = new byte[currentLength];
		System.arraycopy(array, 0, tmp, 0, currentLength);
		return tmp;
	}
	
	/** Clears the buffer and reallocate it to the standard free space
	 * 
	 */
	public void clear(){
		// Dropping the reference first makes reallocStd() allocate a fresh stdAllocSize array
		// instead of growing the old one.
		array = null;
		reallocStd();
		currentLength = 0;
	}
	
	/**	Append a byte array to this BufferedByteArray object.
	 * 
	 * @param b  The byte array to be appended.
	 */
	public void append(byte[] b){
		if(array == null){
			reallocStd(b.length);
			System.arraycopy(b, 0, array, 0, b.length);
			currentLength = b.length;
		} else if(currentLength + b.length > array.length){
			reallocStd(b.length);
			System.arraycopy(b, 0, array, currentLength, b.length);
			currentLength += b.length;
		}
		else{
			System.arraycopy(b, 0, array, currentLength, b.length);
			currentLength += b.length;
		}
	}

	/**	Append a byte array to this BufferedByteArray object.
	 * 
	 * @param b  The byte array to be appended.
	 * @param offset The offset in b to start.
	 * @param length How many bytes to use.
	 */
	public void append(byte[] b, int offset, int length){
		// The slice is copied into a new array so the whole-array append handles growth; offset
		// and length are checked by System.arraycopy.
		byte[] temp = new byte[length];
		System.arraycopy(b, offset, temp, 0, length);
		this.append(temp);
	}

	
	/**	Append a single byte to this BufferedByteArray object.
	 * 
	 * @param b The byte to be appended.
	 */
	public void append(byte b){
		// Growing by stdAllocSize is enough for one byte only while stdAllocSize is at least 1.
		if(currentLength + 1 > array.length)
			reallocStd();
		array[currentLength] = b;
		currentLength++;
	}
	
	/** Append the String representation of an integer to the byte array.
	 * 
	 * @param b The integer to be appended to the byte array.
	 */
	public void append(int b){
		// This appends the decimal text, not the binary value: 42 adds the two bytes for "4" and
		// "2".
		this.append(Integer.toString(b));
	}

	/** Append the String representation of a float to the byte array.
	 * 
	 * @param f The float to be appended to the byte array.
	 */
	public void append(float f){
		this.append(Float.toString(f));
	}

	
	/** Append the String representation of a double to the byte array.
	 * 
	 * @param d The double to be appended to the byte array.
	 */
	public void append(double d){
		this.append(Double.toString(d));
	}

	
	/** Append the String representation of a short to the byte array.
	 * 
	 * @param s The short to be appended to the byte array.
	 */
	public void append(short s){
		this.append(Short.toString(s));
	}

	
	/** Append the String representation of a long to the byte array.
	 * 
	 * @param l The long int to be appended to the byte array.
	 */
	public void append(long l){
		this.append(Long.toString(l));
	}
	
	/** Append the char to the byte array.
	 * 
	 * @param c The char to be appended to the byte array.
	 */
	public void append(char c){
		this.append(Character.toString(c));
	}
	
	/** Append another Buffered byte array to this object.
	 * 
	 * @param b The Buffered Byte array to be appended to this object.
	 */
	public void append(BufferedByteArray b){
		this.append(b.getArray());
	}
	
	/** Append the String into the BufferedByteArray.
	 * 
	 * @param str The String to be appended.
	 */
	public void append(String str){
		// getBytes() uses the platform default charset, so the byte count for non-ASCII text
		// depends on the platform.
		this.append(str.getBytes());
	}
	/** Get a single byte in the byte array.
	 * 
	 * @param index The index of the byte to return.
	 * 
	 * @return The byte at the specified index.
	 */
	public byte get(int index) {
		if(index >= currentLength)
			throw new ArrayIndexOutOfBoundsException();
		return array[index];
	}

	/** Set the value of a given index.
	 * 
	 * @param b The byte to be placed into the array at the specified index.
	 * @param index Location to set the given byte value.
	 */
	public void put(byte b, int index){
		// Writes in place without changing currentLength, so only an index within the content
		// can be set.
		if(index >= currentLength)
			throw new ArrayIndexOutOfBoundsException();
		array[index] = b;
	}
	
	/** Place a sequence of bytes into the array.
	 * 
	 * @param b The byte array value of items to place into the send buffer.
	 * @param index Location to start placing items into the send buffer.
	 */
	public void put(byte []b, int index){
		if(index > currentLength)
			throw new ArrayIndexOutOfBoundsException();
		// Growth is just the shortfall plus stdAllocSize: with 5 free bytes and a 12 byte insert,
		// 7 + stdAllocSize bytes are added.
		if(currentLength + b.length > array.length){
			reallocStd((b.length - (array.length - currentLength)));
		}
		// The tail is shifted right first so the insert does not overwrite it; arraycopy handles
		// the overlapping ranges.
		System.arraycopy(array, index, array, (index + b.length), (currentLength - index));
		System.arraycopy(b, 0, array, index, b.length);
		currentLength += b.length;
	}
	
	/** Place a sequence of bytes into the array.
	 * 
	 * @param b The byte array value of items to place into the send buffer.
	 * @param start Starting location in the item to put into the buffer.
	 * @param length The number of bytes to put in the buffer.
	 * @param index Location to start placing items into the send buffer.
	 */
	public void put(byte []b, int start, int length, int index){
		// These checks ensure start+length fits in b; negative values are left to
		// System.arraycopy.
		if(length > b.length || length+start > b.length)
			throw new ArrayIndexOutOfBoundsException();
		byte[] tmp = new byte[length];
		System.arraycopy(b, start, tmp, 0, length);
		this.put(tmp, index);
	}

	/** Place a Buffered byte array into the array.
	 * 
	 * @param b The buffered byte array of items to place into the send buffer.
	 * @param index Location to start placing items into the send buffer.
	 */
	public void put(BufferedByteArray b, int index){
		this.put(b.getArray(), index);
	}
	
	/** Remove the first "length" bytes from the array and return them. 
	 * If length is greater than the number of bytes in the array all available data is returned.
	 * @param length The number of bytes to remove from the array.
	 * @return The byte array containing "length" num bytes from the array.
	 */
	public byte[] poll(int length){
		// Asking for more than is stored returns everything rather than failing.
		if(currentLength < length)
			length = currentLength;

		byte []tmp = new byte[length];
		System.arraycopy(array, 0, tmp, 0, length);
		// The remaining bytes are moved to the front so index 0 is always the oldest unread byte.
		System.arraycopy(array, length, array, 0, currentLength - length);
		currentLength -= length;
		
		// Shrinks once free space exceeds twice stdAllocSize, leaving exactly stdAllocSize free;
		// with the default 100, 201 free bytes triggers it.
		if((array.length - currentLength) > (stdAllocSize*2)){
			deallocStd();
		}
		return tmp;
	}
	
	/** Retrieve bytes from the array that are currently available.  
	 * The most that can be retrieved is "recBuffer.length" bytes.
	 *   
	 * @param recBuffer - The buffer to place the received items into.
	 * @return The number of bytes that was retrieved from the array.
	 */
	public int poll(byte []recBuffer){
		// Returns at most recBuffer.length bytes; bytes of recBuffer past the returned count are
		// left untouched.
		int length = recBuffer.length;
		if(currentLength < length)
			length = currentLength;

		System.arraycopy(array, 0, recBuffer, 0, length);
		System.arraycopy(array, length, array, 0, currentLength - length);
		currentLength -= length;
		
		if((array.length - currentLength) > (stdAllocSize*2)){
			deallocStd();
		}
		return length;
	}
	
	/** Initialize every byte in the array with the value passed to this method.
	 * 
	 * @param b The byte value to initialize all elements of the array to.
	 */
	public void memset(byte b){
		// Covers the whole allocated array, including unused capacity, but does not change
		// currentLength.
		for(int i = 0; i < array.length; i++){
			array[i] = b;
		}
	}
	
	/** Return the remainder of the byte array starting at the start value
	 * and ending at the end of the array.
	 * 
	 * @param start the start index to read from in this send buffer.
	 * @return The remainder of the send buffer from start index.
	 */
	public byte[] getSubArray(int start){
		if(start > currentLength)
			throw new ArrayIndexOutOfBoundsException("Start index of "+start+" is greater than current length of buffer.");
		if(start < 0)
			throw new ArrayIndexOutOfBoundsException("Negative start index.");
		// start == currentLength is allowed and gives an empty array.
		byte []tmp = new byte[currentLength - start];
		System.arraycopy(array, start, tmp, 0, tmp.length);
		return tmp;
	}

	/** Retrieve a byte array from this send buffer that is smaller than or equal to the size of the send buffer.
	 * 
	 * @param start the start index to read from in this send buffer.
	 * @param length the number of elements to return.
	 * @return the sub array based on the start index and length.  
	 * 			*Note* The sub array will NOT be removed from this object send buffer.
	 */
	public byte[] getSubArray(int start, int length){
		if(array == null)
			throw new ArrayIndexOutOfBoundsException("Null array.");
		// Only the upper bound is checked here; a negative start or length fails in array creation
		// or arraycopy.
		if((start+length) > currentLength)
			throw new ArrayIndexOutOfBoundsException();
		
		byte []tmp = new byte[length];
		System.arraycopy(array, start, tmp, 0, length);
		return tmp;
		
	}
	
	/** Set the number of bytes to reallocate when space is needed.
	 * 
	 * @param size default allocation size.
	 */
	public void setAllocSize(int size){
		// No range check; a zero or negative size breaks single-byte append and the shrink rule in
		// poll.
		stdAllocSize = size;
	}
	
	/** Get the number of bytes to reallocate when space is needed.
	 * 
	 *  @return the standard allocation size.
	 */
	public int getAllocSize(){
		return stdAllocSize;
	}
	
	/** Get the number of bytes currently in the array.
	 * 
	 * @return the number of elements currently in the array.
	 */
	public int size(){
		if(array != null)
			return currentLength;
		return 0;
	}
	
	/** Reallocate the array of bytes to the given size.
	 * 
	 * @param size the initial size to set the byte array to.
	 */
	private void realloc(int size){
		// With an existing array, size is added to the current capacity instead of replacing it.
		if(array == null){
			array = new byte [size];
		} else{
			byte []tmp = new byte [array.length + size];
			System.arraycopy(array, 0, tmp, 0, array.length);
			array = tmp;
		}
	}

	/** Reallocate the array of bytes to the current standard size.
	 */
	private void reallocStd(){
		if(array == null){
			array = new byte [stdAllocSize];
		} else {
			byte []tmp = new byte [array.length + stdAllocSize];
			System.arraycopy(array, 0, tmp, 0, array.length);
			array = tmp;
		}
	}

	/** Reallocate the array of bytes to the current standard size plus the size provided.
	 * 
	 * @param size the number of extra bytes to add to the bytes array.
	 */
	private void reallocStd(int size){
		if(array == null){
			array = new byte [size + stdAllocSize];
		}
		else{
			byte []tmp = new byte [array.length + size + stdAllocSize];
			System.arraycopy(array, 0, tmp, 0, array.length);
			array = tmp;
		}
	}
	
	/** Reallocate the size of the array to the current standard size.
	 * 
	 */
	private void deallocStd(){
		// Keeps the stored bytes and resets free space to exactly stdAllocSize.
		byte []tmp = new byte [currentLength + stdAllocSize];
		System.arraycopy(array, 0, tmp, 0, currentLength);
		array = tmp;
	}
	
	/** Get the buffered byte array as a string.
	 * 
	 *  @return The buffered byte array as a String.
	 */
	public String toString(){
		// Decoded with the platform default charset, like append(String).
		return new String(this.getArray());
	}

	/** Get the number of bytes allocated to the underlying byte array.
	 * 
	 * @return the number of bytes allocated to the array.
	 */
	public int getAllocatedSize() {
		if(array == null)
			return 0;
		return array.length;
	}

	/** Checks to see if the "contains" byte value is in the buffer
	 * 
	 * @param contains A byte value you're looking for in the buffer
	 * @return True if found, false otherwise.
	 */
	public boolean contains(byte contains){
		for(int i = 0; i < currentLength; i++){
			if(array[i] == contains)
				return true;
		}
		return false;
	}
	
	/** Checks to see if the "contains" string is in the buffer.
	 * 
	 * @param contains String the user is checking for.
	 * @return True if found, false otherwise.
	 */
	public boolean contains(String contains){
		// Matches decoded text, so results for non-ASCII data depend on the platform charset.
		return this.toString().contains(contains);
	}
}
