package com.norletia.picqas.event;

/**
 * if disconnect network,reload knowledge
 */

public class ResetKnowledgeEvent {
    //reload knowledge data from net
}
