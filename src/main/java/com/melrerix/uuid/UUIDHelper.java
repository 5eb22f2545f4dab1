/*
 * Lazily created shared holder for a UUIDImpl, which must be set through setImpl before getImpl
 * returns one.
 */
package com.melrerix.uuid;

public class UUIDHelper {

	private UUIDImpl mImpl;
	
	public static UUIDHelper mInst;
	
	public static UUIDHelper getInstance() {
		if( mInst == null ) {
			mInst = new UUIDHelper();
		}
		return mInst;
	}
	
	public UUIDHelper() {
		
	}
	
	public void setImpl( UUIDImpl impl ) {
		mImpl = impl;
	}
	
	public UUIDImpl getImpl() {
		return mImpl;
	}
}
