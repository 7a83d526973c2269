package com.norletia.picqas.event;

/**
 * flag refresh combo record
 *
 */
public class UpdatePayRecord {
   //set combo and learn dong update record map
}
