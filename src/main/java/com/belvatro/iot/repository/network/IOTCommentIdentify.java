package com.belvatro.iot.repository.network;

/**
 * 添加评论接口
 */
public class IOTCommentIdentify extends IOTSingle<IOTCommentList.CommentIdentify> {
}
