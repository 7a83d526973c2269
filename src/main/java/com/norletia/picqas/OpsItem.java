/*
 * Plain holder for a picture URL, a link URL and an id.
 */
package com.norletia.picqas;

public class OpsItem {
	public String picture_url;
	public String url;
	public String _id;
}
