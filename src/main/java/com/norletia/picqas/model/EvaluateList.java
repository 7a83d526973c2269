package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope of a page of courseware evaluations; a null result is a failure.
 */
public class EvaluateList {

	public ArrayList<EvaluateListItem> result;
}
