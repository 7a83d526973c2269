package com.norletia.picqas.model;

/**
 * One entry of JudegRelationModel.result. No caller reads its members.
 */
public class FriendRelation {
}
