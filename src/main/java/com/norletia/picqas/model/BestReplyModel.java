/*
 * Best-reply reply; msg is empty on success.
 */
package com.norletia.picqas.model;

public class BestReplyModel {
    public int status;
    public String msg;   //成功为空串，错误为错误码

    /*
{
	"status": 0,
	"msg": ""
}
*/
}
