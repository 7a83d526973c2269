/*
 * Adds an audio result to the status and message inherited from BaseModel.
 */
package com.norletia.picqas.model;

public class AudioRequestModel extends BaseModel {
    public ResultModel result;

    public class ResultModel {
        public AudioModel audio;
    }
}
