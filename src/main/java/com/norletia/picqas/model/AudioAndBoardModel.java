/*
 * Reply to uploading one board-reply audio. result holds the audio's id, url, duration, gold cost
 * and type, plus fields that mirror the AudioAndBoard columns.
 */
package com.norletia.picqas.model;

/*上传单个板法回复音频*/
public class AudioAndBoardModel {

    /**
     * {
     "status":0,
     "msg":"",
     "result":{
     "id":"56d65a1553d3c7fb2d2f0584", //音频ID
     "url":"audio/56d65a1553d3c7fb2d2f0584.m4a", //音频URL
     "duration":2, //音频播放时间
     "gold":1, //花费的奖励
     "type": 0;   音频类型
     }
     }
     */
    public int status;
    public String msg;
    public AudioAndBoardInfo result;

    public static class AudioAndBoardInfo {
        public String id;
        public String url;
        public int duration;
        public int gold;
        public int type;
        public String name;
        /**
         * These default to 0 and false when the reply omits the keys. The Boolean fields are
         * boxed, so they can still be set to null.
         */
        public long question_id = 0;
        public long order_id = 0;
        public Boolean is_pay = false;
        public String teacher_id;
        public Boolean hasNewAudio = false;
        public Boolean hasCommentAudio = false;
    }
}
