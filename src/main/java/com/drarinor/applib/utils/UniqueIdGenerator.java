/*
 * Builds numeric id strings from the current time in milliseconds plus a five-digit counter that
 * all callers share under the class lock.
 */
package com.drarinor.applib.utils;

public class UniqueIdGenerator {

	private static int counter;

	private static synchronized int nextSequence() {

		// Wraps after 99999, so the next value is 0 again; sequence values repeat every 100000
		// calls.
		if ( ( counter ) == 99999 )
			counter = -1;

		return ++counter;
	}

	private static synchronized String paddedSequence() {

		int counter = nextSequence();
		if ( counter < 10 )
			return "0000" + String.valueOf( counter );
		else if ( counter < 100 )
			return "000" + String.valueOf( counter );
		else if ( counter < 1000 )
			return "00" + String.valueOf( counter );
		else if ( counter < 10000 )
			return "0" + String.valueOf( counter );
		else
			return String.valueOf( counter );

	}

	/**
	 * Builds an id from the current time in millis. Up to 13 only its last
	 * digits are used; beyond 13 a rolling five-digit sequence is appended.
	 */
	public static String generateUniqueId( int length ) {
		String millis = String.valueOf( System.currentTimeMillis() );
		String paddedSequence = paddedSequence();

		if ( length > 13 ) {
			// For a 13-digit millis string, length 16 appends the last three digits of the padded
			// sequence, and length 20 inserts two zeros before all five.
			switch ( length - 13 ) {
				case 1:
					return millis + paddedSequence.substring( paddedSequence.length() - 1 );
				case 2:
					return millis + paddedSequence.substring( paddedSequence.length() - 2 );
				case 3:
					return millis + paddedSequence.substring( paddedSequence.length() - 3 );
				case 4:
					return millis + paddedSequence.substring( paddedSequence.length() - 4 );
				case 5:
					return millis + paddedSequence;
				default:

					String zeros = "";
					for ( int i = 0; i < length - 18; i++ ) {
						zeros += "0";
					}

					return millis + zeros + paddedSequence;
			}
		} else {
			// Keeps the last length characters of millis, so length 10 drops its first three
			// digits; the counter still advances.
			length = 13 - length;
			return millis.substring( length );
		}
	}
}
