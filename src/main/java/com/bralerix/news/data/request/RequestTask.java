package com.bralerix.news.data.request;

/**
 * Bundles a request, its callback and the response NewsRequestQueue fills in; state starts at 0
 * and moves through the codes below as the queue runs it.
 */
public class RequestTask {
    /**
     * 请求参数
     */
    public NewsRequest2 request;
    /**
     * 回调
     */
    public NewsCallback callback;
    /**
     * 返回结果
     */
    public NewsResponse response;
    /**
     * 0 - 新建, 1 - 执行中，2 - 己取消，3 - 己结束
     */
    public int state;

    public RequestTask(NewsRequest2 request, NewsCallback callback) {
        this.request = request;
        this.callback = callback;
        this.response = new NewsResponse();
        this.state = 0;
    }
}
