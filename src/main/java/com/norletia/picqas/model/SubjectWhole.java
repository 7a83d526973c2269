package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Subject list, as returned by the subject dictionary.
 */
public class SubjectWhole {

	public ArrayList<SubjectItem> result;
}
