package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * known_time, sent_time and fen_time come from int(time.time()), so they are whole seconds held as
 * strings.
 */
public class DbMsgModel implements Serializable {
    /* {'msg_id': msg.id,
          'type': msg.type,
            'known_time': int(time.time()),
            'status':  msg.status,
            'object_id': msg.object_id,
             'sent_time'： int(time.time())},
            'fen_time'： int(time.time())}
   */
    public String msg_id;
    public String type;
    public String known_time;
    public String status;
    public String object_id;
    public String sent_time;
    public String fen_time;
}
