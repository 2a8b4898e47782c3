package com.prinetro.qilin.model;

import java.io.Serializable;

/**
 * The address picked for a new company (building, floor and position), handed back through
 * BaseApplication.
 */
public class AddCompanyAddrInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String buildingId;
	private String floorId;
	private String lat;
	private String lng;

	public AddCompanyAddrInfo(String address, String buildingId, String floorId, String lat, String lng) {
		this.address = address;
		this.buildingId = buildingId;
		this.floorId = floorId;
		this.lat = lat;
		this.lng = lng;
	}
}
