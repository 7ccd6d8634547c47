/*
 * Holds one toilet's data; id, name, address, road and image have getters only, while latitude,
 * longitude and distance can also be set after the object is filled.
 */
package com.fenlazo.javabean;

/**
 * 公厕，由服务器返回的列表填充
 */
public class Toilet {
	private String id;
	private String name;
	private String address;
	private String road;
	private String image;
	/**
	 * Boxed, so a missing coordinate stays null, unlike distance, which defaults to 0.0.
	 */
	private Double latitude;
	private Double longitude;
	private double distance;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getRoad() {
		return road;
	}

	public String getImage() {
		return image;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
