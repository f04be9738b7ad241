package com.fenrinor.youyou.model;

import java.io.Serializable;
import java.util.List;

/**
 * ori and rea are updateCountModel values, and list holds the returned posts.
 */
public class UpdateResultModel implements Serializable {
     /*  			str	原创数量
	res_new	int	0	转发新数量
	res_old	int	0	转发老数量*/
    public updateCountModel ori ;
    public updateCountModel rea ;
    public List<UpdateModel> list ;
}
