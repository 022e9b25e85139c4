/*
 * Serializable image record: name, URI, resource id, position and total count.
 */
package com.normevo.wwbapp;

import java.io.Serializable;

public class ImgsObject implements Serializable{
	public String name = "";
	public String uri = "";
	public int drawbleRes = 0;
	public int index = 0;
	public int totalSize = 0;
}
