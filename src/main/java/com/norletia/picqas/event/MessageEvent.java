package com.norletia.picqas.event;

public class MessageEvent {

   public int messageType;
   public String object;// param pass
   public int arg;// param pass, get index count value

    /**
     * All fields are set here, but only messageType has a getter; object and arg do not.
     */
    public MessageEvent(int messageType,String object, int arg){
        this.messageType = messageType;
        this.object = object;
        this.arg = arg;
    }

    public int getMessageType() {
        return messageType;
    }
}
