package com.dalmevik.recruiter.cache;

import java.util.EventListener;

// Loose Coupling between two objects, Listening to result asynchronously
interface ResponseListener extends EventListener
{

	/**
	 * Receives an empty array on any failure.
	 */
	public void onError(byte[] byteArr);
	
	/**
	 * Receives the complete media bytes.
	 */
	public void getReadyForResult(byte[] byteArr);
}
