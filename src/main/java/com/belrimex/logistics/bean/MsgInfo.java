package com.belrimex.logistics.bean;

/**
 * 提货热线详情里的路线留言，与 MessageMod 是同一条数据。
 */
public class MsgInfo extends MessageMod {
}
