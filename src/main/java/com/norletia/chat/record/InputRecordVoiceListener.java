/*
 * Callbacks for voice recording: started, cancelled, or finished with a file and whole seconds.
 */
package com.norletia.chat.record;

import java.io.File;

/**
 * 描述：Input Record Voice Listener
 */
public interface InputRecordVoiceListener {
    void onFinishRecord(File file, int second);
    void onStartRecord();
    void onCancelRecord();
}
