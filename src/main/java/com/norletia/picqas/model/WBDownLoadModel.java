package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * The files of a whiteboard to download and play.
 */
public class WBDownLoadModel {

	public ArrayList<DownLoad> result;
}
