package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * id is an int, while uid is a string, matching the table.
 */
public class ChatModel implements Serializable {
   /* id	int	否	消息id
    uid	string	否	消息发送人id
    content	string	否	消息内容
    tag	string	否	消息方向，Send or Received*/
   public int id;
    public String uid;
    public String content;
    public String tag;//Send or Received
}
