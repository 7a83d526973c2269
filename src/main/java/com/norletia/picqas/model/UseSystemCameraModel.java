/*
 * Holds a list of model strings, starting empty rather than null.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class UseSystemCameraModel {
	public ArrayList<String> models = new ArrayList<>();
}
