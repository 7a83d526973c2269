package com.norletia.picqas.event;

/**
 * increase teacher message num
 */
public class TeacherMessageNumEvent {
    //老师有关我的消息
    int num = 0;

    /**
     * The num argument is stored as given, with no range check, so negatives pass.
     */
    public TeacherMessageNumEvent(int num){
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
