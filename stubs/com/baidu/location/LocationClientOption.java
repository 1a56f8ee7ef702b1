// Stand-in for the Baidu location SDK's LocationClientOption: how often LocationClient reports and whether with an address.
package com.baidu.location;

public class LocationClientOption {
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean open) {
		// the fix file says itself whether it is a GPS or a network fix
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		// the fix file holds bd09ll coordinates, the only system the callers ask for
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
